package unnamed;
import android.text.TextUtils;

import com.sys.lummic.lxView.lxSelSoundView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static holder for the shared settings names, codes and option lists, plus the step-mode and
 * player-mode game configurations that read and write the JSON "gameConfigs" block.
 */
public class CustomCfgUtil {
    public static final String CFG_NAME_CUSTOM = "NetCustomCfg";
    public static final String CUSTOM_SHARE_PREF_NAME = "NetCustomShar";
    public static final String NETWORK_SHAR_NAME = "NetworkShar";
    public static final String CONFIG_FILE_NAME = "lxGmCfg";
    public static final String NETWORK_CFG_NAME = "NetworkCfg";
    public static final String GM_PIANO_CFG_NAME = "GmPianoCfg";
    public static final String gmInfoNameCfgKey = "GmInFoNameCfg";
    public static final boolean DEBUG_ENABLED = false;

    public static final int DEVICE_COUNT = 2;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_FOUR = 4;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_TEN = 10;

    public enum GameState {
        Nil,
        Touch,
        Demoing,
        DemoEd,
        Game;

        /**
         * Returns a new array on each call, in declaration order, so callers may modify it without
         * affecting one another.
         */
        public static GameState[] allModes() {
            return new GameState[]{Nil, Touch, Demoing, DemoEd, Game};
        }
    }

    public static final List<com.sys.lummic.lxView.SoundItem> volumeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>() {
        {
            add(new com.sys.lummic.lxView.SoundItem(0, 0.0F));// 关闭
            add(new com.sys.lummic.lxView.SoundItem(1, 0.5F));// 中
            add(new com.sys.lummic.lxView.SoundItem(2, 1.0F));// 高
        }
    };

    /**
     * Shared, unsynchronized and mutable for the whole process, so every caller sees the same
     * list.
     */
    public static final List<BaseConfig> configList = new ArrayList<>();

    public static class IndexTriple {
        public int first;
        public int second;
        public int third;

        public IndexTriple(int a, int b, int c) {
            this.first = a;
            this.second = b;
            this.third = c;
        }
    }

    /**
     * Step-mode game configuration. The steps are parsed from stepConfigs, sorted, and then
     * grouped into playerGroups.
     */
    public static class StepModeConfig extends BaseConfig {
        public static final String KEY_DEVICE_NUM = "deviceNum";
        public static final String KEY_GAME_ROUNDS = "gameRounds";
        public static final String KEY_GAME_INTERVAL = "gameInterval";
        public static final String KEY_HIT_VOC = "hitVoc";
        public static final String KEY_LIGHT_OFF_RING = "lightOff_ring";
        public static final String KEY_STEP_NUMS = "stepNums";
        public static final String KEY_STEP_CONFIGS = "stepConfigs";
        public static final String KEY_PLAYER_GP_CONFIGS = "playerGpConfigs";
        public static final String KEY_LIGHTING_OFF_MODE = "lighting0ffMode";
        public static final String KEY_LIGHTING_OFF_TIME = "lighting0ffTime";
        public static final String KEY_LIGHT_DELAY_MODE = "lightDelayMode";
        public static final String KEY_LIGHT_DELAY_FIXED_TIME = "lightDelay_fixedTime";
        public static final String KEY_LIGHT_DELAY_RANDOM_MIN = "lightDelay_randomTime_min";
        public static final String KEY_LIGHT_DELAY_RANDOM_MAX = "lightDelay_randomTime_max";
        public static final String KEY_GAME_OVER_MODEL = "gameOverModel";
        public static final String KEY_GAME_OVER_TIME = "gameOver_time";
        public static final String KEY_GAME_OVER_FREQUENCY = "gameOver_frequency";
        public static final String KEY_GM_PLAY_IT = "gmPlayIt";

