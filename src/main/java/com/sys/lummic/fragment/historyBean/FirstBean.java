/*
 * Holds a training history as a JSON-backed tree of nested beans for a collapsible list. A day
 * group (gmTime plus entries) holds timed entries, each entry holds numbered groups, and each
 * group holds area records whose payload depends on dType. Every level has a getJs/setJs pair that
 * build and read the same keys, recursing into children, so a tree written by getJs can be rebuilt
 * by setJs. Each setJs returns 0 on success, -1 for a null object and -2 when parsing throws; the
 * constructors that take JSON ignore that code. The ItemTypeBinding annotations pair each bean
 * class with the tree item class that displays it.
 */
package com.sys.lummic.fragment.historyBean;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.GameConfigs;
import unnamed.ItemTypeBinding;

/**
 * Top-level day group: gmTime is both the text shown for the row and the key it is sorted by, and
 * list holds that day's entries.
 */
@ItemTypeBinding(bindField = "type", iClass = FirstItem.class)
public class FirstBean implements Comparable<FirstBean> {
    /**
     * Pattern that cleanAndReset uses to turn a millisecond time into the year-month-day string
     * stored in gmTime.
     */
    public static final String eDateFormat = "yyyy-MM-dd";
    public static final String eDateHHmmss = "HH:mm:ss";

    /**
     * Read and written by FirstItem, so the expanded or collapsed state lives on the data and
     * survives rebinding.
     */
    public boolean isExpand = false;
    public List<SecondBean> list = new ArrayList<>();
    public int provinceId;
    public String provinceName;
    /**
     * Stored under "t" and compared as a plain string, so string order matches time order only
     * while every value uses the same fixed-width format.
     */
    public String gmTime = "";


    public FirstBean(String time) {
        this.gmTime = time;
    }

    public FirstBean() {

    }
    /**
     * A null or malformed object leaves the defaults or partly parsed values in place, because the
     * setJs result is dropped.
     */
    public FirstBean(JSONObject js) {
        setJs(js);
    }

    public JSONObject getJs() {
        // Produces {"t": gmTime, "ary": [child objects]}; a null or empty list gives an empty
        // array. Any exception is swallowed, and the object is returned with whatever was already
        // put.
        JSONObject root = new JSONObject();
        try {
            JSONArray ary = new JSONArray();
            if (list != null && list.size() > 0) {
                for (SecondBean it:list) {
                    ary.put(it.getJs());
                }
            }
            root.put("t", gmTime);
            root.put("ary", ary);  // 二级数据
        }catch (Exception e) {
        }
        return root;
    }
    public int setJs(JSONObject jsonObject) {
        // Null input returns -1 and changes nothing.
        if (jsonObject == null) return -1;
        try {
            // A missing "t" gives an empty string rather than null, so compareTo and the title
            // never see null from parsing.
            gmTime = AppUtils.hasJsonValue(jsonObject, "t")? jsonObject.getString("t"): "";
            JSONArray ary = AppUtils.hasJsonValue(jsonObject, "ary")? jsonObject.getJSONArray("ary"): null;
            if (null == list) {
                list = new ArrayList<>();
            }
            // Cleared so that calling setJs again replaces the children instead of appending to
            // them.
            list.clear();
            if (ary != null) {
                // If an element is not an object, getJSONObject throws and the method returns -2
                // with only the earlier children added.
                for (int ii = 0; ii < ary.length(); ii++) {
                    JSONObject itJs = ary.getJSONObject(ii);
                    SecondBean itt = new SecondBean(itJs);
                    list.add(itt);
                }
            }
            return 0;
        }catch (Exception e) {
            return -2;
        }
    }
    /** 只比较 时间大小, 不需要关心 二级信息 **/
    @Override
    public int compareTo(FirstBean oo) {
        // Compares the other bean's time to this one, so sorting is descending: with this "2" and
        // other "1", "1".compareTo("2") is negative and this bean comes first. A null time counts
        // as the empty string and sorts last.
        String nTime = (oo.gmTime != null)? oo.gmTime: "";
        String oTime = (this.gmTime != null)? this.gmTime: "";

        int res = nTime.compareTo(oTime);
        return res;
    }

