/*
 * DEVICE STAND-IN: one virtual light pod behind Robolectric's Bluetooth shadows; no real pod is reached.
 * It advertises its name, battery and status, exposes the pod service with its write and notify
 * characteristics, answers each frame the app writes as a pod does (03 51 03 -> 05 51 03 ver bat,
 * 0B 51 00 ... -> 03 51 00, 04 51 01 mm -> 04 51 01 mm), keeps its current colour, blink and sound,
 * and sends a tap (04 53 00 02) on tap() or by itself after Pods.autoTap(ms). Made by Pods.
 */
package stubs.pods;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class Pod extends BluetoothGattCallback {
    public static final UUID SERVICE = UUID.fromString("00004811-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("00007225-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("00006514-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final String name;
    public int battery, status, version = 1;
    /** Current light: model, blink count (0 steady), colour 0xRRGGBB (0 off), sound number; mode from 04 51 01;
     *  standby: the model-3 colour, shown while the other models are off. */
    public volatile int model, blink, color, sound, mode, standby;
    public final List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());
    public final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile BluetoothGattCharacteristic notifyCh;
    private int litCount;

    Pod(BluetoothDevice device, String name, int battery, int status) {
        this.device = device;
        this.name = name;
        this.battery = battery;
        this.status = status;
    }

    public String mac() { return device.getAddress(); }

    public boolean isLit() { return color != 0 || standby != 0; }

    public boolean isConnected() { return gatt != null && !shadowOf(gatt).isClosed(); }

    /** Flags, complete name, manufacturer data: ... 02 0E battery, 05 0D status type firmware ledLevel. */
    byte[] advertising() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(2); o.write(0x01); o.write(0x06);
        byte[] n = name.getBytes();
        o.write(n.length + 1); o.write(0x09); o.write(n, 0, n.length);
        byte[] m = {(byte) 0xFF, (byte) 0xFF, 0, 0, 0, (byte) (Pods.all.indexOf(this) + 1), 0x02, 0x0E, (byte) battery,
                0x05, 0x0D, (byte) status, 0x05, (byte) version, 10};
        o.write(m.length + 1); o.write(0xFF); o.write(m, 0, m.length);
        return o.toByteArray();
    }

    /** Inside the app's connectGatt: offer the service, then report "connected" from the main looper. */
    void onConnect(BluetoothGatt g) {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic w = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic nch = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        nch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(w);
        s.addCharacteristic(nch);
        ShadowBluetoothGatt sg = shadowOf(g);
        app = sg.getGattCallback();
        sg.setGattCallback(this);   // sees every write, forwards everything to the app
        sg.addDiscoverableService(s);
        sg.allowCharacteristicNotification(nch);
        gatt = g;
        notifyCh = nch;
        main.post(() -> shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** On the app's writing thread: answer first (posted to the main looper), then publish the write. */
    void onWrite(byte[] v) {
        writes.add(v);
        byte[] reply = null;
        if (v.length == 3 && v[0] == 3 && v[1] == 0x51 && v[2] == 3) {
            reply = new byte[] {5, 0x51, 3, (byte) version, (byte) battery};
        } else if (v.length == 11 && v[0] == 0x0B && v[1] == 0x51 && v[2] == 0) {
            boolean wasLit = isLit();
            int rgb = (v[7] & 0xFF) << 16 | (v[8] & 0xFF) << 8 | (v[9] & 0xFF);
            if (v[3] == 3) standby = rgb;
            else { model = v[3]; color = rgb; }
            blink = v[4] == 2 ? v[5] & 0xFF : 0;
            sound = v[10] & 0xFF;
            reply = new byte[] {3, 0x51, 0};
            if (!wasLit && isLit() && Pods.autoTapMs > 0) tapLater();
        } else if (v.length == 4 && v[0] == 4 && v[1] == 0x51 && v[2] == 1) {
            mode = v[3] & 0xFF;
            reply = v.clone();
        }
        if (reply != null) notifyApp(reply);
        written.add(v);
    }

    /** The simulated player hits the pod autoTapMs from now, if it is still lit then and has not lit anew. */
    void tapLater() {
        final int lit = ++litCount;
        main.postDelayed(() -> { if (lit == litCount && isLit()) tap(); }, Pods.autoTapMs);
    }

    /** The simulated player hits the pod. */
    public void tap() { notifyApp(new byte[] {4, 0x53, 0, 2}); }

    /** Sends a frame on the notify characteristic (from the main looper), if connected. */
    public void notifyApp(byte[] value) {
        main.post(() -> {
            if (!isConnected()) return;
            notifyCh.setValue(value);
            app.onCharacteristicChanged(gatt, notifyCh, value);
        });
    }

    /** Waits for the next write the app makes to this pod; null after ms. */
    public byte[] awaitWrite(long ms) throws InterruptedException { return written.poll(ms, TimeUnit.MILLISECONDS); }

    @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
        if (WRITE.equals(c.getUuid())) onWrite(c.getValue().clone());
        app.onCharacteristicWrite(g, c, s);
    }
    @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { app.onConnectionStateChange(g, s, n); }
    @Override public void onServicesDiscovered(BluetoothGatt g, int s) { app.onServicesDiscovered(g, s); }
    @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app.onDescriptorWrite(g, d, s); }
    @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int s) { app.onCharacteristicRead(g, c, s); }
    @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }
    @Override public void onMtuChanged(BluetoothGatt g, int mtu, int s) { app.onMtuChanged(g, mtu, s); }
}
