/*
 * Shows a list of devices in a RecyclerView as sections: each PianoDevice in mDevs is one section
 * with a header row, one child row per entry of its macs list, and a footer row. The holders size
 * their views once, when they are created, from the parent's current width and height, the column
 * count and the border spacing, so later changes to spacing or parent size reach only holders
 * created afterwards. Taps on header titles, the header light icon and child rows become a
 * ClickAction and go to the ActionListener with the device and the section or item indexes.
 * refreshItems redraws attached child rows from their stored labels without rebinding.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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

import java.util.List;
import java.util.Locale;

/*
 ***************************************************************************************************
 * This is a customized adapter to display rdm devices list and to react with user's ui actions.
 * */

public class RdmPairAdapter extends SectionedAdapter<RdmPairAdapter.HeaderViewHolder, RdmPairAdapter.ItemViewHolder, RdmPairAdapter.FooterViewHolder> {
    /***********************************************************************************************
     * Members, constance
     * */
    public static final String TAG = "lxRdmPairApt";
    /**
     * Used to inflate layouts and build the holders' views; set only by the constructor.
     */
    public Context mContext = null;
    /**
     * The RecyclerView that refreshItems walks; when it is null, refreshItems does nothing.
     */
    public RecyclerView mRcView = null;
    /**
     * Section source, with one section per device and one child per MAC string; the caller's list
     * is kept as is, not copied, and null means no sections.
     */
    public List<GameConfigs.PianoDevice> mDevs = null;
    /**
     * Always at least 1, so the cell width division in ItemViewHolder never divides by zero.
     */
    public int mColumnNum = 1;
    /**
     * Spacing that every holder constructor subtracts from the usable width.
     */
    public int mBorderSpace = 0;
    /**
     * Only stored here and reported by isLocked; setLocked reacts to changes through the
     * onLockChanged hook or a full refresh.
     */
    public boolean mLocked = false;
    /**
     * ARGB text colour for header titles and footer text; the constructor replaces this default.
     */
    public int mTextColor = 0xFF333333;
    /**
     * Receives header and item actions; each click handler checks it for null, so it may be
     * absent.
     */
    public ActionListener mListener = null;

    /***********************************************************************************************
     * Interfaces, constructors and destructors
     * */
    public RdmPairAdapter(Context context, RecyclerView rcv, int col, int clr, ActionListener l) {
        mContext = context;
        mRcView = rcv;
        // A column count of 0 or less becomes 1; for example col = 0 gives one column.
        mColumnNum = Math.max(1, col);
        mListener = l;
        mTextColor = clr;
    }

    /**
     * Static reader that the inner holder classes call with their outer adapter to get the column
     * count.
     */
    public static int columnsOf(RdmPairAdapter adapter) {
        return adapter.mColumnNum;
    }

    /**
     * Static reader for the spacing, used in the layout math of every holder.
     */
    public static int spacingOf(RdmPairAdapter adapter) {
        return adapter.mBorderSpace;
    }