    /**
     * 按时间匹配: 已有则更新, 否则添加
     **/
    public void checkAdd(SecondBean oo) {
        // A null entry is ignored.
        if (oo == null) return;
        if (list == null) list = new ArrayList<>();
        boolean isHave = false;
        // Entries match on gmTmieMs alone, and only the first match is updated in place through
        // update, even when the incoming gmType is 0.
        for (SecondBean it : list) {
            if (it.gmTmieMs == oo.gmTmieMs) {
                it.update(oo);
                isHave = true;
                break;
            }
        }
        // An unmatched entry is appended only when its gmType is nonzero, so a type-0 entry can
        // refresh an existing row but never creates a new one.
        if (oo.gmType != 0) {
            if (isHave == false) {
                list.add(oo);
            }
        }
    }

    public void cleanAndReset(long time) {
        // Rekeys the group to the day of the given millisecond time and drops every entry. A null
        // list stays null.
        gmTime =  AppUtils.formatTime(eDateFormat, time);
        if (list != null) list.clear();
    }


    public void delItem(SecondBean oo) {
        if (oo == null) return;
        // A null list is replaced by an empty one so the loop below can run.
        if (list == null) list = new ArrayList<>();
        for (SecondBean it : list) {
            if (it.gmTmieMs == oo.gmTmieMs) {
                // The break right after remove is required, because continuing a for-each over an
                // ArrayList after removing from it throws ConcurrentModificationException. Only
                // the first entry with the same gmTmieMs is removed.
                list.remove(it);
                break;
            }
        }
    }
    /**
     * One timed entry in a day group: gmTmieMs identifies it for checkAdd, delItem and sorting,
     * and list holds its ThirdBean groups.
     */
    @ItemTypeBinding(iClass = SecondItem.class)
    public static class SecondBean  implements Comparable<SecondBean> {

        public int cityId;
        public String cityName;
        public boolean isEdit = false;
        public boolean isSel = false;
        public boolean isExpand = false;
        public List<ThirdBean> list = new ArrayList<>();

        /**
         * checkAdd treats 0 as "do not add"; setJs treats 8 as "merge the groups into one";
         * showName uses it to look up a default name.
         */
        public int gmType = 0;
        public String gmName = null;
        public long gmTmieMs = 0;
        public long gmDurtms = 0;
        public int gmCount = 0;
        public int gmPlyCnt = 0;

        /**
         * 需要设置  二/三级数据
         **/
        public JSONObject getJs() {
            // Writes type, name, time, durt, count, plyct and the child groups under "tary".
            // cityId, cityName and the UI flags are not written, so they do not survive a round
            // trip through JSON.
            JSONObject root = new JSONObject();
            try {
                JSONArray ary = new JSONArray();
                if (list != null && list.size() > 0) {
                    for (ThirdBean it:list) {
                        ary.put(it.getJs());
                    }
                }
                root.put("type", gmType);
                // With the platform JSONObject, putting a null value removes the key, so a null
                // gmName is simply absent and setJs reads it back as null.
                root.put("name", gmName);
                root.put("time", this.gmTmieMs);
                root.put("durt", gmDurtms);
                root.put("count", gmCount);
                root.put("plyct", gmPlyCnt);
                root.put("tary", ary);  // 三级数据
            }catch (Exception e) {
            }
            return root;
        }

