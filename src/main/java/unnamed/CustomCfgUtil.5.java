package unnamed;
import android.graphics.Color;
import android.text.TextUtils;

import com.sys.lummic.lxView.lxSelSoundView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import static unnamed.JsonHelper.hasJsonValue;

// Shared config names and constants, plus the game mode and center mode configs with their JSON loading and saving.
public class CustomCfgUtil {
    public final static boolean DEBUG = false;
    public final static int MODEL_1 = 1;
    public final static int MODEL_2 = 2; public final static int DEFAULT_FOCUS_NUM = 2;

    public final static int MODEL_4 = 4;
    public final static int MODEL_5 = 5;
    public final static int MODEL_GAME = 6;
    public final static int MODEL_CENTER = 7;
    public final static int MODEL_8 = 8;
    public final static int MODEL_10 = 10;

    /**
     * Options in index order 0, 1, 2, each paired with its value.
     */
    public final static List<com.sys.lummic.lxView.SoundItem> SOUND_TIME_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>() {{
        add(new com.sys.lummic.lxView.SoundItem(0, 0.0F));
        add(new com.sys.lummic.lxView.SoundItem(1, 0.5F));
        add(new com.sys.lummic.lxView.SoundItem(2, 1.0F));
    }};
    public static final String NET_CUSTOM_CFG = "NetCustomCfg", NET_CUSTOM_SHAR = "NetCustomShar";
    public static final String LX_GM_CFG = "lxGmCfg";
    public static final String GM_PIANO_CFG = "GmPianoCfg";
    public static final String GM_INFO_NAME_CFG = "GmInFoNameCfg";
    public static final String NETWORK_CFG = "NetworkCfg";
    public static final String BRAND_NAME = "Glowpod";


    public static class IndexTriple {
        public IndexTriple(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
        public int first;
        public int second;
        public int third;
    }

    public enum GameState {
        Nil, Touch, Demoing, DemoEd, Game;
        /**
         * Builds a new array on each call, in declaration order, so callers may modify it.
         */
        public static GameState[] allModes() {
            return new GameState[]{Nil,Touch,Demoing,DemoEd,Game};
        }
    }

    public static class GameModeConfig extends BaseConfig {
        public final static String KEY_DEVICE_NUM = "deviceNum";
        public final static String KEY_GAME_ROUNDS = "gameRounds";
        public final static String KEY_GAME_INTERVAL = "gameInterval";
        public final static String KEY_HIT_VOC = "hitVoc";
        public final static String KEY_FOCUS_NUM = "focusNum";
        public final static String KEY_LIGHT_OFF_RING = "lightOff_ring";
        public final static String KEY_LIGHT_ON_RING = "lightOn_ring";
        public final static String KEY_LIGHT_ON_COLOR = "lightOn_color";
        public final static String KEY_GAME_OVER_MODEL = "gameOverModel";
        public final static String KEY_GAME_OVER_FREQUENCY = "gameOver_frequency";
        public final static String KEY_GAME_OVER_TIME = "gameOver_time";

        public final static String KEY_PLAYER_GP_CONFIGS = "playerGpConfigs";
        public final static String KEY_GAME_PLAY_NAME = "gamePlay_name";
        public int deviceNum = 0;
        public int rounds = 1;
        public int interval = 1;
        public boolean hitVoc = false;
        public int focusNum = 1;
        public final com.sys.lummic.lxView.SoundItem lightOffSound = findSaveOptionByIndex(0);
        public final DeviceConfig lightOnConfig = new DeviceConfig(0, 0, 0);
        public int gameOverModel = 0;
        public int gameOverTime = 0;
        public int gameOverFrequency = 0;
        public final List<PlayerGroup2> playerGroups = new ArrayList<>();

        /**
         * Field initialisers run before this body, so lightOffSound, lightOnConfig and
         * playerGroups already exist when loadJson fills them. gameName is assigned after the
         * load, so parsing never changes it.
         */
        public GameModeConfig() {
            loadJson(null);
        }
        public GameModeConfig(String gameName) {
            loadJson(null);
            this.gameName = gameName;
        }
        public GameModeConfig(String gameName, String gameConfig) {
            loadJson(gameConfig);
            this.gameName = gameName;
        }
        /**
         * Total of items across all groups, which can differ from deviceNum.
         */
        public int countDevices() {
            int outCount = 0;
            for (PlayerGroup2 pair : playerGroups) outCount += pair.items.size();
            return outCount;
        }

