package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.sys.lummic.lxView.lxSelSoundView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomCfgUtil {
    public static final String CUSTOM_SHARE_PREF_NAME = "NetCustomShar";
    public static final String CONFIG_FILE_NAME = "lxGmCfg";
    public static final boolean DEBUG = false;
    public static final String gmInfoNameCfgKey = "GmInFoNameCfg";
    public static final String APP_NAME = "Lummic";

    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_TEN = 10;

    /**
     * The double-brace initializer makes an anonymous ArrayList subclass; the list stays mutable.
     */
    public static final List<com.sys.lummic.lxView.SoundItem> SAVE_TYPE_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>() {{
        add(new com.sys.lummic.lxView.SoundItem(0, com.sys.lummic.R.string.saveType_SaveAs));
        add(new com.sys.lummic.lxView.SoundItem(1, com.sys.lummic.R.string.saveType_Cover));
    }};

    /**
     * Each entry pairs an index with a volume from 0.0 to 1.0 in steps of 0.5.
     */
    public static final List<com.sys.lummic.lxView.SoundItem> volumeOptions = new ArrayList<com.sys.lummic.lxView.SoundItem>() {{
        add(new com.sys.lummic.lxView.SoundItem(0, 0.0f));
        add(new com.sys.lummic.lxView.SoundItem(1, 0.5f));
        add(new com.sys.lummic.lxView.SoundItem(2, 1.0f));
    }};

    /**
     * This holds the loaded custom configs for whichever netId was loaded last; load and parse
     * replace its contents.
     */
    public static final List<CustomNetConfig> EMPTY_CUSTOM_CONFIGS = new ArrayList<>();
    /**
     * This holds the loaded network configs; load and parse replace its contents.
     */
    public static final List<BaseConfig> EMPTY_NETWORK_CONFIGS = new ArrayList<>();

    // --------------------------------------------------------------------------------------------- 网络的自定义配置
    public static int loadCustomConfig(Context context, long netId) {
        if (context == null)
            return -1;

        // Migration runs first so data still held in SharedPreferences reaches the file before it
        // is read.
        migrateCustomConfig(context, netId);

        String sharPath = FileUtil.getRecFolder(context, CUSTOM_SHARE_PREF_NAME);
        FileUtil.createDirectory(sharPath);
        // For example, netId 42 gives "NetCustomCfg42.cfg". Each net has its own file, while the
        // in-memory list is shared.
        String fileName = String.format(Locale.ENGLISH, "%s%d.cfg", "NetCustomCfg", netId);
        String filePath = sharPath + File.separator + fileName;
        try {
            String strJson = FileUtil.readTextFromPath(filePath);
            // The return code of parseCustomList is ignored. Any exception, including from reading
            // the file, returns -2.
            parseCustomList(EMPTY_CUSTOM_CONFIGS, strJson);
            // message is built but not logged
            new StringBuilder().append("网络自定义配置 加载[").append(strJson.length()).append("]:");
        } catch (Exception ex) {
            return -2;
        }
        return 0;
    }

    public static int migrateCustomConfig(Context context, long netId) {
        if (context == null) return -1;

        String sharePath = FileUtil.getRecFolder(context, CUSTOM_SHARE_PREF_NAME);
        FileUtil.createDirectory(sharePath);
        String fileName = String.format(Locale.ENGLISH, "%s%d.cfg", "NetCustomCfg", netId);
        String filePath = sharePath + File.separator + fileName;
        SharedPreferences shareGame = context.getSharedPreferences(CUSTOM_SHARE_PREF_NAME, Context.MODE_PRIVATE);
        try {
            String guid = String.format(Locale.ENGLISH, "%s%d", "NetCustomCfg", netId);
            // "[]" is the default for a missing key, so an absent key and an empty stored array
            // both count as nothing to migrate.
            JSONArray jsonArray = new JSONArray(shareGame.getString(guid, "[]"));
            String strJson = jsonArray.toString();
            if ("[]".equals(strJson)) {
                return 0;
            }

            // The prefs key is removed only after the file write succeeds, so a failed write keeps
            // the old data to retry on the next load. Until then the data is parsed straight into
            // memory.
            if (FileUtil.writeTextFile(filePath, strJson)) {
                SharedPreferences.Editor editor = shareGame.edit();
                editor.putString(guid, null);
                editor.commit();
            } else {
                parseCustomList(EMPTY_CUSTOM_CONFIGS, strJson);
            }
            // message is built but not logged
            new StringBuilder().append("网络自定义配置 转载[").append(strJson.length()).append("]:");
        } catch (Exception ex) {
            return -2;
        }
        return 0;
    }

    // --------------------------------------------------------------------------------------------- 网络配置
    public static int loadNetworkConfig(Context context) {
        if (context == null)
            return -1;

        // Migration runs first so data still held in SharedPreferences reaches the file before it
        // is read.
        migrateNetworkConfig(context);

        String sharPath = FileUtil.getRecFolder(context, "NetworkShar");
        FileUtil.createDirectory(sharPath);
        // Unlike the custom configs, there is one network file, "NetworkCfg.cfg", for all nets.
        String fileName = String.format(Locale.ENGLISH, "%s.cfg", "NetworkCfg");
        String filePath = sharPath + File.separator + fileName;
        try {
            String strJson = FileUtil.readTextFromPath(filePath);
            parseNetworkList(EMPTY_NETWORK_CONFIGS, strJson);
            // message is built but not logged
            new StringBuilder().append("网络配置 加载[").append(strJson.length()).append("]:");
        } catch (Exception ex) {
            return -2;
        }

        return 0;
    }

    public static int migrateNetworkConfig(Context context) {
        if (context == null)
            return -1;

        String sharePath = FileUtil.getRecFolder(context, "NetworkShar");
        FileUtil.createDirectory(sharePath);
        String fileName = String.format(Locale.ENGLISH, "%s.cfg", "NetworkCfg");
        String filePath = sharePath + File.separator + fileName;
        SharedPreferences shareGame = context.getSharedPreferences("NetworkShar", Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray(shareGame.getString("NetworkCfg", "[]"));
            String strJson = jsonArray.toString();
            // An empty stored array or a missing key means there is nothing to move.
            if ("[]".equals(strJson))
                return 0;

            if (FileUtil.writeTextFile(filePath, strJson)) {
                SharedPreferences.Editor editor = shareGame.edit();
                // Putting null removes the key; commit writes synchronously, before the method
                // returns.
                editor.putString("NetworkCfg", null);
                editor.commit();
            } else {
                parseNetworkList(EMPTY_NETWORK_CONFIGS, strJson);
            }
            // message is built but not logged
            new StringBuilder().append("网络配置 转载[").append(strJson.length()).append("]:");
        } catch (Exception ex) {
            return -2;
        }
        return 0;
    }

    public static int parseCustomList(List<CustomNetConfig> customCfgs, String strJson) {
        if (customCfgs == null || TextUtils.isEmpty(strJson))
            return -1;

        try {
            // The list is cleared before the JSON is parsed, so malformed input leaves it empty or
            // partly filled. An empty string returns -1 earlier and leaves it untouched.
            customCfgs.clear();

            JSONArray jsonArray = new JSONArray(strJson);
            for (int jdx = 0; jdx < jsonArray.length(); ++jdx) {
                JSONObject jsonObject = jsonArray.getJSONObject(jdx);
                CustomNetConfig cfg = new CustomNetConfig();
                // An entry whose own parseJson fails is skipped and the rest still load. A
                // non-object element throws, ending the loop with -2 and a partly filled list.
                if (cfg.parseJson(jsonObject) == 0 && findPresence(customCfgs, CustomNetConfig.idOf(cfg)) == 0) {
                    customCfgs.add(cfg);
                }
            }
        } catch (Exception ex) {
            return -2;
        }
        return 0;
    }

    public static int parseNetworkList(List<BaseConfig> networkCfgs, String strJson) {
        if (networkCfgs == null || TextUtils.isEmpty(strJson))
            return -1;

        try {
            networkCfgs.clear();

            JSONArray array = new JSONArray(strJson);
            for (int jdx = 0; jdx < array.length(); jdx++) {
                JSONObject object = array.getJSONObject(jdx);
                BaseConfig baseCfg = new BaseConfig();
                if (baseCfg.parseJson(object) == 0) {
                    if (findPresenceByCode(networkCfgs, baseCfg.getId()) == 0) {
                        BaseConfig cfg = new BaseConfig();
                        // Two passes: the plain BaseConfig above only reads gameModel, then the
                        // same JSON object is parsed again into the type chosen here. A gameModel
                        // outside 1..10 keeps the plain BaseConfig from the line above.
                        switch (baseCfg.getGameModel()) {
                            case 1:
                                cfg = new SingleGameConfig();
                                break;
                            case 2:
                                cfg = new MultiGameConfig();
                                break;
                            case 3:
                                cfg = new RoundGameConfig();
                                break;
                            case 4:
                                cfg = new StepModeConfig();
                                break;
                            case 5:
                                cfg = new PlayerModeConfig();
                                break;
                            case 6:
                                cfg = new GameModeConfig();
                                break;
                            case 7:
                                cfg = new CenterModeConfig();
                                break;
                            case 8:
                                cfg = new PlayersTwoSlowConfig();
                                break;
                            case 9:
                                cfg = new PlayersTwoTimedConfig();
                                break;
                            case 10:
                                cfg = new FocusModeConfig();
                                break;
                        }
                        if (cfg.parseJson(object) == 0) {
                            networkCfgs.add(cfg);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Returns -2 with the list cleared and holding only the entries added before the
            // failure.
            ex.printStackTrace();
            return -2;
        }
        return 0;
    }

    // --------------------------------------------------------------------------------------------- 网络的自定义配置
    public static int saveCustomConfig(Context context, long netId) {
        if (context == null)
            return -1;
        try {
            String sharPath = FileUtil.getRecFolder(context, CUSTOM_SHARE_PREF_NAME);
            FileUtil.createDirectory(sharPath);
            String fileName = String.format(Locale.ENGLISH, "%s%d.cfg", "NetCustomCfg", netId);
            String filePath = sharPath + File.separator + fileName;

            JSONArray arrJson = new JSONArray();
            // The lock only guards against writers that synchronize on this same list.
            synchronized (EMPTY_CUSTOM_CONFIGS) {
                for (CustomNetConfig cfg : EMPTY_CUSTOM_CONFIGS)
                    arrJson.put(cfg.toJson());
            }
            boolean result = FileUtil.writeTextFile(filePath, arrJson.toString());
            // message is built but not logged
            String.format(Locale.ENGLISH, "网络自定义配置 保存:%d data[%d]", result ? 1 : -1, arrJson.length());
            // Returns 1 on success, -2 when the write fails, -3 on an exception and -1 with no
            // context, which differs from load's 0 on success.
            return result ? 1 : -2;
        } catch (Exception ex) {
        }
        return -3;
    }

    // --------------------------------------------------------------------------------------------- 网络配置
    public static int saveNetworkConfig(Context context) {
        if (context == null)
            return -1;

        // Path setup sits outside the try, so an exception here reaches the caller instead of
        // returning -3.
        String sharePath = FileUtil.getRecFolder(context, "NetworkShar");
        FileUtil.createDirectory(sharePath);
        String fileName = String.format(Locale.ENGLISH, "%s.cfg", "NetworkCfg");
        String filePath = sharePath + File.separator + fileName;
        try {
            JSONArray arrJson = new JSONArray();
            synchronized (EMPTY_NETWORK_CONFIGS) {
                for (BaseConfig netCfg : EMPTY_NETWORK_CONFIGS)
                    arrJson.put(netCfg.toJson());
            }
            boolean result = FileUtil.writeTextFile(filePath, arrJson.toString());
            // message is built but not logged
            String.format(Locale.ENGLISH, "网络配置 保存:%d data[%d]", result ? 1 : -1, arrJson.length());
            return result ? 1 : -2;
        } catch (Exception ex) {
        }
        return -3;
    }

    public static class ColorOption {
        public final static String UID_KEY = "uid";
        public final static String COLOR_KEY = "clr";
        public final static String KEY_KEY = "key";
        public final static String VALUE_KEY = "vle";

        public int colorId = CODE_ZERO;
        public int color = Color.RED;
        public String key = null;
        public byte[] value = null;

        public ColorOption(int id, int clr) {
            setColor(id, clr);
        }

        public ColorOption(int id, int clr, String key, byte[] value) {
            setColor(id, clr);
            setKeyAndValue(key, value);
        }

        public ColorOption(String key, byte[] value) {
            setKeyAndValue(key, value);
        }

        public ColorOption(ColorOption param) {
            copyFrom(param);
        }

        public void copyFrom(ColorOption param) {
            // A null source leaves all fields at their current values.
            if (param == null) {
                return;
            }

            colorId = param.colorId;
            color = param.color;
            key = param.key;
            // The value array is cloned so the two options never share one buffer.
            value = (null == param.value) ? null : param.value.clone();
        }

        public void setKeyAndValue(String key, byte[] value) {
            this.key = key;
            // Cloned so later changes to the caller's array do not reach this option.
            this.value = (null == value) ? null : value.clone();
        }

        public void setColor(int id, int clr) {
            this.colorId = id;
            this.color = clr;
        }

        @Override
        public String toString() {
            String render = "gmColor{cid=" + colorId + ", color=" + Integer.toHexString(color) + "}";
            // The longer form, with key and dump, is used only when a value is set.
            if (value != null) {
                render = "gmColor{cid=" + colorId + ", color=" + Integer.toHexString(color) + ", key=" + key + ", vle=" + AppUtils.formatBytesDump(null, true, value, value.length) + "}";
            }
            return render;
        }

        public int parseJson(JSONObject jn) {
            if (null == jn) {
                return -1;
            }

            // On an exception the fields set before it keep their new values.
            try {
                colorId = AppUtils.hasJsonValue(jn, UID_KEY) ? jn.getInt(UID_KEY) : CODE_ZERO;
                // A missing color becomes 0, not the Color.RED field default.
                color = AppUtils.hasJsonValue(jn, COLOR_KEY) ? jn.getInt(COLOR_KEY) : CODE_ZERO;
                key = AppUtils.hasJsonValue(jn, KEY_KEY) ? jn.getString(KEY_KEY) : null;
                value = null;

                JSONArray valueItems = AppUtils.hasJsonValue(jn, VALUE_KEY) ? jn.getJSONArray(VALUE_KEY) : null;
                if (null != valueItems) {
                    value = new byte[valueItems.length()];
                    for (int vdx = 0; vdx < valueItems.length(); ++vdx) {
                        // Only the low 8 bits are kept, so 255 becomes -1 and 300 becomes 44.
                        byte itv = (byte) (valueItems.getInt(vdx) & 0xFF);
                        value[vdx] = itv;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return -2;
            }

            return 0;
        }

        public JSONObject toJson() {
            JSONObject jn = new JSONObject();
            try {
                jn.put(UID_KEY, colorId);
                jn.put(COLOR_KEY, color);

                // The key is written only together with a non-empty value, so a key without a
                // value is not saved.
                if (null != value && value.length > 0) {
                    JSONArray vles = new JSONArray();
                    for (int vdx = 0; vdx < value.length; ++vdx)
                        vles.put(value[vdx]);
                    jn.put(KEY_KEY, key);
                    jn.put(VALUE_KEY, vles);
                }
            } catch (Exception ex) {
                // JSONException
            }
            return jn;
        }
    }

    public static class IndexTriple {
        public int first;
        public int second;
        public int third;

        public IndexTriple(int p1, int p2, int p3) {
            first = p1;
            second = p2;
            third = p3;
        }
    }

    public static class CustomNetConfig {
        public final static String ID_KEY = "id";
        public final static String CREATE_TIME_KEY = "createTime";
        public final static String UPDATE_TIME_KEY = "updateTime";
        public final static String CONFIG_KEY = "config";

        public long id = -1;
        public String createTime = null;
        public String updateTime = null;
        public String configJson = null;
        public BaseConfig config = null;

        public long getId() {
            return id;
        }

        /**
         * Throws on a null param.
         */
        public static long idOf(CustomNetConfig param) {
            return param.getId();
        }

        public BaseConfig getConfig() {
            return config;
        }

        public int parseJson(JSONObject jn) {
            if (null == jn) {
                return -1;
            }

            try {
                // A missing id becomes 0, not the field's -1 default.
                id = AppUtils.hasJsonValue(jn, ID_KEY) ? jn.getLong(ID_KEY) : 0;
                createTime = AppUtils.hasJsonValue(jn, CREATE_TIME_KEY) ? jn.getString(CREATE_TIME_KEY) : null;
                updateTime = AppUtils.hasJsonValue(jn, UPDATE_TIME_KEY) ? jn.getString(UPDATE_TIME_KEY) : null;
                configJson = AppUtils.hasJsonValue(jn, CONFIG_KEY) ? jn.getString(CONFIG_KEY) : null;
                if (null != configJson) {
                    try {
                        config = null;

                        BaseConfig baseCfg = new BaseConfig();
                        // Returns -2 when config is missing, unparsable, or has a gameModel
                        // outside 1..10; -3 is left for failures in the outer fields.
                        JSONObject cfgJn = new JSONObject(configJson);
                        if (baseCfg.parseJson(cfgJn) == 0) {
                            switch (baseCfg.gameModel) {
                                case 1:
                                    config = new SingleGameConfig();
                                    break;
                                case 2:
                                    config = new MultiGameConfig();
                                    break;
                                case 3:
                                    config = new RoundGameConfig();
                                    break;
                                case 4:
                                    config = new StepModeConfig();
                                    break;
                                case 5:
                                    config = new PlayerModeConfig();
                                    break;
                                case 6:
                                    config = new GameModeConfig();
                                    break;
                                case 7:
                                    config = new CenterModeConfig();
                                    break;
                                case 8:
                                    config = new PlayersTwoSlowConfig();
                                    break;
                                case 9:
                                    config = new PlayersTwoTimedConfig();
                                    break;
                                case 10:
                                    config = new FocusModeConfig();
                                    break;
                            }

                            if (null != config) {
                                // The result of this second parse is ignored. The nested config's
                                // netId is always set to this entry's id.
                                config.parseJson(cfgJn);
                                config.setNetId(id);
                            } else {
                                return -2;
                            }
                        } else {
                            return -2;
                        }
                    } catch (Exception ex) {
                        // message is built but not logged
                        new StringBuilder().append("网络自定义配置解析失败: ").append(jn);
                        return -2;
                    }
                } else {
                    return -2;
                }
            } catch (Exception e) {
                return -3;
            }
            return 0;
        }

        public JSONObject toJson() {
            JSONObject jn = new JSONObject();
            try {
                // The id is written as a string; getLong on read converts a numeric string back,
                // for example "1700" to 1700.
                jn.put(ID_KEY, id + "");
                jn.put(CREATE_TIME_KEY, createTime);
                jn.put(UPDATE_TIME_KEY, updateTime);
                // The nested config is stored as a JSON string, not an object, and parseJson reads
                // it back with getString and re-parses it.
                jn.put(CONFIG_KEY, (null != config) ? config.toJson().toString() : null);
            } catch (Exception ex) {
                // JSONException
            }
            return jn;
        }
    }

    public static class BaseConfig implements Comparable<BaseConfig> {
        public final static String NET_ID_KEY = "netId";
        public final static String DEL_NET_KEY = "delNet";
        public final static String ID_KEY = "id";
        public final static String GAME_NAME_KEY = "gameName";
        public final static String GAME_MODEL_KEY = "gameModel";
        public final static String GAME_TYPE_KEY = "gameType";
        public final static String STATUS_KEY = "status";
        public final static String CUSTOMER_ID_KEY = "customerId";
        public final static String ONLINE_TIME_KEY = "onlineTime";
        public final static String CREATE_TIME_KEY = "createTime";
        public final static String CUSTOMER_NAME_KEY = "customerName";
        public final static String GAME_CONFIGS_KEY = "gameConfigs";
        public static final String LANGUAGES_KEY = "languages";

        public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        public long id = 0;
        public int gameModel = 0;
        public int gameType = 0;
        public int status = 0;

        public String customerId = "YOUR_DEFAULT_CUSTOMER_ID";
        public String onlineTime = null;
        public String createTime = null;
        public String customerName = null;

        public String gameName = null;
        public JSONObject gameConfigs = null;
        public final Map<String, String> languageNames = new HashMap<>();    // 名称（多语言支持）

        public long netId = -1;
        public boolean delNet = false;
        public boolean enabled = false;
        public boolean changed = false;

        /**
         * The id defaults to the current epoch millis and doubles as the creation timestamp.
         */
        public BaseConfig() {
            long now = System.currentTimeMillis();
            id = now;
            gameType = 0;
            status = 0;
            onlineTime = AppUtils.formatTime(DATE_FORMAT, now);
            createTime = AppUtils.formatTime(DATE_FORMAT, now);
        }

        public long getId() {
            return id;
        }

        /**
         * This assumes the id is epoch millis; both time strings are derived from it.
         */
        public void setIdAndTime(long id) {
            this.id = id;
            this.createTime = AppUtils.formatTime(DATE_FORMAT, this.id);
            this.onlineTime = createTime;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setNetId(long netId) {
            this.netId = netId;
        }

        public boolean matchesNetId(long netId) {
            // -1 means unassigned and never matches, not even an argument of -1.
            return this.netId != -1 && this.netId == netId;
        }

        public boolean sameNetAs(BaseConfig net) {
            return net != null && this.netId != -1 && this.netId == net.getNetId();
        }

        public long getNetId() {
            return netId;
        }

        public int getGameModel() {
            return gameModel;
        }

        public String getGameName() {
            return gameName;
        }

        public int getGameType() {
            return gameType;
        }

        public int getRowType() {
            return 2;
        }

        public int getNetworkType() {
            return 1;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getDefaultPeriod() {
            return 30;
        }

        /**
         * gameConfigs, enabled and changed are not written here, so after a toJson/parseJson round
         * trip they are null and false.
         */
        public JSONObject toJson() {
            JSONObject jsGameName = new JSONObject();
            try {
                for (Map.Entry<String, String> lanItem : languageNames.entrySet())
                    jsGameName.put(lanItem.getKey(), lanItem.getValue());
            } catch (Exception ex) {
                // JSONException
            }
            JSONObject jn = new JSONObject();
            try {
                jn.put(DEL_NET_KEY, delNet ? 1 : 0);
                jn.put(NET_ID_KEY, netId);
                jn.put(ID_KEY, id);
                jn.put(GAME_MODEL_KEY, gameModel);
                jn.put(GAME_TYPE_KEY, gameType);
                jn.put(STATUS_KEY, status);
                jn.put(CUSTOMER_ID_KEY, customerId);
                jn.put(ONLINE_TIME_KEY, onlineTime);
                jn.put(CREATE_TIME_KEY, createTime);
                jn.put(CUSTOMER_NAME_KEY, customerName);
                jn.put(GAME_NAME_KEY, gameName);
                jn.put(LANGUAGES_KEY, jsGameName);
            } catch (Exception ex) {
                // JSONException
            }
            return jn;
        }

        public String getExtraJson() {
            return null != gameConfigs ? gameConfigs.toString() : "{}";
        }

        /**
         * The language key comes from the app_language string resource.
         */
        public String getDisplayName(@NonNullParam Context context) {
            String language = context.getString(com.sys.lummic.R.string.app_language);
            return getNameForLanguage(language);
        }

        /**
         * Falls back to gameName when the language is empty or has no entry.
         */
        public String getNameForLanguage(String strLan) {
            String gameName = TextUtils.isEmpty(strLan) ? null : languageNames.get(strLan);
            Logger.a(CONFIG_FILE_NAME, "onInitHistoryRecord getLageName: %s  %s  [%s]", strLan, gameName, languageNames.toString());
            return gameName != null ? gameName : getGameName();
        }

        public int getModelIndex() {
            return ringOf(gameModel);
        }

        /**
         * The base type has no extra section and always returns -1.
         */
        public int parseExtra(JSONObject gameCfgJson) {
            return -1;
        }

        public int parseWithNetId(JSONObject gameJson, long netId) {
            this.netId = netId;
            return parseJson(gameJson);
        }

        public int parseJson(JSONObject jn) {
            if (null == jn) {
                return -1;
            }

            try {
                delNet = AppUtils.hasJsonValue(jn, DEL_NET_KEY) && jn.getInt(DEL_NET_KEY) != 0;
                // A missing netId becomes 0, not the -1 "unassigned" default, so such a config
                // then matches netId 0.
                netId = AppUtils.hasJsonValue(jn, NET_ID_KEY) ? jn.getLong(NET_ID_KEY) : 0;
                id = AppUtils.hasJsonValue(jn, ID_KEY) ? jn.getLong(ID_KEY) : 0;
                gameModel = AppUtils.hasJsonValue(jn, GAME_MODEL_KEY) ? jn.getInt(GAME_MODEL_KEY) : 0;
                gameType = AppUtils.hasJsonValue(jn, GAME_TYPE_KEY) ? jn.getInt(GAME_TYPE_KEY) : 0;
                status = AppUtils.hasJsonValue(jn, STATUS_KEY) ? jn.getInt(STATUS_KEY) : 0;
                // A missing customerId becomes null, replacing the constructor's default.
                customerId = AppUtils.hasJsonValue(jn, CUSTOMER_ID_KEY) ? jn.getString(CUSTOMER_ID_KEY) : null;
                onlineTime = AppUtils.hasJsonValue(jn, ONLINE_TIME_KEY) ? jn.getString(ONLINE_TIME_KEY) : null;
                createTime = AppUtils.hasJsonValue(jn, CREATE_TIME_KEY) ? jn.getString(CREATE_TIME_KEY) : null;
                customerName = AppUtils.hasJsonValue(jn, CUSTOMER_NAME_KEY) ? jn.getString(CUSTOMER_NAME_KEY) : null;
                gameName = AppUtils.hasJsonValue(jn, GAME_NAME_KEY) ? jn.getString(GAME_NAME_KEY) : null;
                gameConfigs = AppUtils.hasJsonValue(jn, GAME_CONFIGS_KEY) ? jn.getJSONObject(GAME_CONFIGS_KEY) : null;
            } catch (Exception e) {
                return -2;
            }
            // Languages are parsed in a separate try, so a bad languages block does not fail the
            // parse. Names read before the failure are kept.
            try {
                languageNames.clear();

                JSONObject jsGameName = AppUtils.hasJsonValue(jn, LANGUAGES_KEY) ? jn.getJSONObject(LANGUAGES_KEY) : null;
                if (jsGameName != null) {
                    Iterator<String> lanKeys = jsGameName.keys();
                    while (lanKeys.hasNext()) {
                        String lanKey = lanKeys.next();
                        if (AppUtils.hasJsonValue(jsGameName, lanKey)) {
                            String lanValue = jsGameName.getString(lanKey);

                            languageNames.put(lanKey, lanValue);
                        }
                    }
                }
            } catch (Exception e) {
            }
            return 0;
        }

        @Override
        public int compareTo(BaseConfig param) {
            // Sorts newest first: the arguments are reversed, and the fixed-width "yyyy-MM-dd
            // HH:mm:ss" text orders the same way as time. A null createTime on either side throws,
            // and parseJson sets null when the key is absent.
            return param.createTime.compareTo(createTime);
        }
    }
}