        public int setJs(JSONObject jsonObject) {
            if (jsonObject == null) return -1;
            try {
                // Each missing key falls back to 0, or to null for the name.
                gmType = AppUtils.hasJsonValue(jsonObject, "type")? jsonObject.getInt("type"): 0;
                gmName = AppUtils.hasJsonValue(jsonObject, "name")? jsonObject.getString("name"): null;
                gmTmieMs = AppUtils.hasJsonValue(jsonObject, "time")? jsonObject.getLong("time"): 0;
                gmDurtms = AppUtils.hasJsonValue(jsonObject, "durt")? jsonObject.getLong("durt"): 0;
                gmCount = AppUtils.hasJsonValue(jsonObject, "count")? jsonObject.getInt("count"): 0;
                gmPlyCnt = AppUtils.hasJsonValue(jsonObject, "plyct")? jsonObject.getInt("plyct"): 0;
                if (null == list) {
                    list = new ArrayList<>();
                }
                // Cleared before either input branch so the result never mixes old and new groups.
                list.clear();
                JSONArray ary = AppUtils.hasJsonValue(jsonObject, "tary")? jsonObject.getJSONArray("tary"): null;
                if (ary != null) {
                    for (int ii = 0; ii < ary.length(); ii++) {
                        JSONObject itJs = ary.getJSONObject(ii);
                        ThirdBean itt = new ThirdBean(itJs);
                        list.add(itt);
                    }
                }else {
                    // When there is no "tary", the object may carry a flat "ary" of AreasBean
                    // objects instead; these are parsed and then regrouped into ThirdBean entries
                    // below.
                    JSONArray ary2 = AppUtils.hasJsonValue(jsonObject, "ary")? jsonObject.getJSONArray("ary"): null;
                    if (ary2 != null) {
                        List<ThirdBean.AreasBean> groupAry = new ArrayList<>();
                        for (int ii = 0; ii < ary2.length(); ii++) {
                            JSONObject itGp = ary2.getJSONObject(ii);
                            ThirdBean.AreasBean itGpBean = new ThirdBean.AreasBean(itGp);
                            groupAry.add(itGpBean);
                        }
                        // 类型 8: 各组的首项合并到同一个 AreasBean
                        if (this.gmType == 8) {
                            // Builds a single dType 2 record holding the first rmyIt of each
                            // parsed record. For example, records with 2, 0 and 1 items give a
                            // merged list of 2, and records with empty lists contribute nothing.
                            ThirdBean.AreasBean areasBean = new ThirdBean.AreasBean();
                            // dType 2 makes getJs write this merged list under "rary", so once it
                            // is serialized it comes back through the "tary" branch.
                            areasBean.dType = 2;
                            areasBean.gmPlyName = null;
                            areasBean.list.clear();
                            for (ThirdBean.AreasBean it : groupAry) {
                                if (it.list.size() > 0) {
                                    areasBean.list.add(it.list.get(0));
                                }
                            }
                            List<ThirdBean.AreasBean> groupAry2 = new ArrayList<>();
                            groupAry2.add(areasBean);
                            // Type 8 always ends with exactly one group, numbered 0.
                            list.add(new ThirdBean(0, groupAry2));
                            String dDate = AppUtils.formatTime("yyyy-MM-dd HH:mm:ss", this.gmTmieMs);
                        }else {
                            // Groups records by markCl: values 1, 2, 1 give {1: [first, third], 2:
                            // [second]}. Records keep their input order within a group.
                            Map<Integer, List<ThirdBean.AreasBean>> map = new HashMap<>();
                            for (ThirdBean.AreasBean it : groupAry) {
                                List<ThirdBean.AreasBean> items = map.get(it.markCl);
                                if (items == null) {
                                    items = new ArrayList<>();
                                }
                                items.add(it);
                                // Needed for a newly created list. For an existing one it writes
                                // the same reference back.
                                map.put(it.markCl, items);
                            }
                            // Groups are numbered 0, 1, … in HashMap iteration order, which
                            // follows neither markCl order nor input order.
                            int ii = 0;
                            for (Map.Entry<Integer, List<ThirdBean.AreasBean>> it : map.entrySet()) {
                                list.add(new ThirdBean(ii++, it.getValue()));
                            }
                        }
                    }
                }
                return 0;
            }catch (Exception e) {
                // The stack trace is printed and -2 returned, and the groups already added stay in
                // list.
                e.printStackTrace();
                return -2;
            }
        }

        public void update(SecondBean oo) {
            // Copies every persisted field plus cityId and cityName, but keeps this bean's isEdit,
            // isSel and isExpand flags.
            this.cityId = oo.cityId;
            this.cityName = oo.cityName;
            // The list reference is taken over, not copied, so both beans then share the same
            // ThirdBean list, and a change through either one shows in both.
            this.list = oo.list;
            this.gmType = oo.gmType;
            this.gmName = oo.gmName;
            this.gmTmieMs = oo.gmTmieMs;
            this.gmDurtms = oo.gmDurtms;
            this.gmCount = oo.gmCount;
            this.gmPlyCnt = oo.gmPlyCnt;
        }

