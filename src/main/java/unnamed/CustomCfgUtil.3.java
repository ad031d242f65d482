package unnamed;

import android.text.TextUtils;

import com.sys.lummic.lxView.lxSelSoundView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomCfgUtil {

    public static final boolean DEBUG_ENABLED = false;
    public static final String APP_NAME = "Lummic";
    public static final String CONFIG_FILE_NAME = "lxGmCfg";

    public static final String GM_PIANO_CFG_NAME = "GmPianoCfg";
    public static final String gmInfoNameCfgKey = "GmInFoNameCfg";

    public static final int DEVICE_COUNT = 2;
    public static final int MAX_SIZE = 50;

    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_TEN = 10;

    /**
     * Pairs uid 0 with save-as and uid 1 with cover. The double-brace initializer creates an
     * anonymous ArrayList subclass, and the list stays mutable even though the field is final.
     */
    public static final List<com.sys.lummic.lxView.SoundItem> SAVE_TYPE_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>() {{
        add(new com.sys.lummic.lxView.SoundItem(0, com.sys.lummic.R.string.saveType_SaveAs));
        add(new com.sys.lummic.lxView.SoundItem(1, com.sys.lummic.R.string.saveType_Cover));
    }};

    /**
     * 游戏状态
     */
    public enum GameState {
        Nil,
        Touch,
        Demoing,
        DemoEd,//演示完成
        Game;

        /**
         * Returns a new array on each call, in declaration order, so callers may change it freely.
         */
        public static GameState[] allModes() {
            return new GameState[]{Nil, Touch, Demoing, DemoEd, Game};
        }
    }

    public static final String CUSTOM_SHARE_PREF_NAME = "NetCustomShar";
    public static final String CFG_NAME_CUSTOM = "NetCustomCfg";

    public static class GameItemSet {

        public final List<PlaySession> items = new ArrayList<>();

        /**
         * Returns -1 for null, 0 if an equal item is already present, and 1 once the item is
         * added. The check scans the whole list, so its cost grows with the list.
         */
        public int addItem(PlaySession item) {
            if (item == null) {
                return -1;
            }
            if (!items.contains(item)) {
                items.add(item);
                return 1;
            } else {
                return 0;
            }
        }
    }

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

    /**
     * Maps uid 0, 1 and 2 to 0, 0.5 and 1.
     */
    public static final List<com.sys.lummic.lxView.SoundItem> volumeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>() {{
        add(new com.sys.lummic.lxView.SoundItem(0, 0F));
        add(new com.sys.lummic.lxView.SoundItem(1, 0.5F));
        add(new com.sys.lummic.lxView.SoundItem(2, 1F));
    }};

    public static class SingleGameConfig extends BaseConfig {
        public static final String deviceNumKey = "deviceNum";
        public static final String gameRoundsKey = "gameRounds";
        public static final String gameIntervalKey = "gameInterval";
        public static final String corectRingKey = "corect_ring";
        public static final String playerRingKey = "player_ring";
        public static final String lighting0ffModeKey = "lighting0ffMode";
        public static final String lighting0ffTimeKey = "lighting0ffTime";
        public static final String lightDelayModeKey = "lightDelayMode";
        public static final String lightDelayFixedTimeKey = "lightDelay_fixedTime";
        public static final String lightDelayRandomMinKey = "lightDelay_randomTime_min";
        public static final String lightDelayRandomMaxKey = "lightDelay_randomTime_max";
        public static final String gameOverModelKey = "gameOverModel";
        public static final String gameOverFrequencyKey = "gameOver_frequency";
        public static final String gameOverTimeKey = "gameOver_time";
        public static final String playerGpConfigsKey = "playerGpConfigs";
        public static final String playerNameKey = "player_name";

        /**
         * 设备数
         */
        public int deviceNum = 0;
        public int gameRounds = 1;      //  游戏回合数
        public int gameInterval = 1;    //  游戏间隔时间
        public com.sys.lummic.lxView.SoundItem corectRing = findSaveOptionByValue(0);
        public DeviceConfig player = new DeviceConfig();
        public int lighting0ffMode = 0;
        public double lighting0ffTime = 0;
        public int lightDelayMode = 0;
        public double lightDelayFixedTime = 0;
        public double lightDelayRandomMin = 0;
        public double lightDelayRandomMax = 0;
        public int gameOverModel = 0;
        public int gameOverFrequency = 0;
        public int gameOverTime = 0;            //  按时间结束游戏时的总时间(秒)

        public final List<PlayerGroup2> playerGroups = new ArrayList<>();

        /**
         * Sums the items across all groups. With no groups the count is 0.
         */
        public int countPlayers() {
            int count = 0;
            for (PlayerGroup2 device : playerGroups) {
                count += device.items.size();
            }
            return count;
        }

        private void loadConfig(String value) {
            // gameModel is set before parsing, so it holds even when the JSON is rejected. Single
            // uses 1, multi uses 2 and round uses 3.
            this.gameModel = 1;
            try {
                //  未提供配置时使用默认配置
                if (TextUtils.isEmpty(value)) {
                    value = "{\"deviceNum\":\"4\",\"lightDelay_fixedTime\":\"0.5\",\"lightDelayMode\":\"1\",\"gameOverModel\":\"0\",\"id\":48,\"lighting0ffMode\":\"0\",\"gameRounds\":\"1\",\"gameOver_time\":\"0:30\",\"player_ring\":\"35\",\"corect_ring\":\"36\",\"gameInterval\":\"10\"}";
                }
                // loadConfig passes the flat game settings here, while parseJson passes the
                // gameConfigs object taken out by the base class. Malformed JSON throws before
                // parseExtra, so every field keeps its initializer and only gameModel is set. The
                // constructors never throw.
                this.parseExtra(new JSONObject(value));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getRowType() {
            // Returns the configured device count, not the number of groups.
            return deviceNum;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                final JSONArray array = new JSONArray();
                for (PlayerGroup2 g : playerGroups) {
                    array.put(g.toJson());
                }
                final JSONObject config = new JSONObject();
                config.put(deviceNumKey, deviceNum);
                config.put(gameRoundsKey, gameRounds);
                config.put(gameIntervalKey, gameInterval);
                config.put(corectRingKey, corectRing.uid);
                config.put(playerRingKey, player.ring.uid);
                // A null devName makes JSONObject.put drop the key, so parseExtra reads the name
                // back as null.
                config.put(playerNameKey, player.devName);
                config.put(lighting0ffModeKey, lighting0ffMode);
                config.put(lighting0ffTimeKey, lighting0ffTime);
                config.put(lightDelayModeKey, lightDelayMode);
                config.put(lightDelayFixedTimeKey, lightDelayFixedTime);
                config.put(lightDelayRandomMinKey, lightDelayRandomMin);
                config.put(lightDelayRandomMaxKey, lightDelayRandomMax);
                config.put(gameOverModelKey, gameOverModel);
                // Written as minutes and seconds with no zero padding, so 65 seconds becomes
                // "1:5". parseExtra splits on the colon and reads it back as 65. Locale.ENGLISH
                // keeps the digits ASCII whatever the device locale.
                config.put(gameOverTimeKey, String.format(Locale.ENGLISH, "%d:%d", gameOverTime / 60, gameOverTime % 60));
                config.put(gameOverFrequencyKey, gameOverFrequency);
                config.put(playerGpConfigsKey, array);
                obj.put("gameConfigs", config);
            } catch (Exception ignored) {
            }
            return obj;
        }

        @Override
        public int getDefaultPeriod() {
            // Returns the timer length in seconds only when gameOverModel is 0. Any other mode
            // gives -1. A time of 0 is returned as 0, not as -1.
            if (gameOverModel != 0) {
                return -1;
            }
            return gameOverTime;
        }

        @Override
        public int parseExtra(JSONObject obj) {
            if (obj == null) {
                return -1;
            }
            JSONArray playerGpConfigs;
            try {
                JSONObject gameConfigs = obj;
                // The default string stores numbers as text, such as "4". org.json getInt and
                // getDouble accept numeric strings, so that form and the plain numbers written by
                // toJson parse the same way.
                this.deviceNum = AppUtils.hasJsonValue(gameConfigs, deviceNumKey) ? gameConfigs.getInt(deviceNumKey) : 0;
                // A missing key gives 0 here, not the initializer of 1. Every field is overwritten
                // on each parse.
                this.gameRounds = AppUtils.hasJsonValue(gameConfigs, gameRoundsKey) ? gameConfigs.getInt(gameRoundsKey) : 0;
                this.gameInterval = AppUtils.hasJsonValue(gameConfigs, gameIntervalKey) ? gameConfigs.getInt(gameIntervalKey) : 0;
                int corectRingID = AppUtils.hasJsonValue(gameConfigs, corectRingKey) ? gameConfigs.getInt(corectRingKey) : 0;
                int playerRingID = AppUtils.hasJsonValue(gameConfigs, playerRingKey) ? gameConfigs.getInt(playerRingKey) : 0;
                this.lighting0ffMode = AppUtils.hasJsonValue(gameConfigs, lighting0ffModeKey) ? gameConfigs.getInt(lighting0ffModeKey) : 0;
                this.lighting0ffTime = AppUtils.hasJsonValue(gameConfigs, lighting0ffTimeKey) ? gameConfigs.getDouble(lighting0ffTimeKey) : 0;
                this.lightDelayMode = AppUtils.hasJsonValue(gameConfigs, lightDelayModeKey) ? gameConfigs.getInt(lightDelayModeKey) : 0;
                this.lightDelayFixedTime = AppUtils.hasJsonValue(gameConfigs, lightDelayFixedTimeKey) ? gameConfigs.getDouble(lightDelayFixedTimeKey) : 0;
                this.lightDelayRandomMin = AppUtils.hasJsonValue(gameConfigs, lightDelayRandomMinKey) ? gameConfigs.getDouble(lightDelayRandomMinKey) : 0;
                this.lightDelayRandomMax = AppUtils.hasJsonValue(gameConfigs, lightDelayRandomMaxKey) ? gameConfigs.getDouble(lightDelayRandomMaxKey) : 0;
                this.gameOverModel = AppUtils.hasJsonValue(gameConfigs, gameOverModelKey) ? gameConfigs.getInt(gameOverModelKey) : 0;
                this.gameOverFrequency = AppUtils.hasJsonValue(gameConfigs, gameOverFrequencyKey) ? gameConfigs.getInt(gameOverFrequencyKey) : 0;
                String playerName = AppUtils.hasJsonValue(gameConfigs, playerNameKey) ? gameConfigs.getString(playerNameKey) : null;
                // A missing time is treated as "0:0", which gives 0 seconds.
                String valueX = AppUtils.hasJsonValue(gameConfigs, gameOverTimeKey) ? gameConfigs.getString(gameOverTimeKey) : "0:0";
                this.gameOverTime = 0;
                if (!TextUtils.isEmpty(valueX)) {
                    try {
                        String[] arr = valueX.split(":");
                        if (arr.length == 2) {
                            // Turns "m:s" into seconds: "0:30" gives 30 and "1:5" gives 65.
                            // Anything without exactly one colon, or with a part that is not a
                            // number, leaves gameOverTime at 0. The inner catch keeps a bad time
                            // from stopping the rest of the parse.
                            this.gameOverTime = Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1]);
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Option values are copied into the existing instances, so the field objects
                // themselves are kept.
                this.corectRing.copyFrom(findSaveOptionByValue(corectRingID));
                this.player.ring.copyFrom(findSaveOptionByValue(playerRingID));
                this.player.devName = playerName;

                // Groups are cleared only after every scalar key has been read without error. If a
                // read throws, -2 is returned, the fields assigned before it keep their new values
                // and the old groups stay.
                this.playerGroups.clear();

                playerGpConfigs = AppUtils.hasJsonValue(gameConfigs, playerGpConfigsKey) ? gameConfigs.getJSONArray(playerGpConfigsKey) : null;

                // A missing key yields one group built from deviceNum and the player ring and
                // name. An array that is present but empty yields no groups at all.
                if (playerGpConfigs == null) {
                    PianoDevice dev = new PianoDevice(1);
                    // The single fallback group carries the whole device count.
                    dev.devCount = deviceNum;
                    dev.ringOption.copyFrom(findSaveOptionByValue(playerRingID));
                    dev.devName = playerName;
                    PlayerGroup2 g = new PlayerGroup2(dev);
                    playerGroups.add(g);
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }

            try {
                // Entries whose fromJson does not return 0 are skipped. An entry that is not an
                // object throws and ends the loop. The groups added so far are kept and the result
                // is still 0.
                for (int i = 0; i < playerGpConfigs.length(); i++) {
                    JSONObject obj2 = playerGpConfigs.getJSONObject(i);
                    PlayerGroup2 group = new PlayerGroup2();
                    if (group.fromJson(obj2, 1) == 0) {
                        playerGroups.add(group);
                    }
                }
            } catch (Exception ignored) {
            }

            return 0;
        }

        @Override
        public int parseJson(JSONObject obj) {
            int result = super.parseJson(obj);
            if (result == 0) {
                return parseExtra(gameConfigs);
            }
            return result;
        }

        public SingleGameConfig() {
            loadConfig(null);
        }

        public SingleGameConfig(String name) {
            loadConfig(null);
            gameName = name;
        }

        public SingleGameConfig(String name, String config) {
            // A null or empty config loads the built-in defaults. The name is assigned after
            // parsing.
            loadConfig(config);
            gameName = name;
        }

    }

    public static class MultiGameConfig extends BaseConfig {
        public static final String playerNumsKey = "playerNums";
        public static final String playerConfigsKey = "playerConfigs";
        public static final String deductionValueKey = "deductionValue";
        public static final String answerTimeKey = "answerTime";

        public final List<PianoDevice> players = new ArrayList<>();
        /**
         * Starts as the same (1, 0.5F) pair as the middle volumeOptions entry. parseExtra replaces
         * it through findVolumeOption.
         */
        public final com.sys.lummic.lxView.SoundItem deduction = new com.sys.lummic.lxView.SoundItem(CODE_ONE, 0.5F);
        public final com.sys.lummic.lxView.SoundItem answerTime = new com.sys.lummic.lxView.SoundItem(20, com.sys.lummic.R.string.AsTimeList_20);

        public PianoDevice findPlayerByName(String playerName) {
            if (TextUtils.isEmpty(playerName)) {
                return null;
            }
            for (PianoDevice dev : players) {
                // Compares the name with mac_address, not devName. The first match wins, and null
                // or empty input returns null.
                if (playerName.equals(dev.mac_address)) {
                    return dev;
                }
            }

            return null;
        }

        private void loadConfig(String value) {
            this.gameModel = 2;
            try {
                //  未提供配置时使用默认配置
                if (TextUtils.isEmpty(value)) {
                    value = "{\"id\":56,\"answerTime\":\"20\",\"playerNums\":\"4\",\"playerConfigs\":[{\"color\":-65536,\"ring\":\"31\",\"id\":1},{\"color\":-39424,\"id\":2,\"ring\":\"31\"},{\"color\":-256,\"ring\":\"31\",\"id\":3},{\"id\":4,\"ring\":\"31\",\"color\":-16711936}],\"deductionValue\":\"0\"}";
                }
                this.parseExtra(new JSONObject(value));
            } catch (Exception e) {
            }
        }

        @Override
        public int getRowType() {
            return players.size();
        }

        @Override
        public int getNetworkType() {
            // Here both row type and network type equal the number of parsed players. The single
            // and round configs instead return deviceNum and 1.
            return players.size();
        }

        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                final JSONArray array = new JSONArray();
                for (PianoDevice g : players) {
                    array.put(g.toJson());
                }
                final JSONObject config = new JSONObject();
                config.put(playerNumsKey, players.size());
                // Stores the float value, not the uid. parseExtra maps it back with
                // findVolumeOption.
                config.put(deductionValueKey, deduction.floatValue);
                config.put(answerTimeKey, answerTime.uid);
                config.put(playerConfigsKey, array);
                obj.put("gameConfigs", config);
            } catch (Exception ignored) {
            }
            return obj;
        }

        @Override
        public int getDefaultPeriod() {
            // answerTime.uid also serves as the answer time in seconds, so the default "20" gives
            // 20. A value of 0 or less means no period and yields -1.
            int seconds = answerTime.uid;
            if (seconds <= 0) {
                return -1;
            }
            return seconds;
        }

        @Override
        public int parseExtra(JSONObject obj) {
            if (obj == null) {
                return -1;
            }

            JSONArray playerConfigs;
            try {
                JSONObject gameConfigs = obj;
                double deductionValue = AppUtils.hasJsonValue(gameConfigs, deductionValueKey) ? gameConfigs.getDouble(deductionValueKey) : 0f;
                int answerTimeValue = AppUtils.hasJsonValue(gameConfigs, answerTimeKey) ? gameConfigs.getInt(answerTimeKey) : 0;
                this.deduction.copyFrom(findVolumeOption(deductionValue));
                this.answerTime.copyFrom(findSaveOptionByCode(answerTimeValue));
                playerConfigs = AppUtils.hasJsonValue(gameConfigs, playerConfigsKey) ? gameConfigs.getJSONArray(playerConfigsKey) : null;
                // players is cleared only after the option lookups succeed. An exception before
                // this line leaves the old list in place and returns -2.
                players.clear();
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }
            if (playerConfigs != null) {
                try {
                    for (int i = 0; i < playerConfigs.length(); i++) {
                        JSONObject obj2 = playerConfigs.getJSONObject(i);
                        PianoDevice item = new PianoDevice(0);
                        if (item.fromJson(obj2) == 0) {
                            // A player whose color equals the level 0 or level 3 light is switched
                            // to the level 2 light. The comparison is by color value.
                            if (item.color.color == findLightByLevel(0).color || item.color.color == findLightByLevel(3).color) {
                                ColorItem aItem = findLightByLevel(2);
                                item.color.setColor(aItem.colorId, aItem.color);
                            }
                            players.add(item);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Returns 0 even when entries were skipped or the loop stopped early on an entry that
            // is not an object.
            return 0;
        }

        @Override
        public int parseJson(JSONObject obj) {
            int result = super.parseJson(obj);
            if (result == 0) {
                return parseExtra(gameConfigs);
            }
            return result;
        }

        public MultiGameConfig() {
            loadConfig(null);
        }

        public MultiGameConfig(String name) {
            loadConfig(null);
            gameName = name;
        }

        public MultiGameConfig(String name, String config) {
            loadConfig(config);
            gameName = name;
        }
    }

    public static class RoundGameConfig extends BaseConfig {
        public static final String gameOverModelKey = "gameOverModel";
        public static final String gameOverFrequencyKey = "gameOver_frequency";
        public static final String gameOverTimeKey = "gameOver_time";
        public static final String gamerUidKey = "gamerUid";
        public static final String gamerNameKey = "gamerName";
        public static final String playerGpConfigsKey = "playerGpConfigs";
        public static final String deviceNumKey = "deviceNum";
        public static final String gameRoundsKey = "gameRounds";
        public static final String gameIntervalKey = "gameInterval";
        public static final String interNumKey = "interNum";
        public static final String focusNumKey = "focusNum";
        public static final String hitVocKey = "hitVoc";
        public static final String lightOffRingKey = "lightOff_ring";
        public static final String focusLightRingKey = "focusLight_ring";
        public static final String focusColorsKey = "focusColors";
        public static final String interColorsKey = "interColors";
        public static final String lighting0ffModeKey = "lighting0ffMode";
        public static final String lighting0ffTimeKey = "lighting0ffTime";
        public static final String lightDelayModeKey = "lightDelayMode";
        public static final String lightDelayFixedTimeKey = "lightDelay_fixedTime";
        public static final String lightDelayRandomMinKey = "lightDelay_randomTime_min";
        public static final String lightDelayRandomMaxKey = "lightDelay_randomTime_max";


        /**
         * 设备数
         */
        public int deviceNum = 0;
        public int gameRounds = 1;      //  游戏回合数
        public int gameInterval = 1;    //  游戏间隔时间
        public int interNum = 1;
        public int focusNum = 1;
        public boolean hitVoc = false;         //  击键音效
        public final com.sys.lummic.lxView.SoundItem lightOffRing = findSaveOptionByValue(0);    //  灭灯音效ID
        public final PianoDevice focusPlayer = new PianoDevice(2);
        public final PianoDevice interPlayer = new PianoDevice(2);
        public int lighting0ffMode = 0;
        public double lighting0ffTime = 0;
        public int lightDelayMode = 0;
        public double lightDelayFixedTime = 0;
        public double lightDelayRandomMin = 0;
        public double lightDelayRandomMax = 0;
        public int gameOverModel = 0;
        public int gameOverFrequency = 0;
        public int gameOverTime = 0;            //  按时间结束游戏时的总时间(秒)

        public final List<SongList> playerGroups = new ArrayList<>();

        public int countPlayers() {
            int count = 0;
            for (SongList device : playerGroups) {
                // Sums the songs across all lists. With no lists the count is 0.
                count += device.songs.size();
            }
            return count;
        }

        private void loadConfig(String value) {
            this.gameModel = 3;
            try {
                //  未提供配置时使用默认配置
                if (TextUtils.isEmpty(value)) {
                    value = "{\"gameOver_time\":\"0:30\",\"lightOff_ring\":\"33\",\"focusLight_ring\":\"35\",\"focusNum\":\"1\",\"deviceNum\":\"4\",\"lightDelayMode\":\"0\",\"focusColors\":[-65536],\"hitVoc\":\"0\",\"id\":55,\"lighting0ffMode\":\"0\",\"gameOverModel\":\"0\",\"gameRounds\":\"1\",\"gameInterval\":\"5\",\"interNum\":\"3\",\"interColors\":[-39424]}";
                }
                this.parseExtra(new JSONObject(value));
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getRowType() {
            return deviceNum;
        }

        @Override
        public int getNetworkType() {
            return 1;
        }

        @Override
        public JSONObject toJson() {
            JSONObject obj = super.toJson();
            try {
                final JSONArray array = new JSONArray();
                for (SongList g : playerGroups) {
                    array.put(g.toJson());
                }

                final JSONArray focusColors = new JSONArray();
                // Colors are written as raw color ints. parseExtra maps each one back with
                // findLightByCode.
                for (ColorItem item : focusPlayer.colors) {
                    focusColors.put(item.color);
                }
                final JSONArray interColors = new JSONArray();
                for (ColorItem item : interPlayer.colors) {
                    interColors.put(item.color);
                }

                final JSONObject config = new JSONObject();
                config.put(deviceNumKey, deviceNum);
                config.put(gameRoundsKey, gameRounds);
                config.put(gameIntervalKey, gameInterval);
                config.put(interNumKey, interNum);
                config.put(focusNumKey, focusNum);
                config.put(hitVocKey, hitVoc ? 1 : 0);
                config.put(lightOffRingKey, lightOffRing.uid);
                config.put(focusLightRingKey, focusPlayer.ringOption.uid);
                config.put(focusColorsKey, focusColors);
                config.put(interColorsKey, interColors);
                config.put(lighting0ffModeKey, lighting0ffMode);
                config.put(lighting0ffTimeKey, lighting0ffTime);
                config.put(lightDelayModeKey, lightDelayMode);
                config.put(lightDelayFixedTimeKey, lightDelayFixedTime);
                config.put(lightDelayRandomMinKey, lightDelayRandomMin);
                config.put(lightDelayRandomMaxKey, lightDelayRandomMax);

                config.put(gameOverModelKey, gameOverModel);
                config.put(gameOverTimeKey, String.format(Locale.ENGLISH, "%d:%d", gameOverTime / 60, gameOverTime % 60));
                config.put(gameOverFrequencyKey, gameOverFrequency);

                // The gamer id and name come from focusPlayer. parseExtra fills focusPlayer from
                // these same keys.
                config.put(gamerUidKey, focusPlayer.id);
                config.put(gamerNameKey, focusPlayer.devName);
                obj.put("gameConfigs", config);

                // The array is added after config was already put into obj. It still shows in the
                // output because JSONObject holds the nested object itself, not a copy.
                config.put(playerGpConfigsKey, array);
            } catch (Exception ignored) {
            }
            return obj;
        }

        @Override
        public int getDefaultPeriod() {
            if (gameOverModel != 0) {
                return -1;
            }
            return gameOverTime;
        }

        @Override
        public int parseExtra(JSONObject obj) {
            if (obj == null) {
                return -1;
            }
            JSONArray playerGpConfigs;
            try {
                JSONObject gameConfigs = obj;
                this.deviceNum = AppUtils.hasJsonValue(gameConfigs, deviceNumKey) ? gameConfigs.getInt(deviceNumKey) : 0;
                this.gameRounds = AppUtils.hasJsonValue(gameConfigs, gameRoundsKey) ? gameConfigs.getInt(gameRoundsKey) : 0;
                this.gameInterval = AppUtils.hasJsonValue(gameConfigs, gameIntervalKey) ? gameConfigs.getInt(gameIntervalKey) : 0;
                // Missing counts give 0, not the initializer of 1.
                this.interNum = AppUtils.hasJsonValue(gameConfigs, interNumKey) ? gameConfigs.getInt(interNumKey) : 0;
                this.focusNum = AppUtils.hasJsonValue(gameConfigs, focusNumKey) ? gameConfigs.getInt(focusNumKey) : 0;
                // A missing key means false. A value of 0 or "0" means false and any other integer
                // means true. toJson writes it back as 1 or 0.
                this.hitVoc = AppUtils.hasJsonValue(gameConfigs, hitVocKey) && gameConfigs.getInt(hitVocKey) != 0;
                int lightOffRingID = AppUtils.hasJsonValue(gameConfigs, lightOffRingKey) ? gameConfigs.getInt(lightOffRingKey) : 0;
                int focusLightRingID = AppUtils.hasJsonValue(gameConfigs, focusLightRingKey) ? gameConfigs.getInt(focusLightRingKey) : 0;
                int gamerUid = AppUtils.hasJsonValue(gameConfigs, gamerUidKey) ? gameConfigs.getInt(gamerUidKey) : 0;
                String gamerName = AppUtils.hasJsonValue(gameConfigs, gamerNameKey) ? gameConfigs.getString(gamerNameKey) : null;
                JSONArray focusColors = AppUtils.hasJsonValue(gameConfigs, focusColorsKey) ? gameConfigs.getJSONArray(focusColorsKey) : null;
                JSONArray interColors = AppUtils.hasJsonValue(gameConfigs, interColorsKey) ? gameConfigs.getJSONArray(interColorsKey) : null;
                this.lighting0ffMode = AppUtils.hasJsonValue(gameConfigs, lighting0ffModeKey) ? gameConfigs.getInt(lighting0ffModeKey) : 0;
                this.lighting0ffTime = AppUtils.hasJsonValue(gameConfigs, lighting0ffTimeKey) ? gameConfigs.getDouble(lighting0ffTimeKey) : 0;
                this.lightDelayMode = AppUtils.hasJsonValue(gameConfigs, lightDelayModeKey) ? gameConfigs.getInt(lightDelayModeKey) : 0;
                this.lightDelayFixedTime = AppUtils.hasJsonValue(gameConfigs, lightDelayFixedTimeKey) ? gameConfigs.getDouble(lightDelayFixedTimeKey) : 0;
                this.lightDelayRandomMin = AppUtils.hasJsonValue(gameConfigs, lightDelayRandomMinKey) ? gameConfigs.getDouble(lightDelayRandomMinKey) : 0;
                this.lightDelayRandomMax = AppUtils.hasJsonValue(gameConfigs, lightDelayRandomMaxKey) ? gameConfigs.getDouble(lightDelayRandomMaxKey) : 0;

                this.gameOverModel = AppUtils.hasJsonValue(gameConfigs, gameOverModelKey) ? gameConfigs.getInt(gameOverModelKey) : 0;
                this.gameOverFrequency = AppUtils.hasJsonValue(gameConfigs, gameOverFrequencyKey) ? gameConfigs.getInt(gameOverFrequencyKey) : 0;

                String valX = AppUtils.hasJsonValue(gameConfigs, gameOverTimeKey) ? gameConfigs.getString(gameOverTimeKey) : "0:0";
                this.gameOverTime = 0;
                if (!TextUtils.isEmpty(valX)) {
                    try {
                        String[] arr = valX.split(":");
                        if (arr.length == 2) {
                            this.gameOverTime = Integer.parseInt(arr[0]) * 60 + Integer.parseInt(arr[1]);
                        }
                    } catch (Exception ignore) {
                    }
                }

                // lightOffRing is final, so the option is copied into it rather than replaced.
                this.lightOffRing.copyFrom(findSaveOptionByValue(lightOffRingID));
                this.focusPlayer.ringOption.copyFrom(findSaveOptionByValue(focusLightRingID));

                this.focusPlayer.id = gamerUid;
                this.focusPlayer.devName = gamerName;

                this.focusPlayer.colors.clear();
                try {
                    if (focusColors != null) {
                        for (int i = 0; i < focusColors.length(); i++) {
                            int ox = focusColors.getInt(i);
                            this.focusPlayer.colors.add(findLightByCode(ox));
                        }
                    }
                } catch (Exception ignore) {
                }
                // After parsing, this color list is never empty. With no key, an empty array or a
                // failure on the first entry, the level 0 light is used. A failure partway through
                // keeps the colors read so far.
                if (this.focusPlayer.colors.size() == 0) {
                    this.focusPlayer.colors.add(findLightByLevel(0));
                }

                this.interPlayer.colors.clear();
                try {
                    if (interColors != null) {
                        for (int i = 0; i < interColors.length(); i++) {
                            int ox = interColors.getInt(i);
                            this.interPlayer.colors.add(findLightByCode(ox));
                        }
                    }
                } catch (Exception ignore) {
                }
                if (this.interPlayer.colors.size() == 0) {
                    this.interPlayer.colors.add(findLightByLevel(0));
                }

                this.playerGroups.clear();

                playerGpConfigs = AppUtils.hasJsonValue(gameConfigs, playerGpConfigsKey) ? gameConfigs.getJSONArray(playerGpConfigsKey) : null;

                if (playerGpConfigs == null) {
                    GmSettings x = new GmSettings();
                    x.deviceNum = deviceNum;
                    x.interNum = interNum;
                    x.focusNum = focusNum;

                    // The settings take a JSON snapshot of both players. The ring, id, name and
                    // colors above must be set before this point, and later changes to focusPlayer
                    // or interPlayer do not reach this group.
                    x.focusRing.fromJson(this.focusPlayer.toJson());
                    x.interRing.fromJson(this.interPlayer.toJson());

                    SongList dev = new SongList();
                    dev.setSettings(x);
                    playerGroups.add(dev);
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -2;
            }

            try {
                for (int i = 0; i < playerGpConfigs.length(); i++) {
                    JSONObject obj2 = playerGpConfigs.getJSONObject(i);
                    SongList group = new SongList();
                    if (group.fromJson(obj2) == 0) {
                        playerGroups.add(group);
                    }
                }
            } catch (Exception ignored) {
            }

            return 0;
        }

        @Override
        public int parseJson(JSONObject obj) {
            int result = super.parseJson(obj);
            if (result == 0) {
                return parseExtra(gameConfigs);
            }
            return result;
        }

        public RoundGameConfig() {
            loadConfig(null);
        }

        public RoundGameConfig(String name) {
            loadConfig(null);
            gameName = name;
        }

        public RoundGameConfig(String name, String config) {
            loadConfig(config);
            gameName = name;
        }

    }

}
