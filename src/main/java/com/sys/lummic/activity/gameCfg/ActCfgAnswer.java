/*
 * Builds and runs the configuration screen for an answer game: a game name, a player list where
 * each row has a name, an LED colour and a sound, a deduction value and an answer time limit, plus
 * buttons that either launch play or save the setup. onSetup reads a JSON config from the Intent
 * into the shared `config`, fills in missing player names, builds every view and calls
 * refreshViews to copy config values into them. onSizeChanged works out the geometry from the root
 * height, stores itemWidth and bottomY, and then calls layoutViews to place the player and rule
 * sections below the game name. Popups started from rows and rule items write their results
 * straight into `config` and its `players` list. The adapter holds that same list, so each change
 * is followed by notifyDataSetChanged and, when the count changes, by layoutViews. startGame
 * serialises `config` into a Bundle for ActGmAnswer, and saveGame hands it to PlayerStore.
 */
package com.sys.lummic.activity.gameCfg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.activity.gamePlay.ActGmAnswer;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxDlyTmsView;
import com.sys.lummic.lxView.lxGmTmsView;
import com.sys.lummic.lxView.lxHTextBtn;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxLed8x8View;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.lxView.lxRlTextBtn;
import com.sys.lummic.lxView.lxRlTextView;
import com.sys.lummic.lxView.lxSelColorView;
import com.sys.lummic.lxView.lxSelSoundView;
import com.sys.lummic.lxView.lxTbtbView;
import com.sys.lummic.tools.lgListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.PlayerStore;
import unnamed.ViewFactory;

/**
 * 答题游戏 配置
 */