        /**
         * 降序
         **/
        @Override
        public int compareTo(SecondBean oo) {
            // Descending by time, so the newest entry sorts first; Long.compare avoids the
            // overflow a subtraction of longs could cause.
            return Long.compare(oo.gmTmieMs, this.gmTmieMs);
        }

        public String showName(Context context) {
            // getSlot maps the type to a configuration slot; its second value is used as a string
            // resource id.
            GameConfigs.IndexTriple slot = GameConfigs.getSlot(this.gmType);
            if (slot != null) {
                // The resource text is used only when a slot exists and gmName is empty. Otherwise
                // gmName is returned as is, which may be null or empty.
                if (TextUtils.isEmpty(this.gmName)) {
                    return context.getString(slot.second);
                }
            }
            return this.gmName;
        }

        /**
         * One numbered group inside an entry: mid is its number and list holds its area records.
         */
        @ItemTypeBinding(iClass = ThirdItem.class)
        public static class ThirdBean implements Comparable<ThirdBean> {
            /**
             * Defaults to expanded, unlike the two outer levels, which start collapsed.
             */
            public boolean isExpand = true;
            public List<AreasBean> list = new ArrayList<>();

            public int mid = 0;

            public JSONObject getJs() {
                // Produces {"mid": mid, "ary": [area objects]}; exceptions are swallowed just as
                // at the other levels.
                JSONObject root = new JSONObject();
                try {
                    JSONArray ary = new JSONArray();
                    if (list != null && list.size() > 0) {
                        for (AreasBean it:list) {
                            ary.put(it.getJs());
                        }
                    }
                    root.put("mid", mid);
                    root.put("ary", ary);
                }catch (Exception e) {
                }
                return root;
            }

            public int setJs(JSONObject jsonObject) {
                if (jsonObject == null) return -1;
                try {
                    // A missing "mid" gives 0.
                    mid = AppUtils.hasJsonValue(jsonObject, "mid")? jsonObject.getInt("mid"): 0;
                    JSONArray ary = AppUtils.hasJsonValue(jsonObject, "ary")? jsonObject.getJSONArray("ary"): null;
                    if (null == list) {
                        list = new ArrayList<>();
                    }
                    // Cleared before refilling so that repeated calls replace the records.
                    list.clear();
                    if (ary != null) {
                        for (int ii = 0; ii < ary.length(); ii++) {
                            JSONObject itJs = ary.getJSONObject(ii);
                            AreasBean itt = new AreasBean(itJs);
                            list.add(itt);
                        }
                    }
                    return 0;
                }catch (Exception e) {
                    return -2;
                }
            }
            /**
             * Area record whose dType chooses the payload: 0 and 1 are counters and timings, 2 is
             * a list of rmyIt, 3 is a runTObj. Any other dType serializes only type and mkcl.
             */
            @ItemTypeBinding(iClass = AreaItem.class)
            public static class AreasBean{
                public int areaId;
                public String areaName;
                public int dType = 0;
                /**
                 * Grouping key that SecondBean.setJs uses to split flat records into ThirdBean
                 * groups.
                 */
                public int markCl = 0;
                public String gmPlyName = null;
                public int gmOkCount = 0;
                public int gmErCount = 0;
                public long gmAckSped = 0;

                public int gmCnt = 0;
                public float Score = 0.0f;
                public long VagTms = 0;

                /**
                 * Final, so it is only ever cleared and refilled; only dType 2 reads or writes it.
                 */
                public final List<rmyIt> list = new ArrayList<>();
                /**
                 * Used only for dType 3. setJs creates it on first use and reuses it after that.
                 */
                public runTObj mRunT = null;

