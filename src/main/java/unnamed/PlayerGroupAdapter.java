/*
 * Displays groups of players in a sectioned RecyclerView, where each group has a header with a
 * count control, one card per player listing that player's devices, and a footer of zero height.
 * The list of groups is shared by reference with the caller, and the add, remove, sort and
 * default-building methods change it directly. Binding reads cell width, cell height and spacing,
 * so setCellSize and setSpacing need to be called before holders are created or bound. Card layout
 * and measureHeight use the same arithmetic: a title row, a count row and one row per device. Taps
 * on view parts reach the listener objects passed to the constructor, and header count clicks go
 * to GroupListener.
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PlayerGroupAdapter extends SectionedAdapter<PlayerGroupAdapter.HeaderViewHolder, PlayerGroupAdapter.ItemViewHolder, PlayerGroupAdapter.FooterViewHolder>
{
    public static final String TAG = "lxMryGroupApt";
    public static final int MAX_COUNT      = 50;
    public static final int DEFAULT_SPAN   = 2;

    public interface GroupListener
    {
        /**
         * Called from the header count control's click handler with the group and position that
         * HeaderViewHolder.bind stored.
         */
        void onHeaderAction(PlayerGroupAdapter adapter, HeaderViewHolder holder, GameConfigs.PlayerGroup group, int modePos, com.sys.lummic.lxView.ClickType clickType);
        void onChildAction(PlayerGroupAdapter adapter, ItemViewHolder holder, GameConfigs.PlayerGroup group, int modePos, int position, ActionType actionType);
    }

    public enum ActionType {
        TilSub,
        TilAdd,
        DevSub,
        DevAdd,
        ColSub,
        ColAdd,
        PlyName,
        PlyCol,
        SoundId;
        /**
         * Returns a new array in declaration order each time, so callers may change it without
         * touching the enum.
         */
        public static ActionType[] allValues() {
            return new ActionType[] {
                    TilSub,
                    TilAdd,
                    DevSub,
                    DevAdd,
                    ColSub,
                    ColAdd,
                    PlyName, PlyCol, SoundId};
        }
    }

    // ---- Cfguration ----
    public GroupListener                 listener    = null;
    public com.sys.lummic.lxView.OnTapListener      textButtonListener  = null;
    public com.sys.lummic.lxView.ClickListener      toolbarListener     = null;
    public com.sys.lummic.lxView.ClickListener    richTextListener    = null;
    public com.sys.lummic.lxView.ClickListener    ledListener         = null;
    public View.OnClickListener            clickListener   = null;
    public Context                         context     = null;
    public List<GameConfigs.PlayerGroup>  groups      = null;
    public RecyclerView                    recyclerView = null;
    public int                             mode        = 1;
    public int                             spacing     = 0;
    public int                             textColor;
    public boolean                         locked     = false;
    public float                           cellWidth   = 0;
    public float                           cellHeight  = 0;
    public float                           baseWidth   = 1080;
    public float                           baseHeight  = 300;

    /**
     * Only stores references. The groups list stays null until setGroups, so the counting and
     * editing methods return their empty or error values until then.
     */
    public PlayerGroupAdapter(Context ctx, RecyclerView rv, int pTextColor,
                              com.sys.lummic.lxView.ClickListener aLedClkLs, GroupListener gl,
                              View.OnClickListener aSoundClkLs, com.sys.lummic.lxView.OnTapListener aBtnLs,
                              com.sys.lummic.lxView.ClickListener aCountBtnLs, com.sys.lummic.lxView.ClickListener aTitVls)
    {
        super();
        context             = ctx;
        recyclerView        = rv;
        listener            = gl;
        clickListener       = aSoundClkLs;
        textButtonListener  = aBtnLs;
        toolbarListener   = aCountBtnLs;
        richTextListener    = aTitVls;
        ledListener         = aLedClkLs;
        textColor           = pTextColor;
    }

    public static float getCellWidth(PlayerGroupAdapter adapter)
    {
        return adapter.cellWidth;
    }
    public static float getCellHeight(PlayerGroupAdapter adapter)
    {
        return adapter.cellHeight;
    }
    public static int getSpacing(PlayerGroupAdapter adapter)
    {
        return adapter.spacing;
    }

    /**
     * Returns -1 for a null group, -2 when no list has been set, and 0 after appending. The
     * RecyclerView is not notified, so the caller has to refresh it.
     */
    public int addGroup(GameConfigs.PlayerGroup group)
    {
        if (group == null)
        {
            return -1;
        }
        if (groups == null)
        {
            return -2;
        }
        groups.add(group);
        return 0;
    }
    /**
     * Visits each attached child and reads the ItemViewHolder tag that onCreateChildViewHolder put
     * on the inflated root; any other tag gives null.
     */
    public void markChildTags()
    {
        if (recyclerView == null)
        {
            return;
        }
        final int childNum = recyclerView.getChildCount();
        RecyclerView.ViewHolder rHd;
        View ch;
        for( int i = 0; i < childNum; i ++ )
        {
            ch = recyclerView.getChildAt(i);
            if (ch == null)
            {
                continue;
            }
            rHd = ch.getTag() instanceof PlayerGroupAdapter.ItemViewHolder ?
                    (PlayerGroupAdapter.ItemViewHolder)ch.getTag() : null;
        }
    }
    /**
     * Copies the first group's players into a new group named for the next group number. With two
     * groups, the copies are named with the default player label plus "3-1", "3-2", and so on.
     */
    public GameConfigs.PlayerGroup buildDefaultGroup(Context ctx)
    {
        if (ctx == null || groups == null || groups.isEmpty())
        {
            return null;
        }
        final int nGp = getGroupCount();
        GameConfigs.PlayerGroup res = new GameConfigs.PlayerGroup();
        GameConfigs.PlayerGroup2 chd;
        int i = 0;
        String sno;

        for (GameConfigs.PlayerGroup2 itemA: groups.get(0).items)
        {
            // The counter moves before the skip check, so a skipped player leaves a gap in the
            // numbering. If the second player is skipped, the names run 3-1, 3-3.
            i ++;
            sno = ctx.getString(R.string.ActGm_playerDefalut) + " " + (nGp+1) + "-" + i;
            chd = new GameConfigs.PlayerGroup2();
            final int first = itemA.getFirstHeight();
            if (first < 0)
            {
                continue;
            }
            // The copy is rebuilt from the source player's JSON together with its first height
            // value, so it shares no objects with the original.
            chd.fromJson(itemA.toJson(), first);
            if (chd.player != null)
            {
                chd.player.devName = sno;
            }
            res.addPlayer(chd);
        }
        return res;
    }

    /**
     * Returns 0 even when the list is already empty, and -1 only when no list has been set.
     */
    public int removeLastGroup()
    {
        if (groups == null)
        {
            return -1;
        }
        else if (groups.size() > 0)
        {
            groups.remove(groups.size() -1);
        }
        return 0;
    }
    public int keepFirstGroup()
    {
        if (groups == null)
        {
            return -1;
        }
        else if (groups.size() > 1)
        {
            // The first group is kept aside before clear() so that it survives and ends up as the
            // only entry.
            GameConfigs.PlayerGroup mGr = groups.remove(0);
            groups.clear();
            groups.add(mGr);
        }
        return 0;
    }
    /**
     * Predicts the total pixel height of the list from the same row counts that
     * ItemViewHolder.bind lays out. Take spacing 4 and tHeight 100, with one group whose players
     * have 3 and 1 devices. The header gives 108, the players give 504 and 304, and the result is
     * 916 + 1 = 917.
     */
    public int measureHeight(float tHeight)
    {
        if (groups == null)
        {
            return 0;
        }
        int res = 0;
        for (GameConfigs.PlayerGroup ite: groups)
        {

//            - header -
            res += spacing * 2 + tHeight;
            for (GameConfigs.PlayerGroup2 itemA: ite.items)
            {
//            - a item -
                res += (tHeight) * (itemA.getItems().size() + 2) + spacing;
            }
        }
        return res + 1;
    }
    public int getMode()
    {
        return mode;
    }
    /**
     * Counts entries in each player's getItems() list, while sumItemValues adds up devCount values
     * instead.
     */
    public int countItems()
    {
        int sum = 0;
        if (groups == null)
        {
            return sum;
        }
        for (GameConfigs.PlayerGroup ite: groups)
        {
            for (GameConfigs.PlayerGroup2 itemA: ite.items)
            {
                sum += itemA.getItems().size();
            }
        }
        return sum;
    }
    public int sumItemValues()
    {
        int sum = 0;
        if (groups == null)
        {
            return sum;
        }
        for (GameConfigs.PlayerGroup ite: groups)
        {
            for (GameConfigs.PlayerGroup2 itemA: ite.items)
            {
                for (GameConfigs.PianoDevice itemC: itemA.items)
                {
                    sum += itemC.devCount;
                }
            }
        }
        return sum;
    }
    public boolean isLocked()
    {
        return locked;
    }

    public void setTextColor(int txCl)
    {
        textColor = txCl;
        notifyDataSetChanged();
    }
    public void setCellSize(float w, float h)
    {
        cellWidth   = w;
        cellHeight  = h;
    }
    public void setSpacing(int sq)
    {
        spacing = sq;
    }
    public void setGroups(List<GameConfigs.PlayerGroup> mMry)
    {
        groups = mMry;
        notifyDataSetChanged();
    }
    /**
     * Locks on the shared list so that other code synchronizing on it cannot change the groups
     * while each player's list is sorted by its natural ordering.
     */
    public void sortItems()
    {
        if (groups == null)
        {
            return;
        }
        synchronized (groups)
        {
            for (GameConfigs.PlayerGroup ite: groups)
            {
                for (GameConfigs.PlayerGroup2 itemA: ite.items)
                {
                    Collections.sort(itemA.getItems());
                }
            }
        }
    }
    @Override
    public int getChildCount(int groupPosition)
    {
        // Out-of-range group positions count as having no children, rather than causing an
        // exception.
        return groups == null || groupPosition < 0 || groupPosition >= groups.size() ? 0 : groups.get(groupPosition).items.size();
    }
    @Override
    public int getGroupCount()
    {
        return groups == null ? 0 : groups.size();
    }
    @Override
    public boolean hasFooter(int dat)
    {
        // Every group reports a footer, even though FooterViewHolder gives it zero height.
        return true;
    }

    @Override
    public void onBindChildViewHolder(ItemViewHolder holder, int groupPosition, int position)
    {
        final GameConfigs.PlayerGroup dsto = groups != null ? groups.get(groupPosition) : null;
        if (dsto == null)
        {
            return;
        }
        holder.bind(dsto, groupPosition, position);
    }
    @Override
    public void onBindFooterViewHolder(FooterViewHolder holder, int groupPosition)
    {
        final GameConfigs.PlayerGroup dsto = groups != null ? groups.get(groupPosition) : null;
        if (dsto == null)
        {
            return;
        }
        holder.bind(dsto, null);
    }
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int groupPosition)
    {
        final GameConfigs.PlayerGroup dsto = groups != null ? groups.get(groupPosition) : null;
        if (dsto == null)
        {
            return;
        }
        holder.bind(dsto, groupPosition);
    }

    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int resId)
    {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_rv_footer, parent, false);
        // The text colour is captured at creation, so later setTextColor calls affect only holders
        // created afterwards.
        return new FooterViewHolder(parent, itemView, textColor);
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int resId)
    {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_rv_content, parent, false);
        // The holder wraps the inner main_view container, not the inflated root. The tag goes on
        // the root so code walking the RecyclerView's children can get the holder back.
        final ItemViewHolder r = new ItemViewHolder(context, itemView.findViewById(R.id.main_view), parent,
                ledListener, clickListener, textButtonListener, toolbarListener, richTextListener);
        itemView.setTag(r);
        return r;
    }
    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int resId)
    {
        final ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_rv_header, parent, false);
        // The header click listener finds the holder through the count view's tag, so group and
        // position reflect the latest bind and not the holder's creation.
        return new HeaderViewHolder(context, parent, itemView, textColor, new com.sys.lummic.lxView.ClickListener()
        {
            @Override
            public void onClickType(lxTbtbView pt, com.sys.lummic.lxView.ClickType para)
            {
                Object tobj = pt.getTag();
                HeaderViewHolder ho = (tobj instanceof HeaderViewHolder) ? (HeaderViewHolder)tobj : null;
                if (ho == null)
                {
                    return;
                }
                if (listener != null)
                {
                    listener.onHeaderAction(PlayerGroupAdapter.this, ho, ho.group, ho.position, para);
                }
            }
        });
    }

    /**
     * Holds a group title and a count control that shows how many players the bound group has.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public Context                 context     = null;
        public TextView                titleText   = null;
        public lxTbtbView              countView   = null;

        public GameConfigs.PlayerGroup group = null;
        public int position = -1;

        /**
         * Sizes itself from the parent's width at creation time: the width is the parent width
         * minus twice the spacing, and the height is one cell. The title takes the left half, the
         * count view the full width, and the title text is 33% of the cell height.
         */
        public HeaderViewHolder(Context ctx, ViewGroup parents, ViewGroup type, int aTextColor, com.sys.lummic.lxView.ClickListener ls)
        {
            super(type);
            context     = ctx;
            titleText   = type.findViewById(R.id.item_header_title);
            titleText.setTextColor(aTextColor);
            countView   = lxTbtbView.createWithClickListener(ctx, type, context.getString(R.string.ActGm_devGoundCount),
                    true, 1, 1, MAX_COUNT, ls);
            countView.setIdnPdScl(0);
            // This tag is what the adapter's header click listener reads to find the holder.
            countView.setTag(this);
            // size
            final float pw  = parents.getWidth();
            final float ph  = parents.getHeight();
            final float h   = getCellHeight(PlayerGroupAdapter.this);
            final float w   = pw - getSpacing(PlayerGroupAdapter.this) * 2;
            ViewFactory.setSize(w, h, type);
            ViewFactory.setBounds(0, 0, w / 2, h, titleText);
            ViewFactory.setBounds(0, 0, w, h, countView);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*0.33f);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("MyHeaderViewHolder: ").append(getSpacing(PlayerGroupAdapter.this))
                    .append("  ").append(pw)
                    .append("  ").append(ph);
        }

        public void bind(GameConfigs.PlayerGroup g, int gPos)
        {
            if (g == null)
            {
                return;
            }
            group = g;
            position  = gPos;
            String dgTxt = "";
            // Group numbers shown to the user start at 1, so position 0 appears as 1 in the
            // formatted title.
            dgTxt = String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), gPos+1);
            countView.setText(dgTxt);
            countView.setValueClamped(group.items.size());
        }
        public void setCount(int count)
        {
            countView.setValueClamped(count);
        }
    }

    /**
     * Footer whose height is forced to zero, so it takes no vertical space in the list.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public TextView footerText = null;

        public FooterViewHolder(ViewGroup parents, View type, int aTextColor)
        {
            super(type);
            footerText = type.findViewById(R.id.item_footer_title);
            footerText.setTextColor(aTextColor);
            // size
            final float pw  = parents.getWidth();
            final float ph  = parents.getHeight();
            // Multiplying by zero gives a zero height and a zero text size for every footer.
            final float h   = getCellHeight(PlayerGroupAdapter.this) * 0;
            final float w   = pw - getSpacing(PlayerGroupAdapter.this) * 2;
            ViewFactory.setSize(w, h, type);
            ViewFactory.setBounds(0, 0, w / 2f, h, footerText);
            footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*0.33f);
        }

        public void bind(GameConfigs.PlayerGroup g, View.OnClickListener ls)
        {
            if (g == null)
            {
                return;
            }
            // Clears the text and attaches the given listener. The adapter passes null, so the
            // footer ends up with no click handler.
            footerText.setText(null);
            footerText.setOnClickListener(ls);
        }
    }

    /**
     * One card per player: a title row, a device-count row, then one ItemRow per device. Rows are
     * reused across binds.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder
    {
        public Context                 context     = null;
        public GameConfigs.PlayerGroup group     = null;
        public ViewGroup               container   = null;
        public View.OnClickListener    rowListener = null;
        public com.sys.lummic.lxView.OnTapListener textButtonListener = null;
        public com.sys.lummic.lxView.ClickListener            ledListener = null;
        public lxRlTextView   titleView = null;
        public lxTbtbView              countView   = null;
        /**
         * Kept in step with the bound player's device list by bind, which trims or grows it to
         * that list's size.
         */
        public final List<ItemRow> rows = new ArrayList<>();

        public GameConfigs.PlayerGroup2 item        = null;
        public int            groupIndex  = -1;
        public int            itemIndex   = -1;

        public ItemViewHolder(Context ctx,
                              ViewGroup mCon, ViewGroup parents,
                              com.sys.lummic.lxView.ClickListener aLedClkLs,
                              View.OnClickListener  aSoundClkLs,
                              com.sys.lummic.lxView.OnTapListener aBtnLs,
                              com.sys.lummic.lxView.ClickListener aCountBtnLs,
                              com.sys.lummic.lxView.ClickListener aTitVls)
        {
            super(mCon);
            context         = ctx;
            rowListener     = aSoundClkLs;
            textButtonListener = aBtnLs;
            ledListener     = aLedClkLs;
            container       = mCon;
            titleView       = lxRlTextView.create(ctx, container, context.getString(R.string.ActGm_playerTitle), null,
                    true, R.mipmap.it_nexticon_sel, aTitVls);
            countView   = lxTbtbView.createWithClickListener(context, container, context.getString(R.string.ActGm_generalDevCount),
                    true, 1,2, MAX_COUNT, aCountBtnLs);
            titleView.hitAreasEnabled = true;
            // Tagging the container, the title and the count view lets the shared click listeners
            // find which card was tapped.
            container.setTag(this);
            titleView.setTag(this);
            countView.setTag(this);
        }
        /**
         * Does nothing for negative positions, and stops after storing the indices if itemPos is
         * past the group's player list, leaving the old rows in place.
         */
        public void bind(GameConfigs.PlayerGroup g, int firstPos, int itemPos)
        {
            if (g == null || firstPos < 0 || itemPos < 0)
            {
                return;
            }
            group       = g;
            groupIndex  = firstPos;
            itemIndex   = itemPos;
            item  = itemPos < group.items.size() ? group.items.get(itemPos) : null;
            if (item == null)
            {
                return;
            }
            // Title area

            final String nDfault = context.getString(R.string.ActGm_playerDefalut);
            // Fallback title used when the player has no device name, for example the default
            // label plus "2-3" for the third player in the second group.
            final String nTitle1 = nDfault + " " + (firstPos + 1) + "-" + (itemPos + 1);
            countView.setValueClamped(item.items.size());
            titleView.setValue(item.player != null && !TextUtils.isEmpty(item.player.devName)
                    ? item.player.devName : nTitle1);
            // - Row -
            ItemRow ti;
            // Rows past the new device count are removed from the end and their views detached, so
            // a list that drops from 5 to 3 detaches rows 4 and 3.
            for (int m = rows.size()-1; m >= item.items.size(); m--)
            {
                (ti = rows.remove(m)).detach(container);
            }
            GameConfigs.PianoDevice     pm;

            for (int m = 0; m < item.items.size(); m ++)
            {
                ti = m < rows.size() ? rows.get(m) : null;
                if (ti == null)
                {
                    // A missing row is created and attached to the card container, and it is then
                    // kept for later binds.
                    ti = new ItemRow(context, container, ledListener, rowListener, textButtonListener);
                    rows.add(ti);
                }
                pm = item.items.get(m);
                ti.bindItem(item, pm, m);
            }

            final float dw       = getCellWidth(PlayerGroupAdapter.this);
            final float h1       = getCellHeight(PlayerGroupAdapter.this);
            // Device rows are inset by twice the spacing on both sides, so their width is the cell
            // width minus four times the spacing.
            final float rowPad   = getSpacing(PlayerGroupAdapter.this)*2;
            // The title sits at y 0 and the count at one cell height, and device rows follow at
            // one cell height each. With a cell height of 100 and 3 devices, the card is 500 tall.
            float topY = 0;
            AppUtils.setFrameMargins(0, topY, dw, h1, titleView);
            topY   += h1;
            AppUtils.setFrameMargins(0, topY, dw, h1, countView);
            topY += h1;
            ItemRow     t1 = null;
            for(ItemRow ite: rows)
            {
                t1 = ite;
                t1.layoutRow(rowPad, topY, dw - rowPad * 2, h1);
                topY += h1;
                // Every divider is shown first and only the final row's is hidden afterwards,
                // because a reused row may have been last before.
                t1.divider.setVisibility(View.VISIBLE);
            }
            if (t1 != null)
            {
                t1.divider.setVisibility(View.GONE);
            }
            // - Background -
            AppUtils.setRoundBackground(Color.WHITE, 0, 0x80666666,
                    h1*0.25f, container);
            ViewFactory.setSize(dw, topY, container);
        }
    }

    /**
     * Lays out one device line in its own frame: a hidden index label, a name label, an LED view
     * and a sound button, with a one-pixel divider along the bottom.
     */
    public static class ItemRow
    {
        public Context                 context     = null;
        public ViewGroup               container    = null;
        public FrameLayout              divider     = null;
        public TextView                indexText   = null;
        public TextView                nameText    = null;
        public lxLed8x8View            ledView     = null;
        public lxHTextBtn            soundButton = null;

        public GameConfigs.PlayerGroup2       item        = null;
        public GameConfigs.PianoDevice      sound       = null;
        public int           index       = 0;
        public float         rowRadius       = 0;

        public ItemRow(Context ctx, ViewGroup c,
                       com.sys.lummic.lxView.ClickListener aLedClkLs,
                       View.OnClickListener aSoundClkLs,
                       com.sys.lummic.lxView.OnTapListener aBntLs)
        {
            context     = ctx;
            // The text colour and the half-transparent background colour are shared by the index
            // label, the name label and the sound button.
            final int dTxTColor = 0xFF626262;
            final int dBgColor  = 0x80626262;

            FrameLayout tt = ViewFactory.createFrame(context, c, Color.TRANSPARENT);
            container   = tt;
            indexText   = ViewFactory.createText(context, tt, null, dTxTColor, dBgColor, Color.WHITE,
                    null);
            nameText    = ViewFactory.createText(context, container, null,
                    dTxTColor, dBgColor, Color.WHITE, aSoundClkLs);
            ledView     = lxLed8x8View.create(ctx, container, null, aLedClkLs);
            soundButton = lxHTextBtn.createWithTextLeft(context, container,
                    R.mipmap.it_nextsound_sel, R.mipmap.it_nextsound_sel,
                    null, dTxTColor, dBgColor, true, aBntLs);
            divider     = ViewFactory.createFrame(ctx, container, 0x80666666);
            soundButton.setIconScl(0.5f, 1);
            soundButton.setGy(1);
            // The row is set as the tag on the name label, the LED view and the sound button so
            // their click listeners can reach the bound device.
            nameText .setTag(this);
            ledView  .setTag(this);
            soundButton  .setTag(this);
        }
        /**
         * Removes the child views from the row frame, then removes the frame from the given
         * parent. The row should not be reused after this.
         */
        public void detach(ViewGroup pt)
        {
            container.removeView(indexText);
            container.removeView(nameText);
            container.removeView(ledView);
            container.removeView(soundButton);
            container.removeView(divider);
            pt.removeView(container);
        }
        /**
         * Places the pieces from left to right. With w 800 and h1 100, the name label is 245 wide
         * at x 0, the LED view is 50 wide at x 245, and the sound button starts at x 345 and is
         * 455 wide.
         */
        public void layoutRow(float x, float y, float w, float h1)
        {
            // Multiplying by zero leaves the index label with no width, so the name label starts
            // at the row's left edge.
            final float wl1  = 0.7f * h1 * 0;
            // The LED view's slot is one cell wide, but the view itself is only half a cell, which
            // leaves a gap before the sound button.
            final float wl2  = h1;
            final float nameW= (w-wl2)*0.35f;
            rowRadius = h1 * 0.4f;
            AppUtils.setFrameMargins(x, y, w, h1, container);
            AppUtils.setFrameMargins(0, 0, wl1, h1, indexText);
            AppUtils.setFrameMargins(wl1, 0, nameW, h1, nameText);
            AppUtils.setFrameMargins(wl1+nameW, 0, h1/2, h1, ledView);
            AppUtils.setFrameMargins(wl2 + wl1+ nameW, 0, w-wl2-wl1-nameW, h1, soundButton);
            // The divider fills the bottom pixel line of the row.
            AppUtils.setFrameMargins(0, h1-1, w, 1, divider);
            indexText   .setTextSize(TypedValue.COMPLEX_UNIT_PX, h1*0.3f);
            nameText    .setTextSize(TypedValue.COMPLEX_UNIT_PX, h1*0.3f);
            indexText .setVisibility(View.GONE);
        }
        /**
         * Ignores null inputs and negative positions, and keeps the previous binding in that case.
         * refresh dereferences sound, so it needs a successful bind first.
         */
        public void bindItem(GameConfigs.PlayerGroup2 itm, GameConfigs.PianoDevice itc, int pos)
        {
            if (itm == null || itc == null || pos < 0)
            {
                return;
            }
            item    = itm;
            sound   = itc;
            index   = pos;
            refresh();
        }

        /**
         * The index is shown starting from 1. The name label joins a fixed prefix with the device
         * number, and the LED view shows the device colour.
         */
        public void refresh()
        {
            indexText   .setText(""+(index+1));
            final String inm = "Pulsar " + sound.devNo;
            nameText    .setText(inm);
            soundButton   .setText(sound.ringOption.tid);
            ledView     .set(sound.color);
        }
        /**
         * Updates only the name label, for when just the device number has changed.
         */
        public void refreshName()
        {
            String inm = "Pulsar " + sound.devNo;
            nameText    .setText(inm);
        }
    }
}
