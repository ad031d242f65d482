/*
 * Uses BleUtil, BleDevice and LummicDevice as the screens do, against Bluetooth pods that
 * Pods.install registers with Robolectric's shadows. The BleUtil singleton is reset and
 * initialised before each test and has every link dropped after it. Each test then scans, finds a
 * pod by MAC and connects to it. Callbacks are posted to the main looper, so idle() must run
 * before state changes or events can be asserted. Writes reach the pod on another thread and are
 * awaited with awaitWrite.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.graphics.Color;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.pods.Pod;
import stubs.pods.Pods;

/** The pod layer as the screens use it (BleUtil, BleDevice, LummicDevice) against the stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceTest {
    /**
     * State changes are logged as "name state" and tap counts as "name count n", so tests compare
     * plain strings.
     */
    final List<String> events = new ArrayList<>();
    final List<byte[]> notified = new ArrayList<>();
    BleUtil util;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers three pods; later tests expect them as Lummic-01 to Lummic-03.
        Pods.install(app, 3);
        util = BleUtil.getInstance();
        // The singleton keeps devices and scan state across tests, so they are cleared before
        // init.
        util.devices.clear();
        util.scanning = false;
        util.leScanner = null;
        util.init(app);
    }

    @After
    public void tearDown() {
        util.disconnectAll(true);
    }

    /**
     * Runs everything posted to the main looper, where the BLE callbacks arrive.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    BleDevice connect(Pod pod) {
        assertEquals(0, util.startScan());
        idle();
        // Listeners are set before start2 so the connect events are captured from the first state.
        util.setDeviceListener(new BleDevice.BleCallback() {
            @Override public void onStateChanged(BleDevice dev, BleDevice.ConnectState state) { events.add(dev.getName() + " " + state); }
            @Override public void onNotify(BleDevice dev, byte[] data) { notified.add(data); }
            @Override public void onWriteResult(BleDevice dev, int isSucc, byte[] data) { }
            @Override public void onScanUpdated(BleDevice dev) { }
        });
        util.setDeviceCallback((dev, count) -> events.add(dev.getName() + " count " + count));
        BleDevice dev = util.findDevice(pod.mac());
        dev.start2();
        idle();
        return dev;
    }

    @Test
    public void scanListsOnlyPodsAndReadsTheirBattery() {
        // Both added devices must stay out of the scan result, which still lists only the first
        // three pods.
        Pods.add("Speaker", 50, 0);
        Pods.add("Lummic-LED", 60, LummicDevice.FLAG_16);   // an Led8x8 pod: kept only while filtering
        assertEquals(0, util.startScan());
        assertEquals(3, util.devices.size());
        for (Pod pod : Pods.all.subList(0, 3)) {
            BleDevice dev = util.findDevice(pod.mac());
            assertEquals(pod.name, dev.getName());
            // The battery level from the scan is already readable as the data count before
            // connecting.
            assertEquals(pod.battery, dev.getDataCount());
        }
    }

    @Test
    public void podConnectsAndReachesEd() {
        Pod pod = Pods.all.get(1);
        BleDevice dev = connect(pod);
        assertTrue(dev.isConnected());
        assertTrue(pod.isConnected());
        // Connecting reports Ing before Ed, with nothing in between.
        assertEquals("[Lummic-02 Ing, Lummic-02 Ed]", events.toString());
    }

    @Test
    public void infoQueryReadsVersionAndBattery() throws Exception {
        Pod pod = Pods.all.get(0);
        BleDevice dev = connect(pod);
        int[] signal = new int[2];
        dev.setSignalListener((d, version, battery) -> { signal[0] = version; signal[1] = battery; });
        // Changed after connecting, so a reported 42 can only come from the query's reply, not
        // from the scan.
        pod.battery = 42;
        // writeData returns 1 once the write is accepted.
        assertEquals(1, dev.writeData(LummicDevice.buildQueryInfo(), 200L));
        // Blocks up to 2000 ms for the bytes the pod received; idle() then delivers its reply.
        assertArrayEquals(new byte[] {3, 0x51, 3}, pod.awaitWrite(2000));
        idle();
        assertEquals(42, dev.getDataCount());
        assertArrayEquals(new int[] {pod.version, 42}, signal);
    }

    @Test
    public void lightCommandReachesThePodAndIsAcked() throws Exception {
        Pod pod = Pods.all.get(0);
        BleDevice dev = connect(pod);
        byte[] cmd = LummicDevice.buildCommand(1, 2, 3, 2, new GameConfigs.ColorOption(1, Color.rgb(0x12, 0xAB, 0x34)), 36);
        assertEquals(1, dev.writeData(cmd, 100L));
        assertArrayEquals(cmd, pod.awaitWrite(2000));
        idle();
        // The colour's red, green and blue bytes 0x12, 0xAB and 0x34 arrive packed as 0x12AB34.
        assertEquals(0x12AB34, pod.color);
        assertEquals(3, pod.blink);
        assertEquals(36, pod.sound);
        // Exactly one notification arrives for the command: the pod's acknowledgement.
        assertEquals(1, notified.size());
        assertArrayEquals(new byte[] {3, 0x51, 0}, notified.get(0));
    }

    @Test
    public void tapReachesOnCount() {
        Pod pod = Pods.all.get(2);
        connect(pod);
        pod.tap();
        idle();
        // The tap ends in an onCount callback naming this pod, as the last event.
        assertEquals("Lummic-03 count 2", events.get(events.size() - 1));
    }

    @Test
    public void disconnectAllClearsThePods() {
        Pod pod = Pods.all.get(0);
        BleDevice dev = connect(pod);
        util.disconnectAll(true);
        idle();
        assertTrue(util.devices.isEmpty());
        // Both sides see the link gone, the device list is emptied, and the final event is Dis.
        assertTrue(dev.isDisconnected());
        assertFalse(pod.isConnected());
        assertEquals("Lummic-01 Dis", events.get(events.size() - 1));
    }

    @Test
    public void aPodThatDropsItsLinkWhileNotRunningReadsDisconnected() {
        Pod pod = Pods.all.get(0);
        assertEquals(0, util.startScan());
        idle();
        BleDevice dev = util.findDevice(pod.mac());
        // Connecting outside start2 leaves running false, the case this test covers.
        dev.connect();   // as BleUtil.disconnectOthers connects: running stays false
        idle();
        assertTrue(dev.isConnected());
        // Drops the link from the pod side through the shadow, as a lost connection would.
        shadowOf(pod.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertTrue(dev.isDisconnected());
    }

    @Test
    public void checkSupportAloneLetsTheScanStart() {
        // A new instance, not the singleton, shows checkSupport alone sets up enough for
        // checkState to report SUCCESS.
        BleUtil fresh = new BleUtil();
        fresh.checkSupport(RuntimeEnvironment.getApplication());
        assertEquals(BleUtil.SUCCESS, fresh.checkState());
    }

    @Test
    public void containsSequenceFindsItAtTheEndAndAfterAPartialMatch() {
        assertTrue(BleUtil.containsSequence(new byte[] {0, 1, 2}, new byte[] {1, 2}));
        // The second 1 must restart the match after the first 1 fails to be followed by 2.
        assertTrue(BleUtil.containsSequence(new byte[] {1, 1, 2, 0}, new byte[] {1, 2}));
        // Both bytes are present but not next to each other, so there is no match.
        assertFalse(BleUtil.containsSequence(new byte[] {1, 0, 2}, new byte[] {1, 2}));
    }
}
