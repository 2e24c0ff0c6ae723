// Stand-in for Firebase Storage (firebase-storage, not served): the app's bucket, kept as files
// under <files dir>/firebase-storage/ (the context comes from DropletBaseApp.getAppContext()).
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(com.alvovia.dropletsdk.DropletBaseApp.Companion.getAppContext());
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** A path from the bucket's root, e.g. "user_profile_images/uid". */
    public StorageReference getReference(String location) {
        return new StorageReference(this, normalize(location));
    }

    /**
     * Takes "gs://bucket/path" or a download URL (a file Uri) of this bucket. A bare path, as
     * uploads report it in their metadata, is taken as it is.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null) throw new IllegalArgumentException("location must not be null or empty");
        String gsPrefix = "gs://" + getBucket() + "/";
        if (fullUrl.startsWith("gs://")) {
            if (!fullUrl.startsWith(gsPrefix) && !fullUrl.equals("gs://" + getBucket())) {
                throw new IllegalArgumentException("The supplied bucketname does not match the storage bucket of the current instance.");
            }
            return getReference(fullUrl.length() > gsPrefix.length() ? fullUrl.substring(gsPrefix.length()) : "");
        }
        if (fullUrl.startsWith("file:")) {
            String filePath = Uri.parse(fullUrl).getPath();
            String rootPath = root().getPath() + "/";
            if (filePath == null || !filePath.startsWith(rootPath)) {
                throw new IllegalArgumentException("The storage Uri could not be parsed.");
            }
            return getReference(filePath.substring(rootPath.length()));
        }
        // An https download URL is refused here, though Firebase accepts one; an empty string
        // gives the root, where Firebase throws.
        if (fullUrl.contains("://")) throw new IllegalArgumentException("The storage Uri could not be parsed.");
        return getReference(fullUrl);
    }

    /**
     * Derived from the package name here, while Firebase reads the bucket from the app's options.
     */
    String getBucket() {
        return context.getPackageName() + ".appspot.com";
    }

    Context getContext() {
        return context;
    }

    private File root() {
        return new File(context.getFilesDir(), "firebase-storage");
    }

    File fileFor(String path) {
        String relative = normalize(path);
        return relative.isEmpty() ? root() : new File(root(), relative);
    }

    /** Drops empty, "." and ".." segments and surrounding slashes: "/a//b/" becomes "a/b". */
    static String normalize(String path) {
        StringBuilder builder = new StringBuilder();
        if (path != null) {
            for (String segment : path.split("/")) {
                if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) continue;
                if (builder.length() > 0) builder.append('/');
                builder.append(segment);
            }
        }
        return builder.toString();
    }
}
