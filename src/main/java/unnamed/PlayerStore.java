/*
 * Holds process-wide static lists of player accounts, custom game configs and play history, and
 * saves them per user id. The player list goes into SharedPreferences as JSON, while custom
 * configs and history records go into files under FileUtil.getRecFolder. init must run first:
 * every method that checks context returns -1 until it is set. Adding or updating a custom config
 * also posts it to the server through ApiClient when the logged-in user id is positive. Loading
 * configs or history first moves any older SharedPreferences data into files.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sys.lummic.R;
import com.sys.lummic.fragment.historyBean.FirstBean;
import com.sys.lummic.fragment.historyBean.FirstBean.SecondBean;
import com.sys.lummic.lxView.SoundItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient.UserInfo;
import unnamed.GameConfigs.BaseConfig;
import unnamed.GameConfigs.ColorOption;
import unnamed.GameConfigs.CustomNetConfig;

import static unnamed.ApiClient.buildAddGameConfigParams;
import static unnamed.ApiClient.buildUpdateGameConfigParams;
import static unnamed.AppUtils.hasJsonValue;
import static unnamed.GameConfigs.findLightByLevel;
import static unnamed.GameConfigs.findSaveOptionByIndex;
import static unnamed.GameConfigs.findSaveOptionByValue;
import static unnamed.GameConfigs.parseNetworkList;

/*
 数据存储
*/
public class PlayerStore {

    public static final String utilTag = "lxMgPlyUtil";

    public static final String plyPrefsName = "MgPlyKey";
    public static final String plyListKey = "MgPlyList";
    public static final String customPrefsName = "MgCustomShar";
    public static final String customCfgKey = "MgCustomCfg";
    public static final String historyPrefsName = "MgHistoryShar";
    public static final String historyRecKey = "MgHistoryRec";
    /**
     * History records are stored one per file named by their time in milliseconds plus this
     * suffix, and loadHistoryRecords strips the same suffix to get the time back.
     */
    public static final String recFileType = "rec";
    public static final String recFileSuffix = "."+recFileType;

    /**
     * One entry of the player list. Type 0 is the player tied to the logged-in account and type 1
     * is the default local player; only these two are playable. The no-argument default of 2 is
     * not playable.
     */
    public static class PlayerItem {
        public int type = 2;  //账号分类
        public String nickname = null;  //账号昵称(可能为null)
        public ColorOption cfg = findLightByLevel(0);  //所用灯效配置
        public SoundItem sound = findSaveOptionByValue(0);  //所用声效配置

        public static final String keyType = "t";  //账号分类
        public static final String keyName = "n";  //账号昵称
        public static final String keyCfg = "c";  //灯效ID
        public static final String keySound = "s";  //声效ID(id可能未匹配到)
        public static final String keyGroup = "g";  //灯效配置

        public PlayerItem() {
        }

        /**
         * Gives the same type 2 as the field default, so such a player is not playable.
         */
        public PlayerItem(String name) {
            this.nickname = name;
            this.type = 2;
        }

        public PlayerItem(String name, int type) {
            this.nickname = name;
            this.type = type;
        }

        /**
         * Static accessor that getPlyItemByType uses to compare types.
         */
        public static int getType(PlayerItem ply) {
            return ply.type;
        }

        /**
         * loadPlyList only ever seeds types 0 and 1, so both seeded players pass this check.
         */
        public boolean isPlayable() {
            return type == 0 || type == 1;
        }

