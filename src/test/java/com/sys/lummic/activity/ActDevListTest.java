/*
 * Exercises the device list screen against the pods that Pods.install registers, through the
 * BleUtil singleton. setUp resets that singleton's device list, scan flag and scanner before init,
 * so no test sees another's pods, and tearDown disconnects everything. The helpers lay the
 * RecyclerView out at a fixed size so that rows exist. They find a row by the pod name in its
 * ContentHolder tag, find a header by adapter position, and read what a pod received while
 * skipping the periodic info query. Most tests open the screen, connect pods by tapping rows, then
 * check the bytes the pods got and the header counts.
 */
package com.sys.lummic.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.BleUtil;
import unnamed.DeviceAdapter;
import unnamed.GameConfigs;
import unnamed.LummicDevice;

/** The device list screen (ActDevList + DevListFragment + DeviceAdapter) against the stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActDevListTest {
    static final String[] BLE = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    Application app;
    BleUtil util;
    ActivityController<ActDevList> ctl;
    ActDevList act;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Three pods exist before the screen opens, so the first scan lists three connectable
        // devices.
        Pods.install(app, 3);
        util = BleUtil.getInstance();
        // BleUtil is a process-wide singleton, so devices, scanning state and scanner left by an
        // earlier test are cleared before init.
        util.devices.clear();
        util.scanning = false;
        util.leScanner = null;
        util.init(app);
    }

    @After
    public void tearDown() {
        // Dropping every connection keeps pods from staying connected into the next test through
        // the shared singleton.
        util.disconnectAll(true);
    }

    /**
     * Runs the tasks queued on the main looper, where the screen's callbacks are posted.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    void open() {
        ctl = Robolectric.buildActivity(ActDevList.class).setup();
        act = ctl.get();
        idle();
    }

    RecyclerView list() {
        RecyclerView list = act.devListFragment.deviceList;
        // Without a measure and layout pass the RecyclerView has no child views, and row() and
        // header() would find nothing. A height of 4000 px keeps every row of a short list on
        // screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    DeviceAdapter.ContentHolder row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row view carries its holder as the tag; header rows have a different holder
            // type and are skipped.
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof DeviceAdapter.ContentHolder && name.equals(((DeviceAdapter.ContentHolder) tag).device.getName()))
                return (DeviceAdapter.ContentHolder) tag;
        }
        // null means no row shows that name, which the rescan test uses to check that a pod left
        // the list.
        return null;
    }

    /** The header of section 0 (connected) or 1 (connectable). */
    DeviceAdapter.HeaderHolder header(int section) {
        RecyclerView list = list();
        // Section 1's header sits at 2 plus the number of connected devices: with two connected
        // pods it is at adapter position 4, and with none at position 2.
        int pos = section == 0 ? 0 : 2 + act.devListFragment.items.get(0).getDevices().size();
        return (DeviceAdapter.HeaderHolder) list.findViewHolderForAdapterPosition(pos);
    }

    String title(int id, int count) { return act.getString(id) + ": " + count; }

    /** The next command the pod receives, past the info queries the connection sends every 5 s. */
    static byte[] next(Pod pod) throws InterruptedException {
        byte[] w;
        // Waits up to 2 s per write and loops while the write equals the info query; a null from a
        // timeout ends the loop and is returned as is.
        do w = pod.awaitWrite(2000); while (w != null && Arrays.equals(w, LummicDevice.buildQueryInfo()));
        return w;
    }

    /** Taps the pod's row and waits for the mode and light commands the screen sends once it is connected. */
    Pod connect(int i) throws Exception {
        Pod pod = Pods.all.get(i);
        row(pod.name).mainFrame.performClick();
        idle();
        // The mode and light commands may arrive in either order, so both writes are collected
        // first and each expected command is matched against either one.
        List<byte[]> got = Arrays.asList(next(pod), next(pod));
        idle();
        assertTrue(pod.isConnected());
        byte[] mode = LummicDevice.buildSetModeCommand(0);
        // Expected light command after a connect: 1, 2, 2, 2 with the level-5 light and 0. The
        // tests show the third argument as the pod's blink count, 2 here and 3 after a second tap.
        byte[] light = LummicDevice.buildCommand(1, 2, 2, 2, GameConfigs.findLightByLevel(5), 0);
        assertTrue(Arrays.equals(mode, got.get(0)) || Arrays.equals(mode, got.get(1)));
        assertTrue(Arrays.equals(light, got.get(0)) || Arrays.equals(light, got.get(1)));
        return pod;
    }

    @Test
    public void listShowsEachPodWithItsBattery() {
        open();
        // All three pods start in the connectable section, so its header reads the section title
        // followed by ": 3".
        assertEquals(title(R.string.ActDevs_ConnectableTxt, 3), header(1).title.getText().toString());
        for (Pod pod : Pods.all) {
            DeviceAdapter.ContentHolder row = row(pod.name);
            assertNotNull(pod.name, row);
            // The battery is shown as the pod's percentage followed by a percent sign.
            assertEquals(pod.battery + "%", row.batteryText.getText().toString());
        }
    }

    @Test
    public void tapConnectsThePodAndMovesItToTheConnectedGroup() throws Exception {
        open();
        Pod pod = connect(1);
        // The light's colour is masked to its low 24 bits before the comparison, so an alpha byte
        // does not take part.
        assertEquals(GameConfigs.findLightByLevel(5).color & 0xFFFFFF, pod.color);
        assertEquals(2, pod.blink);
        assertEquals(title(R.string.ActDevs_ConnectedTxt, 1), header(0).title.getText().toString());
        assertEquals(title(R.string.ActDevs_ConnectableTxt, 2), header(1).title.getText().toString());
        // After the connect the counts move from 0/3 to 1/2, and the row's groupIndex 0 places it
        // in the connected section.
        assertEquals(0, row(pod.name).groupIndex);
    }

    @Test
    public void tapOnAConnectedPodLightsIt() throws Exception {
        open();
        Pod pod = connect(0);
        row(pod.name).mainFrame.performClick();
        // Tapping an already connected pod resends the light command with 3 as the third argument,
        // and the pod's blink becomes 3 while it stays connected.
        assertArrayEquals(LummicDevice.buildCommand(1, 2, 3, 2, GameConfigs.findLightByLevel(5), 0), next(pod));
        assertEquals(3, pod.blink);
        assertTrue(pod.isConnected());
    }

    @Test
    public void ledSwitchTurnsTheConnectedPodsOnAndOff() throws Exception {
        open();
        Pod a = connect(0), b = connect(2);
        // The LED button toggles. The first click sends the on command with the level-5 light to
        // each connected pod; the second sends the same command with a null light.
        header(0).ledButton.performClick();
        byte[] on = LummicDevice.buildCommand(1, 1, 3, 2, GameConfigs.findLightByLevel(5), 0);
        assertArrayEquals(on, next(a));
        assertArrayEquals(on, next(b));
        header(0).ledButton.performClick();
        byte[] off = LummicDevice.buildCommand(1, 1, 3, 2, null, 0);
        assertArrayEquals(off, next(a));
        assertArrayEquals(off, next(b));
        idle();
        assertFalse(a.isLit());
        assertFalse(b.isLit());
    }

    @Test
    public void disconnectAllDropsEveryPod() throws Exception {
        open();
        Pod a = connect(0), b = connect(1);
        // The disconnect button in header 0 drops every connected pod, and after idle the
        // connected title counts 0.
        header(0).disconnectButton.performClick();
        idle();
        assertFalse(a.isConnected());
        assertFalse(b.isConnected());
        assertEquals(title(R.string.ActDevs_ConnectedTxt, 0), header(0).title.getText().toString());
    }

    @Test
    public void rescanKeepsConnectedPodsAndListsAdvertisersAgain() throws Exception {
        open();
        Pod kept = connect(0);
        // A rescan empties the connectable section but keeps the connected pod, so the counts go
        // from 1/2 to 1/0 and a previously listed pod has no row.
        header(1).scanButton.performClick();
        idle();
        assertTrue(kept.isConnected());
        assertEquals(title(R.string.ActDevs_ConnectedTxt, 1), header(0).title.getText().toString());
        assertEquals(title(R.string.ActDevs_ConnectableTxt, 0), header(1).title.getText().toString());
        assertNull(row("Lummic-02"));
        // the scan still runs: a pod that advertises now is listed
        Pods.add("Lummic-09", 50, 0);
        idle();
        assertEquals("50%", row("Lummic-09").batteryText.getText().toString());
    }

    @Test
    public void refusedBluetoothPermissionIsAskedThenSentToSettings() {
        // The permissions are denied at the application level, so opening the screen raises the
        // system request.
        shadowOf(app).denyPermissions(BLE);
        open();
        assertArrayEquals(BLE, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        act.onRequestPermissionsResult(ActBasic.REQUEST_BLUETOOTH, BLE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Pausing and resuming after the refusal makes the screen check again. It then shows its
        // prompt with the scan-permission tip, and scanning stays off with an empty connectable
        // list.
        ctl.pause().resume();
        assertTrue(act.promptView.showing);
        assertEquals(act.getString(R.string.lcPermissionBleScanRqTip), act.promptView.tipView.getText().toString());
        assertFalse(util.isScanning());
        assertEquals(new ArrayList<>(), act.devListFragment.items.get(1).getDevices());
    }

    @Test
    public void relayoutKeepsOneSpacingDecoration() {
        open();
        // Laying the views out twice, in portrait and landscape sizes, must still leave exactly
        // one item decoration on the list.
        act.devListFragment.layoutViews(1080, 1920);
        act.devListFragment.layoutViews(1920, 1080);
        assertEquals(1, act.devListFragment.deviceList.getItemDecorationCount());
    }
}
