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

import java.util.List;
import java.util.Locale;

/**
 * Player groups of ActCfgRandom (mode 0: each player has a list of colours and a stepper for how
 * many) and ActCfgRunTms (mode 1: one colour per player). One section per group: a header with
 * the group's player count, then one cell per player with, when showCount is on, a stepper for the
 * player's pod count, and a row with the player's name, colours and sound. No footers.
 */
public class GroupAdapter2 extends SectionedAdapter<GroupAdapter2.HeaderViewHolder, GroupAdapter2.ContentViewHolder, RecyclerView.ViewHolder> {
    public static final String TAG = "lxGroupApt2";
    public static final int MAX_COUNT = 50;

    public enum ActionType {
        TilSub, TilAdd,
        DevSub, DevAdd,
        ColSub, ColAdd,
        PlyName, PlyCol,
        SoundId
    }

    public interface Listener {
        void onItemAction(GroupAdapter2 adapter, ContentViewHolder holder, GameConfigs.PlayerGroup2 group, int groupIndex, int itemIndex, ActionType type);

        void onHeaderAction(GroupAdapter2 adapter, HeaderViewHolder holder, GameConfigs.PlayerGroup2 group, int groupIndex, com.sys.lummic.lxView.ClickType type);
    }

    public Context context;
    public RecyclerView recyclerView;
    public List<GameConfigs.PlayerGroup2> groups = null;
    public int mode;
    public int textColor;
    public Listener listener;
    public com.sys.lummic.lxView.ClickListener tbtbListener;
    public com.sys.lummic.lxView.ClickListener rlListener;
    public int spanCount = 1;
    public boolean showCount = false;
    public float itemWidth = 0;
    public float itemHeight = 0;
    public int itemSpacing = 0;

    public GroupAdapter2(Context context, RecyclerView recyclerView, int mode, int textColor, Listener listener,
                         com.sys.lummic.lxView.ClickListener tbtbListener, com.sys.lummic.lxView.ClickListener rlListener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.mode = mode;
        this.textColor = textColor;
        this.listener = listener;
        this.tbtbListener = tbtbListener;
        this.rlListener = rlListener;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Read when cells are bound: the caller notifies the adapter after changing it.
     */
    public void setShowCount(boolean show) {
        this.showCount = show;
    }

    public void setItemSize(float width, float height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
    }

    /**
     * Keeps the caller's list, so adding and removing groups here changes it.
     */
    public void setGroups(List<GameConfigs.PlayerGroup2> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * -1 for a null group, -2 when no list is set. The adapter is notified.
     */
    public int addGroup(GameConfigs.PlayerGroup2 group) {
        if (group == null) return -1;
        if (groups == null) return -2;
        groups.add(group);
        notifyDataSetChanged();
        return 0;
    }

    /**
     * A copy of the first group through JSON, its names cleared so the cells give it default
     * names for its own position. Null when there is no first group. Not added to the list.
     */
    public GameConfigs.PlayerGroup2 cloneFirstGroup() {
        if (groups == null || groups.isEmpty()) return null;
        GameConfigs.PlayerGroup2 first = groups.get(0);
        int kind = first.getFirstHeight();
        if (kind < 0) return null;
        GameConfigs.PlayerGroup2 group = new GameConfigs.PlayerGroup2();
        group.fromJson(first.toJson(), kind);
        if (group.player != null) group.player.devName = null;
        for (GameConfigs.PianoDevice dev : group.items) dev.devName = null;
        return group;
    }

    /**
     * The last group goes only while more than one is left. The adapter is notified.
     */
    public int removeLastGroup() {
        if (groups == null) return -1;
        if (groups.size() > 1) groups.remove(groups.size() - 1);
        notifyDataSetChanged();
        return 0;
    }

    /**
     * Keeps only the first group.
     */
    public int clearGroups() {
        if (groups == null) return -1;
        while (groups.size() > 1) groups.remove(groups.size() - 1);
        notifyDataSetChanged();
        return 0;
    }

    /**
     * Players across all groups.
     */
    public int countAllItems() {
        int count = 0;
        if (groups == null) return count;
        for (GameConfigs.PlayerGroup2 g : groups) count += g.items.size();
        return count;
    }

    /**
     * Pods across all groups: the sum of the players' devCount.
     */
    public int sumItemValues() {
        int count = 0;
        if (groups == null) return count;
        for (GameConfigs.PlayerGroup2 g : groups)
            for (GameConfigs.PianoDevice d : g.items) count += d.devCount;
        return count;
    }

    /**
     * Cell rows across all groups, spanCount cells a row.
     */
    public int getDeviceRowCount() {
        int rows = 0;
        if (groups == null) return rows;
        for (GameConfigs.PlayerGroup2 g : groups) rows += (g.items.size() + spanCount - 1) / spanCount;
        return rows;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildCount(int section) {
        return groups != null ? groups.get(section).items.size() : 0;
    }

    @Override
    public boolean hasFooter(int section) {
        return false;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_rv_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(context)) {
        };
    }

    @Override
    public ContentViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv_content, parent, false);
        ContentViewHolder holder = new ContentViewHolder((ViewGroup) view.findViewById(R.id.main_view));
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int section) {
        holder.bind(groups.get(section), section);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    public void onBindChildViewHolder(ContentViewHolder holder, int section, int position) {
        holder.bind(groups.get(section), section, position);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup view;
        public TextView titleView;
        public lxTbtbView countView;
        public GameConfigs.PlayerGroup2 group = null;
        public int groupIndex = -1;

        public HeaderViewHolder(ViewGroup view) {
            super(view);
            this.view = view;
            titleView = view.findViewById(R.id.item_header_title);
            titleView.setTextColor(textColor);
            // Plus and minus add or drop a player of this group, through the screen's listener.
            countView = lxTbtbView.create(context, view, context.getString(R.string.ActGm_devGoundCount),
                    true, 1, 1, MAX_COUNT, new com.sys.lummic.lxView.ClickListener() {
                        @Override
                        public void onClickType(lxTbtbView v, com.sys.lummic.lxView.ClickType type) {
                            if (listener != null)
                                listener.onHeaderAction(GroupAdapter2.this, HeaderViewHolder.this, group, groupIndex, type);
                        }
                    });
            countView.setIdnPdScl(0);
            countView.setTag(this);
        }

        public void bind(GameConfigs.PlayerGroup2 group, int groupIndex) {
            this.group = group;
            this.groupIndex = groupIndex;
            ViewFactory.setViewSize(itemWidth, itemHeight, view);
            ViewFactory.setViewBounds(0, 0, itemWidth / 2, itemHeight, titleView);
            ViewFactory.setViewBounds(0, 0, itemWidth, itemHeight, countView);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.33f);
            countView.setText(String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), groupIndex + 1));
            countView.setValueClamped(group.items.size());
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup mainView;
        public FrameLayout container;
        /** Mode 0: how many colours the player has. */
        public lxTbtbView limitView;
        /** With showCount: the player's pod count. */
        public lxTbtbView countView;
        /** The player's name (title), colours (middle cells) and sound (value). */
        public lxRlTextView nameView;
        public GameConfigs.PlayerGroup2 group = null;
        public GameConfigs.PianoDevice item = null;
        public int groupIndex = -1;
        public int itemIndex = -1;

