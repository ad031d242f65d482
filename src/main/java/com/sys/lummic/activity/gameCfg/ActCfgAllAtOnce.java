/*
 * Lets the user build and edit the configuration of an all-at-once game, then either start it on
 * connected BLE devices or store it as a custom configuration. onSetup reads a JSON config from
 * the launching intent into gameConfig, fills in empty device names, builds every view and calls
 * refreshUi. onSizeChanged lays out the fixed top of the page and records bottomY; relayout then
 * stacks the general, player and game panels below that point, sized by how many groups and cells
 * playerAdapter holds. Every listener writes the user's choices into the one shared gameConfig,
 * and its playerGroups are what playerAdapter shows. The color, sound and end-condition choosers
 * each open a PopupWindow kept in a field so their result callbacks can dismiss it; startGame
 * passes the config as JSON to ActGmAllAtOnce, and saveConfig hands it to PlayerStore.
 */
package com.sys.lummic.activity.gameCfg;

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
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.activity.ActDevList;
import com.sys.lummic.activity.gamePlay.ActGmAllAtOnce;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxGmTmsView1;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxInputView;
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.lxView.lxRlTextBtn;
import com.sys.lummic.lxView.lxRlTextView;
import com.sys.lummic.lxView.lxSelColorView;
import com.sys.lummic.lxView.lxSelSoundView;
import com.sys.lummic.lxView.ResultAction;
import com.sys.lummic.lxView.ResultListener;
import com.sys.lummic.lxView.SoundItem;
import com.sys.lummic.lxView.lxTbtbView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AltGroupAdapter;
import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GridSpaceDecoration;
import unnamed.PlayerStore;
import unnamed.ApiClient;
import unnamed.SpanSizeLookup;
import unnamed.ViewFactory;

/**
 * Acts as its own listener for the buttons, the top-level counters and rows, and the group headers
 * of playerAdapter. The counters and rows inside device cells report to tbtbListener and
 * rlTextListener instead, which find their cell through the view's tag.
 */
public class ActCfgAllAtOnce extends ActBasic implements View.OnClickListener,com.sys.lummic.lxView.ClickListener , AltGroupAdapter.ItemActionListener{

    public final static String TAG7 = "ActCfgAllAtOnce";
    /**
     * Singleton BLE helper; startGame reads the filtered device list from it, while
     * showFullColorPicker and onResume call BleUtil.getInstance() directly to ask whether
     * filtering is on.
     */
    public BleUtil bleUtil = BleUtil.getInstance();
    /**
     * The one configuration every view edits. It starts with the constructor's defaults, is
     * overwritten by the intent's JSON in onSetup, and is serialized again by startGame and
     * saveConfig.
     */
    public final GameConfigs.GameModeConfig gameConfig = new GameConfigs.GameModeConfig();

    /**
     * Main layer from getMainView(1); it holds the top bar, the scroll view and the three bottom
     * buttons, and it is the anchor for every popup.
     */
    public ViewGroup rootLayout = null;
    /**
     * Layer from getMainView(2) that holds only inputWindow, so the name editor covers the whole
     * page.
     */
    public ViewGroup upperLayout = null;
    public lxIptWindows inputWindow = null;
    public lxImg backButton = null;
    public TextView titleView = null;
    public lxImg devListButton = null;
    public ViewGroup divider = null;

    public ScrollView scrollView = null;
    public FrameLayout contentLayout = null;

    /**
     * Shows the game name. Its value, not gameConfig.gameName, is what saveConfig checks and
     * writes into the saved config.
     */
    public lxRlTextBtn gameNameBtn = null;

    public TextView infoTitle = null;
    public TextView tipText = null;

    public TextView generalTitle = null;// 基本设置
    public ViewGroup generalPanel = null;
    /**
     * Rows of generalPanel: gmCountView edits gameConfig.rounds and tsDurView edits
     * gameConfig.interval, both through onClickType.
     */
    public lxTbtbView gmCountView = null;
    public lxTbtbView tsDurView = null;

    public TextView playerTitle = null;// 玩家设置
    public ViewGroup playerPanel = null;
    /**
     * Kept hidden, yet refreshUi still switches it on, so gameConfig.hitVoc is true after setup;
     * relayout gives it the same first row of playerPanel as offSoundView.
     */
    public lxRlTextView soundSwitch = null;
    public lxRlTextView offSoundView = null;
    /**
     * Its add and subtract buttons append or drop whole groups in playerAdapter; the number it
     * shows is reset to the group count by refreshDevCount.
     */
    public lxTbtbView devCountView = null;
    /**
     * Grid of group headers and device cells built from gameConfig.playerGroups; its height is
     * computed by relayout from the adapter's counts, not measured.
     */
    public RecyclerView playerList = null;
    public AltGroupAdapter playerAdapter = null;

    public TextView gameTitle = null;// 玩法设置
    public ViewGroup gamePanel = null;
    /**
     * Shows the end-condition text written by updateDurationText and opens showTmsPopup when
     * tapped.
     */
    public lxRlTextView durationView = null;

    /**
     * These buttons sit in rootLayout below the scroll view; onClick maps them to startGame(0),
     * startGame(1) and saveConfig.
     */
    public lxBtn startNowBtn = null;
    public lxBtn startTouchBtn = null;
    public lxBtn saveBtn = null;


    /**
     * Name from the intent extra GmInFoNameCfg; refreshUi prefers it over the config's localized
     * name.
     */
    public String gameName = null;

    /**
     * Set from clampScale of the page height in onSizeChanged and returned by getScale; the local
     * scale inside relayout is a different value.
     */
    public float scale = 0;
    /**
     * Page width less two small margins, set in onSizeChanged and used by relayout as the width of
     * every panel, so it is 0 until the first size change.
     */
    public float contentWidth = 0;// 内容宽度,修改View的长宽


    /**
     * A single decoration instance, so relayout can remove it before adding it back and the
     * spacing is never applied twice.
     */
    public final GridSpaceDecoration spacingDecoration =
            new GridSpaceDecoration(0, 0);

    /**
     * Content y just below the game name button, written by onSizeChanged; relayout starts
     * stacking the panels from here.
     */
    public float bottomY = 0;

    /**
     * Each field holds the latest popup of its kind so the result callbacks can dismiss it; the
     * sound and end-condition choosers dismiss a still-showing one before replacing it.
     */
    public PopupWindow colorPopup = null;
    public PopupWindow soundPopup = null;
    public PopupWindow tmsPopup = null;

    /**
     * Bounds for clampScale: the page height is scaled by 8 percent and kept between 80 and 180.
     */
    public final static float SCALE_FACTOR = 0.08f;
    public final static float MAX_SIZE = 180f;
    public final static float MIN_SIZE = 80f;
    /**
     * Example: height 1920 gives 153.6 and is kept; 800 gives 64 and is raised to 80; 2400 gives
     * 192 and is cut to 180.
     */
    public static float clampScale(float measured) {
        final float scaled = measured * SCALE_FACTOR;
        return Math.min(Math.max(scaled, MIN_SIZE), MAX_SIZE);
    }

    /**
     * Returns the pixel width and height, in that order, of the box Paint.getTextBounds reports
     * for the whole string; that box is the drawn extent of the glyphs, not the advance width.
     */
    public static float[] measureText(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return new float[]{bounds.width(), bounds.height()};
    }


    /**--------------------------- 弹窗 Popup ----------------------------------
     */
    //弹窗-颜色选择
    private void showDefaultColorPicker(com.sys.lummic.lxView.ColorSelectListener listener) {
        // The picker is placed inside the inflated lx_confirm_window frame, and the listener set
        // here receives the chosen color.
        lxSelColorView colorView = new lxSelColorView(this);
        colorView.listener = listener;

        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);
        contentView.addView(colorView);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        int windowWidth = dm.widthPixels;
        int windowHeight = dm.heightPixels;
        int miniSize = Math.min(dm.widthPixels, dm.heightPixels);