                public JSONObject getJs() {
                    JSONObject root = new JSONObject();
                    try {
                        // type and mkcl are always written, so setJs can choose the matching
                        // branch on the way back.
                        root.put("type", dType);
                        root.put("mkcl", markCl);
                        if (dType == 0) {
                            root.put("name", gmPlyName);
                            root.put("ok", gmOkCount);
                            root.put("er", gmErCount);
                            root.put("sped", gmAckSped);
                        }else
                        if (dType == 1) {
                            root.put("name", gmPlyName);
                            root.put("ok", gmOkCount);
                            root.put("er", gmErCount);
                            // gmCnt is stored under the key "uid", and setJs reads it back from
                            // the same key.
                            root.put("uid", gmCnt);
                            root.put("score", Score);
                            root.put("vag", VagTms);
                        } else if (dType == 2) {
                            JSONArray colors = new JSONArray();
                            if (list != null && list.size() > 0) {
                                for (rmyIt itgm:list) {
                                    colors.put(itgm.getJs());
                                }
                            }
                            root.put("name", gmPlyName);
                            root.put("rary", colors);
                        } else if (dType == 3) {
                            JSONArray execs = new JSONArray();
                            // A null runner or an empty step list gives an empty array, and the
                            // name is then null, so its key is dropped.
                            if (mRunT != null && mRunT.list.size() > 0) {
                                for (runTit itgm:mRunT.list) {
                                    execs.put(itgm.getJs());
                                }
                            }
                            root.put("name", mRunT!=null?mRunT.name:null);
                            root.put("ary", execs);
                        }
                    }catch (Exception e) {
                    }
                    return root;
                }

                public int setJs(JSONObject jsonObject) {
                    if (jsonObject == null) return -1;
                    try {
                        // Read first because it selects the branch. Fields that belong to other
                        // types keep their previous values.
                        dType = AppUtils.hasJsonValue(jsonObject, "type")? jsonObject.getInt("type"): 0;
                        markCl = AppUtils.hasJsonValue(jsonObject, "mkcl")? jsonObject.getInt("mkcl"): 0;
                        if (dType == 0) {
                            gmPlyName = AppUtils.hasJsonValue(jsonObject, "name")? jsonObject.getString("name"): null;
                            gmOkCount = AppUtils.hasJsonValue(jsonObject, "ok")? jsonObject.getInt("ok"): 0;
                            gmErCount = AppUtils.hasJsonValue(jsonObject, "er")? jsonObject.getInt("er"): 0;
                            gmAckSped = AppUtils.hasJsonValue(jsonObject, "sped")? jsonObject.getLong("sped"): 0;
                        } else if (dType == 1) {
                            gmPlyName = AppUtils.hasJsonValue(jsonObject, "name")? jsonObject.getString("name"): null;
                            gmOkCount = AppUtils.hasJsonValue(jsonObject, "ok")? jsonObject.getInt("ok"): 0;
                            gmErCount = AppUtils.hasJsonValue(jsonObject, "er")? jsonObject.getInt("er"): 0;
                            gmCnt = AppUtils.hasJsonValue(jsonObject, "uid")? jsonObject.getInt("uid"): 0;
                            // The score is parsed as a double and narrowed to float.
                            Score = AppUtils.hasJsonValue(jsonObject, "score")? (float) jsonObject.getDouble("score"): 0.0f;
                            VagTms = AppUtils.hasJsonValue(jsonObject, "vag")? jsonObject.getLong("vag"): 0;
                        } else if (dType == 2) {
                            // Only this branch clears the list, so parsing a record of another
                            // type leaves an earlier dType 2 list untouched.
                            list.clear();
                            gmPlyName = AppUtils.hasJsonValue(jsonObject, "name")? jsonObject.getString("name"): null;
                            JSONArray ary = AppUtils.hasJsonValue(jsonObject, "rary")? jsonObject.getJSONArray("rary"): null;
                            if (ary != null) {
                                for (int ii = 0; ii < ary.length(); ii++) {
                                    JSONObject itJs = ary.getJSONObject(ii);
                                    rmyIt itt = new rmyIt(itJs);
                                    list.add(itt);
                                }
                            } else {
                                // 没有 rary 时, 从 level/plyTms/ary 组成单个 rmyIt
                                int level = AppUtils.hasJsonValue(jsonObject, "level")? jsonObject.getInt("level"): 0;
                                long plyTms = AppUtils.hasJsonValue(jsonObject, "plyTms")? jsonObject.getLong("plyTms"): 0;
                                JSONArray colors = AppUtils.hasJsonValue(jsonObject, "ary")? jsonObject.getJSONArray("ary"): null;
                                // With neither "rary" nor "ary", the list stays empty.
                                if (colors != null) {
                                    List<clIt> records = new ArrayList<>();
                                    for (int ii = 0; ii < colors.length(); ii++) {
                                        JSONObject itJs = colors.getJSONObject(ii);
                                        records.add(new clIt(itJs));
                                    }
                                    // level, plyTms and colors are bundled into one rmyIt, so this
                                    // shape always yields at most one item.
                                    rmyIt itt = new rmyIt(level, plyTms, records);
                                    list.add(itt);
                                }
                            }
                        } else if (dType == 3) {
                            // The runner is created once and then emptied with clean, so its list
                            // never carries steps over from an earlier parse.
                            if (mRunT == null) {
                                mRunT = new runTObj(null);
                            }
                            mRunT.clean();
                            mRunT.name = AppUtils.hasJsonValue(jsonObject, "name")? jsonObject.getString("name"): null;
                            JSONArray execs = AppUtils.hasJsonValue(jsonObject, "ary")? jsonObject.getJSONArray("ary"): null;
                            if (execs != null) {
                                // Running sum of the step durations, passed to each step so that a
                                // missing tolms becomes a cumulative end time. Durations 100, 250
                                // and 50 with no tolms give 100, 350 and 400.
                                long eliTms = 0;
                                for (int ii = 0; ii < execs.length(); ii++) {
                                    JSONObject itJs = execs.getJSONObject(ii);
                                    runTit itt = new runTit(itJs, eliTms);
                                    // The sum adds durms, not tolms, so an explicit tolms on one
                                    // step does not shift the steps after it.
                                    eliTms += itt.durms;
                                    mRunT.list.add(itt);
                                }
                            }
                        }
                        return 0;
                    }catch (Exception e) {
                        return -2;
                    }
                }

