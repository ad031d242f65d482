/*
 * Builds the piano game setup screen: a scrollable form where the user names the game, sets how
 * many devices take part, picks each device's LED colour and sound, and sets a switch for lights
 * at start. All edits go into gameData, which onSetup fills from the JSON in the "GmPianoCfg"
 * intent extra and which the count stepper, the ItemAdapter rows and the popup listeners change in
 * place. onSizeChanged derives every size from the available height and stores contentWidth and
 * listTop, and layoutViews reuses them whenever the device count changes or the activity resumes.
 * Starting passes a JSON copy of the config, tagged with connected device addresses, to
 * ActGmPiano. Saving goes through PlayerStore, which asks whether to overwrite or save a copy when
 * a matching config already exists.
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
import com.sys.lummic.activity.gamePlay.ActGmPiano;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxBtn;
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

import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.PlayerStore;
import unnamed.ViewFactory;

/**
 * Activity that owns the form views, the two popups and the per-device list adapter. It also
 * receives stepper, switch and button callbacks through the three listener interfaces it
 * implements.
 */
public class ActCfgPiano extends ActBasic implements View.OnClickListener, AdapterView.OnItemClickListener, com.sys.lummic.lxView.ClickListener {
    public static final String TAG11 = "ActCfgPiano";
    public static final float SIZE_SCALE = 0.08f;//字体自适应比例（多数基于高度）
    public static final float MAX_SIZE = 180;
    public static final float MIN_SIZE = 80;
    /**
     * Bounds quoted in the toast when the device-count stepper hits a limit; the stepper itself is
     * created with the same 1 and 50 as literals.
     */
    public static final int MIN_DEV_COUNT = 1;
    public static final int MAX_DEV_COUNT = 50;
    /**
     * Source of scanned devices; startGame reads its filtered list, keeping only the connected
     * ones.
     */
    public BleUtil bleUtil = BleUtil.getInstance();

    /**
     * Working config edited by the whole screen; its devices list is shared by reference with
     * devAdapter, so adding or removing entries here changes the list rows after
     * notifyDataSetChanged.
     */
    public final GameConfigs.SingleDeviceConfig gameData = new GameConfigs.SingleDeviceConfig();
    public ViewGroup rootView = null; // 主视图
    public ViewGroup bodyView = null; // 内容视图
    public lxIptWindows nameInputWindow = null;
    public lxImg backBtn = null;
    public TextView titleView = null;
    public lxImg devListBtn = null;
    public ViewGroup titleDivider = null; // 标题分割
    public ScrollView scrollView = null;
    public FrameLayout scrollContent = null;

    public lxRlTextBtn gameNameBtn = null;
    public TextView infoTitleView = null;
    public TextView tipView = null;
    public TextView generalTitleView = null;
    public ViewGroup generalPanel = null;
    public lxTbtbView devCountView = null;
    public lgListView devListView = null;
    public ItemAdapter devAdapter = null;

    public TextView gameTitleView = null;
    public ViewGroup pianoPanel = null;
    public lxRlTextView ledSwitchView = null;
    public lxBtn startNowBtn = null;//即刻开始
    public lxBtn startTouchBtn = null;//触摸开始
    public lxBtn saveBtn = null;//保存

    /**
     * Name passed in by the caller; when non-empty, refreshViews shows it in preference to the
     * config's own name.
     */
    public String intentGameName = null;

    public float sizeScale = 0;//尺寸自适应比例（边距，文字等）
    /**
     * Width of the form content (view width minus 0.8 of the vertical margin); set by
     * onSizeChanged and read by layoutViews, so it is 0 until the first size pass.
     */
    public float contentWidth = 0;
    /**
     * Y offset inside scrollContent where the device section starts; computed in onSizeChanged and
     * used as the starting point in layoutViews.
     */
    public float listTop = 0;
    /**
     * Most recently created colour popup; the selection listeners dismiss it through this field,
     * so each new popup replaces the reference.
     */
    public PopupWindow colorPopup = null;
    /**
     * Most recently created sound or save-type popup; showSoundPopup dismisses a showing one
     * before replacing it.
     */
    public PopupWindow soundPopup = null;