    /***********************************************************************************************
     * Property get, set
     * */
    public void refreshItems() {
        // Re-renders only the item rows currently attached to the RecyclerView, without rebinding
        // them. Detached or recycled holders are untouched. Holders are found through the tag that
        // onCreateChildViewHolder sets on each row root.
        if (mRcView == null) {
            return;
        }
        for (int i = 0; i < mRcView.getChildCount(); i++) {
            View child = mRcView.getChildAt(i);
            // Only views whose tag is an ItemViewHolder are refreshed; header and footer rows
            // carry no such tag.
            if (child != null && child.getTag() instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) child.getTag();
                // A holder that was never bound still has a null label and is skipped.
                if (holder.label != null) {
                    holder.refresh();
                }
            }
        }
    }

    public int getColumns() {
        return mColumnNum;
    }

    /**
     * Sums the MAC count of every device; for devices with 3 and 2 entries the total is 5, and a
     * null list gives 0.
     */
    public int getTotalItemCount() {
        int total = 0;
        if (mDevs == null) {
            return 0;
        }
        for (GameConfigs.PianoDevice dev : mDevs) {
            total += dev.macs.size();
        }
        return total;
    }

    /**
     * Every section ends with a footer row, whatever its device holds.
     */
    @Override
    public boolean hasFooter(int section) {
        return true;
    }

    /**
     * The section count equals the device count, and is 0 while no list is set.
     */
    @Override
    public int getGroupCount() {
        int dv = 0;
        if (mDevs != null) {
            dv = mDevs.size();
        }
        return dv;
    }

    @Override
    public int getChildCount(int section) {
        int itemNum = 0;
        if (mDevs != null) {
            // Expects section to be a valid index and the device's macs list to be non-null; if
            // either fails, this throws.
            itemNum = mDevs.get(section).macs.size();
        }
        return itemNum;
    }

    public int getHeaderCount() {
        return 0;
    }

    public boolean isLocked() {
        return mLocked;
    }

    /**
     * Locking calls the onLockChanged hook with false and leaves the rows as they are; unlocking
     * rebinds every row through notifyDataSetChanged.
     */
    public void setLocked(boolean lock) {
        mLocked = lock;
        if (lock) {
            onLockChanged(false);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setTextColor1(int clr) {
        // Header and footer holders apply this colour when they are bound.
        mTextColor = clr;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so holders that already exist keep the spacing they were laid out with.
     */
    public void setSpacing(int space) {
        mBorderSpace = space;
    }

    /**
     * Rebinds everything against the new list; later edits to the same list show only after
     * another notify call.
     */
    public void setDevices(List<GameConfigs.PianoDevice> devs) {
        mDevs = devs;
        notifyDataSetChanged();
    }

    /***********************************************************************************************
     * Helping Method, Callbacks
     * */
    public void onReset() {

    }

    /**
     * Empty hook that setLocked calls when locking; a subclass can override it.
     */
    public void onLockChanged(boolean closePanle) {

    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // The inflated root only wraps the holder; the holder's itemView is the main_view group
        // inside it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_content, parent, false);
        ViewGroup hv = view.findViewById(R.id.main_view);
        ItemViewHolder vh = new ItemViewHolder(mContext, hv, parent);
        // The tag goes on the inflated root so that refreshItems can get the holder from a view.
        view.setTag(vh);
        return vh;
    }

    @Override
    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_footer, parent, false);
        FooterViewHolder vh = new FooterViewHolder(parent, view, mTextColor);
        return vh;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_rv_header, parent, false);
        HeaderViewHolder vh = new HeaderViewHolder(mContext, parent, vg, mTextColor);
        return vh;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int section) {
        GameConfigs.PianoDevice item = null;
        if (mDevs != null) {
            item = mDevs.get(section);
        }
        if (item == null) return;
        // A copy that is never reassigned, because the anonymous listener may only capture
        // effectively final locals and item is reassigned above.
        GameConfigs.PianoDevice finalItem = item;
        holder.bind(item, section, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAction a = ClickAction.ItemClick;
                // The title and the light icon share one listener, so the clicked view decides the
                // action: the icon gives LedOnOff and anything else gives ItemClick.
                if (v == holder.lightIcon) {
                    a = ClickAction.LedOnOff;
                }
                if (mListener != null) {
                    mListener.onHeaderAction(RdmPairAdapter.this, holder, finalItem, section, a);
                }
            }
        });

    }

    @Override
    public void onBindChildViewHolder(ItemViewHolder holder, int section, int index) {
        GameConfigs.PianoDevice item = null;
        if (mDevs != null) {
            item = mDevs.get(section);
        }
        if (item == null) return;
        // The MAC string at this index becomes both the row's label and the mac passed to
        // onItemAction.
        String label = item.macs.get(index);
        GameConfigs.PianoDevice finalItem = item;
        holder.bind(item, label, section, index, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAction a = ClickAction.ItemClick;
                if (mListener != null) {
                    mListener.onItemAction(RdmPairAdapter.this, holder, finalItem, section, index, label, a);
                }
            }
        });
    }

    @Override
    public void onBindFooterViewHolder(FooterViewHolder holder, int section) {
        GameConfigs.PianoDevice item = null;
        if (mDevs != null) {
            item = mDevs.get(section);
        }
        if (item == null) return;
        // The footer gets no click listener; passing null clears any listener the view had.
        holder.bind(item, null);
    }

    /********************************************************************************
     * The action listener interface
     * */
    public interface ActionListener {
        /**
         * pos is the header's section index, which is also the device's index in the list.
         */
        void onHeaderAction(RdmPairAdapter adapter, HeaderViewHolder holder, GameConfigs.PianoDevice rdm, int pos, ClickAction action);

        /**
         * secIdx and itemIdx locate the row; mac is the entry of rdm.macs at itemIdx.
         */
        void onItemAction(RdmPairAdapter adapter, ItemViewHolder holder, GameConfigs.PianoDevice rdm, int secIdx, int itemIdx, String mac, ClickAction action);
    }

    /**
     * This adapter itself only reports ItemClick and LedOnOff.
     */
    public enum ClickAction {
        SteClick,
        ItemClick,
        LedOnOff,
        DiscntAll,
        ReScan
    }

    /********************************************************************************
     * The nested view holder implements composition of a child view.
     * */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Toggle image built by ViewFactory; the header click handler compares the clicked view
         * against it to choose LedOnOff.
         */
        public lxImg lightIcon = null;
        public Context context;
        public TextView titleView = null;
        public FrameLayout colorStrip = null;
        public GameConfigs.PianoDevice item = null;
        /**
         * Set to the strip width at construction and passed, halved, to setRoundBackground when
         * the mark colour is drawn.
         */
        public float padding = 0;

        public HeaderViewHolder(Context context, ViewGroup hostView, ViewGroup itemView, int clrTxt) {
            super(itemView);
            this.context = context;

            titleView = itemView.findViewById(R.id.item_header_title);
            titleView.setTextColor(clrTxt);
            lightIcon = ViewFactory.createToggleImg(
                    context, itemView, false,
                    R.mipmap.icn_light_off,
                    R.mipmap.icn_light_on,
                    true, null
            );
            colorStrip = ViewFactory.createFrame(context, itemView, Color.TRANSPARENT);

            // Layout is worked out once from the parent's size at this moment; a parent that has
            // not been laid out yet reports zero and gives zero-sized views.
            float hostW = hostView.getWidth();
            float hostH = hostView.getHeight();
            float margins = spacingOf(RdmPairAdapter.this);
            // The base unit is 12% of the parent's shorter side; for a 1000 x 600 parent it is 72.
            float cellSize = Math.min(hostW, hostH) * 0.12f;
            float availableW = hostW - margins;
            float iconDistance = cellSize * 1.2f;
            // Centres a strip half a cell tall: (72 - 36) / 2 = 18 from the top, with a width of
            // 14.4 and a height of 36.
            float stripTop = (cellSize - cellSize * 0.5f) / 2;
            float stripW = cellSize * 0.2f;
            float stripH = cellSize * 0.5f;
            padding = stripW;

            // For plot.
            ViewFactory.setSize(availableW, cellSize, itemView);
            // With spacing 10 the row is 990 wide; the title starts 1.5 strip widths in, at 21.6,
            // and leaves one cell free at the right, giving a width of 896.4.
            ViewFactory.setBounds(stripW * 1.5f, 0, availableW - stripW * 1.5f - cellSize, cellSize, titleView);
            ViewFactory.setBounds(0, stripTop, stripW, stripH, colorStrip);
            // The icon slot is 1.2 cells wide (86.4) and ends one spacing before the row's right
            // edge, so it starts at 990 - 10 - 86.4 = 893.6.
            ViewFactory.setBounds(availableW - margins - iconDistance, 0, iconDistance, cellSize, lightIcon);

            // Update the text elements size.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.33f);
        }

        public void bind(GameConfigs.PianoDevice item, int idx, View.OnClickListener l) {
            if (item == null) return;
            this.item = item;
            // An empty or null name falls back to the default player string plus the section
            // index, and the MAC count follows in brackets, as in "Piano [3]".
            String title = TextUtils.isEmpty(item.devName) ? context.getString(R.string.ActGm_playerDefalut) + " " + idx : item.devName;
            titleView.setText(title + " [" + item.macs.size() + "]");
            titleView.setTextColor(mTextColor);

            // The same listener goes on both views, and the click handler tells them apart.
            titleView.setOnClickListener(l);
            lightIcon.setOnClickListener(l);

            // The mark colour of the device.
            AppUtils.setRoundBackground(item.markColor, Color.TRANSPARENT, 0, padding * 0.5f, colorStrip);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView = null;

        public FooterViewHolder(ViewGroup hostView, View itemView, int color) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_footer_title);
            titleView.setTextColor(color);

            float hostW = hostView.getWidth();
            float hostH = hostView.getHeight();
            float margins = spacingOf(RdmPairAdapter.this);
            // Footer cells are 40% of the header unit; with a 1000 x 600 parent that is 72 * 0.4 =
            // 28.8.
            float cellSize = Math.min(hostW, hostH) * 0.12f;
            cellSize *= 0.4f;
            float availableW = hostW - margins;

            // Plotting.
            ViewFactory.setSize(availableW, cellSize, itemView);
            ViewFactory.setBounds(0, 0, availableW / 2, cellSize, titleView);
            ViewFactory.setBounds(0, 0, availableW / 2, cellSize, titleView);

            // Update the text elements size.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.33f);
        }

        /**
         * Clears the text and applies the current colour; the item is only checked for null.
         */
        public void bind(GameConfigs.PianoDevice item, View.OnClickListener l) {
            if (item == null) return;
            titleView.setText("");
            titleView.setTextColor(mTextColor);
            titleView.setOnClickListener(l);
        }
    }

    /**
     * Child row that shows one MAC label and its position in the device's list; it is a BleDevice
     * signal listener but ignores every signal.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements BleDevice.SignalListener {
        public String label = null;
        public Context context;
        public FrameLayout contentFrame = null;
        public FrameLayout badgeFrame = null;
        public TextView titleView = null;
        public TextView indexView = null;
        public GameConfigs.PianoDevice item = null;
        public View.OnClickListener clickListener;

        /************************************************************************************************
         * External methods
         * */
        public ItemViewHolder(Context context, ViewGroup hostView, ViewGroup parent) {
            // The holder's itemView is the main_view group, not the inflated root.
            super(hostView);
            this.context = context;
            clickListener = null;

            float hostW = parent.getWidth();
            float hostH = parent.getHeight();
            float margins = spacingOf(RdmPairAdapter.this);
            float cellSize = Math.min(hostW, hostH) * 0.12f;
            cellSize *= 1.2f;
            // Row height is 1.2 base units, and the width splits the parent into columns with
            // spacing on both sides of each: for 1000 x 600, spacing 10 and 2 columns, cellW =
            // (1000 - 3 * 10) / 2 = 485 and cellH = 86.4.
            float cellW = (hostW - (columnsOf(RdmPairAdapter.this) + 1) * margins) / columnsOf(RdmPairAdapter.this);
            float cellH = cellSize;

            contentFrame = new FrameLayout(context);
            // Everything except the index number sits in this frame, which also gets the row's
            // click listener in bind.
            hostView.addView(contentFrame);

            // The background of icon.
            badgeFrame = ViewFactory.createFrame(context, contentFrame, Color.WHITE);

            // The title of content.
            titleView = ViewFactory.createTextView(context, contentFrame, null, 0xFF626262, 0xFF626262, Color.WHITE, null);
            titleView.setSingleLine(false);

            // The text of index number.
            indexView = ViewFactory.createTextView(context, hostView, "1", 0xFF626262, 0x80626262, Color.TRANSPARENT, null);
            indexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellH * 0.33f);

            // Plotting.
            ViewFactory.setSize(cellW, cellH, hostView);
            AppUtils.setFrameMargins(1, 1, cellW - 3, cellH - 3, badgeFrame);
            // The index number gets a square slot one row height wide at the left.
            AppUtils.setFrameMargins(0, 0, cellH, cellH, indexView);
            // The title takes the rest, to the right of that square: 485 - 86.4 = 398.6 in the
            // example above.
            AppUtils.setFrameMargins(cellH, 0, cellW - cellH, cellH, titleView);

            // Update the elements size.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellH * 0.33f);
            AppUtils.setRoundBackground(0x20999999, 0, 0, cellH * 0.15f, contentFrame);
            AppUtils.setRoundBackground(Color.WHITE, 0, 0, cellH * 0.15f, badgeFrame);
        }

        /**
         * Redraws from the stored label; does nothing until bind has set one.
         */
        public void refresh() {
            showLabel(label);
        }

        public void bind(GameConfigs.PianoDevice device, String label, int groupIdx, int itemIdx, View.OnClickListener l) {
            // Only the label write is guarded by the holder's monitor; the other fields are set
            // without it.
            synchronized (this) {
                this.label = label;
            }
            this.item = device;
            this.clickListener = l;

            contentFrame.setOnClickListener(l);

            // Show label into frame.
            showLabel(label);
        }

        /***********************************************************************************************
         * Internal methods
         * */
        public final void showLabel(String label) {
            // A null label leaves the previous text in place.
            if (label == null) {
                return;
            }
            String title = "Brightline" + "\n" + label;
            // Index just past the newline, 11 for the fixed prefix, which marks where the label
            // starts.
            int packNameIndex = title.indexOf("\n") + 1;
            // First occurrence of the label in the title; for the label "AA:BB" it is 11, the same
            // as the start above.
            int macIndex = title.indexOf(label);

            // Update size of elements.
            Spannable spanTitle = new SpannableStringBuilder(title);
            if (packNameIndex > 0) {
                // Colours the prefix before the newline, characters 0 to 10.
                spanTitle.setSpan(new ForegroundColorSpan(0xFF00AEC7), 0, packNameIndex - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // Everything before the label is drawn 1.2 times larger, and the label is drawn 0.7
            // times the size and in grey.
            spanTitle.setSpan(new RelativeSizeSpan(1.2f), 0, macIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanTitle.setSpan(new RelativeSizeSpan(0.7f), macIndex, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanTitle.setSpan(new ForegroundColorSpan(0xFF999999), macIndex, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView.setText(spanTitle);
            // Shows the label's zero-based position in the device's macs list, -1 if it is absent,
            // or 0 when no device is bound.
            indexView.setText(""+(item!=null?item.macs.indexOf(label):0));
        }

        /**
         * Formats name with index in an English locale so the digits stay ASCII, for example
         * "icn_%d" with 3 gives "icn_3", then sets that resource on the view.
         */
        public final void setIconByName(Context context, ImageView vw, String name, int index) {
            int id = ViewFactory.getResId(context, String.format(Locale.ENGLISH, name, index));
            // A zero id is skipped, so the view keeps its current image.
            if (id == 0) return;
            vw.setImageResource(id);
        }

        @Override
        public void onSignal(BleDevice gatt, int cmd, int value) {

        }
    }

}