        public int deviceNum = 0;
        public int gameRounds = 1; // 游戏轮次
        public int gameInterval = 1; // 游戏间隔
        public boolean hitVoc = false; // 打击声音
        /**
         * Field initializers run before any constructor body, so this item exists before
         * parseExtra calls copyFrom on it.
         */
        public com.sys.lummic.lxView.SoundItem lightOffRing = findSaveOptionByValue(0);// 关灯音效
        public final DeviceConfig gmPlayIt = new DeviceConfig(0, null); // 总播放设备
        public final List<PianoDevice> stepConfigs = new ArrayList<>(); // 单点游戏列表
        public final List<PlayerGroup> playerGroups = new ArrayList<>(); // 分组游戏列表
        public int lighting0ffMode = 0; // 关灯方式
        public double lighting0ffTime = 0;// 自动消灯时间
        public int lightDelayMode = 0;// 延时点灯模式
        public double lightDelayFixedTime = 0;// 固定时间
        public double lightDelayRandomMin = 0;
        public double lightDelayRandomMax = 0;
        public int gameOverModel = 0; // 游戏结束模式
        public int gameOverTime = 0;// 自动结束时间
        public int gameOverFrequency = 0;

        /**
         * Always parses the built-in default JSON, so a fresh instance never depends on the field
         * initial values alone.
         */
        public StepModeConfig() {
            initFromJson(null);
        }

        /**
         * A null or empty str falls back to the built-in default JSON. Any parse error is
         * swallowed, so fields keep whatever was already assigned. gameModel is set first, so it
         * holds even when parsing fails.
         */
        private void initFromJson(String str) {
            this.gameModel = CODE_FOUR;
            String jstr = str;
            try {
                if (TextUtils.isEmpty(str)) {
                    jstr = "{\"stepConfigs\":[{\"devNo\":\"1\",\"id\":1,\"ring\":\"0\",\"color\":-39424},{\"color\":-256,\"id\":2,\"devNo\":\"2\",\"ring\":\"0\"},{\"id\":3,\"devNo\":\"3\",\"ring\":\"0\",\"color\":-16711936},{\"id\":4,\"color\":-16711681,\"ring\":\"0\",\"devNo\":\"4\"}],\"deviceNum\":\"4\",\"stepNums\":\"4\",\"lighting0ffMode\":\"0\",\"hitVoc\":\"0\",\"lightOff_ring\":\"33\",\"id\":54,\"gameRounds\":\"1\",\"gameOver_time\":\"0:30\",\"gameOverModel\":\"0\",\"lightDelayMode\":\"0\",\"gameInterval\":\"5\"}";
                }
                JSONObject jObj = new JSONObject(jstr);
                parseExtra(jObj);
            } catch (Exception ex) {
                // do nothing
            }
        }

        /**
         * The name is assigned after parsing, so the parse cannot overwrite it.
         */
        public StepModeConfig(String name) {
            initFromJson(null);
            this.gameName = name;
        }

        public StepModeConfig(String name, String str) {
            initFromJson(str);
            this.gameName = name;
        }

        // 获取游戏过程总步骤数
        public int getStepCount() {
            int count = 0;
            for (PlayerGroup gp : playerGroups) {
                count += gp.players.size();
            }
            return count;
        }

