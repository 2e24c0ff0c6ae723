// Stand-in for Firebase Storage (firebase-storage, not served): content type and custom metadata
// of a stored file, and after an upload its path, name and size.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StorageMetadata {
    private String contentType;
    private final Map<String, String> customMetadata = new HashMap<>();
    private StorageReference reference;
    private long sizeBytes;

    public StorageMetadata() {
    }

    public String getContentType() {
        return contentType;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public Set<String> getCustomMetadataKeys() {
        return customMetadata.keySet();
    }

    /** The file's path in the bucket, e.g. "chat_uploads/abc/photo"; null before an upload. */
    public String getPath() {
        return reference == null ? null : reference.getPath().substring(1);
    }

    public String getName() {
        return reference == null ? null : reference.getName();
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public StorageReference getReference() {
        return reference;
    }

    StorageMetadata uploaded(StorageReference reference, long sizeBytes) {
        StorageMetadata result = new StorageMetadata();
        // The content type stays null after an upload if none was set, while Firebase's server
        // fills in a type it detects.
        result.contentType = contentType;
        result.customMetadata.putAll(customMetadata);
        result.reference = reference;
        result.sizeBytes = sizeBytes;
        return result;
    }

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder() {
        }

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public Builder setCustomMetadata(String key, String value) {
            metadata.customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return metadata.uploaded(null, 0);
        }
    }
}
