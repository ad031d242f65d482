/*
 * Drives ActHelp through the behaviour it takes from ActBasic: the Bluetooth permission request
 * and the back key. The permission test walks one activity through three states in a fixed order:
 * first request, refusal, then a grant made in settings. Each later step depends on the state the
 * one before left, so the steps can't be reordered. The back test uses two new activities, one
 * with doubleBackExit set and one without.
 */
package com.sys.lummic.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The rules every screen rests on, through ActHelp, the plainest screen. */
@RunWith(RobolectricTestRunner.class)
public class ActBasicTest {
    /**
     * The two runtime permissions are requested together, and this same array goes back into
     * onRequestPermissionsResult so the grant results line up index by index.
     */
    static final String[] BLE = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    @Test
    public void bluetoothPermissionIsAskedOnceThenSentToSettings() {
        ActHelp act = Robolectric.buildActivity(ActHelp.class).setup().get();
        // The test expects requestBluetoothPermission to return 0 when the system request is
        // raised, -1 when the app's own prompt is shown instead, and 1 once both permissions are
        // held.
        ShadowActivity sa = shadowOf(act);

        // first time: the system asks
        assertEquals(0, act.requestBluetoothPermission(true));
        assertArrayEquals(BLE, sa.getLastRequestedPermission().requestedPermissions);
        // Two denials fed back leave bluetoothPermResult at 0, and the next request then goes to
        // the app's prompt.
        act.onRequestPermissionsResult(ActBasic.REQUEST_BLUETOOTH, BLE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, act.bluetoothPermResult);

        // refused for good: the app's prompt points at the settings page
        assertEquals(-1, act.requestBluetoothPermission(true));
        assertTrue(act.promptView.showing);
        act.promptView.positiveButton.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sa.getNextStartedActivity().getAction());

        // granted in settings
        shadowOf(act.getApplication()).grantPermissions(BLE);
        // grantPermissions changes the application's state, so the same call now returns 1.
        assertEquals(1, act.requestBluetoothPermission(true));
        act.onRequestPermissionsResult(ActBasic.REQUEST_BLUETOOTH, BLE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, act.bluetoothPermResult);
    }

    @Test
    public void backExitsAtOnceOrOnTheSecondPressWithDoubleBackExit() {
        ActHelp act = Robolectric.buildActivity(ActHelp.class).setup().get();
        act.doubleBackExit = true;
        // With doubleBackExit set, the first press only shows the double-tap toast and leaves the
        // activity running; the second press finishes it.
        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertEquals(act.getString(com.sys.lummic.R.string.ShowMsg_DClickExit), ShadowToast.getTextOfLatestToast());
        act.onBackPressed();
        assertTrue(act.isFinishing());

        // A new activity leaves doubleBackExit unset, and under that one press finishes it.
        ActHelp plain = Robolectric.buildActivity(ActHelp.class).setup().get();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }
}
