// Stand-in for Play services' Task, already complete: a result that listeners hear on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    /** This task does not fail. */
    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }
}
