/*
 * Drives a sectioned RecyclerView of player groups, where each group shows a header, one content
 * card per slot (PlayerGroup2) and a zero-height footer. The adapter holds the group list by
 * reference, and its helpers add, trim, count, sort and clone groups on that shared list. The
 * inner holders read the adapter's cell width, cell height and gap through static getters, so
 * setCellSize and setGap must run before holders are created or bound. Each content card stacks
 * three rows (title, device count, step count) and then one CellHolder row per step, reusing
 * CellHolders across binds. Views are tagged with their holder so the shared listeners can find
 * which group, slot or step was touched.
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
import com.sys.lummic.lxView.lxHTextBtn;
import com.sys.lummic.lxView.lxLed8x8View;
import com.sys.lummic.lxView.lxRlTextView;
import com.sys.lummic.lxView.lxTbtbView;

import unnamed.GameConfigs.PianoDevice;
import unnamed.GameConfigs.PlayerGroup;
import unnamed.GameConfigs.PlayerGroup2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Supplies group counts, slot counts and a footer for every group to SectionedAdapter, which uses
 * them to map positions to header, child and footer view types.
 */
public class DeviceGroupAdapter extends SectionedAdapter<DeviceGroupAdapter.HeaderHolder, DeviceGroupAdapter.ContentHolder, DeviceGroupAdapter.FooterHolder> {
    //////////////////////////////////////////////////////////////////////
    //////////      Static Variables
    //////////////////////////////////////////////////////////////////////
    public static final String TAG = "lxSqGroupApt";
    public static final int SPAN_WEIGHT = 2;
    public static final int TEXT_SIZE = 50;


    //////////////////////////////////////////////////////////////////////
    //////////      Member Variables
    //////////////////////////////////////////////////////////////////////
    public List<PlayerGroup> groups = null;
    public Context context;
    /**
     * Only refreshHolderTags reads this; it walks the attached children, not the full data set.
     */
    public RecyclerView recyclerView = null;
    public int spanCount = 1;
    /**
     * Spacing in pixels; content rows are inset by twice this value on each side and headers and
     * footers are narrowed by twice it.
     */
    public int gap = 0;
    public boolean expanded = false;
    /**
     * Both cell sizes start at 0, so every row collapses to zero size until setCellSize is called.
     */
    public float cellWidth = 0f;
    public float cellHeight = 0f;
    public float baseWidth = 1080f;
    public float baseHeight = 300f;
    /**
     * The tbtb and rl listeners are handed to each ContentHolder; the tbtb one is shared by its
     * device-count and step-count views.
     */
    public com.sys.lummic.lxView.ClickListener tbtbListener;
    public com.sys.lummic.lxView.ClickListener rlListener;
    public com.sys.lummic.lxView.OnTapListener btnListener;
    public View.OnClickListener clickListener;
    public ChangeListener listener;
    public com.sys.lummic.lxView.ClickListener ledListener;
    public int textColor;


    //////////////////////////////////////////////////////////////////////
    //////////      Member Functions Geters/Seters
    //////////////////////////////////////////////////////////////////////
    public static float getCellWidth(DeviceGroupAdapter adpt) { return adpt.cellWidth; }
    public static float getCellHeight(DeviceGroupAdapter adpt) { return adpt.cellHeight; }
    public static int getGap(DeviceGroupAdapter adpt) { return adpt.gap; }

    /**
     * Returns -1 for a null group and -2 when no list has been set, else 0; it does not notify the
     * adapter, so the caller must refresh the view.
     */
    public int addGroup(PlayerGroup group) {
        if(group == null) return -1;
        if(groups == null) return -2;
        groups.add(group);
        return 0;
    }

