/*
 * Sectioned RecyclerView adapter that shows groups of BLE devices as a header, a grid of device
 * cards and a footer for each group. Every view is sized in pixels from the parent's width and
 * height, spanCount and gapWidth at the moment its holder is created. setDevices supplies the
 * list, and the SectionedAdapter callbacks read group and row counts from it. A background thread
 * started in the constructor posts refreshVisibleItems to the main looper about every 100 ms, and
 * that pass rebinds only on-screen cards whose device has fresh data. Header and card clicks
 * become ClickType values passed to ActionListener, and each bound device gets stateListener as
 * its callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceAdapter extends SectionedAdapter<DeviceAdapter.HeaderHolder, DeviceAdapter.ContentHolder, DeviceAdapter.FooterHolder> {
    public static final String TAG = "lxHfvAdapter" ;
    public Context context;
    public BleDevice.BleCallback            stateListener   = null ;
    public List<DeviceGroup>                devices         = null ;
    public ActionListener                   listener        = null ;
    public RecyclerView                     recyclerView    = null ;
    /**
     * Loop condition of the refresh thread; once it is false, the thread exits after its current
     * 20 ms sleep.
     */
    public boolean                          running         = true ;
    /**
     * Bound to the main looper so that refreshVisibleItems, posted from the background thread,
     * touches views only on the UI thread.
     */
    public Handler                          handler         = new Handler(Looper.getMainLooper()) ;
    /**
     * Cards per row. ContentHolder divides the parent width by it, and the constructor keeps it at
     * least 1 so that division never uses 0.
     */
    public int                              spanCount       = 1 ;
    /**
     * Pixel gap that only the holder constructors read, so setGapWidth affects only holders
     * created afterwards.
     */
    public int                              gapWidth        = 0 ;
    public boolean                          allSelected     = false ;
    /**
     * Passed to header and footer holders when they are created; existing holders keep the colour
     * they were built with.
     */
    public int                              textColor       = 0xff333333 ;
    // -------------------------------------------------------------------------------------------------------------------------------------
    public DeviceAdapter(Context context, RecyclerView recyclerView, int spanCount, int color, ActionListener listener, BleDevice.BleCallback callback) {
        this.context        = context ;
        this.recyclerView   = recyclerView ;
        this.spanCount      = Math.max(1, spanCount) ;
        this.listener       = listener ;
        this.stateListener  = callback ;
        this.textColor      = color ;
        // --------------------------------------------
        new Thread(new Runnable() {
            @Override public void run() {
                // Polls every 20 ms and posts a refresh once more than 100 ms have passed since
                // the last one. last starts at 0, so the first pass posts at once, and later posts
                // land roughly 100 to 120 ms apart.
                for(long last = 0, now = 0 ; running ; ) {
                    // An interrupt during the sleep ends the thread instead of continuing the
                    // loop.
                    try     { Thread.sleep(20) ; }
                    catch   (Exception e) { return ; }
                    // -----------------------------------------------------
                    if      ((now = System.currentTimeMillis()) - last > 100) {
                            last   = now ;
                            handler.post(new Runnable() {
                                         @Override public void run() {
                                                        refreshVisibleItems() ;
                                         }
                            }) ;
                    }
                }
            }
        }).start() ;
    }

    /**
     * Header row with a title plus LED, disconnect and scan toggle images; bindGroup shows only
     * some of the images, depending on the section.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView title        = null ;
        public lxImg    ledButton    = null ;
        public lxImg    disconnectButton = null ;
        public lxImg    scanButton   = null ;
        public HeaderHolder(Context ctx, ViewGroup container, ViewGroup root, int color) {
            super(root) ;
            this.title  = root.findViewById(R.id.item_header_title) ;
            this.title.setTextColor(color) ;

            this.ledButton  = ViewFactory.addToggleImage(ctx, root, false, R.mipmap.icn_light_off,
                                                                  R.mipmap.icn_light_on, true, null) ;
            this.disconnectButton = ViewFactory.addToggleImage(ctx, root, false, R.mipmap.icn_disconnect_nor,
                                                                              R.mipmap.icn_disconnect_sel, true, null) ;
            this.scanButton = ViewFactory.addToggleImage(ctx, root, false, R.mipmap.icn_scaning_nor,
                                                                        R.mipmap.icn_scaning_sel, true, null) ;

            // Sizes come from the parent at creation. With a 1080 x 1920 parent and gapWidth 0, ww
            // = 129.6, tw = 155.52 and xw = 1080, so the LED button starts at x 768.96 and the
            // disconnect button at 924.48. A parent with zero width and height gives 0 for every
            // size.
            float pw = container.getWidth() ;
            float ph = container.getHeight() ;
            float ww = Math.min(pw, ph) * 0.12f ;
            float xw = pw - gapWidth ;
            float tw = ww * 1.2f ;
            ViewFactory.setSize(xw, ww, root) ;
            ViewFactory.setBounds( 0, 0, xw / 2, ww, this.title) ;
            ViewFactory.setBounds(xw - gapWidth - tw * 2, 0, tw, ww, this.ledButton) ;
            ViewFactory.setBounds(xw - gapWidth - tw, 0, tw, ww, this.disconnectButton) ;
            ViewFactory.setBounds(xw - gapWidth - tw, 0, tw, ww, this.scanButton) ;

            // Title text is a third of the row height, about 42.8 px in the example above.
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ww * 0.33f) ;
        }
        /**
         * Section 0 shows the LED and disconnect buttons, section 1 shows the scan button, and any
         * other section shows no buttons; hidden buttons also lose the listener. All visible parts
         * share one listener, which tells them apart by view identity. A null group leaves the
         * previous binding in place.
         */
        public void bindGroup (DeviceGroup group, int idxSection, View.OnClickListener listener) {
            if (group == null) return ;
            this.title.setText(group.getTitle() + ": " + group.getDevices().size()) ;
            this.title.setOnClickListener(listener);
            this.ledButton.setOnClickListener(idxSection == 0 ? listener : null);
            this.disconnectButton.setOnClickListener(idxSection == 0 ? listener : null);
            this.scanButton.setOnClickListener(idxSection == 1 ? listener : null);
            this.ledButton.setVisibility(idxSection == 0 ? View.VISIBLE : View.GONE);
            this.disconnectButton.setVisibility(idxSection == 0 ? View.VISIBLE : View.GONE);
            this.scanButton.setVisibility(idxSection == 1 ? View.VISIBLE : View.GONE);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        public TextView title        = null ;
        public FooterHolder(ViewGroup container, View root, int color) {
            super(root) ;
            this.title   = root.findViewById(R.id.item_footer_title) ;
            this.title.setTextColor(color) ;
            float pw = container.getWidth() ;
            float ph = container.getHeight() ;
            // The footer is 0.4 of the header's height: 51.84 px for a 1080 x 1920 parent, with
            // text about 17.1 px.
            float ww = Math.min(pw, ph) * 0.12f * 0.4f;
            float xw = pw - gapWidth ;
            ViewFactory.setSize(xw, ww, root) ;
            ViewFactory.setBounds( 0, 0, xw / 2, ww, this.title) ;
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ww * 0.33f) ;
        }
        /**
         * The adapter passes null here, which also removes any click listener a recycled holder
         * had.
         */
        public void bindFooter (DeviceGroup group, View.OnClickListener listener) {
            if (group == null) return ;
            this.title.setText(group.getFooter()) ;
            this.title.setOnClickListener(listener);
        }
    }

    /**
     * Device card: a white rounded frame with a connect icon and a spinner in the left slot, then
     * name and address text, then battery and signal columns on the right. It is also the device's
     * SignalListener, so signal updates can redraw it directly.
     */
    public class ContentHolder extends RecyclerView.ViewHolder implements BleDevice.SignalListener {
        public FrameLayout mainFrame = null ;
        public FrameLayout frame = null ;
        public ImageView   refreshIcon  = null ;
        public ImageView   connectIcon = null ;
        public TextView    nameText     = null ;

        public ImageView   rssiIcon     = null ;
        public TextView    signalText    = null ;

        public ImageView   batteryIcon  = null ;
        public TextView    batteryText   = null ;
        public RotateAnimation    spinAnim  = null ;
        public BleDevice.BleCallback ledListener = null ;
        public BleDevice  device   = null ;
        public DeviceGroup  group    = null ;
        /**
         * Both are -1 until bind stores the section and row; bindDevice reads them to build the
         * row-number prefix.
         */
        public int      groupIndex = -1 ;
        public int      itemIndex = -1 ;
        public View.OnClickListener clickListener = null ;
        public Context  context ;
        public ContentHolder(Context ctx, ViewGroup root, ViewGroup container) {
            super(root) ;
            this.context = ctx ;
            float pw = container.getWidth() ;
            float ph = container.getHeight() ;
            // ww is the card height and pw the card width after removing spanCount + 1 gaps. For a
            // 1080 x 1920 parent with gapWidth 10 and spanCount 2, ww = 155.52 and pw = (1080 -
            // 30) / 2 = 525.
            float ww = Math.min(pw, ph) * 0.12f * 1.2f ;
            float xw = gapWidth ;
            pw = (pw - xw * (spanOf() + 1)) / spanOf() ;

            root.addView(this.mainFrame    = new FrameLayout(context)) ;
            this.frame         = ViewFactory.addFrame(context, this.mainFrame, Color.WHITE) ;        // 新建主框架
            this.nameText      = ViewFactory.addText(context, this.mainFrame, null, 0xff626262, 0xff626262, -1, null) ;
            this.nameText.setSingleLine(false);
            this.connectIcon = ViewFactory.addImage(context, this.mainFrame, R.mipmap.ble_discnt_ic, true) ;
            this.refreshIcon = ViewFactory.addImage(context, this.mainFrame, R.mipmap.ic_refresh, true) ;

            this.rssiIcon   = ViewFactory.addImage(context, this.mainFrame, R.mipmap.rssi_0, true) ;
            this.signalText = ViewFactory.addText(context, this.mainFrame, null, 0xff626262, 0xff626262, 0, null) ;

            this.batteryIcon = ViewFactory.addImage(context, this.mainFrame, R.mipmap.baty_0, true) ;
            this.batteryText = ViewFactory.addText(context, this.mainFrame, null, 0xff626262, 0xff626262, 0, null) ;

            // Icons are 80% of the card height and are centred in a ww-wide slot with an inset of
            // (ww - iw) / 2, about 15.6 px in the example above.
            float iw = ww * 0.8f ;
            ViewFactory.setSize(pw, ww, root) ;
            AppUtils.setFrameMargins( 1,  1, pw - 3, ww - 3, this.frame) ;
            AppUtils.setFrameMargins((ww - iw) / 2, (ww - iw) / 2, iw, iw, this.connectIcon) ;
            AppUtils.setFrameMargins((ww - iw) / 2, (ww - iw) / 2, iw, iw, this.refreshIcon) ;
            // ----------------------------------------------------------------------------------------------
            AppUtils.setFrameMargins(ww, 0, pw - ww * 3, ww, this.nameText) ;
            // Each right column stacks an icon half of iw high over text 0.3 of iw high; the
            // remaining 0.2 of iw is split evenly above and below to centre the pair.
            AppUtils.setFrameMargins(pw - ww +(ww - iw) / 2, (ww - iw) / 2 + (iw - iw * 0.5f - iw * 0.3f) / 2, iw, iw * 0.5f, this.rssiIcon) ;
            AppUtils.setFrameMargins(pw - ww +(ww - iw) / 2, (iw - iw * 0.5f - iw * 0.3f) / 2 + iw * 0.5f + (ww - iw) / 2, iw, iw * 0.3f, this.signalText) ;

            AppUtils.setFrameMargins(pw - ww * 2 +(ww - iw) / 2, (ww - iw) / 2 + (iw - iw * 0.5f - iw * 0.3f) / 2, iw, iw * 0.5f, this.batteryIcon) ;
            AppUtils.setFrameMargins(pw - ww * 2 +(ww - iw) / 2, (iw - iw * 0.5f - iw * 0.3f) / 2 + iw * 0.5f + (ww - iw) / 2, iw, iw * 0.3f, this.batteryText) ;
            // ----------------------------------------------------------------------------------------------

            this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ww * 0.33f) ;
            this.signalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iw * 0.3f * 0.6f) ;
            this.batteryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iw * 0.3f * 0.6f) ;
            // The outer frame gets a faint translucent rounded fill and the inner frame, offset by
            // 1 px and 3 px smaller, a white one, so the outer colour shows as a thin edge.
            AppUtils.setRoundBackground(0x20999999, 0, 0, ww * 0.15f, this.mainFrame) ;
            AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, ww * 0.15f, this.frame) ;
            // ----------------------------------------------------------------------------------------------
            this.spinAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) ;
            this.spinAnim.setInterpolator(new LinearInterpolator()) ;
            this.spinAnim.setDuration(2000) ;
            this.spinAnim.setRepeatCount(Animation.INFINITE) ;
            this.spinAnim.setFillAfter(true) ;
            this.spinAnim.setStartOffset(0) ;
            // ----------------------------------------------------------------------------------------------
        }

        /**
         * Ignores the sig and bat arguments and reads the bound device's current values instead;
         * does nothing until bind has stored a device.
         */
        @Override public void onSignal(BleDevice dev, int sig, int bat) {
               if (device == null) return ;

                   this.signalText.setText(device.getRssi() +  " dBm") ;
                   this.batteryText.setText("" + device.getDataCount() + "%") ;
                       loadIconResource(context, rssiIcon,    "rssi_%d",  device.getSignalBars()) ;
                       loadIconResource(context, batteryIcon, "baty_%d",  device.getSignalLevel()) ;
        }
        /**
         * Builds a resource name such as rssi_3 with English digits and sets the image only if
         * getResourceId finds that name. A missing name returns 0 and leaves the previous image,
         * so an out-of-range value keeps the last icon.
         */
        private void loadIconResource(Context ctx, ImageView view, String fmtStr, int value) {
                int resId = 0 ;
                if ((resId = ViewFactory.getResourceId(ctx, String.format(Locale.ENGLISH, fmtStr, value)))!= 0) view.setImageResource(resId) ;
            // -------------------------------------------------------------------------------------
        }

        /**
         * The holder registers itself as the device's signal listener on every bind, so the most
         * recently bound holder receives that device's updates. The spinner is fully opaque while
         * the device is connecting and transparent otherwise.
         */
        public final void bindDevice(BleDevice device) {
                if  (device == null) return ;
                // ----------------------------------------------------------------------------------------------
                {
                       device.setSignalListener(this) ;
                       this.connectIcon.setImageResource(device.isConnected() ? R.mipmap.ble_cnted_ic : R.mipmap.ble_discnt_ic) ;
                       this.refreshIcon.setAlpha(device.isConnecting() ? 1.f : 0.f) ;
                       this.refreshIcon.clearAnimation();
                       this.refreshIcon.setAnimation(spinAnim) ;
                }
                // ----------------------------------------------------------------------------------------------
                {       // 绑定设备数据：
                        // Only rows in section 0 get a 1-based number; for example, itemIndex 2
                        // gives 3:.
                        final String  num  = this.groupIndex == 0 ? (this.itemIndex + 1 + ":") : "" ;
                        final String advTp = num + device.getName() ;
                        final String addrs = device.getAddress() ;
                        final String btTxt = advTp + "\n" + addrs ;

                        // start is the index of the prefix's last character, the colon. For 3:Name
                        // it is 1, so the colour covers just the digit; for 10: it is 2; with no
                        // prefix it is -1 and no colour span is added.
                        final int  start = btTxt.indexOf(num) + num.length() - 1 ;
                        // first is 0 because btTxt begins with advTp, and manuId is where the
                        // address line starts. The name line is enlarged to 1.15 times, and the
                        // address line is shrunk to 0.65 and greyed.
                        final int  first = btTxt.indexOf(advTp) ;
                        final int manuId = btTxt.indexOf(addrs) ;

                        Spannable text   = new SpannableStringBuilder(btTxt) ;
                        if (start > 0 )
                        text.setSpan(new ForegroundColorSpan(0xff00AEC7), 0, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        text.setSpan(new RelativeSizeSpan(1.15f), first, manuId, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        text.setSpan(new RelativeSizeSpan(0.65f), manuId, btTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        text.setSpan(new ForegroundColorSpan(0xff999999), manuId, btTxt.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        this.nameText.setText(text);
                  // ----------------------------------------------------------------------------------------------
                  // ----------------------------------------------------------------------------------------------
                         this.signalText.setText(device.getRssi() +  " dBm") ;
                         this.batteryText.setText("" + device.getDataCount() + "%") ;
                             loadIconResource(context, rssiIcon,    "rssi_%d",  device.getSignalBars()) ;
                             loadIconResource(context, batteryIcon, "baty_%d",  device.getSignalLevel()) ;
                  // ----------------------------------------------------------------------------------------------
                }
        }

        /**
         * Stores the group and indices before calling bindDevice, because bindDevice reads
         * groupIndex and itemIndex for the number prefix. The adapter's stateListener becomes the
         * device's mCbk. connectIcon and the card frame share one listener, and the callback from
         * onBindChildViewHolder tells them apart by view.
         */
        public  void  bind(DeviceGroup group, BleDevice device, int idxSection, int idxRow, View.OnClickListener listener, BleDevice.BleCallback stateListener) {
                synchronized (this) {
                       this.device     = device ;
                }
                // ----------------------------------------------------------------------------------------------
                this.group       = group ;
                this.groupIndex  = idxSection ;
                this.itemIndex   = idxRow ;
                this.device.mCbk  = stateListener ;
                this.clickListener   = listener;

                this.connectIcon  .setOnClickListener(listener);
                this.mainFrame    .setOnClickListener(this.clickListener);
                // ----------------------------------------------------------------------------------------------
                this.bindDevice(device) ;
        }

        /**
         * Redraws from the currently bound device; refreshVisibleItems calls this only after the
         * device reports data ready.
         */
        public void  refresh() {
               bindDevice(this.device) ;
        }
    }

    /**
     * Walks only attached child views and finds cards through the tag set in
     * onCreateChildViewHolder; header and footer views carry no ContentHolder tag and are skipped.
     * The ready flag is cleared before the refresh, so data arriving during the redraw raises it
     * again for the next tick.
     */
    public void  refreshVisibleItems() {
        if  (recyclerView == null) return ;
        // ------------------------------------------------------------------------------
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
             final View view =  recyclerView.getChildAt(i) ;
             if  (view == null || !(view.getTag() instanceof ContentHolder)) continue ;
             // ---------------------------------------------------------------------
             final  ContentHolder holder = (ContentHolder) view.getTag() ;
             if  (holder.device == null || !holder.device.isDataReady()) continue ;
             // ---------------------------------------------------------------------
             holder.device.clearDataReady();
             holder.refresh() ;
        }
    }

    public int spanOf() {
        return spanCount;
    }

    /**
     * Sums row counts over all groups; returns 0 before setDevices is called.
     */
    public int getDeviceCount() {
        if (this.devices == null) return 0 ;
        int count = 0 ;
        for (DeviceGroup     group : devices) {
             count += group.getDevices().size();
        }
        return count ;
    }

    /**
     * Counts the devices with connectPending set, across all groups.
     */
    public int getSelectedCount() {
        if (this.devices == null) return 0 ;
        int count = 0 ;
        for (DeviceGroup     group : devices) {
        for (BleDevice       item  : group.getDevices()) {
            if (item.connectPending) count ++ ;
        }
        }
        return count ;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * true clears connectPending on every device, which also sorts and notifies; false only
     * notifies and leaves each device's flag as it was.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        if  (this.allSelected) {
            setConnectPendingAll(false) ;
        }
        else {
            notifyDataSetChanged() ;
        }
    }

    /**
     * Rebinding does not recolour existing header or footer holders, because they read textColor
     * only when created.
     */
    public void setTextColor7(int color7) {
        this.textColor = color7;
        notifyDataSetChanged() ;
    }

    /**
     * No notify here; sizes already computed by existing holders stay as they were.
     */
    public void setGapWidth(int gapWd) {
        this.gapWidth = gapWd;
    }

    // ----------------------------------------------------------------------------------------------------------------
    public void setDevices(List<DeviceGroup> devices) {
        this.devices = devices;
        notifyDataSetChanged() ;
    }

    /**
     * After setting the flag on every device, reorders groups and devices by their compareTo
     * before notifying, so rows may change position.
     */
    public void setConnectPendingAll(boolean checked) {
        if (this.devices == null) return   ;
        for (DeviceGroup     group : devices) {
        for (BleDevice       item  : group.getDevices()) {
        item.connectPending =  checked ;
        }
        }
        sortItems() ;
        notifyDataSetChanged() ;
    }

    public void sortItems() {
        if (this.devices == null) return   ;
        // Locks the list object while sorting, so other code that synchronizes on the same list
        // never sees it half sorted.
        synchronized (devices) {
            Collections.sort(this.devices) ;
            for (DeviceGroup     group : this.devices) {
                Collections.sort(group.getDevices()) ;
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    @Override public int getChildCount(int idxSection) {
        // idxSection must be a valid index into devices; with no list set, every section count is
        // 0.
        return (devices != null) ? devices.get(idxSection).getDevices().size() : 0;
    }

    @Override public int getGroupCount() {
        return (devices != null) ? devices.size() : 0;
    }

    /**
     * Every section gets a footer.
     */
    @Override public boolean hasFooter(int i) {
        return true ;
    }

    // ----------------------------------------------------------------------------------------------------------------
    @Override public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so its layout params fit the RecyclerView;
        // the parent is also handed to the holder as the size reference.
        ViewGroup   header  = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_rv_header,  parent, false);
        return new HeaderHolder(context, parent, header, this.textColor) ;
    }
    @Override public FooterHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View footer_v = LayoutInflater.from(context).inflate(R.layout.item_rv_footer, parent, false) ;
        return new FooterHolder(parent, footer_v, this.textColor) ;
    }
    @Override public ContentHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View        content = LayoutInflater.from(context).inflate(R.layout.item_rv_content, parent, false);
        // The holder builds its views inside main_view, but the tag goes on the inflated view so
        // that refreshVisibleItems can map a RecyclerView child back to its holder.
        ViewGroup   root    = content.findViewById(R.id.main_view) ;
        ContentHolder    holder  = new ContentHolder(context, root, parent) ;
        // ----------------------------
        content.setTag(holder) ;
        return holder ;
    }

    // ----------------------------------------------------------------------------------------------------------------
    @Override public void onBindHeaderViewHolder(HeaderHolder holder, int idxSection) {
        final  DeviceGroup  group = (devices != null) ? devices.get(idxSection) : null ;
        // The header listener maps the clicked view to LedOnOff, DiscntAll or ReScan; the title or
        // any other view gives ItemClick.
        if     (group == null) return ; else holder.bindGroup(group, idxSection,  new View.OnClickListener() {
               @Override  public void onClick(View view) {
                          ClickType   action = ClickType.ItemClick ;
                          if          (view == holder.ledButton) action = ClickType.LedOnOff ;
                          else
                          if          (view == holder.disconnectButton) action = ClickType.DiscntAll ;
                          else
                          if          (view == holder.scanButton) action = ClickType.ReScan ;
                          if          (listener != null)  listener.onHeaderAction(DeviceAdapter.this, holder,  group, idxSection, action) ;
               }
        });
    }
    @Override public void onBindFooterViewHolder(FooterHolder holder, int index) {
        final  DeviceGroup  group = (devices != null) ? devices.get(index) : null ;
        if     (group == null) return ; else holder.bindFooter(group, null) ;
    }
    @Override public void onBindChildViewHolder(ContentHolder holder, int idxSection, int idxRow) {
           final DeviceGroup  group  = (devices != null) ? devices.get(idxSection) : null ;
           if  (group == null )    return ;
           final BleDevice    device = group.getDevices().get(idxRow) ;
            // -------------------------------------------------
           {
               // The listener captures the group, section, row and device at bind time. A click on
               // connectIcon reports SteClick, and a click on the card frame reports ItemClick.
               holder .bind(group, device, idxSection, idxRow, new View.OnClickListener() {
                       @Override public void onClick(View v) {
                           ClickType   action = ClickType.ItemClick ;
                           if         (v == holder.connectIcon) action = ClickType.SteClick ;
                           if         (listener != null)  listener.onItemAction(DeviceAdapter.this, holder, group, idxSection, idxRow, device, action) ;
                       }
               }, stateListener) ;
           }
    }

    // ----------------------------------------------------------------------------------------------------------------
    public enum ClickType { SteClick, ItemClick, LedOnOff, DiscntAll, ReScan, Filtype ;
           /**
            * Returns a new array on each call, in declaration order; the adapter's listeners
            * produce every value except Filtype.
            */
           public static ClickType[] allValues() {
                  return new ClickType[] { SteClick, ItemClick, LedOnOff, DiscntAll, ReScan, Filtype } ;
           }
    }

    // ----------------------------------------------------------------------------------------------------------------
    public interface ActionListener {
        /**
         * onHeaderAction receives header clicks with the section's group; onItemAction receives
         * card clicks with the row index and the device as well.
         */
        void  onHeaderAction(DeviceAdapter adapter, HeaderHolder holder, DeviceGroup dev,  int idxSection, ClickType click) ;
        void  onItemAction  (DeviceAdapter adapter, ContentHolder holder, DeviceGroup dev,  int idxSection, int idxItem, BleDevice device, ClickType  click) ;
    }
}
