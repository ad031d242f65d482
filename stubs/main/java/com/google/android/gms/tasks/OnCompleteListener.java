/*
 * SDK STAND-IN: the completion listener of the Google sign-in stand-in's tasks.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
