package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxSelSoundView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Game-mode setting holders (devices, player groups, game settings) and the constants and
// saved-option list they use. Each holder is stored as JSON.
public class CustomCfgUtil {
    /**
     * Names used as storage or key names for the saved settings.
     */
    public static final String CUSTOM_SHARE_PREF_NAME =  "NetCustomShar";
    public static final String APP_NAME = "Lummic";
    public static final String CONFIG_FILE_NAME = "lxGmCfg";
    public static final String GM_PIANO_CFG_NAME = "GmPianoCfg";
    public static final String NETWORK_CFG_NAME = "NetworkCfg";
    public static final String gmInfoNameCfgKey = "GmInFoNameCfg";

    public static final int DEVICE_COUNT = 2;
    public static final int MAX_SIZE = 50;
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE =  1;
    public static final int CODE_FOUR = 4;
    public static final int CODE_SIX =  6;
    public static final int CODE_EIGHT= 8;
    public static final boolean DEBUG_ENABLED = false;

    /**
     * Entries are built in an instance initializer, so this is a mutable anonymous subclass of
     * ArrayList; the first argument of each item is its value (0 and 1).
     */
    public static final List<com.sys.lummic.lxView.SoundItem> SAVE_TYPE_OPTIONS = new ArrayList<com.sys.lummic.lxView.SoundItem>(){
        {
            add(new com.sys.lummic.lxView.SoundItem(0, R.string.saveType_SaveAs));
            add(new com.sys.lummic.lxView.SoundItem(1, R.string.saveType_Cover));
        }
    };

    public static class PlayerGroupList {
        public static final String listKey = "list";

        public final List<PlayerGroup2> groups = new ArrayList<>();

        /**
         * Null is ignored. PlayerGroup2 does not override equals, so the duplicate check is by
         * identity and an equal but separate copy is still added.
         */
        public void addGroup(PlayerGroup2 group) {
            if (null == group) { return; }
            if (!groups.contains(group)) {
                groups.add(group);
            }
        }

        // Copies the first group and gives its player a default numbered name.
        public PlayerGroup2 createNamedCopy(final Context ctx, int index) {
            if (null != groups && !groups.isEmpty()) {
                final int cnt = groups.size();
                // The title is the default player label plus the 1-based index and the next group
                // number, e.g. index 0 with 3 groups gives "<label> 1-4".
                final String title = ctx.getString(R.string.ActGm_playerDefalut) + " " + (index + 1) + "-" + (cnt + 1);
                PlayerGroup2 nGroup = new PlayerGroup2();
                final PlayerGroup2 first = groups.get(0);
                final int kind = first.getFirstHeight();
                if (kind >= 0) {
                    // Copied through JSON with the first group's kind, so the new group shares no
                    // PlayerItem objects with the source.
                    nGroup.fromJson(first.toJson(), kind);
                    if (null != nGroup.player) {
                        nGroup.player.devName = title;
                    }
                    return nGroup;
                }
            }
            return null;
        }

        /**
         * Returns -1 when empty, 0 after removing.
         */
        public int removeLastGroup() {
            if (groups.size() <= 0) { return -1; }
            groups.remove(groups.size() - 1);
            return 0;
        }