        /**
         * Final because the constructors call it. A subclass override would run before the
         * subclass's own fields were initialised.
         */
        public final void loadJson(String json) {
            // Set before parsing so the mode is right even when the JSON fails.
            gameModel = MODEL_GAME;
            try {
                // A null or empty string falls back to the built-in defaults. Its numbers are
                // quoted strings, which getInt accepts. Malformed JSON is swallowed and the fields
                // keep their initial values.
                if(TextUtils.isEmpty(json))
                    json = "{\"gameOver_time\":\"0:30\",\"lightOn_color\":-65536,\"hitVoc\":\"1\",\"lightOff_ring\":\"33\",\"lightOn_ring\":\"35\",\"gameOverModel\":\"0\",\"focusNum\":\"2\",\"deviceNum\":\"4\",\"gameInterval\":\"30\",\"gameRounds\":\"1\",\"id\":50}";
                JSONObject config = new JSONObject(json);
                parseExtra(config);
            } catch (Exception ignored) { }
        }
        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                JSONArray playerGroupArr = new JSONArray();
                for(PlayerGroup2 pair : playerGroups)
                    playerGroupArr.put(pair.toJson());
                JSONObject config = new JSONObject();
                config.put(KEY_DEVICE_NUM, deviceNum);
                config.put(KEY_GAME_ROUNDS, rounds);
                config.put(KEY_GAME_INTERVAL, interval);
                // Written as 1 or 0, and read back as true for any non-zero value.
                config.put(KEY_HIT_VOC, hitVoc ?1:0);
                config.put(KEY_FOCUS_NUM, focusNum);
                config.put(KEY_LIGHT_OFF_RING, lightOffSound.uid);
                config.put(KEY_LIGHT_ON_RING, lightOnConfig.ring.uid);
                config.put(KEY_LIGHT_ON_COLOR, lightOnConfig.color.color);
                // When devName is null, org.json drops the key, and parsing then gives null again.
                config.put(KEY_GAME_PLAY_NAME, lightOnConfig.devName);
                config.put(KEY_GAME_OVER_MODEL, gameOverModel);
                // Stored as minutes:seconds without zero padding, for example 90 gives "1:30" and
                // 65 gives "1:5". The parser below splits on the colon, so both forms read back as
                // the same number of seconds.
                config.put(KEY_GAME_OVER_TIME, String.format(Locale.ENGLISH,"%d:%d",gameOverTime /60, gameOverTime %60));
                config.put(KEY_GAME_OVER_FREQUENCY, gameOverFrequency);
                config.put(KEY_PLAYER_GP_CONFIGS, playerGroupArr);
                // All mode-specific values go in the nested gameConfigs object, under the same
                // keys parseExtra reads. If a put throws, the base JSON is returned without it.
                json.put("gameConfigs", config);
            } catch (Exception ignored) { }
            return json;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        @Override
        public int getDefaultPeriod() {
            // Model 0 gives gameOverTime in seconds; any other model gives 0.
            return gameOverModel ==0
                ? gameOverTime : 0;
        }

        @Override
        public int getRowType() {
            // Here the row type is the configured deviceNum. The center mode uses the size of its
            // device list instead.
            return deviceNum;
        }

        @Override
        public int parseJson(JSONObject baseCfg) {
            int ret = super.parseJson(baseCfg);
            // parseExtra runs only when the base parse returned 0. A null gameConfigs makes it
            // return -1.
            if(ret ==0) ret = parseExtra(gameConfigs);
            return ret;
        }

