// Stands in for com.google.firebase.storage.OnPausedListener (firebase-storage); transfers of this
// stand-in are never paused.
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {

    void onPaused(ProgressT snapshot);
}