        /**
         * Groups are saved as a JSON array under "list"; a JSONException leaves whatever was
         * already put.
         */
        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                JSONArray jArry = new JSONArray();
                for (PlayerGroup2 group : groups) {
                    jArry.put(group.toJson());
                }
                json.put(listKey, jArry);
            } catch (JSONException e) {
            }
            return json;
        }

        /**
         * The kind of the first group's player or first item; -1 when there are no groups or it
         * has neither.
         */
        public int getFirstHeight() {
            return groups.isEmpty() ? -1 : groups.get(0).getFirstHeight();
        }

        /**
         * The kind is passed down to every PlayerItem that is created. Groups are cleared before
         * parsing, so a -2 result leaves only the groups read before the error.
         */
        public int fromJson(JSONObject json, int kind) {
            if (null == json) { return -1; }
            try {
                groups.clear();
                JSONArray jArry = json.has(listKey) ?
                        json.getJSONArray(listKey) : null;
                if (null != jArry) {
                    for (int i = 0; i < jArry.length(); i++) {
                        JSONObject jobj = jArry.getJSONObject(i);
                        PlayerGroup2 group = new PlayerGroup2();
                        // A group that does not parse to 0 is dropped rather than failing the
                        // whole list.
                        if (0 == group.fromJson(jobj, kind)) {
                            groups.add(group);
                        }
                    }
                }
                return 0;
            } catch (JSONException e) {
                return -2;
            }
        }
    }

    public static class PlayerGroup2 {
        public static final String listKey = "list";
        public static final String playerKey = "plyer";

        public int color = -65536;
        public PlayerItem player = null;
        public final List<PlayerItem> items = new ArrayList<>();

        /**
         * The group color is taken from this player so that the first item passes the color check
         * in addItem. A null player leaves the default color and no items.
         */
        public PlayerGroup2(PlayerItem player) {
            if (player == null) { return; }
            this.color = player.markColor;
            items.add(player);
        }

        public PlayerGroup2(int devCount, String devName, int deviceId) {
            player = new PlayerItem(deviceId);
            player.devName = devName;
            player.devCount = devCount;
        }

        public PlayerGroup2() {
        }

        /**
         * Returns -1 for null, -2 when the item's markColor differs from the group color, -3 when
         * already present, 0 when added.
         */
        public int addItem(PlayerItem item) {
            int result = 0;
            if (null == item) { return -1; }
            if (item.markColor != color) {
                return -2;
            } else if (items.contains(item)) {
                result = -3;
            } else {
                items.add(item);
            }
            return result;
        }

        public int removeLastItem() {
            if (items.size() <= 0) {return -1; }
            items.remove(items.size()-1);
            return 0;
        }

        /**
         * Copied through toJson/fromJson with the same kind, so the result is a separate object.
         */
        public PlayerItem copyFirstItem() {
            if(items.isEmpty()) { return null; }
            final PlayerItem itm= items.get(0);
            final PlayerItem nItm = new PlayerItem(itm.kind);
            nItm.fromJson(itm.toJson());
            return nItm;
        }

        /**
         * Returns the first item, unless a later item has the player's devNo; then the last such
         * item wins. Null when there are no items.
         */
        public PlayerItem getCenterItem() {
            PlayerItem mid = null;
            for(PlayerItem i : items) {
                if (null != mid && null != player && i.devNo == player.devNo) {
                    mid = i;
                } else if (null == mid) {
                    mid = i;
                }
                {
                    String.format(Locale.ENGLISH, "getCenterItem: pit[%d]:%d  plyIt:%d", (null==mid)? -1: mid.devNo, (null==i)? -1: i.devNo, (null==player)? -1: player.devNo);
                }
            }
            return mid;
        }


        /**
         * Null when there is no context or no items. Only the first item is copied; it is renamed
         * like the group copy, e.g. index 1 with 2 items gives "<label> 2-3".
         */
        public PlayerItem createNamedCopy(final Context ctx, int index) {
           if (null == ctx) { return null; }
           if (items.isEmpty()) { return null;}
           final int cnt = items.size();

           final String itemFmt = ctx.getString(R.string.ActGm_playerDefalut);
           final String title = String.format(Locale.ENGLISH, "%s %d-%d", itemFmt, (index+1), (cnt+1));
           final PlayerItem itm = items.get(0);
           PlayerItem nItm = new PlayerItem(itm.kind);
           nItm.fromJson(itm.toJson());
           nItm.devName = title;
           return nItm;
        }

        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                JSONArray jArry = new JSONArray();
                // Items go under "list" and the player under "plyer"; with no player the key is
                // omitted.
                for (PlayerItem p : items) {
                    jArry.put(p.toJson());
                }
                json.put(listKey, jArry);
                if (null != player) {
                    json.put(playerKey, player.toJson());
                }
            } catch(JSONException e) {
            }
            return json;
        }

        public List<PlayerItem> getItems() {
            return this.items;
        }

        /**
         * The player's kind takes priority over the first item's; -1 when neither exists.
         */
        public int getFirstHeight() {
            int result = -1;
            if (null != player) {
                result = player.kind;
            } else if (items.isEmpty() == false) {
                result = items.get(0).kind;
            }
            return result;
        }

        public int fromJson(JSONObject json, int kind) {
            int result = 0;
            if (null == json) { return -1;}
            try {
                JSONObject itmObj = null;
                JSONArray jArry = null;
                // Items are cleared and the player is replaced (set to null if "plyer" is absent)
                // before the list is read, so a -2 result leaves partial state.
                items.clear();
                itmObj = json.has(playerKey) ?
                        json.getJSONObject(playerKey) : null;
                PlayerItem ply = new PlayerItem(kind);
                if (null != itmObj) {
                    ply.fromJson(itmObj);
                } else {
                    ply = null;
                }
                player = ply;
                // Read the array of additional items
                jArry = json.has(listKey) ?
                        json.getJSONArray(listKey) : null;
                PlayerItem itm = null;
                JSONObject jobj;
                if (null != jArry) {
                    for(int i = 0; i < jArry.length(); i++) {
                        jobj = jArry.getJSONObject(i);
                        itm = new PlayerItem(kind);
                        // Items that do not parse to 0 are skipped.
                        if (0 == itm.fromJson(jobj)) {
                            items.add(itm);
                        }
                    }
                }
            }catch (JSONException e) {
                result = -2;
            }
            return result;
        }
    }

    public static class DeviceConfig {
        public static final String devNoKey = "devNo";
        public static final String ringKey = "dev_ring";
        public static final String colorKey = "dev_color";
        public static final String devNameKey = "devName";
        public static final String macKey = "dev_mac";
        public static final String gmclrKey = "gmclr";

        public int deviceNo = 0;

        /**
         * ring and color are final, so constructors and fromJson change them in place with
         * copyFrom instead of replacing them.
         */
        public final com.sys.lummic.lxView.SoundItem ring = CustomCfgUtil.findSaveOptionByValue(CustomCfgUtil.CODE_ZERO);
        public final ColorItem color  = CustomCfgUtil.findLightByLevel(CustomCfgUtil.CODE_ZERO);
        public String devName = null;
        public String devMac = null;

        public DeviceConfig(int dev) {
            this.deviceNo = dev;
        }

        public DeviceConfig(int dev, int ring, int color) {
            deviceNo = dev;
            this.ring.copyFrom(CustomCfgUtil.findSaveOptionByValue(ring));
            this.color.copyFrom(CustomCfgUtil.findLightByLevel(color));
        }

        public DeviceConfig(int dev, int color) {
            this.deviceNo = dev;
            this.color.copyFrom(CustomCfgUtil.findLightByLevel(color));
        }

        public DeviceConfig(int dev, String name) {
            this.deviceNo = dev;
            this.devName = name;
        }
        public DeviceConfig() {

        }
        /**
         * org.json removes a key put with a null value, so a null devName or devMac is not written
         * and reads back as null.
         */
        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                json.put(devNoKey, deviceNo);
                json.put(ringKey, ring.uid);
                json.put(colorKey, color.color);
                // The color is saved twice: as a plain code and as a full object under "gmclr".
                json.put(gmclrKey, color.toJson());
                json.put(devNameKey, devName);
                json.put(macKey, devMac);

            } catch(Exception e) {
            }
            return json;
        }

        public int fromJson(JSONObject json) {
            int result = 0;
            if(json == null) {
                result = -1;
            } else {
                try {
                    // Missing keys fall back to 0 for numbers and null for strings.
                    deviceNo = AppUtils.hasJsonValue(json, devNoKey) ? json.getInt(devNoKey) : 0;
                    int ringValue = AppUtils.hasJsonValue(json, ringKey) ? json.getInt(ringKey) : 0;
                    int colorVal = 0;
                    try {
                        colorVal = AppUtils.hasJsonValue(json, colorKey) ? json.getInt(colorKey) : 0;
                    } catch (Exception e) {
                        // The color may also be stored as an "rgb(r, g, b)" string.
                        try {
                            // Only the first three comma-separated numbers are used; fewer than
                            // three leaves 0, and a non-numeric part also gives 0.
                            String rgbStr = AppUtils.hasJsonValue(json, colorKey) ? json.getString(colorKey) : null;
                            if (rgbStr != null && rgbStr.startsWith("rgb(") && rgbStr.endsWith(")")) {
                                int start = rgbStr.indexOf("rgb(") + 4;
                                int end = rgbStr.indexOf(")");
                                String subStr = rgbStr.substring(start, end);
                                subStr = subStr.replace(" ", "");String []parts = subStr.split(",");
                                if (parts.length > 2) {
                                    int r = Integer.parseInt(parts[0]);
                                    int g = Integer.parseInt(parts[1]);
                                    int b = Integer.parseInt(parts[2]);
                                    // Each channel keeps only its low 8 bits and alpha is forced
                                    // to 0xff, e.g. "rgb(255, 0, 128)" gives 0xFFFF0080. Because
                                    // alpha is set, the result is negative as an int.
                                    colorVal
                                            = 0xff000000 | ( (r & 0x000000ff) << 16) | ((g&0x000000ff) << 8) | (b & 0x000000ff);
                                }
                            }
                        } catch (Exception e1) {
                            colorVal = 0;
                        }
                    }

                    devName = AppUtils.hasJsonValue(json, devNameKey) ? json.getString(devNameKey) : null;
                    devMac = AppUtils.hasJsonValue(json, macKey) ? json.getString(macKey): null;

                    this.ring.copyFrom(CustomCfgUtil.findSaveOptionByValue(ringValue));
                    // Small values are light levels, anything else is a color code.
                    this.color.copyFrom((colorVal >= (1<<20)) || (colorVal < 0) ? CustomCfgUtil.findLightByCode(colorVal): CustomCfgUtil.findLightByLevel(colorVal));
                    // Applied after the plain color, so anything it sets on the color wins over
                    // the value from "dev_color".
                    JSONObject jObj = AppUtils.hasJsonValue(json, gmclrKey) ? json.getJSONObject(gmclrKey) : null;
                    if (null != jObj) {
                        this.color.parseJson(jObj);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    result = -2;
                }
            }
            return result;
        }

        /**
         * Fills devName with the default when it is null or empty, and returns the name now in
         * use.
         */
        public String ensureName(String defaultName) {
            String result = null;
            if (TextUtils.isEmpty(devName)) {
                devName = defaultName;
                result = defaultName;
            } else {
                result = devName;
            }
            return result;
        }
    }

    public static class GmSettings {
        public static final String deviceNumKey = "deviceNum";
        public static final String interNumKey = "interNum";
        public static final String focusNumKey = "focusNum";
        public static final String focusLightRingKey = "focusLight_ring";
        public static final String focusColorsKey = "focusColors";
        public static final String interColorsKey = "interColors";
        public static final String gamerNameKey = "gamerName";
        public static final String gamerUidKey = "gamerUid";


        public int deviceNum = 2;
        public int interNum = 1;
        public int focusNum = 1;
        public final PlayerItem focusRing = new PlayerItem(2);
        public final PlayerItem interRing = new PlayerItem(2);


        public GmSettings() {
        }

        public GmSettings(String gamerName) {
            this.focusRing.devName = gamerName;
        }

        /**
         * Only color codes are saved for both rings. The gamer uid and name, and the ring option,
         * come from focusRing alone; interRing contributes only its colors.
         */
        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            JSONArray fArr;
            JSONArray iArr;
            try {
                fArr = new JSONArray();
                for (ColorItem itm : this.focusRing.colors) {
                    fArr.put(itm.color);
                }
                iArr = new JSONArray();
                for (ColorItem itm : this.interRing.colors) {
                    iArr.put(itm.color);
                }
                json.put(deviceNumKey, deviceNum);
                json.put(interNumKey, interNum);
                json.put(focusNumKey, focusNum);
                json.put(focusLightRingKey, focusRing.ringOption.uid);
                json.put(focusColorsKey, fArr);
                json.put(interColorsKey, iArr);
                json.put(gamerUidKey, focusRing.id);
                json.put(gamerNameKey, focusRing.devName);

            } catch (Exception e) {
            }
            return json;
        }

        /**
         *
         * @param json the saved settings
         * @return  0, successful parse json object
         *        -1, error occurred, invalid input parameters(passed-in json is null).
         *        -2, the json object could not be parsed
         */
        public int fromJson(JSONObject json) {
            int result = 0;
            if (null == json)  {return -1; }
            try {
                JSONArray fArr = null;
                JSONArray iArr = null;
                // Missing counts become 0, not the field defaults of 2, 1 and 1.
                this.deviceNum
                        = AppUtils.hasJsonValue(json, deviceNumKey) ? json.getInt(deviceNumKey) : 0;
                this.interNum
                        = AppUtils.hasJsonValue(json, interNumKey) ? json.getInt(interNumKey) : 0;
                this.focusNum
                        = AppUtils.hasJsonValue(json, focusNumKey) ? json.getInt(focusNumKey) : 0;

                final int focusLightRing
                        = AppUtils.hasJsonValue(json, focusLightRingKey) ? json.getInt(focusLightRingKey) : 0;

                final int uid = AppUtils.hasJsonValue(json, gamerUidKey) ? json.getInt(gamerUidKey) : 0;
                final String gamerName = AppUtils.hasJsonValue(json, gamerNameKey) ? json.getString(gamerNameKey): null;

                fArr = AppUtils.hasJsonValue(json, focusColorsKey) ?
                        json.getJSONArray(focusColorsKey) : null;

                iArr = AppUtils.hasJsonValue(json, interColorsKey) ?
                        json.getJSONArray(interColorsKey) : null;
                this.focusRing.ringOption.copyFrom(CustomCfgUtil.findSaveOptionByValue(focusLightRing));
                this.focusRing.id = uid;
                this.focusRing.devName = gamerName;


                this.focusRing.colors.clear();
                if (null != fArr) {
                    try {
                        // Parsing stops at the first entry that is not an int; the colors read
                        // before it are kept.
                        for (int i = 0; i < fArr.length(); ++i) {
                            int value = fArr.getInt(i);
                            this.focusRing.colors.add(CustomCfgUtil.findLightByCode(value));
                        }
                    } catch(Exception e) {
                        // keep the colors read so far
                    }
                }
                // Each ring always ends with at least one color: the level-zero light when none
                // were read.
                if (0 == this.focusRing.colors.size()) {
                    this.focusRing.colors.add(CustomCfgUtil.findLightByLevel(CustomCfgUtil.CODE_ZERO));
                }
                this.interRing.colors.clear();
                if (null != iArr) {
                    try {
                        for (int i = 0; i < iArr.length(); ++i) {
                            int value = iArr.getInt(i);
                            this.interRing.colors.add(CustomCfgUtil.findLightByCode(value));
                        }
                    } catch (Exception e) {
                        // keep the colors read so far
                    }
                }
                if (0 == this.interRing.colors.size()) {
                    this.interRing.colors.add(CustomCfgUtil.findLightByLevel(CustomCfgUtil.CODE_ZERO));
                }
            } catch (JSONException e) {
                result = -2;
            }
            return result;
        }

        public void setGamerName(String gamerName) {
            this.focusRing.devName = gamerName;
        }
    }
}
