/*
 * SDK STAND-IN: the Facebook SDK member that lxApplication calls. The real SDK is a sign-in and analytics
 * service that is not rebuilt here; this stand-in reaches no service and does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
