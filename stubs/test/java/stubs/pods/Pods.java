/*
 * DEVICE STAND-IN: the virtual light pods a test or a run sets up behind Robolectric's Bluetooth shadows
 * (Bluetooth on, BLE present, permissions granted); see Pod. Each scan start sees every pod; after
 * keepAdvertising(ms) (the start driver: 1000) running scans see the pods not connected again every ms.
 * From a test or the start driver:
 *   Pods.install(app, 4); Pods.all.get(0).tap(); Pods.autoTap(800); Pods.find(mac).color
 */
package stubs.pods;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Pods {
    public static final List<Pod> all = new CopyOnWriteArrayList<>();
    static volatile long autoTapMs;
    private static Handler main;
    private static long advertiseMs;

    private Pods() {}

    /** Replaces any earlier pods with n pods "Lummic-01".., battery 90-i, status 0. */
    public static List<Pod> install(Application app, int n) {
        all.clear();
        autoTapMs = 0;
        keepAdvertising(0);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (int i = 1; i <= n; i++) add(String.format("Lummic-%02d", i), 90 - i, 0);
        return all;
    }

    /** As a real pod advertises all the time: every ms each pod not connected reaches every running scan; 0 stops. */
    public static void keepAdvertising(long ms) {
        if (main != null) main.removeCallbacksAndMessages(null);
        main = new Handler(Looper.getMainLooper());
        advertiseMs = ms;
        if (ms > 0) main.postDelayed(Pods::advertise, ms);
    }

    private static void advertise() {
        for (Pod p : all) if (!p.isConnected()) report(p);
        main.postDelayed(Pods::advertise, advertiseMs);
    }

    /** Hands the pod's advertisement to every running scan. */
    private static ScanResult report(Pod pod) {
        ScanResult r = new ScanResult(pod.device, ScanRecord.parseFromBytes(pod.advertising()), -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
        return r;
    }

    /** One more advertiser with any name, battery and status (bit 0x10: an Led8x8 pod); seen by scans now and later. */
    public static Pod add(String name, int battery, int status) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice d = adapter.getRemoteDevice(String.format("C0:FF:EE:00:00:%02X", all.size() + 1));
        shadowOf(d).setName(name);
        Pod pod = new Pod(d, name, battery, status);
        shadowOf(d).setGattConnectionInterceptor(pod::onConnect);
        all.add(pod);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(report(pod));   // and delivered by every later startScan
        return pod;
    }

    public static Pod find(String mac) {
        for (Pod p : all) if (p.mac().equals(mac)) return p;
        return null;
    }

    /** The player taps each pod ms after it lights (while still lit), starting with those lit now; 0 turns this off. */
    public static void autoTap(long ms) {
        autoTapMs = ms;
        if (ms > 0) for (Pod p : all) if (p.isLit()) p.tapLater();   // and the pods lit now
    }
}
