/*
 * Drives a sectioned RecyclerView list of player groups. Each group shows a header with its title
 * and item count, one row per device, and a footer. The groups list is shared state: binders,
 * counters and the mutating helpers all read it, and each treats a null list as empty or returns
 * an error code. Header clicks reach GroupListener with the group and index taken from the holder
 * stored in the view tag, while item rows pass clicks to the listeners handed in. Geometry comes
 * from offsetX, offsetY and padding: item rows read them on each bind, headers and footers only
 * when created.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxRlTextView;
import com.sys.lummic.lxView.lxTbtbView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GroupAdapter extends SectionedAdapter<GroupAdapter.HeaderViewHolder, GroupAdapter.ItemViewHolder, GroupAdapter.FooterViewHolder> {
    public final static String LOG_TAG = "lxLisGroupApt";

    /**
     * Callback for user actions; header actions carry the click type, item actions one of the
     * ItemAction values.
     */
    public interface GroupListener {
        void onHeaderAction(GroupAdapter adapter, HeaderViewHolder holder, GameConfigs.PlayerGroup2 group, int groupIndex, com.sys.lummic.lxView.ClickType type);

        void onItemAction(GroupAdapter adapter, ItemViewHolder holder, GameConfigs.PlayerGroup2 group, int groupIndex, int childIndex, ItemAction action);
    }

    public enum ItemAction {
        TilSub,
        TilAdd,
        DevSub,
        DevAdd,
        ColSub,
        ColAdd,
        PlyName,
        PlyCol,
        SoundId;

        ItemAction() {
        }

        /**
         * Lists the nine actions in declaration order.
         */
        public static ItemAction[] all() {
            return new ItemAction[]{TilSub, TilAdd, DevSub, DevAdd, ColSub, ColAdd, PlyName, PlyCol, SoundId};
        }
    }

    public static final int SECTION_TYPE_ITEM = 50;
    public static final int SECTION_TYPE_HEADER = 2;
    public List<GameConfigs.PlayerGroup2> groups = null;
    public int textColor;
    public int mode = 1;
    public Context context;
    public RecyclerView recyclerView;
    public GroupListener listener;
    public com.sys.lummic.lxView.ClickListener headerEventListener;
    public com.sys.lummic.lxView.ClickListener itemEventListener;
    public int padding = 0;
    public boolean selectable = false;
    public float offsetX = 0;
    public float offsetY = 0;
    public float designWidth = 1080;
    public float designHeight = 300;

    public GroupAdapter(Context context, RecyclerView recyclerView, int color, GroupListener listener,
                        com.sys.lummic.lxView.ClickListener hel, com.sys.lummic.lxView.ClickListener iel) {
        super();
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.headerEventListener = hel;
        this.itemEventListener = iel;
        this.textColor = color;
    }

    /**
     * Returns -1 for a null group and -2 when no list has been set. Neither this method nor the
     * other list mutators below notify the adapter, so callers must refresh the view themselves.
     */
    public int addGroup(GameConfigs.PlayerGroup2 g) {
        if (g == null) return -1;
        if (groups == null) return -2;
        groups.add(g);
        return 0;
    }

    public void updateChildTags() {
        if (recyclerView == null) return;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                Object obj = child.getTag();
                if (obj instanceof ItemViewHolder) {

                }
            }
        }
    }

    /**
     * Builds, but does not add, a copy of the first group. It is serialized to JSON and read back
     * with the first group's first height. Every device name is then cleared so that bind assigns
     * default names. Returns null for a null context, a missing or empty list, or a negative first
     * height.
     */
    public GameConfigs.PlayerGroup2 createDefaultGroup(Context context) {
        if (context == null) return null;
        if (groups == null || groups.isEmpty()) return null;
        int groupIndex = getGroupCount();
        String s = context.getString(R.string.ActGm_playerDefalut);


        GameConfigs.PlayerGroup2 defaultGroup = new GameConfigs.PlayerGroup2();
        GameConfigs.PlayerGroup2 g2 = groups.get(0);

        int minHeight = g2.getFirstHeight();
        if (minHeight < 0) return null;

        defaultGroup.fromJson(g2.toJson(), minHeight);



        if (defaultGroup.player != null) {
            defaultGroup.player.devName = null;
        }

        Iterator<GameConfigs.PianoDevice> iter = defaultGroup.items.iterator();
        while (iter.hasNext()) {
            GameConfigs.PianoDevice d = iter.next();
            d.devName = null;
        }

        return defaultGroup;
    }

    public int removeLastGroup() {
        if (groups == null) return -1;
        if (groups.size() > 0) {
            // On an empty list nothing is removed, but 0 is still returned.
            groups.remove(groups.size() - 1);
        }
        return 0;
    }

    public int keepFirstGroup() {
        if (groups == null) return -1;
        if (groups.size() > 1) {
            // Keeps only the first entry, so 3 groups become 1; lists of size 0 or 1 are left as
            // they are.
            GameConfigs.PlayerGroup2 firstGroup = groups.remove(0);
            groups.clear();
            groups.add(firstGroup);
        }
        return 0;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Unlike setOffset and setPadding, this refreshes the list at once, and headers and footers
     * apply the new colour when rebound.
     */
    public void setTextColor2(int color) {
        this.textColor = color;
        notifyDataSetChanged();
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Stores the caller's list by reference, so the mutators here change that same list; the view
     * is then refreshed.
     */
    public void setGroups(List<GameConfigs.PlayerGroup2> arr) {
        groups = arr;
        notifyDataSetChanged();
    }

    public void sortAllChildren() {
        if (groups == null) return;
        // Locks on the list itself, so other code synchronizing on the same list waits while each
        // group's devices are sorted in their natural order.
        synchronized (groups) {
            Iterator<GameConfigs.PlayerGroup2> iter = groups.iterator();
            while (iter.hasNext()) {
                GameConfigs.PlayerGroup2 g = iter.next();
                Collections.sort(g.getItems());
            }
        }
    }

    public int getTotalChildCount() {
        if (groups == null) return 0;
        int count = 0;
        for (GameConfigs.PlayerGroup2 g : groups) {
            List<GameConfigs.PianoDevice> arr = g.getItems();
            count += arr.size();
        }
        return count;
    }

    /**
     * Sums devCount over every device in every group, whereas getTotalChildCount counts the
     * devices.
     */
    public int getTotalValue() {
        if (groups == null) return 0;
        int count = 0;
        for (GameConfigs.PlayerGroup2 g : groups) {
            for (GameConfigs.PianoDevice dev : g.items) {
                count += dev.devCount;
            }
        }
        return count;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    /**
     * Item列表项的处理
     */
    @Override
    public void onBindChildViewHolder(ItemViewHolder holder, int groupPos, int childPos) {
        GameConfigs.PlayerGroup2 group = null;
        if (groups != null) {
            // The null check after this covers a null list or a null entry at this position.
            group = groups.get(groupPos);
        }
        if (group == null) return;
        holder.bind(group, groupPos, childPos);
    }

    @Override
    public void onBindFooterViewHolder(FooterViewHolder holder, int groupPos) {
        GameConfigs.PlayerGroup2 group = null;
        if (groups != null) {
            group = groups.get(groupPos);
        }
        if (group == null) return;
        // Passes no click listener, so any earlier one on the footer text is cleared.
        holder.bind(group, null);
    }

    /**
     * Header列表项的处理
     */
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int groupPos) {
        GameConfigs.PlayerGroup2 group = null;
        if (groups != null) {
            group = groups.get(groupPos);
        }
        if (group == null) return;
        holder.bind(group, groupPos);
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // The holder wraps the inner main_view, while the inflated root carries the holder as its
        // tag.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_content, parent, false);
        ViewGroup mainView = (ViewGroup) view.findViewById(R.id.main_view);
        ItemViewHolder v = new ItemViewHolder(context, mainView, parent, headerEventListener, itemEventListener);
        view.setTag(v);
        return v;
    }

    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_rv_footer, parent, false);
        return new FooterViewHolder(parent, view, textColor);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View layout = layoutInflater.inflate(R.layout.item_rv_header, parent, false);
        ViewGroup view = (ViewGroup) layout;
        return new HeaderViewHolder(this.context, parent, view, textColor,
                new com.sys.lummic.lxView.ClickListener() {
                    @Override
                    public void onClickType(lxTbtbView view, com.sys.lummic.lxView.ClickType type) {
                        // The counter view is tagged with its HeaderViewHolder at construction, so
                        // the tag yields the group and index last bound to it.
                        Object tag = view.getTag();
                        if (tag instanceof HeaderViewHolder == false) {
                            return;
                        }
                        HeaderViewHolder holder = (HeaderViewHolder) tag;
                        if (listener != null) {
                            listener.onHeaderAction(GroupAdapter.this, holder, holder.group, holder.groupIndex, type);
                        }
                    }

                }
        );
    }


    @Override
    public int getChildCount(int i) {
        // Expects i to be a valid group index whenever the list is set.
        return null != groups ? groups.get(i).getItems().size() : 0;
    }

    @Override
    public int getGroupCount() {
        return null != groups ? groups.size() : 0;
    }

    @Override
    public boolean hasFooter(int i) {
        // Every group gets a footer.
        return true;
    }

    /**
     * One device row: a counter and a name view inside a frame layout added to the row's root
     * view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public GameConfigs.PlayerGroup2 group = null;
        public GameConfigs.PianoDevice childItem = null;
        public int groupIndex = -1;
        public int childIndex = -1;
        public Context context;
        public lxTbtbView counterView = null;
        public lxRlTextView nameView = null;
        public ViewGroup frameLayout;
        public ViewGroup rootView;
        public FrameLayout dividerView;

        public ItemViewHolder(Context context, ViewGroup view, ViewGroup parent,
                              com.sys.lummic.lxView.ClickListener hel, com.sys.lummic.lxView.ClickListener nel) {
            super(view);

            rootView = view;
            this.context = context;

            // Built in code and appended to the main view; the counter, name and divider views are
            // all placed inside it by frame margins.
            frameLayout = new FrameLayout(this.context);
            rootView.addView(frameLayout);
            String title = context.getString(R.string.ActGm_generalDevCount);

            counterView = lxTbtbView.createWithClickListener(this.context, frameLayout, title,
                    false, 2, 2, 50, hel);
            nameView = lxRlTextView.create(this.context, frameLayout, context.getString(R.string.ActGm_playerDefalut), null, false, R.mipmap.it_nextsound_sel, nel);
            nameView.hitAreasEnabled = true;

            dividerView = ViewFactory.addColorFrame(this.context, frameLayout, 0x20ffffff);

            // Tagging each view with the holder lets the click listeners supplied by the adapter
            // find the bound group and device.
            frameLayout.setTag(this);
            counterView.setTag(this);
            nameView.setTag(this);
            dividerView.setVisibility(View.GONE);
        }

        public void bind(GameConfigs.PlayerGroup2 g, int groupPos, int childPos) {
            if (g == null) return;
            // Negative positions leave the holder as it was.
            if (groupPos < 0 || childPos < 0) return;
            this.group = g;
            this.groupIndex = groupPos;
            this.childIndex = childPos;


            GameConfigs.PianoDevice deviceInfo = group.items.get(childPos);
            if (deviceInfo == null) return;
            this.childItem = deviceInfo;

            // Geometry is read on every bind, so offset changes reach rows as they are rebound.
            // Row height is twice offsetY: with offsetY 60 the row is 120 high, the corner radius
            // is 15 and the divider call gets 119 and 1.
            float offsetH = GroupAdapter.this.offsetX;
            float offsetV = GroupAdapter.this.offsetY * 2;
            float smallVgap = GroupAdapter.this.offsetY;


            ViewFactory.setSize(offsetH, offsetV, rootView);
            float cornerRadius = GroupAdapter.this.offsetY * 0.25f;
            int darkGray = 0x80666666;
            AppUtils.setRoundBackground(0xffffffff, 0, darkGray,
                    cornerRadius, rootView);
            AppUtils.setFrameMargins(0, 0, offsetH, GroupAdapter.this.offsetY, counterView);
            AppUtils.setFrameMargins(0, GroupAdapter.this.offsetY + 0, offsetH, GroupAdapter.this.offsetY, nameView);
            AppUtils.setFrameMargins(0, offsetV - 1, offsetH, 1, dividerView);


            int no = deviceInfo.devNo;
            int count = deviceInfo.devCount;
            // Caps the device number at the device count before the counter shows the count; for
            // example devNo 5 with devCount 3 stores 3.
            if (no > count) deviceInfo.devNo = count;
            counterView.setValueClamped(count);

            String name = deviceInfo.devName;
            // A missing name becomes the default label plus the 1-based group and row, so group 0,
            // row 2 gives "label 1-3". The name is written back into the device, so it stays the
            // same on later binds.
            if (TextUtils.isEmpty(name)) {
                name = context.getString(R.string.ActGm_playerDefalut) + " " + (groupPos + 1) + "-" + (childPos + 1);
            }

            deviceInfo.devName = name;
            nameView.setText(name);
            // The value shows the string resource of the device's ring option.
            nameView.setValue(context.getString(deviceInfo.ringOption.tid));
        }
    }

    /**
     * Group header: a title text plus a counter labelled with the group number.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public GameConfigs.PlayerGroup2 group = null;
        public int groupIndex = -1;
        public Context context;
        public TextView titleText = null;
        public lxTbtbView counterView = null;

        public HeaderViewHolder(Context context, ViewGroup parent, ViewGroup view, int color, com.sys.lummic.lxView.ClickListener cla) {
            super(view);
            this.context = context;
            titleText = (TextView) view.findViewById(R.id.item_header_title);
            titleText.setTextColor(color);

            String title = context.getString(R.string.ActGm_devGoundCount);
            counterView = lxTbtbView.createWithClickListener(context, view, title,
                    true, 1, 1, 50, cla);

            counterView.setIdnPdScl(0);
            counterView.setTag(this);

            // Sizes are read from the parent once, at creation; a parent not yet laid out reports
            // 0.
            float w = parent.getWidth();
            float h = parent.getHeight();

            float offsetV = GroupAdapter.this.offsetY;
            // Width is the parent width minus padding on both sides, and height is one offsetY.
            // For example, width 1080, padding 20 and offsetY 90 give 1040 by 90, a title in the
            // left 520 and a text size of 29.7 px.
            float width = (w - GroupAdapter.this.padding * 2);
            float height = offsetV;

            ViewFactory.setSize(width, height, view);

            ViewFactory.setBounds(0, 0, width / 2, height, titleText);
            ViewFactory.setBounds(0, 0, width, height, counterView);

            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.33f);
        }

        public void bind(GameConfigs.PlayerGroup2 group, int groupPos) {
            if (null == group) {
                return;
            }
            this.group = group;
            this.groupIndex = groupPos;

            // The group number is 1-based and formatted with the English locale, so its digits do
            // not depend on the device language.
            String text = String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), (groupPos + 1));


            titleText.setTextColor(GroupAdapter.this.textColor);
            counterView.setText(text);
            // The counter shows how many devices the group holds.
            counterView.setValueClamped(group.items.size());
        }

        /**
         * Lets callers update the count without a full rebind.
         */
        public void setCount(int num) {
            counterView.setValueClamped(num);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView footerText = null;

        public FooterViewHolder(ViewGroup parent, View view, final int color) {
            super(view);
            footerText = (TextView) view.findViewById(R.id.item_footer_title);
            footerText.setTextColor(color);

            float w = parent.getWidth();
            float h = parent.getHeight();

            // Height evaluates to 0 whatever offsetY is, so the text size is 0 too; the width
            // subtracts padding only once.
            float offsetV = GroupAdapter.this.offsetY * 0;
            float width = (w - GroupAdapter.this.padding);
            float height = offsetV;

            ViewFactory.setSize(width, height, view);

            ViewFactory.setBounds(0, 0, width / 2, height, footerText);

            footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.33f);
        }

        public void bind(GameConfigs.PlayerGroup2 group, View.OnClickListener click) {
            if (group == null) return;
            // Clears the text on each bind and re-applies the current colour and the given
            // listener.
            footerText.setText(null);
            footerText.setTextColor(GroupAdapter.this.textColor);
            footerText.setOnClickListener(click);
        }

    }
}