        // A square of 60 percent of the shorter screen side; a corner radius of half the side
        // makes the background round. Example: 1080 by 1920 gives a 648 pixel square.
        float popupSzie = miniSize * 0.6f;
        AppUtils.setFrameMargins(0, 0, popupSzie, popupSzie, colorView);
        AppUtils.setRoundBackground(Color.TRANSPARENT, 0, 0, popupSzie * 0.5f, colorView);
        colorPopup = new PopupWindow(contentView,
                (int) popupSzie, (int) popupSzie);
        colorPopup.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#00000000")));
        // Focusable and outside-touchable, so a touch outside the picker closes the popup; the
        // transparent background drawable leaves only the picker visible.
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();

        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // showAsDropDown places the popup at the anchor's lower left plus the offsets, so the y
        // offset lifts it by a screen height and drops it by half the free space; with rootLayout
        // filling the screen the popup is centered. Example: 1080 by 1920 with 648 gives x 216 and
        // y -1284.
        colorPopup.showAsDropDown(rootLayout, (int) (windowWidth - popupSzie) / 2,
                (int) (-windowHeight + (windowHeight - popupSzie) / 2.f));
    }

    //弹窗-颜色选择
    private void showFullColorPicker(GameConfigs.ColorOption from, com.sys.lummic.lxView.ColorSelectListener listener) {
        // With BLE filtering on, the picker offers the Led8x8 mode, otherwise the plain Color
        // mode; from is the current color handed to the picker.
        com.sys.lummic.lxView.ColorMode colorMode;
        if (BleUtil.getInstance().isFiltering())
            colorMode = com.sys.lummic.lxView.ColorMode.Led8x8;
        else
            colorMode = com.sys.lummic.lxView.ColorMode.Color;
        lxSelColorView colorView = new lxSelColorView(this, colorMode, from);
        colorView.listener = listener;

        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);
        contentView.addView(colorView);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        int windowWidth = dm.widthPixels;
        int windowHeight = dm.heightPixels;

        // The popup covers the whole screen, so the offsets reduce to 0 and minus the screen
        // height. Example: 1080 by 1920 gives x 0 and y -1920.
        float popupWidth = windowWidth;
        float popupHeight = windowHeight;
        AppUtils.setFrameMargins(0, 0, popupWidth, popupHeight, colorView);
        colorPopup = new PopupWindow(contentView,
                (int) popupWidth, (int) popupHeight);
        colorPopup.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#00000000")));
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();

        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        colorPopup.showAsDropDown(rootLayout, (int) (windowWidth - popupWidth) / 2,
                (int) (-windowHeight + (windowHeight - popupHeight) / 2.f));
    }


    //弹窗-点名音
    private void showSoundChooser(String titleText, int selectedId,
                                  List<SoundItem> sounds,
                                  ResultListener listener){
        // Nothing opens for a null or empty list. The chooser preselects by selectedId, which
        // callers pass as a uid or -1; showSoundSelect is the same chooser matched by name.
        if (sounds == null || sounds.size() == 0){
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);
        lxSelSoundView soundView = lxSelSoundView.
                createWithIndex(this,contentView,titleText,selectedId,sounds,listener);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        // Rows are 6 percent of the screen height; the height is one row per sound plus two more
        // rows and two margins, capped at 60 percent of the screen. Example: height 1920 and five
        // sounds give 115.2 times 7 plus 46.08, 852.48; twelve sounds give 1658.88, capped to
        // 1152.
        float btnHeight = screenHeight * 0.06f;
        float margin = 0.2f * btnHeight;
        float infoViewWidth = Math.min(screenWidth, screenHeight) * 0.70f;
        float infoViewHeight = btnHeight * (sounds.size() + 2) + margin * 2;
        infoViewHeight = Math.min(infoViewHeight,0.6f *screenHeight);
        soundView.setMetrics(btnHeight,margin);
        AppUtils.setFrameMargins(0, 0, infoViewWidth, infoViewHeight, soundView);
        AppUtils.setRoundBackground(Color.TRANSPARENT, 0, 0, margin, soundView);
        // An open chooser is dismissed before the field is replaced, so no popup is left showing
        // without a reference to it.
        if (soundPopup != null && soundPopup.isShowing()){
            soundPopup.dismiss();
        }
        soundPopup = new PopupWindow(contentView,
                (int) infoViewWidth, (int) infoViewHeight);
        soundPopup.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#00000000")));
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();

        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        soundPopup.showAsDropDown(rootLayout, (int) (screenWidth - infoViewWidth) / 2,
                (int) (-screenHeight + (screenHeight - infoViewHeight) / 2.f));
    }

    //弹窗-点名音
    public final void showSoundSelect(String titleText, String selectedName,
                                 List<SoundItem> sounds,
                                 ResultListener listener){
        // Same layout and sizing as showSoundChooser, but the selection is matched by
        // selectedName; rlTextListener uses it to pick a player name for a device.
        if (sounds == null || sounds.size() == 0){
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);
        lxSelSoundView soundView = lxSelSoundView.
                createWithName(this,contentView,titleText,selectedName,sounds,listener);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float btnHeight = screenHeight * 0.06f;
        float margin = 0.2f * btnHeight;
        float infoViewWidth = Math.min(screenWidth, screenHeight) * 0.70f;
        float infoViewHeight = btnHeight * (sounds.size() + 2) + margin * 2;
        infoViewHeight = Math.min(infoViewHeight,0.6f *screenHeight);
        soundView.setMetrics(btnHeight,margin);
        AppUtils.setFrameMargins(0, 0, infoViewWidth, infoViewHeight, soundView);
        AppUtils.setRoundBackground(Color.TRANSPARENT, 0, 0, margin, soundView);
        if (soundPopup != null && soundPopup.isShowing()){
            soundPopup.dismiss();
        }
        soundPopup = new PopupWindow(contentView,
                (int) infoViewWidth, (int) infoViewHeight);
        soundPopup.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#00000000")));
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();

        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        soundPopup.showAsDropDown(rootLayout, (int) (screenWidth - infoViewWidth) / 2,
                (int) (-screenHeight + (screenHeight - infoViewHeight) / 2.f));
    }



    /**
     * Order matters here: gameConfig must be parsed and its device names filled before the views
     * are built, and refreshUi runs last because it writes into the views created here.
     */
    @Override
    public void onSetup() {
        PlayerStore.PlayerItem soundItem;

        final Intent intent = getIntent();
        gameName = intent.getStringExtra("GmInFoNameCfg");
        final String gmPianoCfg = intent.getStringExtra("GmPianoCfg");
        // With a non-empty GmPianoCfg extra the JSON replaces the defaults. A non-zero code from
        // parseJson or a thrown exception does not stop setup, which goes on with gameConfig as
        // the attempt left it; without the extra the constructor's defaults stay.
        if (!TextUtils.isEmpty(gmPianoCfg)) {
            try {
                final JSONObject jsonObject = new JSONObject(gmPianoCfg);
                int err = gameConfig.parseJson(jsonObject);
                if (err != 0){
                    String.format(Locale.ENGLISH,"配置 加载: [%d]:%s",err,gmPianoCfg);
                    String.format(Locale.ENGLISH,"配置 解析: [%d]:%s",err,gameConfig.toJson().toString());
                }
            } catch (Exception e) {
            }
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("配置 默认: ");
            builder.append(gameConfig.toJson());
        }

        // The players of type 0 and 1 from PlayerStore; either may be null. Their nicknames are
        // the candidates for devices that have no name.
        PlayerStore.PlayerItem playerItem_0 = PlayerStore.getInstance().getPlyItemByType(0);
        PlayerStore.PlayerItem playerItem_1 = PlayerStore.getInstance().getPlyItemByType(1);
        boolean set0 = false;
        boolean set1 = false;

        // First pass: set0 and set1 record whether some device already carries player 0's or
        // player 1's nickname, so the second pass does not hand that name out again; it stops as
        // soon as both are found.
        for (GameConfigs.PlayerGroup2 playerGroup : gameConfig.playerGroups) {
            for (GameConfigs.PianoDevice piano : playerGroup.items) {
                if (TextUtils.isEmpty(piano.devName)) {
                    continue;
                }
                if (playerItem_0 != null && piano.devName.equals(playerItem_0.nickname)) {
                    set0 = true;
                }
                if (playerItem_1 != null && piano.devName.equals(playerItem_1.nickname)) {
                    set1 = true;
                }

                if (set0 && set1) { //都找到了，不需要再找
                    break;
                }
            }
            if (set0 && set1) { //都找到了，不需要再找
                break;
            }
        }

        // Second pass: index counts unnamed devices across all groups in order. The first unnamed
        // device takes player 0's nickname and the second takes player 1's, each only if that
        // player exists and the name is still unused; every other unnamed device gets the default
        // text with its group and position, both counted from 1.
        int index = 0;
        for (int i = 0; i < gameConfig.playerGroups.size(); i++) {
            GameConfigs.PlayerGroup2 playerGroup = gameConfig.playerGroups.get(i);
            for (int j = 0; j < playerGroup.items.size(); j++) {
                GameConfigs.PianoDevice piano = playerGroup.items.get(j);
                if (TextUtils.isEmpty(piano.devName)) {
                    // 是否为名字为空的第一个
                    final boolean first0 = !set0 && (index == 0);
                    final boolean first1 = !set1 && (index == 1);
                    // 递增
                    index++;

                    // Example: groups [[unnamed, A], [unnamed]] with players A and B. The first
                    // pass sets set0; the device at 1-1 has index 0 but first0 is false, so it
                    // gets the default name with 1-1; the device at 2-1 has index 1 and takes B.
                    final PlayerStore.PlayerItem playerItem =
                            first0 ? playerItem_0 : (
                                    first1 ? playerItem_1 : null);
                    set0 |= first0;
                    set1 |= first1;
                    String defaultDevName = getString(R.string.ActGm_playerDefalut)
                            + " " + (i + 1) + "-" + (j + 1);
                    if (playerItem != null) {
                        defaultDevName = playerItem.nickname;
                    }
                    piano.devName = defaultDevName;
                }
            }
        }


        // 设置view
        rootLayout = getMainView(1);
        upperLayout = getMainView(2);
        if (rootLayout == null) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(0xfff2f2f2);
        upperLayout.setVisibility(View.VISIBLE);

        // The name editor lives on the upper layer so it overlays the whole page; editGameName
        // shows it.
        inputWindow = new lxIptWindows(this);
        upperLayout.addView(inputWindow);

        backButton = ViewFactory.createImgButton(this,
                rootLayout, false,
                R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);

        titleView = ViewFactory.createTextView(this,
                rootLayout, getString(R.string.GmInFo_tle_AllAtOnce),
                0xff626262, 0xff626262,
                0,
                null);

        devListButton = ViewFactory.createImgButton(this,
                rootLayout, false,
                R.mipmap.icn_devlist_nor, R.mipmap.icn_devlist_per, this);

        divider = ViewFactory.createFrame(this,
                rootLayout, 0x80666666);

        // The scroll view holds contentLayout with the name button, texts, section titles and
        // panels; the three action buttons go to rootLayout instead, so they stay put while the
        // content scrolls.
        scrollView = new ScrollView(this);
        rootLayout.addView(scrollView);

        contentLayout = ViewFactory.createFrame(this,
                scrollView, 0);

        gameNameBtn = ViewFactory.createTextBtn(this,
                contentLayout, getString(R.string.ActGm_gameNameTxt), null, this);
        gameNameBtn.setColors(0xff626262, 0x80626262, 0x80666666);
        gameNameBtn.setNextImgVisb(true);
        gameNameBtn.setNextImg(R.mipmap.it_nexticon_sel);


        infoTitle = ViewFactory.createTextView(this,
                contentLayout, getString(R.string.ActGm_infoTle),
                0xff626262, 0xff626262,
                -1,
                null);
        tipText = ViewFactory.createTextView(this,
                contentLayout, getString(R.string.GmInFo_tip_AllAtOnce),
                0x80626262, 0x80626262,
                -1,
                null);
        tipText.setSingleLine(false);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        generalTitle = ViewFactory.createTextView(this,
                contentLayout, getString(R.string.ActGm_generalTle),
                0xff626262, 0xff626262,
                -1,
                null);
        generalPanel = ViewFactory.createFrame(this,
                contentLayout, ViewGroup.LayoutParams.MATCH_PARENT);

        playerTitle = ViewFactory.createTextView(this,
                contentLayout, getString(R.string.ActGm_playerTle),
                0xff626262, 0xff626262,
                -1,
                null);
        playerPanel = ViewFactory.createFrame(this,
                contentLayout, ViewGroup.LayoutParams.MATCH_PARENT);

        gameTitle = ViewFactory.createTextView(this,
                contentLayout, getString(R.string.ActGm_gameTle),
                0xff626262, 0xff626262,
                -1,
                null);
        gamePanel = ViewFactory.createFrame(this,
                contentLayout, ViewGroup.LayoutParams.MATCH_PARENT);

        // The counters report every change to this activity's onClickType, which copies the value
        // into gameConfig.
        gmCountView = lxTbtbView.createWithClickListener(this,generalPanel,
                getString(R.string.ActGm_generalGmCount),true
                ,1,1,20,this);// 1..20

        tsDurView = lxTbtbView.createWithClickListener(this,generalPanel,
                getString(R.string.ActGm_generalGmTsDur),false
                ,30,1,60,this);// 1..60

        // The ring uid of lightOnConfig is taken from player 0's sound, or 0 when there is no such
        // player, replacing whatever the parsed JSON held.
        soundItem = PlayerStore.getInstance().getPlyItem(0);
        final String currSoundName = soundItem == null ?
                getString(R.string.ActGm_playerPlySund) : "";
        gameConfig.lightOnConfig.ring.uid = soundItem == null ?
                0 : soundItem.sound.uid;


        soundSwitch = lxRlTextView.createWithMid(this,playerPanel,
                getString(R.string.ActGm_allAtOnceOnSound),null,true,
                R.mipmap.swbtn_nor,R.mipmap.swbtn_sel,this);

        offSoundView = lxRlTextView.create(this,playerPanel,
                getString(R.string.ActGm_allAtOnceOffLam),null,true,
                R.mipmap.it_nextsound_sel,this);
        // Placeholder text only; refreshUi overwrites it with the label of
        // gameConfig.lightOffSound.
        offSoundView.setValue(getString(
                GameConfigs.findSaveOptionByValue(0).tid));

        // Hidden; relayout places it in the same first row as offSoundView, so only offSoundView
        // is seen there.
        soundSwitch.setVisibility(View.GONE);

        devCountView = lxTbtbView.createWithClickListener(this,playerPanel,
                getString(R.string.ActGm_devGoundCount),true
                ,1,1,50,this);// 1..50

        playerList = new RecyclerView(this);
        playerPanel.addView(playerList);
        // tbtbListener and rlTextListener are field initializers, so they are already set when the
        // adapter receives them here; header events arrive at onHeaderClick through this activity.
        playerAdapter = new AltGroupAdapter(this, playerList,
                0xff626262, this, tbtbListener, rlTextListener);

        playerList.setHasFixedSize(true);
        // The span count comes from the adapter so the grid matches the widths its span lookup
        // hands out.
        GridLayoutManager manager = new GridLayoutManager(this, playerAdapter.getSpanCount());
        // SpanSizeLookup lets group headers and device cells take different span widths in
        // the same grid.
        manager.setSpanSizeLookup(new SpanSizeLookup(playerAdapter, manager));

        playerList.setLayoutManager(manager);
        playerList.setAdapter(playerAdapter);


        durationView =  lxRlTextView.create(this,gamePanel,
                getString(R.string.ActGm_gameDurTme),null,false,
                R.mipmap.it_nexticon_sel,this);

        startNowBtn = ViewFactory.createButton(this,
                this.rootLayout, false,
                getString(R.string.ActGm_btn_nowStart),
                0xff626262, 0x80626262, this);
        startTouchBtn = ViewFactory.createButton(this,
                this.rootLayout, false,
                getString(R.string.ActGm_btn_tuchStart),
                0xff626262, 0x80626262, this);
        saveBtn = ViewFactory.createButton(this,
                this.rootLayout, false,
                getString(R.string.ActGm_btn_save),
                0xff626262, 0x80626262, this);

        // Fills every view from gameConfig, so it must come after all views above exist; their
        // sizes are set later by onSizeChanged.
        refreshUi();
        return;
    }

    /**
     * All sizes derive from the page height. Example for 1080 by 1920: top bar 124.8, big margin
     * 96, small margin 46.08, contentWidth 987.84.
     */
    @Override
    public void onSizeChanged(float width, float height) {
        this.scale = clampScale(height);

        final float topBarHeight = height * 0.065f;
        final float margin = height * 0.05f;//大间距
        final float smallMargin = height * 0.06f * 0.4f;//小间距

        final float contentMarginTop = 0.0f;
        final float contentMarginBottom = margin;

        final float smallTopBarHeight = topBarHeight * 2.0f;
        final float smallMargin2x = smallMargin * 2.0f;

        this.contentWidth = width - smallMargin2x;

        ViewFactory.setFrameMargins(0, 0, width, height, upperLayout);
        ViewFactory.setFrameMargins(0, 0, width, height, inputWindow);
        ViewFactory.setFrameMargins(0, 0, width, topBarHeight, titleView);
        ViewFactory.setFrameMargins(0, 0, topBarHeight, topBarHeight, backButton);
        ViewFactory.setFrameMargins(
                width - topBarHeight, 0, topBarHeight, topBarHeight, devListButton);

        ViewFactory.setFrameMargins(0, topBarHeight, width, 1, divider);

        // The scroll view starts half a small margin under the top bar and leaves room below for a
        // small margin, the button row and another small margin. Example for 1920: y 147.84 and
        // height 1584.
        float y = topBarHeight + contentMarginTop + smallMargin * 0.5f;
        float contentHeight = height - y;
        contentHeight -= contentMarginTop + smallMargin + contentMarginBottom + smallMargin;
        ViewFactory.setFrameMargins(0, y, width, contentHeight, scrollView);
        ViewFactory.setFrameMargins(0, 0, width, ViewGroup.LayoutParams.WRAP_CONTENT, contentLayout);
        // Bottom padding of two big margins lets the last panel scroll clear of the bottom edge.
        contentLayout.setPadding(0, 0, 0, (int) (margin * 2));

        // Three equal buttons across contentWidth with a small margin between and around them.
        // Example: (987.84 - 92.16) / 3 = 298.56 wide at x 46.08, 390.72 and 735.36, y 1777.92,
        // leaving 46.08 on the right of a 1080 page.
        float btnWidth = (contentWidth - smallMargin2x) / 3.f;// 左中右
        final float btnHeight = margin;
        y += contentHeight + smallMargin;
        ViewFactory.setFrameMargins(
                0 + smallMargin, y, btnWidth, btnHeight, this.startNowBtn);
        ViewFactory.setFrameMargins(
                btnWidth + smallMargin + smallMargin, y, btnWidth, btnHeight, this.startTouchBtn);
        ViewFactory.setFrameMargins(
                (smallMargin + btnWidth) * 2.f + smallMargin, y, btnWidth, btnHeight, this.saveBtn);

        final float btnRoundBorder = btnHeight * 0.25f;
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, btnRoundBorder, this.startNowBtn);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, btnRoundBorder, this.startTouchBtn);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, btnRoundBorder, this.saveBtn);
        this.startNowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnHeight * 0.3f);
        this.startTouchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnHeight * 0.3f);
        this.saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnHeight * 0.3f);

        // The title and section headings use a third of the top bar height, the tip text a
        // quarter.
        final float textSize = 0.33f * topBarHeight;
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        this.infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.25f * topBarHeight);
        this.generalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.playerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.gameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Inside contentLayout: the info title at the top, the tip text two bars high starting at
        // 0.85 of a bar so it overlaps the title slightly, then the full-width name button.
        float tmpX = smallMargin;
        y = contentMarginTop;
        ViewFactory.setFrameMargins(
                tmpX, y, contentWidth, topBarHeight, this.infoTitle);
        y += topBarHeight * 0.85f;
        ViewFactory.setFrameMargins(
                tmpX, y, contentWidth, smallTopBarHeight, this.tipText);
        y += smallTopBarHeight;
        // Paddings are the small margin over the bar height, about 0.37 with these factors.
        this.gameNameBtn.setIdnPdScl(smallMargin / topBarHeight);
        this.gameNameBtn.setValueRPdScl(smallMargin / topBarHeight);
        ViewFactory.setFrameMargins(
                0, y, width, topBarHeight, this.gameNameBtn);
        y += topBarHeight + smallMargin;

        // relayout stacks the panels from bottomY and needs contentWidth, so it runs only after
        // both are set here.
        this.bottomY = y;

        this.relayout();
        return;
    }

    @Override
    public void onUiRefresh() {
        super.onUiRefresh();
        return;
    }

    /**
     * Handles the counters inside device cells; the view's tag must be the cell's
     * ContentViewHolder, and any other tag is ignored.
     */
    public final com.sys.lummic.lxView.ClickListener tbtbListener =
            new com.sys.lummic.lxView.ClickListener() {
                @Override
                public void onClickType(lxTbtbView lxView, com.sys.lummic.lxView.ClickType clickType) {
                    Object object = lxView.getTag();
                    if (object instanceof AltGroupAdapter.ContentViewHolder) {
                        AltGroupAdapter.ContentViewHolder holder = (AltGroupAdapter.ContentViewHolder) object;

                        if (lxView == holder.allAtOnceView) {
                            // allAtOnceView sets the device's position in its group; the value is
                            // written back through setValueClamped so the view shows it within its
                            // range.
                            holder.device.devNo = lxView.getValue(); // 设置组内编号
                            holder.allAtOnceView.setValueClamped(holder.device.devNo);
                        } else if (lxView == holder.deviceCountView) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("onlxTbtbViewCbk 0: ");
                            builder.append(clickType);builder.append("  ");
                            builder.append(lxView.getValue());
                            // SubErr and AddErr mean the counter was pushed past a limit; the
                            // toast shows the fixed bounds 2 and 50, and the value is still read
                            // back below.
                            switch (clickType){
                                case SubErr:
                                case AddErr:
                                    AppUtils.showToast(ActCfgAllAtOnce.this,
                                            String.format(Locale.ENGLISH, getString(R.string.promitview_minValue) ,
                                                    2,
                                                    50));
                                    break;
                            }
                            // After the group size changes, the position counter gets the range 1
                            // to devCount and devNo takes whatever value it holds afterwards, so
                            // both stay in step. Example: lowering devCount from 5 to 4 makes 4
                            // the largest allowed position.
                            holder.device.devCount = lxView.getValue(); // 设置组内设备总数
                            holder.allAtOnceView.setRange(1, holder.device.devCount);
                            holder.device.devNo = holder.allAtOnceView.getValue();

                            builder = new StringBuilder();
                            builder.append("onlxTbtbViewCbk: ");
                            builder.append(holder.device.devCount);
                        }

                    }

                }
            };
    /**
     * Handles the rows inside device cells: a title click picks a player name, a middle click a
     * color, and a text click the ring sound; each needs the ContentViewHolder in the view's tag.
     */
    public final com.sys.lummic.lxView.ClickListener rlTextListener =
            new com.sys.lummic.lxView.ClickListener() {
                @Override
                public void onItemClick2(lxRlTextView lxView, com.sys.lummic.lxView.ClickType clickType, final GameConfigs.ColorOption from) {
                    Object object = lxView.getTag();
                    if (object instanceof AltGroupAdapter.ContentViewHolder) {
                        final AltGroupAdapter.ContentViewHolder holder = (AltGroupAdapter.ContentViewHolder) object;
                        StringBuilder builder = new StringBuilder();
                        builder.append("onlxRlTextViewCbk 1: ");
                        builder.append(clickType);builder.append("  ");
                        builder.append(lxView.getValue());

                        if (clickType == com.sys.lummic.lxView.ClickType.TleClick){
                            // The candidates are all PlayerStore players, each with its list index
                            // as uid. A device id past the end is pulled back to the last index;
                            // with no players it becomes -1 and the chooser opens nothing.
                            List<SoundItem> items = new ArrayList<SoundItem>();
                            int index = 0;
                            for (PlayerStore.PlayerItem playItem : PlayerStore.getInstance().getPlyList()){
                                SoundItem soundItem = new SoundItem(index , playItem.nickname);
                                items.add(soundItem);
                                index+=1 ;
                            }
                            if (holder.device.id > items.size() - 1){
                                holder.device.id = items.size() - 1 ;
                            }
                            showSoundSelect(getString(R.string.ActGm_playerTitle),
                                    holder.device.devName,items,
                                    new ResultListener() {
                                        @Override
                                        public void onResult(lxSelSoundView view, SoundItem item, ResultAction action) {
                                            switch (action){
                                                case Ok:{
                                                    StringBuilder builder = new StringBuilder();
                                                    builder.append("onlxSelSoundViewCbk: ");
                                                    builder.append(item.toString());
                                                    // A name already held by any device, this one
                                                    // included, is refused with a toast and the chooser
                                                    // stays open; otherwise the device takes the
                                                    // player's index as id together with the name.
                                                    int existFlag = isPlayerNameTaken(item.svl);
                                                    if (existFlag == 1){
                                                        AppUtils.showToast(ActCfgAllAtOnce.this,
                                                                getString(R.string.ActGm_playerExitOnList));
                                                        break;
                                                    }
                                                    holder.device.id = item.uid;
                                                    holder.device.devName = item.svl;
                                                    holder.textCell.setText(holder.device.devName);
                                                    soundPopup.dismiss();
                                                }
                                                    break;
                                                case Cancel:{
                                                    soundPopup.dismiss();
                                                }
                                                    break;
                                            }
                                        }
                                    });
                            return;
                        } else if (clickType == com.sys.lummic.lxView.ClickType.MidClClick){
                            // The chosen color is copied into from, the cell and the device's
                            // color, so the row and the config agree.
                            showFullColorPicker(from,  new com.sys.lummic.lxView.ColorSelectListener() {
                                @Override
                                public void onColorSelected(lxSelColorView colorView, GameConfigs.ColorOption color) {
                                    String format = String.format(Locale.ENGLISH,
                                            "颜色选择: %s",color.toString());

                                    from.copyFrom(color);
                                    holder.textCell.setCell(color);
                                    holder.device.color.copyFrom(color);
                                    colorPopup.dismiss();
                                }

                                @Override
                                public void onCancel(lxSelColorView colorView) {
                                    colorPopup.dismiss();
                                }
                            });
                            return;

                        } else if (clickType == com.sys.lummic.lxView.ClickType.TxtClikc){
                            // Ring sound chooser over GameConfigs.soundOptions, preselected by the
                            // device's ring uid. ItemClick previews a sound without closing; Ok
                            // stores it and shows its label.
                            showSoundChooser(holder.textCell.getText(),
                                    holder.device.ringOption.uid,  GameConfigs.soundOptions, new ResultListener() {
                                        @Override
                                        public void onResult(lxSelSoundView view, SoundItem item, ResultAction action) {
                                            switch (action){
                                                case Ok:{
                                                    StringBuilder builder = new StringBuilder();
                                                    builder.append("onlxSelSoundViewCbk: ");
                                                    builder.append(item.toString());
                                                    holder.device.ringOption.set(item);
                                                    holder.textCell.setValue(getString(item.tid));
                                                    soundPopup.dismiss();
                                                }
                                                break;
                                                case Cancel:{
                                                    soundPopup.dismiss();
                                                }
                                                break;
                                                case ItemClick:{
                                                    lxApplication.playSound(item.sid, 0);
                                                }
                                                break;
                                            }

                                        }
                                    });
                        }




                    }

                }
            };

    /**
     * Add appends the item from group.createNamedCopy and Sub drops the group's last device;
     * relayout follows because the list height depends on the number of cells. A null group is
     * ignored.
     */
    @Override
    public void onHeaderClick(AltGroupAdapter adapter, AltGroupAdapter.HeaderViewHolder holder,
                  GameConfigs.PlayerGroup2 group, int pos, com.sys.lummic.lxView.ClickType type) {
        StringBuilder builder = new StringBuilder();
        builder.append("onlxGroupAptHeaderEv: ");
        builder.append(type);

        if (group == null) {
            return;
        }

        if (type == com.sys.lummic.lxView.ClickType.AddBtn) {
            GameConfigs.PianoDevice pianoPlayer = group.createNamedCopy(this, pos);
            group.addItem(pianoPlayer);

            this.relayout();
        } else if (type == com.sys.lummic.lxView.ClickType.SubBtn) {
            group.removeLastItem();
            this.relayout();
        }
        return;
    }

    /**
     * Copies the general counters into gameConfig.rounds and interval. For devCountView, Add
     * appends the adapter's copy of the first group and Sub removes the last group; relayout then
     * calls refreshDevCount, which rewrites deviceNum and resets the counter to the group count.
     */
    @Override
    public void onClickType(lxTbtbView lxView, com.sys.lummic.lxView.ClickType clickType) {
        if (lxView == gmCountView) {
            gameConfig.rounds = lxView.getValue();
            StringBuilder builder = new StringBuilder();
            builder.append("onlxTbtbViewCbk 1: ");
            builder.append(clickType);builder.append("  ");
            builder.append(lxView.getValue());
        } else if (lxView == tsDurView) {
            gameConfig.interval = lxView.getValue();
            StringBuilder builder = new StringBuilder();
            builder.append("onlxTbtbViewCbk 2: ");
            builder.append(clickType);builder.append("  ");
            builder.append(lxView.getValue());
        } else if (lxView == devCountView) {
            if (clickType == com.sys.lummic.lxView.ClickType.AddBtn) {
                playerAdapter.addItem(playerAdapter.createCopyOfFirst(this));
                relayout();
            } else if (clickType == com.sys.lummic.lxView.ClickType.SubBtn) {
                playerAdapter.removeLastItem();
                relayout();
            }
            StringBuilder builder = new StringBuilder();
            builder.append("onlxTbtbViewCbk: ");
            builder.append(gameConfig.toJson());
        }
    }

    @Override
    public void onContentClick(AltGroupAdapter adapter, AltGroupAdapter.ContentViewHolder holder, GameConfigs.PlayerGroup2 group, int pos, int id, AltGroupAdapter.ActionType actionType) {

    }

    /**
     * 获取缩放比例
     */
    public float getScale() {
        return scale;
    }

    /**
     * Returns -1 for a null config, -2 when either the config's or the button's name is empty, and
     * 0 otherwise, also when the save goes on through a chooser or a callback.
     */
    public final int saveConfig(GameConfigs.BaseConfig fromConfig) {// 主动点击保存
        if (fromConfig == null)
            return -1;

        final String gameName = this.gameNameBtn.getValue();

        if (TextUtils.isEmpty(fromConfig.gameName)
                || TextUtils.isEmpty(gameName)) {
            // 游戏名不能为 空
            AppUtils.showToast(this,
                    getString(R.string.promitview_gameNameEmptyTip));

            // Feedback for an empty name: the save button is disabled while a background thread
            // flashes the name red three times, 200 ms red and 200 ms normal each, about 1.2 s in
            // all, then enables it again. View changes go through runOnUiThread because views may
            // only be touched on the UI thread.
            saveBtn.setEnable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int REPEAT_COUNT = 3;
                    final int SLEEP_MILLIS = 200;

                    for (int i = 0; i < REPEAT_COUNT; i++) {
                        try {
                            Thread.sleep(SLEEP_MILLIS);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameNameBtn.setTextColor(Color.RED);
                            }
                        });
                        try {
                            Thread.sleep(SLEEP_MILLIS);
                        } catch (Exception e) {
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameNameBtn.setTextColor(0xff626262);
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

        // hasCustomCfg picks the path: 1 opens the save-type chooser with nothing preselected, 0
        // adds the config right away, and any other value saves nothing.
        int state = PlayerStore.getInstance().hasCustomCfg(fromConfig);
        if (state == 1) {
            showSoundChooser(getString(R.string.saveType_SaveTitle)
                    , -1 ,GameConfigs.SAVE_TYPE_OPTIONS
                ,new ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, SoundItem item, ResultAction action) {
                    switch (action){
                        case Ok:{
                            if (item == null)
                                return;
                            StringBuilder builder = new StringBuilder();
                            builder.append("onlxSelSoundViewCbk: ");
                            builder.append(action);
                            builder.append("  ");
                            builder.append(item.toString());
                            // Option uid 0 saves as new: a fresh GameModeConfig is filled from
                            // gameConfig's JSON and gets a new id and time from the clock and the
                            // button's name. When the store reports, result 0 with a non-negative
                            // gameId becomes the new config's net id; the finish prompt shows
                            // either way.
                            if (item.uid == 0){
                                builder = new StringBuilder();
                                builder.append("另存为 0: ");
                                builder.append(gameConfig.toJson());
                                // 另存 : 新的配置
                                final GameConfigs.GameModeConfig newConfig =
                                        new GameConfigs.GameModeConfig();
                                newConfig.parseJson(gameConfig.toJson());
                                newConfig.setIdAndTime(System.currentTimeMillis());
                                newConfig.gameName = gameNameBtn.getValue();
                                builder = new StringBuilder();
                                builder.append("另存为 1: ");
                                builder.append(newConfig.toJson());
                                PlayerStore.getInstance().addCustomCfg(newConfig,
                                        new PlayerStore.ResultCallback() {

                                            @Override
                                            public void onResult(int resultCode, String msg, long gameId) {
                                                if (resultCode != 0 || gameId < 0){
                                                    StringBuilder builder = new StringBuilder();
                                                    builder.append("同步云端失败: ");
                                                    builder.append(newConfig.toJson());
                                                } else {
                                                    newConfig.setNetId(gameId);
                                                    StringBuilder builder = new StringBuilder();
                                                    builder.append("同步云端成功: ");
                                                    builder.append(newConfig.toJson());
                                                }
                                                showFinishPrompt();
                                            }
                                        });
                            } else if (item.uid == 1){
                                gameConfig.gameName = gameNameBtn.getValue();
                                int res = PlayerStore.getInstance().updateCustomCfg(gameConfig);
                                if (res == 1){
                                    showFinishPrompt();
                                }
                            }
                            soundPopup.dismiss();
                        }
                        break;
                        case Cancel:{
                            if (soundPopup != null && soundPopup.isShowing()){
                                soundPopup.dismiss();
                            }
                        }
                        break;
                    }
                }
            });

            return 0;
        } else if (state == 0) {

            // New config: gameConfig itself gets the new id, time and name. showFinishPrompt is
            // called from the store callback and also right here when addCustomCfg returns 0.
            gameConfig.setIdAndTime(System.currentTimeMillis());
            gameConfig.gameName = gameNameBtn.getValue();

            state = PlayerStore.getInstance().addCustomCfg(gameConfig,
                    new PlayerStore.ResultCallback() {

                        @Override
                        public void onResult(int resultCode, String msg, long gameId) {
                            if (resultCode != 0 || gameId < 0){
                                StringBuilder builder = new StringBuilder();
                                builder.append("同步云端失败: ");
                                builder.append(gameConfig.toJson());
                            } else {
                                gameConfig.setNetId(gameId);
                                StringBuilder builder = new StringBuilder();
                                builder.append("同步云端成功: ");
                                builder.append(gameConfig.toJson());
                            }
                            showFinishPrompt();
                        }
                    });
            if (state == 0) {// 保存成功
                showFinishPrompt();
            }
        }
        return 0;
    }

    /**
     * Returns -1 for an empty name, 1 when a device in any group already has it, 0 otherwise;
     * devices without a name are skipped.
     */
    public final int isPlayerNameTaken(String playerName) {
        if (TextUtils.isEmpty(playerName)){
            return -1;
        }

        boolean bFound = false;
        for (GameConfigs.PlayerGroup2 group : gameConfig.playerGroups){
            for (GameConfigs.PianoDevice device : group.items){
                if (TextUtils.isEmpty(device.devName)){
                    continue;
                }
                if (device.devName.equals(playerName)){
                    bFound = true;
                    break;
                }
            }
            if (bFound){
                break;
            }
        }

        if (bFound){
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * touchMode 1 comes from the touch-start button and sets bTouchBigin; 0 starts at once.
     */
    public final void startGame(int touchMode) {

        StringBuilder builder = new StringBuilder();
        builder.append("Def配置: ");
        builder.append(gameConfig.toJson().toString());
        // Only devices that are both filtered and connected count, and they keep the list's order.
        final List<BleDevice> bleDevices = bleUtil.getFilteredDevices();
        List<String> addressList = new ArrayList<String>();
        for (BleDevice bleDevice : bleDevices) {
            // 所有选中的
            if (bleDevice.isConnected()) {
                addressList.add(bleDevice.getAddress());
            }
        }
        // Example: with 4 devices needed and 6 connected, the first 4 addresses in list order go
        // on; with 3 connected the toast shows 3.
        int devCount = playerAdapter.getTotalDeviceCount();
        // The game needs at least as many connected devices as the adapter holds. With fewer, a
        // toast shows how many are connected and nothing starts.
        if (addressList.size() < devCount) {// 需要设备不足
            AppUtils.showToast(ActCfgAllAtOnce.this,
                    String.format(Locale.ENGLISH, getString(R.string.promitview_devInsufficient), addressList.size()));
            return;
        }
        try {
            // 只取名单上设备
            List<String> currentAddressList = new ArrayList<String>();
            // Only the first devCount connected addresses are passed on. Empty addresses are
            // dropped.
            for (int i = 0 ; i < devCount ; i++){
                String addr = i < addressList.size() ? addressList.get(i) : null;
                if (!TextUtils.isEmpty(addr)){
                    currentAddressList.add(addr);
                }
            }
            // GmPianoCfg carries the same JSON form onSetup reads, and DevList the chosen
            // addresses; the cast holds because the list was created as an ArrayList. An exception
            // here is printed and no game starts.
            final Bundle bundle = new Bundle();
            bundle.putBoolean("bTouchBigin" , touchMode == 1);
            bundle.putString("GmPianoCfg", gameConfig.toJson().toString());
            bundle.putStringArrayList("DevList", (ArrayList<String>) currentAddressList);
            AppUtils.startActivityClearTop(this,
                    ActGmAllAtOnce.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * An empty entry is refused with a toast and the window stays open. gameConfig.gameName is set
     * only while it is empty; otherwise only the button changes, and saveConfig copies the
     * button's value into the config when saving.
     */
    public final void editGameName(){
        inputWindow.show(
                getString(R.string.ActGm_gameNameTxt),
                com.sys.lummic.lxView.InputType.TEXT,
                gameNameBtn.getValue(),
                getString(R.string.ActGm_gameNameTxt),
                new com.sys.lummic.lxView.OnConfirmListener() {
                    @Override
                    public void onConfirm(lxIptWindows windows, String value) {
                        if (TextUtils.isEmpty(value)){
                            AppUtils.showToast(ActCfgAllAtOnce.this,
                                    getString(R.string.setinfo_iptnameEmpty));
                            return;
                        }
                        if (TextUtils.isEmpty(gameConfig.gameName)){
                            gameConfig.gameName = value;
                        }
                        gameNameBtn.setValue(value);
                        windows.dismiss();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        StringBuilder builder = new StringBuilder();
        builder.append("onActivityResult: ");
        builder.append(resultCode);
        builder.append("   requestCode:");
        builder.append(requestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back finishes, the device list button opens ActDevList, the two start buttons call startGame
     * with 0 and 1, save calls saveConfig on gameConfig, and the name button opens the editor.
     */
    @Override
    public void onClick(View view) {
        if (view == this.backButton) {
            finish();
        } else if (view == this.devListButton) {
            AppUtils.startActivityWithBundle(this, ActDevList.class, null);
        } else if (view == startNowBtn){
            startGame(0);
        } else if (view == startTouchBtn){
            startGame(1);
        } else if (view == saveBtn){
            saveConfig(gameConfig);
        } else if (view == gameNameBtn){
            editGameName();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        return;
    }

    @Override
    public void onPause() {
        super.onPause();
        return;
    }

    /**
     * relayout runs on every resume, for example after returning from ActDevList. Before the first
     * onSizeChanged, bottomY and contentWidth are still 0; onSizeChanged lays everything out again
     * when it runs.
     */
    @Override
    public void onResume() {
        StringBuilder builder = new StringBuilder();
        builder.append("onResume bFillLed8x8: ");
        builder.append(BleUtil.getInstance().isFiltering());
        super.onResume();

        relayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        return;
    }

    /**
     * Handles the activity-level rows: offSoundView picks gameConfig.lightOffSound, soundSwitch
     * copies its state into hitVoc, and durationView edits the end condition.
     */
    @Override
    public void onItemClick2(lxRlTextView lxView, com.sys.lummic.lxView.ClickType ev, GameConfigs.ColorOption from) {
        if (lxView == offSoundView){
            StringBuilder builder = new StringBuilder();
            builder.append("onlxRlTextViewCbk 0: ");
            builder.append(ev);builder.append("  ");
            builder.append(lxView.getValue());

            showSoundChooser(offSoundView.getText(),
                    gameConfig.lightOffSound.uid,  GameConfigs.soundOptions, new ResultListener() {
                        @Override
                        public void onResult(lxSelSoundView view, SoundItem item, ResultAction action) {
                            switch (action){
                                case Ok:{
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("onlxSelSoundViewCbk: ");
                                    builder.append(item.toString());
                                    gameConfig.lightOffSound.set(item);
                                    offSoundView.setValue(getString(item.tid));
                                    soundPopup.dismiss();
                                }
                                break;
                                case Cancel:{
                                    if (soundPopup != null && soundPopup.isShowing()){
                                        soundPopup.dismiss();
                                    }
                                }
                                break;
                                // ItemClick only previews the sound; the chooser stays open until
                                // Ok or Cancel.
                                case ItemClick:{
                                    lxApplication.playSound(item.sid, 0);
                                }
                                break;
                            }

                        }
                    });
        } else if (lxView == soundSwitch){
            gameConfig.hitVoc = lxView.getSwBtnState();
        } else if (lxView == durationView){
            StringBuilder builder = new StringBuilder();
            builder.append("onlxRlTextViewCbk 1: ");
            builder.append(ev);builder.append("  ");
            builder.append(lxView.getValue());
            String text = durationView.getText();
            showTmsPopup(
                    text,
                    gameConfig.gameOverModel, gameConfig.gameOverFrequency, gameConfig.gameOverTime,
                    new com.sys.lummic.lxView.OnConfirmListener() {
                        @Override
                        public void onConfirm(lxGmTmsView1 gmTms) {
                            // Model 0 wins when the duration is enabled, then 1 when all-off is
                            // enabled, else 2; the count flag is not consulted for the choice. Hit
                            // count and timeout are truncated to int, so 12.7 becomes 12. Example:
                            // duration off and all-off on gives model 1.
                            int iTST = gmTms.isDurationEnabled() ? 1 : 0;
                            boolean bAll = gmTms.isAllOffEnabled();
                            int iTmt = gmTms.isCountEnabled() ? 1 : 0;
                            float fCount = gmTms.getHitCount();
                            float fTms = gmTms.getTimeOut();

                            // 0 计时, 1 全灭, 2 计次
                            gameConfig.gameOverModel = (iTST != 0)
                                    ? 0
                                    : (bAll ? 1 : 2);
                            gameConfig.gameOverFrequency = (int)fCount;
                            gameConfig.gameOverTime = (int)fTms;


                            StringBuilder builder = new StringBuilder();
                            builder.append("onlxGmTmsView1Cbk: ");
                            builder.append("c:");builder.append(iTmt);builder.append(":");builder.append(fCount);
                            builder.append("  ");
                            builder.append("t:");builder.append(iTST);builder.append(":");builder.append(fTms);

                            updateDurationText(gameConfig.gameOverModel, gameConfig.gameOverTime, gameConfig.gameOverFrequency);

                            tmsPopup.dismiss();
                        }
                    });
        }
    }


    /**
     * Writes the custom configs for the current user through PlayerStore, then asks whether to
     * leave; Ok finishes the activity, and any other result keeps it open.
     */
    public final void showFinishPrompt() {
        PlayerStore.getInstance().saveCustomCfg(ApiClient.userInfo.getUserId());
        getPromptView().showDefault(
                getString(R.string.promitview_title),
                        getString(R.string.promitview_gmCreatOkFinshAtc),
                getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine),
                -1L,
                new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView promitView, TextView leftTips) {

                    }

                    @Override
                    public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult result) {
                        if (result == com.sys.lummic.lxView.PromitResult.Ok){
                            finish();
                        }
                    }
                });
        return;
    }


    /**
     * The shown name is the intent's name, else the config's name for the app language, else the
     * mode title.
     */
    public final void refreshUi(){
        String defGameName;
        if (TextUtils.isEmpty(gameName)){
            // 使用默认名字
            defGameName = gameConfig.getNameForLanguage(
                    getString(R.string.app_language));
        } else {
            defGameName = gameName;
        }
        if (TextUtils.isEmpty(defGameName)){
            defGameName = getString(R.string.GmInFo_tle_AllAtOnce);
        }
        gameNameBtn.setValue(defGameName);
        gmCountView.setValueClamped(gameConfig.rounds);
        tsDurView.setValueClamped(gameConfig.interval);

        // The switch is forced on, so hitVoc ends up true whatever the parsed config said.
        soundSwitch.setSwBtnState(true);
        gameConfig.hitVoc = soundSwitch.getSwBtnState();

        offSoundView.setValue(getString(gameConfig.lightOffSound.tid));

        // The adapter shows gameConfig.playerGroups; refreshDevCount then syncs deviceNum and the
        // group counter with it.
        playerAdapter.setItems(gameConfig.playerGroups);
        refreshDevCount();

        String.format("onSetUiInFo: %d  %d  %d",
                gameConfig.gameOverModel ,gameConfig.gameOverTime ,
                gameConfig.gameOverFrequency);
        updateDurationText(
                gameConfig.gameOverModel ,gameConfig.gameOverTime ,
                gameConfig.gameOverFrequency);
    }

    /**
     * deviceNum takes the adapter's total device count, while the counter shows the number of
     * groups.
     */
    public final void refreshDevCount(){
        gameConfig.deviceNum = playerAdapter.getTotalDeviceCount();// 修改总数
        devCountView.setText(getString(R.string.ActGm_devGoundCount));
        devCountView.setValueClamped(playerAdapter.getGroupCount());
    }

    /**
     * Stacks the three sections below bottomY and sizes playerList from the adapter's counts; it
     * must run after every change in groups or cells. Here scale is the content height, not the
     * field of that name.
     */
    public final void relayout(){
        getScreenWidth();

        final float scale = getContentHeight();
        final float tbtbSize = scale * 0.065f;
        final float ScrollContentTopMargin = scale * 0.06f;//距上下滚动的间隔
        final float smallMargin = ScrollContentTopMargin * 0.4f;//小间距

        float startY = this.bottomY ;

        refreshDevCount();

        int space = (int)(smallMargin * 0.5f);
        final float maxTbtbHeight = 2.f * tbtbSize ;
        // One header row plus two spaces per group, three rows plus a space per cell, one more
        // space and a 1 px divider. Example: row 117, space 21, 2 groups and 3 cells give 318 +
        // 1116 + 22 = 1456.
        float playHeight = (float)playerAdapter.getGroupCount() * ( tbtbSize + ((float) space ) + ((float) space ))
                + (float)playerAdapter.getTotalCellCount() * (3 * tbtbSize + (float) space)
                + (float) space
                + 1.f;// 分割线
        // Each cell is given contentWidth less one small margin.
        final float infoWidth = this.contentWidth - smallMargin;// 左右各 占 半个空间

        float roundBackRadian = tbtbSize * .25f;

        AppUtils.setRoundBackground(Color.WHITE, 0, 0, roundBackRadian, generalPanel);
        ViewFactory.setFrameMargins(smallMargin, startY, contentWidth, tbtbSize, generalTitle);
        // Titles are a row high but the next item starts at 0.85 of a row, so they overlap
        // slightly.
        startY += tbtbSize * 0.85f ;

        ViewFactory.setFrameMargins(smallMargin, startY, contentWidth, maxTbtbHeight, generalPanel);
        startY += maxTbtbHeight;
        // gmCountView takes the first row of generalPanel and tsDurView the second, positioned
        // relative to the panel.
        ViewFactory.setFrameMargins(0, 0, contentWidth, tbtbSize, gmCountView);
        ViewFactory.setFrameMargins(0, 0 + tbtbSize, contentWidth, tbtbSize, tsDurView);

        // The player panel adds two rows above the list: offSoundView, sharing its row with the
        // hidden soundSwitch, and devCountView. Example: 234 + 1456 = 1690.
        float playHeightAll = tbtbSize * 2.f + playHeight;
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, roundBackRadian, playerPanel);
        ViewFactory.setFrameMargins(smallMargin, startY, contentWidth, tbtbSize, playerTitle);
        startY += tbtbSize * 0.85f ;
        ViewFactory.setFrameMargins(smallMargin, startY, contentWidth, playHeightAll, playerPanel);
        startY += playHeightAll;

        ViewFactory.setFrameMargins(0, 0, contentWidth, tbtbSize, soundSwitch);
        ViewFactory.setFrameMargins(0, 0, contentWidth, tbtbSize, offSoundView);
        ViewFactory.setFrameMargins(0, 0 + tbtbSize, contentWidth, tbtbSize, devCountView);

        playerAdapter.setItemSize(infoWidth, tbtbSize);
        playerAdapter.setSideMargin(space);
        spacingDecoration.setSpacing(space, space);
        // Removing before adding keeps repeated relayouts from stacking the decoration.
        playerList.removeItemDecoration(spacingDecoration);
        playerList.addItemDecoration(spacingDecoration);
        // The list sits under the two fixed rows inside playerPanel, with the computed playHeight.
        ViewFactory.setFrameMargins(0, (tbtbSize + tbtbSize) , contentWidth, playHeight, playerList);
        AppUtils.setRoundBackground(0x20000000, 0, 0, roundBackRadian, playerList);
        // Rebinds all cells so they pick up the new item size and margin.
        playerAdapter.notifyDataSetChanged();// 更新列表的缓存

        AppUtils.setRoundBackground(Color.WHITE, 0, 0, roundBackRadian, gamePanel);
        ViewFactory.setFrameMargins(smallMargin, startY, contentWidth, tbtbSize, gameTitle);
        startY += tbtbSize * 0.85f ;
        ViewFactory.setFrameMargins(smallMargin, startY, contentWidth, tbtbSize * 1.f, gamePanel);
        ViewFactory.setFrameMargins(0, 0, contentWidth, tbtbSize, durationView);

    }

    /**
     * Id 0 shows the time with its unit, 1 the all-off text, 2 the hit count with its unit; any
     * other id leaves the value null. Example: id 0 and time 60 give 60 followed by the unit
     * string.
     */
    public final void updateDurationText(int id,int timeTmsCount,int hitCount){
        String timeStore = null;
        switch (id){
            case 0:
                timeStore = String.format(Locale.ENGLISH , "%d%s",timeTmsCount
                        , getString(R.string.gmOvtype_Tos_unit));
                break;
            case 1:
                timeStore = getString(R.string.gmAllAtOnce_allOff);
                break;
            case 2:
                timeStore = String.format(Locale.ENGLISH , "%d%s",hitCount
                        , getString(R.string.gmOvtype_countTos_unit));
                break;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("setDurTmsState: ");
        builder.append(id);builder.append("  ");
        builder.append(timeTmsCount);builder.append("  ");
        builder.append(hitCount);
        durationView.setValue(timeStore);
    }

    /**
     * Opens the end-condition editor with the current model, count and time; the listener has to
     * dismiss tmsPopup. Width is 80 percent of the shorter side and height eight rows of 6 percent
     * of the screen height. Example: 1080 by 1920 gives 864 by 921.6, truncated to 921.
     */
    public final void showTmsPopup(String title,int ovType,int ov_count_value,int ov_value,com.sys.lummic.lxView.OnConfirmListener listener){

        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.lx_confirm_window, null);
        lxGmTmsView1 gameTmsView = lxGmTmsView1.create(this,contentView,title,ovType,ov_count_value,ov_value,listener);
        float windowWidth = getResources().getDisplayMetrics().widthPixels;
        float windowHeight = getResources().getDisplayMetrics().heightPixels;
        float buttonHeight =  windowHeight * 0.06f ;
        float popupWidth = Math.min(windowWidth, windowHeight) * 0.8f;
        float popupHeight = (8) * buttonHeight;
        gameTmsView.setTitleAndGap(buttonHeight, buttonHeight * 0.2f);
        AppUtils.setFrameMargins(0, 0, popupWidth, popupHeight, gameTmsView);
        if (tmsPopup != null && tmsPopup.isShowing()){
            tmsPopup.dismiss();
        }

        tmsPopup= new PopupWindow(contentView,
                (int) popupWidth, (int) popupHeight);
        tmsPopup.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#00000000")));
        tmsPopup.setFocusable(true);
        tmsPopup.setOutsideTouchable(true);
        tmsPopup.update();

        tmsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        tmsPopup.showAsDropDown(rootLayout, (int) (windowWidth - popupWidth) / 2,
                (int) (-windowHeight + (windowHeight - popupHeight) / 2.f));
    }
}