        @Override
        public int parseExtra(JSONObject extraCfg) {
            // Returns -1 for null input, -2 when a flat field fails to read, and 0 otherwise. Each
            // missing key gets its own default here.
            if(extraCfg ==null) return -1;
            JSONArray groupArr;
            try {
                // A missing key gives 0 for rounds and interval, not the field initialiser's 1.
                deviceNum = hasJsonValue(extraCfg,KEY_DEVICE_NUM)? extraCfg.getInt(KEY_DEVICE_NUM): 0;
                rounds = hasJsonValue(extraCfg, KEY_GAME_ROUNDS)? extraCfg.getInt(KEY_GAME_ROUNDS): 0;
                interval = hasJsonValue(extraCfg,KEY_GAME_INTERVAL)? extraCfg.getInt(KEY_GAME_INTERVAL): 0;
                hitVoc = hasJsonValue(extraCfg,KEY_HIT_VOC) && extraCfg.getInt(KEY_HIT_VOC) !=0;
                // This local defaults to 2 and is clamped to at least 1 before it is stored in the
                // field below.
                int focusNum =    hasJsonValue(extraCfg, KEY_FOCUS_NUM) ? extraCfg.getInt(KEY_FOCUS_NUM) : 2;
                int val_soundRing = hasJsonValue(extraCfg, KEY_LIGHT_OFF_RING) ? extraCfg.getInt(KEY_LIGHT_OFF_RING) : 0;
                int val_light = hasJsonValue(extraCfg, KEY_LIGHT_ON_RING) ? extraCfg.getInt(KEY_LIGHT_ON_RING) : 0;
                int val_color = hasJsonValue(extraCfg, KEY_LIGHT_ON_COLOR) ? extraCfg.getInt(KEY_LIGHT_ON_COLOR) : 0;
                gameOverModel = hasJsonValue(extraCfg, KEY_GAME_OVER_MODEL) ? extraCfg.getInt(KEY_GAME_OVER_MODEL) : 0;
                gameOverFrequency = hasJsonValue(extraCfg, KEY_GAME_OVER_FREQUENCY) ? extraCfg.getInt(KEY_GAME_OVER_FREQUENCY) : 0;
                final String nameDevs = hasJsonValue(extraCfg, KEY_GAME_PLAY_NAME) ? extraCfg.getString(KEY_GAME_PLAY_NAME) : null;
                final String str_Time = hasJsonValue(extraCfg, KEY_GAME_OVER_TIME) ? extraCfg.getString(KEY_GAME_OVER_TIME) : "0:0";
                groupArr = null;
                this.focusNum = Math.max(1, focusNum);
                // Reset first so that a missing or malformed time gives 0 instead of the previous
                // value.
                this.gameOverTime = 0;
                if(!TextUtils.isEmpty(str_Time))
                try {
                    // Only a two-part value is accepted, for example "0:30" gives 0*60+30 = 30.
                    // Any other shape, or a part that is not a number, leaves gameOverTime at 0.
                    String[] parts = str_Time.split(":");
                    if(parts.length ==2)
                        gameOverTime = Integer.parseInt(parts[0]) *60 + Integer.parseInt(parts[1]);
                } catch (Exception e) { }
                // The targets are final fields, so they are updated through copyFrom rather than
                // reassigned. References held elsewhere keep pointing at the same objects.
                lightOffSound.copyFrom(findSaveOptionByValue(val_soundRing));
                lightOnConfig.ring.copyFrom(findSaveOptionByValue(val_light));
                lightOnConfig.color.copyFrom(findLightByCode(val_color));
                lightOnConfig.devName = nameDevs;
                // Cleared only after every flat field has been read. If an earlier read throws,
                // the method returns -2 and the old groups stay, while fields assigned before the
                // failure already hold new values.
                playerGroups.clear();
                if (hasJsonValue(extraCfg, KEY_PLAYER_GP_CONFIGS))
                    groupArr = extraCfg.getJSONArray(KEY_PLAYER_GP_CONFIGS);
                // With no group array, one group is built from the flat fields. deviceNum becomes
                // the count and the clamped focusNum becomes the device number.
                if (groupArr ==null) {
                    PianoDevice base = new PianoDevice(MODEL_1);
                    base.devCount = deviceNum;
                    base.devNo = this.focusNum;
                    base.ringOption.copyFrom(findSaveOptionByValue(val_light));
                    base.color.copyFrom(findLightByCode(val_color));
                    base.devName = nameDevs;
                    PlayerGroup2 player = new PlayerGroup2(base);
                    playerGroups.add(player);
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
            // a broken entry ends the list but keeps the groups read before it
            try {
                for (int i = 0; i < groupArr.length(); i++) {
                    JSONObject obj = groupArr.getJSONObject(i);
                    PlayerGroup2 player = new PlayerGroup2();
                    // An entry whose fromJson does not return 0 is skipped, and the loop goes on.
                    if (player.fromJson(obj, 1) ==0) playerGroups.add(player);
                }
            } catch (Exception ignored) { }
            return 0;
        }
    }

    public static class CenterModeConfig extends BaseConfig{

        public final static String KEY_DEVICE_CONFIGS = "deviceConfigs";
        public final static String KEY_PLAYER_GP_CONFIGS = "playerGpConfigs";
        public final static String KEY_DEVICE_NUM = "deviceNum";
        public final static String KEY_GAME_ROUNDS = "gameRounds";
        public final static String KEY_GAME_INTERVAL = "gameInterval";
        public final static String KEY_CENTER_DEV_NO = "centerDevNo";
        public final static String KEY_HIT_VOC = "hitVoc";
        public final static String KEY_LIGHT_OFF_RING = "lightOff_ring";
        public final static String KEY_LIGHTING_OFF_MODE = "lighting0ffMode";
        public final static String KEY_LIGHTING_OFF_TIME = "lighting0ffTime";
        public final static String KEY_LIGHT_DELAY_MODE = "lightDelayMode";
        public final static String KEY_LIGHT_DELAY_FIXED_TIME = "lightDelay_fixedTime";
        public final static String KEY_LIGHT_DELAY_RANDOM_MIN = "lightDelay_randomTime_min";
        public final static String KEY_LIGHT_DELAY_RANDOM_MAX = "lightDelay_randomTime_max";
        public final static String KEY_GAME_OVER_MODEL = "gameOverModel";
        public final static String KEY_GAME_OVER_FREQUENCY = "gameOver_frequency";
        public final static String KEY_GAME_OVER_TIME = "gameOver_time";

        public final static String KEY_PLY_IT_INFO = "PlyItInfo";

        public final List<DeviceConfig> deviceConfigs = new ArrayList<>();
        public final List<PlayerGroup> playerGroups = new ArrayList<>();
        public int rounds = 1;
        public int interval = 1;
        public int centerDevNo = 1;
        public boolean hitVoc = false;
        public com.sys.lummic.lxView.SoundItem lightOffSound = findSaveOptionByValue(0);
        public int lightOffMode = 0;
        public double lightOffTime = 0.;
        public int lightDelayMode = 0;
        public double lightDelayFixedTime = 0.;
        public double lightDelayRandomMin = 0.;
        public double lightDelayRandomMax = 0.;
        public int gameOverModel = 0;
        public int gameOverFrequency = 0;
        public int gameOverTime = 0;
        public final PianoDevice plyItInfo = new PianoDevice(0, 0, Color.RED);

        public DeviceConfig findCenterDevice() {
            DeviceConfig outVal = null;
            // Returns the last device whose deviceNo equals centerDevNo, or the first device if
            // none matches, or null when the list is empty. The first entry is always taken as a
            // fallback, and a later match replaces it.
            for (DeviceConfig dc : deviceConfigs)
                if(outVal ==null || dc.deviceNo == centerDevNo)
                    outVal = dc;
            return outVal;
        }

        /**
         * Matches against devMac, not devName. A null or empty argument returns null without
         * scanning, and the first match wins.
         */
        public DeviceConfig findDeviceByName(String devName) {
            DeviceConfig outVal = null;
            if(!TextUtils.isEmpty(devName))
                for (DeviceConfig dc : deviceConfigs)
                    if(devName.equals(dc.devMac)) {
                        outVal = dc;
                        break;
                    }
            return outVal;
        }

        /**
         * Total of items across all player groups.
         */
        public int countPlayers() {
            int outCount = 0;
            for (PlayerGroup player: playerGroups)
                outCount += player.items.size();
            return outCount;
        }
        public CenterModeConfig() {
            loadJson(null);
        }
        public CenterModeConfig(String gameName) {
            loadJson(null);
            this.gameName = gameName;
        }
        public CenterModeConfig(String gameName, String gameConfig) {
            loadJson(gameConfig);
            this.gameName = gameName;
        }
        private void loadJson(String json) {
            // Set before parsing so the mode is right even when the JSON fails.
            gameModel = MODEL_CENTER;
            try {
                if(TextUtils.isEmpty(json))
                    json = "{\"deviceNum\":\"4\",\"gameOverModel\":\"0\",\"lightDelayMode\":\"0\",\"lightOff_ring\":\"33\",\"id\":49,\"centerDevNo\":\"1\",\"gameInterval\":\"30\",\"gameRounds\":\"1\",\"gameOver_time\":\"0:30\",\"deviceConfigs\":[{\"devNo\":1,\"dev_color\":-65536,\"dev_ring\":\"0\"},{\"dev_color\":-16711936,\"dev_ring\":\"0\",\"devNo\":2},{\"dev_ring\":\"0\",\"devNo\":3,\"dev_color\":-16711936},{\"dev_color\":-16711936,\"devNo\":4,\"dev_ring\":\"0\"}],\"lighting0ffMode\":\"0\",\"hitVoc\":\"0\"}";
                JSONObject config = new JSONObject(json);
                parseExtra(config);
            } catch (Exception ignored) { }
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                JSONObject config = new JSONObject();

                JSONArray playerGroupArr = new JSONArray();
                for (PlayerGroup player: playerGroups)
                    playerGroupArr.put(player.toJson());
                // deviceNum is derived from the list size. parseExtra here never reads it back;
                // the count comes from the deviceConfigs array.
                config.put(KEY_DEVICE_NUM, deviceConfigs.size());
                config.put(KEY_GAME_ROUNDS, rounds);
                config.put(KEY_GAME_INTERVAL, interval);
                config.put(KEY_CENTER_DEV_NO, centerDevNo);
                config.put(KEY_HIT_VOC, hitVoc ?1:0);
                config.put(KEY_LIGHT_OFF_RING, lightOffSound.uid);
                config.put(KEY_LIGHTING_OFF_MODE, lightOffMode);
                config.put(KEY_LIGHTING_OFF_TIME, lightOffTime);
                config.put(KEY_LIGHT_DELAY_MODE, lightDelayMode);
                config.put(KEY_LIGHT_DELAY_FIXED_TIME, lightDelayFixedTime);
                config.put(KEY_LIGHT_DELAY_RANDOM_MIN, lightDelayRandomMin);
                config.put(KEY_LIGHT_DELAY_RANDOM_MAX, lightDelayRandomMax);
                config.put(KEY_GAME_OVER_MODEL, gameOverModel);
                config.put(KEY_GAME_OVER_TIME, String.format(Locale.ENGLISH,"%d:%d",gameOverTime /60, gameOverTime %60));
                config.put(KEY_GAME_OVER_FREQUENCY, gameOverFrequency);

                config.put(KEY_PLAYER_GP_CONFIGS, playerGroupArr);
                config.put(KEY_PLY_IT_INFO, plyItInfo.toJson());

                json.put("gameConfigs", config);
            } catch (Exception ignored) {}
            return json;
        }


        @Override
        public int getNetworkType() {
            return 1;
        }

        @Override
        public int getDefaultPeriod() {
            // Model 1 gives -1; any other model gives gameOverTime in seconds.
            return gameOverModel ==1
                ? -1 : gameOverTime;
        }

        @Override
        public int parseExtra(JSONObject extraCfg) {
            if(extraCfg ==null) return -1;
            // This local shadows the playerGroups field. The field is always reached as
            // this.playerGroups in this method.
            JSONArray playerGroups;
            try {
                rounds = hasJsonValue(extraCfg,KEY_GAME_ROUNDS)? extraCfg.getInt(KEY_GAME_ROUNDS):0;
                interval = hasJsonValue(extraCfg,KEY_GAME_INTERVAL)? extraCfg.getInt(KEY_GAME_INTERVAL):0;
                // A missing key gives 0, not the field initialiser's 1.
                centerDevNo = hasJsonValue(extraCfg,KEY_CENTER_DEV_NO)? extraCfg.getInt(KEY_CENTER_DEV_NO):0;
                hitVoc = hasJsonValue(extraCfg,KEY_HIT_VOC) && extraCfg.getInt(KEY_HIT_VOC)!=0;
                int soundRing = hasJsonValue(extraCfg,KEY_LIGHT_OFF_RING)? extraCfg.getInt(KEY_LIGHT_OFF_RING):0;
                lightOffMode = hasJsonValue(extraCfg,KEY_LIGHTING_OFF_MODE)? extraCfg.getInt(KEY_LIGHTING_OFF_MODE):0;
                lightOffTime = hasJsonValue(extraCfg,KEY_LIGHTING_OFF_TIME)? extraCfg.getDouble(KEY_LIGHTING_OFF_TIME):0.;
                lightDelayMode = hasJsonValue(extraCfg,KEY_LIGHT_DELAY_MODE)? extraCfg.getInt(KEY_LIGHT_DELAY_MODE):0;
                lightDelayFixedTime = hasJsonValue(extraCfg,KEY_LIGHT_DELAY_FIXED_TIME)? extraCfg.getDouble(KEY_LIGHT_DELAY_FIXED_TIME):0.;
                lightDelayRandomMin = hasJsonValue(extraCfg,KEY_LIGHT_DELAY_RANDOM_MIN)? extraCfg.getDouble(KEY_LIGHT_DELAY_RANDOM_MIN):0.;
                lightDelayRandomMax = hasJsonValue(extraCfg,KEY_LIGHT_DELAY_RANDOM_MAX)? extraCfg.getDouble(KEY_LIGHT_DELAY_RANDOM_MAX):0.;
                gameOverModel = hasJsonValue(extraCfg,KEY_GAME_OVER_MODEL)? extraCfg.getInt(KEY_GAME_OVER_MODEL):0;
                gameOverFrequency = hasJsonValue(extraCfg, KEY_GAME_OVER_FREQUENCY)? extraCfg.getInt(KEY_GAME_OVER_FREQUENCY):0;
                JSONObject plyItInfo = hasJsonValue(extraCfg,KEY_PLY_IT_INFO)? extraCfg.getJSONObject(KEY_PLY_IT_INFO):null;
                // plyItInfo is only updated when the key is present. Otherwise it keeps whatever
                // it held before, unlike the other fields, which fall back to defaults.
                if(plyItInfo!=null)
                    this.plyItInfo.fromJson(plyItInfo);
                String str_Time = hasJsonValue(extraCfg,KEY_GAME_OVER_TIME)? extraCfg.getString(KEY_GAME_OVER_TIME):"0:0";
                this.lightOffSound.copyFrom(findSaveOptionByValue(soundRing));
                this.gameOverTime = 0;
                if(!TextUtils.isEmpty(str_Time))
                try {
                    String[] parts = str_Time.split(":");
                    if(parts.length ==2)
                        gameOverTime = Integer.parseInt(parts[0]) *60 + Integer.parseInt(parts[1]);
                } catch (Exception e) { }
                // read deviceConfigs
                JSONArray deviceConfigs = hasJsonValue(extraCfg,KEY_DEVICE_CONFIGS)? extraCfg.getJSONArray(KEY_DEVICE_CONFIGS):null;
                // Entries whose fromJson does not return 0 are skipped. If an entry throws, the
                // method returns -2 with the devices read so far, and playerGroups is left
                // untouched.
                this.deviceConfigs.clear();
                if(deviceConfigs!=null)
                    for (int i = 0; i < deviceConfigs.length(); i++) {
                        JSONObject obj = deviceConfigs.getJSONObject(i);
                        DeviceConfig dc = new DeviceConfig();
                        if(dc.fromJson(obj)==0) {
                            // The display name is always rebuilt from the number, for example
                            // deviceNo 3 gives "Glowpod 3". Any name in the JSON is replaced.
                            dc.devName = BRAND_NAME + " " + dc.deviceNo;
                            this.deviceConfigs.add(dc);
                        }
                    }

                // read playerGroups
                this.playerGroups.clear();
                playerGroups = hasJsonValue(extraCfg,KEY_PLAYER_GP_CONFIGS)? extraCfg.getJSONArray(KEY_PLAYER_GP_CONFIGS):null;
                // With no group array, one PlayerGroup is built holding a single PlayerGroup2. It
                // contains every parsed device, and its player number is centerDevNo.
                if(playerGroups==null) {
                    PlayerGroup player = new PlayerGroup();
                    PlayerGroup2 group = new PlayerGroup2(this.deviceConfigs.size(),null,MODEL_1);
                    group.player.devNo = centerDevNo;
                    for (DeviceConfig dc : this.deviceConfigs) {
                        PianoDevice dev = new PianoDevice(dc);
                        group.addItem(dev);
                        new StringBuilder().append("ActGmCenter  --  setGmCfig: ").append(dc.deviceNo)
                                .append("  ").append(dev.devNo).append("  ").append(dev.kind);
                    }
                    player.addPlayer(group);
                    this.playerGroups.add(player);
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
            // a broken entry ends the list but keeps the groups read before it
            try {
                for (int i = 0; i < playerGroups.length(); i++) {
                    JSONObject obj = playerGroups.getJSONObject(i);
                    PlayerGroup player = new PlayerGroup();
                    // An entry whose fromJson does not return 0 is skipped, and the loop goes on.
                    if(player.fromJson(obj, 1)==0)
                        this.playerGroups.add(player);
                }
            } catch (Exception ignored) { }

            return 0;
        }
        @Override
        public int parseJson(JSONObject baseCfg) {
            int ret = super.parseJson(baseCfg);
            if(ret ==0) ret = parseExtra(gameConfigs);
            return ret;
        }
        @Override
        public int getRowType() {
            return deviceConfigs.size();
        }
    }
}
