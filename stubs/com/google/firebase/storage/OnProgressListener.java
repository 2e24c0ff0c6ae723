// Stand-in for Firebase Storage (firebase-storage, not served): told of an upload's progress.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
