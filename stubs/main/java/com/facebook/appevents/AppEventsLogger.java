/*
 * SDK STAND-IN: the Facebook app-events member that lxApplication calls. It reaches no service and logs
 * nothing anywhere.
 */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
