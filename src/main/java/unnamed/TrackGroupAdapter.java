/*
 * Feeds a sectioned RecyclerView from a list of player groups: each group becomes a header showing
 * its slot count, one child cell per player slot and an empty footer. Child cells stack three
 * fixed rows (name, center device, device count) above one row per device, and reuse TrackRow
 * objects between binds. The item size and spacing set on the adapter drive this cell layout, and
 * computeContentHeight uses the same row arithmetic. Widget clicks go to listeners passed in at
 * construction; header picker clicks are mapped back to their group and forwarded to the
 * TrackGroupListener. The helpers that add, trim and sort groups change the caller's list in place
 * without notifying the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxHTextBtn;
import com.sys.lummic.lxView.lxLed8x8View;
import com.sys.lummic.lxView.lxRlTextView;
import com.sys.lummic.lxView.lxTbtbView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Grouped adapter for device groups: one header per group, one item per player slot
 * (with a row for each of its devices) and one footer per group.
 **/
public class TrackGroupAdapter extends SectionedAdapter<
        TrackGroupAdapter.HeaderViewHolder, TrackGroupAdapter.GroupViewHolder, TrackGroupAdapter.FooterViewHolder> {

    public static final String TAG = "lxCtGroupApt";
    public static final int DEFAULT_MAX_COUNT = 50; // Maximum of the count pickers
    public static final int MIN_COUNT = 2;
    /**
     * Group list
     */
    public List<GameConfigs.PlayerGroup> groups = null;
    /**
     * Only returned by getMode; nothing in this adapter changes it from 1.
     */
    public int mode = 1;
    // Cell spacing
    public int spacing = 0;
    /**
     * Only read by isEnabled; no code in this adapter sets it.
     */
    public boolean enabled = false;

    /**
     * Used to inflate every holder layout and to load the default player name and title strings.
     */
    public Context context = null;
    /**
     * Only walked by refreshChildTags; while it is null that method returns at once.
     */
    public RecyclerView recyclerView = null;

    // Item size
    public float itemWidth = 0, itemHeight = 0;
    /**
     * Applied to the header title and footer text only in those holders' constructors; the bind
     * methods do not reapply it.
     */
    public int textColor = 0;
    // Design size
    public float designWidth = 1080.0f;
    public float designHeight = 300.0f;
    /**
     * Receives header and item actions
     */
    public TrackGroupListener listener;
    /**
     * These cell widget listeners are handed unchanged to every GroupViewHolder and TrackRow,
     * which tag their widgets so a shared listener can tell which row or slot was clicked.
     */
    public com.sys.lummic.lxView.ClickListener ledListener = null;
    public View.OnClickListener clickListener = null;
    public com.sys.lummic.lxView.ClickListener tbtbListener = null;
    public com.sys.lummic.lxView.ClickListener rlTextListener = null;
    public com.sys.lummic.lxView.OnTapListener textBtnListener = null;

    /////////////////////
    // Constructor
    /////////////////////
    public TrackGroupAdapter(Context context, RecyclerView parent, int textColor,TrackGroupListener l,
                           com.sys.lummic.lxView.ClickListener ledListener, View.OnClickListener clickListener,
                           com.sys.lummic.lxView.OnTapListener textBtnListener,com.sys.lummic.lxView.ClickListener tbtbListener,com.sys.lummic.lxView.ClickListener partTextListener) {
        // The groups list is not set here; setGroups must supply it before any of the group
        // helpers do anything.
        super();
        this.context = context;
        this.recyclerView = parent;
        this.listener = l;
        this.clickListener = clickListener;
        this.textBtnListener = textBtnListener;
        this.tbtbListener = tbtbListener;
        this.rlTextListener = partTextListener;
        this.ledListener = ledListener;
        this.textColor = textColor;
    }

    /**
     * Implemented by the owner; onHeaderAction receives the header holder together with the group
     * and index that holder was last bound to.
     */
    public static interface TrackGroupListener {
        public void onItemAction(TrackGroupAdapter adapter,
                                 GroupViewHolder holder, GameConfigs.PlayerGroup data, int groupIndex, int itemIndex, EditAction action);

        public void onHeaderAction(TrackGroupAdapter adapter,
                                   HeaderViewHolder holder, GameConfigs.PlayerGroup data, int groupIndex, com.sys.lummic.lxView.ClickType type);
    }

    /**
     * These static accessors let the inner holder classes read the adapter's current item size and
     * spacing when they lay themselves out.
     */
    public static float getItemWidth(TrackGroupAdapter adapter) {
        return adapter.itemWidth;
    }

    public static float getItemHeight(TrackGroupAdapter adapter) {
        return adapter.itemHeight;
    }

    public static int getSpacing(TrackGroupAdapter adapter) {
        return adapter.spacing;
    }

    /**
     * 添加分组
     *
     * @param data
     * @return
     */
    public int addGroup(GameConfigs.PlayerGroup data) {
        // Returns -1 for null data and -2 before setGroups has supplied a list; on 0 the group is
        // appended to the caller's list with no notify, so the view changes only after a later
        // refresh.
        if (data == null)
            return -1;
        if (groups == null)
            return -2;
        groups.add(data);
        return 0;
    }

    /**
     * Walks the visible cells; currently has no effect
     */
    public void refreshChildTags() {
        if (recyclerView == null)
            return;
        final int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = recyclerView.getChildAt(i);
            if (v == null)
                continue;
            Object vt = v.getTag();
            if (vt instanceof GroupViewHolder) {

            }
        }
    }

    /**
     * Creates a new group modelled on the first group, with default player names
     *
     * @param context
     * @return
     */
    public GameConfigs.PlayerGroup createNamedGroup(Context context) {
        // Needs a group to copy from: returns null without a context, without a list or with an
        // empty list. The new group is not added to groups; the caller passes it to addGroup.
        if (context == null)
            return null;
        if (groups == null)
            return null;
        if (groups.isEmpty())
            return null;
        // The new group is numbered one past the existing ones, so with two groups its slots are
        // named '<default name> 3-1', '<default name> 3-2' and so on.
        int groupIndex = getGroupCount();
        // 空组
        GameConfigs.PlayerGroup emptyGroup = new GameConfigs.PlayerGroup();
        // 调用第一组的数量，构造数值
        int itemIndex = 0;
        // Each slot of the first group serves as a template; a fresh PlayerGroup2 is filled from
        // the template's JSON and its first height.
        for (GameConfigs.PlayerGroup2 slot : groups.get(0).items) {
            // 计算当前组名
            String groupPlayerTxt = context.getString(R.string.ActGm_playerDefalut)
                    + " " + (groupIndex + 1) + "-" + (itemIndex + 1);
            // Incremented before the height check, so a skipped slot still uses up its number and
            // later names keep the template's positions.
            itemIndex++;
            GameConfigs.PlayerGroup2 item = new GameConfigs.PlayerGroup2();
            // 光效组信息
            int ppixh = slot.getFirstHeight();
            // A negative first height skips the slot, so the new group can end up with fewer slots
            // than the first group.
            if (ppixh >= 0) {
                item.fromJson(slot.toJson(), ppixh);
                if (item.player != null)
                    item.player.devName = groupPlayerTxt;
                // 添加组
                emptyGroup.addPlayer(item);
            }
        }
        return emptyGroup;
    }

    /**
     * Removes the last group
     *
     * @return
     */
    public int removeLastGroup() {
        // Returns -1 only when there is no list; an empty list gives 0 with nothing removed. No
        // notify is sent.
        if (groups == null)
            return -1;
        if (groups.size() > 0)
            groups.remove(groups.size() - 1);
        return 0;
    }

    /**
     * Keep only the first group
     *
     * @return
     */
    public int keepFirstGroupOnly() {
        if (groups == null)
            return -1;
        // The first group is taken out before the clear and put back, leaving a one-element list;
        // lists of size 0 or 1 are left untouched.
        if (groups.size() > 1) {
            GameConfigs.PlayerGroup g = groups.remove(0);
            groups.clear();
            groups.add(g);
        }
        return 0;
    }

    /**
     * Calculates the total height of the content
     *
     * @param itemHeight
     * @return
     */
    public int computeContentHeight(float itemHeight) {
        if (groups == null)
            return 0;
        int marginPlus = 0;
        int height = 0;
        // Per group it adds a header of itemHeight plus twice the spacing; per slot, three fixed
        // rows plus one row per device, plus the spacing. Example: spacing 10, itemHeight 100, one
        // group with slots of 2 and 3 devices gives 120, then +510 = 630, then +610 = 1240,
        // returned as 1241.
        for (GameConfigs.PlayerGroup g : groups) {
            // Each running sum is cast to int, so a fractional itemHeight loses its fraction at
            // every step rather than once at the end.
            marginPlus = spacing * 2;
            // 头部、组头、底部
            height = (int) (height + (marginPlus + itemHeight));
            for (GameConfigs.PlayerGroup2 c : g.items) {
                // The 3 extra rows per slot correspond to the title, center device and count rows
                // that bindItem stacks above the device rows.
                marginPlus = spacing;
                // 计算数量
                height = (int) (height + ((c.getItems().size() + 3) * itemHeight + marginPlus));
            }
        }
        return height + 1;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Counts devices through getItems() across all slots of all groups; returns 0 without a list.
     */
    public int getTrackCount() {
        if (groups == null)
            return 0;
        int ret = 0;
        for (GameConfigs.PlayerGroup g : groups) {
            for (GameConfigs.PlayerGroup2 c : g.items) {
                ret = ret + c.getItems().size();
            }
        }
        return ret;
    }

    /**
     * Sums the device counts of all devices
     *
     * @return
     */
    public int sumItemValues() {
        if (groups == null)
            return 0;
        // Unlike getTrackCount, this adds each device's devCount instead of counting devices, and
        // walks the slot's items field directly.
        int v = 0;
        for (GameConfigs.PlayerGroup g : groups) {
            for (GameConfigs.PlayerGroup2 c : g.items) {
                for (GameConfigs.PianoDevice b : c.items) {
                    v = v + b.devCount;
                }
            }
        }
        return v;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set font Color
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        // notifyDataSetChanged rebinds cells, but existing header and footer holders keep the
        // color they were created with.
        this.textColor = textColor;
        notifyDataSetChanged();
    }


    /**
     * Setting Item Size
     *
     * @param itemWidth
     * @param itemHeight
     */
    public void setItemSize(float itemWidth, float itemHeight) {
        // No notify: child cells pick up the new size at their next bind, while header and footer
        // holders read it only when created.
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * Set the interval between modules
     *
     * @param spacing
     */
    public void setSpacing(int spacing) {
        // Also applied without notify; child cells double it into the side padding of their device
        // rows at bind time.
        this.spacing = spacing;
    }

    /**
     * Refresh View According to data
     *
     * @param data
     */
    public void setGroups(List<GameConfigs.PlayerGroup> data) {
        // Stores the caller's list itself, not a copy, so the add, remove and sort helpers change
        // that same list.
        this.groups = data;
        // notify data changed
        this.notifyDataSetChanged();
    }

    public void sortTracks() {
        if (groups == null)
            return;
        // Locking on the list only excludes other code that synchronizes on the same list object;
        // devices are put in their natural ordering.
        synchronized (groups) {
            for (GameConfigs.PlayerGroup g : groups) {
                for (GameConfigs.PlayerGroup2 c : g.items) {
                    Collections.sort(c.getItems());
                }
            }
        }
    }

    //////////////////
    // 重载方法
    @Override
    public int getChildCount(int section) {
        if (groups == null)
            return 0;
        // An out-of-range section reports no children instead of throwing.
        if (section < 0 || section >= groups.size())
            return 0;
        return groups.get(section).items.size();
    }

    @Override
    public int getGroupCount() {
        if (groups == null)
            return 0;
        return groups.size();
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // Every group gets a footer, though FooterViewHolder gives it zero height.
        return true;
    }

    @Override
    public void onBindChildViewHolder(GroupViewHolder holder, int groupIndex, int itemIndex) {
        // Calculate item reference we need to load
        GameConfigs.PlayerGroup group = groups != null ? groups.get(groupIndex) : null;
        // Only a missing list or a null entry skips binding; groupIndex itself must lie within the
        // list for groups.get to succeed.
        if (group == null)
            return;
        // Hook data to UI component
        holder.bindItem(group, groupIndex, itemIndex);
    }

    @Override
    public void onBindFooterViewHolder(FooterViewHolder holder, int groupIndex) {
        // Calculate item reference we need to load
        GameConfigs.PlayerGroup group = groups != null ? groups.get(groupIndex) : null;
        // Passing null as the listener also clears any click listener a reused footer holder had.
        if (group == null)
            return;
        // Hook data to UI component
        holder.bind(group, null);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int groupIndex) {
        // Calculate the Item reference we need to load
        GameConfigs.PlayerGroup group = groups != null ? groups.get(groupIndex) : null;
        if (group == null)
            return;
        // Hook data to UI component
        holder.bind(group, groupIndex);
    }

    /**
     * The holder wraps the inner main_view container, while the holder is stored as the tag of the
     * inflated root view.
     */
    @Override
    public GroupViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Create View object
        View li = LayoutInflater.from(context).inflate(R.layout.item_rv_content, parent, false);
        // 切割容器，方便二段定义
        ViewGroup mainContainer = li.findViewById(R.id.main_view);
        // Generate ViewHolder
        GroupViewHolder holder = new GroupViewHolder(context, mainContainer, parent, ledListener, clickListener, textBtnListener,tbtbListener,rlTextListener);
        // Bind ViewHolder
        li.setTag(holder);
        return holder;
    }

    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // Create View object
        View li = LayoutInflater.from(context).inflate(R.layout.item_rv_footer, parent, false);
        // The footer is sized from the parent's current width and the adapter's item height when
        // it is created.
        FooterViewHolder holder = new FooterViewHolder(parent, li, textColor);
        return holder;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Create View object
        ViewGroup li = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.item_rv_header, parent, false);
        // Generate ViewHolder
        HeaderViewHolder holder = new HeaderViewHolder(
                context, parent, li, textColor, new com.sys.lummic.lxView.ClickListener() {
            @Override
            public void onClickType(final lxTbtbView view, final com.sys.lummic.lxView.ClickType clicked) {
                // The picker's tag is the HeaderViewHolder set in its constructor, so one listener
                // serves every header and reports that holder's last-bound group and index.
                Object tag = view.getTag();
                if (tag instanceof HeaderViewHolder) {
                    HeaderViewHolder holder = (HeaderViewHolder) tag;
                    if (listener != null) {
                        // Triggering Events to Interior
                        listener.onHeaderAction(
                                TrackGroupAdapter.this, holder, holder.group, holder.index, clicked);
                    }
                }
            }
        });
        return holder;
    }

    /**
     * Player slot item ViewHolder
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        // Each building block
        public lxRlTextView partTitleView = null;
        public lxRlTextView partPlayerView = null;
        public lxTbtbView countView = null;
        public Context context = null;
        public GameConfigs.PlayerGroup group = null;
        public final List<TrackRow> rows = new ArrayList<>();
        public GameConfigs.PlayerGroup2 currentItem = null;
        public int groupIndex = -1;
        public int itemIndex = -1;
        public ViewGroup container = null;
        public View.OnClickListener clickListener = null;
        public com.sys.lummic.lxView.OnTapListener textBtnListener = null;
        public com.sys.lummic.lxView.ClickListener ledListener = null;

        /**
         * Builds the three fixed widgets once in the container; device rows are added later by
         * bindItem as the slot needs them.
         */
        public GroupViewHolder(
                Context context,
                ViewGroup vg, ViewGroup parent,
                com.sys.lummic.lxView.ClickListener ledListener,
                View.OnClickListener clickListener,
                com.sys.lummic.lxView.OnTapListener textBtnListener,
                com.sys.lummic.lxView.ClickListener tbtbListener,
                com.sys.lummic.lxView.ClickListener rlTextListener) {
            super(vg);
            this.context = context;
            this.clickListener = clickListener;
            this.textBtnListener = textBtnListener;
            this.ledListener = ledListener;

            this.container = vg;

            //////////////

            partTitleView = lxRlTextView.create(
                    context, vg,
                    context.getString(R.string.ActGm_playerTitle),
                    null,
                    true,
                    R.mipmap.it_nexticon_sel,
                    rlTextListener);
            partPlayerView = lxRlTextView.create(
                    context, vg,
                    context.getString(R.string.ActGm_centerDev),
                    null,
                    true,
                    R.mipmap.it_nexticon_sel,
                    rlTextListener);
            // Device count picker
            countView = lxTbtbView.createWithClickListener(
                    context, vg,
                    context.getString(R.string.ActGm_generalDevCount), true,
                    1, 2, DEFAULT_MAX_COUNT, tbtbListener);

            partTitleView.hitAreasEnabled = true;
            partPlayerView.hitAreasEnabled = true;

            // Tagging the container and each widget with this holder lets the shared listeners
            // find which group and slot was clicked.
            vg.setTag(this);
            partTitleView.setTag(this);
            partPlayerView.setTag(this);
            countView.setTag(this);

        }

        /**
         * Bind the items to the holder
         *
         * @param group
         * @param groupIndex
         * @param itemIndex
         */
        public void bindItem(GameConfigs.PlayerGroup group, int groupIndex, int itemIndex) {
            // Invalid input returns early and keeps the previous binding.
            if (group == null || groupIndex < 0 || itemIndex < 0)
                return;
            this.group = group;
            this.groupIndex = groupIndex;
            this.itemIndex = itemIndex;

            // Pick the slot for this item, if it exists
            currentItem = itemIndex < group.items.size() ? group.items.get(itemIndex) : null;
            // An index past the slot list leaves currentItem null and returns before the widgets
            // change, so they keep their earlier values.
            if (currentItem == null)
                return;

            // Same naming as createNamedGroup; for example group 0, item 1 gives '<default name>
            // 1-2', used when the player has no name.
            String groupPlayerTxt = context.getString(R.string.ActGm_playerDefalut)
                    + " " + (groupIndex + 1) + "-" + (itemIndex + 1);
            // Set device count
            countView.setValueClamped(currentItem.items.size());
            // Player name, or the default name
            partTitleView.setValue(
                    (currentItem.player == null || TextUtils.isEmpty(currentItem.player.devName)) ?
                            groupPlayerTxt : currentItem.player.devName
            );
            // Center light settings
            GameConfigs.PianoDevice cntDev = currentItem.getCenterItem();
            partPlayerView.setValue(cntDev != null ? cntDev.devName : null);

            // Remove rows beyond the slot's device count
            for (int i = rows.size() - 1; i >= currentItem.items.size(); i--) {
                // Trims surplus rows from the end so the remaining indices stay valid; five rows
                // bound to a three-device slot removes rows 4 and then 3.
                rows.remove(i).remove(container);
            }
            // Go through the data and create views that are not enough
            for (int i = 0; i < currentItem.items.size(); i++) {
                // Existing rows are reused in order and only missing ones are built; every row is
                // then rebound to its device.
                TrackRow item = i < rows.size() ? rows.get(i) : null;
                if (item == null) {
                    // Create a new one
                    item = new TrackRow(context, container, ledListener, clickListener, textBtnListener);
                    // Adding a row
                    rows.add(item);
                }
                // The data is loading again
                GameConfigs.PianoDevice device = currentItem.items.get(i);
                item.bindTrack(currentItem, device, i);
            }

            // Calculate the height of each row
            final float boxWidth = getItemWidth(TrackGroupAdapter.this);
            final float boxHeight = getItemHeight(TrackGroupAdapter.this);
            // Device rows are inset by twice the spacing on the left and right: spacing 10 and
            // item width 1000 give rows at left 20 with width 960.
            final float padding = getSpacing(TrackGroupAdapter.this) * 2;
            // Title, center device and count rows
            AppUtils.setFrameMargins(
                    0, 0,
                    boxWidth, boxHeight,
                    partTitleView);
            // Fixed rows sit at 0, h and 2h and device rows follow from 3h, one h apart; with h
            // 100 and two devices the rows sit at 300 and 400 and the stack ends at 500.
            float curTop = 0 + boxHeight;
            AppUtils.setFrameMargins(
                    0, curTop,
                    boxWidth, boxHeight,
                    partPlayerView);
            curTop = curTop + boxHeight;
            AppUtils.setFrameMargins(
                    0, curTop,
                    boxWidth, boxHeight,
                    countView);
            // Device rows below
            curTop = curTop + boxHeight;
            TrackRow row = null;
            for (TrackRow r : rows) {
                r.layout(padding, curTop, boxWidth - padding * 2, boxHeight);
                curTop = curTop + boxHeight;
                row = r;
                // Rows are reused, so every divider is made visible again before only the last one
                // is hidden.
                r.divider.setVisibility(View.VISIBLE);
            }
            // Hide the last divider
            if (row != null) {
                row.divider.setVisibility(View.GONE);
            }

            // Rounded background for the whole item
            AppUtils.setRoundBackground(0xffffffff, 0, 0x80666666, boxHeight * 0.25f, container);
            // Size the container to fit all rows
            final float footerHeight = curTop;
            // The container takes the full item width and the total stacked height reached after
            // the last row.
            float rHei = boxWidth;
            ViewFactory.setSize(rHei, footerHeight, container);

        }
    }

    /**
     * One device row of a slot
     */
    public static class TrackRow {
        // Row container
        public ViewGroup container;
        // Left track number
        public TextView indexText;
        // Device name
        public TextView nameText;
        // LED color view
        public lxLed8x8View ledView;
        // Right mini-button
        public lxHTextBtn button;
        // Bottom split line
        public FrameLayout divider;
        // Reference Data
        public Context context = null;
        public GameConfigs.PlayerGroup2 group = null;
        public GameConfigs.PianoDevice item = null;
        /**
         * Zero-based position within the slot; indexText shows it one-based.
         */
        public int index = 0;
        public float gap = 0;

        /**
         * Constructor
         *
         * @param context
         * @param parent
         */
        public TrackRow(Context context, ViewGroup parent,
                         com.sys.lummic.lxView.ClickListener ledListener,
                         View.OnClickListener clickListener, com.sys.lummic.lxView.OnTapListener textBtnListener) {
            this.context = context;
            // Create content
            container = ViewFactory.createFrame(context, parent, Color.TRANSPARENT);
            indexText = ViewFactory.createTextView(
                    context, container, null,
                    0xff626262, 0x80626262, Color.WHITE, null);
            nameText = ViewFactory.createTextView(
                    context, container, null,
                    0xff626262, 0x80626262, Color.WHITE, clickListener);
            ledView = lxLed8x8View.create(
                    context, container, null,
                    ledListener);
            button = lxHTextBtn.createWithTextLeft(
                    context, container, R.mipmap.it_nextsound_sel, R.mipmap.it_nextsound_sel,
                    null,
                    0xff626262, 0x80626262, true, textBtnListener);
            divider = ViewFactory.createFrame(context, container, 0x80666666);
            button.setIconScl(0.5f, 1);
            button.setGy(1);
            // Set up label click events to identify line items
            nameText.setTag(this);
            // The tag lets the shared listeners recover this row and, through it, the bound slot
            // and device.
            ledView.setTag(this);
            button.setTag(this);
        }

        /**
         * Remove row
         *
         * @param parent
         */
        public void remove(ViewGroup parent) {
            // Detaches the five child views and then the row container from the slot's container;
            // bindItem also drops the row from its list.
            container.removeView(indexText);
            container.removeView(nameText);
            container.removeView(ledView);
            container.removeView(button);
            container.removeView(divider);
            parent.removeView(container);
        }

        /**
         * Layout track rows
         *
         * @param left
         * @param top
         * @param width
         * @param height
         */
        public void layout(float left, float top, float width, float height) {
            // Width of the (hidden) track number
            float padding = 0.7f * height * 0f;
            // With width 960 and height 100: the name is 301 wide at 0, the LED 50 wide at 301,
            // and the button runs from 401 to the right edge with width 559, since a full height
            // is reserved after the name.
            float nameWidth = (width - height) * 0.35f;
            float ledWidth = 0.5f * height;
            gap = 0.4f * height;
            // Set the bounding box of a pivot container
            AppUtils.setFrameMargins(
                    left, top,
                    width, height,
                    container);
            // layout track no.
            AppUtils.setFrameMargins(
                    0, 0,
                    padding, height,
                    indexText);
            // layout Name
            float nameLeft = padding + 0;
            AppUtils.setFrameMargins(
                    nameLeft, 0,
                    nameWidth, height,
                    nameText);
            // layout LedView
            float ledLeft = nameLeft + nameWidth;
            AppUtils.setFrameMargins(
                    ledLeft, 0,
                    ledWidth, height,
                    ledView);
            // Button takes the remaining width
            float textW = (width - padding - nameWidth - height);
            AppUtils.setFrameMargins(
                    ledLeft + height, 0,
                    textW, height,
                    button);
            // Bottom track along delimitation
            AppUtils.setFrameMargins(
                    0, height - 1,
                    width,
                    1,
                    divider);
            // Track No. font size 
            final float fontSize = height * 0.3f;
            // Text is 0.3 of the row height, e.g. 30 px for a 100 px row.
            indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            // Internal text font size
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            // The index text is laid out with zero width and then hidden, so rows show no number.
            indexText.setVisibility(View.GONE);
        }

        /**
         * Data Binding
         *
         * @param group
         * @param item
         * @param index
         */
        public void bindTrack(
                GameConfigs.PlayerGroup2 group,
                GameConfigs.PianoDevice item, int index) {
            // Invalid input keeps the previous binding; refresh reads the bound item, so it relies
            // on an earlier successful bindTrack.
            if (group == null || item == null || index < 0)
                return;
            this.group = group;
            this.item = item;
            this.index = index;
            // Refresh UI data
            refresh();
        }

        /**
         * Refresh UI data
         */
        public void refresh() {
            // The name is a fixed prefix plus the device number, the button shows the ring
            // option's tid and the LED shows the device color.
            indexText.setText("" + (index + 1));
            String name = "Glowbit" + " " + (item.devNo);
            nameText.setText(name);
            button.setText(item.ringOption.tid);
            ledView.set(item.color);
        }

        /**
         * Updates only the name text from the bound device's devNo, leaving the index, button and
         * LED as they are.
         */
        public void refreshName(){
            String name = "Glowbit" + " " + (item.devNo);
            nameText.setText(name);
        }
    }

    /**
     * Group header ViewHolder
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        // Each building block
        public TextView titleText = null;
        public lxTbtbView countView = null;

        public Context context = null;
        public GameConfigs.PlayerGroup group = null;
        public int index = -1;

        /**
         * Width is the parent's width minus the spacing on both sides and height is the item
         * height, both read once here, so later size or spacing changes do not reach existing
         * headers; a parent not yet laid out reports width 0.
         */
        public HeaderViewHolder(
                Context context, ViewGroup parent,
                ViewGroup vg, int textColor,com.sys.lummic.lxView.ClickListener listener) {
            super(vg);
            this.context = context;
            // Obtain component reference
            titleText = vg.findViewById(R.id.item_header_title);
            titleText.setTextColor(textColor);
            // Counter component
            countView = lxTbtbView.createWithClickListener(
                    context, vg,
                    context.getString(R.string.ActGm_devGoundCount), true,
                    1,1, DEFAULT_MAX_COUNT, listener);
            countView.setIdnPdScl(0);
            countView.setTag(this);
            // Content width
            final float rWid = (float) parent.getWidth();
            final float rHei = (float) parent.getHeight();
            final float lSize = getItemHeight(TrackGroupAdapter.this);
            final float realWid = rWid - getSpacing(TrackGroupAdapter.this) * 2;
            ViewFactory.setSize(realWid, lSize, vg);

            // Layout
            ViewFactory.setBounds(0, 0,
                    realWid * 0.5f, lSize, titleText);
            // The picker spans the full width, overlapping the title, which takes the left half.
            ViewFactory.setBounds(0, 0,
                    realWid, lSize, countView);

            // font size
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lSize * 0.33f);

            new StringBuilder().append("MyHeaderViewHolder: ").append(getSpacing(TrackGroupAdapter.this))
                    .append("  ").append(rWid)
                    .append("  ").append(rHei);
        }

        public void bind(GameConfigs.PlayerGroup group, int groupIndex) {
            if (group == null)
                return;
            this.group = group;
            this.index = groupIndex;
            // Set text
            String title = String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), groupIndex + 1);
            // The picker text comes from a format string filled with the one-based group number,
            // and its value is the group's slot count.
            countView.setText(title);
            // Counter values
            countView.setValueClamped(this.group.items.size());
        }

        /**
         * Sets the picker value directly, within the picker's range, without changing the bound
         * group or index.
         */
        public void setCount(int newCount) {
            countView.setValueClamped(newCount);
        }
    }

    /**
     * Group footer ViewHolder
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        // Each building block
        public TextView footerText = null;

        public FooterViewHolder(
                ViewGroup parent, final View li, int textColor) {
            super(li);
            this.footerText = li.findViewById(R.id.item_footer_title);
            this.footerText.setTextColor(textColor);
            // Content width
            final float rWid = (float) parent.getWidth();
            final float rHei = (float) parent.getHeight();
            // The item height is multiplied by zero, so the footer takes no vertical space and its
            // text size is zero as well.
            final float lSize = getItemHeight(TrackGroupAdapter.this) * 0f;
            final float realWid = rWid - getSpacing(TrackGroupAdapter.this) * 2;
            ViewFactory.setSize(realWid, lSize, li);

            // Layout
            ViewFactory.setBounds(0, 0,
                    realWid * 0.5f, lSize, footerText);

            // font size
            footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lSize * 0.33f);
        }

        public void bind(GameConfigs.PlayerGroup group, View.OnClickListener clickListener) {
            if (group == null)
                return;
            // The text is cleared on every bind; the group is only checked for null.
            footerText.setText(null);
            footerText.setOnClickListener(clickListener);
        }
    }

    /**
     * Action kinds carried by onItemAction.
     */
    public enum EditAction {
        TilSub, TilAdd,
        DevSub, DevAdd,
        ColSub, ColAdd,
        PlyName, PlyCol, SoundId;

        /**
         * Returns a new array on each call listing all nine constants in declaration order, the
         * same content as values().
         */
        public static EditAction[] allActions() {
            EditAction[] data = {
                    TilSub, TilAdd,
                    DevSub, DevAdd,
                    ColSub, ColAdd,
                    PlyName, PlyCol,
                    SoundId
            };
            return data;
        }
    }

}
