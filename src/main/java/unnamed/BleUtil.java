/*
 * Keeps one shared Bluetooth LE helper that checks the adapter, enables it, scans and records
 * found devices whose names start with PREFIX. init or checkSupport must run first: they store the
 * application context, manager and adapter and set bleState, which checkState, open, startScan and
 * stopScan read. Results from scanCallback or leCallback go through updateOrAddDevice, and the
 * StateListener is told when it returns 0. The devices list is the shared state; each method here
 * that walks or changes it locks on it, and the connect and disconnect helpers notify the listener
 * afterwards.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BleUtil {
    // 初始化失败 检查蓝牙是否可用
    public final static int ERROR_NOT_INIT = -6;
    // 请检查应用权限
    public final static int ERROR_PERMISSION = -5;
    // 蓝牙开启中
    public final static int STATE_ENABLING = -4;
    // 蓝牙开启异常
    public final static int ERROR_ENABLE_FAILED = -3;
    // 蓝牙关闭
    public final static int STATE_OFF = -2;
    // 手机不支持蓝牙
    public final static int ERROR_UNSUPPORTED = -1;
    public final static int MODE_DEFAULT = 0;
    public final static int MODE_SCAN = MODE_DEFAULT + 1;
    public final static int MODE_CONNECT = MODE_DEFAULT + 2;

    public final static int MODE_ALT = 1;
    // 成功
    public final static int SUCCESS = 0;
    /**
     * Double-brace initialisation builds an anonymous HashMap subclass holding texts for codes 0
     * to -4 only, so getErrorMessage returns null for ERROR_PERMISSION or ERROR_NOT_INIT.
     */
    public static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>() {
        {
            put(0, "成功");
            put(ERROR_UNSUPPORTED, "手机不支持蓝牙");
            put(STATE_OFF, "蓝牙关闭");
            put(ERROR_ENABLE_FAILED, "蓝牙开启异常");
            put(STATE_ENABLING, "蓝牙开启中");
        }
    };
    // 日志
    public static final boolean VERBOSE = true;
    // 用于日志输出
    public static final String TAG = "lxBleUtil";
    public static final boolean ENABLED = false;
    // 名称 前缀
    public static final String PREFIX = "Lummic";
    public static final byte[] PREFIX_BYTES = new byte[]{0x09, 'L', 'u', 'm', 'm', 'i', 'c'};
    /**
     * Preference key that loadSelectedIndex reads the saved selected index from.
     */
    public static final String FillLed8x8Ste = "FillLed8x8Ste";
    /**
     * Created eagerly when the class loads, and getInstance hands out this same object.
     */
    public static final BleUtil INSTANCE = new BleUtil();
    /**
     * Reports ready exactly when isFiltering does, which in this class returns false.
     */
    public final com.sys.lummic.lxView.StateChecker ledCallback = new com.sys.lummic.lxView.StateChecker() {
        @Override
        public boolean isReady() {
            return BleUtil.this.isFiltering();
        }
    };
    public ProgressDialog progressDialog;
    public Context context = null;
    public ScanCallback scanCallback = null;
    public StateListener listener = null;
    public BluetoothLeScanner leScanner = null;
    public BluetoothManager bluetoothManager = null;
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Guarded by its own monitor.
     */
    public final List<BleDevice> devices = new ArrayList<>();
    /**
     * Stays -1 when nothing has been saved under the preference key.
     */
    public int selectedIndex = -1;
    public BleDevice.BleCallback deviceListener = null;
    /**
     * -1 before init or checkSupport has run, 0 when no adapter was found, 1 when one was.
     */
    public int bleState = -1;
    public boolean scanning = false;
    /**
     * Only a return of 0 from onDeviceFound triggers a list-change notice; that code is also
     * returned for a new device left out by the filter check, so the notice can come while the
     * list is unchanged.
     */
    public BluetoothAdapter.LeScanCallback leCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (TextUtils.isEmpty(device.getName())) {
                // 无名称的忽略
                return;
            }
            if (onDeviceFound(BleUtil.this, device, rssi, scanRecord) == 0) {
                StateListener stateListener = listener;
                if (stateListener != null) {
                    stateListener.onDeviceListChanged(BleUtil.this);
                }
            }
        }
    };

    public BleUtil() {
        // Built in the constructor so the callback can reach this instance through BleUtil.this;
        // with a report delay of 0 results arrive one by one in onScanResult, and batch and
        // failure calls only go to super.
        this.scanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (result == null) {
                    return;
                }
                BluetoothDevice device = result.getDevice();
                if (device != null && !TextUtils.isEmpty(device.getName())) {
                    byte[] scanRecord = result.getScanRecord().getBytes();
                    int rssi = result.getRssi();
                    if (onDeviceFound(BleUtil.this, device, rssi, scanRecord) == 0) {
                        StateListener stateListener = listener;
                        if (stateListener != null) {
                            stateListener.onDeviceListChanged(BleUtil.this);
                        }
                    }
                }
            }
        };
    }

    /**
     * Static bridge returning updateOrAddDevice's code: 0 new, 1 updated, -1 null device, -2 name
     * rejected.
     */
    public static int onDeviceFound(BleUtil util, BluetoothDevice device, int rssi, byte[] scanRecord) {
        return util.updateOrAddDevice(device, rssi, scanRecord);
    }

    /**
     * Returns false when the app's own package info can't be read. Example: target 33 on API 34
     * uses the platform check; target 22 on API 30, or any target on API 23, goes to
     * PermissionChecker, whose app-op denial also counts as not granted.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        int targetSdk;
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdk = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // Uses the platform check when targeting M or later on a release after M; otherwise falls
        // back to PermissionCompat.
        if (targetSdk >= android.os.Build.VERSION_CODES.M && sdkInt > android.os.Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static BleUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 字节数组转为十六进制文本
     */
    public static String toHexString(byte[] value) {
        if (value == null || value.length == 0) {
            return "null";
        }
        StringBuffer out = new StringBuffer();
        out.append("(" + value.length + ")[");
        for (int i = 0; i < value.length; i++) {
            out.append(String.format(Locale.ENGLISH, "%s%02x", i == 0 ? "" : ",", value[i]));
        }
        return out.append("]").toString();
    }

    /**
     * startIndex counts the bytes matched so far. Example: values {1,1,2} and sequence {1,2}: i=0
     * matches, i=1 fails, i goes back to 0 and the loop's ++i retries from 1, where 1 and then 2
     * match, so the final return gives true. An empty sequence always gives true.
     */
    public static boolean containsSequence(byte[] values, byte[] sequence) {
        if (values == null || sequence == null) {
            return false;
        }
        int length = values.length;
        if (length < sequence.length) {
            return false;
        }
        int startIndex = 0;
        for (int i = 0; i < length; ++i) {
            // Checked before each byte, so a match completed on the last byte is caught by the
            // return after the loop instead.
            if (startIndex == sequence.length) {
                return true;
            }
            if (values[i] == sequence[startIndex]) {
                startIndex += 1;
                continue;
            }
            // A partial match is retried from its next byte.
            i -= startIndex;
            startIndex = 0;
            // After the rewind the next try starts at i + 1, leaving length - i - 1 bytes; fewer
            // than the sequence needs means no match is possible.
            int avail = length - i - 1;
            if (avail < sequence.length) {
                return false;
            }
        }
        return startIndex == sequence.length;
    }

    public final void loadSelectedIndex() {
        // Needs context, so it runs after init has stored it.
        selectedIndex = (Integer) PrefsUtil.get(context, FillLed8x8Ste, -1);
    }

    /**
     * Acts only when checkState reports STATE_OFF; any other code is returned as is. From Android
     * 12 enabling needs BLUETOOTH_CONNECT, and enable() returning true only means the request
     * started, hence STATE_ENABLING rather than SUCCESS.
     */
    public int open() {
        int state = checkState();
        if (state == STATE_OFF) {
            boolean hasPermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                hasPermission = hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (hasPermission) {
                if (bluetoothAdapter.enable()) {
                    state = STATE_ENABLING;
                } else {
                    state = ERROR_ENABLE_FAILED;
                }
            } else {
                state = ERROR_PERMISSION;
            }
        }
        return state;
    }

    public boolean shouldAutoConnect() {
        return false;
    }

    public void onScanEnabled(boolean filterable) {

    }

    public boolean isFiltering() {
        return false;
    }

    /**
     * The stored callback is copied onto devices created later in updateOrAddDevice; this loop
     * sets it on those already listed.
     */
    public void setDeviceListener(BleDevice.BleCallback callback) {
        synchronized (devices) {
            deviceListener = callback;
            for (BleDevice device : devices) {
                device.mCbk = callback;
            }
        }
    }

    /**
     * The listener is not stored, so only devices already in the list receive it.
     */
    public void setDeviceCallback(BleDevice.CountListener listener) {
        synchronized (devices) {
            for (BleDevice device : devices) {
                device.setCountListener(listener);
            }
        }
    }

    /**
     * @return 0 新设备，1 已有设备已更新，-1 设备为空，-2 名称不匹配
     */
    public final int updateOrAddDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return -1;
        }
        String name = device.getName();
        if (TextUtils.isEmpty(name) || !name.startsWith(PREFIX)) {
            return -2;
        }
        synchronized (devices) {
            BleDevice findDevice = null;
            for (BleDevice d : devices) {
                if (d.device != null && d.device.equals(device)) {
                    findDevice = d;
                    break;
                }
            }
            if (findDevice == null) {
                // 初始化
                findDevice = new BleDevice(context, device, rssi, scanRecord);
                findDevice.mCbk = deviceListener;
                boolean filterable = isFiltering();
                if (devices.isEmpty() && shouldAutoConnect()) {
                    filterable = findDevice.parser.isFilterable();
                    onScanEnabled(filterable);
                }
                if (filterable == findDevice.parser.isFilterable()) {
                    devices.add(findDevice);
                }
                return 0;
            }
            // A known device only has its signal strength and scan record refreshed; the list is
            // unchanged.
            findDevice.onScanRecord(rssi, scanRecord);
            return 1;
        }
    }

    /**
     * Returns 1 when the device is listed, 0 when not, -1 for null.
     */
    public final int containsDevice(BluetoothDevice device) {
        if (device == null) {
            return -1;
        }
        synchronized (devices) {
            for (BleDevice d : devices) {
                if (d.device.equals(device)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 when enabled, -1 without an adapter, -2 when off. Example: init on a phone with
     * Bluetooth off sets bleState 1, so isEnabled false yields -2, STATE_OFF.
     */
    public int checkState() {
        // bleState -1 means neither init nor checkSupport has run. 0 (no adapter) and 1 (ready)
        // are set by either.
        if (bleState == -1) {
            return ERROR_NOT_INIT;
        }
        if (!isBluetoothReady()) {
            return -1;
        }
        return bluetoothAdapter.isEnabled() ? 0 : -2;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isBluetoothReady() {
        return bleState == 1;
    }

    /**
     * Any nonzero checkState code is passed back without scanning. The scanning flag keeps a
     * second call from starting the scanner again, the scanner is fetched once and cached, and
     * null filters report every device; the listener is told on each successful call, even if
     * already scanning.
     */
    public int startScan() {
        final int state = checkState();
        if (state != 0) {
            return state;
        }
        if (!scanning) {
            scanning = true;
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();
            if (leScanner == null) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            leScanner.startScan(null, scanSettings, scanCallback);
        }
        StateListener stateListener = listener;
        if (stateListener != null) {
            stateListener.onScanStateChanged(this, scanning);
        }
        return 0;
    }

    public void stopScan() {
        // When the adapter is not usable the flag is cleared without touching the scanner, and the
        // listener is not told.
        if (checkState() != 0) {
            scanning = false;
            return;
        }
        if (scanning) {
            scanning = false;
            try {
                // The flag is already false, so a failing stopScan still leaves the helper marked
                // as not scanning.
                leScanner.stopScan(scanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StateListener stateListener = listener;
        if (stateListener != null) {
            stateListener.onScanStateChanged(this, scanning);
        }
    }

    /**
     * Uses its own return codes, separate from the constants: -1 no BLE feature, -2 no adapter, -3
     * no permission, 0 enable refused, 1 enabled or enabling. bleState is set as init sets it.
     */
    public int checkSupport(@NonNull Context context) {
        this.context = context.getApplicationContext();

        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return -1;
        }
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        bleState = bluetoothAdapter != null ? 1 : 0;
        if (bluetoothAdapter == null) {
            return -2;
        }

        int state = 1;
        if (!bluetoothAdapter.isEnabled()) {
            boolean hasPermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                hasPermission = hasPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT);
            }
            state = hasPermission ? (bluetoothAdapter.enable() ? 1 : 0) : -3;
        }
        return state;
    }

    /**
     * With isFil false, devices whose services are discovered stay and every other one is stopped
     * and removed; with isFil true all are removed. The listener is called after the lock is
     * released.
     */
    public void disconnectAll(boolean isFil) {
        synchronized (devices) {
            for (Iterator<BleDevice> it = devices.iterator(); it.hasNext(); ) {
                BleDevice device = it.next();
                if (device.isServicesDiscovered() && !isFil) {
                    continue;
                }
                device.stop();
                it.remove();
            }
        }
        StateListener stateListener = listener;
        if (stateListener != null) {
            stateListener.onDeviceListChanged(this);
        }
    }

    /**
     * Stops each other device that isn't already disconnected, then connects suspect outside the
     * lock; suspect need not be in the list, and devices are compared with isSameDevice.
     */
    public void disconnectOthers(BleDevice suspect) {
        if (suspect == null) {
            return;
        }
        synchronized (devices) {
            for (BleDevice device : devices) {
                if (device.isSameDevice(suspect)) {
                    continue;
                }
                if (device.isDisconnected()) {
                    continue;
                }
                device.stop();
            }
        }
        suspect.connect();
        StateListener stateListener = listener;
        if (stateListener != null) {
            stateListener.onDeviceListChanged(this);
        }
    }

    /**
     * Stops the device but leaves it in the list.
     */
    public void disconnectDevice(BleDevice device) {
        if (device == null) {
            return;
        }
        device.stop();
        StateListener stateListener = listener;
        if (stateListener != null) {
            stateListener.onDeviceListChanged(this);
        }
    }

    // A dialog needs an activity's window, which the application context kept here lacks.
    public final void showProgress(Context activity, String msg) {
        if (activity == null) {
            return;
        }
        // Each call makes a new dialog and replaces the field, so dismissProgress only closes the
        // latest one.
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The first connected device wins at once; otherwise the first connecting one is returned, or
     * null when there is neither.
     */
    public BleDevice findActiveDevice() {
        BleDevice byHand = null;
        synchronized (devices) {
            for (BleDevice device : devices) {
                if (device.isConnected()) {
                    return device;
                }
                if (device.isConnecting() && byHand == null) {
                    byHand = device;
                }
            }
        }
        return byHand;
    }

    /**
     * Locks this instance and then devices; other code taking these two locks should keep that
     * order.
     */
    public synchronized int countConnected() {
        int count = 0;
        synchronized (devices) {
            for (BleDevice device : devices) {
                if (device.isConnected()) {
                    count++;
                }
            }
        }
        return count;
    }

    public synchronized int countConnecting() {
        int count = 0;
        synchronized (devices) {
            for (BleDevice device : devices) {
                if (device.isConnecting()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Null or empty addresses give null; addresses are compared as exact strings.
     */
    public BleDevice findDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        synchronized (devices) {
            for (BleDevice device : devices) {
                if (address.equals(device.getAddress())) {
                    return device;
                }
            }
        }
        return null;
    }

    public List<BleDevice> getFilteredDevices() {
        return filterDevices(isFiltering());
    }

    /**
     * Returns a new list, so callers can walk it without holding the lock. true keeps only devices
     * with filterable parsers, false only the rest.
     */
    public List<BleDevice> filterDevices(boolean filterable) {
        List<BleDevice> list = new ArrayList<>();
        synchronized (devices) {
            for (BleDevice device : devices) {
                if (filterable) {
                    if (device.parser.isFilterable()) {
                        list.add(device);
                    }
                    continue;
                }
                if (device.parser.isFilterable()) {
                    continue;
                }
                list.add(device);
            }
        }
        return list;
    }

    /**
     * Null for codes not in ERROR_MESSAGES.
     */
    public String getErrorMessage(int errorCode) {
        return ERROR_MESSAGES.get(errorCode);
    }

    /**
     * An empty list counts as all disconnected.
     */
    public synchronized boolean isAllDisconnected() {
        synchronized (devices) {
            for (BleDevice device : devices) {
                if (device.isDisconnected()) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Without the LE feature it returns before bleState changes, leaving -1, so checkState keeps
     * answering ERROR_NOT_INIT.
     */
    public void init(@NonNull Context context) {
        this.context = context.getApplicationContext();

        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // 手机不支持蓝牙
            return;
        }
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        bleState = bluetoothAdapter != null ? 1 : 0;

        loadSelectedIndex();
    }

    public interface StateListener {
        /**
         * 扫描状态发生变化时
         *
         * @param sender   发送者
         * @param scanning 扫描状态
         */
        void onScanStateChanged(BleUtil sender, boolean scanning);

        /**
         * 灯条扫描列表变化时
         *
         * @param sender 发送者
         */
        void onDeviceListChanged(BleUtil sender);
    }
}