        public ContentViewHolder(ViewGroup mainView) {
            super(mainView);
            this.mainView = mainView;
            container = new FrameLayout(context);
            mainView.addView(container);
            limitView = lxTbtbView.create(context, container, context.getString(R.string.ActGm_ledCount),
                    true, 1, 1, GameConfigs.colorOptions.size(), tbtbListener);
            countView = lxTbtbView.create(context, container, context.getString(R.string.ActGm_generalDevCount),
                    true, 1, 1, MAX_COUNT, tbtbListener);
            nameView = lxRlTextView.create(context, container, context.getString(R.string.ActGm_playerDefalut), null,
                    false, R.mipmap.it_nextsound_sel, rlListener);
            nameView.hitAreasEnabled = true;
            nameView.setGridLimits(5, GameConfigs.colorOptions.size());
            nameView.setMidColorVsb(true);
            // The screen's listeners find the holder through these tags.
            container.setTag(this);
            limitView.setTag(this);
            countView.setTag(this);
            nameView.setTag(this);
        }

        public void bind(GameConfigs.PlayerGroup2 group, int groupIndex, int itemIndex) {
            this.group = group;
            this.groupIndex = groupIndex;
            this.itemIndex = itemIndex;
            item = group.items.get(itemIndex);

            // Rows of itemHeight: the colour count (mode 0), the pod count (showCount), the player.
            float y = 0;
            limitView.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
            if (mode == 0) {
                ViewFactory.setViewBounds(0, y, itemWidth, itemHeight, limitView);
                y += itemHeight;
            }
            countView.setVisibility(showCount ? View.VISIBLE : View.GONE);
            if (showCount) {
                ViewFactory.setViewBounds(0, y, itemWidth, itemHeight, countView);
                y += itemHeight;
            }
            ViewFactory.setViewBounds(0, y, itemWidth, itemHeight, nameView);
            y += itemHeight;
            ViewFactory.setViewSize(itemWidth, y, mainView);
            AppUtils.setRoundBackground(0xffffffff, 0, 0x80666666, itemHeight * 0.25f, mainView);

            if (TextUtils.isEmpty(item.devName)) {
                // Kept in the model so the name stays on later binds and saves, e.g. "Guest 1-2".
                item.devName = context.getString(R.string.ActGm_playerDefalut) + " " + (groupIndex + 1) + "-" + (itemIndex + 1);
            }
            nameView.setText(item.devName);
            if (mode == 0) {
                nameView.setCells(item.colors);
                limitView.setValueClamped(item.colors.size());
            } else {
                nameView.setCell(item.color);
            }
            countView.setValueClamped(item.devCount);
            nameView.setValue(context.getString(item.ringOption.tid));
        }
    }
}
