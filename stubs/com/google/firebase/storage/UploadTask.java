// Stand-in for Firebase Storage (firebase-storage, not served): an upload into the local bucket,
// reporting progress chunk by chunk and then the stored file's metadata.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 64 * 1024;

    private final StorageReference reference;

    UploadTask(StorageReference reference) {
        this.reference = reference;
    }

    /** Writes the bytes to the reference's file; runs on the main thread, like the listeners. */
    void run(byte[] data, StorageMetadata metadata) {
        File target = reference.getStorage().fileFor(reference.getPath());
        File partial = new File(target.getPath() + ".part");
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            long done = 0;
            try (OutputStream out = new FileOutputStream(partial)) {
                do {
                    int length = (int) Math.min(CHUNK, data.length - done);
                    out.write(data, (int) done, length);
                    done += length;
                    progress(new TaskSnapshot(done, data.length, null));
                } while (done < data.length);
            }
            if (!partial.renameTo(target)) throw new IOException("Cannot write " + target);
            StorageMetadata base = metadata != null ? metadata : new StorageMetadata();
            succeed(new TaskSnapshot(done, data.length, base.uploaded(reference, data.length)));
        } catch (IOException e) {
            partial.delete();
            // Every failure is reported as ERROR_UNKNOWN with the IOException as its cause, while
            // Firebase gives server and network failures their own error codes.
            fail(new StorageException(StorageException.ERROR_UNKNOWN, "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
        }
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        /** Null until the upload has finished. */
        public StorageMetadata getMetadata() {
            return metadata;
        }

        public StorageReference getStorage() {
            return reference;
        }
    }
}