                public AreasBean(JSONObject js) {
                    setJs(js);
                }

                public AreasBean() {

                }

                /**
                 * A level with a play time and its color entries; instances sort ascending by
                 * level.
                 */
                public static class rmyIt implements Comparable<rmyIt> {
                    public rmyIt(JSONObject js) {
                        setJs(js);
                    }

                    public rmyIt(int level, long plyTms, List<clIt> list) {
                        this.level = level;
                        this.plyTms = plyTms;
                        // The caller's elements are copied into this object's own final list; the
                        // list itself is not shared.
                        this.list.clear();
                        if (list != null && list.size() > 0) {
                            this.list.addAll(list);
                        }
                    }

                    public int level = 0;
                    public long plyTms = 0;
                    public final List<clIt> list = new ArrayList<>();

                    public JSONObject getJs() {
                        JSONObject root = new JSONObject();
                        try {
                            root.put("level", level);
                            root.put("plyTms", plyTms);
                            JSONArray colors = new JSONArray();
                            if (list != null && list.size() > 0) {
                                for (clIt itgm:list) {
                                    colors.put(itgm.getJs());
                                }
                            }
                            root.put("ary", colors);
                        }catch (Exception e) {
                        }
                        return root;
                    }
                    public int setJs(JSONObject jsonObject) {
                        if (jsonObject == null) return -1;
                        try {
                            level = AppUtils.hasJsonValue(jsonObject, "level")? jsonObject.getInt("level"): 0;
                            plyTms = AppUtils.hasJsonValue(jsonObject, "plyTms")? jsonObject.getLong("plyTms"): 0;
                            // The list is cleared whether or not "ary" is present, so a missing
                            // array leaves it empty.
                            JSONArray ary = AppUtils.hasJsonValue(jsonObject, "ary")? jsonObject.getJSONArray("ary"): null;
                            list.clear();
                            if (ary != null) {
                                for (int ii = 0; ii < ary.length(); ii++) {
                                    JSONObject itJs = ary.getJSONObject(ii);
                                    clIt itt = new clIt(itJs);
                                    list.add(itt);
                                }
                            }
                            return 0;
                        }catch (Exception e) {
                            return -2;
                        }
                    }
                    @Override
                    public int compareTo(rmyIt o) {
                        // Ascending by level: 1 against 3 gives -2, so the lower level comes
                        // first.
                        return level - o.level;
                    }
                }

                /**
                 * A triple of uid, did and color; instances sort ascending by uid.
                 */
                public static class clIt implements Comparable<clIt> {
                    public int uid = 0;
                    public int did = 0;
                    public int color;