        @Override
        public int getRowType() {
            return deviceNum;
        }

        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                JSONArray jgps = new JSONArray();
                for (PlayerGroup gp : playerGroups) {
                    jgps.put(gp.toJson());
                }
                JSONObject gameCfg = new JSONObject();
                gameCfg.put(StepModeConfig.KEY_DEVICE_NUM, deviceNum);
                gameCfg.put(StepModeConfig.KEY_GAME_ROUNDS, gameRounds);
                gameCfg.put(StepModeConfig.KEY_GAME_INTERVAL, gameInterval);
                gameCfg.put(StepModeConfig.KEY_HIT_VOC, (hitVoc ? 1 : 0));
                gameCfg.put(StepModeConfig.KEY_LIGHT_OFF_RING, lightOffRing.uid);
                // Only the count of the steps is written here. The steps themselves are written
                // inside playerGpConfigs.
                gameCfg.put(StepModeConfig.KEY_STEP_NUMS, stepConfigs.size());
                gameCfg.put(StepModeConfig.KEY_PLAYER_GP_CONFIGS, jgps);
                gameCfg.put(StepModeConfig.KEY_GM_PLAY_IT, gmPlayIt.toJson());
                gameCfg.put(StepModeConfig.KEY_LIGHTING_OFF_MODE, lighting0ffMode);
                gameCfg.put(StepModeConfig.KEY_LIGHTING_OFF_TIME, lighting0ffTime);
                gameCfg.put(StepModeConfig.KEY_LIGHT_DELAY_MODE, lightDelayMode);
                gameCfg.put(StepModeConfig.KEY_LIGHT_DELAY_FIXED_TIME, lightDelayFixedTime);
                gameCfg.put(StepModeConfig.KEY_LIGHT_DELAY_RANDOM_MIN, lightDelayRandomMin);
                gameCfg.put(StepModeConfig.KEY_LIGHT_DELAY_RANDOM_MAX, lightDelayRandomMax);
                gameCfg.put(StepModeConfig.KEY_GAME_OVER_MODEL, gameOverModel);
                // Writes minutes and seconds without zero padding. For example, 65 becomes "1:5"
                // and 30 becomes "0:30", and parseExtra reads both back to the same seconds.
                String gotime = String.format(Locale.ENGLISH,"%d:%d", gameOverTime / 60, gameOverTime % 60);
                gameCfg.put(StepModeConfig.KEY_GAME_OVER_TIME, gotime);
                gameCfg.put(StepModeConfig.KEY_GAME_OVER_FREQUENCY, gameOverFrequency);
                obj.put("gameConfigs", gameCfg);
            } catch (Exception e) {

            }
            return obj;
        }

        @Override
        public int getNetworkType() {
            // Step mode always reports network type 1, whatever the device count.
            return 1;
        }

        @Override
        public int getDefaultPeriod() {
            if (gameOverModel == 0) { //定时
                return gameOverTime;
            } else { // 计分
                return -1;
            }
        }

        @Override
        public int parseExtra(JSONObject jobj) {
            if (jobj == null) {
                return -1;
            }
            try {
                // A missing key gives 0, not the field's initial value. For example, gameRounds
                // becomes 0 rather than 1.
                this.deviceNum = JsonUtil.hasJsonValue(jobj, KEY_DEVICE_NUM) ? jobj.getInt(KEY_DEVICE_NUM) : 0;
                this.gameRounds = JsonUtil.hasJsonValue(jobj, KEY_GAME_ROUNDS) ? jobj.getInt(KEY_GAME_ROUNDS) : 0;
                this.gameInterval = JsonUtil.hasJsonValue(jobj, KEY_GAME_INTERVAL) ? jobj.getInt(KEY_GAME_INTERVAL) : 0;
                this.hitVoc = JsonUtil.hasJsonValue(jobj, KEY_HIT_VOC) && jobj.getInt(KEY_HIT_VOC) != 0;
                int ringVal = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_OFF_RING) ? jobj.getInt(KEY_LIGHT_OFF_RING) : 0;
                JSONArray jstips = JsonUtil.hasJsonValue(jobj, KEY_STEP_CONFIGS) ? jobj.getJSONArray(KEY_STEP_CONFIGS) : null;
                JSONObject jgm = JsonUtil.hasJsonValue(jobj, KEY_GM_PLAY_IT) ? jobj.getJSONObject(KEY_GM_PLAY_IT) : null;
                this.lighting0ffMode = JsonUtil.hasJsonValue(jobj, KEY_LIGHTING_OFF_MODE) ? jobj.getInt(KEY_LIGHTING_OFF_MODE) : 0;
                this.lighting0ffTime = JsonUtil.hasJsonValue(jobj, KEY_LIGHTING_OFF_TIME) ? jobj.getDouble(KEY_LIGHTING_OFF_TIME) : 0;
                this.lightDelayMode = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_DELAY_MODE) ? jobj.getInt(KEY_LIGHT_DELAY_MODE) : 0;
                this.lightDelayFixedTime = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_DELAY_FIXED_TIME) ? jobj.getDouble(KEY_LIGHT_DELAY_FIXED_TIME) : 0;
                this.lightDelayRandomMin = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_DELAY_RANDOM_MIN) ? jobj.getDouble(KEY_LIGHT_DELAY_RANDOM_MIN) : 0;
                this.lightDelayRandomMax = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_DELAY_RANDOM_MAX) ? jobj.getDouble(KEY_LIGHT_DELAY_RANDOM_MAX) : 0;
                this.gameOverModel = JsonUtil.hasJsonValue(jobj, KEY_GAME_OVER_MODEL) ? jobj.getInt(KEY_GAME_OVER_MODEL) : 0;
                this.gameOverFrequency = JsonUtil.hasJsonValue(jobj, KEY_GAME_OVER_FREQUENCY) ? jobj.getInt(KEY_GAME_OVER_FREQUENCY) : 0;
                // Accepts only the form "min:sec". For example, "0:30" gives 30 and "2:15" gives
                // 135. An empty string, a value without a colon, three or more parts, or a
                // non-number all leave 0.
                String gotime = JsonUtil.hasJsonValue(jobj, KEY_GAME_OVER_TIME) ? jobj.getString(KEY_GAME_OVER_TIME) : "0:0";
                this.gameOverTime = 0;
                if (!TextUtils.isEmpty(gotime)) {
                    try {
                        String[] ret = gotime.split(":");
                        if (ret.length == 2) {
                            int min = Integer.parseInt(ret[0]);
                            int sec = Integer.parseInt(ret[1]);
                            this.gameOverTime = min * 60 + sec;
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The existing SoundItem is updated, not replaced, so any holder of this reference
                // sees the new ring.
                lightOffRing.copyFrom(findSaveOptionByValue(ringVal));
                // When the key is absent, the previous device settings stay. They are not reset,
                // even when parseExtra runs a second time.
                if (jgm != null) {
                    this.gmPlayIt.fromJson(jgm);
                }
                this.stepConfigs.clear();
                if (jstips != null) {
                    try {
                        // Entries whose fromJson reports a nonzero code are skipped. An exception
                        // stops the loop but keeps the entries already added.
                        for (int i = 0; i < jstips.length(); i++) {
                            JSONObject jo = jstips.getJSONObject(i);
                            PianoDevice ckd = new PianoDevice(CODE_ONE);
                            int retCode = ckd.fromJson(jo);
                            if (retCode == 0) {
                                this.stepConfigs.add(ckd);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The sort must come before the grouping below, because the fallback group adds
                // the steps in this order.
                Collections.sort(stepConfigs);
                this.playerGroups.clear();
                JSONArray jgroups = JsonUtil.hasJsonValue(jobj, KEY_PLAYER_GP_CONFIGS) ? jobj.getJSONArray(KEY_PLAYER_GP_CONFIGS) : null;
                // Data without playerGpConfigs is wrapped as one group holding a single player
                // with every step. This relies on deviceNum and gmPlayIt already being read above.
                if (jgroups == null) { // 兼容处理
                    PlayerGroup mpGp = new PlayerGroup();
                    PlayerGroup2 sgp = new PlayerGroup2(deviceNum, gmPlayIt.devName, 1);
                    for (PianoDevice i : stepConfigs) { // 已排序的
                        sgp.addItem(i);
                    }
                    mpGp.addPlayer(sgp);
                    this.playerGroups.add(mpGp);
                    return 0;
                }
                try {
                    for (int i = 0; i < jgroups.length(); i++) {
                        JSONObject jo = jgroups.getJSONObject(i);
                        PlayerGroup gp = new PlayerGroup();
                        // The loop skips a group that fails to parse. An exception ends the loop
                        // and keeps the groups read so far.
                        int retCode = gp.fromJson(jo, CODE_ONE);
                        if (retCode == 0) {
                            this.playerGroups.add(gp);
                        }
                    }
                } catch (Exception e) {

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -2;
            }
            return 0;
        }

        @Override
        public int parseJson(JSONObject jobj) {
            // The extra fields are parsed only if the base parse succeeds. They are read from
            // gameConfigs as set on this object by that base parse.
            int ret = super.parseJson(jobj);
            if (ret == 0) {
                ret = parseExtra(this.gameConfigs);
            }
            return ret;
        }
    }

    /**
     * Player-mode game configuration. Each player entry is parsed into playerConfigs and then
     * gathered into groups, either from playerGpConfigs or by marking color.
     */
    public static class PlayerModeConfig extends BaseConfig {
        public static final String KEY_GAME_OVER_MODEL = "gameOverModel";
        public static final String KEY_GAME_OVER_FREQUENCY = "gameOver_frequency";
        public static final String KEY_GAME_OVER_TIME = "gameOver_time";
        public static final String KEY_COMPETITIVE_MODE = "competitiveMode";
        public static final String KEY_DEVICE_NUM = "deviceNum";
        public static final String KEY_GAME_ROUNDS = "gameRounds";
        public static final String KEY_GAME_INTERVAL = "gameInterval";
        public static final String KEY_HIT_VOC = "hitVoc";
        public static final String KEY_LIGHT_OFF_RING = "lightOff_ring";
        public static final String KEY_DEVICE_GROUP = "deviceGroup";
        public static final String KEY_DEVICE_REPEAT = "deviceRepeat";
        public static final String KEY_PLAYER_NUMS = "playerNums";
        public static final String KEY_PLAYER_CONFIGS = "playerConfigs";
        public static final String KEY_PLAYER_GP_CONFIGS = "playerGpConfigs";
        public static final String KEY_LIGHTING_OFF_MODE = "lighting0ffMode";
        public static final String KEY_LIGHTING_OFF_TIME = "lighting0ffTime";
        public static final String KEY_LIGHT_DELAY_MODE = "lightDelayMode";
        public static final String KEY_LIGHT_DELAY_FIXED_TIME = "lightDelay_fixedTime";
        public static final String KEY_LIGHT_DELAY_RANDOM_MIN = "lightDelay_randomTime_min";
        public static final String KEY_LIGHT_DELAY_RANDOM_MAX = "lightDelay_randomTime_max";

        public int deviceNum = 0;
        public int gameRounds = 1; // 游戏轮次
        public int gameInterval = 1; // 游戏间隔
        public boolean hitVoc = false; // 打击声音
        /**
         * Like competitiveMode below, this SoundItem is created before any constructor body runs
         * and is later updated in place.
         */
        public com.sys.lummic.lxView.SoundItem lightOffRing = findSaveOptionByValue(0);// 关灯音效
        public boolean deviceGroup = false;
        public boolean deviceRepeat = false;
        public final List<PianoDevice> playerConfigs = new ArrayList<>();
        public final List<PlayerGroup2> playerGpConfigs = new ArrayList<>();
        public int lighting0ffMode = 0; // 关灯方式
        public double lighting0ffTime = 0;// 自动消灯时间
        public int lightDelayMode = 0;// 延时点灯模式
        public double lightDelayFixedTime = 0;// 固定时间
        public double lightDelayRandomMin = 0;
        public double lightDelayRandomMax = 0;
        public int gameOverModel = 0; // 游戏结束模式
        public int gameOverFrequency = 0;
        public int gameOverTime = 0;// 自动结束时间
        public com.sys.lummic.lxView.SoundItem competitiveMode = findPathOption(0);//竞赛方式

        public PlayerModeConfig() {
            initFromJson(null);
        }
        /**
         * Uses the same fallback and error rules as the step-mode version, with gameModel set to 5
         * before parsing.
         */
        private void initFromJson(String str) {
            this.gameModel = 5;
            String jstr = str;
            try {
                if (TextUtils.isEmpty(str)) {
                    jstr = "{\"deviceNum\":\"4\",\"gameOverModel\":\"0\",\"gameInterval\":\"30\",\"lightOff_ring\":\"33\",\"playerConfigs\":[{\"id\":1,\"ring\":\"35\",\"colors\":[-65536]}],\"lightDelayMode\":\"0\",\"gameOver_time\":\"0:30\",\"gameRounds\":\"1\",\"id\":51,\"hitVoc\":\"0\",\"competitiveMode\":\"0\",\"playerNums\":\"1\",\"lighting0ffMode\":\"0\"}";
                }
                JSONObject jObj = new JSONObject(jstr);
                parseExtra(jObj);
            } catch (Exception ex) {
                // do nothing
            }
        }

        public PlayerModeConfig(String name) {
            initFromJson(null);
            this.gameName = name;
        }

        public PlayerModeConfig(String name, String str) {
            initFromJson(str);
            this.gameName = name;
        }

        /**
         * Totals the devices in all groups, which can differ from the size of playerConfigs.
         */
        public int getPlayerCount() {
            int count = 0;
            for (PlayerGroup2 gp : playerGpConfigs) {
                count += gp.items.size();
            }
            return count;
        }

        @Override
        public int getRowType() {
            return deviceNum;
        }

        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                JSONArray jgps = new JSONArray();
                for (PlayerGroup2 gp : playerGpConfigs) {
                    jgps.put(gp.toJson());
                }
                JSONObject gameCfg = new JSONObject();
                gameCfg.put(KEY_DEVICE_NUM, deviceNum);
                gameCfg.put(KEY_GAME_ROUNDS, gameRounds);
                gameCfg.put(KEY_GAME_INTERVAL, gameInterval);
                gameCfg.put(KEY_HIT_VOC, (hitVoc ? 1 : 0));
                gameCfg.put(KEY_LIGHT_OFF_RING, lightOffRing.uid);
                gameCfg.put(KEY_DEVICE_GROUP, (deviceGroup ? 1 : 0));
                gameCfg.put(KEY_DEVICE_REPEAT, (deviceRepeat ? 1 : 0));
                // Only the number of players is written. The player devices themselves travel
                // inside playerGpConfigs.
                gameCfg.put(KEY_PLAYER_NUMS, playerConfigs.size());
                gameCfg.put(KEY_PLAYER_GP_CONFIGS, jgps);
                gameCfg.put(KEY_LIGHTING_OFF_MODE, lighting0ffMode);
                gameCfg.put(KEY_LIGHTING_OFF_TIME, lighting0ffTime);
                gameCfg.put(KEY_LIGHT_DELAY_MODE, lightDelayMode);
                gameCfg.put(KEY_LIGHT_DELAY_FIXED_TIME, lightDelayFixedTime);
                gameCfg.put(KEY_LIGHT_DELAY_RANDOM_MIN, lightDelayRandomMin);
                gameCfg.put(KEY_LIGHT_DELAY_RANDOM_MAX, lightDelayRandomMax);
                gameCfg.put(KEY_GAME_OVER_MODEL, gameOverModel);
                // Uses the same unpadded "min:sec" form as step mode, so 65 is written as "1:5".
                String got = String.format(Locale.ENGLISH,"%d:%d", gameOverTime / 60, gameOverTime % 60);
                gameCfg.put(KEY_GAME_OVER_TIME, got);
                gameCfg.put(KEY_GAME_OVER_FREQUENCY, gameOverFrequency);
                gameCfg.put(KEY_COMPETITIVE_MODE, competitiveMode.uid);
                obj.put("gameConfigs", gameCfg);
            } catch (Exception ignored) {

            }
            return obj;
        }

        @Override
        public int getNetworkType() {
            // The network type equals the number of parsed players, so it is 0 when no player
            // entry parsed.
            return playerConfigs.size();
        }

        @Override
        public int getDefaultPeriod() {
            if (gameOverModel == 0) {
                return gameOverTime;
            } else {
                return -1;
            }
        }

        @Override
        public int parseExtra(JSONObject jobj) {
            if (jobj == null) {
                return -1;
            }
            try {
                this.deviceNum = JsonUtil.hasJsonValue(jobj, KEY_DEVICE_NUM) ? jobj.getInt(KEY_DEVICE_NUM) : 0;
                this.gameRounds = JsonUtil.hasJsonValue(jobj, KEY_GAME_ROUNDS) ? jobj.getInt(KEY_GAME_ROUNDS) : 0;
                this.gameInterval = JsonUtil.hasJsonValue(jobj, KEY_GAME_INTERVAL) ? jobj.getInt(KEY_GAME_INTERVAL) : 0;
                this.hitVoc = JsonUtil.hasJsonValue(jobj, KEY_HIT_VOC) && jobj.getInt(KEY_HIT_VOC) != 0;
                int ringVal = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_OFF_RING) ? jobj.getInt(KEY_LIGHT_OFF_RING) : 0;
                this.deviceGroup = JsonUtil.hasJsonValue(jobj, KEY_DEVICE_GROUP) && jobj.getInt(KEY_DEVICE_GROUP) != 0;
                this.deviceRepeat = JsonUtil.hasJsonValue(jobj, KEY_DEVICE_REPEAT) && jobj.getInt(KEY_DEVICE_REPEAT) != 0;
                this.lighting0ffMode = JsonUtil.hasJsonValue(jobj, KEY_LIGHTING_OFF_MODE) ? jobj.getInt(KEY_LIGHTING_OFF_MODE) : 0;
                this.lighting0ffTime = JsonUtil.hasJsonValue(jobj, KEY_LIGHTING_OFF_TIME) ? jobj.getDouble(KEY_LIGHTING_OFF_TIME) : 0;
                this.lightDelayMode = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_DELAY_MODE) ? jobj.getInt(KEY_LIGHT_DELAY_MODE) : 0;
                this.lightDelayFixedTime = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_DELAY_FIXED_TIME) ? jobj.getDouble(KEY_LIGHT_DELAY_FIXED_TIME) : 0;
                this.lightDelayRandomMin = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_DELAY_RANDOM_MIN) ? jobj.getDouble(KEY_LIGHT_DELAY_RANDOM_MIN) : 0;
                this.lightDelayRandomMax = JsonUtil.hasJsonValue(jobj, KEY_LIGHT_DELAY_RANDOM_MAX) ? jobj.getDouble(KEY_LIGHT_DELAY_RANDOM_MAX) : 0;
                this.gameOverModel = JsonUtil.hasJsonValue(jobj, KEY_GAME_OVER_MODEL) ? jobj.getInt(KEY_GAME_OVER_MODEL) : 0;
                this.gameOverFrequency = JsonUtil.hasJsonValue(jobj, KEY_GAME_OVER_FREQUENCY) ? jobj.getInt(KEY_GAME_OVER_FREQUENCY) : 0;
                int competVal = JsonUtil.hasJsonValue(jobj, KEY_COMPETITIVE_MODE) ? jobj.getInt(KEY_COMPETITIVE_MODE) : 0;
                // "min:sec" is converted to seconds. For example, "0:30" gives 30. A malformed
                // value leaves 0.
                String got = JsonUtil.hasJsonValue(jobj, KEY_GAME_OVER_TIME) ? jobj.getString(KEY_GAME_OVER_TIME) : "0:0";
                this.gameOverTime = 0;
                if (!TextUtils.isEmpty(got)) {
                    try {
                        String[] ret = got.split(":");
                        if (ret.length == 2) {
                            int min = Integer.parseInt(ret[0]);
                            int sec = Integer.parseInt(ret[1]);
                            this.gameOverTime = min * 60 + sec;
                        }
                    } catch (Exception ignored) {
                    }
                }
                lightOffRing.copyFrom(findSaveOptionByValue(ringVal));
                // Both option items keep their identity and are only updated in place.
                competitiveMode.copyFrom(findPathOption(competVal));
                this.playerConfigs.clear();
                JSONArray jarr = JsonUtil.hasJsonValue(jobj, KEY_PLAYER_CONFIGS) ? jobj.getJSONArray(KEY_PLAYER_CONFIGS) : null;
                if (jarr != null) {
                    try {
                        // A failing entry is skipped. An exception stops the loop but keeps the
                        // earlier entries.
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jo = jarr.getJSONObject(i);
                            PianoDevice ckd = new PianoDevice(CODE_TWO);
                            int retCode = ckd.fromJson(jo);
                            if (retCode == 0) {
                                this.playerConfigs.add(ckd);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                this.playerGpConfigs.clear();
                JSONArray jgps = JsonUtil.hasJsonValue(jobj, KEY_PLAYER_GP_CONFIGS) ? jobj.getJSONArray(KEY_PLAYER_GP_CONFIGS) : null;
                // When playerGpConfigs is absent, groups are rebuilt by matching markColor. The
                // first device of each color opens a group, and later devices with that color join
                // it. For example, the colors red, blue, red give two groups, with red holding two
                // devices, and the groups keep the order of first appearance.
                if (jgps == null) { // 兼容处理
                    for (PianoDevice dev : playerConfigs) {
                        PlayerGroup2 pgr = null;
                        for (PlayerGroup2 t : playerGpConfigs) {
                            // Colors are compared for exact value, so two shades that differ at
                            // all form separate groups.
                            if (t.color == dev.markColor) {
                                pgr = t;
                                break;
                            }
                        }
                        if (pgr == null) {
                            pgr = new PlayerGroup2(dev);
                            playerGpConfigs.add(pgr);
                        } else {
                            pgr.addItem(dev);
                        }
                    }
                    return 0;
                }
                try {
                    for (int i = 0; i < jgps.length(); i++) {
                        JSONObject jo = jgps.getJSONObject(i);
                        PlayerGroup2 gp = new PlayerGroup2();
                        // A group is kept only when fromJson returns 0, and an exception ends the
                        // loop with the groups read so far.
                        int retCode = gp.fromJson(jo, CODE_TWO);
                        if (retCode == 0) {
                            this.playerGpConfigs.add(gp);
                        }
                    }
                } catch (Exception e) {

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -2;
            }
            return 0;
        }
        @Override
        public int parseJson(JSONObject jobj) {
            // If the base parse fails, its code is returned and the extra fields are left as they
            // were.
            int ret = super.parseJson(jobj);
            if (ret == 0) {
                ret = parseExtra(this.gameConfigs);
            }
            return ret;
        }
    }

}