        public boolean isCustom() {
            return type == 0;
        }
        //拿走播放所用灯效配置
        public int getCfgValue() {
            // Looks the option up again by colorId instead of reading cfg directly, so a null cfg
            // falls back to level 0. For example, a cfg with colorId 3 returns
            // findLightByLevel(3).color.
            ColorOption option = findLightByLevel(cfg == null? 0: cfg.colorId);
            return option.color;
        }
        //拿走播放所用声效配置
        public int getSoundValue() {
            // Maps the sound's sid through findSaveOptionByIndex and returns that option's tid; a
            // null sound uses index 0.
            return findSaveOptionByIndex(this.sound == null ? 0 : this.sound.sid).tid;
        }
        //new数据转json
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(keyType, type);
                json.put(keyName, nickname);
                json.put(keyCfg, cfg != null ? cfg.colorId : 0);
                json.put(keySound, sound != null ? sound.uid : 0);
                json.put(keyGroup, cfg.toJson());
            } catch (Exception ignore) {
            }
            return json;
        }
        //json数据转new
        public int fromJson(JSONObject json) {
            if(json == null)
                return -1;
            try {
                int t_type = json.getInt(keyType);
                String t_name = json.getString(keyName);
                int t_cfg = json.getInt(keyCfg);
                int t_sound = json.getInt(keySound);
                type = t_type;
                nickname = t_name;
                cfg = findLightByLevel(t_cfg);
                // The stored sound value is looked up with findSaveOptionByValue, the same lookup
                // the field default uses.
                sound = findSaveOptionByValue(t_sound);
                JSONObject cfg_obj = json.getJSONObject(keyGroup);
                if(cfg_obj != null)
                    cfg.parseJson(cfg_obj);
            } catch (Exception e) {
                return -2;
            }
            return 0;
        }
    }

    /**
     * Receives retCode, message and data parsed from a server reply. addCustomCfg invokes it on
     * the main thread.
     */
    public interface ResultCallback {
        void onResult(int retCode, String message, long data);
    }

    /**
     * Eager singleton; the lists below are static, so every caller shares one copy of each.
     */
    public static final PlayerStore instance = new PlayerStore();
    /**
     * Only savePlyList and loadPlyList lock this list while iterating or rebuilding it.
     */
    public static final List<PlayerItem> plyList = new ArrayList<>();  //账号列表
    /**
     * The user's own configs, loaded from and saved to the per-uid .cfg file.
     */
    public static final List<BaseConfig> customCfgList = new ArrayList<>();  //自定义配置
    public static final List<BaseConfig> tempCfgList = new ArrayList<>();
    public static final List<BaseConfig> backupCfgList = new ArrayList<>();
    /**
     * Rebuilt by rebuildActiveCfgList and trimmed or marked by delCustomCfgItem.
     */
    public static final List<BaseConfig> activeCfgList = new ArrayList<>();  //自定义配置(服务器+用户自建)
    /**
     * Maps a "yyyy-MM-dd" day key to that day's group. historyBeanList holds the same beans in
     * sortable order, and every add or remove must update both.
     */
    public static final Map<String, FirstBean> historyBeanMap = new HashMap<>();
    public static final List<FirstBean> historyBeanList = new ArrayList<>();
    public Context context = null;
    /**
     * Bound to the main looper, so results posted here run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PlayerStore getInstance() {
        return instance;
    }

    /**
     * Keeps the application context, so the singleton does not hold on to an Activity.
     */
    public void init(@NonNull Context ctx) {
        context = ctx.getApplicationContext();
    }

    //--- 玩家列表
    //拿走玩家列表
    public List<PlayerItem> getPlyList() {
        // Returns the live list rather than a copy, so later loads change what callers hold.
        return plyList;
    }
    //拿走对应索引的玩家
    public PlayerItem getPlyItem(int idx) {
        // Returns null for any index outside the list, including negative ones.
        if(idx >=0 && idx < plyList.size())
            return plyList.get(idx);
        return null;
    }
    //拿走对应类型的玩家
    public PlayerItem getPlyItemByType(int type) {
        // Returns the first player of that type, or null if none matches.
        for(PlayerItem item : plyList) {
            if(PlayerItem.getType(item) == type)
                return item;
        }
        return null;
    }
    //修改玩家昵称
    public void updatePlyNickname(long uid, String nickname) {
        // Picks the first type 0 player. The rename happens and is saved only when uid is not
        // negative, the name is non-empty and it differs, so a guest with uid -1 is never renamed
        // here.
        PlayerItem item = null;
        for(PlayerItem ply : plyList) {
            if(ply.isCustom()) {
                item = ply;
                break;
            }
        }
        if(item != null && uid >= 0 && !TextUtils.isEmpty(nickname)) {
            if(!nickname.equals(item.nickname)) {
                Log.d(utilTag, "mPlyList 更新账号昵称:" + item.nickname + "->" + nickname);
                item.nickname = nickname;
                savePlyList(uid);
            }
        }
    }
    //玩家列表保存到本地
    public int savePlyList(long uid) {
        if(context == null)
            return -1;
        JSONArray data_j;
        try {
            SharedPreferences prefs = context.getSharedPreferences(plyPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            data_j = new JSONArray();
            synchronized (plyList) {
                for (PlayerItem item : plyList) {
                    data_j.put(item.toJson());
                }
            }
            // The key is plyListKey followed by the uid, e.g. uid 42 gives "MgPlyList42" and a
            // guest gives "MgPlyList-1". Locale.ENGLISH keeps the digits ASCII.
            editor.putString(String.format(Locale.ENGLISH, "%s%d", plyListKey, uid), data_j.toString());
            // commit writes synchronously. The method returns 1 on success, -2 when commit fails
            // and -3 on any exception.
            boolean bret = editor.commit();
            Log.d(utilTag, String.format(Locale.ENGLISH, "mPlyList 保存:%d data:%s", bret?1:-1, data_j.toString()));
            return bret? 1: -2;
        } catch (Exception e) {
        }
        return -3;
    }
    //加载玩家列表(根据账号登录情况)
    public int loadPlyList(ApiClient.UserInfo account) {
        if(context == null)
            return -1;
        // A null account is treated as a guest with uid -1. The account name is used when the
        // nickname is empty.
        long uid = account != null? account.getUserId(): -1;
        String nickname_acc = account != null ? account.getNickName() : null;
        if(TextUtils.isEmpty(nickname_acc)) {
            nickname_acc = account != null? account.getAccount(): null;
        }
        String nickname_def = context.getString(R.string.ActGm_playerDefalut);
        JSONArray data_j;
        try {
            SharedPreferences prefs = context.getSharedPreferences(plyPrefsName, Context.MODE_PRIVATE);
            String key = String.format(Locale.ENGLISH, "%s%d", plyListKey, uid);
            // A missing key reads as an empty array, which leads to the defaults below.
            data_j = new JSONArray(prefs.getString(key, "[]"));
            synchronized (plyList) {
                plyList.clear();
                for(int i=0; i < data_j.length(); i++) {
                    JSONObject obj_j = data_j.getJSONObject(i);
                    PlayerItem item = new PlayerItem();
                    // Entries that fail to parse are skipped without an error.
                    if(item.fromJson(obj_j) == 0)
                        plyList.add(item);
                }
            }
            Log.d(utilTag, "mPlyList 加载["+data_j.length() +"]:");
            // Runs when nothing was stored or nothing parsed. It seeds the account player (type 0)
            // only if a name exists, then the default player (type 1), and saves them. A logged-in
            // account with a nickname gets two players; a guest gets only the default one.
            if(plyList.size() <= 0) {
                if (!TextUtils.isEmpty(nickname_acc)) {
                    plyList.add(new PlayerItem(nickname_acc, 0));
                }
                plyList.add(new PlayerItem(nickname_def, 1));
                savePlyList(uid);
                Log.d(utilTag, "mPlyList 写入默认["+data_j.length() +"]:" + data_j.toString());
            } else {
                // Stored lists keep the account player's nickname in step with the account.
                updatePlyNickname(uid, nickname_acc);
            }
        } catch (Exception e) {
            return -2;
        }
        return 0;
    }

    //--- 自定义配置
    //自定义配置加入(网络/本地)列表
    public int addCustomCfg(final BaseConfig cfg, final ResultCallback callback) {
        // Returns -1 for null and 1 if a config with the same id is already listed; in both cases
        // nothing is added or sent. Otherwise it returns 0 at once, before any server reply.
        int retval = hasCustomCfg(cfg);
        if(retval != 0)
            return retval;
        // Runs before the config joins the list, so the listed copy already has stale names
        // cleared.
        dropStaleNames(cfg);
        synchronized (customCfgList) {
            customCfgList.add(cfg);
        }
        final UserInfo user = ApiClient.userInfo;
        // Only a positive user id sends the request; for anyone else the callback is never called
        // and the config stays local only. Neither branch writes the config file.
        if(user.getUserId() > 0) {
            Map<String, String> reqmap = buildAddGameConfigParams(user.getUserId(), cfg.toJson().toString());
            final String httpUrl = reqmap.get("url");
            final String httpPrm = reqmap.get("parm");
            Log.d(utilTag, "网络添加 自定义配置请求url: " + httpUrl);
            Log.d(utilTag, "网络添加 自定义配置请求prm: " + httpPrm);
            ApiClient.httpPostAsync(httpUrl, httpPrm, 10000, cfg, new ApiClient.ResponseCallback() {
                @Override
                public void onResult(Object request, String body) {
                    Log.d(utilTag, "网络添加 自定义配置回调: " + body);
                    int retCode = -1;
                    String message = null;
                    long data = -1;
                    try {
                        JSONObject json = new JSONObject(body);
                        // Missing fields default to 0. A body that will not parse leaves retCode
                        // -1, message null and data -1. For example, {"retCode":0,"data":123}
                        // gives (0, null, 123).
                        retCode = hasJsonValue(json, "retCode") ? json.getInt("retCode"): 0;
                        message = hasJsonValue(json, "message") ? json.getString("message") : null;
                        data = hasJsonValue(json, "data") ? json.getLong("data") : 0;
                    } catch (Exception ignore) {
                    }
                    final int retCodeFinal = retCode;
                    final String messageFinal = message;
                    final long dataFinal = data;
                    // Posted to mainHandler so the callback may touch the UI.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(retCodeFinal, messageFinal, dataFinal);
                        }
                    });
                }
            });
        }
        return 0;
    }
    // A name the user typed replaces the per-language names, which would otherwise be shown first.
    private static void dropStaleNames(BaseConfig cfg) {
        if (!cfg.languageNames.containsValue(cfg.gameName)) cfg.languageNames.clear();
    }

    //判断自定义配置是否在(网络/本地)列表中
    public int hasCustomCfg(BaseConfig base) {
        // Configs are matched by getId only; the net id is not checked here.
        if(base == null)
            return -1;
        synchronized (customCfgList) {
            for (BaseConfig item: customCfgList) {
                if(item.getId() == base.getId())
                    return 1;
            }
        }
        return 0;
    }
    //调整自定义配置
    public int updateCustomCfg(BaseConfig base) {
        if(base == null)
            return -1;
        dropStaleNames(base);
        int retval = 0;
        synchronized (customCfgList) {
            for (BaseConfig item: customCfgList) {
                if(item.getId() == base.getId()) {
                    // Copies the new values into the listed instance through a JSON round trip, so
                    // the list keeps its own object rather than the caller's.
                    item.parseJson(base.toJson());
                    retval = 1;
                    break;
                }
            }
        }
        if(retval == 1) {
            final UserInfo user = ApiClient.userInfo;
            // The update is sent only when a match was found and the user id is positive. The
            // reply is only logged, and the file is not saved here.
            if(user.getUserId() > 0) {
                Map<String, String> reqmap = buildUpdateGameConfigParams(user.getUserId(), base.getNetId(), base.toJson().toString());
                final String httpUrl = reqmap.get("url");
                final String httpPrm = reqmap.get("parm");
                Log.d(utilTag, "网络修改 自定义配置请求url: " + httpUrl);
                Log.d(utilTag, "网络修改 自定义配置请求prm: " + httpPrm);
                ApiClient.httpPostAsync(httpUrl, httpPrm, 10000, base, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResult(Object request, String body) {
                        Log.d(utilTag, "网络修改 自定义配置回调: " + body);
                    }
                });
            }
        }
        Log.d(utilTag, String.format(Locale.ENGLISH, "自定义配置 覆盖[%d]: %s", retval, base.toJson()));
        return retval;
    }
    //删除自定义配置条目(本地列表-是否删除,激活列表)
    public int delCustomCfgItem(BaseConfig item, boolean delnow) {
        if(item == null)
            return -1;
        int retval = 0;
        synchronized (customCfgList) {
            for (BaseConfig ci : customCfgList) {
                if (ci.getId() == item.getId() || ci.sameNetAs(item)) {
                    // Removing inside the for-each is safe only because the break follows at once,
                    // before the iterator advances again.
                    customCfgList.remove(ci);
                    Log.d(utilTag, "delCustomCfgItem --: "+customCfgList.contains(ci));
                    Log.d(utilTag, "delCustomCfgItem --: "+ci.toJson());
                    retval = 1;
                    break;
                }
            }
        }
        //保存本地配置
        if(retval == 1) {
            UserInfo user = ApiClient.userInfo;
            // Saves under the current ApiClient user id, since this method takes no uid.
            PlayerStore.getInstance().saveCustomCfg(user.getUserId());
        }
        synchronized (activeCfgList) {
            for (BaseConfig ci : activeCfgList) {
                if (ci.getId() == item.getId() || ci.sameNetAs(item)) {
                    if (delnow) {
                        activeCfgList.remove(ci);
                    } else {
                        ci.delNet = true;
                    }
                    retval |= 2;
                    break;
                }
            }
        }
        String.format(Locale.ENGLISH, "自定义配置 删除[%b] %d: %s", delnow, retval, item.toJson());
        return retval;
    }
    //匹配网络ID对应的自定义配置
    public int matchCfgForId(List<BaseConfig> list, long netId) {
        if(list == null)
            return -1;
        for(BaseConfig item: list) {
            if(netId > 0 && item.matchesNetId(netId))
                return 1;
        }
        return 0;
    }
    //新建活动列表(本地列表标记删除+服务器缓存)
    public int rebuildActiveCfgList(List<BaseConfig> lCustoms, List<CustomNetConfig> sNetwors) {
        synchronized (activeCfgList) {
            activeCfgList.clear();
            // 添加本地列表
            if(lCustoms != null && lCustoms.size() > 0) {
                for(BaseConfig cfg: lCustoms) {
                    if(!cfg.delNet)
                        activeCfgList.add(cfg);
                }
            }
            // 添加本地没有的服务器列表
            if(sNetwors != null && sNetwors.size() > 0) {
                for(CustomNetConfig net: sNetwors) {
                    if(matchCfgForId(activeCfgList, net.getId()) == 0
                        && net.getConfig() != null) {
                        activeCfgList.add(net.getConfig());
                    }
                }
            }
            Collections.sort(activeCfgList);
        }
        return 0;
    }

    //--- ---
    //读本地自定义灯效数据
    public int loadCustomCfg(long uid) {
        if(context == null)
            return -1;
        // Cleared before migration, so entries that migration parses into the list after a failed
        // file write are kept.
        customCfgList.clear();
        //过渡旧存储到文件存储
        migrateCustomCfgFromPrefs(uid);
        //从文件读取
        String pdir = FileUtil.getRecFolder(context, customPrefsName);
        FileUtil.createDirectory(pdir);
        // For example, uid 42 reads "MgCustomCfg42.cfg" in the folder named by customPrefsName.
        String fname = String.format(Locale.ENGLISH, "%s%d.cfg", customCfgKey, uid);
        String path = pdir + File.separator + fname;
        try {
            String info = FileUtil.readTextFromPath(path);
            parseNetworkList(customCfgList, info);  //解析一下
            Log.d(utilTag, "本地自定义配置 加载["+info.length() +"]:");
        } catch (Exception e) {
            return -2;
        }
        return 0;
    }
    //保存自定义灯效到本地
    public int saveCustomCfg(long uid) {
        if(context == null)
            return -1;
        JSONArray data_j;
        try {
            String pdir = FileUtil.getRecFolder(context, customPrefsName);
            FileUtil.createDirectory(pdir);
            String fname = String.format(Locale.ENGLISH, "%s%d.cfg", customCfgKey, uid);
            String path = pdir + File.separator + fname;
            data_j = new JSONArray();
            synchronized (customCfgList) {
                for (BaseConfig item : customCfgList) {
                    data_j.put(item.toJson());
                }
            }
            boolean bret = FileUtil.writeTextFile(path, data_j.toString());
            Log.d(utilTag, String.format(Locale.ENGLISH, "本地自定义配置 保存:%d", bret?1:-1));
            return bret ? 1 : -2;
        } catch (Exception e) {
        }
        return -3;
    }
    //从旧键值数据保存进文件里
    public int migrateCustomCfgFromPrefs(long uid) {
        if(context == null)
            return -1;
        String pdir = FileUtil.getRecFolder(context, customPrefsName);
        FileUtil.createDirectory(pdir);
        String fname = String.format(Locale.ENGLISH, "%s%d.cfg", customCfgKey, uid);
        String path = pdir + File.separator + fname;
        SharedPreferences prefs = context.getSharedPreferences(customPrefsName, Context.MODE_PRIVATE);
        JSONArray data_j;
        try {
            String key = String.format(Locale.ENGLISH, "%s%d", customCfgKey, uid);
            data_j = new JSONArray(prefs.getString(key, "[]"));
            String data_s = data_j.toString();
            if(data_s.equals("[]"))
                return 0;
            boolean bret = FileUtil.writeTextFile(path, data_s);
            if(bret) {
                SharedPreferences.Editor editor = prefs.edit();
                // Putting null into a SharedPreferences editor removes the key.
                editor.putString(key, null);
                editor.commit();
            } else {
                // When the file cannot be written, the old data stays in prefs and is parsed into
                // memory; the method returns 0 for this case.
                parseNetworkList(customCfgList, data_s);  //写文件失败则直接解析
            }
            Log.d(utilTag, "本地自定义配置 转载 "+bret +" ["+data_s.length() +"]:");
            return bret? 1: 0;
        } catch (Exception e) {
        }
        return -2;
    }

    //--- 历史记录数据存储
    //读本地历史记录数据
    public int loadHistoryRecords(long uid) {
        if(context == null)
            return -1;
        //先尝试从旧存储方式里读出,然后保存在文件,并从旧存储方式删除
        migrateHistoryFromPrefs(uid);
        //从文件里读数据
        historyBeanMap.clear();
        historyBeanList.clear();
        //解析文件数据
        String pdir = FileUtil.getRecFolder(context, historyRecKey + File.separator + uid);
        FileUtil.createDirectory(pdir);
        int proc = AppUtils.listFilesFiltered(pdir, new AppUtils.FileCallback() {
            @Override
            public void onFile(File file) {
                String fname = file.getName();
                // Turns a file name back into its time, e.g. "123456789.rec" becomes 123456789,
                // which is then grouped by its yyyy-MM-dd day.
                fname = fname.substring(0, fname.length() - recFileSuffix.length());
                long tmiMs = 0;
                String key = null;
                try {
                    tmiMs = Long.parseLong(fname);
                    // Names that are zero or not numeric produce no key and are skipped.
                    if(tmiMs == 0)
                        return;
                    key = AppUtils.formatTime("yyyy-MM-dd", tmiMs);
                } catch (Exception ignore) {
                }
                if(key == null)
                    return;
                FirstBean bean = null;
                // Creates the day group on first use and adds it to both the map and the list.
                if(historyBeanMap.containsKey(key)) {
                    bean = historyBeanMap.get(key);
                } else {
                    bean = new FirstBean(key);
                    historyBeanMap.put(key, bean);
                    historyBeanList.add(bean);
                }
                String info = FileUtil.readTextFile(file);
                try {
                    JSONObject data_j = new JSONObject(info);
                    SecondBean data = new SecondBean(data_j);
                    bean.checkAdd(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, recFileType);
        //排序历史记录
        sortHistoryRecords();
        Log.d(utilTag, String.format(Locale.ENGLISH, "历史记录 加载[%d] %d", historyBeanList.size(), proc));
        return historyBeanList.size();
    }
    //保存历史记录数据
    public int saveHistoryRecord(long uid, SecondBean data) {
        if(data == null)
            return -1;
        String pdir = FileUtil.getRecFolder(context, historyRecKey + File.separator + uid);
        FileUtil.createDirectory(pdir);
        String key = AppUtils.formatTime("yyyy-MM-dd", data.gmTmieMs);
        FirstBean bean = null;
        if(historyBeanMap.containsKey(key)) {
            bean = historyBeanMap.get(key);
        } else {
            bean = new FirstBean(key);
            historyBeanMap.put(key, bean);
            historyBeanList.add(bean);
        }
        // Updates memory before the write, so a failed write still leaves the record visible until
        // the next load.
        bean.checkAdd(data);
        //分文件存储历史记录
        String fname = data.gmTmieMs + recFileSuffix;
        String path = pdir + File.separator + fname;
        // Deleted first, so a record with the same time replaces the old file.
        if(FileUtil.fileExists(path)) {  //先删除原文件
            FileUtil.deleteSingleFile(path);
        }
        JSONObject dat_raw = data.getJs();
        boolean bret = FileUtil.writeTextFile(path, dat_raw.toString());
        Log.d(utilTag, String.format(Locale.ENGLISH, "历史记录 保存:%d data: %s", bret?1:-1, dat_raw.toString()));
        return bret? 1: -2;
    }
    //删除历史记录数据
    public int delHistoryRecord(long uid, SecondBean data) {
        if(data == null)
            return -1;
        String key = AppUtils.formatTime("yyyy-MM-dd", data.gmTmieMs);
        FirstBean bean = null;
        if(historyBeanMap.containsKey(key)) {
            bean = historyBeanMap.get(key);
            bean.delItem(data);
            Log.d(utilTag, "delHistoryRecordList: "+bean.list.size());
            if(bean.list.size() == 0) {
                historyBeanMap.remove(key);
                historyBeanList.remove(bean);
            }
        }
        //删除文件
        String pdir = FileUtil.getRecFolder(context, historyRecKey + File.separator + uid);
        FileUtil.createDirectory(pdir);
        String fname = data.gmTmieMs + recFileSuffix;
        String path = pdir + File.separator + fname;
        boolean bret = FileUtil.fileExists(path);
        if(bret) {
            bret = FileUtil.deleteSingleFile(path);
        }
        Log.d(utilTag, String.format(Locale.ENGLISH, "历史记录 保存:%d data", bret?1:-1));
        return bret? 1: -2;
    }
    //排序历史记录
    public void sortHistoryRecords() {
        if(historyBeanList.size() > 1)
            Collections.sort(historyBeanList);
        // Walks backwards, so removing an empty group does not skip the next one. Each remaining
        // group's records are sorted.
        for(int i = historyBeanList.size() -1; i>= 0; i--) {
            FirstBean fir = historyBeanList.get(i);
            if(fir.list.size() > 0) {
                Collections.sort(fir.list);
            } else {
                historyBeanList.remove(fir);
                historyBeanMap.remove(fir.gmTime);
            }
        }
    }
    //把历史记录从旧键值数据保存进文件里,并删除旧键值数据
    public int migrateHistoryFromPrefs(long uid) {
        if(context == null)
            return -1;
        String prefix_key = String.format(Locale.ENGLISH, "%s%d", historyPrefsName, uid);
        SharedPreferences prefs = context.getSharedPreferences(prefix_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray rec_j;
        try {
            JSONArray undone_j = new JSONArray();
            rec_j = new JSONArray(prefs.getString(historyRecKey, "[]"));
            Log.d(utilTag, "历史记录 转载["+rec_j.length() +"]");
            for(int i=0; i < rec_j.length(); i++) {
                String date = rec_j.getString(i);
                String info = prefs.getString(date, "{}");
                // Empty records are skipped and left out of the new index.
                if(info.equals("{}"))
                    continue;
                try {
                    JSONObject info_j = new JSONObject(info);
                    SecondBean data = new SecondBean(info_j);
                    int proc = saveHistoryRecord(uid, data);
                    Log.d(utilTag, "历史记录 转载["+i +"  "+data.gmTmieMs+"]  sret:"+proc);
                    // A saved record has its key removed; a failed one stays listed in the
                    // rewritten index and is retried on the next load.
                    if(proc > 0) {  //保存成功成功
                        editor.putString(date, null);
                    } else {
                        undone_j.put(date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Commits only when an index existed, so nothing is written for users with no old
            // data.
            if(rec_j.length() > 0) {
                editor.putString(historyRecKey, undone_j.toString());
                boolean bret = editor.commit();
                Log.d(utilTag, "转载 剩余: "+bret +"  "+undone_j.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        return 0;
    }
}
