package unnamed;
import android.text.TextUtils;

import com.sys.lummic.lxView.lxSelSoundView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Game configuration keys, option lists and the per-mode config classes.
public class CustomCfgUtil {
    public static final String NET_CUSTOM_SHAR = "NetCustomShar";
    public static final String NET_CUSTOM_CFG = "NetCustomCfg";
    public static final String LX_GM_CFG = "lxGmCfg";
    public static final String NETWORK_CFG = "NetworkCfg";
    public static final boolean DEBUG = false;
    public static final String GM_PIANO_CFG = "GmPianoCfg";
    public static final String GM_INFO_NAME_CFG = "GmInFoNameCfg";
    public static final String APP_NAME = "Lummic";
    public static final int DEFAULT_COUNT = 2;
    public static final int MAX_COUNT = 50;
    public static final int GAME_MODEL_0 = 0;
    public static final int GAME_MODEL_1 = 1;
    public static final int GAME_MODEL_2 = 2;
    public static final int GAME_MODEL_3 = 3;
    public static final int GAME_MODEL_4 = 4;
    public static final int GAME_MODEL_6 = 6;
    public static final int GAME_MODEL_7 = 7;
    public static final int GAME_MODEL_8 = 8;
    public static final int GAME_MODEL_10 = 10;
    /**
     * final fixes only the reference. The list contents can still be changed, and any change is
     * seen by every user of the options.
     */
    public static final List<com.sys.lummic.lxView.SoundItem> SAVE_TYPE_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>() {
        {
            add(new com.sys.lummic.lxView.SoundItem(0, com.sys.lummic.R.string.saveType_SaveAs));
            add(new com.sys.lummic.lxView.SoundItem(1, com.sys.lummic.R.string.saveType_Cover));
        }
    };
    public static final List<com.sys.lummic.lxView.SoundItem> RATIO_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>() {
        {
            add(new com.sys.lummic.lxView.SoundItem(0, 0.0F));
            add(new com.sys.lummic.lxView.SoundItem(1, 0.5F));
            add(new com.sys.lummic.lxView.SoundItem(2, 1.0F));
        }
    };

    public static class IndexTriple {
        public int first;
        public int second;
        public int third;

