/*
 * Represents one BLE peripheral and acts as the BluetoothGattCallback for its link; it is built
 * either from a scan result or from a stored name, address and state. Adverts go through
 * onScanRecord, whose manufacturer data feeds the LummicDevice parser. start2 connects and runs a
 * polling thread, and the connection, discovery and MTU callbacks fill gatt, writeChar, notifyChar
 * and mtu. writeDatas hands data to a WriteTask thread that splits it by getPayloadSize, while
 * notifications go to both the parser and mCbk. Listener calls are posted to the main looper,
 * except onScanUpdated, which runs on the thread that called onScanRecord.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements the parser's listener interfaces so that parser events reach countListener and
 * signalListener through onRedState and onInfo.
 */
public class BleDevice extends BluetoothGattCallback implements Comparable<BleDevice>, LummicDevice.InfoListener, LummicDevice.StateListener {
    public static final String TAG = "lxBleDev";
    public static final boolean DEBUG = false;
    public BleDevice.BleCallback mCbk = null;
    public BleDevice.CountListener countListener = null;
    public BleDevice.SignalListener signalListener = null;
    /**
     * Holds battery, status and device info decoded from adverts and notifications; both
     * constructors point its listeners back at this object.
     */
    public final LummicDevice parser = new LummicDevice();
    /**
     * The literal 20 that mtu falls back to on reset, on disconnect and in setupService equals
     * this value.
     */
    public static final int DEFAULT_MTU = 20;
    public static final UUID SERVICE_UUID = UUID.fromString("00004811-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("00007225-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString("00006514-0000-1000-8000-00805f9b34fb");
    /**
     * Upper bound in milliseconds that writeCharacteristic waits for the stack to go idle; it is
     * static, so changing it affects every device.
     */
    public static long WAIT_TIMEOUT = 2000L;
    public Context appContext = null;
    public BluetoothDevice device = null;
    /**
     * setState changes this at once, while mCbk hears about the change later on the main thread.
     */
    public BleDevice.ConnectState state;
    public String name;
    public String address;
    /**
     * Last signal strength in dBm from a scan; compareTo and the signal helpers read it.
     */
    public int rssi;
    public long lastUpdateTime;
    public byte[] scanRecord;
    public BluetoothGatt gatt;
    public boolean connectPending;
    public BluetoothGattCharacteristic writeChar;
    public BluetoothGattCharacteristic notifyChar;
    /**
     * Becomes true when discovery is started on connect, not when it finishes; writeDatas also
     * needs writeChar, which only setupService fills.
     */
    public boolean servicesDiscovered;
    /**
     * Volatile because the polling thread reads it while stop and the GATT callbacks run on other
     * threads; while it is true, each lost link triggers a reconnect.
     */
    public volatile boolean running;
    /**
     * Used to move listener calls onto the main thread, since GATT callbacks arrive on binder
     * threads.
     */
    public final Handler mainHandler;
    public boolean dataReady;
    /**
     * Together with mtuRequestTime, this blocks writeDatas for up to one second after requestMtu,
     * until onMtuChanged clears both.
     */
    public boolean mtuRequesting;
    public long mtuRequestTime;
    /**
     * Usable bytes per packet after the 3-byte ATT header; for example, a granted MTU of 185 gives
     * 182.
     */
    public int mtu;
    /**
     * Time of the latest packet write attempt by WriteTask, whether it succeeded or not.
     */
    public long lastAckTime;

    /**
     * Builds a device without a BluetoothDevice, so getName and getAddress return the stored
     * strings and connect opens no link. The connect code maps 2 to Ed, 1 to Ing and anything else
     * to Dis, and the parser's status starts at 255.
     */
    public BleDevice(@NonNull Context context, String name, String address, int rssi, int battery, int connect) {
        this.state = BleDevice.ConnectState.Dis;
        this.name = "";
        this.address = "";
        this.rssi = 100;
        this.connectPending = false;
        this.running = false;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.dataReady = false;
        this.mtuRequesting = false;
        this.mtuRequestTime = 0L;
        this.mtu = 20;
        this.lastAckTime = 0L;
        // Keeps the application context, which outlives any Activity passed in.
        this.appContext = context.getApplicationContext();
        this.parser.infoListener = this;
        this.parser.stateListener = this;
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        // The battery value goes to the parser, and getDataCount and getSignalLevel read it back
        // from there.
        this.parser.setBattery(battery);
        BleDevice.ConnectState state;
        if (connect == 2) {
            state = BleDevice.ConnectState.Ed;
        } else if (connect == 1) {
            state = BleDevice.ConnectState.Ing;
        } else {
            state = BleDevice.ConnectState.Dis;
        }

        this.state = state;
        this.parser.setStatus(255);
    }

    /**
     * Builds a device from a scan result. reset clears the link fields and posts Dis, then
     * onScanRecord parses the advert; its onScanUpdated call finds mCbk still null here.
     */
    public BleDevice(@NonNull Context context, BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.state = BleDevice.ConnectState.Dis;
        this.name = "";
        this.address = "";
        this.rssi = 100;
        this.connectPending = false;
        this.running = false;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.dataReady = false;
        this.mtuRequesting = false;
        this.mtuRequestTime = 0L;
        this.mtu = 20;
        this.lastAckTime = 0L;
        this.appContext = context.getApplicationContext();
        this.device = device;
        this.parser.infoListener = this;
        this.parser.stateListener = this;
        this.reset();
        this.onScanRecord(rssi, scanRecord);
    }

    /**
     * Formats the bytes as a count followed by comma-separated hex; for example, {1, -1} gives
     * (2)[01,ff], while null or empty input gives the text null.
     */
    public static String bytesToHex(byte[] data) {
        if (data != null && data.length != 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("(" + data.length + ")[");

            for (int i = 0; i < data.length; ++i) {
                stringBuffer.append(String.format(Locale.ENGLISH, "%s%02x", i == 0 ? "" : ",", data[i]));
            }

            stringBuffer.append("]");
            return stringBuffer.toString();
        } else {
            return "null";
        }
    }

    /**
     * Prefers the name the system reports for the BluetoothDevice, which can be null, over the
     * stored name.
     */
    public String getName() {
        return this.device != null ? this.device.getName() : this.name;
    }

    /**
     * Lists the standard GATT characteristic property bits that are set, as short labels joined by
     * |. For example, 0x12 yields the read and notify labels, and 0 yields an empty string.
     */
    public String describeProperties(int property) {
        String desc = "";
        StringBuffer buffer = new StringBuffer();
        if ((property & 1) > 0) {
            buffer.append((buffer.length() > 0 ? "|" : "") + "广播");
        }

        if ((property & 2) > 0) {
            buffer.append((buffer.length() > 0 ? "|" : "") + "读");
        }

        if ((property & 4) > 0) {
            buffer.append((buffer.length() > 0 ? "|" : "") + "写回");
        }

        if ((property & 8) > 0) {
            buffer.append((buffer.length() > 0 ? "|" : "") + "写");
        }

        if ((property & 16) > 0) {
            buffer.append((buffer.length() > 0 ? "|" : "") + "通知");
        }

        if ((property & 32) > 0) {
            buffer.append((buffer.length() > 0 ? "|" : "") + "标识");
        }

        if ((property & 64) > 0) {
            buffer.append((buffer.length() > 0 ? "|" : "") + "写签");
        }

        if ((property & 128) > 0) {
            buffer.append((buffer.length() > 0 ? "|" : desc) + "扩展");
        }

        return buffer.toString();
    }

    /**
     * Static helpers that turn an RSSI in dBm into a coarse grade, an estimated distance and a bar
     * count.
     */
    public static class SignalUtil {
        public static final double refRssi = 50.0D;
        public static final double pathLossExp = 2.5D;

        /**
         * The bounds are exclusive: -40 gives 3, -60 gives 2, and -70 or lower gives 1.
         */
        public static byte gradeFromRssi(int rssi) {
            return (byte) (rssi > -50 ? 3 : (rssi > -70 ? 2 : 1));
        }

        public static double distanceFromRssi(int rssi) {
            // Log-distance estimate of 10 raised to (|rssi| - 50) / 25, where 50 and 25 match
            // refRssi and 10 times pathLossExp. For example, -75 gives 10.0 and -50 gives 1.0, and
            // Math.abs makes +75 give the same as -75.
            double ratio = ((double) Math.abs(rssi) - 50.0D) / 25.0D;
            return Math.pow(10.0D, ratio);
        }

        public static byte barsFromRssi(int rssi) {
            // Zero or positive readings, such as 100, give no bars. -54 gives 5, -80 gives 3
            // because the bounds are exclusive, and -90 or below gives 1.
            if (rssi >= 0) {
                return 0;
            } else if (rssi > -55) {
                return 5;
            } else if (rssi > -80) {
                return 4;
            } else if (rssi > -85) {
                return 3;
            } else if (rssi > -90) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    public int getRssi() {
        return this.rssi;
    }

    public int getSignalBars() {
        return SignalUtil.barsFromRssi(this.rssi);
    }

    public boolean isServicesDiscovered() {
        return this.servicesDiscovered;
    }

    // reads the hidden busy flag of the framework's BluetoothGatt
    public final boolean isDeviceBusy(BluetoothGatt gatt) {
        // Any failure, such as a missing field or a null gatt, leaves busy false, so callers then
        // treat the stack as idle.
        boolean busy = false;

        try {
            Object ret = readField(gatt, "mDeviceBusy");
            busy = (Boolean) ret;
        } catch (Exception e) {
        }

        return busy;
    }

    /**
     * Stores the new state at once, but mCbk is checked and called only when the posted runnable
     * runs on the main looper, so a listener set just after this call still hears it.
     */
    public final void setState(final BleDevice.ConnectState state) {
        this.state = state;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BleDevice.this.mCbk != null) {
                    new StringBuilder().append("蓝牙连接状态: ").append(state).append("  mCbk:").append(BleDevice.this.mCbk);
                    BleDevice.this.mCbk.onStateChanged(BleDevice.this, state);
                }

            }
        });
    }

    /**
     * Turns on local notification for the characteristic, then writes the enable value to each of
     * its descriptors; if the local switch fails, no descriptor is written. Each write's outcome
     * arrives later in onDescriptorWrite.
     */
    public final void enableNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt.setCharacteristicNotification(characteristic, true)) {
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
            if (descriptors != null && descriptors.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptors) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    boolean writed = gatt.writeDescriptor(descriptor);
                    new StringBuilder().append("打开通知: ").append(characteristic.getUuid().toString()).append("  ").append(descriptors.size()).append("  ").append(writed ? "成功" : "失败");
                }
            }
        }

    }

    /**
     * Reads a field declared on the target's own runtime class; getDeclaredField does not search
     * superclasses, so a field declared in a parent class throws NoSuchFieldException.
     */
    public Object readField(Object target, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Class<?> cls = target.getClass();
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Synchronized on this device, so it waits while a WriteTask holds the same monitor. The
     * argument is in payload bytes, and 3 are added for the ATT header, so 244 asks for 247.
     * Returns -1 without a gatt, -2 if the stack refused the request, or 0 once it is queued; mtu
     * itself changes only in onMtuChanged.
     */
    public synchronized int requestMtu(int mtu) {
        if (this.gatt == null) {
            return -1;
        } else {
            this.mtuRequestTime = System.currentTimeMillis();
            this.mtuRequesting = this.gatt.requestMtu(mtu + 3);
            Logger.log("lxBleDev", "requestMtu: reqSize:%d[%d]   ret:%b", new Object[]{mtu, this.mtu, this.mtuRequesting});
            return !this.mtuRequesting ? -2 : 0;
        }
    }

    /**
     * Tears down any link, returns every link field to its disconnected default, then posts Dis.
     * Exceptions from disconnect or close are ignored, and in that case gatt keeps its old value.
     */
    public final void reset() {
        if (this.gatt != null) {
            try {
                this.gatt.disconnect();
                this.gatt.close();
                this.gatt = null;
            } catch (Exception e) {
            }
        }

        this.scanRecord = null;
        this.lastUpdateTime = 0L;
        this.connectPending = false;
        this.writeChar = null;
        this.mtu = 20;
        this.notifyChar = null;
        this.servicesDiscovered = false;
        this.setState(BleDevice.ConnectState.Dis);
    }

    public void setSignalListener(BleDevice.SignalListener listener) {
        this.signalListener = listener;
    }

    /**
     * Starts the polling thread and the first connection, and returns -1 if already running,
     * otherwise the result of connect. running stays true even when connect returns an error code.
     */
    public int start2() {
        if (this.running) {
            return -1;
        } else {
            this.running = true;
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays 0 until the first tick, so the first query goes out about 5 seconds
                    // after start rather than at once.
                    long ptsQuery = 0L;

                    // The loop ends when stop clears running or when the sleep is interrupted.
                    while (BleDevice.this.running) {
                        try {
                            Thread.sleep(200L);
                        } catch (Exception e) {
                            return;
                        }

                        long pts = System.currentTimeMillis();
                        if (ptsQuery == 0L) {
                            ptsQuery = pts;
                        }

                        // poll the device info every 5 seconds while connected
                        if (BleDevice.this.isConnected() && pts - ptsQuery > 5000L) {
                            byte[] buffer = LummicDevice.buildQueryInfo();
                            // A refused write, such as -3 during an MTU request, is not retried
                            // early, because ptsQuery still advances and the next attempt comes a
                            // full period later.
                            int writeRet = BleDevice.this.writeData(buffer, 200L);
                            new StringBuilder().append("获取设备信息:").append(writeRet);
                            ptsQuery = pts;
                        }
                    }

                }
            })).start();
            return this.connect();
        }
    }

    /**
     * Clears running before reset, so a disconnect callback caused by the teardown does not start
     * a reconnect.
     */
    public void stop() {
        if (this.running) {
            this.running = false;
            this.reset();
        }
    }

    public boolean isConnected() {
        return this.state == BleDevice.ConnectState.Ed;
    }

    public boolean isConnecting() {
        return this.state == BleDevice.ConnectState.Ing;
    }

    public boolean isDisconnected() {
        return this.state == BleDevice.ConnectState.Dis;
    }

    public boolean isDataReady() {
        return this.dataReady;
    }

    /**
     * Compares the system addresses of both BluetoothDevices; if either side has no
     * BluetoothDevice, the result is false, even for the same object.
     */
    public boolean isSameDevice(BleDevice dev) {
        String otherAdr = null;
        if (dev != null && dev.device != null && this.device != null) {
            otherAdr = dev.device.getAddress();
            return dev == this || !TextUtils.isEmpty(otherAdr) && otherAdr.equals(this.device.getAddress());
        } else {
            return false;
        }
    }

    /**
     * Returns the adapter check's non-zero code unchanged, and otherwise 0, also when device is
     * null and nothing happens. A new link uses autoConnect false and transport 2 (LE); an
     * existing gatt is asked to rediscover services and reconnect instead.
     */
    public final int connect() {
        int ret = BleUtil.getInstance().checkState();
        if (ret != 0) {
            return ret;
        } else {
            if (this.device != null) {
                if (this.gatt == null) {
                    this.gatt = this.device.connectGatt(this.appContext, false, this, 2);
                    this.setState(BleDevice.ConnectState.Ing);
                    Logger.log("lxBleDev", "connectBelDevice: 链接 %d", new Object[]{1});
                } else {
                    this.gatt.discoverServices();
                    this.gatt.connect();
                }
            }

            return 0;
        }
    }

    public void markDataReady() {
        this.dataReady = true;
    }

    public void clearDataReady() {
        this.dataReady = false;
    }

    public void setCountListener(BleDevice.CountListener listener) {
        this.countListener = listener;
    }

    /**
     * Records the signal and the advert, parses the advert, marks data ready and calls
     * onScanUpdated directly on the calling thread.
     */
    public void onScanRecord(int rssi, byte[] scanRecord) {
        if (scanRecord != null) {
            AppUtils.formatBytesDump("update ", true, scanRecord, scanRecord.length);
        }

        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.lastUpdateTime = System.currentTimeMillis();

        // walk the advertising data as length / type / value records
        for (int i = 0; scanRecord != null && i < scanRecord.length && scanRecord.length > 2; i += 1 + scanRecord[i]) {
            // Each record's length byte counts the type byte plus the data, so data has len - 1
            // bytes and the next record starts at i + 1 + len. For example, 02 01 06 is a type-1
            // record with data 06, and the next record starts 3 bytes on.
            int len = scanRecord[i];
            // The walk stops at a zero length (trailing padding), at a length byte read as
            // negative (0x80 and up), at a record with no data, or at one running past the array
            // end.
            if (len <= 1 || len > scanRecord.length - i - 1) {
                break;
            }

            // The type codes follow the standard advertising data types: flags, shortened name,
            // complete name, transmit power, appearance and manufacturer data.
            int typeCode = scanRecord[i + 1] & 255;
            byte[] data = new byte[len - 1];
            System.arraycopy(scanRecord, i + 2, data, 0, data.length);
            String head;
            switch (typeCode) {
                case 1:
                    head = "设备标识";
                    break;
                case 8:
                    head = "缩略名称";
                    break;
                case 9:
                    head = "完整名称";
                    break;
                case 10:
                    head = "发射功率";
                    break;
                case 25:
                    head = "设备外观";
                    break;
                case 255:
                    // Manufacturer data is read according to record length, and in each layout
                    // fixed byte pairs must match before the battery or status is read. A record
                    // length of 16 or more keeps both groups at fixed offsets in data[6..14].
                    if (scanRecord[i] >= 16) {
                        if ((data[6] & 255) == 2 && (data[7] & 255) == 14) {
                            this.parser.setBattery(data[8] & 255);
                        }

                        if ((data[9] & 255) == 5 && (data[10] & 255) == 13) {
                            this.parser.setStatus(data[11] & 255);
                            this.parser.handleStatusReply(new byte[]{data[12], data[13], data[14]});
                        }
                    } else if (scanRecord[i] >= 9) {
                        if ((data[len - 3] & 255) == 14) {
                            this.parser.setBattery(data[len - 2] & 255);
                        }
                    } else if (scanRecord[i] == 4) {
                        if ((data[0] & 255) == 2 && (data[1] & 255) == 12) {
                            this.parser.setStatus(data[2] & 255);
                            Logger.log("lxBleDev", "自定义型号: %02x,%02x [%02x]", new Object[]{data[0], data[1], data[2]});
                        } else {
                            Logger.log("lxBleDev", "自定义型号: %02x,%02x,%02x", new Object[]{data[0], data[1], data[2]});
                        }
                    } else if (scanRecord[i] == 7) {
                        if ((data[0] & 255) == 5 && (data[1] & 255) == 13) {
                            this.parser.setStatus(data[2] & 255);
                            int retx = this.parser.handleStatusReply(new byte[]{data[3], data[4], data[5]});
                            Logger.log("lxBleDev", "自定义型号: %02x,%02x [%02x]  rf:%d[%d,%d]  retx:%d", new Object[]{data[0] & 255, data[1] & 255, data[2] & 255, this.parser.getDeviceType(), this.parser.getFirmwareVersion(), this.parser.getLedLevel(), retx});
                        } else {
                            Logger.log("lxBleDev", "自定义型号: %02x,%02x,%02x", new Object[]{data[0] & 255, data[1] & 255, data[2] & 255});
                        }
                    }

                    // The label shows the parser's battery value in hex and decimal, after any
                    // update made above.
                    int count = this.getDataCount();
                    head = "自定义数据" + String.format(Locale.ENGLISH, "%s[0x%02x  %d]", this.getAddress(), count, count);
                    break;
                default:
                    head = "不识别";
            }

            AppUtils.formatBytesDump(head, true, data, data.length);
        }

        this.dataReady = true;
        if (this.mCbk != null) {
            this.mCbk.onScanUpdated(this);
        }

    }

    /**
     * Polls isDeviceBusy every 5 ms for up to waitms and returns true as soon as the stack is
     * idle. A waitms of 0 or less never polls and returns false, and an interrupt ends the wait
     * with the last reading.
     */
    public final boolean waitDeviceIdle(BluetoothGatt gatt, long waitms) {
        boolean busy = true;
        long ptsStart = System.currentTimeMillis();

        while (System.currentTimeMillis() - ptsStart < waitms) {
            busy = this.isDeviceBusy(gatt);
            if (!busy) {
                break;
            }

            try {
                Thread.sleep(5L);
            } catch (Exception e) {
                break;
            }
        }

        return !busy;
    }

    public int writeData(byte[] data, long timeout) {
        return this.writeDatas(data, timeout, 1);
    }

    /**
     * Queues data for a WriteTask thread and returns 1 at once; the outcome arrives later through
     * onWriteResult. Returns -1 for no data, -2 until discovery has produced a gatt and a write
     * characteristic, and -3 within one second of a pending MTU request; after that second, writes
     * go ahead even if onMtuChanged has not arrived.
     */
    public int writeDatas(final byte[] data, final long timeout, int repeat) {
        if (data != null && data.length != 0) {
            if (this.servicesDiscovered && this.gatt != null && this.writeChar != null) {
                long ptsCur = System.currentTimeMillis();
                if (this.mtuRequesting && this.mtuRequestTime > 0L && ptsCur - this.mtuRequestTime < 1000L) {
                    return -3;
                } else {
                    if (data.length != 3 || (data[0] & 255) != 3 || (data[1] & 255) != 81 || (data[2] & 255) != 3) {
                        String logLines = String.format(Locale.ENGLISH, "发送数据: %s", new Object[]{bytesToHex(data)});
                    }

                    // A repeat below 1 counts as 1.
                    final int count = Math.max(1, repeat);
                    (new Thread(new WriteTask(this, count, timeout, data))).start();
                    return 1;
                }
            } else {
                String logLines = String.format(Locale.ENGLISH, "writeDatas: %b  %b  %b", new Object[]{this.servicesDiscovered, this.gatt == null, this.writeChar == null});
                return -2;
            }
        } else {
            return -1;
        }
    }

    /**
     * Writes the whole buffer in one operation without splitting it. The result of the idle wait
     * is ignored, and a missing service or characteristic ends in a caught exception.
     */
    public void writeCharacteristic(BluetoothGatt gatt, byte[] data, UUID serviceUUID, UUID charUUID) {
        if (gatt != null && data != null && data.length != 0) {
            this.waitDeviceIdle(gatt, WAIT_TIMEOUT);
            try {
                BluetoothGattService svc = gatt.getService(serviceUUID);
                BluetoothGattCharacteristic cha = svc.getCharacteristic(charUUID);
                cha.setValue(data);
                boolean rst = gatt.writeCharacteristic(cha);
                new StringBuilder().append("writeCharacteristic:").append(rst).append(" ").append(data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getAddress() {
        return this.device != null ? this.device.getAddress() : this.address;
    }

    /**
     * Takes the write and notify characteristics from svc and marks the link connected even if
     * either one is missing; without writeChar, writeDatas keeps returning -2. mtu returns to 20
     * until a new size is negotiated.
     */
    public final void setupService(BluetoothGatt gatt, BluetoothGattService svc) {
        for (BluetoothGattCharacteristic cha : svc.getCharacteristics()) {
            cha.getProperties();
        }

        this.mtu = 20;
        this.writeChar = svc.getCharacteristic(WRITE_CHAR_UUID);
        BluetoothGattCharacteristic cha = svc.getCharacteristic(NOTIFY_CHAR_UUID);
        this.notifyChar = cha;
        if (this.notifyChar != null) {
            this.enableNotify(gatt, this.notifyChar);
        }

        this.setState(BleDevice.ConnectState.Ed);
    }

    /**
     * The count reported here is the parser's battery value.
     */
    public int getDataCount() {
        return this.parser.getBattery();
    }

    /**
     * Never below 20, even if mtu holds a smaller value.
     */
    public int getPayloadSize() {
        return Math.max(this.mtu, 20);
    }

    /**
     * Clamps the parser's battery value to 0..100 and divides by 20: 55 gives 2, 100 and above
     * give 5, and 0 or negatives give 0.
     */
    public int getSignalLevel() {
        int tmp = this.getDataCount();
        return tmp == 0 ? 0 : Math.min(Math.max(0, tmp), 100) / 20;
    }

    @Override
    public int compareTo(@NonNull BleDevice another) {
        // When states differ, connected devices order after the others, and Dis versus Ing
        // compares as equal. Within one state, connected devices tie and the others order by rssi
        // ascending, so -80 comes before -60.
        return another.state != this.state ? (this.isConnected() ? 1 : 0) - (another.isConnected() ? 1 : 0) : (this.isConnected() ? 0 : this.rssi - another.rssi);
    }

    /**
     * Called by the parser; it forwards the count to countListener on the parser's thread, without
     * posting.
     */
    @Override
    public void onRedState(LummicDevice dp, int count) {
        if (this.countListener != null) {
            this.countListener.onCount(this, count);
        }

    }

    /**
     * Forwards the parser's sensor and signal values to signalListener on the parser's thread.
     */
    @Override
    public void onInfo(LummicDevice dp, int sensor, int signal) {
        if (this.signalListener != null) {
            this.signalListener.onSignal(this, sensor, signal);
        }

    }

    /**
     * Feeds each notification to the parser on the callback thread, then posts the bytes to mCbk
     * on the main thread. The value is taken into data before posting, so the runnable uses this
     * notification's bytes instead of reading the characteristic later.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        super.onCharacteristicChanged(gatt, characteristic);

        if (this.parser != null) {
            this.parser.dispatchPacket(data, this.getAddress());
            int count = this.getDataCount();
        }

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BleDevice.this.mCbk != null) {
                    BleDevice.this.mCbk.onNotify(BleDevice.this, data);
                }

            }
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] data = characteristic.getValue();
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] data = characteristic.getValue();
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    /**
     * Status 0 is success, and newState 0 and 2 are the BluetoothProfile disconnected and
     * connected states.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (status == 0) {
            switch (newState) {
                case 0:
                    new StringBuilder().append("蓝牙: 断开   ").append(this.running).append("  status:").append(status);
                    // Normal disconnect: clear the link fields and close this gatt, but drop the
                    // reference only if it is still the current one, since a newer connect may
                    // have replaced it.
                    this.servicesDiscovered = false;
                    this.writeChar = null;
                    this.mtu = 20;
                    this.notifyChar = null;
                    gatt.close();
                    if (this.gatt == gatt) {
                        this.gatt = null;
                    }

                    this.setState(BleDevice.ConnectState.Dis);
                    // reconnect as long as the device is meant to be running
                    if (this.running) {
                        this.connect();
                    }
                    break;
                case 2:
                    // This records only that discovery started; the characteristics come later in
                    // onServicesDiscovered.
                    this.servicesDiscovered = gatt.discoverServices();
                    new StringBuilder().append("蓝牙: 获取服务 ").append(this.servicesDiscovered);
                    break;
                default:
                    new StringBuilder().append("Error onConnectionStateChange 1: 连接异常:").append(newState).append("   status:").append(status);
            }
        } else {
            // On a failed status, isDisconnected records whether services had been discovered. A
            // failure before that while running leaves the state at Ing through the retry, so
            // listeners see no Dis; a later failure, or any failure while stopped, posts Dis.
            boolean isDisconnected = this.servicesDiscovered;
            this.servicesDiscovered = false;
            this.writeChar = null;
            this.mtu = 20;
            this.notifyChar = null;
            gatt.close();
            if (this.gatt == gatt) {
                this.gatt = null;
            }

            if (isDisconnected || !this.running) {
                this.setState(BleDevice.ConnectState.Dis);
            }

            if (this.running) {
                this.connect();
            }

            new StringBuilder().append("Error onConnectionStateChange 0: 连接异常:").append(newState).append("   status:").append(status);
        }

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        byte[] data = descriptor != null ? descriptor.getValue() : null;
        if (data != null) {
            new StringBuilder().append("打开通知 state:").append(status).append("  data:").append(AppUtils.formatBytesDump(null, true, data, data.length));
            if (status == 0) {
                boolean equ = Arrays.equals(data, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }

        }
    }

    /**
     * A successful change sets mtu to the granted size minus 3, never below 20. Any result clears
     * the pending flags, so writeDatas accepts writes again.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        if (status == 0) {
            this.mtu = Math.max(mtu - 3, 20);
        }

        this.mtuRequestTime = 0L;
        this.mtuRequesting = false;
        Logger.log("lxBleDev", "onMtuChanged: MTU:%d[%d]   status:%d (%d)", new Object[]{mtu, this.mtu, status, 0});
    }

    /**
     * On success, uses the expected service if it is present. Otherwise every service that has the
     * write characteristic goes through setupService, so the last matching one wins. Status 3
     * clears servicesDiscovered, and other failures leave it as it was.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == 0) {
            BluetoothGattService svc = gatt.getService(SERVICE_UUID);
            if (svc != null) {
                new StringBuilder().append("获取指定服务特征: ").append(svc.getUuid().toString());
                this.setupService(gatt, svc);
            } else {
                // the expected service is missing, so try every service the device offers
                List<BluetoothGattService> services = gatt.getServices();
                int idx = 1;

                for (BluetoothGattService service : services) {
                    UUID uuid = service.getUuid();
                    Logger.e("lxBleDev", "获取全部服务特征[%d/%d]: %s", new Object[]{idx, services.size(), uuid.toString()});
                    if (service.getCharacteristic(WRITE_CHAR_UUID) != null) {
                        this.setupService(gatt, service);
                    }
                    ++idx;
                }
            }
        } else if (status == 3) {
            this.servicesDiscovered = false;
        }

        super.onServicesDiscovered(gatt, status);
    }

    @Override
    public String toString() {
        // scanRecord prints as signed decimal bytes, not hex.
        return "lxBleDev{adr=" + this.getAddress() + ", name=" + this.getName() + ", rssi=" + this.rssi + ", pts=" + this.lastUpdateTime + ", scanRecord=" + Arrays.toString(this.scanRecord) + "}";
    }

    public static enum ConnectState {
        Dis,
        Ing,
        Ed;

        private ConnectState() {
        }

        /**
         * Returns a new array on each call, so changes a caller makes to it do not affect other
         * callers.
         */
        public static BleDevice.ConnectState[] allStates() {
            return new BleDevice.ConnectState[]{Dis, Ing, Ed};
        }
    }

    /**
     * Receives the sensor and signal values that the parser passes to onInfo.
     */
    public interface SignalListener {
        void onSignal(BleDevice bd, int data, int signal);
    }

    public interface CountListener {
        void onCount(BleDevice bd, int count);
    }

    /**
     * onWriteResult gets 1 or 0 for each packet with that packet's bytes, or -1 with the whole
     * buffer on timeout. onStateChanged, onNotify and onWriteResult run on the main thread, while
     * onScanUpdated runs on the thread that called onScanRecord.
     */
    public interface BleCallback {
        void onStateChanged(BleDevice dev, ConnectState state);

        void onNotify(BleDevice dev, byte[] data);

        void onWriteResult(BleDevice dev, int isSucc, byte[] data);

        void onScanUpdated(BleDevice dev);
    }
}
