/*
 * SDK STAND-IN: the Google sign-in entry point. The real Google sign-in SDK reaches Google's servers; this stand-in reaches no service
 * and signs in the account set for this machine (system property stubs.google.account).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_EMAIL = "email";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Fails when the picker gave no account (cancelled). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        return new Task<>(email != null, email == null ? null : new GoogleSignInAccount(email));
    }
}