        public IndexTriple(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    public static class GameItemSet {
        public final List<PlaySession> items = new ArrayList();

        /**
         * Returns -1 for null, 0 if an equal item is already present (List.contains uses equals),
         * and 1 when the item is added.
         */
        public int addItem(PlaySession item) {
            if (item == null) {
                return -1;
            }
            if (this.items.contains(item)) {
                return 0;
            }
            this.items.add(item);
            return 1;
        }
    }

    public enum GameState {
        Nil,
        Touch,
        Demoing,
        DemoEd,
        Game;

        /**
         * Builds a new array on every call, in declaration order, so a caller may change it
         * without affecting others.
         */
        public static GameState[] allModes() {
            return new GameState[]{
                Nil, Touch, Demoing, DemoEd, Game
            };
        }
    }

    /**
     * Config for gameModel 8: devices, player groups, level flags, rings and a light delay.
     * Because init always parses JSON, the built-in default JSON replaces most of the constructor
     * values.
     */
    public static class GameLevelConfig extends BaseConfig {
        public boolean autoRestart;
        public final List<DeviceConfig> devices;
        public final List<PlayerGroup> playerGroups;
        public boolean staySeq;
        public com.sys.lummic.lxView.SoundItem gameFailRing;
        public int gameInterval;
        public boolean stayLevel;
        public int gameLevels;
        public boolean initLightOn;
        public double lightDelayFixedTime;
        public com.sys.lummic.lxView.SoundItem gameSuccessRing;
        public static final String DEVICE_NUM_KEY = "deviceNum";
        public static final String GAME_INTERVAL_KEY = "gameInterval";
        public static final String GAME_LEVELS_KEY = "gameLevels";
        public static final String INIT_LIGHT_ON_KEY = "initLightOn";
        public static final String STAY_LEVEL_KEY = "stayLevel";
        public static final String STAY_SEQ_KEY = "staySeq";
        public static final String AUTO_RESTART_KEY = "autoRestart";
        public static final String GAME_SUCCESS_RING_KEY = "gameSuccessRing";
        public static final String GAME_FAIL_RING_KEY = "gameFailRing";
        public static final String LIGHT_DELAY_FIXED_TIME_KEY = "lightDelay_fixedTime";
        public static final String DEVICE_CONFIGS_KEY = "deviceConfigs";
        public static final String PLAYER_GROUP_CONFIGS_KEY = "playerGpConfigs";

        public GameLevelConfig() {
            this.gameInterval = 1;
            this.gameLevels = 0;
            this.initLightOn = false;
            this.stayLevel = false;
            this.staySeq = true;
            this.autoRestart = false;
            this.gameSuccessRing = findSaveOptionByValue(0);
            this.gameFailRing = findSaveOptionByValue(0);
            this.lightDelayFixedTime = 0.0d;
            this.devices = new ArrayList();
            this.playerGroups = new ArrayList();
            init(null);
        }

        public GameLevelConfig(String title) {
            this.gameInterval = 1;
            this.gameLevels = 0;
            this.initLightOn = false;
            this.stayLevel = false;
            this.staySeq = true;
            this.autoRestart = false;
            this.gameSuccessRing = findSaveOptionByValue(0);
            this.gameFailRing = findSaveOptionByValue(0);
            this.lightDelayFixedTime = 0.0d;
            this.devices = new ArrayList();
            this.playerGroups = new ArrayList();
            init(null);
            this.gameName = title;
        }

        public GameLevelConfig(String title, String data) {
            this.gameInterval = 1;
            this.gameLevels = 0;
            this.initLightOn = false;
            this.stayLevel = false;
            this.staySeq = true;
            this.autoRestart = false;
            this.gameSuccessRing = findSaveOptionByValue(0);
            this.gameFailRing = findSaveOptionByValue(0);
            this.lightDelayFixedTime = 0.0d;
            this.devices = new ArrayList();
            this.playerGroups = new ArrayList();
            init(data);
            this.gameName = title;
        }

        /**
         * Every constructor calls this after the lists and ring items exist, because parseExtra
         * clears and fills them. A null or empty string falls back to the built-in default JSON. A
         * string that is not valid JSON is swallowed here and leaves the constructor defaults. The
         * result code of parseExtra is discarded.
         */
        private void init(String data) {
            this.gameModel = 8;
            try {
                if (TextUtils.isEmpty(data)) {
                    data = "{\"gameFailRing\":\"39\",\"autoRestart\":\"1\",\"gameInterval\":\"3\",\"gameSuccessRing\":\"36\",\"initLightOn\":\"1\",\"deviceConfigs\":[{\"dev_ring\":\"10\",\"devNo\":1,\"dev_color\":-65536},{\"devNo\":2,\"dev_color\":-39424,\"dev_ring\":\"11\"},{\"dev_ring\":\"12\",\"dev_color\":-256,\"devNo\":3},{\"devNo\":4,\"dev_color\":-16711936,\"dev_ring\":\"13\"}],\"stayLevel\":\"0\",\"lightDelay_fixedTime\":\"1\",\"gameLevels\":\"2\",\"deviceNum\":\"4\",\"staySeq\":\"1\",\"id\":53}";
                }
                parseExtra(new JSONObject(data));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int parseJson(JSONObject data) {
            // A non-zero result from the base parse is passed through unchanged and the extras are
            // not read. On success the extras come from this.gameConfigs.
            int i = super.parseJson(data);
            if (i != 0) {
                return i;
            }
            return parseExtra(this.gameConfigs);
        }

        /**
         * Returns 0 on success, -1 for null input, and -2 when reading throws.
         */
        @Override
        public int parseExtra(JSONObject data) {
            JSONArray deviceArray;
            if (data == null) {
                return -1;
            }
            try {
                int deviceIndex;
                JSONArray playerGroupArray;
                JSONObject deviceJson;
                // Missing keys fall back to 0 or false, not to the constructor values. A JSON
                // without "staySeq" turns staySeq off, and one without "gameInterval" sets it to 0
                // instead of 1. A flag counts as on for any non-zero value, and org.json getInt
                // also accepts numeric strings such as "1".
                this.gameInterval = JsonUtil.hasJsonValue(data, GAME_INTERVAL_KEY) ? data.getInt(GAME_INTERVAL_KEY) : 0;
                this.gameLevels = JsonUtil.hasJsonValue(data, GAME_LEVELS_KEY) ? data.getInt(GAME_LEVELS_KEY) : 0;
                this.initLightOn = JsonUtil.hasJsonValue(data, INIT_LIGHT_ON_KEY) && data.getInt(INIT_LIGHT_ON_KEY) != 0;
                this.stayLevel = JsonUtil.hasJsonValue(data, STAY_LEVEL_KEY) && data.getInt(STAY_LEVEL_KEY) != 0;
                this.staySeq = JsonUtil.hasJsonValue(data, STAY_SEQ_KEY) && data.getInt(STAY_SEQ_KEY) != 0;
                this.autoRestart = JsonUtil.hasJsonValue(data, AUTO_RESTART_KEY) && data.getInt(AUTO_RESTART_KEY) != 0;
                int successRingId = JsonUtil.hasJsonValue(data, GAME_SUCCESS_RING_KEY) ? data.getInt(GAME_SUCCESS_RING_KEY) : 0;
                int failRingId = JsonUtil.hasJsonValue(data, GAME_FAIL_RING_KEY) ? data.getInt(GAME_FAIL_RING_KEY) : 0;
                this.lightDelayFixedTime = JsonUtil.hasJsonValue(data, LIGHT_DELAY_FIXED_TIME_KEY) ? data.getDouble(LIGHT_DELAY_FIXED_TIME_KEY) : 0.0d;
                // The ring items are updated through copyFrom rather than reassigned, so the same
                // instances stay in the fields.
                this.gameSuccessRing.copyFrom(findSaveOptionByValue(successRingId));
                this.gameFailRing.copyFrom(findSaveOptionByValue(failRingId));
                if (JsonUtil.hasJsonValue(data, DEVICE_CONFIGS_KEY)) {
                    deviceArray = data.getJSONArray(DEVICE_CONFIGS_KEY);
                } else {
                    deviceArray = null;
                }
                // Devices are cleared only after every scalar field has been read. An element that
                // is not a JSON object throws out to the outer catch and returns -2, with the
                // device list partly rebuilt and the previous player groups still in place.
                // Entries whose fromJson result is non-zero are skipped without error.
                this.devices.clear();
                if (deviceArray != null) {
                    deviceIndex = 0;
                    while (deviceIndex < deviceArray.length()) {
                        deviceJson = deviceArray.getJSONObject(deviceIndex);
                        DeviceConfig deviceConfig = new DeviceConfig();
                        if (deviceConfig.fromJson(deviceJson) == 0) {
                            this.devices.add(deviceConfig);
                        }
                        deviceIndex++;
                    }
                }
                this.playerGroups.clear();
                if (JsonUtil.hasJsonValue(data, PLAYER_GROUP_CONFIGS_KEY)) {
                    playerGroupArray = data.getJSONArray(PLAYER_GROUP_CONFIGS_KEY);
                } else {
                    playerGroupArray = null;
                }
                // Devices must be parsed before this point, because without "playerGpConfigs" the
                // single default group is built from this.devices. With zero devices it still
                // holds one PlayerGroup2.
                if (playerGroupArray == null) {
                    // No saved groups: put every device into one default group
                    PlayerGroup playerGroup = new PlayerGroup();
                    PlayerGroup2 playerGroup2 = new PlayerGroup2(this.devices.size(), null, 1);
                    Iterator it = this.devices.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        DeviceConfig config = (DeviceConfig) it.next();
                        PianoDevice pd = new PianoDevice(config);
                        playerGroup2.addItem(pd);
                        StringBuilder sb = new StringBuilder();
                        sb.append("GmMemoryCfg  --  setGmCfig: ");
                        sb.append(config.deviceNo);
                        sb.append("  ");
                        sb.append(pd.devNo);
                        sb.append("  ");
                        sb.append(pd.kind);
                    }
                    playerGroup.addPlayer(playerGroup2);
                    this.playerGroups.add(playerGroup);
                    return 0;
                }
                // A malformed group ends the loop but keeps the groups read before it, and the
                // method still returns 0.
                try {
                    for (int groupIndex = 0; groupIndex < playerGroupArray.length(); groupIndex++) {
                        JSONObject groupJson = playerGroupArray.getJSONObject(groupIndex);
                        PlayerGroup pg = new PlayerGroup();
                        if (pg.fromJson(groupJson, 1) == 0) {
                            this.playerGroups.add(pg);
                        }
                    }
                } catch (Exception ignored) {
                }
                return 0;
            } catch (Exception e3) {
                e3.printStackTrace();
                return -2;
            }
        }

        @Override
        public int getDefaultPeriod() {
            return -1;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        @Override
        public int getRowType() {
            return this.devices.size();
        }

        @Override
        public JSONObject toJson() {
            // Extras are nested under "gameConfigs". Flags are written as 1 or 0 and rings as
            // their uid, the forms parseExtra reads back. A failing put is swallowed and the base
            // JSON is returned as is.
            JSONObject json = super.toJson();
            try {
                JSONObject extras = new JSONObject();
                JSONArray playerGpConfigs = new JSONArray();
                for (PlayerGroup playerGroup : this.playerGroups) {
                    playerGpConfigs.put(playerGroup.toJson());
                }
                extras.put(DEVICE_NUM_KEY, this.devices.size());
                extras.put(GAME_INTERVAL_KEY, this.gameInterval);
                extras.put(GAME_LEVELS_KEY, this.gameLevels);
                extras.put(INIT_LIGHT_ON_KEY, this.initLightOn ? 1 : 0);
                extras.put(STAY_LEVEL_KEY, this.stayLevel ? 1 : 0);
                extras.put(STAY_SEQ_KEY, this.staySeq ? 1 : 0);
                extras.put(AUTO_RESTART_KEY, this.autoRestart ? 1 : 0);
                extras.put(GAME_SUCCESS_RING_KEY, this.gameSuccessRing.uid);
                extras.put(GAME_FAIL_RING_KEY, this.gameFailRing.uid);
                extras.put(LIGHT_DELAY_FIXED_TIME_KEY, this.lightDelayFixedTime);
                extras.put(PLAYER_GROUP_CONFIGS_KEY, playerGpConfigs);
                json.put("gameConfigs", extras);
            } catch (Exception ignored) {
            }
            return json;
        }

        /**
         * Counts the entries of each group's items list, which are PlayerGroup2 objects, not
         * devices.
         */
        public int countPlayers() {
            int num = 0;
            for (PlayerGroup playerGroup : this.playerGroups) {
                num += playerGroup.items.size();
            }
            return num;
        }

        /**
         * Returns the first device whose devMac equals mac. A null or empty mac, or no match,
         * gives null, and a device with a null devMac never matches.
         */
        public DeviceConfig findDeviceByMac(String mac) {
            if (TextUtils.isEmpty(mac)) {
                return null;
            }
            for (DeviceConfig device : this.devices) {
                if (mac.equals(device.devMac)) {
                    return device;
                }
            }
            return null;
        }
    }

    /**
     * Config for gameModel 9: a device list and one light flag, stored as extras under
     * "gameConfigs".
     */
    public static class DeviceModeConfig extends BaseConfig {
        public final List<DeviceConfig> devices;
        public boolean initLightOn;
        public static final String INIT_LIGHT_ON_KEY = "initLightOn";
        public static final String DEVICE_NUM_KEY = "deviceNum";
        public static final String DEVICE_CONFIGS_KEY = "deviceConfigs";

        public DeviceModeConfig() {
            this.initLightOn = false;
            this.devices = new ArrayList();
            init(null);
        }

        public DeviceModeConfig(String title) {
            this.initLightOn = false;
            this.devices = new ArrayList();
            init(null);
            this.gameName = title;
        }

        public DeviceModeConfig(String title, String data) {
            this.initLightOn = false;
            this.devices = new ArrayList();
            init(data);
            this.gameName = title;
        }

        private void init(String json) {
            this.gameModel = 9;
            try {
                if (TextUtils.isEmpty(json)) {
                    json = "{\"deviceConfigs\":[{\"dev_ring\":\"21\",\"devNo\":1,\"dev_color\":-65536},{\"dev_color\":-39424,\"devNo\":2,\"dev_ring\":\"23\"},{\"dev_ring\":\"26\",\"dev_color\":-256,\"devNo\":3},{\"dev_color\":-16711936,\"devNo\":4,\"dev_ring\":\"28\"}],\"deviceNum\":\"4\",\"initLightOn\":\"0\",\"id\":52}";
                }
                parseExtra(new JSONObject(json));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int parseJson(JSONObject data) {
            int i = super.parseJson(data);
            if (i != 0) {
                return i;
            }
            return parseExtra(this.gameConfigs);
        }

        @Override
        public int parseExtra(JSONObject data) {
            if (data == null) {
                return -1;
            }
            try {
                this.initLightOn = JsonUtil.hasJsonValue(data, INIT_LIGHT_ON_KEY) && data.getInt(INIT_LIGHT_ON_KEY) != 0;
                JSONArray deviceArray;
                if (JsonUtil.hasJsonValue(data, DEVICE_CONFIGS_KEY)) {
                    deviceArray = data.getJSONArray(DEVICE_CONFIGS_KEY);
                } else {
                    deviceArray = null;
                }
                this.devices.clear();
                if (deviceArray != null) {
                    for (int deviceIndex = 0; deviceIndex < deviceArray.length(); deviceIndex++) {
                        JSONObject deviceJson = deviceArray.getJSONObject(deviceIndex);
                        DeviceConfig deviceConfig = new DeviceConfig();
                        // Only a fromJson result of 0 adds the device. The fall-through into the
                        // empty default has no effect.
                        switch (deviceConfig.fromJson(deviceJson)) {
                            case 0:
                                this.devices.add(deviceConfig);
                            default:
                        }
                    }
                    return 0;
                }
                return 0;
            } catch (Exception ex) {
                return -2;
            }
        }

        @Override
        public int getDefaultPeriod() {
            return -1;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        @Override
        public int getRowType() {
            return this.devices.size();
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                JSONObject extras = new JSONObject();
                JSONArray deviceConfigs = new JSONArray();
                for (DeviceConfig device : this.devices) {
                    deviceConfigs.put(device.toJson());
                }
                extras.put(INIT_LIGHT_ON_KEY, this.initLightOn ? 1 : 0);
                extras.put(DEVICE_NUM_KEY, this.devices.size());
                extras.put(DEVICE_CONFIGS_KEY, deviceConfigs);
                json.put("gameConfigs", extras);
            } catch (Exception ignored) {
            }
            return json;
        }

        public DeviceConfig findDeviceByMac(String mac) {
            if (TextUtils.isEmpty(mac)) {
                return null;
            }
            for (DeviceConfig device : this.devices) {
                if (mac.equals(device.devMac)) {
                    return device;
                }
            }
            return null;
        }
    }

    /**
     * Config for gameModel 10: players, their color groups, a light-off ring and a competitive
     * mode option.
     */
    public static class GroupModeConfig extends BaseConfig {
        public boolean hitVoc;
        public final List<PianoDevice> playerConfigs;
        public final List<PlayerGroup2> playerGroups;
        public boolean initLightOn;
        public boolean deviceGroup;
        public int deviceNum;
        public com.sys.lummic.lxView.SoundItem lightOffRing;
        public com.sys.lummic.lxView.SoundItem competitiveMode;
        public static final String DEVICE_NUM_KEY = "deviceNum";
        public static final String INIT_LIGHT_ON_KEY = "initLightOn";
        public static final String HIT_VOC_KEY = "hitVoc";
        public static final String LIGHT_OFF_RING_KEY = "lightOff_ring";
        public static final String DEVICE_GROUP_KEY = "deviceGroup";
        public static final String PLAYER_NUMS_KEY = "playerNums";
        public static final String COMPETITIVE_MODE_KEY = "competitiveMode";
        public static final String PLAYER_CONFIGS_KEY = "playerConfigs";
        public static final String PLAYER_GROUP_CONFIGS_KEY = "playerGpConfigs";

        public GroupModeConfig() {
            this.deviceNum = 0;
            this.initLightOn = false;
            this.hitVoc = false;
            this.lightOffRing = findSaveOptionByValue(0);
            this.deviceGroup = false;
            this.competitiveMode = findPathOption(0);
            this.playerConfigs = new ArrayList();
            this.playerGroups = new ArrayList();
            init(null);
        }

        public GroupModeConfig(String title) {
            this.deviceNum = 0;
            this.initLightOn = false;
            this.hitVoc = false;
            this.lightOffRing = findSaveOptionByValue(0);
            this.deviceGroup = false;
            this.competitiveMode = findPathOption(0);
            this.playerConfigs = new ArrayList();
            this.playerGroups = new ArrayList();
            init(null);
            this.gameName = title;
        }

        public GroupModeConfig(String title, String data) {
            this.deviceNum = 0;
            this.initLightOn = false;
            this.hitVoc = false;
            this.lightOffRing = findSaveOptionByValue(0);
            this.deviceGroup = false;
            this.competitiveMode = findPathOption(0);
            this.playerConfigs = new ArrayList();
            this.playerGroups = new ArrayList();
            init(data);
            this.gameName = title;
        }

        private void init(String data) {
            this.gameModel = 10;
            try {
                if (TextUtils.isEmpty(data)) {
                    data = "{\"deviceNum\":\"1\",\"gameOverModel\":\"0\",\"gameInterval\":\"30\",\"lightOff_ring\":\"33\",\"playerConfigs\":[{\"id\":1,\"ring\":\"35\",\"colors\":[-65536]}],\"lightDelayMode\":\"0\",\"gameOver_time\":\"0:30\",\"gameRounds\":\"1\",\"id\":51,\"hitVoc\":\"0\",\"competitiveMode\":\"0\",\"playerNums\":\"1\",\"lighting0ffMode\":\"0\"}";
                }
                parseExtra(new JSONObject(data));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int parseJson(JSONObject data) {
            int i = super.parseJson(data);
            if (i != 0) {
                return i;
            }
            return parseExtra(this.gameConfigs);
        }

        @Override
        public int parseExtra(JSONObject data) {
            JSONArray playerArray;
            JSONArray playerGroupArray;
            if (data == null) {
                return -1;
            }
            try {
                // Same fallback rules as GameLevelConfig: missing numbers become 0 and missing
                // flags false. Keys this method does not read, such as "gameRounds" in the default
                // JSON, are ignored.
                this.deviceNum = JsonUtil.hasJsonValue(data, DEVICE_NUM_KEY) ? data.getInt(DEVICE_NUM_KEY) : 0;
                this.initLightOn = JsonUtil.hasJsonValue(data, INIT_LIGHT_ON_KEY) && data.getInt(INIT_LIGHT_ON_KEY) != 0;
                this.hitVoc = JsonUtil.hasJsonValue(data, HIT_VOC_KEY) && data.getInt(HIT_VOC_KEY) != 0;
                int ringId = JsonUtil.hasJsonValue(data, LIGHT_OFF_RING_KEY) ? data.getInt(LIGHT_OFF_RING_KEY) : 0;
                this.deviceGroup = JsonUtil.hasJsonValue(data, DEVICE_GROUP_KEY) && data.getInt(DEVICE_GROUP_KEY) != 0;
                int modeId = JsonUtil.hasJsonValue(data, COMPETITIVE_MODE_KEY) ? data.getInt(COMPETITIVE_MODE_KEY) : 0;
                this.lightOffRing.copyFrom(findSaveOptionByValue(ringId));
                this.competitiveMode.copyFrom(findPathOption(modeId));
                if (JsonUtil.hasJsonValue(data, PLAYER_CONFIGS_KEY)) {
                    playerArray = data.getJSONArray(PLAYER_CONFIGS_KEY);
                } else {
                    playerArray = null;
                }
                // A bad player entry ends this loop silently. Players read before it are kept and
                // parsing goes on.
                this.playerConfigs.clear();
                if (playerArray != null) {
                    try {
                        for (int i = 0; i < playerArray.length(); i++) {
                            JSONObject obj = playerArray.getJSONObject(i);
                            PianoDevice player = new PianoDevice(0);
                            if (player.fromJson(obj) == 0) {
                                this.playerConfigs.add(player);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                this.playerGroups.clear();
                if (JsonUtil.hasJsonValue(data, PLAYER_GROUP_CONFIGS_KEY)) {
                    playerGroupArray = data.getJSONArray(PLAYER_GROUP_CONFIGS_KEY);
                } else {
                    playerGroupArray = null;
                }
                // This relies on playerConfigs being filled first. Each player joins the first
                // group whose color equals its markColor, and otherwise starts a new group, so
                // groups keep the order in which colors first appear. For example, players p1, p2,
                // p3 with colors A, B, A give two groups: one opened by p1 that p3 joins, and one
                // opened by p2.
                if (playerGroupArray == null) {
                    // No saved groups: group the players by their mark color
                    for (PianoDevice player : this.playerConfigs) {
                        PlayerGroup2 attachedGroup = null;
                        for (PlayerGroup2 group : this.playerGroups) {
                            if (group.color == player.markColor) {
                                attachedGroup = group;
                                break;
                            }
                        }
                        if (attachedGroup == null) {
                            PlayerGroup2 bindGroup = new PlayerGroup2(player);
                            this.playerGroups.add(bindGroup);
                        } else {
                            attachedGroup.addItem(player);
                        }
                    }
                    return 0;
                }
                try {
                    for (int groupIndex = 0; groupIndex < playerGroupArray.length(); groupIndex++) {
                        JSONObject groupJson = playerGroupArray.getJSONObject(groupIndex);
                        PlayerGroup2 group = new PlayerGroup2();
                        if (group.fromJson(groupJson, 0) == 0) {
                            this.playerGroups.add(group);
                        }
                    }
                } catch (Exception ignored) {
                }
                return 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                return -2;
            }
        }

        @Override
        public int getDefaultPeriod() {
            return 0;
        }

        /**
         * Here the network type is the number of players, while the other configs return 1.
         */
        @Override
        public int getNetworkType() {
            return this.playerConfigs.size();
        }

        /**
         * Comes from the stored deviceNum value, not from a list size.
         */
        @Override
        public int getRowType() {
            return this.deviceNum;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                JSONArray playerGpConfigs = new JSONArray();
                for (PlayerGroup2 playerGroup2 : this.playerGroups) {
                    playerGpConfigs.put(playerGroup2.toJson());
                }
                JSONObject extras = new JSONObject();
                extras.put(DEVICE_NUM_KEY, this.deviceNum);
                extras.put(INIT_LIGHT_ON_KEY, this.initLightOn ? 1 : 0);
                extras.put(HIT_VOC_KEY, this.hitVoc ? 1 : 0);
                extras.put(LIGHT_OFF_RING_KEY, this.lightOffRing.uid);
                extras.put(DEVICE_GROUP_KEY, this.deviceGroup ? 1 : 0);
                extras.put(PLAYER_NUMS_KEY, this.playerConfigs.size());
                extras.put(PLAYER_GROUP_CONFIGS_KEY, playerGpConfigs);
                extras.put(COMPETITIVE_MODE_KEY, this.competitiveMode.uid);
                json.put("gameConfigs", extras);
            } catch (Exception ignored) {
            }
            return json;
        }

        public int countPlayers() {
            int num = 0;
            for (PlayerGroup2 playerGroup : this.playerGroups) {
                num += playerGroup.items.size();
            }
            return num;
        }
    }

    public static class GameRound {
        public long elapsedTime;
        public long endTime;
        public final List<GameItemSet> itemSets;
        public int roundIndex;
        public long startTime;

        /**
         * All devices go into a single set, which is added even when the list is empty. A null
         * list leaves no sets. seq gives each session its list position through
         * IndexUtil.mapIndex.
         */
        public GameRound(int roundIndex, List<PianoDevice> devices, String name) {
            this.roundIndex = 0;
            this.elapsedTime = 0L;
            this.startTime = 0L;
            this.endTime = 0L;
            this.itemSets = new ArrayList();
            this.roundIndex = roundIndex;
            this.itemSets.clear();
            if (devices != null) {
                int seq = 0;
                GameItemSet itemSet = new GameItemSet();
                this.itemSets.add(itemSet);
                for (PianoDevice device : devices) {
                    itemSet.addItem(new PlaySession(device, IndexUtil.mapIndex(seq)));
                    seq++;
                }
            }
        }

        public GameRound(int roundIndex, List<PlayerGroup2> playerGroups) {
            this.roundIndex = 0;
            this.elapsedTime = 0L;
            this.startTime = 0L;
            this.endTime = 0L;
            this.itemSets = new ArrayList();
            this.roundIndex = roundIndex;
            this.itemSets.clear();
            if (playerGroups != null) {
                // seq runs across all groups and is not reset per group, so groups of 2 and 3
                // players get indices 0,1 and 2,3,4. Groups that yield no sessions are left out of
                // itemSets.
                int seq = 0;
                for (PlayerGroup2 playerGroup2 : playerGroups) {
                    GameItemSet itemSet = new GameItemSet();
                    Iterator it = playerGroup2.items.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        PianoDevice obj = (PianoDevice) it.next();
                        itemSet.addItem(new PlaySession(obj, IndexUtil.mapIndex(seq)));
                        seq++;
                    }
                    if (itemSet.items.size() > 0) {
                        this.itemSets.add(itemSet);
                    }
                }
            }
        }

        public GameRound(int roundIndex, List<PlayerGroup> playerGroups, int mode) {
            this.roundIndex = 0;
            this.elapsedTime = 0L;
            this.startTime = 0L;
            this.endTime = 0L;
            this.itemSets = new ArrayList();
            this.roundIndex = roundIndex;
            this.itemSets.clear();
            if (playerGroups != null) {
                int seq = 0;
                for (PlayerGroup playerGroup : playerGroups) {
                    GameItemSet itemSet = new GameItemSet();
                    for (PlayerGroup2 playerGroup2 : playerGroup.items) {
                        PianoDevice pd = playerGroup2.player;
                        // Groups without a player are skipped and do not advance seq, so the
                        // indices stay consecutive.
                        if (pd != null) {
                            itemSet.addItem(new PlaySession(pd, IndexUtil.mapIndex(seq), playerGroup2.items));
                            seq++;
                        }
                    }
                    if (itemSet.items.size() > 0) {
                        this.itemSets.add(itemSet);
                    }
                }
            }
        }

        /**
         * The boolean only tells this overload apart from the others; its value is not read.
         */
        public GameRound(int roundIndex, List<SongList> songLists, boolean ignored) {
            this.roundIndex = 0;
            this.elapsedTime = 0L;
            this.startTime = 0L;
            this.endTime = 0L;
            this.itemSets = new ArrayList();
            this.roundIndex = roundIndex;
            this.itemSets.clear();
            if (songLists != null) {
                int seq = 0;
                for (SongList songList : songLists) {
                    GameItemSet itemSet = new GameItemSet();
                    Iterator it = songList.songs.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Song obj = (Song) it.next();
                        itemSet.addItem(new PlaySession(obj, IndexUtil.mapIndex(seq)));
                        seq++;
                    }
                    if (itemSet.items.size() > 0) {
                        this.itemSets.add(itemSet);
                    }
                }
            }
        }

        /**
         * max starts at 0, so an empty round or only negative counts give 0. Equal values keep the
         * result unchanged.
         */
        public int maxMatchCount() {
            int max = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    if (session.matchCount >= max) {
                        max = session.matchCount;
                    }
                }
            }
            return max;
        }

        public int maxDoneCount() {
            int max = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    if (session.doneCount >= max) {
                        max = session.doneCount;
                    }
                }
            }
            return max;
        }

        public int maxHitsPerDevice() {
            int max = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    int hits = session.getHitsPerDevice();
                    if (hits >= max) {
                        max = hits;
                    }
                }
            }
            return max;
        }

        public int countSessions() {
            int count = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession ignored : itemSet.items) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Returns the first session, in set order, whose isHit matches. A null or empty mac gives
         * null.
         */
        public PlaySession findHitSession(boolean isHits, String devMac) {
            if (TextUtils.isEmpty(devMac)) {
                return null;
            }
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    if (session.isHit(isHits, devMac)) {
                        return session;
                    }
                }
            }
            return null;
        }

        public int countEverPressed() {
            int count = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    if (session.currentRecord != null && session.currentRecord.everPressed) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * Returns true for a round with no sessions, since 0 equals 0. A session without a current
         * record counts as not pressed.
         */
        public boolean allEverPressed() {
            int pressed = 0;
            int total = 0;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    total++;
                    if (session.currentRecord != null && session.currentRecord.everPressed) {
                        pressed++;
                    }
                }
            }
            return pressed == total;
        }

        /**
         * Resets only each session's start time and hit count; restart does the full reset through
         * session.reset.
         */
        public void setStartTime(long time) {
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    session.startTime = time;
                    session.hitCount = 0;
                }
            }
        }

        /**
         * Start and end time are set to the same instant, and elapsed time goes back to zero.
         */
        public void restart(long time) {
            this.elapsedTime = 0L;
            this.startTime = time;
            this.endTime = time;
            for (GameItemSet itemSet : this.itemSets) {
                for (PlaySession session : itemSet.items) {
                    session.reset();
                }
            }
        }
    }
}
