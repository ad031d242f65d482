/*
 * SDK STAND-IN: the Google sign-in client. The real Google sign-in SDK reaches Google's servers; this stand-in reaches no service
 * and signs in the account set for this machine (system property stubs.google.account).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    /** The account picker's answer: the account set for this machine. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, System.getProperty("stubs.google.account", "player@localhost"));
    }

    public Task<Void> signOut() {
        return new Task<>(true, null);
    }

    public Task<Void> revokeAccess() {
        return new Task<>(true, null);
    }
}
