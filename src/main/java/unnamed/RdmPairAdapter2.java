/*
 * Feeds a sectioned RecyclerView where each GameConfigs.PlayerGroup2 in groups gets a header, one
 * row per PianoDevice child and a footer. Groups arrive through setItems or are rebuilt by
 * setItemsFromSections and setItemsFromGroups, and each of these ends in notifyDataSetChanged so
 * the base adapter rebinds. Create methods inflate layouts and size views from the RecyclerView's
 * current dimensions, columnCount and gap, while bind methods push a group and its indices into
 * the holders. Item rows report clicks through OnItemClickListener with ClickType.ItemClick.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// MAIN ADAPTER
public class RdmPairAdapter2 extends SectionedAdapter<RdmPairAdapter2.HeaderViewHolder,RdmPairAdapter2.ItemViewHolder,RdmPairAdapter2.FooterViewHolder> {
    public static final String TAG = "lxRdmPairApt";
    public RecyclerView recyclerView = null;
    public Context context = null;
    public List<GameConfigs.PlayerGroup2> groups = null;
    public OnItemClickListener listener = null;
    /**
     * Divisor for the row width in layoutViews; the constructor keeps it at 1 or more.
     */
    public int columnCount = 1;
    /**
     * Header and footer constructors read this once, while item rows read it again on every
     * layoutViews call.
     */
    public int gap = 0;
    public void setGap(int gap) {this.gap = gap;}
    public boolean isCollapsed() {return collapsed;}
    public boolean collapsed = false;
    public int highlightColor = 0xFF333333;
    /**
     * The holder constructors take the color only at creation, so the rebind is what lets the bind
     * methods reapply the new value to existing titles.
     */
    public void setHighlightColor(int color) {this.highlightColor=color;notifyDataSetChanged();}
    /**
     * Rebinds visible item rows in place. Holders are found through the view tag that onCreateChildViewHolder() sets,
     * and rows with no group item are skipped.
     */
    public void refreshChildren() {
        if(this.recyclerView==null){
            return;
        }
        for(int i=0; i < recyclerView.getChildCount(); i++){
            View view = recyclerView.getChildAt(i);
            if(view!=null && view.getTag() instanceof ItemViewHolder){
                ItemViewHolder holder = (ItemViewHolder)view.getTag();
                if (holder.item != null) {
                    holder.refresh();
                }
            }
        }
    }

    /**
     * Footer and item layouts read the column count through this method.
     */
    public int getSpanCount(){
        return columnCount;
    }
    /**
     * Counts child rows only, not headers or footers; groups holding 2, 0 and 3 items give 5.
     */
    public int getTotalCount(){
        if(this.groups == null) return 0;
        int sum=0;
        for(int i=0; i < this.groups.size(); i++){
            sum+=this.groups.get(i).items.size();
        }
        return sum;
    }
    public int getFooterCount(){
        return 0;
    }
    @Override
    public int getGroupCount() {
        return (this.groups == null) ? 0 : this.groups.size();
    }
    /**
     * Each group gets a footer, so footer indices line up with group indices.
     */
    @Override
    public boolean hasFooter(int groupIndex) {
        return true;
    }
    @Override
    public int getChildCount(int groupIndex) {
        // groupIndex is not range-checked here and must lie within groups.
        return (this.groups == null) ? 0 : this.groups.get(groupIndex).items.size();
    }
    @Override
    public void onBindChildViewHolder(ItemViewHolder holder, int groupIndex, int childIndex) {
        GameConfigs.PlayerGroup2 item = null;
        if(this.groups != null) {
            item = this.groups.get(groupIndex);
        }
        if(item == null){
            return;
        }
        // Computed here so the click listener captures the device for this position; an index
        // outside the group's items gives null, which is passed on to onItemClick.
        GameConfigs.PianoDevice subItem = (childIndex >= 0 && childIndex < item.items.size()) ? item.items.get(childIndex) : null;
        holder.bind(item, groupIndex, childIndex, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickType type = ClickType.ItemClick;
                // The field is read when the click happens, so a listener replaced after binding
                // still receives clicks from rows already bound, and a null listener drops the
                // click.
                OnItemClickListener l = listener;
                if (l != null) {
                    l.onItemClick(RdmPairAdapter2.this, holder, subItem, groupIndex, childIndex, type);
                }
            }
        });
    }
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int groupIndex) {
        GameConfigs.PlayerGroup2 item = null;
        if(this.groups != null) {
            item = this.groups.get(groupIndex);
        }
        if(item == null){
            return;
        }
        // Passing null leaves the header title with no click listener after each bind.
        holder.bind(item, groupIndex, null);
    }
    @Override
    public void onBindFooterViewHolder(FooterViewHolder holder, int footerIndex) {
        GameConfigs.PlayerGroup2 item = null;
        if(this.groups != null) {
            // footerIndex is used directly as a group index.
            item = this.groups.get(footerIndex);
        }
        if(item == null){
            return;
        }
        holder.bind(item, null);
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // The inflated row's main_view becomes the holder's container, while the RecyclerView
        // itself is passed as the view whose size sets itemWidth and itemHeight.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_rv_content, parent, false);
        ViewGroup grp = view.findViewById(R.id.main_view);
        ItemViewHolder holder = new ItemViewHolder(context, grp, parent);

        view.setTag(holder);
        return holder;
    }
    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_rv_footer, parent, false);
        // highlightColor is captured at creation; bind later reapplies the current adapter value.
        return new FooterViewHolder(parent, view, highlightColor);
    }
    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(this.context).inflate(R.layout.item_rv_header, parent, false);
        return new HeaderViewHolder(this.context, parent, (ViewGroup)header, highlightColor);
    }

    public void applyCollapsed(boolean notify) {
    }
    /**
     * Collapsing hands off to applyCollapsed with notify set to false, while expanding rebinds
     * every row through notifyDataSetChanged.
     */
    public void setCollapsed(boolean isCollapsed) {
        this.collapsed = isCollapsed;
        if (this.collapsed) {
            applyCollapsed(false);
        } else {
            this.notifyDataSetChanged();
        }
    }
    public void onDataChanged() {
    }

    /**
     * Keeps the caller's list object itself, so a later setItemsFromSections or setItemsFromGroups
     * clears and refills that same list.
     */
    public void setItems(List<GameConfigs.PlayerGroup2> groups){
        this.groups = groups;
        this.notifyDataSetChanged();
    }
    /**
     * Rebuilds groups one for one from sections, adding the player of each inner PlayerGroup2 in
     * order; a null sections list leaves the adapter empty. Two sections holding 3 and 1 entries
     * give groups of 3 and 1 items.
     */
    public void setItemsFromSections(List<GameConfigs.PlayerGroup> sections){
        if(this.groups == null){
            this.groups = new ArrayList<>();
        }
        this.groups.clear();
        if(sections == null){
            this.notifyDataSetChanged();
            return;
        }
        for(GameConfigs.PlayerGroup section : sections){
            GameConfigs.PlayerGroup2 group = new GameConfigs.PlayerGroup2();
            for(GameConfigs.PlayerGroup2 grp : section.items){
                group.addItem(grp.player);
            }
            this.groups.add(group);
        }
        this.notifyDataSetChanged();
    }
    /**
     * Same rebuild as setItemsFromSections, except each SongList becomes a group of the focusRing
     * values of its songs.
     */
    public void setItemsFromGroups(List<GameConfigs.SongList> sections){
        if(this.groups == null){
            this.groups = new ArrayList<>();
        }
        this.groups.clear();
        if(sections == null){
            this.notifyDataSetChanged();
            return;
        }
        for(GameConfigs.SongList section : sections){
            GameConfigs.PlayerGroup2 group = new GameConfigs.PlayerGroup2();
            for(GameConfigs.GmSettings item : section.songs){
                group.addItem(item.focusRing);
            }
            this.groups.add(group);
        }
        this.notifyDataSetChanged();
    }
    public RdmPairAdapter2(Context context, RecyclerView recyclerView, int columnCount, int highlightColor, OnItemClickListener listener){
        this.context = context;
        this.recyclerView = recyclerView;
        // Clamping keeps the division in layoutViews defined; a columnCount of 0 or -2 becomes 1.
        this.columnCount = Math.max(1, columnCount);
        this.listener = listener;
        this.highlightColor = highlightColor;
    }

    public enum ClickType {
        SteClick, ItemClick, LedOnOff, DiscntAll, ReScan;
        /**
         * Returns a new array on each call, in declaration order, so callers may change it freely.
         */
        public static ClickType[] allValues() {
            return new ClickType[]{SteClick, ItemClick, LedOnOff, DiscntAll, ReScan};
        }
    }

    /**
     * onItemClick is invoked by the row listener built in onBindChildViewHolder.
     */
    public interface OnItemClickListener {
        void onHeaderClick(RdmPairAdapter2 adapter, RdmPairAdapter2.HeaderViewHolder holder, GameConfigs.PlayerGroup2 item, int groupIndex, ClickType type);
        void onItemClick(RdmPairAdapter2 adapter, RdmPairAdapter2.ItemViewHolder holder, GameConfigs.PianoDevice subItem, int groupIndex, int childIndex, ClickType type);
    }

    // HEADER HOLDER
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public Context context = null;
        public TextView titleView = null;
        public FrameLayout checkBox = null;
        public GameConfigs.PlayerGroup2 item = null;
        /**
         * Set to check_h in the constructor; bind halves it to get the corner radius of the
         * checkBox background.
         */
        public float dividerHeight = 0.0f;

        public HeaderViewHolder(Context context, ViewGroup parent, ViewGroup view, int highlightColor) {
            super(view);
            this.context = context;
            this.titleView = view.findViewById(R.id.item_header_title);
            this.titleView.setTextColor(highlightColor);
            this.checkBox = ViewFactory.createFrameLayout(context, view, 0);

            // Sizes come from the RecyclerView at creation time, so a parent not yet laid out
            // reports 0 for both.
            float parentWidth = parent.getWidth();
            float parentHeight = parent.getHeight();
            int gap = RdmPairAdapter2.this.gap;
            float cellW = parentWidth - gap;
            // A 1000 by 600 parent gives cellSize 72, check_h 14.4, check_w 36, checkmargin 21.6
            // and a title font of about 23.8 px; with gap 10, cellW is 990.
            float cellSize = Math.min(parentWidth, parentHeight) * 0.12f;
            float check_h = cellSize * 0.2f;
            float check_w = cellSize * 0.5f;
            float checkmargin = check_h * 1.5f;
            this.dividerHeight = check_h;
            ViewFactory.setViewSize(cellW, cellSize, view);
            ViewFactory.setViewFrame(checkmargin, 0, cellW - checkmargin - cellSize, cellSize, titleView);
            ViewFactory.setViewFrame(0, (cellSize - check_w)/2, check_h, check_w, this.checkBox);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.33f);
        }

        public void bind(GameConfigs.PlayerGroup2 item, int groupIndex, View.OnClickListener listener) {
            if(item == null){
                return;
            }
            this.item = item;
            // The number passed to the format is groupIndex + 1, so group 0 is shown as 1.
            String title = String.format(Locale.ENGLISH, this.context.getString(R.string.proup_title_txt), (groupIndex + 1));
            this.titleView.setText(title);
            this.titleView.setTextColor(RdmPairAdapter2.this.highlightColor);
            this.titleView.setOnClickListener(listener);
            AppUtils.setRoundBackground(item.color, 0, 0, this.dividerHeight * 0.5f, this.checkBox);
            // The colored background is set and the box is then hidden with GONE, so after each
            // bind it takes no space in the header.
            this.checkBox.setVisibility(View.GONE);
        }
    }

    // FOOTER HOLDER
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView = null;
        public FooterViewHolder(ViewGroup parent, View view, int highlightColor){
            super(view);
            this.titleView = view.findViewById(R.id.item_footer_title);
            this.titleView.setTextColor(highlightColor);

            // Width follows the header: the RecyclerView width less gap, with the title given half
            // of it.
            float parentWidth = parent.getWidth();
            float parentHeight = parent.getHeight();
            int columnCount = RdmPairAdapter2.this.getSpanCount();
            int gap = RdmPairAdapter2.this.gap;
            float cellW = parentWidth - gap;
            float cellSize = 0;
            ViewFactory.setViewSize(cellW, cellSize, view);
            ViewFactory.setViewFrame(0, 0, cellW / 2, cellSize, this.titleView);
            ViewFactory.setViewFrame(0, 0, cellW / 2, cellSize, this.titleView);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (columnCount > 1) ? cellSize * 0.38f : cellSize * 0.45f);
        }

        /**
         * Clears the text and reapplies the current highlightColor, so a recycled footer picks up
         * a color set after it was created.
         */
        public void bind(GameConfigs.PlayerGroup2 item, View.OnClickListener listener){
            if(item == null){
                return;
            }
            this.titleView.setText("");
            this.titleView.setTextColor(RdmPairAdapter2.this.highlightColor);
            this.titleView.setOnClickListener(listener);
        }
    }

    // ITEM HOLDER
    public class ItemViewHolder extends RecyclerView.ViewHolder implements BleDevice.SignalListener {
        public Context context = null;
        public FrameLayout contentView = null;
        public FrameLayout dividerView = null;
        public lxImg checkBox = null;
        public TextView titleView = null;
        public TextView numberView = null;
        public ViewGroup parentView;
        public GameConfigs.PlayerGroup2 item = null;
        public GameConfigs.PianoDevice subItem = null;
        public int groupIndex = -1;
        public int childIndex = -1;
        public View.OnClickListener clickListener = null;
        public float itemWidth = 0;
        public float itemHeight = 0;

        /**
         * parent is the inflated main_view and becomes itemView; view is the RecyclerView and is
         * read only for its size.
         */
        public ItemViewHolder(Context context, ViewGroup parent, ViewGroup view) {
            super(parent);
            this.context = context;
            this.parentView = parent;
            // contentView is created and attached first because dividerView and titleView are
            // built against it.
            parent.addView(this.contentView = new FrameLayout(this.context));
            this.dividerView = ViewFactory.createFrameLayout(this.context, this.contentView, Color.WHITE);
            this.checkBox = ViewFactory.createToggleImage(this.context, parent, false, R.mipmap.icn_light_off,
                    R.mipmap.icn_light_on, true, null);
            this.titleView = ViewFactory.createTextView(this.context, this.contentView, null,
                    Color.rgb(0x62, 0x62, 0x62), Color.rgb(0x62, 0x62, 0x62), Color.WHITE,null);
            this.titleView.setSingleLine(false);
            this.numberView = ViewFactory.createTextView(this.context, parent, "1",
                    Color.rgb(0x62, 0x62, 0x62), 0x80626262,
                    Color.TRANSPARENT,null);

            // Captured once; layoutViews reuses these sizes on every rebind.
            this.itemWidth = view.getWidth();
            this.itemHeight = view.getHeight();

            // Runs while subItem is still null, so the first layout uses a single-line row height.
            this.layoutViews();
        }
        @Override
        public void onSignal(BleDevice item, int rssi, int state) {
        }

        /**
         * Looks up a resource by a name built from format and idx; a result of 0 leaves the
         * current image in place.
         */
        private void setIconByName(Context context, ImageView imageView, String format, int idx){
            int icon = ViewFactory.getResourceId(context, String.format(Locale.ENGLISH, format, idx));
            if(icon!=0){
                imageView.setImageResource(icon);
            }
        }
        /**
         * Reuses the stored subItem and childIndex, so it shows changes made to that same device
         * object; a row with a null subItem is left untouched.
         */
        public void refresh(){
            this.bindSubItem(this.subItem);
        }
        /**
         * Lays out first so the row height matches the MAC count, then builds the text as the
         * device name followed by one numbered line per MAC.
         */
        public final void bindSubItem(GameConfigs.PianoDevice subItem){
            if(subItem == null){
                return;
            }
            this.layoutViews();
            StringBuffer sb = new StringBuffer(subItem.devName);
            for(int i=0; i < subItem.macs.size(); i++){
                // %2d pads to two characters, so 1 becomes " 1" and 10 stays "10", keeping the
                // colons aligned up to 99 entries.
                sb.append(String.format(Locale.ENGLISH, "\n%2d: ", (i+1)));
                sb.append(subItem.macs.get(i));
            }
            // The name starts the buffer, so off equals the name's length; for the name Piano with
            // two MACs, off is 5.
            int off = sb.indexOf(subItem.devName) + subItem.devName.length();
            SpannableStringBuilder spb = new SpannableStringBuilder(sb);
            if(off>0) {
                spb.setSpan(new ForegroundColorSpan(0xFF00AEC7), 0, off, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // The name part is enlarged to 1.2 times and the MAC lines shrunk to 0.7 times in
            // grey, so in the Piano example characters 0 to 5 are large and colored and the rest
            // small.
            spb.setSpan(new RelativeSizeSpan(1.2f), 0, off, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spb.setSpan(new RelativeSizeSpan(0.7f), off, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spb.setSpan(new ForegroundColorSpan(0xFF999999), off, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            this.titleView.setText(spb);
            // Relies on bind having set childIndex; before any bind the field is -1 and this shows
            // 0.
            this.numberView.setText(""+(this.childIndex+1));
        }
        /**
         * itemWidth 1000, itemHeight 600, 2 columns, gap 10 and 3 MACs give cellSize 86.4 (72
         * times 1.2), cellW 485 and cellH about 143.4.
         */
        public final void layoutViews(){
            int itemCount = this.subItem!=null ? this.subItem.macs.size():0;
            float itemW = this.itemWidth;
            float itemH = this.itemHeight;
            float cellSize = ((itemW < itemH) ? itemW : itemH) * 0.12f;
            cellSize*=1.2f;
            int columnCount = RdmPairAdapter2.this.getSpanCount();
            int gap = RdmPairAdapter2.this.gap;
            // gap is taken columnCount + 1 times, leaving space at both outer edges and between
            // the columns.
            float cellW = (itemW - (gap * (columnCount + 1))) / columnCount;
            // Each MAC past the first adds a third of cellSize, matching the text size of 0.33
            // times cellSize; with no subItem the row is exactly cellSize tall.
            float cellH = cellSize + Math.max(itemCount - 1, 0) * 0.33f * cellSize;
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.33f);
            this.numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.33f);

            ViewFactory.setViewSize(cellW, cellH, parentView);
            AppUtils.setFrameMargins(0, 0, cellW, cellH, this.contentView);
            // The divider is offset by 1 and made 3 smaller than contentView, so the translucent
            // grey contentView background shows around the white divider.
            AppUtils.setFrameMargins(1.0f, 1.0f, cellW - 3, cellH - 3, this.dividerView);
            AppUtils.setFrameMargins(cellSize, 1, cellW - cellSize, cellH - 3, this.titleView);
            // The checkBox sits at the right end, half a gap in from the edge, and (cellH -
            // cellSize) / 2 centers it vertically in a row taller than one line.
            ViewFactory.setViewFrame(cellW - RdmPairAdapter2.this.gap * 0.5f - cellSize, (cellH - cellSize) / 2,cellSize, cellSize, this.checkBox);
            AppUtils.setFrameMargins(0, (cellH-cellSize)/2, cellSize, cellSize, this.numberView);
            AppUtils.setRoundBackground(0x20999999, 0, 0,
                    cellSize * 0.15f, this.contentView);
            AppUtils.setRoundBackground(Color.WHITE, 0, 0,
                    cellSize * 0.15f, this.dividerView);
        }
        /**
         * subItem must be stored before bindSubItem runs, because layoutViews sizes the row from
         * this.subItem and not from its argument.
         */
        public void bind(GameConfigs.PlayerGroup2 item, int groupIndex, int childIndex, View.OnClickListener listener) {
            if(item == null){
                return;
            }
            this.item = item;
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
            this.clickListener = listener;
            this.subItem = (childIndex >= 0 && childIndex < item.items.size()) ? item.items.get(childIndex) : null;
            // The row and the checkBox share one listener, so a click on either reports
            // ClickType.ItemClick.
            this.contentView.setOnClickListener(this.clickListener);
            this.checkBox.setOnClickListener(listener);
            this.bindSubItem(this.subItem);
        }
    }
}
