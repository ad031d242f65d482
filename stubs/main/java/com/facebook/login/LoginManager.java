/*
 * SDK STAND-IN: the Facebook login manager. The real SDK reaches Facebook's servers; this stand-in reaches
 * no service: a login succeeds at once with the account set for this machine (system property
 * stubs.facebook.account), and logOut forgets it.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

public final class LoginManager {
    public interface Callback {
        void onSuccess(String userId, String name);
    }

    private static final LoginManager INSTANCE = new LoginManager();
    private Callback callback;
    private String userId;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        userId = System.getProperty("stubs.facebook.account", "10000001");
        final Callback cb = callback;
        final String id = userId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess(id, "Facebook " + id);
            }
        });
    }

    public void logOut() {
        userId = null;
    }
}