    /**
     * Handles taps on a row's LED preview. It opens the full-screen colour picker preloaded with
     * the preview's current colour data.
     */
    public com.sys.lummic.lxView.ClickListener ledColorListener = new com.sys.lummic.lxView.ClickListener() {
        @Override
        public void onClick2(final lxLed8x8View view) {
            Object temp = view.getTag();
            // The tag is the row's ViewHolder set in getView; if it is missing, only the preview
            // view is updated and no config entry changes.
            final ItemAdapter.ViewHolder holder = (temp instanceof ItemAdapter.ViewHolder) ? (ItemAdapter.ViewHolder) temp : null;

            com.sys.lummic.lxView.ColorSelectListener selectListener = new com.sys.lummic.lxView.ColorSelectListener() {
                @Override
                public void onColorSelected(lxSelColorView v, GameConfigs.ColorOption colorOption) {
                    // Copies the picked colour into the device config the row is bound to, so the
                    // choice survives rebinding and is included when the config is saved or
                    // started.
                    if (holder != null) {
                        holder.getData().color.copyFrom(colorOption);
                    }
                    view.set(colorOption);
                    colorPopup.dismiss();
                }

                @Override
                public void onCancel(lxSelColorView v) {
                    colorPopup.dismiss();
                }
            };
            showFullColorPopup(view.ledData, selectListener);
        }
    };
    /**
     * Click handler for row views. It opens the colour picker for the row's device and, unlike
     * ledColorListener, refreshes the whole list after a pick instead of updating one view.
     */
    public View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 获取 ViewHolder 对象
            Object temp = v.getTag();
            if (!(temp instanceof ItemAdapter.ViewHolder)) return;
            final ItemAdapter.ViewHolder holder = (ItemAdapter.ViewHolder) temp;
            // Acts only when the clicked view is the row's LED view; a click on the name text also
            // arrives here (it is registered as that view's listener) and is ignored.
            if (v != holder.getNameView() && v == holder.ledView) {
                com.sys.lummic.lxView.ColorSelectListener selectListener = new com.sys.lummic.lxView.ColorSelectListener() {
                    @Override
                    public void onColorSelected(lxSelColorView view, GameConfigs.ColorOption colorOption) {
                        holder.getData().color.copyFrom(colorOption);
                        devAdapter.notifyDataSetChanged();
                        colorPopup.dismiss();
                    }

                    @Override
                    public void onCancel(lxSelColorView view) {
                        colorPopup.dismiss();
                    }
                };
                showFullColorPopup(holder.getData().color, selectListener);
            }
        }
    };
    /**
     * Handles taps on a row's sound button by opening the sound list for that device, preselecting
     * its current ring.
     */
    public com.sys.lummic.lxView.OnTapListener soundClickListener = new com.sys.lummic.lxView.OnTapListener() {
        @Override
        public void onTap(lxHTextBtn view) {
            Object temp = view.getTag();
            if (!(temp instanceof ItemAdapter.ViewHolder)) return;
            final ItemAdapter.ViewHolder holder = (ItemAdapter.ViewHolder) temp;
            if (view == holder.getSoundBtn()) {
                com.sys.lummic.lxView.ResultListener resultListener = new com.sys.lummic.lxView.ResultListener() {
                    @Override
                    public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem resultSound, com.sys.lummic.lxView.ResultAction action) {
                        // Cancel and Ok both close the popup. ItemClick only previews the sound,
                        // so the list stays open while the user tries options.
                        switch (action) {
                            case Cancel:
                                soundPopup.dismiss();
                                return;
                            case Ok://确认按钮
                                // Stores the chosen sound on the bound device config;
                                // notifyDataSetChanged then rebinds rows so the button shows the
                                // new sound text.
                                holder.getData().ring.set(resultSound);
                                devAdapter.notifyDataSetChanged();
                                soundPopup.dismiss();
                                break;
                            case ItemClick://声音列表点击
                                lxApplication.playSound(resultSound.sid, 0);
                                return;
                            default:
                                break;
                        }
                    }
                };
                // The popup title is the row's displayed device name; a device with no ring yet
                // opens with uid 0 preselected.
                showSoundPopup(holder.getNameView().getText().toString(), holder.getData().ring != null ? holder.getData().ring.uid : 0, GameConfigs.soundOptions, resultListener);
            }
        }
    };

    public float getSizeScale() {
        return sizeScale;
    }

    /**
     * Scales a height by SIZE_SCALE and clamps it to [MIN_SIZE, MAX_SIZE]. Examples: 1500 gives
     * 120; 500 gives 40, raised to 80; 3000 gives 240, capped at 180.
     */
    public static float clampTextSize(float value) {
        float scale = SIZE_SCALE;
        value = value * scale;
        if (value > MAX_SIZE) {
            value = MAX_SIZE;
        }
        if (value < MIN_SIZE) {
            value = MIN_SIZE;
        }
        return value;
    }

    /**
     * Returns the pixel width and height of the text's tight bounds as {width, height}, measured
     * with the given paint's current settings.
     */
    private static float[] measureText(Paint paint, String text) {
        // 获取文字的边界矩形
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float[] widthHeight = new float[2];
        widthHeight[0] = bounds.width();
        widthHeight[1] = bounds.height();
        return widthHeight;
    }

    @Override
    public void onSetup() {
        Intent intent = getIntent();

        // The do/while(false) only scopes the intent parsing. If the JSON is malformed, the
        // exception is swallowed and gameData keeps whatever parseJson had set before failing, or
        // its defaults.
        do {
            intentGameName = intent.getStringExtra("GmInFoNameCfg");
            String cData = intent.getStringExtra("GmPianoCfg");
            if (!TextUtils.isEmpty(cData)) {
                try {
                    JSONObject json = new JSONObject(cData);
                    gameData.parseJson(json);
                } catch (Exception ex) {
                }
            }
        } while (false);

        rootView = this.getMainView(1);
        bodyView = this.getMainView(2);

        // Without the main view nothing is built, so every view field stays null and later layout
        // code has nothing to place.
        if (rootView == null) return;
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFFF2F2F2);
        bodyView.setVisibility(View.VISIBLE);

        // The name entry window is added to bodyView, which fills the whole screen, so it can
        // cover the form when shown.
        nameInputWindow = new lxIptWindows(this);
        bodyView.addView(nameInputWindow);

        /// 标题部分
        // 返回按钮
        backBtn = ViewFactory.createImg(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_nor, this);
        titleView = ViewFactory.createText(this, rootView, getString(R.string.GmInFo_tle_Piano), 0xFF626262, 0xFF626262, 0, null);
        devListBtn = ViewFactory.createImg(this, rootView, false, R.mipmap.icn_devlist_nor, R.mipmap.icn_devlist_per, this);
        titleDivider = ViewFactory.createFrame(this, rootView, 0x80666666);

        /// 滚动部分
        scrollView = new ScrollView(this);
        rootView.addView(scrollView);
        scrollContent = ViewFactory.createFrame(this, scrollView, 0); // 滚动条子项容器

        gameNameBtn = ViewFactory.createRlTextBtn(this, scrollContent, getString(R.string.ActGm_gameNameTxt), gameData.gameName, this);
        gameNameBtn.setColors(0xFF626262, 0x80626262, 0x80666666);
        gameNameBtn.setNextImgVisb(true);
        gameNameBtn.setNextImg(R.mipmap.it_nexticon_sel);
        infoTitleView = ViewFactory.createText(this, scrollContent, getString(R.string.ActGm_infoTle), 0xFF626262, 0xFF626262, -1, null);
        tipView = ViewFactory.createText(this, scrollContent, getString(R.string.GmInFo_tip_Piano), 0x80626262, 0x80626262, -1, null);
        tipView.setSingleLine(false);
        tipView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        generalTitleView = ViewFactory.createText(this, scrollContent, getString(R.string.ActGm_generalTle), 0xFF626262, 0xFF626262, -1, null);
        generalPanel = ViewFactory.createFrame(this, scrollContent, Color.WHITE);

        gameTitleView = ViewFactory.createText(this, scrollContent, getString(R.string.ActGm_gameTle), 0xFF626262, 0xFF626262, -1, null);
        pianoPanel = ViewFactory.createFrame(this, scrollContent, Color.WHITE);

        /// PANEL1 开始
        devCountView = lxTbtbView.createWithClickListener(this, generalPanel, getString(R.string.ActGm_generalDevCount), true, gameData.devices.size(), 1, 50, this);
        devListView = new lgListView(this);
        generalPanel.addView(devListView);
        devListView.setDividerHeight(0);
        devListView.setOnItemClickListener(this);
        devListView.setVerticalScrollBarEnabled(true);
        // The adapter gets gameData.devices itself, not a copy, plus the three row listeners
        // defined above, which it attaches to each new row.
        devAdapter = new ItemAdapter(this, gameData.devices, ledColorListener, colorClickListener, soundClickListener);
        devListView.setAdapter(devAdapter);

        ledSwitchView = lxRlTextView.createWithMid(this, pianoPanel, getString(R.string.ActGm_pianoStOnLLed), null, false, R.mipmap.swbtn_nor, R.mipmap.swbtn_sel, this);
        // Shows the loaded initLightOn value; later toggles are copied back in onItemClick2.
        ledSwitchView.setSwBtnState(gameData.initLightOn);

        /// 按钮
        startNowBtn = ViewFactory.createBtn(this, rootView, false, getString(R.string.ActGm_btn_nowStart), 0xFF626262, 0x80626262, this);
        startTouchBtn = ViewFactory.createBtn(this, rootView, false, getString(R.string.ActGm_btn_tuchStart), 0xFF626262, 0x80626262, this);
        saveBtn = ViewFactory.createBtn(this, rootView, false, getString(R.string.ActGm_btn_save), 0xFF626262, 0x80626262, this);

        // Pushes the loaded name, device count, device list and light switch into the freshly
        // built views.
        refreshViews();

    }

    @Override
    public void onSizeChanged(float w, float h) {

        // sizeScale comes from the full height through clampTextSize; for h=1000 it is
        // 1000*0.08=80, which is exactly MIN_SIZE.
        sizeScale = clampTextSize(h);

        // marginTB_ (0.4 of the margin) is the standard inset, and marginTB_2 (0.8 of it) is the
        // total left-plus-right inset used for contentWidth.
        float marginTB = 0.06f * h;
        float marginTB_ = marginTB * 0.4f;
        float marginTB_2 = marginTB * 0.8f;

        float topHeight = 0.065f * h;
        float paddingSize = 0.05f * h;
        float scrollTop = topHeight + marginTB_ * 0.5f;
        // The scroll area stops above the bottom strip: one inset, a button of paddingSize height,
        // and another inset. For h=1000 that is 1000-77-(24+50+24)=825.
        float scrollHeight = h - scrollTop - (marginTB_ + paddingSize + marginTB_);

        /// 主界面
        contentWidth = w - marginTB_2;
        ViewFactory.placeView(0, 0, w, h, bodyView);
        ViewFactory.placeView(0, 0, w, h, nameInputWindow);

        /// 标题部分
        ViewFactory.placeView(0, 0, w, topHeight, titleView);
        ViewFactory.placeView(0, 0, topHeight, topHeight, backBtn);
        ViewFactory.placeView(w - topHeight, 0, topHeight, topHeight, devListBtn);
        ViewFactory.placeView(0, topHeight, w, 1, titleDivider);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topHeight * 0.33f);

        /// 滚动部分
        ViewFactory.placeView(0, scrollTop, w, scrollHeight, scrollView);
        // Content height wraps its children. The bottom padding of two button heights lets the
        // last panel scroll clear of the bottom edge.
        ViewFactory.placeView(0, 0, w, ViewGroup.LayoutParams.WRAP_CONTENT, scrollContent);
        scrollContent.setPadding(0, 0, 0, (int) (paddingSize * 2));

        infoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topHeight * 0.33f);

        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topHeight * 0.25f);
        generalTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topHeight * 0.33f);
        gameTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, topHeight * 0.33f);

        float xy_startX = 0;
        float xy_startY = 0;
        float nextY = 0;
        float whOffset = 0;
        ViewFactory.placeView(marginTB_, xy_startY, contentWidth, topHeight, infoTitleView);

        // Each section title is topHeight tall, but the next item starts at 0.85 of that, so items
        // overlap slightly and sit closer together.
        xy_startY = xy_startY + topHeight * 0.85f;
        ViewFactory.placeView(marginTB_, xy_startY, contentWidth, topHeight * 2, tipView);

        // The tip takes two title heights, so the name row starts at 2.85*topHeight (185.25 for
        // topHeight 65).
        nextY = xy_startY + topHeight * 2;
        gameNameBtn.setIdnPdScl(marginTB_ / topHeight);
        gameNameBtn.setValueRPdScl(marginTB_ / topHeight);
        ViewFactory.placeView(xy_startX, nextY, w, topHeight, gameNameBtn);

        // listTop = name row top + its height + one inset. For h=1000: 185.25+65+24=274.25;
        // layoutViews stacks the device and piano panels from here.
        listTop = nextY + topHeight + marginTB_;
        // Must run after contentWidth and listTop are set above, since layoutViews positions
        // everything relative to them.
        layoutViews();

        /// 按钮
        float btnY = scrollTop + scrollHeight + marginTB_;
        // Three equal buttons share contentWidth minus two gaps. For contentWidth 552 and gap 24,
        // each is 168 wide, at x=24, 216 and 408, ending at 576 and leaving a 24 margin to w=600.
        whOffset = (contentWidth - marginTB_2) / 3;
        ViewFactory.placeView(marginTB_, btnY, whOffset, paddingSize, startNowBtn);
        ViewFactory.placeView(marginTB_ + whOffset + marginTB_, btnY, whOffset, paddingSize, startTouchBtn);
        ViewFactory.placeView(marginTB_ + whOffset + marginTB_ + whOffset + marginTB_, btnY, whOffset, paddingSize, saveBtn);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, paddingSize * 0.25f, startNowBtn);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, paddingSize * 0.25f, startTouchBtn);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, paddingSize * 0.25f, saveBtn);
        startNowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, paddingSize * 0.3f);
        startTouchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, paddingSize * 0.3f);
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, paddingSize * 0.3f);

    }

    @Override
    public void onUiRefresh() {
        super.onUiRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            finish();
        } else if (view == devListBtn) {
            AppUtils.startActivityWithBundle(this, ActDevList.class, null);
        } else if (view == startNowBtn) {
            // The mode argument distinguishes start-now (0) from touch-to-start (1).
            startGame(0);
        } else if (view == startTouchBtn) {
            startGame(1);
        } else if (view == saveBtn) {
            saveGame(gameData);
        } else if (view == gameNameBtn) {
            showNameInput();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the device-section layout on every resume. Before the first onSizeChanged
        // this uses contentWidth and listTop of 0.
        layoutViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClickType(lxTbtbView lxTbtbView, com.sys.lummic.lxView.ClickType errType) {

        if (lxTbtbView == devCountView) {
            switch (errType) {
                // Both error kinds produce the same message, formatted with the min and max
                // counts.
                case AddErr:
                case SubErr:
                    AppUtils.showToast(this, String.format(Locale.ENGLISH, getString(R.string.promitview_minValue), MIN_DEV_COUNT, MAX_DEV_COUNT));
                    break;
                case AddBtn:
                    int numb = gameData.devices.size();
                    // New devices take the next index and default values that cycle with it: for
                    // index 14 the second argument is 0x13+14%12=0x15 and the third is 14%9=5.
                    gameData.devices.add(new GameConfigs.DeviceConfig(numb, 0x13 + numb % 12, 0 + numb % 9));
                    // layoutViews runs before the refresh so the list and panel heights grow by
                    // one row height to fit the new entry.
                    layoutViews();
                    devAdapter.notifyDataSetChanged();
                    break;
                case SubBtn:
                    // Removes only the last device and never goes below one, matching the
                    // stepper's minimum.
                    if (gameData.devices.size() > 1) {
                        gameData.devices.remove(gameData.devices.size() - 1);
                        layoutViews();
                        devAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onItemClick2(lxRlTextView v, com.sys.lummic.lxView.ClickType stBtn, GameConfigs.ColorOption dot) {
        if (v == ledSwitchView) {
            gameData.initLightOn = v.getSwBtnState();
        }
    }

    /**
     * Builds a launch config from the current form and hands it to ActGmPiano as JSON. It aborts
     * with a toast if there are fewer connected devices than configured devices.
     */
    private void startGame(int gameMode) {
        List<String> selectList = new ArrayList<>();
        // Addresses are collected in the order the filtered list returns them, and that order
        // decides which physical device gets which configured entry.
        for (BleDevice device : bleUtil.getFilteredDevices()) {
            if (device.isConnected()) {
                selectList.add(device.getAddress());
            }
        }
        // Example: 4 configured devices but only 3 connected gives a toast quoting 3, and nothing
        // starts.
        if (selectList.size() < gameData.devices.size()) {
            String msg = String.format(Locale.ENGLISH, getString(R.string.promitview_devInsufficient), selectList.size());
            AppUtils.showToast(this, msg);
            return;
        }
        // Any failure while building or serialising the config is printed and the method returns
        // without navigating.
        do {
            try {
                GameConfigs.SingleDeviceConfig newGameConfig = new GameConfigs.SingleDeviceConfig();
                newGameConfig.devices.clear();   // the new config starts with the default pods
                newGameConfig.gameName = gameNameBtn.getValue();
                newGameConfig.initLightOn = ledSwitchView.getSwBtnState();
                for (int j = 0; j < gameData.devices.size(); j++) {
                    GameConfigs.DeviceConfig pitchConfig = gameData.devices.get(j);
                    // devMac is set on the DeviceConfig from gameData.devices itself, so gameData
                    // also carries the assigned addresses after this loop.
                    pitchConfig.devMac = null;
                    if (j < selectList.size()) {
                        pitchConfig.devMac = selectList.get(j);
                    }
                    newGameConfig.devices.add(pitchConfig);
                }

                Bundle bundle = new Bundle();
                // The receiving screen reads the same "GmPianoCfg" key that onSetup parses here.
                bundle.putString("GmPianoCfg", newGameConfig.toJson().toString());
                // Starts the game screen with clear-top flags, passing the bundle built above.
                AppUtils.startActivityClearTop(this, ActGmPiano.class, bundle);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } while (false);
    }

    /**
     * Saves the config through PlayerStore. Returns -1 for a null config, -2 when a name is
     * missing (after starting a flash of the name row), and 0 once a save or the overwrite/copy
     * prompt has started; actual completion is reported by showFinishDialog.
     */
    private int saveGame(GameConfigs.BaseConfig cfg) {

        if (cfg == null) return -1;
        String gameName = gameNameBtn.getValue();
        // Both the config's stored name and the name shown on the button must be non-empty.
        if (TextUtils.isEmpty(cfg.gameName) || TextUtils.isEmpty(gameName)) {
            AppUtils.showToast(this, getString(R.string.promitview_gameNameEmptyTip));
            // Save stays disabled until the flashing thread finishes, so repeated taps cannot
            // start overlapping flashes.
            saveBtn.setEnable(false);
            // 名称输入项闪烁提示三次
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Three red/grey cycles of 200 ms each way, about 1.2 s in total. Sleeping
                    // happens off the UI thread, and each colour change is posted back with
                    // runOnUiThread.
                    for (int j = 0; j < 3; j++) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex) {

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameNameBtn.setTextColor(Color.RED);
                            }
                        });
                        try {
                            Thread.sleep(200);
                        } catch (Exception ex) {

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gameNameBtn.setTextColor(0xFF626262);
                            }
                        });

                    }

                    // Re-enables Save only after the last flash cycle.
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

        // 1 means a matching custom config already exists and the user must choose overwrite or
        // copy; 0 means a new entry is added directly.
        int ret = PlayerStore.getInstance().hasCustomCfg(cfg);
        if (ret == 1) {//配置存在
            // Reuses the sound list popup as a choice dialog with the save-type options and no
            // item preselected (uid -1).
            showSoundPopup(getString(R.string.saveType_SaveTitle), -1, GameConfigs.SAVE_TYPE_OPTIONS, new com.sys.lummic.lxView.ResultListener() {
                @Override
                public void onResult(lxSelSoundView view, com.sys.lummic.lxView.SoundItem resultSound, com.sys.lummic.lxView.ResultAction resultAction) {
                    switch (resultAction) {
                        case Cancel:
                            if (soundPopup != null && soundPopup.isShowing()) {
                                soundPopup.dismiss();
                            }
                            return;

                        case Ok://确认按钮
                            // Ok with no selection does nothing and leaves the popup open.
                            if (resultSound == null) return;
                            int index = resultSound.uid;
                            switch (index) {
                                case 1://覆盖
                                    // Overwrite: takes the current button name and updates the
                                    // stored config in place; the finish dialog appears only when
                                    // the update returns 1.
                                    gameData.gameName = gameNameBtn.getValue();
                                    int ret2 = PlayerStore.getInstance().updateCustomCfg(gameData);
                                    if (ret2 == 1) {//本地成功
                                        showFinishDialog();
                                    }
                                    break;
                                case 0://另存为
                                    // Save-as: a JSON round trip gives an independent copy, so the
                                    // new id, time and net id do not touch gameData.
                                    GameConfigs.SingleDeviceConfig newGameData = new GameConfigs.SingleDeviceConfig();
                                    newGameData.parseJson(gameData.toJson());
                                    // A fresh id and timestamp from the current time make the copy
                                    // a separate entry from the existing config.
                                    newGameData.setIdAndTime(System.currentTimeMillis());
                                    newGameData.gameName = gameNameBtn.getValue();

                                    final GameConfigs.SingleDeviceConfig copy = newGameData;
                                    // The callback records the server id on the copy when ret is 0
                                    // and netId is non-negative, then shows the finish dialog; a
                                    // local return of 0 shows it immediately as well.
                                    int ret2_ = PlayerStore.getInstance().addCustomCfg(copy, new PlayerStore.ResultCallback() {
                                        @Override
                                        public void onResult(int ret, String msg, long netId) {
                                            if (ret == 0 && netId >= 0) {
                                                copy.setNetId(netId);
                                            }
                                            showFinishDialog();
                                        }
                                    });
                                    if (ret2_ == 0) {//本地成功
                                        showFinishDialog();
                                    }
                                    break;
                            }
                            soundPopup.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });

        } else if (ret == 0) {//配置不存在
            // New config: gameData itself gets the id, time and name, so it becomes the stored
            // object.
            gameData.setIdAndTime(System.currentTimeMillis());
            gameData.gameName = gameNameBtn.getValue();
            // Same pattern as save-as: the callback stores the server id when ret is 0 and netId
            // is non-negative, and a local result of 0 shows the finish dialog right away.
            int ret2 = PlayerStore.getInstance().addCustomCfg(gameData, new PlayerStore.ResultCallback() {
                @Override
                public void onResult(int ret, String msg, long netId) {
                    if (ret == 0 && netId >= 0) {
                        gameData.setNetId(netId);
                    }
                    showFinishDialog();
                }
            });
            if (ret2 == 0) {//本地成功
                showFinishDialog();
            }

        }

        // 0 covers every path that reached PlayerStore or opened the prompt, including a
        // hasCustomCfg result other than 0 or 1.
        return 0;
    }

    /**
     * Opens the name entry window prefilled with the current name. An empty entry keeps the window
     * open with a toast; a non-empty one updates the name row and closes the window.
     */
    private void showNameInput() {
        nameInputWindow.show(getString(R.string.ActGm_gameNameTxt), com.sys.lummic.lxView.InputType.TEXT, gameNameBtn.getValue(), getString(R.string.ActGm_gameNameTxt), new com.sys.lummic.lxView.OnConfirmListener() {
            @Override
            public void onConfirm(lxIptWindows iptWindows, String iptValue) {
                do {
                    // break exits the do/while(false) before dismiss, so the window stays open for
                    // a corrected entry.
                    if (TextUtils.isEmpty(iptValue)) {
                        AppUtils.showToast(ActCfgPiano.this, getString(R.string.setinfo_iptnameEmpty));
                        break;
                    }

                    // gameData.gameName is only filled when empty; otherwise only the button
                    // changes, and saveGame copies the button value into gameData later.
                    if (TextUtils.isEmpty(gameData.gameName)) {
                        gameData.gameName = iptValue;
                    }
                    gameNameBtn.setValue(iptValue);
                    iptWindows.dismiss();
                } while (false);
            }
        });

    }

    /**
     * Persists the custom config store for the logged-in user, then asks whether to leave; Ok
     * closes this activity.
     */
    private void showFinishDialog() {
        // Uses ApiClient.userInfo directly, so a user must be logged in before a save completes.
        PlayerStore.getInstance().saveCustomCfg(ApiClient.userInfo.getUserId());

        getPromptView().showDefault(getString(R.string.promitview_title), getString(R.string.promitview_gmCreatOkFinshAtc), getString(R.string.promitview_cancel), getString(R.string.promitview_determine), -1L, new com.sys.lummic.lxView.PromitListener() {
            @Override
            public void onShow(lxPromitView lxPromitView, TextView view) {
            }

            @Override
            public void onResult(lxPromitView lxPromitView, com.sys.lummic.lxView.PromitResult promitResult) {
                if (promitResult == com.sys.lummic.lxView.PromitResult.Ok) {
                    ActCfgPiano.this.finish();
                }
            }
        });
    }

    /**
     * Copies gameData into the views. Name priority is the intent name, then the config's name for
     * the app language, then the default piano title.
     */
    private void refreshViews() {
        String gameName = intentGameName;
        if (TextUtils.isEmpty(gameName)) {
            gameName = gameData.getNameForLanguage(getString(R.string.app_language));
        }
        if (TextUtils.isEmpty(gameName)) {
            gameName = getString(R.string.GmInFo_tle_Piano);
        }
        gameNameBtn.setValue(gameName);

        // The stepper value is clamped to its range; the adapter is pointed at the same devices
        // list and refreshed.
        devCountView.setValueClamped(gameData.devices.size());
        devAdapter.setItems(gameData.devices);
        ledSwitchView.setSwBtnState(gameData.initLightOn);

    }

    /**
     * Places the device and piano panels from listTop downward, sized by the current device count.
     * It takes its height from getContentHeight, so it matches onSizeChanged only when that equals
     * the height passed there.
     */
    private void layoutViews() {
        getScreenWidth();
        float sheight = getContentHeight();
        float topHeight = 0.065f * sheight;
        float marginTB_ = 0.06f * sheight * 0.4f;

        // One row height per device plus an inset. For content height 1000 and 3 devices:
        // 65*3+24=219.
        float listHeight = topHeight * (gameData.devices.size()) + marginTB_;

        float xy_startY = listTop;

        float roundRadius = topHeight * 0.25f;
        // Rows are narrower than the list by the rounded-corner radius. New rows read this size
        // when they are created; recycled rows keep the size they were built with.
        devAdapter.setSize(contentWidth - marginTB_ * 2 - roundRadius, topHeight);
        AppUtils.setRoundBackground(Color.WHITE, 0, 0, roundRadius, generalPanel);
        ViewFactory.placeView(marginTB_, xy_startY, contentWidth, topHeight, generalTitleView);
        // The general panel holds the stepper row plus the list, so its height is
        // topHeight+listHeight (65+219=284 in the example), starting 0.85 of a title height below
        // its title.
        ViewFactory.placeView(marginTB_, xy_startY + topHeight * 0.85f, contentWidth, topHeight + listHeight, generalPanel);

        // Advances past the panel so the piano title and panel stack directly under it; with 3
        // devices that is listTop+339.25.
        xy_startY = xy_startY + topHeight * 0.85f + topHeight + listHeight;
        // Positions inside generalPanel are relative to the panel: the stepper fills the first
        // row, and the list starts one row down with a double inset on the left.
        ViewFactory.placeView(0, 0, contentWidth, topHeight, devCountView);
        ViewFactory.placeView(marginTB_ * 2, topHeight + 0, contentWidth - marginTB_ * 2 - roundRadius, listHeight, devListView);

        AppUtils.setRoundBackground(Color.WHITE, 0, 0, roundRadius, pianoPanel);
        ViewFactory.placeView(marginTB_, xy_startY, contentWidth, topHeight, gameTitleView);
        ViewFactory.placeView(marginTB_, xy_startY + topHeight * 0.85f, contentWidth, topHeight * 1f, pianoPanel);

        // 设置子View的布局参数
        ViewFactory.placeView(0, 0, contentWidth, topHeight, ledSwitchView);

    }

    /**
     * Shows a square colour picker, 60% of the shorter screen side, centred with the same offset
     * rule as the other popups. It stores the popup in colorPopup for the listeners to dismiss.
     */
    private void showSmallColorPopup(com.sys.lummic.lxView.ColorSelectListener selectListener) {
        lxSelColorView colorSelectView = new lxSelColorView(this);
        colorSelectView.listener = selectListener;

        FrameLayout popupView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        popupView.addView(colorSelectView);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        // Example: a 1080x2000 screen gives a 648x648 popup.
        float popW = Math.min(screenWidth, screenHeight) * 0.60f;
        float popH = popW;
        AppUtils.setFrameMargins(0, 0, popW, popH, colorSelectView);
        AppUtils.setRoundBackground(0, 0, 0, popW * 0.5f, colorSelectView);

        // The popup is focusable and touchable outside, with a transparent background drawable, so
        // tapping outside closes it.
        colorPopup = new PopupWindow(popupView, (int) popW, (int) (popH));
        // Set an empty ColorDrawable
        ColorDrawable emptyDrawable = new ColorDrawable(Color.parseColor("#00000000"));
        colorPopup.setBackgroundDrawable(emptyDrawable);
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();

        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        float xOffsetPx = (screenWidth - popW) / 2;
        // Offsets are from rootView's bottom-left: x centres horizontally, and y moves up by the
        // full screen height, then down by half the free space. For 2000 tall and 648 high:
        // -2000+676=-1324.
        float yOffsetPx = -screenHeight + (screenHeight - popH) / 2;
        colorPopup.showAsDropDown(rootView, (int) xOffsetPx, (int) yOffsetPx);
    }

    /**
     * Shows a full-screen colour picker preloaded with the given colour option; the selection
     * listener decides where the picked value goes.
     */
    private void showFullColorPopup(GameConfigs.ColorOption colorOption, com.sys.lummic.lxView.ColorSelectListener selectListener) {

        // LED-matrix mode is used while BleUtil reports filtering is on; otherwise plain colour
        // mode.
        lxSelColorView colorSelectView = new lxSelColorView(this, BleUtil.getInstance().isFiltering() ? com.sys.lummic.lxView.ColorMode.Led8x8 : com.sys.lummic.lxView.ColorMode.Color, colorOption);
        colorSelectView.listener = selectListener;

        FrameLayout popupView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        popupView.addView(colorSelectView);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        // Popup equals the screen size, so the x offset becomes 0 and the y offset becomes
        // -screenHeight.
        float popW = screenWidth;
        float popH = screenHeight;
        AppUtils.setFrameMargins(0, 0, popW, popH, colorSelectView);

        colorPopup = new PopupWindow(popupView, (int) popW, (int) (popH));
        // Set an empty ColorDrawable
        ColorDrawable emptyDrawable = new ColorDrawable(Color.parseColor("#00000000"));
        colorPopup.setBackgroundDrawable(emptyDrawable);
        colorPopup.setFocusable(true);
        colorPopup.setOutsideTouchable(true);
        colorPopup.update();

        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        float xOffsetPx = (screenWidth - popW) / 2;
        float yOffsetPx = -screenHeight + (screenHeight - popH) / 2;
        colorPopup.showAsDropDown(rootView, (int) xOffsetPx, (int) yOffsetPx);
    }

    /**
     * Shows a selectable list popup titled with the given text and preselecting the given uid.
     * Used both for device sounds and for the save-type choice.
     */
    private void showSoundPopup(String server, int selectedUid, List<com.sys.lummic.lxView.SoundItem> items, com.sys.lummic.lxView.ResultListener resultListener) {
        // Empty or null option lists show nothing, and resultListener is never called.
        if (items == null || items.size() == 0) return;
        FrameLayout popupView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxSelSoundView soundSelectView = lxSelSoundView.createWithIndex(this, popupView, server, selectedUid, items, resultListener);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        float lineHeight = screenHeight * 0.06f;
        float padding = lineHeight * 0.2f;
        float popW = Math.min(screenWidth, screenHeight) * 0.70f;
        // Height fits the items plus two extra line heights and padding, capped at 60% of the
        // screen. Screen height 2000 gives 120 lines: 5 items need 888, while 12 items would need
        // 1728 and are capped to 1200.
        float popH = Math.min(lineHeight * (items.size() + 2) + padding * 2, screenHeight * 0.60f);
        soundSelectView.setMetrics(lineHeight, padding);
        AppUtils.setFrameMargins(0, 0, popW, popH, soundSelectView);
        AppUtils.setRoundBackground(0, 0, 0, padding, soundSelectView);

        // Only one sound popup is kept: a showing one is closed before soundPopup is replaced.
        if (soundPopup != null && soundPopup.isShowing()) {
            soundPopup.dismiss();
        }
        soundPopup = new PopupWindow(popupView, (int) popW, (int) (popH));
        // Set an empty ColorDrawable
        ColorDrawable emptyDrawable = new ColorDrawable(Color.parseColor("#00000000"));
        soundPopup.setBackgroundDrawable(emptyDrawable);
        soundPopup.setFocusable(true);
        soundPopup.setOutsideTouchable(true);
        soundPopup.update();

        soundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        float xOffsetPx = (screenWidth - popW) / 2;
        float yOffsetPx = -screenHeight + (screenHeight - popH) / 2;
        // Same centring rule as the colour popups, anchored to rootView.
        soundPopup.showAsDropDown(rootView, (int) xOffsetPx, (int) yOffsetPx);
    }

    /**
     * List adapter for the device rows. Each row shows a name, an LED colour preview and a sound
     * button, and all three views carry the row's ViewHolder as their tag so the activity's
     * listeners can find the bound config.
     */
    public static class ItemAdapter extends BaseAdapter {
        public Context context = null;
        public LayoutInflater inflater = null;
        public List<GameConfigs.DeviceConfig> items = null;
        public float itemWidth = 0;
        public float itemHeight = 0;
        public float itemGap = 0;
        public View.OnClickListener clickListener = null;
        public com.sys.lummic.lxView.ClickListener ledListener = null;
        public com.sys.lummic.lxView.OnTapListener soundListener = null;

        /**
         * Per-row view references plus the DeviceConfig the row is currently bound to; bindItem
         * rewrites data on each bind, so listeners always see the row's current device.
         */
        public static class ViewHolder {
            public Context context = null;
            public GameConfigs.DeviceConfig data = null;
            public TextView nameView = null;
            public lxLed8x8View ledView = null;
            public lxHTextBtn soundBtn = null;
            public FrameLayout container = null;

            public ViewHolder(Context context) {
                this.context = context;
            }

            public TextView getNameView() {
                return nameView;
            }

            public FrameLayout getContainer() {
                return container;
            }

            public GameConfigs.DeviceConfig getData() {
                return data;
            }

            public lxHTextBtn getSoundBtn() {
                return soundBtn;
            }

            public void setContainer(FrameLayout container) {
                this.container = container;
            }

            public void setNameView(TextView nameView) {
                this.nameView = nameView;
            }

            public void setData(GameConfigs.DeviceConfig data) {
                this.data = data;
            }

            public void setSoundBtn(lxHTextBtn soundBtn) {
                this.soundBtn = soundBtn;
            }
        }

        /**
         * Keeps the given list by reference and the three listeners that getView attaches to each
         * newly created row.
         */
        public ItemAdapter(Context context, List<GameConfigs.DeviceConfig> items, com.sys.lummic.lxView.ClickListener ledListener, View.OnClickListener clickListener, com.sys.lummic.lxView.OnTapListener soundListener) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.clickListener = clickListener;
            this.soundListener = soundListener;
            this.ledListener = ledListener;
        }

        /**
         * Sets the size used for rows created afterwards; existing rows are not resized.
         */
        public void setSize(float itemWidth, float itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        /**
         * Replaces the backing list and refreshes the rows at once.
         */
        public void setItems(List<GameConfigs.DeviceConfig> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are direct list children, so they need AbsListView params; x and y are ignored
         * because the list positions rows itself.
         */
        public final void setFixedLayout(float x, float y, float w, float h, View view) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) w, (int) h);
            view.setLayoutParams(params);
        }

        /**
         * Places a child inside the row's FrameLayout using left and top margins as x and y.
         */
        public final void setMarginLayout(float x, float y, float w, float h, View view) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
            // Set margins
            params.setMargins((int) x, (int) y, 0, 0);
            view.setLayoutParams(params);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            // New-row path: builds the views, tags them all with the holder, and fixes their
            // geometry.
            if (convertView == null) {
                FrameLayout content = new FrameLayout(context);

                holder = new ViewHolder(context);
                holder.setNameView(ViewFactory.createText(context, content, null, 0xFF626262, 0x80626262, -1, clickListener));
                holder.ledView = lxLed8x8View.create(context, content, null, ledListener);
                holder.setSoundBtn(lxHTextBtn.createWithTextLeft(context, content, R.mipmap.it_nextsound_sel, R.mipmap.it_nextsound_sel, null, 0xFF626262, 0x80626262, true, soundListener));
                holder.setContainer(ViewFactory.createFrame(context, content, 0x80666666));
                holder.getSoundBtn().setIconScl(0.5f, 1f);
                holder.getSoundBtn().setGy(1);
                content.setTag(holder);
                holder.ledView.setTag(holder);
                holder.getSoundBtn().setTag(holder);
                holder.getNameView().setTag(holder);

                // The name and sound areas split what is left after one square LED slot. For
                // itemWidth 500 and itemHeight 65: name 0..217.5, LED at 217.5 with width 32.5,
                // sound at 282.5 with width 217.5.
                float nameWidth = (itemWidth - itemHeight) / 2;
                float ledWidth = itemHeight;
                itemGap = itemHeight * 0.4f;
                view = content;
                // The row's own size is fixed here, so a row keeps this size even after setSize
                // changes.
                setFixedLayout(0, 0, itemWidth, itemHeight, content);

                setMarginLayout(0, 0, nameWidth, itemHeight, holder.getNameView());
                setMarginLayout(nameWidth, 0, ledWidth / 2, itemHeight, holder.ledView);
                setMarginLayout(nameWidth + ledWidth, 0, nameWidth, itemHeight, holder.getSoundBtn());
                setMarginLayout(0, itemHeight - 1, itemWidth, 1, holder.getContainer());
                holder.getNameView().setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.3f);
            } else {
                // Recycled rows already carry their holder as the tag from the creation path.
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // The one-pixel divider is hidden on the last row only; it is recomputed on every call
            // because recycled rows can change position.
            holder.getContainer().setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

            // 设置内容，bindData
            bindItem(position, holder);
            return view;
        }

        /**
         * Binds one device config to a row and records it in the holder. A null entry leaves the
         * row showing its previous content.
         */
        public final void bindItem(int position, ViewHolder holder) {
            GameConfigs.DeviceConfig data = items.get(position);
            if (data == null) return;
            holder.setData(data);
            com.sys.lummic.lxView.SoundItem sound = data.ring;
            // Unnamed devices get a 1-based default label, so position 0 shows "Lummic 1".
            String name = (TextUtils.isEmpty(data.devName) ? "Lummic " + (position + 1) : data.devName);
            holder.getNameView().setText(name);
            // Reads data.ring.tid without a null check, so each bound config needs its ring set.
            holder.getSoundBtn().setText(sound.tid);
            holder.ledView.set(data.color);
        }

        /**
         * Rebinds a single row without refreshing the whole list; positions outside the visible
         * range are skipped because they have no child view.
         */
        public void refreshItem(int targitItem, ListView listView) {

            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();

            // Check if the item is within the visible range
            if (targitItem >= firstVisiblePosition && targitItem <= lastVisiblePosition) {
                // Child views are indexed from the first visible row: with rows 3 to 7 visible,
                // item 5 is child 2.
                bindItem(targitItem, (ViewHolder) listView.getChildAt(targitItem - firstVisiblePosition).getTag());
            }
        }
    }

}