                    public clIt(int uid, int did, int color) {
                        this.uid = uid;
                        this.did = did;
                        this.color = color;
                    }

                    public clIt(JSONObject js) {
                        setJs(js);
                    }

                    public JSONObject getJs() {
                        JSONObject root = new JSONObject();
                        try {
                            root.put("uid", uid);
                            root.put("did", did);
                            root.put("color", color);
                        }catch (Exception e) {
                        }
                        return root;
                    }
                    public int setJs(JSONObject jsonObject) {
                        if (jsonObject == null) return -1;
                        try {
                            uid = AppUtils.hasJsonValue(jsonObject, "uid")? jsonObject.getInt("uid"): 0;
                            did = AppUtils.hasJsonValue(jsonObject, "did")? jsonObject.getInt("did"): 0;
                            // Any missing field becomes 0.
                            color = AppUtils.hasJsonValue(jsonObject, "color")? jsonObject.getInt("color"): 0;
                            return 0;
                        }catch (Exception e) {
                            return -2;
                        }
                    }
                    @Override public int compareTo(clIt o) {
                        return uid - o.uid;
                    }
                }

                /**
                 * Named list of timed steps. clean empties the steps but leaves name as it is.
                 */
                public static class runTObj {
                    public String name = null;
                    public final List<runTit> list = new ArrayList<>();

                    public runTObj(String n) {
                        name = n;
                    }

                    public void clean() {
                        list.clear();
                    }
                }

                /**
                 * One step with an end time tolms, a duration durms and a start and end index.
                 */
                public static class runTit {
                    public runTit(long tolms, long durms, int stIdx, int enIdx) {
                        this.tolms = tolms;
                        this.durms = durms;
                        this.stIdx = stIdx;
                        this.enIdx = enIdx;
                    }

                    public long tolms = 0;
                    public long durms = 0;
                    public int stIdx = 0;
                    public int enIdx = 0;

                    /**
                     * eliTms is the sum of the durations of the steps parsed before this one.
                     */
                    public runTit(JSONObject js, long eliTms) {
                        setJs(js, eliTms);
                    }

                    public JSONObject getJs() {
                        JSONObject root = new JSONObject();
                        try {
                            root.put("tolms", tolms);
                            root.put("durms", durms);
                            root.put("st", stIdx);
                            root.put("en", enIdx);
                        }catch (Exception e) {
                        }
                        return root;
                    }
                    public int setJs(JSONObject jsonObject, long eliTms) {
                        if (jsonObject == null) return -1;
                        try {
                            tolms = AppUtils.hasJsonValue(jsonObject, "tolms")? jsonObject.getLong("tolms"): 0;
                            durms = AppUtils.hasJsonValue(jsonObject, "durms")? jsonObject.getLong("durms"): 0;
                            stIdx = AppUtils.hasJsonValue(jsonObject, "st")? jsonObject.getInt("st"): 0;
                            enIdx = AppUtils.hasJsonValue(jsonObject, "en")? jsonObject.getInt("en"): 0;
                            // A zero or missing tolms is derived as eliTms plus durms, so an
                            // explicit 0 cannot be kept.
                            if (tolms == 0) {
                                tolms = eliTms + durms;
                            }
                            return 0;
                        }catch (Exception e) {
                            return -2;
                        }
                    }
                }
            }
            /**
             * The given records are copied into this group's own list, which is final at the field
             * but cleared first; a null or empty argument leaves the group empty.
             */
            public ThirdBean(int mid, List<AreasBean> list) {
                this.mid = mid;
                this.list.clear();
                if (list != null && list.size() > 0) {
                    this.list.addAll(list);
                }
            }
            public ThirdBean(JSONObject js) {
                setJs(js);
            }
            public ThirdBean() {}
            @Override public int compareTo(ThirdBean o) {
                // Descending by mid, so the group with the highest number comes first.
                return Long.compare(o.mid, this.mid);
            }
        }

        public SecondBean() {}
        /**
         * Parse failures are not reported; the entry keeps whatever setJs managed to read.
         */
        public SecondBean(JSONObject js) {
            setJs(js);
        }
    }

}
