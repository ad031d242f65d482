package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxSelSoundView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomCfgUtil {

    public static final boolean DEBUG_ENABLED = false;

    public static final String CONFIG_FILE_NAME = "lxGmCfg";
    public static final String CUSTOM_SHARE_PREF_NAME = "NetCustomShar";
    public static final String GM_PIANO_CFG_NAME = "GmPianoCfg";
    public static final String GM_INFO_NAME_CFG = "GmInFoNameCfg";
    public static final String LUMMIC_TAG = "Lummic";
    public static final int DEVICE_COUNT = 2;

    public static final int MODE_SIX = 6;

    static public final int CODE_ZERO = 0;
    static public final int CODE_ONE = 1;
    static public final int CODE_TWO = 2;
    static public final int CODE_THREE = 3;
    static public final int CODE_FOUR = 4;
    static public final int CODE_FIVE = 5;
    static public final int CODE_EIGHT = 8;

    public static final List<com.sys.lummic.lxView.SoundItem> SAVE_TYPE_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>() {{
        add(new com.sys.lummic.lxView.SoundItem(CODE_ZERO, R.string.saveType_SaveAs));
        add(new com.sys.lummic.lxView.SoundItem(CODE_ONE, R.string.saveType_Cover));
    }};

    public static final List<com.sys.lummic.lxView.SoundItem> RATIO_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>() {{
        // Each uid is the position of the option in this list.
        add(new com.sys.lummic.lxView.SoundItem(0, 0.0F));
        add(new com.sys.lummic.lxView.SoundItem(1, 0.5F));
        add(new com.sys.lummic.lxView.SoundItem(2, 1.0F));
    }};

    public static class ValueTriple {
        public int first;
        public int second;
        public int third;

        public ValueTriple(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    public enum GameState {
        Nil,
        Touch,
        Demoing,
        DemoEd,
        Game;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static GameState[] allModes() {
            return new GameState[]{Nil, Touch, Demoing, DemoEd, Game};
        }

    }

    public static class SessionStats {
        public long startTime = 0;
        public final List<CustomCfgUtil.PressRecord> records = new ArrayList<CustomCfgUtil.PressRecord>();
        public int id = 0;
        public CustomCfgUtil.PressRecord current = null;

        public int totalCount = 0;
        public long lastTime = 0;
        public long firstTime = 0;
        public long spanTime = 0;
        public int hitCount = 0;
        public int rightCount = 0;
        public int wrongCount = 0;
        public int lockedCount = 0;

        public void addRecord(CustomCfgUtil.PressRecord record) {
            this.records.add(record);
        }

        /**
         * Returns 0 when there are no records.
         */
        public long getLastValue() {
            if (this.records.size() > 0) {
                CustomCfgUtil.PressRecord item = records.get(records.size() - 1);
                return item.time;
            }
            return 0;
        }

        /**
         * Integer division truncates. For example, times 100 and 151 average to 125. No records
         * give 0.
         */
        public long getAverageValue() {
            long average = 0;

            long totalValue = 0;
            long totalCount = 0;
            for (CustomCfgUtil.PressRecord item : records) {
                totalCount++;
                totalValue += item.time;
            }
            if (totalCount != 0) {
                average = totalValue / totalCount;
            }
            return average;
        }

        public SessionStats(int ix) {
            this.startTime = System.currentTimeMillis();
            this.id = ix;
            this.records.clear();
        }

        public int recordHit(String anyName, long hitTime, int mode) {
            if (TextUtils.isEmpty(anyName) || hitTime < 0) return -1;
            if (this.current != null) {
                // Captured before press() because press() adds the name to matchedNames. It is
                // true when the name had not yet been matched, so in mode 1 only the first correct
                // press of each name counts.
                boolean isMatched = !this.current.isMatched(anyName);
                this.current.press(anyName, hitTime);
                if (current.pressed) {
                    // in mode 1 a repeated press of an already matched name is not counted
                    if (mode == 1) {
                        if (isMatched)
                            rightCount++;
                    } else {
                        rightCount++;
                    }
                } else
                    wrongCount++;
                if (current.complete)
                    lockedCount++;

                // While a record is active, hitCount is always recomputed as right plus wrong.
                // Without a record it simply counts every valid call.
                hitCount = rightCount + wrongCount;
            } else {
                hitCount++;
            }
            return 0;
        }

        public void reset() {
            lastTime = 0;
            hitCount = 0;
            rightCount = 0;
            wrongCount = 0;
            totalCount = 0;
            lockedCount = 0;
        }
    }

    public static class PlaySession {

        public long startTime = 0;
        public long lastTime = 0;
        public int streak = 0;
        public long pauseTime = 0;
        public long endTime = 0;

        public GameState mode = GameState.Nil;
        public long elapsed = 0;

        public final List<PressRecord> records = new ArrayList<>();
        public int color = Color.BLACK;
        public PressRecord currentRecord = null;
        public int hitCount = 0;
        public int matchCount = 0;
        public int rightCount = 0;
        public int wrongCount = 0;
        public PianoDevice device = null;
        public GmSettings song = null;
        public int doneCount = 0;

        public final List<PianoDevice> devices = new ArrayList<>();

        public void addRecord(PressRecord record) {
            this.records.add(record);
        }

        public PressRecord appendRecord(int dev, String anyName, long hit) {
            PressRecord result = null;
            if (this.records.size() == 0) {
                result = new PressRecord();
                // The first record keeps the device number in pressCount, not deviceNo, and its
                // time stays 0.
                result.pressCount = dev;
                result.prevName = anyName;
                result.nextName = null;
                result.time = 0;

                this.records.add(result);

            } else if (records.size() == 1 && records.get(0).nextName == null) {
                result = records.get(0);
                result.deviceNo = dev;
                result.nextName = anyName;
                result.time = hit;
            } else

            {
                // Each new record chains from the previous one: its prev side is the previous
                // record's next name and device. For example, calls with A, B and C at times tB
                // and tC give [A→B @tB] and [B→C @tC].
                PressRecord pre = records.get(records.size() - 1);
                PressRecord item = new PressRecord();
                // The previous record's deviceNo becomes this record's pressCount, following the
                // same layout as the first record.
                item.pressCount = pre.deviceNo;
                item.prevName = pre.nextName;
                item.deviceNo = dev;
                item.nextName = anyName;
                item.time = hit;

                this.records.add(item);
                result = item;
            }
            return result;
        }

        public PlaySession(PianoDevice device) {
            this.device = device;
        }

        public PlaySession(PianoDevice device, int color) {
            this.device = device;
            this.color = color;
        }

        public PlaySession(GmSettings anySong, int color) {
            this.song = anySong;
            // anySong must not be null, since its gmRing is read directly.
            this.device = anySong.gmRing;
            this.color = color;
        }

        public PlaySession(PianoDevice device, int color, List<PianoDevice> devices) {
            this.device = device;
            this.color = color;
            // The caller's list is copied, so later changes to it are not seen here.
            this.devices.clear();
            this.devices.addAll(devices);
        }

        public boolean isGameMode() {
            return this.mode == GameState.Game;
        }

        /**
         * In Bluetooth mode a hit is any address in the device list. Otherwise the name must equal
         * the current record's name. A null name, device or record never hits.
         */
        public boolean isHit(boolean isBluetoothMode, String anyName) {
            boolean hited = false;
            if (isBluetoothMode) {
                if (anyName != null && device != null)
                    hited = device.macs.contains(anyName);
            } else {
                if (anyName != null && currentRecord != null)
                    hited = currentRecord.name.equals(anyName);
            }
            return hited;
        }

        public boolean isComplete() {
            boolean yes = false;
            if (this.device == null) return false;
            List<String> deviceList = new ArrayList<String>();
            for (PressRecord item : this.records) {
                if (!TextUtils.isEmpty(item.prevName)) {
                    if (!deviceList.contains(item.prevName))
                        deviceList.add(item.prevName);
                }
                if (!TextUtils.isEmpty(item.nextName)) {
                    if (!deviceList.contains(item.nextName))
                        deviceList.add(item.nextName);
                }
            }

            // With a single address, the session is complete once one full pair exists, i.e. there
            // is a record with nextName set. Otherwise the number of distinct names seen must
            // equal the address count. Names outside device.macs also count towards that total.
            if (device.macs.size() == 1) {
                yes = deviceList.size() == 1 &&
                        (records.size() > 1 ||
                                (records.size() > 0 && records.get(0).nextName != null));

            } else {
                yes = deviceList.size() != 0 && deviceList.size() == device.macs.size();
            }

            return yes;
        }

        /**
         * The first device is the fallback. Any later device whose devNo equals the session
         * device's replaces it, and the last such match wins.
         */
        public PianoDevice getCenterDevice() {
            PianoDevice result = null;
            for (PianoDevice item : this.devices) {
                if (result == null) {
                    result = item;
                } else if (this.device != null && item.devNo == this.device.devNo) {
                    result = item;
                }
                // trace text for the current pick; the result is not used
                String.format(Locale.ENGLISH, "getCenterItem: pit[%d]:%d  plyIt:%d  \u4e2d\u5fc3:%s  mac:%s",
                        result != null ? result.devNo : -1, item.devNo,
                        this.device != null ? this.device.devNo : -1,
                        this.device != null ? this.device.macAddress : null, item.macAddress);
            }
            return result;
        }

        public PianoDevice findDeviceByMac(String anyMac) {

            if (TextUtils.isEmpty(anyMac)) return null;
            for (PianoDevice item : this.devices) {
                if (anyMac.equals(item.macAddress))
                    return item;
            }
            return null;
        }

        public long getLastRecordTime() {
            long ms = 0;
            if (records.size() > 0) {
                PressRecord item = records.get(records.size() - 1);
                ms = item.time;
            }
            return ms;
        }

        /**
         * Returns the device's own list, not a copy, or null without a device.
         */
        public List<String> getDeviceNames() {
            if (this.device != null)
                return this.device.macs;
            return null;
        }

        public int getHitsPerDevice() {
            // The divisor is at least 1, so an empty device list cannot divide by zero. For
            // example, 7 hits over 2 devices gives 3.
            return hitCount / Math.max(1, this.devices.size());
        }

        public String getDeviceName() {
            if (this.device != null)
                return this.device.devName;
            return null;
        }

        public ColorOption pickRandomColor() {
            if (device != null && device.colors.size() != 0) {
                // The value is rounded into 0..10000, and the modulo maps it onto a valid index.
                // For example, 3 colors and 7342.6 give 7343 % 3 = 2.
                float rdx = (float) (Math.random() * 10000);
                int ix = Math.round(rdx) % device.colors.size();
                return device.colors.get(ix);
            }
            return null;
        }

        public String pickRandomString(List<String> items) {
            if (items != null && items.size() != 0) {
                float rdx = (float) (Math.random() * 10000);
                int ix = Math.round(rdx) % items.size();
                return items.get(ix);
            }
            return null;
        }

        public String pickRandomName(boolean useMacs) {
            if (device == null || device.macs.size() == 0) return null;
            if (useMacs) {
                return pickRandomString(device.macs);
            }
            // The default name is left out of the random pick unless it is the only candidate.
            // remove() drops only its first occurrence.
            List<String> names = new ArrayList<>(device.macs);
            if (device.defaultName != null) {
                names.remove(device.defaultName);
            }
            String result = pickRandomString(names);
            if (result == null && device.defaultName != null) {
                result = device.defaultName;
            }
            return result;

        }

        public int getRingValue() {
            return device != null ? device.ringOption.uid : 0;
        }

        public long getAverageTime() {
            long result = 0;
            long total = 0;
            long sum = 0;
            for (PressRecord item : this.records) {
                total++;
                sum += item.time;
            }
            if (total != 0)
                result = sum / total;
            return result;
        }

        public int recordHit(boolean isBluetoothMode, String anyData, long hitTime) {
            if (TextUtils.isEmpty(anyData) || hitTime < 0) return -1;
            // matchCount counts every valid call, even when no record is active.
            matchCount++;
            if (this.currentRecord != null) {
                this.currentRecord.press(anyData, hitTime);
                if (currentRecord.pressed) {
                    rightCount++;
                } else {
                    if (isBluetoothMode && this.device != null && this.device.macs.contains(anyData))
                        wrongCount++;
                    // In non-Bluetooth mode a miss resets wrongCount to 0 instead of counting it.
                    // In Bluetooth mode, only misses on names from device.macs are counted.
                    if (!isBluetoothMode)
                        wrongCount = 0;
                }
            }
            return 0;
        }

        public int recordHitWithGrade(boolean isBluetoothMode, String dataName, long hitTime, int mode) {
            if (TextUtils.isEmpty(dataName) || hitTime < 0) return -1;
            if (this.currentRecord != null) {
                // Same rule as in SessionStats.recordHit: this is true only when dataName was not
                // yet matched before this press.
                boolean isMatched = !this.currentRecord.isMatched(dataName);
                this.currentRecord.press(dataName, hitTime);

                if (currentRecord.pressed) {
                    // in mode 1 a repeated press of an already matched name is not counted
                    if (mode == 1) {
                        if (isMatched)
                            rightCount++;
                    } else {
                        rightCount++;
                    }
                } else {
                    if (isBluetoothMode && this.device != null && this.device.macs.contains(dataName))
                        wrongCount++;
                    if (!isBluetoothMode)
                        wrongCount = 0;
                }
                if (currentRecord.complete)
                    doneCount++;

                // matchCount is overwritten with right plus wrong here. The increment in the else
                // branch applies only while no record is active.
                matchCount = rightCount + wrongCount;

            } else {
                matchCount++;
            }
            return 0;
        }

        public PressRecord addRecordAndGrade(int pos, String anyName, long hit) {
            PressRecord result = null;
            if (!TextUtils.isEmpty(anyName) && hit >= 0) {
                result = appendRecord(pos, anyName, hit);
                if (result != null)
                    result.press(anyName, result.time);
            }
            return result;
        }

        /**
         * records, devices, startTime, endTime, elapsed and streak are kept. Only counters and
         * pause state are cleared.
         */
        public void reset() {
            currentRecord = null;
            matchCount = rightCount = wrongCount = 0;
            lastTime = 0;
            pauseTime = 0;
            mode = GameState.Nil;
            hitCount = 0;
            doneCount = 0;
        }

        /**
         * Changing the mode restarts all timing fields but leaves the hit counters untouched.
         */
        public void setMode(GameState mode) {
            this.mode = mode;
            lastTime = 0;
            pauseTime = 0;
            endTime = 0;
            elapsed = 0;
        }

    }

    public static class SessionGroup {
        public final List<PlaySession> sessions = new ArrayList<>();

        // returns -1 for null, 1 when added, 0 when already present
        public int addSession(PlaySession session) {
            if (session == null) return -1;
            // Duplicates are detected with contains(), which compares sessions by identity because
            // PlaySession does not override equals.
            if (!sessions.contains(session)) {
                sessions.add(session);
                return 1;
            }
            return 0;
        }
    }

    static public class PressRecord {
        public String name = null;
        public long startTime = 0;
        public long time = 0;
        public boolean pressed = Boolean.FALSE;
        public boolean everPressed = Boolean.FALSE;
        public boolean complete = Boolean.FALSE;
        public int pressCount = 0;
        public int deviceNo = 0;

        public String prevName = null;
        public String nextName = null;

        public final List<String> allNames = new ArrayList<>();
        public final List<String> expectedNames = new ArrayList<>();
        public final List<String> matchedNames = new ArrayList<>();

        public void markMatched(String anyName) {
            if (TextUtils.isEmpty(anyName))
                return;
            // Only expected names are recorded, and each one only once.
            if (!this.matchedNames.contains(anyName) && this.expectedNames.contains(anyName))
                this.matchedNames.add(anyName);
        }

        public void addExpected(String anyName) {
            if (TextUtils.isEmpty(anyName))
                return;
            if (!this.expectedNames.contains(anyName))
                this.expectedNames.add(anyName);
        }

        public void addName(String anyName) {
            if (TextUtils.isEmpty(anyName))
                return;
            if (!this.allNames.contains(anyName))
                this.allNames.add(anyName);
        }

        public boolean isAllMatched() {
            // With nothing matched this is false, so a record with no expected names never
            // completes. markMatched only adds expected names, so equal sizes mean every expected
            // name is matched.
            if (this.matchedNames.size() == 0) return Boolean.FALSE;
            return (this.matchedNames.size() == this.expectedNames.size());
        }

        public boolean isMatched(String anyName) {
            if (TextUtils.isEmpty(anyName)) return Boolean.FALSE;
            return (this.matchedNames.contains(anyName));
        }

        /**
         * Example: matched names a and b give "{a, b}", and no matches give "{}".
         */
        public String formatMatched() {

            String result = "{";
            int ix = 0;
            for (String item : this.matchedNames) {
                if (ix != 0)
                    result += ", ";
                result += item;
                ix++;
            }
            result += "}";
            return result;
        }

        public PressRecord() {
            this.name = null;
            this.expectedNames.clear();
            this.allNames.clear();
            this.matchedNames.clear();
        }

        public PressRecord(String anyName) {
            this.name = anyName;
            this.expectedNames.clear();
            this.allNames.clear();
            this.matchedNames.clear();
        }

        public PressRecord(List<String> validNames, List<String> nameList) {

            this.name = null;
            this.expectedNames.clear();
            this.allNames.clear();
            this.matchedNames.clear();
            if (validNames != null && validNames.size() > 0)
                this.expectedNames.addAll(validNames);
            if (nameList != null && nameList.size() > 0)
                this.allNames.addAll(nameList);
        }

        /**
         * complete, pressCount, deviceNo, prevName and nextName are not copied. A null argument
         * leaves every field at its default.
         */
        public PressRecord(PressRecord record) {
            if (record == null) return;
            this.name = record.name;
            this.startTime = record.startTime;
            this.time = record.time;
            this.pressed = record.pressed;
            this.everPressed = record.everPressed;

            this.expectedNames.clear();
            this.expectedNames.addAll(record.expectedNames);

            this.allNames.clear();
            this.allNames.addAll(record.allNames);

            this.matchedNames.clear();
            this.matchedNames.addAll(record.matchedNames);
        }

        public int  press(String anyName, long hitTime) {
            if (TextUtils.isEmpty(anyName))
                return  -1;
            this.time = hitTime;
            // pressed reflects only the latest press, while everPressed stays true once set. A
            // name counts if it equals name or is among expectedNames.
            this.pressed = (anyName.equals(this.name)) || this.expectedNames.contains(anyName);
            if (this.pressed)
                this.everPressed = Boolean.TRUE;

            markMatched(anyName);

            // complete is recomputed on every press, so it needs all expected names matched.
            this.complete = isAllMatched();
            return  0;
        }

        public void setState(long hitTime, boolean yes) {
            this.time = hitTime;
            this.pressed = yes;
            this.everPressed = yes;
        }

    }

    static public class PianoDevice implements Comparable<PianoDevice> {

        static public final int KIND_NONE = 0;
        static public final int KIND_PIANO = 1;
        /**
         * KIND_SIMPLE and KIND_PIANO share the value 1, so every check against KIND_SIMPLE also
         * accepts KIND_PIANO.
         */
        static public final int KIND_SIMPLE = 1;
        static public final int KIND_MULTI = 2;

        public int kind = KIND_NONE;
        public int id = 0;
        public int devNo = 0;
        public int markColor = Color.RED;
        public ColorOption color = CustomCfgUtil.findLightByLevel(0);

        public com.sys.lummic.lxView.SoundItem ringOption = CustomCfgUtil.findSaveOptionByValue(0);

        public final List<ColorOption> colors = new ArrayList<>();
        public int devCount = 1;
        public final List<String> macs = new ArrayList<>();
        public String defaultName = null;
        public String devName = null;
        public String macAddress = null;

        public static final String KEY_DEV_NO = "devNo";
        public static final String KEY_MARK_COLOR = "markCl";
        public static final String KEY_ID = "id";
        public static final String KEY_RING = "ring";
        public static final String KEY_COLOR = "color";
        public static final String KEY_GM_COLOR = "gmclr";
        public static final String KEY_GM_COLOR_ARRAY = "gmclrAry";
        public static final String KEY_COLORS = "colors";
        public static final String KEY_DEV_COUNT = "devCount";
        public static final String KEY_DEV_NUM = "devNum";
        public static final String KEY_DEV_NAME = "devName";
        public static final String KEY_DEV_MAC = "dev_mac";

        public PianoDevice(int kindFlags) {
            this.kind = kindFlags;
            // A multi device starts with one color, so colors is not empty until setColors or
            // fromJson replaces it.
            if (kindFlags == KIND_MULTI)
                this.colors.add(CustomCfgUtil.findLightByLevel(0));
        }

        public boolean hasMac(String anyMac) {
            return (!TextUtils.isEmpty(anyMac)) && macs.contains(anyMac);
        }

        /**
         * Each option is copied, so later edits to the caller's options do not change this device.
         */
        public void setColors(List<ColorOption> options) {
            this.colors.clear();
            if (options != null) {
                for (ColorOption item : options)
                    this.colors.add(new ColorOption(item));
            }
        }

        @Override
        public int compareTo(PianoDevice another) {
            // Orders devices by ascending id.
            return this.id - another.id;
        }

        /**
         * Multi devices write their colors twice: plain values under "colors" and full objects
         * under "gmclrAry". Other kinds write a single color. Any exception is dropped, and the
         * object is returned as filled so far.
         */
        public JSONObject toJson() {
            JSONObject root = new JSONObject();
            try {
                if (kind == KIND_SIMPLE) {
                    root.put(KEY_DEV_NO, this.devNo);
                }
                root.put(KEY_MARK_COLOR, this.markColor);
                root.put(KEY_ID, this.id);
                root.put(KEY_RING, this.ringOption.uid);
                if (this.kind == KIND_MULTI) {
                    JSONArray ary = new JSONArray();
                    for (ColorOption c : this.colors) {
                        ary.put(c.color);

                    }
                    root.put(KEY_COLORS, ary);
                    ary = new JSONArray();
                    for (ColorOption c : this.colors) {
                        ary.put(c.toJson());
                    }
                    root.put(KEY_GM_COLOR_ARRAY, ary);
                } else {
                    root.put(KEY_COLOR, this.color.color);
                    root.put(KEY_GM_COLOR, this.color.toJson());
                }
                root.put(KEY_DEV_COUNT, devCount);
                root.put(KEY_DEV_NAME, devName);
                root.put(KEY_DEV_MAC, macAddress);

            } catch (Exception Err) {
            }
            return root;
        }

        public PianoDevice(DeviceConfig config) {
            this.kind = KIND_SIMPLE;
            this.devNo = config.deviceNo;
            this.ringOption.copyFrom(config.ring);
            this.color.copyFrom(config.color);
            this.devName = config.devName;
            this.macAddress = config.devMac;
        }

        public PianoDevice(int kindFlags, int keyNo) {
            this.kind = kindFlags;
            this.id = keyNo;

        }

        public PianoDevice(int kindFlags, int keyId, int clr) {
            this.kind = kindFlags;
            this.id = keyId;
            this.color.copyFrom(findLightByCode(clr));
        }

        public int fromJson(JSONObject root) {
            if (root == null) return -1;
            try {
                devNo = JsonUtils.hasJsonValue(root, KEY_DEV_NO) ? root.getInt(KEY_DEV_NO) : 0;
                int colorValue = 0;
                markColor = JsonUtils.hasJsonValue(root, KEY_MARK_COLOR) ? root.getInt(KEY_MARK_COLOR) : Color.RED;
                id = JsonUtils.hasJsonValue(root, KEY_ID) ? root.getInt(KEY_ID) : 0;
                int ring = JsonUtils.hasJsonValue(root, KEY_RING) ? root
                        .getInt(KEY_RING)
                        : 0;
                colorValue = JsonUtils.hasJsonValue(root, KEY_COLOR) ? root
                        .getInt(KEY_COLOR)
                        : 0;

                devName = JsonUtils.hasJsonValue(root, KEY_DEV_NAME) ? root
                        .getString(KEY_DEV_NAME) : null;

                macAddress = JsonUtils.hasJsonValue(root, KEY_DEV_MAC) ? root
                        .getString(KEY_DEV_MAC) : null;

                int cnt = JsonUtils.hasJsonValue(root, KEY_DEV_COUNT) ? root.getInt(KEY_DEV_COUNT) : 1;
                // older data stores the count under the devNum key
                if (!JsonUtils.hasJsonValue(root, KEY_DEV_COUNT) && JsonUtils.hasJsonValue(root, KEY_DEV_NUM)) {
                    cnt = JsonUtils.hasJsonValue(root, KEY_DEV_NUM) ? root.getInt(KEY_DEV_NUM) : 1;
                }
                // The count is at least 1, so a stored 0 or -3 reads back as 1.
                devCount = Math.max(1,  cnt);
                this.ringOption. copyFrom(findSaveOptionByValue(ring));
                // A value in 0..1048575 is looked up as a level. Anything negative or larger is
                // looked up as a code. A "gmclr" object, if present, then overrides the result.
                this.color.copyFrom(colorValue <= 1048575 && colorValue >= 0 ? findLightByLevel(colorValue) : findLightByCode(colorValue));

                JSONObject daic = JsonUtils.hasJsonValue(root, KEY_GM_COLOR) ? root.getJSONObject(KEY_GM_COLOR) : null;
                if (daic != null) {
                    this.color.parseJson(daic);
                }
                // colors is cleared even when neither array is present, so a non-multi device
                // reads back with an empty list.
                this.colors.clear();

                // "gmclrAry" takes priority over the plain "colors" array. Entries whose parseJson
                // returns non-zero are skipped.
                JSONArray ary = JsonUtils.hasJsonValue(root, KEY_GM_COLOR_ARRAY) ? root.getJSONArray(KEY_GM_COLOR_ARRAY) : null;
                if (ary != null) {
                    for (int ix = 0; ix < ary.length(); ix++) {
                        daic = ary.getJSONObject(ix);
                        ColorOption c = findLightByLevel(0);
                        int errCode = c.parseJson(daic);
                        if (errCode == 0)
                            colors.add(c);
                    }

                } else {
                    ary = JsonUtils.hasJsonValue(root, KEY_COLORS) ? root.getJSONArray(KEY_COLORS) : null;
                    if (ary != null) {
                        for (int ix = 0; ix < ary.length(); ix++) {
                            colorValue = ary.getInt(ix);
                            ColorOption c = findLightByCode(colorValue);

                            colors.add(c);
                        }
                    }
                }

            } catch (Exception Err) {
                Err.printStackTrace();
                return -2;
            }
            return 0;
        }

        public ColorOption pickRandomColor() {
            if (this.colors.size() == 0)
                return CustomCfgUtil.findLightByLevel(0);
            float rnd = (float) (Math.random() * 10000);
            int ix = Math.round(rnd) % this.colors.size();
            return this.colors.get(ix);
        }

        /**
         * Returns whichever name is in effect after the call.
         */
        public String setNameIfEmpty(String anyName) {
            if (TextUtils.isEmpty(devName)) {
                this.devName = anyName;
                return anyName;
            }
            return this.devName;
        }
    }

    public static class SongList {
        public static final String KEY_LIST = "list";
        public final List<GmSettings> songs = new ArrayList<>();

        public void addSong(GmSettings song) {
            if (song == null) return;
            if (!songs.contains(song))
                songs.add(song);
        }

        /**
         * There must already be at least one song. The new song is a JSON copy of the first one
         * and is not added to the list. Its title numbers are 1-based. For example, page 0 with 2
         * songs gives "<default> 1-3".
         */
        public GmSettings createDefaultSong(Context ctx, int page) {

            if (songs == null || songs.isEmpty()) return null;
            int ix = songs.size();
            String title = ctx.getString(R.string.ActGm_playerDefalut) + " " + (page + 1) + "-" + (ix + 1);
            GmSettings result = new GmSettings();
            result.fromJson(songs.get(0).toJson());
            result.setGamerName(title);
            return result;
        }

        public int removeLastSong() {
            if (this.songs.size() <= 0) return -1;
            this.songs.remove(this.songs.size() - 1);
            return 0;
        }

        public JSONObject toJson() {
            JSONObject root = new JSONObject();
            try {
                JSONArray ary = new JSONArray();
                for (GmSettings c : this.songs) {
                    ary.put(c.toJson());
                }
                root.put(KEY_LIST, ary);
            } catch (JSONException err) {

            }

            return root;
        }

        public int fromJson(JSONObject root) {
            if (root == null) return -1;
            try {

                // The list is cleared first, so a parse error part way through returns -2 with
                // only the earlier songs loaded. Songs whose fromJson returns non-zero are
                // skipped.
                this.songs.clear();
                JSONArray ary = root.has(KEY_LIST) ?
                        root.getJSONArray(KEY_LIST) : null;
                if (ary != null) {
                    for (int ix = 0; ix < ary.length(); ix++) {
                        JSONObject obj = ary.getJSONObject(ix);
                        GmSettings item = new GmSettings();
                        int errCode = item.fromJson(obj);
                        if (errCode == 0)
                            songs.add(item);
                    }
                }
            } catch (JSONException err) {
                return -2;
            }
            return 0;
        }

        /**
         * Returns the live list, so changes made by the caller affect this object.
         */
        public List<GmSettings> getSongs() {
            return this.songs;
        }
    }

}
