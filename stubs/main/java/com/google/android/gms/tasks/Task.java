/*
 * SDK STAND-IN: the finished task that the Google sign-in stand-in hands back. It reaches no service.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    final boolean successful;
    final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    /** The task is already complete: the listener is called at once. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