    /**
     * Looks for the holder that onCreateChildViewHolder stored as each attached child's tag.
     */
    public void refreshHolderTags() {
        if (recyclerView == null) return;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                if (child.getTag() instanceof ContentHolder) {
                    ContentHolder chld = (ContentHolder) child.getTag();
                }
            }
        }
    }

    /**
     * Builds, but does not add, a new group whose slots are copies of the first group's slots,
     * made by round-tripping each through toJson and fromJson. Returns null with no context or no
     * groups. Each copied player is renamed as the default label plus "<n+1>-<i>"; with two groups
     * and three source slots the names end in "3-1", "3-2", "3-3".
     */
    public PlayerGroup createDefaultGroup(Context context) {
        if(context == null) return null;
        if(groups == null || groups.isEmpty()) return null;
        int n = getGroupCount();
        PlayerGroup rst = new PlayerGroup();
        int i = 0;
        for(PlayerGroup2 i2 : groups.get(0).items) {
            String n2 = context.getString(R.string.ActGm_playerDefalut) + " " + (n+1) +"-";
            // The counter advances before the validity check, so a skipped slot still uses up its
            // number and the following names keep their source positions.
            i++;    n2 += i;

            PlayerGroup2 slot = new PlayerGroup2();
            int size = i2.getFirstHeight();
            if(size < 0) continue; //invalid
            slot.fromJson(i2.toJson(), size);
            if(slot.player != null) { slot.player.devName = n2; }
            rst.addPlayer(slot);
        }
        return rst;
    }
    /**
     * Removing from an empty list is a no-op that still returns 0; only a missing list returns -1.
     */
    public int removeLastGroup() {
        if(groups == null) return -1;
        if(groups.size()>0) groups.remove(groups.size()-1);
        return 0;
    }
    /**
     * Takes the first group out before clearing so that it alone is put back; with zero or one
     * group the list is untouched.
     */
    public int keepFirstGroup() {
        if(groups == null) return -1;
        if(groups.size()>1) {
            PlayerGroup group = groups.remove(0);    //keep one group
            groups.clear(); groups.add(group);
        }
        return 0;
    }
    /**
     * Predicts the total pixel height of all cards: per group a header row of cellHeight plus two
     * gaps, and per slot one gap plus (3 + steps) rows. With gap 10, cellHeight 100 and one group
     * holding one slot of two steps: 120 + 510 + 1 = 631. The compound int += truncates each float
     * addition separately.
     */
    public int computeContentHeight(float cellHeight) {
        if(groups == null) return 0;
        int total = 0;
        for (PlayerGroup i : groups) {
            total += gap * 2 + cellHeight;

            for (PlayerGroup2 j : i.items) {
                // Matches ContentHolder.bind, which lays out title, device count and step count
                // and then one row per step.
                total += gap + (3+j.getItems().size()) * cellHeight;    //three fixed rows plus one row per step
            }
        }
        total +=1;
        return total;
    }
    public int getSpanCount() { return spanCount; }
    /**
     * Sums the step entries of every slot in every group, not the number of slots.
     */
    public int getPlayerCount() {
        if(groups == null) return 0;
        int total = 0;
        for (PlayerGroup i : groups) {
            for (PlayerGroup2 j : i.items) {
                total += j.getItems().size();
            }
        }
        return total;
    }
    /**
     * Sums devCount over all slots; a slot without a player adds 0.
     */
    public int getDeviceCount() {
        if(groups == null) return 0;
        int devct = 0;
        int step = 0;
        for (PlayerGroup i : groups) {
            for (PlayerGroup2 j : i.items) {
                devct += (j.player != null)? j.player.devCount : 0;
                step += j.items.size();
            }
        }
        return devct;
    }
    public boolean isExpanded() { return expanded; }


    //////////////////////////////////////////////////////////////////////
    //////////      Constructor
    //////////////////////////////////////////////////////////////////////
    public DeviceGroupAdapter(Context context, RecyclerView recyclerView, int txtClr, ChangeListener changeListener, com.sys.lummic.lxView.ClickListener ledlst,  View.OnClickListener clkListener, com.sys.lummic.lxView.OnTapListener btnlst, com.sys.lummic.lxView.ClickListener tbtblst, com.sys.lummic.lxView.ClickListener rlLst) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = changeListener;
        this.clickListener = clkListener;
        this.btnListener = btnlst;
        this.tbtbListener = tbtblst;
        this.rlListener = rlLst;
        this.ledListener = ledlst;
        this.textColor = txtClr;
    }


    //////////////////////////////////////////////////////////////////////
    //////////      Member Functions
    //////////////////////////////////////////////////////////////////////
    // Device Group Adapter public methods
    public void setTextColor(int newColor) { this.textColor = newColor; notifyDataSetChanged(); }
    public void setCellSize(float cellw, float cellhgh) { this.cellWidth = cellw; this.cellHeight = cellhgh; }
    public void setGap(int padding) { this.gap = padding; }
    /**
     * Keeps the caller's list itself, so later addGroup, removeLastGroup and keepFirstGroup calls
     * change that same list without notifying.
     */
    public void setGroups(List<PlayerGroup> v) { this.groups = v; notifyDataSetChanged(); }
    /**
     * Sorts each slot's steps in their natural order, holding the list's monitor; it does not
     * notify the adapter, so bound cards keep their old order until rebound.
     */
    public void sortSteps() {
        if(this.groups == null) return;
        synchronized (groups) {
            for (PlayerGroup i : this.groups) {
                for (PlayerGroup2 j : i.items) {
                    Collections.sort(j.getItems());
                }
            }
        }
    }

    // implementation of SectionedAdapter
    @Override
    public int getGroupCount() { return (groups != null)? groups.size() : 0; }

    @Override
    public int getChildCount(int groupIndex) {
        // Out-of-range or missing groups report no children instead of throwing.
        if(groups == null || groupIndex < 0 || groupIndex >= groups.size()) return 0;
        return groups.get(groupIndex).items.size();
    }

    /**
     * Every group has a footer, which FooterHolder gives zero height.
     */
    @Override
    public boolean hasFooter(int groupIndex) { return true; }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // The click handler below finds its HeaderHolder through the tag HeaderHolder sets on its
        // count view, then forwards the header's group, position and click type to the
        // ChangeListener.
        ViewGroup vs = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_rv_header, parent, false);
        return new HeaderHolder(this.context, parent, vs, textColor, new com.sys.lummic.lxView.ClickListener() {
            @Override public void onClickType(lxTbtbView tbtb, com.sys.lummic.lxView.ClickType clktype) {
                Object tag = tbtb.getTag();
                if(!(tag instanceof HeaderHolder)) return;
                HeaderHolder h = (HeaderHolder) tag;
                if(listener != null)
                    listener.onHeaderValueChanged(DeviceGroupAdapter.this, h, h.group, h.position, clktype);
            }
        });
    }

    @Override
    public FooterHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View vs = LayoutInflater.from(context).inflate(R.layout.item_rv_footer, parent, false);
        return new FooterHolder(parent, vs, textColor);
    }

    @Override
    public ContentHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // The holder is built on the inner main_view; the inflated root is tagged with the holder
        // as well.
        View vs = LayoutInflater.from(context).inflate(R.layout.item_rv_content, parent, false);
        ViewGroup content = vs.findViewById(R.id.main_view);
        ContentHolder holder = new ContentHolder(context, content, parent, this.ledListener, this.clickListener, this.btnListener, this.tbtbListener, this.rlListener);
        vs.setTag(holder);  //setTag for get holder from view
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int pos) {
        // pos is the group index here; a missing list leaves the holder unbound.
        PlayerGroup group = (groups != null)? groups.get(pos) : null;
        if(group == null) return;
        holder.bind(group, pos);
    }
    @Override
    public void onBindFooterViewHolder(FooterHolder holder, int pos) {
        PlayerGroup group = (groups != null)? groups.get(pos) : null;
        if(group == null) return;
        // Passes a null listener, so footer titles never respond to clicks.
        holder.bind(group, null);
    }
    @Override
    public void onBindChildViewHolder(ContentHolder holder, int groupIndex, int itemIndex) {
        PlayerGroup group = (groups != null)? groups.get(groupIndex) : null;
        if(group == null) return;
        holder.bind(group, groupIndex, itemIndex);
    }


    //////////////////////////////////////////////////////////////////////
    //////////      Respsver Fields
    //////////////////////////////////////////////////////////////////////
    public enum EditAction { TilSub, TilAdd, DevSub, DevAdd, ColSub, ColAdd, PlyName, PlyCol, SoundId;
        /**
         * Returns a fresh array in declaration order on each call, the same order as values().
         */
        public static EditAction[] allActions()
        { return new EditAction[]{TilSub, TilAdd, DevSub, DevAdd, ColSub, ColAdd, PlyName, PlyCol, SoundId};}
    }
    public interface ChangeListener {
        /**
         * The header callback carries the click type from the count view; the item callback
         * identifies the slot by group index and item index plus an EditAction.
         */
        void onHeaderValueChanged(DeviceGroupAdapter adpt, HeaderHolder holder, PlayerGroup group, int pos, com.sys.lummic.lxView.ClickType clkType);
        void onItemValueChanged(DeviceGroupAdapter adpt, ContentHolder holder, PlayerGroup agroup, int pos, int item, EditAction act);
    }



    ///////////////////////////////////////////////////////////////////////
    //////////      ChildHolder
    ///////////////////////////////////////////////////////////////////////
    public class ContentHolder extends RecyclerView.ViewHolder {
        /**
         * One CellHolder per step of the bound slot; bind grows or shrinks this list and reuses
         * its entries in order.
         */
        public final List<CellHolder> cellHolders = new ArrayList<>();
        public PlayerGroup group = null;
        public PlayerGroup2 item = null;
        public int groupIndex = -1;
        public int itemIndex = -1;
        public ViewGroup container;
        public Context context;
        public com.sys.lummic.lxView.OnTapListener btnListener;
        public com.sys.lummic.lxView.ClickListener ledListener;
        public View.OnClickListener clickListener;
        // exposing views
        public lxRlTextView titleView = null;
        public lxTbtbView stepCountView = null;
        public lxTbtbView deviceCountView = null;
        /**
         * Builds the three fixed rows inside container and tags each of them and the container
         * with this holder, so shared listeners can recover the slot that was touched.
         */
        public ContentHolder(Context ctx, ViewGroup container, ViewGroup parent, com.sys.lummic.lxView.ClickListener ledLst, View.OnClickListener clkListener, com.sys.lummic.lxView.OnTapListener btnLst, com.sys.lummic.lxView.ClickListener handler, com.sys.lummic.lxView.ClickListener rlLst) {
            super(container);
            context = ctx;
            this.clickListener = clkListener;
            this.btnListener = btnLst;
            this.ledListener = ledLst;
            this.container = container;
            titleView = lxRlTextView.create(context, container, ctx.getString(R.string.ActGm_playerTitle), null, true, R.mipmap.it_nexticon_sel, rlLst);
            titleView.hitAreasEnabled = true;
            deviceCountView = lxTbtbView.createWithClickListener(ctx, container, ctx.getString(R.string.ActGm_generalDevCount), true, 2, 2, 50, handler);
            stepCountView = lxTbtbView.createWithClickListener(ctx, container, ctx.getString(R.string.ActGm_playerStepNmb), true, 2, 2, 50, handler);
            container.setTag(this);
            deviceCountView.setTag(this); stepCountView.setTag(this); titleView.setTag(this);
        }
        /**
         * Clamps every step's devNo into the range 1 to the player's devCount and relabels it.
         * With devCount 4, devNo 6 becomes 4 and devNo 0 becomes 1. The upper check runs first, so
         * with no player (count 0) any positive devNo becomes 0. Needs a prior successful bind so
         * that item is set.
         */
        public void clampCounts() {
            int count = 0;
            if(item.player != null) count = item.player.devCount;
            for(CellHolder i : cellHolders) {
                if(i.device.devNo > count) i.device.devNo = count;
                else if(i.device.devNo < 1) i.device.devNo = 1;
                i.updateLabel();
            }
        }
        /**
         * Negative indices or a null group leave the holder unchanged; an itemIndex past the
         * group's slots clears item and stops before any view is touched.
         */
        public void bind(PlayerGroup group, int groupIndex, int itemIndex) {
            if(group == null || groupIndex < 0 || itemIndex < 0) return;
            this.group = group;
            this.groupIndex = groupIndex;
            this.itemIndex = itemIndex;
            this.item =  ((itemIndex < group.items.size())? group.items.get(itemIndex) : null);
            if(this.item == null) return;
            // Fallback title "<default label> <group+1>-<item+1>", shown when the player has no
            // name.
            String deft_player = context.getString(R.string.ActGm_playerDefalut) + " " + (groupIndex+1) +"-"+(itemIndex+1);
            deviceCountView.setValueClamped((item.player != null)? item.player.devCount : 0);
            titleView.setValue((item.player != null && !TextUtils.isEmpty(item.player.devName))? item.player.devName : deft_player);
            stepCountView.setValueClamped(item.items.size());
            // drop surplus cell holders from the end
            for(int i = cellHolders.size()-1; i >= item.items.size(); i--) {
                CellHolder h = cellHolders.remove(i);
                h.removeFrom(container);    //destroy from container
            }
            // Existing holders are reused by position; only missing ones are created, so views
            // survive rebinds with a changed step count.
            for(int i = 0; i < item.items.size(); i++) { //add if absent
                CellHolder h = (i < cellHolders.size())? cellHolders.get(i) : null;
                if(h == null) {
                    h = new CellHolder(context, container, this.ledListener, this.clickListener, this.btnListener);
                    cellHolders.add(h); //add at last
                }
                PianoDevice cell = item.items.get(i);
                h.bind(item, cell, i);
            }


            // Update Layout
            float cellw = DeviceGroupAdapter.getCellWidth(DeviceGroupAdapter.this);
            float cellh = DeviceGroupAdapter.getCellHeight(DeviceGroupAdapter.this);
            // Twice the adapter gap is used as the row inset on each side. With cell width 1000
            // and gap 10, step rows start at x = 20 and are 960 wide.
            float gap = DeviceGroupAdapter.getGap(DeviceGroupAdapter.this) * 2;
            // y accumulates one cell height per row; after the three fixed rows it is 3 × cellh,
            // and the final y becomes the card height, matching computeContentHeight.
            float x = 0, y = 0;
            AppUtils.setFrameMargins(x, y, cellw, cellh, titleView);
            x+=0; y+=cellh;
            AppUtils.setFrameMargins(x, y, cellw, cellh, deviceCountView);
            x+=0; y+=cellh;
            AppUtils.setFrameMargins(x, y, cellw, cellh, stepCountView);
            x+=0; y+=cellh;
            CellHolder lastHldr = null;
            for (CellHolder h : this.cellHolders) {
                h.layoutViews(gap, y, cellw-2f*gap, cellh);
                // The divider is shown on each row and then hidden on the last one, so only the
                // separators between steps remain.
                x+=0; y+=cellh; lastHldr = h; lastHldr.divider.setVisibility(View.VISIBLE);
            }
            if(lastHldr != null) lastHldr.divider.setVisibility(View.GONE);
            AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0x80666666, cellh*.25f, container);
            ViewFactory.setSize(DeviceGroupAdapter.getCellWidth(DeviceGroupAdapter.this), y, container);
        }
    }


    ///////////////////////////////////////////////////////////////////////
    //////////      CellHIldlder
    ///////////////////////////////////////////////////////////////////////
    public static class CellHolder {
        /**
         * Holds the step's device by reference, so devNo changes made by clampCounts write
         * straight into the data.
         */
        public PlayerGroup2 item = null;
        public PianoDevice device = null;
        public int index = 0;
        public float indicatorSize = 0f;
        public ViewGroup container;
        public FrameLayout divider;
        public Context context;
        public TextView indexText, labelText; public lxHTextBtn nextButton; public lxLed8x8View ledView;
        /**
         * Builds its own frame inside path. The label, LED view and next button are tagged with
         * this holder so the shared listeners can tell which step was touched; the index text has
         * no tag or listener.
         */
        public CellHolder(Context context, ViewGroup path, com.sys.lummic.lxView.ClickListener lst, View.OnClickListener clkLst, com.sys.lummic.lxView.OnTapListener btnLst) {
            this.context = context;
            // exposing views
            this.container = ViewFactory.createFrame(context, path,0);
            indexText = ViewFactory.createTextView(context, container, null, 0xFF626262, 0x80626262, 0xFFFFFFFF,null);
            labelText = ViewFactory.createTextView(context, container,null, 0xFF626262, 0x80626262, 0xFFFFFFFF,clkLst);
            ledView = lxLed8x8View.create(context, container, null, lst);
            nextButton = lxHTextBtn.createWithTextLeft(context, container, R.mipmap.it_nextsound_sel, R.mipmap.it_nextsound_sel, null, 0xFF626262, 0x80626262, true, btnLst);
            divider = ViewFactory.createFrame(context, container, 0x80666666);
            nextButton.setIconScl(0.5f,1f); nextButton.setGy(1);
            // tag contents
            labelText.setTag(this); ledView.setTag(this); nextButton.setTag(this);
        }
        /**
         * Detaches each child and then the frame itself, so a dropped row leaves nothing behind in
         * the card.
         */
        public void removeFrom(ViewGroup path) { container.removeView(indexText); container.removeView(labelText); container.removeView(ledView); container.removeView(nextButton); container.removeView(divider); path.removeView(container); }
        /**
         * Splits one row horizontally. With w = 960 and h = 100: index 0–70, label 70–430, LED
         * 430–480, button 530–960, and a 1-pixel divider on the bottom line. Text is sized at 30%
         * of the row height in pixels.
         */
        public void layoutViews(float x, float y, float w, float h) {
            float indexLen = h*.7f;
            float nextLen = (w-h)/2f;
            indicatorSize = h*.4f;
            AppUtils.setFrameMargins(x, y, w, h, container);
            AppUtils.setFrameMargins(0,0, indexLen, h, indexText);
            AppUtils.setFrameMargins(indexLen,0, nextLen-indexLen, h, labelText);
            AppUtils.setFrameMargins(nextLen, 0, h*0.5f, h, ledView);
            AppUtils.setFrameMargins(nextLen+h,0, nextLen, h, nextButton);
            AppUtils.setFrameMargins(0, h-1, w, 1, divider);
            indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*.3f);
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*.3f);
        }
        /**
         * Invalid input leaves the previous binding and views as they were.
         */
        public void bind(PlayerGroup2 item, PianoDevice device, int index) {
            if(item == null || device == null || index < 0) return;
            this.item = item;
            this.device = device;
            this.index = index;
            refreshViews();
        }
        public void refreshViews() {
            // Shows the position 1-based; the label shows a fixed prefix followed by devNo.
            indexText.setText(""+(index+1));            //index of item
            updateLabel();
            nextButton.setText((device.ringOption.tid));
            ledView.set(device.color);
        }
        public void updateLabel() { labelText.setText("Lummic "+device.devNo); }
    }

    ///////////////////////////////////////////////////////////////////////
    //////////      HeaderHolder
    ///////////////////////////////////////////////////////////////////////
    public class HeaderHolder extends RecyclerView.ViewHolder {
        // exposing views
        public TextView titleView = null;
        public lxTbtbView countView = null;
        public PlayerGroup group = null;
        public int position = -1;
        public Context context;
        /**
         * Sizes itself once, from the parent's width at creation time: the width minus twice the
         * gap, and one cell high. The title takes the left half, and the count view spans the full
         * width over it.
         */
        public HeaderHolder(Context ctx, ViewGroup parent, ViewGroup container, int txtcolor, com.sys.lummic.lxView.ClickListener handler) {
            super(container);
            // exposing views
            context = ctx;
            titleView = container.findViewById(R.id.item_header_title);
            titleView.setTextColor(txtcolor);
            //-- button
            countView = lxTbtbView.createWithClickListener(ctx, container, ctx.getString(R.string.ActGm_devGoundCount), true, 1, 1, 50, handler);
            countView.setIdnPdScl(0);
            countView.setTag(this);

            float fitWidth = parent.getWidth();
            float fitHeight = parent.getHeight();
            float cellhgh = DeviceGroupAdapter.getCellHeight(DeviceGroupAdapter.this);
            float width = fitWidth - DeviceGroupAdapter.getGap(DeviceGroupAdapter.this)*2;
            ViewFactory.setSize(width, cellhgh, container);
            ViewFactory.setBounds(0,0,width/2,cellhgh, titleView);
            ViewFactory.setBounds(0,0,width, cellhgh, countView);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellhgh*.33f);
        }

        /**
         * The title is the resource format filled with the 1-based group number, formatted with
         * Locale.ENGLISH so the digits stay ASCII. The count shows the number of slots in the
         * group.
         */
        public void bind(PlayerGroup group,  int position) {
            if(group == null) return;
            this.group = group;
            this.position = position;
            String groupTitle = String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), (position+1));
            countView.setText(groupTitle);
            countView.setValueClamped(this.group.items.size());
        }
        public void setCount(int n) { countView.setValueClamped(n); }
    }
    public class FooterHolder extends RecyclerView.ViewHolder {
        // exposing views
        public TextView titleView = null;
        /**
         * The height is cell height × 0, so the footer and its text take up no space.
         */
        public FooterHolder(ViewGroup parent, View container, int txtcolor) {
            super(container);
            titleView = container.findViewById(R.id.item_footer_title);
            titleView.setTextColor(txtcolor);
            float fitWidth = parent.getWidth();
            float fitHeight = parent.getHeight();
            float cellhgh = DeviceGroupAdapter.getCellHeight(DeviceGroupAdapter.this)*0f;
            float width = fitWidth - DeviceGroupAdapter.getGap(DeviceGroupAdapter.this)*2;
            ViewFactory.setSize(width, cellhgh, container);
            ViewFactory.setBounds(0,0,width/2,cellhgh, titleView);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellhgh*.33f);
        }
        public void bind(PlayerGroup group, View.OnClickListener clkListener) {
            if(group == null) return;
            // Clears the text and sets the click listener to whatever is passed in, which is null
            // from onBindFooterViewHolder.
            titleView.setText(null);    //title invisible
            titleView.setOnClickListener(clkListener);
        }
    }

}
