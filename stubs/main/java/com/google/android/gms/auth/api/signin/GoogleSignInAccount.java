/*
 * SDK STAND-IN: the signed-in Google account. The real Google sign-in SDK reaches Google's servers; this stand-in reaches no service
 * and signs in the account set for this machine (system property stubs.google.account).
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        return "google-" + email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
    }
}