public class ActCfgAnswer extends ActBasic implements View.OnClickListener,
        AdapterView.OnItemClickListener, com.sys.lummic.lxView.ClickListener{
    public static final String TAG="ActCfgAnswer";
    /**
     * Index passed to getMainView for the root container that holds the title bar, the scroll form
     * and the bottom buttons; index 2 is used directly for the overlay container.
     */
    public static final int MAIN_VIEW_INDEX = 1;
    /**
     * Upper bound of the player counter and the maximum shown in the range toast; the lower bound
     * is 1.
     */
    public static final int MAX_DEVICE_COUNT = 50;
    /**
     * HEIGHT_SCALE, MAX_ITEM_HEIGHT and MIN_ITEM_HEIGHT are the factor and pixel limits used by
     * clampItemHeight.
     */
    public static final float HEIGHT_SCALE = 0.08f;
    public static final float MAX_ITEM_HEIGHT = 180f;
    public static final float MIN_ITEM_HEIGHT = 80f;

    // 配置数据
    public BleUtil bleUtil=BleUtil.getInstance();
    /**
     * The one mutable config this screen edits in place. Its `players` list is handed to the
     * adapter by reference, so adding or removing players here changes what the list shows once
     * the adapter is notified.
     */
    public final GameConfigs.MultiGameConfig config = new GameConfigs.MultiGameConfig();

    // 布局容器
    public ViewGroup rootView = null;

    // 布局容器
    public ViewGroup contentView = null;
    /**
     * Text input overlay added to contentView and sized to the full root in onSizeChanged; it is
     * used only for the game name.
     */
    public lxIptWindows inputWindow = null;

    // 顶部按钮和标题
    public lxImg backBtn = null;
    public TextView titleView = null;
    public lxImg devListBtn = null;
    public ViewGroup titleDivider = null;

    // 滚动和表单
    public ScrollView scrollView = null;
    public FrameLayout formLayout = null;

    // 游戏名称
    public lxRlTextBtn gameNameView = null;

    // 信息区域
    public TextView infoTitleView = null;
    public TextView tipView = null;

    // 设备区域
    public TextView playerTitleView = null;
    public ViewGroup playerLayout = null;
    public lxTbtbView devCountView = null;
    public lgListView deviceListView = null;
    public ConfigAdapter listAdapter = null;

    // 游戏规则
    public TextView gameTitleView = null;
    public ViewGroup deductionLayout = null;
    public lxRlTextView deductionItem = null;
    public lxRlTextView timesItem = null;

    // 底部操作按钮
    public lxBtn startBtn = null;
    public lxBtn saveBtn = null;

    /**
     * Game name taken from the "GmInFoNameCfg" extra; when it is non-empty, refreshViews shows it
     * in place of the config's own name.
     */
    public String gameNameCfg = null;

    // 布局参数
    public float itemHeight = 0;
    public float itemWidth = 0;
    public float bottomY = 0;
    public int unitPadding = 0;
    public int unitMargin = 0;
    public int unitGap = 0;

    // 弹窗控件
    public PopupWindow colorPopup = null;
    public PopupWindow soundPopup = null;
    public PopupWindow tmsPopup = null;
    public PopupWindow dlyTmsPopup = null;

    /**
     * List adapter for the player rows. Rows are built in code rather than inflated, and each row
     * carries a name text, an LED colour view, a sound button and a bottom divider line. The three
     * listeners come from the activity, and the ViewHolder is set as the tag on the row and on
     * each child, so a listener can reach the bound device from the view that was tapped.
     */
    public static class ConfigAdapter extends BaseAdapter {

        /**
         * Keeps a row's child views and the device it currently shows; the static accessors read
         * and write these fields for a given holder.
         */
        public static class ViewHolder {
            public Context context = null;
            public FrameLayout dividerView = null;
            public TextView nameView = null;
            public lxLed8x8View ledView = null;
            public lxHTextBtn btnView = null;
            /**
             * Rebound on every getView call, so a recycled row always points at the device for its
             * current position.
             */
            public GameConfigs.PianoDevice item = null;
            public ViewHolder(Context ctx){
                this.context = ctx;
            }

            public static void setDivider(ViewHolder holder,FrameLayout frameLayout) {
                holder.dividerView = frameLayout;
            }
            public static FrameLayout getDivider(ViewHolder holder) {
                return holder.dividerView;
            }
            public static void setItem(ViewHolder holder,GameConfigs.PianoDevice device) {
                holder.item = device;
            }
            public static GameConfigs.PianoDevice getItem(ViewHolder holder) {
                return holder.item;
            }
            public static void setNameView(ViewHolder holder,TextView textView) {
                holder.nameView = textView;
            }
            public static TextView getNameView(ViewHolder holder) {
                return holder.nameView;
            }
            public static void setBtnView(ViewHolder holder,lxHTextBtn btn) {
                holder.btnView = btn;
            }
            public static lxHTextBtn getBtnView(ViewHolder holder) {
                return holder.btnView;
            }
        }

        public LayoutInflater inflater = null;
        public List<GameConfigs.PianoDevice> items = null;
        /**
         * Row size set through setItemSize and read only when a new row is built in getView.
         */
        public float itemWidth = 0;
        public float itemHeight = 0;
        public float textSize = 0;
        public Context context;
        public View.OnClickListener clickListener = null;
        /**
         * ledListener is attached to each row's LED view, clickListener to its name text and
         * btnListener to its sound button.
         */
        public com.sys.lummic.lxView.ClickListener ledListener = null;
        public com.sys.lummic.lxView.OnTapListener btnListener = null;

        /**
         * The device list is kept by reference, not copied; later edits to it show up after
         * notifyDataSetChanged.
         */
        public ConfigAdapter(Context ctx,
                             List<GameConfigs.PianoDevice> devices,
                             com.sys.lummic.lxView.ClickListener ledClickListener,
                             View.OnClickListener onClickListener,
                             com.sys.lummic.lxView.OnTapListener tapListener){
            this.context = ctx;
            this.inflater = LayoutInflater.from(ctx);
            this.items = devices;
            this.clickListener = onClickListener;
            this.btnListener = tapListener;
            this.ledListener = ledClickListener;
        }

        /**
         * Replaces the backing list and asks the ListView to rebind every visible row.
         */
        public void setItems(List<GameConfigs.PianoDevice> devices) {
            this.items = devices;
            notifyDataSetChanged();
        }

        /**
         * Sets only the width and height of a row, using AbsListView.LayoutParams because the row
         * is a direct ListView child and its position comes from the list.
         */
        public final void layoutFixed(float left,float top,float w,float h,View view){
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int)w, (int)h);
            view.setLayoutParams(lp);
        }

        /**
         * Places a child inside the row's FrameLayout by its top-left margins, with a fixed width
         * and height.
         */
        public final void layoutMargin(float left,float top,float w,float h,View view) {
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) w,(int)h);
            frameLayoutParams.setMargins((int)left, (int)top, 0,0);
            view.setLayoutParams(frameLayoutParams);
        }

        /**
         * Must be called before rows are first created: existing rows keep the geometry they were
         * built with, because getView reads these sizes only when it builds a new row.
         */
        public void setItemSize(float width,float height){
            this.itemWidth =width;
            this.itemHeight =height;
        }

        /**
         * Fills a row from the device at position i. An empty devName shows the default player
         * label plus the 1-based position, so index 2 shows the label followed by " 3". The button
         * shows ringOption.tid and the LED shows device.color. A null entry returns early and
         * leaves the row's previous contents.
         */
        public final void bindItem(int i, ViewHolder holder){
            GameConfigs.PianoDevice device = items.get(i);
            if(device==null){
                return;
            }
            String name =context.getString(R.string.ActGm_playerDefalut);
            ViewHolder.setItem(holder,device);
            String mName = TextUtils.isEmpty(device.devName)?(name + " " + (i+1)):device.devName;
            ViewHolder.getNameView(holder).setText(mName);
            ViewHolder.getBtnView(holder).setText(device.ringOption.tid);
            holder.ledView.set(device.color);
        }

        /**
         * Rebinds one row without a full data refresh, and only when that row is on screen.
         * Visible children are indexed from the first visible position: if position 3 is first,
         * item 5 is child 2.
         */
        public void refreshItem(int i,ListView listView){
            int firstVisibleItem = listView.getFirstVisiblePosition();
            int lastVisibleItem = listView.getLastVisiblePosition();
            if (i<firstVisibleItem || i>lastVisibleItem) {
                return;
            }
            View itemView = listView.getChildAt(i-firstVisibleItem);
            ViewHolder holder = (ViewHolder) itemView.getTag();
            bindItem(i,holder);
        }

        @Override
        public int getCount() {
            // Assumes `items` is non-null; the activity always passes config.players.
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Builds a row on first use and reuses the holder stored in the tag after that. The width
         * is split around a square of side H = itemHeight: with W = 600 and H = 100, rl = 250, so
         * the name spans 0–250, the LED 250–300 (H/2 wide), the button 350–600, and a 1 px divider
         * sits at y = 99.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if(view==null){
                FrameLayout layout=new FrameLayout(context);
                holder = new ViewHolder(context);

                TextView nameView = ViewFactory.createTextView(context, layout, null,
                        Color.rgb(0x62, 0x62, 0x62), Color.argb(0x80, 0x62, 0x62, 0x62), -1, clickListener);
                ViewHolder.setNameView(holder, nameView);

                lxLed8x8View led8x8View = lxLed8x8View.create(context, layout, null, ledListener);//颜色视图
                holder.ledView = led8x8View;

                lxHTextBtn hTextBtn = lxHTextBtn.createWithTextLeft(context,
                        layout, R.mipmap.it_nextsound_sel,
                        R.mipmap.it_nextsound_sel, null, Color.rgb(0x62, 0x62, 0x62), Color.argb(0x80, 0x62, 0x62, 0x62),
                        true, btnListener);
                ViewHolder.setBtnView(holder, hTextBtn);

                FrameLayout line = ViewFactory.createLayout(context, layout, Color.argb(0x80, 0x66, 0x66, 0x66));
                ViewHolder.setDivider(holder, line);

                ViewHolder.getBtnView(holder).setIconScl(0.5f, 1.f);
                ViewHolder.getBtnView(holder).setGy(1);

                //////////// 各个视图绑定holder
                layout.setTag(holder);
                holder.ledView.setTag(holder);
                ViewHolder.getBtnView(holder).setTag(holder);
                ViewHolder.getNameView(holder).setTag(holder);

                float fl = itemWidth - itemHeight;
                float rl = fl / 2;
                float width = itemHeight;
                float height = itemHeight;
                textSize = 0.4f * itemHeight;

                layoutFixed(0, 0, itemWidth, itemHeight, layout);
                // The name takes the left half of the space left beside the H-wide square,
                // starting at x = 0.
                layoutMargin(0,0,rl, height,ViewHolder.getNameView(holder));
                layoutMargin(rl,0,width/2, height,holder.ledView);

                // The button starts after the full H-wide square, so the right half of that square
                // beside the LED stays empty.
                layoutMargin(rl + width, 0, rl, height, ViewHolder.getBtnView(holder));
                layoutMargin(0, height -1, itemWidth, 1, ViewHolder.getDivider(holder));
                ViewHolder.getNameView(holder).setTextSize(TypedValue.COMPLEX_UNIT_PX,0.3f * height);//文本大小
                String msg = String.format(Locale.ENGLISH, "SetItemView 0: %d  x:%.1f  y:%.1f", i, itemWidth, itemHeight);

                view = layout;
            } else {
                holder = (ViewHolder) view.getTag();
            }
            {
                // 最后一个隐藏分割线
                holder.dividerView.setVisibility(i == items.size() - 1 ? View.GONE : View.VISIBLE);
            }
            String posMsg = "getView position: " + i;
            bindItem(i, holder);// 绑定Item
            return view;
        }
    }

    /**
     * Runs setup in a fixed order: load config from the Intent, fill empty names, build views,
     * then refreshViews. The JSON in "GmPianoCfg" is parsed into `config`. An exception from the
     * parse is caught and ignored, so `config` keeps whatever defaults or partial values it
     * already had.
     */
    @Override
    public void onSetup() {
        Intent intent_ly = getIntent();
        gameNameCfg = intent_ly.getStringExtra("GmInFoNameCfg");
        String def_cfg = intent_ly.getStringExtra("GmPianoCfg");
        if (!TextUtils.isEmpty(def_cfg)) {
            // 从Intent获取游戏配置，并解析Json字符串
            try {
                int parse_ret = config.parseJson(new JSONObject(def_cfg));
                if (parse_ret != 0) {
                    String fmt = String.format(Locale.ENGLISH, "配置 加载: [%d]:%s", parse_ret, def_cfg);
                    String json = config.toJson().toString();
                    fmt = String.format(Locale.ENGLISH, "配置 解析: [%d]:%s", parse_ret, json);
                }
            } catch (Exception e) {
            }
        } else {
            String json = "配置 默认: " + config.toJson();
        }
        // For each player with an empty devName, the first two positions first try the PlayerStore
        // entry for that index. If that gives null, or the position is 2 or more, the name becomes
        // the default label plus the 1-based position, for example position 4 becomes "label 5".
        for (int idx = 0; idx < config.players.size(); ++idx) {
            // 判断设备玩家名称是否为空，如果为空，则使用默认名称
            GameConfigs.PianoDevice it = config.players.get(idx);
            if (TextUtils.isEmpty(it.devName)) {
                PlayerStore.PlayerItem item = null;
                if(idx<2){
                    item = PlayerStore.getInstance().getPlyItemByType(idx);
                }
                if(item==null){
                    String fmt=String.format(Locale.ENGLISH,"%s %d",
                            getString(R.string.ActGm_playerDefalut),(idx + 1));
                    it.devName = fmt;
                } else {
                    it.devName = item.nickname;
                }
                String msg = "onInitView name: " + it.devName + "  " + it.id;
            }
        }
        // If the root container is missing, setup stops here, so no views are built and
        // refreshViews is not called.
        rootView = getMainView(MAIN_VIEW_INDEX);
        contentView = getMainView(2);
        if(rootView == null){
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));

        contentView.setVisibility(View.VISIBLE);
        // The input overlay lives in the separate content container, so when it is shown it sits
        // over the whole form.
        inputWindow = new lxIptWindows(this);
        contentView.addView(inputWindow);

        this.backBtn = ViewFactory.createImageBtn(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_nor, this);
        this.titleView = ViewFactory.createTextView(this, rootView, getString(R.string.GmInFo_tle_Answer), Color.rgb(0x62, 0x62, 0x62), Color.rgb(0x62, 0x62, 0x62), 0, null);
        this.devListBtn = ViewFactory.createImageBtn(this, rootView, false, R.mipmap.icn_devlist_nor, R.mipmap.icn_devlist_per, this);
        this.titleDivider = ViewFactory.createLayout(this, rootView, Color.argb(0x80, 0x66, 0x66, 0x66));
        {
            // Every form section goes into formLayout inside this ScrollView. The start and save
            // buttons are added to rootView instead, so they stay fixed below the scroll area.
            this.scrollView = new ScrollView(this);
            rootView.addView(scrollView);

            this.formLayout = ViewFactory.createLayout(this, scrollView, Color.TRANSPARENT);
            this.gameNameView = ViewFactory.createRlTextBtn(this, formLayout,
                    getString(R.string.ActGm_gameNameTxt), null, this);
            gameNameView.setColors(Color.rgb(0x62, 0x62, 0x62),Color.argb(0x80, 0x62, 0x62, 0x62),Color.argb(0x80, 0x66, 0x66, 0x66));
            gameNameView.setNextImgVisb(true);
            gameNameView.setNextImg(R.mipmap.it_nexticon_sel);

            this.infoTitleView = ViewFactory.createTextView(this, formLayout,
                    getString(R.string.ActGm_infoTle), Color.rgb(0x62, 0x62, 0x62), Color.rgb(0x62, 0x62, 0x62), -1, null);
            this.tipView = ViewFactory.createTextView(this, formLayout,
                    getString(R.string.GmInFo_tip_Answer), Color.rgb(0x62, 0x62, 0x62), Color.argb(0x80, 0x62, 0x62, 0x62), -1, null);
            this.tipView.setSingleLine(false);//多行显示
            this.tipView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);


            {// 玩家列表
                this.playerTitleView = ViewFactory.createTextView(this, formLayout,
                        getString(R.string.ActGm_playerTle), Color.rgb(0x62, 0x62, 0x62), Color.rgb(0x62, 0x62, 0x62), -1, null);
                this.playerLayout = ViewFactory.createLayout(this, formLayout, Color.WHITE);

                this.gameTitleView = ViewFactory.createTextView(this, formLayout,
                        getString(R.string.ActGm_gameTle), Color.rgb(0x62, 0x62, 0x62), Color.rgb(0x62, 0x62, 0x62), -1, null);
                this.deductionLayout = ViewFactory.createLayout(this, formLayout, Color.WHITE);
                {

                    // Counter for the number of players, starting at the loaded player count and
                    // limited to 1..MAX_DEVICE_COUNT; its add and remove events arrive in
                    // onClickType.
                    this.devCountView = lxTbtbView.createWithClickListener(this, playerLayout,
                            getString(R.string.ActGm_answerDevCount), true, config.players.size(),
                            1,MAX_DEVICE_COUNT, this);
                    this.deviceListView = new lgListView(this);
                    playerLayout.addView(deviceListView);

                    deviceListView.setDividerHeight(0);
                    deviceListView.setOnItemClickListener(this);
                    deviceListView.setVerticalScrollBarEnabled(true);
                    // The adapter receives config.players itself, along with the activity's LED,
                    // name and sound-button listeners.
                    this.listAdapter = new ConfigAdapter(this, config.players, ledClickListener,clickListener,tapListener); // 设备列表适配器
                    deviceListView.setAdapter(listAdapter);
                }
            }
            {// 扣分 和 答题时间
                // The deduction row and the time-limit row both report taps to onItemClick2; the
                // fifth argument differs between the two rows.
                this.deductionItem = lxRlTextView.create(this, deductionLayout,
                        getString(R.string.ActGm_answerDeduction), null, true, R.mipmap.it_nexticon_sel, this);
                this.timesItem = lxRlTextView.create(this, deductionLayout,
                        getString(R.string.ActGm_answerTimes), null, false, R.mipmap.it_nexticon_sel, this);
            }
            this.startBtn = ViewFactory.createTextBtn(this, rootView, false, getString(R.string.ActGm_btn_nowStart), Color.rgb(0x62, 0x62, 0x62), Color.argb(0x80, 0x62, 0x62, 0x62), this);
            this.saveBtn = ViewFactory.createTextBtn(this, rootView, false, getString(R.string.ActGm_btn_save), Color.rgb(0x62, 0x62, 0x62), Color.argb(0x80, 0x62, 0x62, 0x62), this);
        }
        // Copies the loaded config into the newly built views; the geometry is applied later by
        // onSizeChanged.
        refreshViews();
    }

    /**
     * Pushes the config state into the views. The name comes from the Intent extra if set,
     * otherwise from the config for the current app language, and otherwise falls back to the
     * game's title string. The counter, the list, and the deduction and time labels are then reset
     * from `config`.
     */
    private void refreshViews(){
        // 优先使用传入的游戏名称，否则按当前语言取配置中的名称
        String name = null;
        if (TextUtils.isEmpty(gameNameCfg)) {
            name = config.getNameForLanguage(getString(R.string.app_language));
        } else {
            name = gameNameCfg;
        }
        if(TextUtils.isEmpty(name)){
            name =getString(R.string.GmInFo_tle_Answer);
        }
        this.gameNameView.setValue(name);
        {
            this.devCountView.setValueClamped(config.players.size());
            this.listAdapter.setItems(config.players);
        }
        {
            setDeduction(config.deduction.fvl);
            setTimes(config.answerTime.uid);
        }
    }

    /**
     * Returns the width and height of the text's tight pixel bounding box as {width, height}; this
     * box is not the same as the text's advance width.
     */
    private static float[] measureText(Paint paint, String str){
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        int awidth = rect.width();//文本宽度
        int aheight = rect.height();//文本高度
        return new float[]{awidth, aheight};
    }

    /**
     * Scales the root height by 0.08 and clamps the result to 80–180 px. For a height of 1500 px:
     * 1500 × 0.08 = 120, which is kept. At 3000 px the result is 240, which becomes 180; at 500 px
     * it is 40, which becomes 80.
     */
    public static float clampItemHeight(float rootHeightPx) {
        float h = rootHeightPx * HEIGHT_SCALE;
        if (h < MIN_ITEM_HEIGHT) h = MIN_ITEM_HEIGHT;
        if (h > MAX_ITEM_HEIGHT) h = MAX_ITEM_HEIGHT;
        return h;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    /**
     * Places the player and rule sections inside formLayout from bottomY downward. It uses the
     * itemWidth and bottomY last stored by onSizeChanged, so it must run again whenever the player
     * count changes, because the list height depends on that count. The list is made tall enough
     * for every row, so the outer ScrollView does the scrolling.
     */
    private void layoutViews() {
        getScreenWidth();
        float unitHeight = getContentHeight();
        float rowH = unitHeight * 0.065f;
        float sepH = unitHeight * 0.060f * 0.4f;
        // The list height is one row per player plus one separator. With a content height of 2000:
        // rowH = 130, sepH = 48, and 3 players give 3 × 130 + 48 = 438.
        float listHeight = rowH * ((float) config.players.size()) + sepH;

        float top = bottomY;
        // 玩家区域高度：数量行 + 设备列表
        float listHeight2 = rowH + listHeight;

        // Adapter rows are given height rowH rather than itemHeight, and the same width as the
        // list view, so each row fills the list horizontally.
        this.listAdapter.setItemSize(itemWidth - sepH * 2.0f - rowH * 0.25f, rowH);
        ViewFactory.placeView(sepH, top, itemWidth, rowH, playerTitleView);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, rowH * 0.25f, playerLayout);
        // The white box starts 0.85 of a row below its title, so the title's lower part is
        // overlapped and the two sit close together.
        top += rowH * 0.85f;
        ViewFactory.placeView(sepH, top, itemWidth, listHeight2, playerLayout);

        // After the player box, top points at the rules title, and the rules box is placed another
        // 0.85 row below it with room for two rows.
        top += listHeight2;
        ViewFactory.placeView(0, 0, itemWidth, rowH, devCountView);
        // Coordinates from here on are relative to playerLayout: the counter fills the first row
        // and the list starts one row down, inset by two separators.
        float deviceListTop = 0 + rowH;
        ViewFactory.placeView(sepH * 2, deviceListTop, itemWidth - sepH * 2.0f - rowH * 0.25f, listHeight, deviceListView);

        AppUtils.setRoundBackground(Color.WHITE, 0, 0, rowH * 0.25f, deductionLayout);
        ViewFactory.placeView(sepH, top, itemWidth, rowH, gameTitleView);
        ViewFactory.placeView(sepH, top + rowH * 0.85f, itemWidth, rowH * 2.0f, deductionLayout);

        {
            float left = 0F, top2 = 0F, width = itemWidth, height = rowH;
            ViewFactory.placeView(left,top2,width,height,deductionItem);
            // The time row reuses deviceListTop (one rowH), so it sits directly below the
            // deduction row inside deductionLayout.
            top2 = deviceListTop;
            ViewFactory.placeView(left,top2,width,height,timesItem);
        }

    }

    /**
     * Builds a square colour picker whose side is 0.6 of the shorter screen side, with the colours
     * for light levels 0 and 3 greyed out, and shows it centred. The offsets are relative to
     * rootView's bottom-left corner: subtracting scrH lifts the popup by a full screen height, and
     * adding half the spare height centres it when rootView ends at the screen bottom. For scrH =
     * 2000 and len = 1000 the y offset is −2000 + 500 = −1500.
     */
    private void setupPopupWindow(com.sys.lummic.lxView.ColorSelectListener cbk) {
        float len;
        lxSelColorView colorView = new lxSelColorView(this);
        colorView.listener = cbk;

        // 特定颜色置灰
        colorView.setDisableColor(GameConfigs.findLightByLevel(0));
        colorView.setDisableColor(GameConfigs.findLightByLevel(3));

        FrameLayout layout = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window,null);
        layout.addView(colorView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scrW = metrics.widthPixels;
        float scrH = metrics.heightPixels;
        len = Math.min(scrW,scrH) * 0.6F;
        AppUtils.setFrameMargins(0,0,len,len,colorView);
        AppUtils.setRoundBackground(0,0,0,len*0.5F,colorView);
        colorPopup = new PopupWindow(layout,(int)len,(int)len);
        colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopup.setFocusable(true);//设置可获的焦点
        colorPopup.setOutsideTouchable(true);//设置可点击窗口外区域
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        colorPopup.showAsDropDown(rootView,(int)(scrW - len) / 2,(int)(-scrH + (scrH - len) / 2F));//指定中心显示
    }

    /**
     * Opens the text overlay prefilled with the current name. On confirm, an empty result shows a
     * toast and leaves the overlay open. Otherwise the displayed name always changes, while
     * config.gameName is set only if it was empty; every save path later copies the displayed
     * value into the config.
     */
    private void showNameInput() {
        inputWindow.show(getString(R.string.ActGm_gameNameTxt), com.sys.lummic.lxView.InputType.TEXT,
                this.gameNameView.getValue(), getString(R.string.ActGm_gameNameTxt),
                new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows window, String result) {
                        if(TextUtils.isEmpty(result)){
                            String msg = getString(R.string.setinfo_iptnameEmpty);
                            AppUtils.showToast(ActCfgAnswer.this,msg);
                            return;
                        }
                        if(TextUtils.isEmpty(config.gameName)){
                            config.gameName=result;
                        }
                        gameNameView.setValue(result);
                        window.dismiss();
                    }
                });
    }

    /**
     * Shows a centred picker 0.8 of the shorter screen side wide and seven rows of 0.06 screen
     * height tall. A popup of this kind that is still showing is dismissed before the field is
     * replaced, so only one is open at a time.
     */
    public final void showGmTmsWindow(String title,int type,int arg,int min,com.sys.lummic.lxView.OnConfirmListener listener){
        FrameLayout layout = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window,null);
        lxGmTmsView tmsView = lxGmTmsView.create(this,layout,title,type,arg,min,listener);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scrW = metrics.widthPixels;
        float scrH = metrics.heightPixels;
        float rowH = scrH * 0.060f;
        float scrMin = Math.min(scrW,scrH);
        float width = scrMin * 0.8f;
        float height = rowH * 7f;
        tmsView.setTitleSize(rowH,rowH*0.2f);
        AppUtils.setFrameMargins(0,0,width,height,tmsView);
        if(tmsPopup!=null && tmsPopup.isShowing()){
            tmsPopup.dismiss();
        }
        tmsPopup = new PopupWindow(layout,(int)width,(int)height);
        tmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        tmsPopup.setFocusable(true);
        tmsPopup.setOutsideTouchable(true);
        tmsPopup.update();
        tmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        tmsPopup.showAsDropDown(rootView,(int)(scrW - width) / 2,(int)(-scrH + (scrH - height) / 2));//指定中心显示

    }

    /**
     * Same size, centring and replacement rule as showGmTmsWindow, but for the view built from the
     * two mid/max value pairs.
     */
    public final void showDlyTmsWindow(String title,int ivMid,int ivMax,int tvMid,int tvMax,com.sys.lummic.lxView.DlyConfirmListener listener){
        FrameLayout layout = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window,null);
        lxDlyTmsView dlyTmsView = lxDlyTmsView.create(this,layout,title,ivMid,ivMax,tvMid,tvMax,listener);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scrW = metrics.widthPixels;
        float scrH = metrics.heightPixels;
        float rowH = scrH * 0.060f;
        float scrMin = Math.min(scrW,scrH);
        float width = scrMin * 0.8f;
        float height = rowH * 7f;
        dlyTmsView.setTitleMetrics(rowH,rowH*0.2f);
        AppUtils.setFrameMargins(0,0,width,height,dlyTmsView);
        if(dlyTmsPopup!=null && dlyTmsPopup.isShowing()){
            dlyTmsPopup.dismiss();
        }
        dlyTmsPopup = new PopupWindow(layout,(int)width,(int)height);
        dlyTmsPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        dlyTmsPopup.setFocusable(true);
        dlyTmsPopup.setOutsideTouchable(true);
        dlyTmsPopup.update();
        dlyTmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        dlyTmsPopup.showAsDropDown(rootView,(int)(scrW - width) / 2,(int)(-scrH + (scrH - height) / 2));//指定中心显示

    }

    /**
     * Full-screen colour picker starting on the given colour. It uses the Led8x8 mode when bleUtil
     * reports filtering and plain Color mode otherwise, and greys out the colours for light levels
     * 0 and 3. Because width and height equal the screen size, the x offset is 0 and the y offset
     * is −scrH.
     */
    private void showColorWindow(GameConfigs.ColorOption color,com.sys.lummic.lxView.ColorSelectListener cbk) {
        float  scrW;
        float scrH;
        com.sys.lummic.lxView.ColorMode mode= BleUtil.getInstance().isFiltering() ? com.sys.lummic.lxView.ColorMode.Led8x8: com.sys.lummic.lxView.ColorMode.Color;
        lxSelColorView colorView = new lxSelColorView(this,mode,color);
        colorView.listener = cbk;

        // 特定颜色置灰
        colorView.setDisableColor(GameConfigs.findLightByLevel(0));
        colorView.setDisableColor(GameConfigs.findLightByLevel(3));

        FrameLayout layout = (FrameLayout)getLayoutInflater().inflate(R.layout.lx_confirm_window,null);
        layout.addView(colorView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        scrW = metrics.widthPixels;
        scrH = metrics.heightPixels;
        float width = scrW;
        float height = scrH;
        AppUtils.setFrameMargins(0,0,width,height,colorView);
        colorPopup = new PopupWindow(layout,(int)width,(int)height);
        colorPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        colorPopup.setFocusable(true);//设置可获的焦点
        colorPopup.setOutsideTouchable(true);//设置可点击窗口外区域
        colorPopup.update();
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        colorPopup.showAsDropDown(rootView,(int)(scrW - width) / 2,(int)(-scrH + (scrH - height) / 2));//指定中心显示
    }

    /**
     * Generic list picker with the item whose uid matches pre-selected; it is used for sounds,
     * rule values and save types. A null or empty list returns without showing anything. The
     * height is two rows beyond the item count plus padding, capped at 0.6 of the screen height.
     */
    private void showSoundWindow(String title,int uid,List<com.sys.lummic.lxView.SoundItem> Items,com.sys.lummic.lxView.ResultListener cbk){
        int rowCount = 2;
        float rowH;
        if (Items == null || Items.size() == 0) {
            return;
        }
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window,null);
        lxSelSoundView soundView = lxSelSoundView.createWithIndex(this,layout,title,uid,Items,cbk);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scrW = metrics.widthPixels;
        float scrH = metrics.heightPixels;
        rowH = scrH * 0.060f;
        float pad = rowH * 0.2f;
        float scrMin = Math.min(scrW,scrH);
        // With scrH = 2000, rowH = 120 and pad = 24: 5 items need 120 × 7 + 48 = 888 px, under the
        // 1200 cap, while 12 items need 1728 px and are capped at 1200.
        float len = Math.min(rowH * (Items.size() + rowCount) + pad * 2F,scrH*0.6f);
        float width = scrMin * 0.7f;
        float height = len;
        soundView.setMetrics(rowH,pad);
        AppUtils.setFrameMargins(0,0,width,height,soundView);
        AppUtils.setRoundBackground(0, 0, 0, pad, soundView);
        if (soundPopup != null && soundPopup.isShowing()) {
            soundPopup.dismiss();
        }

        soundPopup = new PopupWindow(layout, (int)width, (int)height);
        soundPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();
        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        soundPopup.showAsDropDown(rootView, (int)(scrW - width) / 2, (int)(-scrH + (scrH - height) / 2));
    }

    /**
     * Same layout and size rules as showSoundWindow, but the current choice is found by name
     * instead of by uid.
     */
    private void showPlayerWindow(String title,String sel,List<com.sys.lummic.lxView.SoundItem> Items,com.sys.lummic.lxView.ResultListener cbk){
        int rowCount = 2;
        float rowH;
        if (Items == null || Items.size() == 0) {
            return;
        }
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window,null);
        lxSelSoundView soundView = lxSelSoundView.createWithName(this,layout,title,sel,Items,cbk);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scrW = metrics.widthPixels;
        float scrH = metrics.heightPixels;
        rowH = scrH * 0.060f;
        float pad = rowH * 0.2f;
        float scrMin = Math.min(scrW,scrH);
        float len = Math.min(rowH * (Items.size() + rowCount) + pad * 2F,scrH*0.6f);
        float width = scrMin * 0.7f;
        float height = len;
        soundView.setMetrics(rowH,pad);
        AppUtils.setFrameMargins(0, 0, width, height, soundView);
        AppUtils.setRoundBackground(0, 0, 0, pad, soundView);
        if (soundPopup != null && soundPopup.isShowing()) {
            soundPopup.dismiss();
        }

        soundPopup = new PopupWindow(layout, (int)width, (int)height);
        soundPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();
        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        soundPopup.showAsDropDown(rootView, (int)(scrW - width) / 2, (int)(-scrH + (scrH - height) / 2));
    }
    /**
     * Handles taps on a row's LED view. The holder is recovered from the tag; when there is none,
     * only the tapped view changes colour. A chosen colour is copied into the device's existing
     * color object, so the config and the row share the updated value without a list refresh.
     */
    public com.sys.lummic.lxView.ClickListener ledClickListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClick2(final lxLed8x8View led8x8View) {
            ConfigAdapter.ViewHolder holder = null;
            Object tag = led8x8View.getTag();
            if (tag instanceof ConfigAdapter.ViewHolder) {
                holder = (ConfigAdapter.ViewHolder) tag;
            }
            final ConfigAdapter.ViewHolder fHolder = holder;
            showColorWindow(led8x8View.ledData, new com.sys.lummic.lxView.ColorSelectListener() {
                @Override
                public void onColorSelected(lxSelColorView colorSelView, GameConfigs.ColorOption item) {
                    String fmt = String.format(Locale.ENGLISH, "颜色选择: %s js:%s", item.toString(),item.toJson());
                    if (fHolder != null) {
                       GameConfigs.PianoDevice device = ConfigAdapter.ViewHolder.getItem(fHolder);
                       device.color.copyFrom(item);
                    }
                    led8x8View.set(item);
                    colorPopup.dismiss();
                }
                @Override
                public void onCancel(lxSelColorView colorSelView) {
                    colorPopup.dismiss();
                }
            });
        }
    };

    /**
     * Handles taps on a row's name text. It offers every saved player nickname, using its list
     * position as the id, with the row's current name pre-selected.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof ConfigAdapter.ViewHolder) {
                final ConfigAdapter.ViewHolder holder = (ConfigAdapter.ViewHolder) tag;
                if(view==ConfigAdapter.ViewHolder.getNameView(holder)) {
                    List<com.sys.lummic.lxView.SoundItem> Items = new ArrayList<>();
                    int index = 0;
                    List<PlayerStore.PlayerItem> ItemList = PlayerStore.getInstance().getPlyList();
                    for (PlayerStore.PlayerItem item : ItemList){
                        String nickname = item.nickname;
                        Items.add(new com.sys.lummic.lxView.SoundItem(index,nickname));//id , name
                        nickname.equals(ConfigAdapter.ViewHolder.getItem(holder).devName);
                        index++;
                    }
                    String title = getString(R.string.ActGm_playerTitle);
                    String sel = ConfigAdapter.ViewHolder.getItem(holder).devName;
                    showPlayerWindow(title, sel, Items, new com.sys.lummic.lxView.ResultListener() {
                        @Override
                        public void onResult(lxSelSoundView soundView, com.sys.lummic.lxView.SoundItem result, com.sys.lummic.lxView.ResultAction action) {
                            // On Ok, a nickname already held by any player shows a toast and
                            // leaves the picker open; the check includes this row, so picking its
                            // current name again is also refused. Otherwise the row's device takes
                            // the picked id and name, and its text is updated directly.
                            switch (action){
                                case Ok:
                                    String fmt = "onlxSelSoundViewCbk: " + result.toString();
                                    // 昵称已被其他设备使用时提示
                                    if(findPlayerIndex(result.svl)==1) {
                                        String fmt2 = getString(R.string.ActGm_playerExitOnList);
                                        AppUtils.showToast(ActCfgAnswer.this, fmt2);
                                    } else {
                                        ConfigAdapter.ViewHolder.getItem(holder).id = result.uid;
                                        ConfigAdapter.ViewHolder.getItem(holder).devName = result.svl;
                                        ConfigAdapter.ViewHolder.getNameView(holder).setText(result.svl);
                                        soundPopup.dismiss();
                                    }
                                    break;
                                case Cancel:
                                    soundPopup.dismiss();
                                    break;
                            }
                        }
                    });
                }else if (view==holder.ledView){
                    showColorWindow(ConfigAdapter.ViewHolder.getItem(holder).color,new com.sys.lummic.lxView.ColorSelectListener() {
                        @Override
                        public void onColorSelected(lxSelColorView colorSelView, GameConfigs.ColorOption item) {
                            String fmt = String.format(Locale.ENGLISH, "颜色选择: %s", item.toString());
                            ConfigAdapter.ViewHolder.getItem(holder).color.copyFrom(item);
                            listAdapter.notifyDataSetChanged();
                            colorPopup.dismiss();
                        }

                        @Override
                        public void onCancel(lxSelColorView colorSelView) {
                            colorPopup.dismiss();
                        }
                    });
                }
            }
        }
    };

    /**
     * Returns a flag rather than a position: −1 for an empty nickname, 1 if any player's devName
     * equals it exactly, and 0 otherwise. Players with an empty name are skipped.
     */
    private int findPlayerIndex(String nickname){
        if (TextUtils.isEmpty(nickname)==true){
            return -1;
        }
        int ret = 0;
        for (GameConfigs.PianoDevice pianoDevice : config.players){
            String name = pianoDevice.devName;
            if (TextUtils.isEmpty(name)==false && name.equals(nickname)){
                ret = 1;
                break;
            }
        }
        return ret;
    }
    /**
     * Handles taps on a row's sound button. The picker is titled with the row's displayed name and
     * pre-selects the current ring uid, or 0 when the device has no ringOption.
     */
    public com.sys.lummic.lxView.OnTapListener tapListener = new com.sys.lummic.lxView.OnTapListener() {

        @Override
        public void onTap(lxHTextBtn hTextBtn) {
            Object tag = hTextBtn.getTag();
            if (tag instanceof ConfigAdapter.ViewHolder) {
                final ConfigAdapter.ViewHolder holder = (ConfigAdapter.ViewHolder) tag;
                if (hTextBtn==ConfigAdapter.ViewHolder.getBtnView(holder)){
                    String sel = ConfigAdapter.ViewHolder.getNameView(holder).getText().toString();
                    int uid = ConfigAdapter.ViewHolder.getItem(holder).ringOption!=null? ConfigAdapter.ViewHolder.getItem(holder).ringOption.uid:0;
                    showSoundWindow(sel, uid, GameConfigs.soundOptions, new com.sys.lummic.lxView.ResultListener() {
                        @Override
                        public void onResult(lxSelSoundView soundView, com.sys.lummic.lxView.SoundItem result, com.sys.lummic.lxView.ResultAction action) {
                            // Ok stores the chosen sound and refreshes the list so the button
                            // shows the new tid. ItemClick only plays a preview through
                            // lxApplication and keeps the picker open, and Cancel closes it.
                            switch (action){
                                case Ok:
                                    String fmt = "onlxSelSoundViewCbk: " + result.toString();
                                    ConfigAdapter.ViewHolder.getItem(holder).ringOption.set(result);
                                    listAdapter.notifyDataSetChanged();
                                    soundPopup.dismiss();
                                    break;

                                case ItemClick:
                                    int ret = lxApplication.playSound(result.sid,0);
                                    fmt = "onlxSelSoundViewCbk: ret:" + ret;
                                    break;

                                case Cancel:
                                    soundPopup.dismiss();
                                    break;
                            }
                        }
                    });
                }
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onUiRefresh() {
        super.onUiRefresh();
    }

    /**
     * Persists the custom configs for the current user through PlayerStore, then shows a confirm
     * prompt; pressing Ok closes this screen.
     */
    private void showSaveFinished() {
        PlayerStore playerStore = PlayerStore.getInstance();
        playerStore.saveCustomCfg(ApiClient.userInfo.getUserId());
        lxPromitView prompt = getPromptView();
        prompt.showDefault( getString(R.string.promitview_title),
                getString(R.string.promitview_gmCreatOkFinshAtc),
                getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine),
                -1L,new com.sys.lummic.lxView.PromitListener() {
            @Override
            public void onShow(lxPromitView promptView, TextView tipView) {
            }

            @Override
            public void onResult(lxPromitView promptView, com.sys.lummic.lxView.PromitResult result) {
                if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                    // 确认后关闭当前界面
                    finish();
                }
            }
        });
    }

    /**
     * Returns −1 for a null config, −2 when a name is missing, and 0 otherwise, including when the
     * save continues inside a picker callback. Both cfg.gameName and the displayed name must be
     * non-empty. If hasCustomCfg reports that the config already exists (1), the user chooses
     * between saving a copy and updating in place. If it reports 0, a new id and time are assigned
     * and the config is added. Any other value saves nothing.
     */
    private int saveGame(GameConfigs.BaseConfig cfg) {
        if (cfg == null) {
            return -1;
        }
        String name = this.gameNameView.getValue();
        if (TextUtils.isEmpty(cfg.gameName) || TextUtils.isEmpty(name)) {
            String err = getString(R.string.promitview_gameNameEmptyTip);
            AppUtils.showToast(this, err);
            // The save button is disabled while the name field flashes, then re-enabled at the
            // end. The background thread switches to red and back three times, every 200 ms, about
            // 1.2 s in total. Every colour change goes through runOnUiThread because views may
            // only be touched on the main thread.
            saveBtn.setEnable(false);
            // 名称输入框闪烁三次提示
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 3; i += 1) {
                        try { Thread.sleep(200L); } catch (Exception e) {}
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameNameView.setTextColor(Color.RED);
                            }
                        });
                        try { Thread.sleep(200L); } catch (Exception e) {}
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameNameView.setTextColor(Color.rgb(0x62, 0x62, 0x62));
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveBtn.setEnable(true);
                        }
                    });
                }
            }).start();
            return -2;
        }
        int ret = PlayerStore.getInstance().hasCustomCfg(cfg);
        if (ret == 1) {
            // 本地已存在
            String fmt = getString(R.string.saveType_SaveTitle);
            showSoundWindow(fmt, -1, GameConfigs.SAVE_TYPE_OPTIONS, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView window, com.sys.lummic.lxView.SoundItem result, com.sys.lummic.lxView.ResultAction action) {
                    switch (action){
                        case Ok:
                            if(result==null){
                                return;
                            }
                            String fmt = "onlxSelSoundViewCbk: " + result.toString();
                            int type = result.uid;
                            // Save-as copies the config through a JSON round trip, so the new id,
                            // time and name apply only to the copy and `config` keeps its old
                            // identity. The cloud id from the add callback is stored on the copy
                            // only.
                            if(type==0){//另存为
                                fmt = "另存为 0: "+config.toJson();
                                final GameConfigs.MultiGameConfig config2 = new GameConfigs.MultiGameConfig();
                                config2.parseJson(config.toJson());
                                config2.setIdAndTime(System.currentTimeMillis());
                                config2.gameName = gameNameView.getValue();
                                fmt = "另存为 1: "+config2.toJson();
                                int ret = PlayerStore.getInstance().addCustomCfg(config2, new PlayerStore.ResultCallback() {
                                    @Override
                                    public void onResult(int code, String msg, long dbId) {
                                        if (code == 0 && dbId >= 0) {
                                            config2.setNetId(dbId);
                                            String fmt = "同步云端成功: "+config2.toJson();
                                        } else {
                                            String fmt = "同步云端失败: "+config2.toJson();
                                        }
                                        showSaveFinished();
                                    }
                                });
                                // showSaveFinished runs from the add callback and also here when
                                // addCustomCfg returns 0 at once.
                                if(ret==0){
                                    showSaveFinished();
                                }
                            }else if(type==1){//直接保存
                                // Update-in-place copies the displayed name into the config first,
                                // and shows the finished prompt only when updateCustomCfg returns
                                // 1.
                                config.gameName = gameNameView.getValue();
                                if(PlayerStore.getInstance().updateCustomCfg(config) == 1){
                                    showSaveFinished();
                                }
                            }
                            soundPopup.dismiss();
                            break;
                        case ItemClick:
                            break;
                        case Cancel:
                            if(soundPopup!=null && soundPopup.isShowing()){
                                soundPopup.dismiss();
                            }
                            break;
                    }
                }
            });
            return 0;
        }
        if (ret == 0) {
            // 本地不存在
            config.setIdAndTime(System.currentTimeMillis());
            config.gameName = gameNameView.getValue();
            int addret = PlayerStore.getInstance().addCustomCfg(config,
                    new PlayerStore.ResultCallback() {
                        @Override
                        public void onResult(int code, String msg, long dbId) {
                            if (code == 0 && dbId >= 0) {
                                config.setNetId(dbId);
                                String fmt = "同步云端成功: "+config.toJson();
                            } else {
                                String fmt = "同步云端失败: "+config.toJson();
                            }
                            showSaveFinished();
                        }
                    });
            if (addret == 0) {
                showSaveFinished();
            }
        }
        return 0;
    }


    /**
     * Checks that there are enough connected devices, binds them to players and launches play.
     * Addresses are collected in list order from connected devices in the filtered BLE list. With
     * 3 players and 4 connected devices, players 0–2 get the first three addresses and the fourth
     * is not used. With fewer devices than players, a toast shows the connected count and nothing
     * starts.
     */
    private void startGame(int mode) {
        String json = "Def配置: " + config.toJson().toString();
        List<String> addrList = new ArrayList<>();
        List<BleDevice> devices = bleUtil.getFilteredDevices();
        for (BleDevice it : devices) {
            if (it.isConnected()) {
                String addr = it.getAddress();
                addrList.add(addr);
            }
        }
        if(addrList.size() <config.players.size()){
            String msg = getString(R.string.promitview_devInsufficient);
            AppUtils.showToast(this,String.format(Locale.ENGLISH,msg,addrList.size()));
            return;
        }
        try{
            // Empty names get the default label plus the 1-based position before the config is
            // serialised, so the play screen always receives a name for every player.
            for(int i=0;i<config.players.size();i++){
                GameConfigs.PianoDevice device =config.players.get(i);
                if(TextUtils.isEmpty(device.devName)){
                    String name =getString(R.string.ActGm_playerDefalut);
                    device.devName = name + " " + (i + 1);
                }
                device.macAddress = i<addrList.size()?addrList.get(i):null;
            }
            Bundle bundle = new Bundle();
            // The config goes under the same "GmPianoCfg" key that onSetup reads, and the activity
            // is started in clear-top mode.
            bundle.putString("GmPianoCfg", config.toJson().toString());
            Class<?> cls = ActGmAnswer.class;
            AppUtils.startActivityClearTop(this,cls,bundle);
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Lays out the fixed parts from the root size and then calls layoutViews. With a root of 1000
     * × 2000: unit = 130, buttonH = 100 and margin = 48. The scroll view starts at 154 and is 2000
     * − 154 − 196 = 1650 high, and the buttons sit at y = 1852. itemWidth is 904, so each button
     * is (904 − 48) / 2 = 428 wide, with start at x = 48 and save at x = 524.
     */
    @Override
    public void onSizeChanged(float rootWidthPx, float rootHeightPx) {
        float itemH = clampItemHeight(rootHeightPx);

        float unit = rootHeightPx * 0.065f;
        float buttonH = rootHeightPx * 0.05f;
        float leftRightMargin = rootHeightPx * 0.06f * 0.4f;
        float topBarH = unit;
        float titleSize = unit * 0.33f;

        this.itemHeight = itemH;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        ViewFactory.placeView(0, 0, rootWidthPx, rootHeightPx, contentView);
        ViewFactory.placeView(0, 0, rootWidthPx, rootHeightPx, inputWindow);

        {
            ViewFactory.placeView(0, 0, rootWidthPx, topBarH, titleView);
            ViewFactory.placeView(0, 0, unit, unit, backBtn);
            ViewFactory.placeView(rootWidthPx - unit, 0, unit, unit, devListBtn);

            float lineY = topBarH;
            ViewFactory.placeView(0, lineY, rootWidthPx, 1, titleDivider);
            float scrollY = lineY + leftRightMargin * 0.5f;
            float scrollH = rootHeightPx - scrollY - (leftRightMargin + buttonH + leftRightMargin);
            float idnInfoTipHeight = unit * 2.0f;
            this.itemWidth = rootWidthPx - leftRightMargin * 2;
            ViewFactory.placeView(0, scrollY, rootWidthPx, scrollH, scrollView);
            float buttonTop = scrollY + (scrollH + leftRightMargin);
            // Height −2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the form grows
            // with its content. The bottom padding of two button heights lets the last section
            // scroll fully into view.
            ViewFactory.placeView(0, 0, rootWidthPx, -2, formLayout);
            formLayout.setPadding(0, 0, 0, (int)(buttonH * 2));
            float buttonW = (itemWidth - leftRightMargin) / 2.0F;
            ViewFactory.placeView(leftRightMargin, buttonTop, buttonW, buttonH, startBtn);
            ViewFactory.placeView(leftRightMargin + buttonW + leftRightMargin, buttonTop, buttonW, buttonH, saveBtn);
            float r2 = buttonH * 0.25f;
            AppUtils.setRoundBackground(Color.WHITE, 0, 0, r2, startBtn);
            AppUtils.setRoundBackground(Color.WHITE, 0, 0, r2, saveBtn);
            startBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonH * 0.3f);
            saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonH * 0.3f);

            infoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 0.25f);
            playerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            gameTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

            ViewFactory.placeView(leftRightMargin, 0, itemWidth, unit, infoTitleView);
            // Inside the form, the info title is at 0, the tip starts 0.85 unit down and is two
            // units tall, and the game name row follows. With unit = 130 the name row is at 370.5
            // and bottomY is 370.5 + 130 + 48 = 548.5.
            float idnInfoTipTop = 0 + unit * 0.85f;
            ViewFactory.placeView(leftRightMargin, idnInfoTipTop, itemWidth, idnInfoTipHeight, tipView);
            float devCountTop = idnInfoTipTop + idnInfoTipHeight;

            // Both paddings are the margin divided by the unit, 0.024 / 0.065 ≈ 0.37, a ratio that
            // stays the same at any screen size.
            float tbtbVerPad = leftRightMargin / unit;
            float tbtbHorPad = leftRightMargin / unit;
            gameNameView.setIdnPdScl(tbtbVerPad);
            gameNameView.setValueRPdScl(tbtbHorPad);

            ViewFactory.placeView(0, devCountTop, rootWidthPx, unit, gameNameView);


            this.bottomY = devCountTop + (unit + leftRightMargin);
            layoutViews();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the section layout with the sizes stored earlier; until onSizeChanged has
        // run, itemWidth and bottomY are still 0.
        layoutViews();
    }
    /**
     * Dispatches the fixed buttons: back closes the screen, the device-list button opens
     * ActDevList with no extras, start and save run their flows, and tapping the name row opens
     * the input overlay.
     */
    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == devListBtn) {
            Class<?> cls = ActDevList.class;
            AppUtils.startActivityWithBundle(this,cls,null);
        } else if (v == startBtn) {
            startGame(0);
        } else if (v == saveBtn) {
            saveGame(config);
        } else if (v == gameNameView) {
            showNameInput();
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String fmt=String.format(Locale.ENGLISH,"onItemClick: %d",position);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String fmt=String.format(Locale.ENGLISH,"onActivityResult: %d   requestCode:%d",resultCode,requestCode);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the player counter. Add appends a device whose second argument and default name use
     * the new 1-based count, so two players become three with the name "label 3". Sub removes only
     * the last player, and only while more than one remains. Either way the layout runs before the
     * adapter is notified, so the list is resized for the new count. Range errors show a toast
     * naming 1 and MAX_DEVICE_COUNT.
     */
    @Override
    public void onClickType(lxTbtbView toolbarView, com.sys.lummic.lxView.ClickType type) {
        if(toolbarView==devCountView){
            String fmt = "onlxTbtbViewCbk: "+type;
            switch (type){
                case AddBtn://点击添加
                    int idx = config.players.size() + 1;
                    GameConfigs.PianoDevice device = new GameConfigs.PianoDevice(0,idx);
                    String name =getString(R.string.ActGm_playerDefalut);
                    device.devName = name + " " + idx;
                    fmt = "onlxTbtbViewCbk: "+device.toJson();
                    config.players.add(device);
                    layoutViews();
                    listAdapter.notifyDataSetChanged();
                    break;

                case AddErr:
                case SubErr:
                    String msg = getString(R.string.promitview_minValue);
                    AppUtils.showToast(this,String.format(Locale.ENGLISH,msg,1,MAX_DEVICE_COUNT));
                    break;

                case SubBtn://删减
                    if(config.players.size()>1){
                        config.players.remove(config.players.size()-1);
                        layoutViews();
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Opens a picker for a rule row. The deduction row picks from volumeOptions by deduction.uid
     * and displays the chosen fvl. The time row picks from timeLimitOptions by answerTime.uid and
     * displays that uid. Only Ok writes to the config; ItemClick does nothing.
     */
    @Override
    public void onItemClick2(lxRlTextView RlTextView, com.sys.lummic.lxView.ClickType clickType, GameConfigs.ColorOption colorOption) {
        if(RlTextView==deductionItem){
            String fmt = "onlxRlTextViewCbk 1: "+clickType+"  "+ deductionItem.getValue();
            String sel = deductionItem.getText();
            int uid = config.deduction.uid;
            showSoundWindow(sel, uid, GameConfigs.volumeOptions, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView window, com.sys.lummic.lxView.SoundItem result, com.sys.lummic.lxView.ResultAction action) {
                    switch (action){
                        case Ok:
                            String fmt = "onlxSelSoundViewCbk: " + result.toString();
                            config.deduction.set(result);
                            setDeduction(config.deduction.fvl);
                            soundPopup.dismiss();
                            break;
                        case ItemClick:
                            break;
                        case Cancel:
                            soundPopup.dismiss();
                            break;
                    }
                }
            });
        }else if(RlTextView==timesItem){
            String fmt = "onlxRlTextViewCbk 1: "+clickType+"  "+ timesItem.getValue();
            showSoundWindow(timesItem.getText(), config.answerTime.uid, GameConfigs.timeLimitOptions, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView window, com.sys.lummic.lxView.SoundItem result, com.sys.lummic.lxView.ResultAction action) {
                    switch (action){
                        case Ok:
                            String fmt = "onlxSelSoundViewCbk: " + result.toString();
                            config.answerTime.set(result);
                            setTimes(config.answerTime.uid);
                            soundPopup.dismiss();
                            break;
                        case ItemClick:
                            break;
                        case Cancel:
                            soundPopup.dismiss();
                            break;
                    }
                }
            });
        }
    }
    /**
     * A value of 0 shows a dedicated label string. Any other value is printed as an integer
     * followed by the unit string, so 30 shows "30" plus that unit.
     */
    public final void setTimes(int timesId){
        String Values=timesId==0?getString(R.string.AsTimeList_0):
                String.format(Locale.ENGLISH,"%d%s",
                        timesId,
                        getString(R.string.gmOvtype_Tos_unit));//秒
        timesItem.setValue(Values);

    }
    /**
     * Formats the value with one decimal place followed by the points string, so 0.5 shows "0.5"
     * and 2 shows "2.0".
     */
    public final void setDeduction(double deductionId){
        String Values=String.format(Locale.ENGLISH,"%.1f%s",
                deductionId,
                getString(R.string.AsTimeList_points));//分
        deductionItem.setValue(Values);
    }


}
