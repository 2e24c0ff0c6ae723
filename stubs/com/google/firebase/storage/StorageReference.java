// Stand-in for Firebase Storage (firebase-storage, not served): a path in the bucket, which the
// stand-in keeps as files under the app's files dir. Uploads, deletes and download URLs (file
// Uris) work on those files.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    /** Path segments joined by "/", without leading slash; "" is the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // An empty or null path gives this same location here, where Firebase throws
        // IllegalArgumentException.
        String child = FirebaseStorage.normalize(pathString);
        return new StorageReference(storage, path.isEmpty() ? child : child.isEmpty() ? path : path + "/" + child);
    }

    public StorageReference getParent() {
        if (path.isEmpty()) return null;
        int slash = path.lastIndexOf('/');
        return new StorageReference(storage, slash < 0 ? "" : path.substring(0, slash));
    }

    public StorageReference getRoot() {
        return new StorageReference(storage, "");
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** e.g. "/chat_uploads/abc/photo" */
    public String getPath() {
        return "/" + path;
    }

    public String getBucket() {
        return storage.getBucket();
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    public UploadTask putBytes(byte[] bytes) {
        return putBytes(bytes, null);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        UploadTask task = new UploadTask(this);
        // The upload is started by a post to the main thread, while Firebase runs uploads on its
        // own background threads.
        new Handler(Looper.getMainLooper()).post(() -> task.run(bytes, metadata));
        return task;
    }

    public UploadTask putFile(Uri uri) {
        return putFile(uri, null);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        UploadTask task = new UploadTask(this);
        // The whole file is read into memory on the main thread here, while Firebase reads and
        // sends it in chunks from background threads.
        new Handler(Looper.getMainLooper()).post(() -> {
            byte[] data;
            try (InputStream in = storage.getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IOException("Cannot open " + uri);
                data = readAll(in);
            } catch (IOException | RuntimeException e) {
                task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
                return;
            }
            task.run(data, metadata);
        });
        return task;
    }

    public UploadTask putStream(InputStream stream) {
        return putStream(stream, null);
    }

    public UploadTask putStream(InputStream stream, StorageMetadata metadata) {
        UploadTask task = new UploadTask(this);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.run(readAll(stream), metadata);
            } catch (IOException e) {
                task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
            }
        });
        return task;
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = storage.fileFor(getPath());
            if (file.isFile() && file.delete()) {
                source.setResult(null);
            } else {
                source.setException(notFound());
            }
        });
        return source.getTask();
    }

    /** A file Uri of the stored bytes; the local lookup completes the task at once. */
    public Task<Uri> getDownloadUrl() {
        File file = storage.fileFor(getPath());
        // Firebase instead answers with an https URL carrying an access token, fetched from its
        // server.
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(notFound());
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** e.g. "gs://bucket/chat_uploads/abc/photo" */
    @Override
    public String toString() {
        return "gs://" + getBucket() + getPath();
    }
}
