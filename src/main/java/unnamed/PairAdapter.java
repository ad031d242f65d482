/*
 * Shows groups of devices in a RecyclerView as sections through SectionedAdapter: each
 * PlayerGroup2 in items is one section with a header, one child per PianoDevice and a footer. The
 * create methods inflate layouts and size headers and footers from the parent's current width and
 * height. Child holders size themselves from itemWidth, itemHeight and margin, so setItemSize and
 * setMargin need to come before rows are bound. Header taps go to the OnItemActionListener with a
 * ClickType, while device rows and light icons use the shared View.OnClickListener and find their
 * holder or DeviceItemView through view tags. setItems, setTitleColor and setSelectMode(false)
 * rebind everything.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PairAdapter extends SectionedAdapter<PairAdapter.HeaderViewHolder,PairAdapter.ItemViewHolder,PairAdapter.FooterViewHolder> {

    public static final String TAG = "lxRdmPairApt";

    public Context context = null;
    public RecyclerView recyclerView = null;
    /**
     * Each element is one section. While null, getGroupCount, getChildCount and getDeviceCount all
     * report 0 and the bind methods return without touching their holders.
     */
    public List<GameConfigs.PlayerGroup2> items = null;
    public View.OnClickListener clickListener = null;
    public OnItemActionListener listener = null;
    /**
     * The constructor clamps this to at least 1. Within this adapter it is only read back through
     * getSpanCount.
     */
    public int spanCount = 1;
    /**
     * A pixel margin read by the holders through getMargin. Child rows double it before use.
     */
    public int margin = 0;
    public boolean selectMode = false;
    public int titleColor = 0xFF333333;
    /**
     * Pixel width of each child card and height of one row inside it. Both stay 0 until
     * setItemSize, so rows bound earlier are laid out at zero size.
     */
    public float itemWidth = 0;
    public float itemHeight = 0;

    public PairAdapter(Context context, RecyclerView recyclerView, int spanCount, int titleColor, OnItemActionListener listener, View.OnClickListener clickListener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.spanCount = Math.max(1, spanCount);
        this.listener = listener;
        this.clickListener = clickListener;
        this.titleColor = titleColor;
    }

    /**
     * Walks only the child views currently attached to the RecyclerView, not every adapter
     * position. A view is picked up when its tag is an ItemViewHolder, as set in
     * onCreateChildViewHolder, and that holder has a bound device. Header and footer views carry
     * no such tag and are skipped.
     */
    public void recycleVisibleHolders() {

        if(this.recyclerView==null) return;
        for(int i = 0 ; i < recyclerView.getChildCount(); i ++) {
            View child = recyclerView.getChildAt(i);
            if(child != null){
                if(child.getTag() instanceof ItemViewHolder){
                    ItemViewHolder itemHolder = (ItemViewHolder)child.getTag();
                    if(itemHolder.device!=null ){
                        itemHolder.onRecycle();
                    }
                }
            }
        }

    }

    public int getSpanCount() {
        return this.spanCount;
    }

    /**
     * Counts MAC addresses rather than devices. For example, one group whose devices hold 2 and 1
     * MACs plus another with a single 3-MAC device gives 6.
     */
    public int getDeviceCount() {
        if(this.items == null) return 0;
        int total = 0;
        for(GameConfigs.PlayerGroup2 item : this.items) {
            for(GameConfigs.PianoDevice device : item.items){
                total += device.macs.size();
            }
        }

        return total;
    }

    public boolean isSelectMode() {
        return (this.selectMode);
    }

    @Override
    public int getGroupCount() {
        return (this.items==null)?0:this.items.size();
    }

    @Override
    public boolean hasFooter(int section) {
        return (true);
    }

    @Override
    public int getChildCount(int section) {
        // When items is non-null, section must be a valid index, since List.get throws otherwise.
        return (this.items==null)?0:this.items.get(section).items.size();
    }

    public int getFooterCount() {
        return (0);
    }

    @Override
    public void onBindChildViewHolder(ItemViewHolder holder, final int section, final int position) {
        // A null items list leaves the holder showing whatever it was last bound to.
        GameConfigs.PlayerGroup2 slot = (this.items!=null)?this.items.get(section):null;
        if(slot==null) return;
        if((section>=0)&&(position>=0)){
            GameConfigs.PianoDevice device = null;
            // A position past the group's device list leaves device null, and bindDevice then
            // returns without changing the row.
            if( position < slot.items.size()){
                device = slot.items.get(position);
            }
            new StringBuilder().append("Dc RunTms onUpFilter onBindItemViewHolder  s:").append(section).append("  i:")
                    .append(position).append("  ").append(slot.items.size());
            holder.bindDevice(device,position,section);
        }
    }

    @Override
    public void onBindHeaderViewHolder(final HeaderViewHolder holder, final int position) {
        // For headers the position is the section index, so it selects the group directly.
        final GameConfigs.PlayerGroup2 section = (this.items!=null)?this.items.get(position):null;
        if(section==null) return;

        // A single listener serves both the title and the light icon and tells them apart by
        // comparing identity with lightIcon. Title taps are reported as ItemClick. bindSection
        // hides the icon, so only title taps reach this path.
        holder.bindSection(section, position, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickType type = ClickType.ItemClick;
                if(v==holder.lightIcon){
                    type = ClickType.LedOnOff;
                }
                // With no listener set, header taps are dropped.
                if(PairAdapter.this.listener!=null){
                    PairAdapter.this.listener.onSectionClick(PairAdapter.this, holder, section, position,type);
                }
            }
        });

    }

    @Override
    public void onBindFooterViewHolder(FooterViewHolder holder, int position) {
        final GameConfigs.PlayerGroup2 section = (this.items!=null)?this.items.get(position):null;
        if(section==null) return;
        // Passing null clears any click listener the footer title had.
        holder.bindFooter(section, null);

    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_rv_content;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // The holder wraps the inner main_view container. The inflated root carries the holder as
        // its tag, which is how recycleVisibleHolders recognises device rows.
        View cell = inflater.inflate(layoutId, parent, false);
        ViewGroup container = (ViewGroup) cell.findViewById(R.id.main_view);
        ItemViewHolder viewHolder = new ItemViewHolder(this.context, container, parent, this.clickListener);
        cell.setTag(viewHolder);
        return (viewHolder);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_rv_header;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewGroup cell = (ViewGroup) inflater.inflate(layoutId, parent, false);
        // The header measures parent at creation time, so a parent that has not been laid out yet
        // yields zero sizes.
        HeaderViewHolder viewHolder = new HeaderViewHolder(this.context, parent, cell, this.titleColor);
        return (viewHolder);
    }

    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_rv_footer;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View rowView = inflater.inflate(layoutId, parent, false);
        FooterViewHolder viewHolder = new FooterViewHolder(parent, rowView, this.titleColor);
        return (viewHolder);
    }


    /**
     * These static accessors let the inner holders read the outer adapter's sizing through
     * PairAdapter.this.
     */
    public static float getItemWidth(PairAdapter adapter) {
        return (adapter.itemWidth);
    }

    public static float getItemHeight(PairAdapter adapter) {
        return (adapter.itemHeight);
    }

    public static int getMargin(PairAdapter adapter) {
        return (adapter.margin);
    }

    /**
     * Turning select mode on goes through updateSelectMode(false) instead of rebinding. Turning it
     * off calls notifyDataSetChanged so every row is bound again.
     */
    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
        if(mode){
            this.updateSelectMode(false);
        }
        else   this.notifyDataSetChanged();
    }

    public void resetState() {
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
        this.notifyDataSetChanged();
    }

    /**
     * This does not notify. Rows that are already bound keep their old sizes until they are bound
     * again.
     */
    public void setItemSize(float width, float height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void updateSelectMode(boolean mode) {
    }

    /**
     * Stores the caller's list itself. Later changes to that list appear only after another
     * notify.
     */
    public void setItems(List<GameConfigs.PlayerGroup2> items){
        this.items = items;
        this.notifyDataSetChanged();
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView = null;

        public FooterViewHolder(ViewGroup container, View footer, int titleColor) {
            super(footer);

            this.titleView = (TextView) footer.findViewById(R.id.item_footer_title);
            this.titleView.setTextColor(titleColor);

            // Sized from the parent's width minus the adapter margin, with zero height. For a
            // parent 1080 wide and a margin of 40, maxSize is 1040 and the title gets 520.
            float width = (float)  container.getWidth();
            float height = (float)  container.getHeight();
            float maxSize = width - getMargin(PairAdapter.this);

            ViewFactory.setSize(maxSize,0.f,footer);

            ViewFactory.setBounds(0,0, maxSize/2.f,0.f,this.titleView);
            ViewFactory.setBounds(0,0, maxSize/2.f,0.f,this.titleView);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.f);

        }

        public void bindFooter(GameConfigs.PlayerGroup2 section, View.OnClickListener clickListener) {
            if(section==null) return;

            // Every footer shows an empty title.
            String title = "";
            this.titleView.setText( title );
            this.titleView.setOnClickListener(clickListener);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public Context context = null;
        public TextView titleView = null;
        public lxImg lightIcon = null;
        public FrameLayout iconFrame = null;

        public GameConfigs.PlayerGroup2 section = null;
        public float gap = 0;
        public HeaderViewHolder(Context context,ViewGroup container, ViewGroup header, int titleColor) {
            super(header);

            this.context = context;
            this.titleView = (TextView) header.findViewById(R.id.item_header_title);
            this.titleView.setTextColor(titleColor);

            this.lightIcon = ViewFactory.createLightIcon(context, header, false, R.mipmap.icn_light_off, R.mipmap.icn_light_on, true, null);
            this.iconFrame = ViewFactory.createFrame(context, header, 0);

            // Sizes derive from the parent: s is 12% of its smaller side, base is a fifth of s,
            // and the title is inset by 1.5·base. For a 1080x1920 parent with margin 0: s=129.6,
            // base=25.92, inset=38.88, title width 1080−38.88−129.6=911.52, icon 155.52 wide at
            // x=924.48, text size about 42.8 px.
            float w = (float)  container.getWidth();
            float h = (float)  container.getHeight();
            float s = Math.min(w,h)*0.12f;
            float m = w - getMargin(PairAdapter.this);
            float base = s*0.2f;
            float gap = base*1.5f;
            // The field keeps base, which is smaller than the local gap used as the title inset.
            this.gap = base;
            ViewFactory.setSize(m,s,header);
            ViewFactory.setBounds(gap,0.f,m - gap - s,s,this.titleView);
            ViewFactory.setBounds(m-getMargin(PairAdapter.this) - s*1.2f, 0, s*1.2f, s,this.lightIcon);
            // The frame is half of s tall and vertically centred: (s − s/2)/2 = s/4 from the top.
            ViewFactory.setBounds(0, (s-s*0.5f)/2.f, base,s*0.5f,iconFrame);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,s*0.33f);
        }

        public void bindSection(GameConfigs.PlayerGroup2 section, int position, View.OnClickListener clickListener) {
            if(section==null) return;
            this.section = section;

            // The section number is 1-based, and formatting with Locale.ENGLISH keeps the digits
            // ASCII.
            String title = String.format(Locale.ENGLISH,this.context.getString(R.string.proup_title_txt), position+1);
            this.titleView.setText( title );
            this.titleView.setOnClickListener(clickListener);
            this.lightIcon.setOnClickListener(clickListener);
            // The icon and frame are hidden on every bind, whatever the section holds.
            this.lightIcon.setVisibility(View.GONE);
            this.iconFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Renders one PianoDevice as a card: a title row followed by one DeviceItemView row per MAC.
     * Row views are kept in cells and reused across binds.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements BleDevice.SignalListener {

        public Context context = null;
        public ViewGroup container = null;
        public TextView titleView = null;
        public FrameLayout headerFrame = null;

        public lxImg lightIcon = null;
        public View.OnClickListener clickListener = null;
        public final List<DeviceItemView> cells = new ArrayList<>();

        /**
         * Stays null until a successful bindDevice. recycleVisibleHolders relies on this to skip
         * unbound rows.
         */
        public GameConfigs.PianoDevice device = null;
        public int childPosition = -1;
        public int sectionPosition = -1;



        public ItemViewHolder(Context context, ViewGroup container, ViewGroup item, View.OnClickListener clickListener) {
            // The holder's itemView is the inner container rather than the inflated root.
            super(container);

            this.context = context;
            this.container = container;
            this.clickListener = clickListener;
            this.headerFrame = ViewFactory.createFrame(context, container, Color.WHITE);
            this.titleView = ViewFactory.createText(context, container, null, 0xFF626262, 0xFF626262, -1, null);

            this.titleView.setSingleLine(false);

            this.lightIcon = ViewFactory.createLightIcon(context, container, false, R.mipmap.icn_light_off, R.mipmap.icn_light_on, true, clickListener);
            // With the holder as its tag, the shared click listener can get from the tapped icon
            // back to the row.
            this.lightIcon.setTag(this);
        }

        @Override
        public void onSignal(BleDevice device, final int id, final int action) {

        }

        public void onRecycle(){

        }

        public void bindDevice(GameConfigs.PianoDevice device, int childPosition,int sectionPosition){
            // A null device leaves the previous title, rows and positions in place.
            if(device==null) return;

            this.childPosition = childPosition;
            this.sectionPosition = sectionPosition;
            this.device = device;

            // As called from onBindChildViewHolder, the first number is the section plus one and
            // the second is the position plus one. Section 0, position 2 gives "...1-3".
            String defname = context.getString(R.string.ActGm_playerDefalut)+" "+(sectionPosition+1)+"-"+(childPosition+1);
            this.titleView.setText(this.device!=null&&!TextUtils.isEmpty(this.device.devName)?this.device.devName:defname);
            new StringBuilder().append("Dc RunTms onUpFilter setItem: ").append(this.device.devName);


            // The adapter margin is doubled here. With width 1000, height 100 and margin 10, m=20:
            // the title sits at x=20 and is 960 wide, text 30 px, and the light icon is a 100 px
            // square at x=1000−20−100=880.
            float width = getItemWidth(PairAdapter.this);
            float height = getItemHeight(PairAdapter.this);
            float margin = getMargin(PairAdapter.this)*2;
            float x = 0;
            float y = 0;
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.3f);
            AppUtils.setFrameMargins(x+margin,y,width - margin*2,height, this.titleView);
            AppUtils.setFrameMargins(x+width-margin - height,y,height,height, this.lightIcon);

            // one row per MAC address below the title row
            float cellY = y + height;
            float cellH = height;
            // Trims surplus rows from the end so that cells holds no more entries than there are
            // MACs. With 4 cells and 2 MACs, indices 3 and then 2 are detached through removeFrom.
            int i = this.cells.size() - 1;
            while (i >= this.device.macs.size()) {
                DeviceItemView deviceView = this.cells.remove(i);
                deviceView.removeFrom(this.container);
                i--;
            }


            // Existing rows are reused by index, and a new one is created only when the list is
            // shorter than the MAC list.
            for (i = 0; i < this.device.macs.size(); i++) {
                DeviceItemView cell = (i < this.cells.size())?this.cells.get(i):null;
                if(cell==null){
                    cell = new DeviceItemView(this.context, this.container, this.clickListener);
                    this.cells.add(cell);
                }

                cell.bind(this.device, i);
                // Each row is inset by m on both sides and made m/2 shorter than the step, leaving
                // a gap. With the numbers above and 2 MACs, rows start at y=100 and 200, each 90
                // tall, and cellY ends at 300.
                cell.layout(x + margin,cellY,width - margin*2,cellH - margin*0.5f, margin);
                cellY += cellH;
            }
            float sectionWidth = getItemWidth(PairAdapter.this);
            // The card height is one title row plus one row per MAC, i.e. (1 + macs.size()) ·
            // itemHeight.
            float sectionHeight = cellY;

            ViewFactory.setSize(sectionWidth,sectionHeight, this.container);
            AppUtils.setFrameMargins(x,y,getItemWidth(PairAdapter.this),sectionHeight, this.headerFrame);
            AppUtils.setRoundBackground(0xFF_FF_FF_FF,0,0x80_66_66_66,height*0.25f,headerFrame);

        }
    }

    /**
     * In this adapter only ItemClick and LedOnOff are ever produced, both from header taps.
     */
    public static enum ClickType {
        SteClick,
        ItemClick,
        LedOnOff,
        DiscntAll,
        ReScan,
    }

    /**
     * Header taps arrive through onSectionClick. Device rows report through the separate
     * View.OnClickListener rather than through onDeviceClick.
     */
    public static interface OnItemActionListener {
        public void onSectionClick(PairAdapter adapter, HeaderViewHolder holder, GameConfigs.PlayerGroup2 section,int sectionPosition,ClickType type);
        public void onDeviceClick(PairAdapter adapter, ItemViewHolder holder, GameConfigs.PianoDevice device,int childPosition,int sectionPosition,ClickType type);
    }

    /**
     * One MAC row inside a device card. Its container is tagged with this object, so a click
     * handler can reach getMac.
     */
    public static class DeviceItemView {

        public Context context;
        public ViewGroup container;
        public ImageView icon;
        public TextView nameView;
        public TextView macView;
        public GameConfigs.PianoDevice device = null;
        public int childIndex = 0;

        public DeviceItemView(Context context, ViewGroup parent, View.OnClickListener clickListener) {
            this.context = context;
            this.container = ViewFactory.createItemContainer(context, parent, 0, clickListener);
            this.icon = ViewFactory.createIcon(context, (FrameLayout) container, R.mipmap.icon_devpod_nor, true);
            this.nameView = ViewFactory.createText(context, container, null, 0xFF626262, 0x80626262, -1, null);
            this.macView = ViewFactory.createText(context, container, null, 0xFF626262, 0x80626262, -1, null);
            this.macView.setSingleLine(false);
            this.macView.setMaxLines(2);
            this.macView.setEllipsize(TextUtils.TruncateAt.END);
            this.macView.setTextColor(0xFF626262);
            this.container.setTag(this);
        }

        /**
         * Returns null when the row is unbound or the index no longer fits, for example after the
         * device's MAC list shrank.
         */
        public String getMac() {
            return((this.device!=null)&&(this.childIndex>=0)&&(this.childIndex<this.device.macs.size())?this.device.macs.get(this.childIndex):null);
        }

        /**
         * Strips the row's own children and then detaches its container from parent.
         */
        public void removeFrom(ViewGroup parent) {
            this.container.removeView(this.icon);
            this.container.removeView(this.nameView);
            this.container.removeView(this.macView);
            parent.removeView(this.container);
        }

        /**
         * A square icon of side height sits at the left, and the rest (dw) is split 30/70 between
         * name and MAC. For width 960 and height 90: dw=870, name 261 wide at x=90, MAC 609 wide
         * at x=351, text 27 px.
         */
        public void layout(float x, float y, float width, float height, float margin) {

            float dw = width - height;
            float namew = dw*0.3f;

            AppUtils.setFrameMargins(x,y,width,height, this.container);
            AppUtils.setFrameMargins(0,0,height,height, this.icon);
            AppUtils.setFrameMargins(0+height,0,namew,height, this.nameView);
            AppUtils.setFrameMargins(0+height+namew,0,dw - namew,height, this.macView);
            this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.3f);
            this.macView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height*0.3f);

            AppUtils.setRoundBackground(0x20_00_00_00,0,0x80_66_66_66,height*0.25f,container);
        }

        public void bind(GameConfigs.PianoDevice device, int childIndex) {
            // An invalid device or index leaves the row's previous text and state unchanged.
            if((device==null)||(childIndex<0)||(childIndex>=device.macs.size())) return;
            this.device = device;
            this.childIndex = childIndex;
            // The name is a fixed label with the 1-based index. For index 0 it reads "Glowbox 1".
            this.nameView.setText("Glowbox"+" "+(childIndex+1));
            this.macView.setText(device.macs.get(childIndex));
            new StringBuilder().append("Dc RunTms onUpFilter setItem: mac-> ").append(device.macs.get(childIndex));
        }
    }


}//class
