/*
 * Runs a timed reaction game on a set of BLE light devices whose MAC addresses and JSON
 * configuration arrive in the launching intent. onSetup binds those MACs to the configured device
 * slots and player sessions and builds the pairing and timer panels; onSizeChanged lays them out.
 * A TimerThread ticks about every 10 ms into onTimerTick, which drives the stepMode state machine:
 * Pair, then Touch or the TmSec countdown, then Game, with Sleep between rounds and Nil after the
 * last. Hits arrive through onCount and acknowledgements through onNotify, and both update the
 * sessions of currentRound. The timer thread, the BLE callbacks and the UI all share elapsedMs,
 * stepMode and currentRound, and view changes are posted to the main looper.
 */
package com.sys.lummic.activity.gamePlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.fragment.historyBean.FirstBean;
import com.sys.lummic.lxView.lxDiyBgView;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxLineChartView;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.lxView.lxSectorSldV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GameConfigs.CenterModeConfig;
import unnamed.GameConfigs.ColorOption;
import unnamed.GameConfigs.DeviceConfig;
import unnamed.GameConfigs.GameItemSet;
import unnamed.GameConfigs.GameRound;
import unnamed.GameConfigs.GameState;
import unnamed.GameConfigs.PianoDevice;
import unnamed.GameConfigs.PlaySession;
import unnamed.GameConfigs.PlayerGroup;
import unnamed.GameConfigs.PlayerGroup2;
import unnamed.GameConfigs.PressRecord;
import unnamed.GridSpaceDecoration;
import com.bumptech.glide.Glide;
import unnamed.LummicDevice;
import unnamed.SpanSizeLookup;
import unnamed.PlayerStore;
import unnamed.RdmPairAdapter2;
import unnamed.ViewFactory;
import androidx.annotation.NonNull;

/**
 * 中心发码模式。
 */
public class ActGmCenter extends ActBasic implements View.OnClickListener, BleDevice.BleCallback, BleDevice.CountListener, RdmPairAdapter2.OnItemClickListener {

    public static final String TAG = "ActGmCenter";
    /**
     * Intent extra keys read in onSetup: a boolean that picks the Touch start over the plain
     * countdown, the JSON config string parsed into settings, and the ordered MAC string list
     * copied into devices.
     */
    public static final String KEY_TOUCH_BEGIN = "bTouchBigin";
    public static final String KEY_GM_PIANO_CFG = "GmPianoCfg";
    public static final String KEY_DEV_LIST = "DevList";
    public static final float SECTOR_ANGLE = 90.0F;
    public static final int COLOR_1 = -12285884;
    public static final int COLOR_2 = -16755854;
    public static final int COLOR_3 = -3044244;
    public static final int END_FLASH_COUNT = 2;
    /**
     * Length of the TmSec countdown. The popup shows (4000 - tmsElapsedMs) / 1000 with integer
     * division, so it reads 4 at the start, then 3, 2 and 1. Once fewer than 1000 ms remain the
     * value is 0, and updateCountdown dismisses the popup.
     */
    public static final long COUNTDOWN_MS = 4000L;
    /**
     * A tick whose wall-clock gap is negative or above this is counted as 0 ms. This covers the
     * first tick (lastTickMs starts at 0) and any resume after a pause longer than half a second,
     * so elapsedMs does not jump.
     */
    public static final long MAX_TICK_DELTA_MS = 500L;

    public BleUtil bleUtil = BleUtil.getInstance ();
    /**
     * Filled from the intent JSON in onSetup. If parsing throws, the defaults of CenterModeConfig
     * stay in place and everything below reads them.
     */
    public final CenterModeConfig settings = new CenterModeConfig ();
    /**
     * The order matters: deviceConfigs take the entry at deviceNo - 1, and player sessions take
     * entries one after another from the front of this list.
     */
    public final ArrayList<String> devices = new ArrayList<> ();
    /**
     * Chooses the step after pairing and after each restart: Touch waits for a hit on a device
     * before the countdown, while false goes straight to TmSec.
     */
    public boolean touchBegin = false;//触摸开始
    /////////////UI/////////
    // ====== 基础视图 ======
    public ViewGroup rootView = null;
    public lxImg backButton = null;
    public TextView titleView = null;
    public TextView pairCompleteView = null;
    public ViewGroup stepTipContainer = null;
    public TextView stepTipView = null;
    public RecyclerView pairRecyclerView = null;
    public RdmPairAdapter2 pairAdapter = null;
    /**
     * A single instance that onSizeChanged removes and re-adds, so repeated size changes replace
     * the spacing rather than stacking decorations.
     */
    public final GridSpaceDecoration itemDecoration = new GridSpaceDecoration (0, 0);
    public ViewGroup timerContainer = null;
    public lxSectorSldV sectorSlider = null;
    public TextView stateLabel = null;
    public TextView timeLabel = null;
    public TextView countLabel = null;
    public TextView scoreLabel = null;
    public TextView playerNameLabel = null;
    public lxImg restartButton = null;
    public lxImg startPauseButton = null;
    public ListView historyList = null;
    public GmItemAdapter gameAdapter = null;
    /**
     * Newest round first, because rounds are inserted at index 0. It is changed on the main looper
     * through posted runnables and is read by gameAdapter and syncHistoryRecord.
     */
    public final List<GameRound> gameRounds = new ArrayList<> ();
    public ViewGroup panelContainer = null;
    public ImageView startImage = null;
    ////////////////////////
    public FirstBean.SecondBean historyRecord = new FirstBean.SecondBean (); //历史记录
    public PopupWindow memoryPopup = null;
    // ====== 倒计时 ======
    public TextView countdownText = null;
    public PopupWindow countdownPopup = null;
    /**
     * Set by startPairing and startGameCheck. The latest callback replaces any earlier one before
     * timeoutRunnable fires.
     */
    public OnDoneCallback doneCallback = null; //里面会有延时动作，进入下个模式前回调
    /**
     * Posted with a delay of reset * 400 ms. It reads doneCallback when it runs, not when it is
     * posted, so it calls whichever callback was set last.
     */
    public final Runnable timeoutRunnable = new Runnable () {
        @Override
        public void run() {
            if (doneCallback != null) {
                doneCallback.onDone ();
            }
        }
    };
    /**
     * Side length of the square sector slider. onSizeChanged sets it to modeSize.
     */
    public float sectorSize = 100.0f;
    /**
     * Set together in onStateChanged when a device connects. For 2000 ms afterwards onCount drops
     * that device's hits, and then clears both fields.
     */
    public long pairStartMs = 0;
    public BleDevice pairingDevice = null;
    /**
     * The first TimerThread run enters Pair. Later runs from the restart button skip pairing and
     * go to Touch or TmSec.
     */
    public boolean firstPair = true;//第一次初始化
    public TimerThread timer = null;
    /**
     * All view changes made from the timer thread or BLE callbacks go through this main-looper
     * handler or runOnUiThread.
     */
    public final Handler uiHandler = new Handler (Looper.getMainLooper ());
    /**
     * Game clock in milliseconds: the sum of the accepted tick gaps. It does not move while
     * startPauseButton is selected, because the timer thread skips onTimerTick then.
     */
    public long elapsedMs = 0;
    /**
     * Wait between a session going back to Demoing and its next target lighting. It is chosen once
     * per round from lightDelayMode when the round is created.
     */
    public long sleepMs = 0;
    /**
     * Phase markers in game-clock or wall-clock time. A value of 0 means the phase has not
     * started. setStepMode and resetState clear them, and the first tick of a phase sets them.
     */
    public long tmsStartMs = 0;
    public long tmsLastUpdateMs = 0;
    public long sleepLastUpdateMs = 0;
    public long sleepStartMs = 0;
    public long lastRoundUpdateMs = 0;
    public long tmsElapsedMs = 0;
    /**
     * Touch handshake stage. At 0 nothing has been shown. At 1 the start panel is up and the
     * lights have been sent. After a further 1000 ms it becomes 2, and only then does onCount
     * accept a hit. It is 3 once that hit moved the game to TmSec.
     */
    public int touchState = 0;
    /**
     * Null between rounds. The first Game tick creates it, and it goes back to null when the end
     * condition is met.
     */
    public GameRound currentRound = null;
    /**
     * Written by setStepMode from the timer thread, BLE callbacks and clicks. onTimerTick reads it
     * several times per tick, so one tick can run more than one phase block after a switch.
     */
    public StepMode stepMode = StepMode.Nil;
    /**
     * The peripheral device last hit correctly. It is left out of the next peripheral pick when
     * more than one candidate would remain.
     */
    public String lastHitDevice = null;

    // ====== 生命周期 ======
    @Override
    public void onCreate(Bundle bundle) {
        pageTag = TAG;
        super.onCreate (bundle);
        // The thread starts at once and chooses the first step itself. Game time only advances
        // while startPauseButton is not selected.
        startTimer ();
    }

    @Override
    public void onStart() {
        super.onStart ();
    }

    @Override
    public void onResume() {
        super.onResume ();
        // Registers this activity for hit counts and connection/notify callbacks only while it is
        // in the foreground. onPause unregisters both.
        bleUtil.setDeviceListener (this);
        bleUtil.setDeviceCallback (this);
        // Clearing the selection resumes ticking. With no timer there is nothing to resume.
        if (timer != null) {
            setStartState (false);
        }
        refreshPairList ();
    }

    @Override
    public void onPause() {
        // Selecting the button pauses the game clock and shows restartButton, so returning to the
        // activity resumes from the same elapsedMs.
        if (timer != null) {
            setStartState (true);
        }
        bleUtil.setDeviceListener (null);
        bleUtil.setDeviceCallback (null);
        super.onPause ();
    }

    @Override
    public void onStop() {
        super.onStop ();
    }

    @Override
    public void onDestroy() {
        // Pending delayed work and the timer are stopped before the devices are reset, so no tick
        // or callback sends further commands after the reset.
        uiHandler.removeCallbacks (timeoutRunnable);
        stopTimer ();
        if (countdownPopup != null) {
            countdownPopup.dismiss ();
        }
        if (memoryPopup != null) {
            memoryPopup.dismiss ();
        }
        // Every listed device that is still found gets the mode-0 command followed by a command
        // built with the level-0 light option.
        ColorOption color = GameConfigs.findLightByLevel (0);
        byte[] toMaster = LummicDevice.buildSetModeCommand (0);
        for (String mac : devices) {
            BleDevice dev = bleUtil.findDevice (mac);
            if (dev != null) {
                byte[] cmd = LummicDevice.buildCommand (0x01, 0x02, 0x03, 0x02, color, 0);
                dev.writeData (toMaster, 100);
                dev.writeData (cmd, 100);
            }
        }
        super.onDestroy ();
    }

    @Override
    public void onBackPressed() {
        exitWithConfirm ();
    }

    @Override
    public void onClick(View view) {
        // Back and the title back button share exitWithConfirm, so both ask before leaving a
        // running game.
        if (view == backButton) {
            exitWithConfirm ();
        } else if (view == restartButton) {
            // Restart drops all round history, and startTimer replaces the thread. The new run
            // resets state and history and, since firstPair is already false, returns to Touch or
            // TmSec. Ticking is then resumed.
            gameRounds.clear ();
            gameAdapter.notifyDataSetChanged ();
            startTimer ();
            setStartState (false);
        } else if (view == startPauseButton) {
            // Flips pause: a selected button means paused.
            setStartState (!startPauseButton.getSel ());
        } else if (view == pairCompleteView) {
            // Leaves pairing for the configured start step. The TimerThread is already ticking, so
            // the next tick handles the new step.
            setStepMode (touchBegin ? StepMode.Touch : StepMode.TmSec);
        }
    }

    // ====== 进入前获取旧数据 ======
    @Override
    public void onSetup() {
        // Reads configuration first, binds MACs into settings, and only then builds the views, so
        // that getPlayerName and refreshPairList see bound data.
        Intent intent = getIntent ();
        touchBegin = intent.getBooleanExtra (KEY_TOUCH_BEGIN, false);

        ArrayList<String> tmpDevs = intent.getStringArrayListExtra (KEY_DEV_LIST);
        devices.clear ();
        // A null or empty extra leaves devices empty. Every later MAC lookup then yields null and
        // no device receives commands.
        if (tmpDevs != null && tmpDevs.size () > 0) {
            devices.addAll (tmpDevs);
        }
        new StringBuilder ().append ("onInitView: ").append (tmpDevs);

        String jsonData = intent.getStringExtra (KEY_GM_PIANO_CFG);
        // Any exception while parsing, such as malformed JSON, is swallowed and settings keeps its
        // defaults.
        try {
            JSONObject json = new JSONObject (jsonData);
            int code = settings.parseJson (json);
            String.format (Locale.ENGLISH, "onInitView src: [%d]:%s", code, jsonData);
            String.format (Locale.ENGLISH, "onInitView  dc: [%d]:%s", code, settings.toJson ().toString ());
        } catch (Exception e) {
            // 配置解析失败时沿用默认配置
        }
        //绑定mac到  deviceConfigs
        for (DeviceConfig config : settings.deviceConfigs) {
            // deviceNo is 1-based. A zero or negative number falls back to the first MAC, and a
            // number beyond the list binds null. For example, with MACs [A, B], deviceNo 2 binds B
            // and deviceNo 3 binds null.
            int devNo = config.deviceNo;
            int pos = devNo > 0 ? devNo - 1 : 0;
            config.devMac = pos >= 0 && pos < devices.size () ? devices.get (pos) : null;
        }

        //绑定mac到  playerGroups
        int i = 0;
        // The index i runs across all players, so MACs are dealt out in order. With MACs [A, B, C,
        // D] and two players of devCount 2, the first gets A and B and the second C and D.
        for (PlayerGroup group : settings.playerGroups) {
            for (PlayerGroup2 group2 : group.items) {
                group2.player.macs.clear ();
                int count = group2.player.devCount;
                for (int j = 0; j < count; j++) {
                    String mac = i < devices.size () ? devices.get (i) : null;
                    // When the list runs out, this player stops taking MACs. Every later player
                    // breaks at once as well, because i is already past the end.
                    if (TextUtils.isEmpty (mac)) {
                        break;
                    }

                    // Within one player, the PianoDevice whose devNo is j + 1 takes the j-th MAC
                    // dealt to that player.
                    for (PianoDevice pianoDevice : group2.items) {
                        if (j == pianoDevice.devNo - 1) {
                            pianoDevice.macAddress = mac;
                        }
                    }

                    group2.player.macs.add (mac);
                    i++;
                }
            }
        }

        // 1. 根布局
        rootView = getMainView (0);
        // The first main view of the base activity hosts the title bar, the pairing panel and the
        // timer panel. setStepMode toggles which panel is visible.
        rootView.setVisibility (View.VISIBLE);
        rootView.setBackgroundColor (0xFFF2F2F2);

        // 2. 标题栏
        titleView = ViewFactory.createTextView (this, rootView, getString (R.string.GmInFo_tle_Center),
                -10329502, 0, null);
        backButton = ViewFactory.createImageButton (this, rootView, false, R.mipmap.returnbtn_nor,
                R.mipmap.returnbtn_sel, this);
        pairCompleteView = ViewFactory.createButtonText (this, rootView, getString (R.string.Answer_pairComplete),
                -10329502, -2141035934,
                0, this);
        // The label is limited to two lines because onSizeChanged clamps its width to between one
        // and two title-bar heights.
        pairCompleteView.setMaxLines (2);//最多两行
        pairCompleteView.setEllipsize (TextUtils.TruncateAt.END);

        // 3. 初始配对面板
        stepTipContainer = ViewFactory.createFrame (this, rootView, 0);
        stepTipView = ViewFactory.createTextView (this, stepTipContainer, getString (R.string.Sequence_pairTipTxt), -10329502,
                -1, null);
        // Pairing grid: RdmPairAdapter2 supplies the span count, and SpanSizeLookup lets its
        // header rows and device cells take different widths.
        pairRecyclerView = new RecyclerView (this);
        stepTipContainer.addView (pairRecyclerView);

        pairAdapter = new RdmPairAdapter2 (this, pairRecyclerView,
                1, -10329502, this);
        pairRecyclerView.setHasFixedSize (true);
        GridLayoutManager layoutManager = new GridLayoutManager (this, pairAdapter.getSpanCount ());
        layoutManager.setSpanSizeLookup (new SpanSizeLookup (pairAdapter, layoutManager));
        pairRecyclerView.setLayoutManager (layoutManager);
        pairRecyclerView.setAdapter (pairAdapter);

        // 4. 计时器面板
        timerContainer = ViewFactory.createFrame (this, rootView, 0);

        // Initial text only. updateTimeDisplay replaces it with spanned mm:ss.cc text.
        timeLabel = ViewFactory.createTextView (this, timerContainer, "00:00.00", -10329502, 0, null);
        sectorSlider = lxSectorSldV.create (this, timerContainer, 0, getStartAngle (), getEndAngle ());
        sectorSlider.setColors (
                -1432774247,
                -11951385,
                0xffffffff);
        stateLabel = ViewFactory.createTextView (this, timerContainer, null, -10329502, 0, null);
        countLabel = ViewFactory.createTextView (this, timerContainer, null, -10329502, 0, null); //次数统计
        scoreLabel = ViewFactory.createTextView (this, timerContainer, null, -10329502, 0, null);
        playerNameLabel = ViewFactory.createTextView (this, timerContainer, getPlayerName (), -10329502, 0, null);
        playerNameLabel.setVisibility (View.GONE);
        // The hit-count label is shown only for game-over models 1 and 2, which end on a hit
        // count.
        countLabel.setVisibility (settings.gameOverModel != 0 ? View.VISIBLE : View.GONE);


        restartButton = ViewFactory.createToggleImage (this, timerContainer, false,
                R.mipmap.ic_restart_nor, R.mipmap.ic_restart_sel,
                true, this);
        // Both are toggle images. startPauseButton's selected state is the pause flag that
        // TimerThread and onCount read.
        startPauseButton = ViewFactory.createToggleImage (this, timerContainer, false,
                R.mipmap.ic_pasuer_nor, R.mipmap.ic_start_nor,
                true, this);
        // Starts unpaused with restartButton hidden.
        setStartState (false);
        gameAdapter = new GmItemAdapter (this, gameRounds);
        historyList = new ListView (this);
        historyList.setBackgroundColor (Color.TRANSPARENT);
        timerContainer.addView (historyList);
        historyList.setAdapter (gameAdapter);
        historyList.setDivider (new ColorDrawable (Color.TRANSPARENT)); //去掉Item下的分割线

        // Full-screen start panel with an animated image. It stays hidden until the Touch step
        // shows it, and a hit hides it again.
        panelContainer = ViewFactory.createPanel (this, timerContainer, 0, this);
        startImage = ViewFactory.createImageView (this, panelContainer, 0, true);
        setPanelVisible (false);
        // Glide plays the start_on_hit resource in startImage.
        Glide.with (this).load (R.mipmap.start_on_hit).into (startImage);
    }

    @Override
    public void onSizeChanged(float width, float height) {
        // Sizes derive from the screen. For width 1080 and height 2000: menuEdge 130, edge 39,
        // lineHeight 325, labelSize 270, modeSize 486, timeLabelTopGap 97.2 and playerHeight 110.
        float menuEdge = height * 0.065f;
        float labelSize = Math.min (width, height) * 0.25f;
        float lineHeight = menuEdge * 2.5f;
        float panelHeight = height - menuEdge;
        float edge = menuEdge * 0.3f;
        Math.min (width, height);
        float modeSize = Math.min (width, height) * 0.45f;
        float timeLabelTopGap = modeSize * 0.2f;
        float playerHeight = height * 0.055f;

        ViewFactory.setBounds (0, 0, width, height, rootView);
        ViewFactory.setBounds (0, 0, width, height, timerContainer);
        ViewFactory.setBounds (0, 0, width, height, panelContainer);
        ViewFactory.setBounds (0, 0, width, height, startImage);

        pairCompleteView.setTextSize (TypedValue.COMPLEX_UNIT_PX, edge);
        float pairWidth = AppUtils.measureTextWidth (pairCompleteView);
        // Keeps the pair-complete button between one and two title-bar heights wide. With menuEdge
        // 130, a text measuring 300 is cut to 260 and a text measuring 90 grows to 130.
        if (pairWidth < menuEdge) {
            pairWidth = menuEdge;
        } else if (pairWidth > menuEdge * 2) {
            pairWidth = menuEdge * 2;
        }
        ViewFactory.setBounds (menuEdge, 0, width - menuEdge * 2, menuEdge, titleView);
        ViewFactory.setBounds (width - pairWidth, 0, pairWidth, menuEdge, pairCompleteView);
        ViewFactory.setBounds (0, 0, menuEdge, menuEdge, backButton);
        float advanceY = menuEdge;
        ViewFactory.setBounds (0, menuEdge, width, panelHeight, stepTipContainer);
        ViewFactory.setBounds (edge, 0, width - edge * 2, lineHeight, stepTipView);
        float itemWidth = width - edge;
        // The same half-edge gap goes to the adapter and to the grid decoration, so cell spacing
        // and any gaps the adapter adds stay the same.
        int decorationSize = (int) (edge * 0.5f);
        pairAdapter.setGap (decorationSize);
        itemDecoration.setSpacing (decorationSize, decorationSize);
        // Removing before adding keeps exactly one spacing decoration when this runs again.
        pairRecyclerView.removeItemDecoration (itemDecoration);
        pairRecyclerView.addItemDecoration (itemDecoration);
        ViewFactory.setBounds (0, lineHeight, width, panelHeight - lineHeight - edge, pairRecyclerView);
        historyList.setDividerHeight ((int) edge);
        pairAdapter.notifyDataSetChanged ();
        float sectorEdgeLength = modeSize * 0.3f;
        //弧形扇形
        float sectorCenterSize = modeSize / 2.0f;
        // stateW is a chord of a circle of radius a at distance b from its centre, so the state
        // label fits inside the arc above the time label. With modeSize 486: a = 208.98, b =
        // 121.5, giving stateW of about 340.
        double a = sectorCenterSize - modeSize * 0.07f;
        double b = timeLabelTopGap * 0.5f + sectorEdgeLength * 0.5f;
        double c = Math.sqrt (Math.pow (a, 2) - Math.pow (b, 2)) * 2;
        float stateW = (float) c;
        float stateH = sectorEdgeLength * 0.8f;
        sectorSize = modeSize;
        // The sector square is centred horizontally just under the title bar. The time label's top
        // edge sits half a timeLabelTopGap above its centre, and the count label sits directly
        // under the time label.
        ViewFactory.setBounds ((width - sectorSize) / 2, advanceY, sectorSize, sectorSize, sectorSlider);
        float sectorBoundsY = advanceY + sectorCenterSize;
        float timeY = sectorBoundsY - timeLabelTopGap * 0.5f;

        ViewFactory.setBounds ((width - stateW) / 2, timeY - stateH, stateW, stateH, stateLabel);
        ViewFactory.setBounds ((width - modeSize) / 2, timeY, modeSize, timeLabelTopGap, timeLabel);
        ViewFactory.setBounds ((width - modeSize) / 2, timeY + timeLabelTopGap, modeSize, timeLabelTopGap, countLabel);


        // The score circle is centred one radius plus half its size from the sector centre. The
        // angle's positive cosine and negative sine place it to the right of and above the centre,
        // and its round background has radius areaLenght / 2.
        float areaLenght = Math.min (width, height) * 0.2f;
        double slope = -0.26179939560137916;
        double dis = sectorCenterSize + areaLenght * 0.5f;
        double ax1 = width / 2.0f + Math.cos (slope) * dis;
        double ay1 = sectorBoundsY + dis * Math.sin (slope);
        ViewFactory.setBounds ((float) ax1 - areaLenght * 0.5f, (float) ay1 - areaLenght * 0.5f, areaLenght, areaLenght, scoreLabel);
        AppUtils.setRoundBackground (Color.TRANSPARENT, (int) (modeSize * 0.04f), -1432774247, areaLenght * 0.5f, scoreLabel);

        // tmpY is the sector centre plus radius times cos 45°. With the example sizes that is
        // about 545. The two control buttons stack just above it at x = edge, and the player name
        // and the history list start below it.
        float tmpY = advanceY + (sectorCenterSize + Math.abs ((float) (sectorCenterSize * Math.cos (Math.PI / 4.0))));
        ViewFactory.setBounds (edge, tmpY, itemWidth, stateH, playerNameLabel);
        ViewFactory.setBounds (edge, tmpY - playerHeight * 2.0f - edge, playerHeight, playerHeight, restartButton);
        ViewFactory.setBounds (edge, tmpY - playerHeight, playerHeight, playerHeight, startPauseButton);

        tmpY += stateH;
        // Each history row is sized from five title-bar heights. GmItemHolder derives its margins
        // and chart height from this.
        gameAdapter.setItemSize (menuEdge * 5.0f);
        ViewFactory.setBounds (edge, tmpY, width - edge * 2, height - tmpY - edge, historyList);
        historyList.setDividerHeight ((int) edge);


        titleView.setTextSize (TypedValue.COMPLEX_UNIT_PX, menuEdge * 0.33f);
        stepTipView.setTextSize (TypedValue.COMPLEX_UNIT_PX, edge);
        stateLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, stateH * 0.3f);
        timeLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, labelSize * 0.5f);
        scoreLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, labelSize * 0.5f);
        countLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, timeLabelTopGap * 0.4f);

        playerNameLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, menuEdge * 0.35f);

        // Resets the labels to the idle look and shows the first of settings.rounds rounds until a
        // real round is added.
        updateTimeDisplay (StepMode.Nil, 0, 0, 0);
        showStepCount (1, settings.rounds);
    }


    // ====== 设备回调 ======
    @Override
    public void onScanUpdated(BleDevice device) {

    }

    /**
     * Handles the hit counts a device reports. A hit of value 2 during the Touch handshake starts
     * the countdown. In Game it is filtered by round, session, pairing age, pause state and a 400
     * ms debounce before being graded.
     */
    @Override
    public void onCount(BleDevice device, int data) {
        if (device == null) {
            return;
        }

        // Only the first qualifying hit counts: touchState moves to 3 at once, so later hits do
        // not fail the check again.
        if (stepMode == StepMode.Touch && touchState == 2 && data == 2) {
            touchState = 3;
            uiHandler.post (new Runnable () {
                @Override
                public void run() {
                    setPanelVisible (false);
                }
            }); //开始玩游戏

            setStepMode (StepMode.TmSec);
        }

        //---------- 数据分发-------------//
        if (stepMode != StepMode.Game) return; //不是游戏模式
        GameRound round = currentRound;


        // The device must belong to a session of the current round that already has a target.
        // Otherwise the hit is dropped.
        PlaySession session = round != null ? round.findHitSession (true, device.getAddress ()) : null;
        if (round == null || session == null || session.currentRecord == null) {
            return;
        }//玩家当前演示不是这个
        String.format (Locale.ENGLISH, "收到数据 : 游戏状态[%b]%s  数据:%d", startPauseButton.getSel (), stepMode, data);

        //检测是否刚开始连接
        long now = System.currentTimeMillis ();
        // A device that has just connected may report stale presses, so its hits are ignored for
        // 2000 ms after connection. After that the pairing marker is cleared for good.
        if (pairingDevice != null && device == pairingDevice) {
            if (now - pairStartMs < 2000) { //上次连接成功不足2秒
                return;
            } else {
                pairStartMs = 0;
                pairingDevice = null;
            }
        }


        if (isGaming ()) {//在游戏打击中
            if (session.isGameMode ()) {
                // While paused, hits are not graded.
                if (!startPauseButton.getSel ()) {
                    if (data == 2) {
                        long timestamp = System.currentTimeMillis ();
                        LummicDevice parser = device.parser;
                        long diff = timestamp - parser.lastTimestamp;
                        // Per-device debounce on the wall clock. Presses at t and t+300 ms give
                        // one hit, while presses at t and t+450 ms give two. A rejected press does
                        // not move lastTimestamp.
                        if (diff > 400) {
                            parser.lastTimestamp = timestamp;

                            // Reaction delay is measured on the game clock from round start. For
                            // example, a round starting at elapsed 10,000 with accepted hits at
                            // 12,500 and 13,300 gives roundTmMs 2,500 and 3,300. The delays are
                            // 2,500 (startTime still 0) and then 800.
                            long roundTmMs = elapsedMs - round.startTime;
                            long delay = roundTmMs - session.startTime;
                            session.startTime = roundTmMs;
                            // Grades the press against the session's target. A return of 0 stores
                            // a copy of currentRecord in the session's records, so later changes
                            // to currentRecord do not alter the history.
                            int ret = session.recordHitWithGrade (true, device.getAddress (), delay, 0);
                            if (ret == 0) {
                                PressRecord record = new PressRecord (session.currentRecord);
                                session.addRecord (record);
                            }
                            String.format (Locale.ENGLISH, "游戏判定[%s]: thCnt:%-3d  ret:%d  %3s %-3d [%-5d %-5d %-5d]反应时间:%-5d  mac:%s", session.getDeviceName (), session.matchCount, ret, session.currentRecord.pressed ? "OK" : "ERR", session.records.size (), elapsedMs, round.startTime, round.endTime, delay, device.getAddress ());

                            // The values are captured here, since the runnable runs later on the
                            // main looper, after gameRounds may have changed.
                            int rounds = gameRounds.size ();
                            int totalRounds = settings.rounds;
                            uiHandler.post (new Runnable () {
                                @Override
                                public void run() {
                                    showStepCount (rounds, totalRounds);
                                    gameAdapter.notifyDataSetChanged ();
                                }
                            });

                            // A correct press plays lightOffSound's uid only when hitVoc is on. A
                            // wrong press, or hitVoc off, sends 0. Either way the command switches
                            // the light off.
                            int led = session.currentRecord.pressed ? settings.lightOffSound.uid : 0;
                            byte[] cmd = LummicDevice.buildCommand (0x01, 0x01, 0, 0, null, settings.hitVoc ? led : 0);
                            device.writeData (cmd, 100);//接收到按灯指令，关灯
                            new StringBuilder ().append ("onlxBleDevRfSteCbk xx: ").append (session.currentRecord.pressed).append ("  ").append (session.streak);
                            // A correct press advances streak, which alternates the next target
                            // between the centre device and a peripheral one. The session goes
                            // back to Demoing, so the next target is lit after sleepMs.
                            if (session.currentRecord.pressed) {
                                if (stepMode == StepMode.Game) {//判断是否处于游戏中
                                    session.streak++;
                                    PianoDevice temp = session.getCenterDevice ();
                                    if (temp != null && temp.macAddress != null && !temp.macAddress.equals (session.currentRecord.name)) {
                                        lastHitDevice = session.currentRecord.name;
                                    }
                                    session.setMode (GameState.Demoing); //"等待中"
                                }
                            }

                            // History is saved after every accepted hit, so leaving mid-game still
                            // keeps the rounds played so far once the save conditions hold.
                            syncHistoryRecord (gameRounds); //同步游戏历史记录

                        } else {
                            new StringBuilder ().append ("onlxBleDevRfSteCbk: ").append (diff).append ("ms");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNotify(BleDevice device, byte[] data) {
        // Notifications matter only in Game. An empty payload is dropped before any bytes are
        // read.
        if (data == null || data.length == 0) {
            return;
        }
        if (stepMode != StepMode.Game) {
            return;
        }

        int l = data.length;
        int v0 = l > 0 ? data[0] & 0xff : 0;
        int v1 = l > 1 ? data[1] & 0xff : 0;
        int v2 = l > 2 ? data[2] & 0xff : 0;
        // Only a payload of exactly three bytes 0x03, HEADER_CMD, 0x00 counts as an
        // acknowledgement. Any other length or value leaves sessions untouched.
        boolean bOK = l == 3 && v0 == 0x03 && v1 == LummicDevice.HEADER_CMD && (v2 == 0x00);
        GameRound round = currentRound;
        if (round != null && bOK) {
            for (GameItemSet itemSet : round.itemSets) {
                for (PlaySession session : itemSet.items) {
                    if (session.currentRecord == null || !device.getAddress ().equals (session.currentRecord.name)) {
                        continue;
                    }

                    // An acknowledged target moves from DemoEd to Game at once. Without it,
                    // onTimerTick makes the same move after 200 ms.
                    if (session.mode == GameState.DemoEd) {
                        session.setMode (GameState.Game);
                    }
                }
            }
        }
    }

    @Override
    public void onWriteResult(BleDevice device, int bSuc, byte[] data) {

    }


    private void exitWithConfirm() {
        // Back does nothing while the countdown popup is up. While idle or pairing it closes at
        // once; otherwise a confirm prompt decides.
        if (countdownPopup != null && countdownPopup.isShowing ()) return;
        if (stepMode == StepMode.Nil || stepMode == StepMode.Pair) {
            finish ();
            return;
        }
        // If the base activity gives no prompt view, back is ignored in a running game.
        lxPromitView prompt = getPromptView ();
        if (prompt == null) {
            return;
        }
        String title = getString (R.string.promitview_title);
        String content = getString (R.string.running_tip);
        String left = getString (R.string.promitview_cancel);
        String right = getString (R.string.promitview_determine);
        prompt.showDefault (title, content, left, right, -1L,
                new com.sys.lummic.lxView.PromitListener () {
                    @Override
                    public void onShow(lxPromitView view, TextView content) {

                    }

                    @Override
                    public void onResult(lxPromitView view, com.sys.lummic.lxView.PromitResult result) {
                        // Only the confirm button closes the activity. Cancel leaves the prompt's
                        // own handling to close it.
                        if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                            view.dismiss ();
                            ActGmCenter.this.finish ();
                        }
                    }
                });

    }

    private boolean isGaming() {
        return stepMode == StepMode.Game;
    }

    private String getPlayerName() {
        return TextUtils.isEmpty (settings.plyItInfo.devName) ? getString (R.string.ActGm_playerDefalut) : settings.plyItInfo.devName;
    }

    private float getStartAngle() {
        return 135.0F;
    }

    private float getEndAngle() {
        return 270.0F;
    }

    /**
     * Returns -1 when the device or data is null, otherwise whatever writeData returns. Each sent
     * frame is dumped with that result.
     */
    private int sendBytes(BleDevice device, byte[] data) {
        if (device == null || data == null) {
            return -1;
        }
        int ret = device.writeData (data, 200L);
        AppUtils.formatBytesDump ("发码:" + ret, true, data, data.length);
        return ret;
    }

    /**
     * Runs on the timer thread with the gap since the last unpaused tick. Each phase block checks
     * stepMode in turn, so a switch made earlier in the tick lets a later block run in the same
     * tick.
     */
    private void onTimerTick(long deltaMs) {
        // Ticks reduced to 0 by the gap clamp, and the first tick after a long pause, advance
        // nothing.
        if (deltaMs == 0) return;
        long now = System.currentTimeMillis ();
        // elapsedMs is advanced before any phase reads it. The start markers set below
        // (tmsStartMs, sleepStartMs, pauseTime, endTime, lastTime) are therefore never 0, and 0
        // can safely mean "not started yet".
        elapsedMs += deltaMs;
        //--------- 触摸开始：点亮提示，1 秒后等待拍击 ---------//
        boolean bTouchPair = stepMode == StepMode.Touch;
        // Touch handshake: show the start panel, send the level-0 light to all devices, and after
        // 1000 ms let onCount accept the starting hit. touchState 1 keeps this from repeating on
        // later ticks.
        if (bTouchPair && touchState == 0) {//触摸开始
            touchState = 1;
            uiHandler.post (new Runnable () {
                @Override
                public void run() {
                    setPanelVisible (true);
                }
            });
            sendToAll (GameConfigs.findLightByLevel (0));

            // The delay is on the main looper and wall clock, so it runs out even while paused.
            uiHandler.postDelayed (new Runnable () {
                @Override
                public void run() {
                    touchState = 2;
                }
            }, 1000);
        }
//--------- 4 秒倒计时 ---------//
        if (stepMode == StepMode.TmSec) {
            // First countdown tick: setStepMode(TmSec) cleared tmsStartMs, so each countdown
            // starts at the current game time and shows the popup at once.
            if (tmsStartMs == 0) {
                tmsLastUpdateMs = now;
                tmsStartMs = elapsedMs;
                tmsElapsedMs = 0;
                runOnUiThread (new Runnable () {
                    @Override
                    public void run() {
                        updateCountdown ((COUNTDOWN_MS - tmsElapsedMs) / 1000);
                    }
                });
            }
            // tmsElapsedMs is capped at 4000. The popup text is refreshed at most every 100 ms of
            // wall time.
            tmsElapsedMs = Math.min (elapsedMs - tmsStartMs, COUNTDOWN_MS);
            if (tmsElapsedMs < COUNTDOWN_MS) {
                //倒计时中
                if (now - tmsLastUpdateMs > 100) {
                    tmsLastUpdateMs = now;
                    runOnUiThread (new Runnable () {
                        @Override
                        public void run() {
                            updateCountdown ((COUNTDOWN_MS - tmsElapsedMs) / 1000);
                        }
                    });
                }
            } else {
                // When the countdown ends the display switches to the game look, the popup is
                // dismissed with -1, and Game begins. The next Game block in this same tick
                // creates the round.
                runOnUiThread (new Runnable () {
                    @Override
                    public void run() {
                        updateTimeDisplay (StepMode.Game, 0, 0, 0);
                        updateCountdown (-1);
                    }
                });
                setStepMode (StepMode.Game);
            }
        }
//--------- 和所有玩家发送 等待 ---------//

        if (stepMode == StepMode.Sleep) {//wait中
            // Pause between rounds of interval seconds, measured on the game clock. For interval
            // 3, one second in, dt is 2000: the label reads 00:02.00 and the sector is one third
            // full.
            if (sleepStartMs == 0) {//sleep
                sleepStartMs = elapsedMs;
            }
            long curTime = elapsedMs - sleepStartMs;
            long tmt = settings.interval * 1000L;
            // Redrawn at most every 50 ms of wall time. When the time is up, the game resumes with
            // a new round.
            if (curTime < tmt) {
                if (now - sleepLastUpdateMs >= 50) {
                    sleepLastUpdateMs = now;

                    long dt = tmt - curTime;//倒退的时间
                    runOnUiThread (new Runnable () {
                        @Override
                        public void run() {//刷新updateTimeDisplay
                            updateTimeDisplay (StepMode.Sleep, 0, dt, tmt);
                        }
                    });
                }
            } else {
                runOnUiThread (new Runnable () {
                    @Override
                    public void run() {//刷新updateTimeDisplay
                        updateTimeDisplay (StepMode.Game, 0, 0, 0);
                    }
                });
                setStepMode (StepMode.Game);
            }
        }

//--------- 游戏中 ---------//
        if (stepMode == StepMode.Game) {
            // A round is created lazily on the first Game tick. Its index is gameRounds.size()
            // before the posted add, so the first round is 0. All its sessions start in Demoing.
            if (currentRound == null) {
                currentRound = new GameRound (gameRounds.size (), settings.playerGroups, 0);
                currentRound.restart (elapsedMs);
                for (GameItemSet itemSet : currentRound.itemSets) {
                    for (PlaySession session : itemSet.items) {
                        session.setMode (GameState.Demoing); //"等待中"
                    }
                }
                final GameRound newRound = currentRound;
                uiHandler.post (new Runnable () {
                    @Override
                    public void run() {
                        // Added at the front on the main looper so that the list shows the newest
                        // round first.
                        gameRounds.add (0, newRound);
                        showStepCount (gameRounds.size (), settings.rounds);
                        gameAdapter.notifyDataSetChanged ();
                    }
                });
                // The per-round light delay. Mode 1 uses a fixed time of at least 0.5 s: 0.2
                // becomes 500 ms, 1.5 becomes 1500 ms. Mode 2 draws uniformly between the clamped
                // bounds. Any other mode uses 0.
                int mode = settings.lightDelayMode;
                long dt;
                switch (mode) {
                    case 1:
                        dt = Math.max (0, (long) (Math.max (0.5, settings.lightDelayFixedTime) * 1000));
                        break;
                    case 2:
                        // The bounds are ordered, then min is raised to 1 and max capped at 10.
                        // With 0.5 and 3 and a random value of 0.25, the delay is 1.5 s, i.e. 1500
                        // ms. If both bounds are under 1, the draw lands between max and 1.
                        double min = Math.min (settings.lightDelayRandomMin, settings.lightDelayRandomMax);
                        double max = Math.max (settings.lightDelayRandomMin, settings.lightDelayRandomMax);
                        min = Math.max (1, min);
                        max = Math.min (max, 10);
                        min = min + (max - min) * Math.random ();
                        min = Math.max (0, min);
                        dt = (long) (min * 1000);
                        break;
                    default:
                        dt = 0;
                        break;
                }
                sleepMs = dt;

                new StringBuilder ().append ("onGmPlayFountion: ").append (settings.lightDelayMode).append (" : ").append (sleepMs)
                        .append ("  ").append (gameRounds.size ()).append ("  ").append (currentRound != null);
            }

            // Nothing more happens until the round has a nonzero start time.
            if (currentRound == null || currentRound.startTime == 0) {
                return;
            }
            GameRound round = currentRound;
            long tmt = elapsedMs - round.startTime;
            // Count mode (1) shows unbounded elapsed time. The time-limited modes cap it at
            // gameOverTime, so a 30 s game at 31,200 ms stores 30,000 and a history duration of 30
            // s.
            long dt = settings.gameOverModel == 1 ? tmt : Math.min (tmt, settings.gameOverTime * 1000L);
            round.elapsedTime = dt;
            historyRecord.gmDurtms = dt / 1000; //游戏时间
            // Refreshed at most every 50 ms of wall time. tmp is the time limit for models 0 and 2
            // and 0 for model 1, and updateTimeDisplay treats 0 as an empty sector.
            if (now - lastRoundUpdateMs > 50) {//刷新updateTimeDisplay
                lastRoundUpdateMs = now;
                int cnt = round.maxMatchCount ();
                long tmp = (settings.gameOverModel == 0 || settings.gameOverModel == 2) ? settings.gameOverTime * 1000L : 0;
                runOnUiThread (new Runnable () {
                    @Override
                    public void run() {
                        updateTimeDisplay (StepMode.Game, cnt, tmt, tmp);
                    }
                });
            }

            boolean bEnd = false;
            String limit = "";
            // Model 0 ends on time, model 1 when the best session reaches gameOverFrequency, and
            // model 2 on whichever comes first. With 30 s and 20 hits, model 2 ends at 30,000 ms
            // or at the 20th match, whichever is earlier. Any other model never ends here.
            switch (settings.gameOverModel) {//游戏结束
                case 0://时间
                    bEnd = tmt >= settings.gameOverTime * 1000L;
                    limit = settings.gameOverTime + "s";
                    break;
                case 1://次数
                    bEnd = round.maxMatchCount () >= settings.gameOverFrequency;
                    limit = settings.gameOverFrequency + "次";
                    break;
                case 2://时间或者次数
                    bEnd = !(tmt < settings.gameOverTime * 1000L && round.maxMatchCount () < settings.gameOverFrequency);
                    limit = settings.gameOverFrequency + "次 | " + settings.gameOverTime + "s";
                    break;
                default:
                    break;
            }
            if (bEnd) {//游戏结束
                new StringBuilder ("游戏结束[").append (settings.gameOverModel).append ("]:").append (tmt).append ("   ").append (limit);
                // The final display is clamped to the limits, so an overshooting count or time
                // shows exactly the limit.
                int cnt = Math.min (round.maxMatchCount (), settings.gameOverFrequency);
                long _dt = settings.gameOverModel == 1 ? tmt : Math.min (tmt, settings.gameOverTime * 1000L);
                long tmp = (settings.gameOverModel == 0 || settings.gameOverModel == 2) ? settings.gameOverTime * 1000L : 0;
                runOnUiThread (new Runnable () {
                    @Override
                    public void run() {//刷新updateTimeDisplay
                        gameAdapter.notifyDataSetChanged ();
                        updateTimeDisplay (StepMode.Game, cnt, _dt, tmp);
                    }
                });
                // End signal: a command to all devices with the level-0 light, then after 2 * 400
                // = 800 ms a command with no colour.
                startGameCheck (2, GameConfigs.findLightByLevel (0), 0, new OnDoneCallback () {
                    @Override
                    public void onDone() {
                        sendToAll (null);
                    }
                });
                currentRound = null;
                // After the last configured round the game goes idle. Otherwise removing
                // timeoutRunnable cancels the 800 ms follow-up posted just above;
                // setStepMode(Game) sends the same no-colour command when the next round starts.
                if (round.roundIndex + 1 >= settings.rounds) {
                    String.format (Locale.ENGLISH, "游戏结束: %d == %d 轮", gameRounds.size (), settings.rounds);
                    setStepMode (StepMode.Nil);
                } else {
                    uiHandler.removeCallbacks (timeoutRunnable);
                    setStepMode (StepMode.Sleep);
                }
            }

            // Each session of the round (the local round, which stays valid even if currentRound
            // was cleared above) moves through the cycle Demoing, then DemoEd, then Game.
            for (GameItemSet _itemSet : round.itemSets) {//遍历真实设备
                for (PlaySession session : _itemSet.items) {
                    if (session.mode == GameState.Demoing) { //等待的模式
                        // pauseTime marks when this wait began. After sleepMs of game time the
                        // next target is chosen, and pauseTime is set again.
                        if (session.pauseTime == 0) {
                            session.pauseTime = elapsedMs;//等待开始
                        }
                        if (elapsedMs - session.pauseTime > Math.max (sleepMs, 0)) { //判断结束时间

                            session.pauseTime = elapsedMs;

                            if (session.devices.size () > 0) {

                                /*
                                左右交换
                                 */
                                PianoDevice targetdDev = session.getCenterDevice ();
                                //m左右交换+随机
                                int hitByDir = session.streak % 2;
                                // Even streak values target the centre device and odd values a
                                // random other device of the player. With MACs [C, L, R], centre C
                                // and lastHitDevice L, an odd streak leaves [L, R], drops L, and
                                // picks R.
                                if (hitByDir == 1) {
                                    List<String> mas = new ArrayList<> (session.device.macs);
                                    mas.remove (targetdDev.macAddress);
                                    // lastHitDevice is removed only when at least two candidates
                                    // remain. This keeps the pool non-empty for players with one
                                    // peripheral.
                                    if (!TextUtils.isEmpty (lastHitDevice) && mas.size () > 1) {
                                        mas.remove (lastHitDevice);
                                    }
                                    String mac = pickRandomItem (mas);
                                    targetdDev = session.findDeviceByMac (mac); //不能与中心位置相同
                                }
                                // A target without a MAC leaves the session in Demoing, so it
                                // tries again after the next sleepMs.
                                if (targetdDev != null && !TextUtils.isEmpty (targetdDev.macAddress)) {//中心码
                                    session.currentRecord = new PressRecord (targetdDev.macAddress);

                                    // The mode is assigned directly rather than through setMode.
                                    // The target's name in currentRecord is what onCount and
                                    // onNotify match incoming devices against.
                                    session.mode = GameState.DemoEd; //演示中状态
                                    new StringBuilder ().append ("演示发码[").append (hitByDir == 0 ? "中心" : "周边").append ("]:").append (targetdDev.macAddress);
                                    // Every device of the player gets the mode-2 command. The
                                    // target then lights in its colour with its ring sound uid,
                                    // and the rest get the light-off command, so only one device
                                    // is lit.
                                    for (String mac : session.device.macs) {//批次码
                                        //指令发送
                                        BleDevice dev = bleUtil.findDevice (mac);
                                        if (dev == null) {
                                            continue;
                                        }
                                        byte[] state = LummicDevice.buildSetModeCommand (2); //硬件状态
                                        byte[] cmd = LummicDevice.buildCommand (0x01, 0x01, 0, 0, null, 0); //关灯
                                        if (mac.equals (targetdDev.macAddress)) {
                                            cmd = LummicDevice.buildCommand (0x01, 0x01, 0, 0, targetdDev.color, targetdDev.ringOption.uid); //亮相应颜色
                                        }
                                        dev.writeData (state, 100);
                                        dev.writeData (cmd, 100);
                                    }
                                }
                            }
                        }
                    } else if (session.mode == GameState.DemoEd) {//演示中
                        // Fallback when no acknowledgement arrives: after 200 ms of game time in
                        // DemoEd the session becomes hittable.
                        if (session.lastTime == 0) {
                            session.lastTime = elapsedMs; }
                        if (elapsedMs - session.lastTime > 200) {//演示等待200毫秒
                            session.lastTime = elapsedMs;
                            session.setMode (GameState.Game); //"游戏中"
                        }
                    } else if (session.mode == GameState.Game) {
                        // With lightOffMode 1 an unanswered target is switched off after
                        // lightOffTime seconds and the session goes back to Demoing, so a miss
                        // still moves play on. With any other mode, the target stays lit until
                        // hit.
                        if (settings.lightOffMode == 1) {//延时关灯

                            if (session.endTime == 0) {
                                session.endTime = elapsedMs; }
                            if (elapsedMs - session.endTime >= (long) (settings.lightOffTime * 1000.0)) {
                                session.endTime = elapsedMs;
                                //发送关灯码
                                BleDevice _device = bleUtil.findDevice (session.currentRecord.name);
                                if (_device != null) {
                                    byte[] cmd = LummicDevice.buildCommand (0x01, 0x01, 0, 0, null, 0);
                                    _device.writeData (cmd, 100);
                                }
                                session.setMode (GameState.Demoing);
                            }
                        } else {
                            session.endTime = 0;
                        }
                    }
                    // Outside DemoEd, lastTime is cleared so that each new DemoEd phase times its
                    // 200 ms from its own first tick.
                    if (session.mode != GameState.DemoEd) {
                        session.lastTime = 0;
                    }
                }
            }


        }
    }

    /**
     * Returns null for a null or empty list. The index is round(random * 10000) modulo size. For
     * three items and random 0.12345, that is 1235 % 3 = 2, the third item.
     */
    public String pickRandomItem(List<String> data) {
        if (data == null || data.size () == 0) {
            return null;
        }
        final int RANDOM_CHOSN = 10000;
        // 生成一个随机数，用于代表选择概率
        int randomValue = Math.round ((float) (Math.random () * RANDOM_CHOSN));
        // 生成一个随机索引，用于选择元素
        return data.get (randomValue % data.size ()); // 拿到待选择的区域
    }


    /**
     * 同步历史记录
     *
     * @param data 游戏轮次
     */
    private void syncHistoryRecord(List<GameConfigs.GameRound> data) {
        // Rebuilds the whole history from all rounds. Each item set becomes one ThirdBean tagged
        // with its position in its round, holding one AreasBean per session with right, wrong and
        // average times.
        if (data == null || data.isEmpty ()) {
            return;
        }
        List<FirstBean.SecondBean.ThirdBean> list = new ArrayList<> ();
        boolean bNoOk = true;
        for (GameConfigs.GameRound round : data) {
            for (GameConfigs.GameItemSet itemSet : round.itemSets) {
                List<FirstBean.SecondBean.ThirdBean.AreasBean> items;
                items = new ArrayList<> ();
                for (GameConfigs.PlaySession session : itemSet.items) {
                    FirstBean.SecondBean.ThirdBean.AreasBean curData = new FirstBean.SecondBean.ThirdBean.AreasBean ();
                    curData.dType = 0;
                    curData.gmPlyName = session.getDeviceName ();
                    curData.gmOkCount = session.rightCount;
                    curData.gmErCount = session.wrongCount;
                    curData.gmAckSped = session.getAverageTime ();
                    // One session with any right or wrong press is enough to make the record worth
                    // saving.
                    if (curData.gmOkCount + curData.gmErCount > 0) {
                        bNoOk = false; //有没有任何触摸
                    }
                    items.add (curData);
                }
                list.add (new FirstBean.SecondBean.ThirdBean (round.itemSets.indexOf (itemSet), items));
            }
        }
        // Saved only with at least one group, a nonzero duration and some press. gmDurtms is in
        // whole seconds, so a hit in the first second of the first round does not save yet.
        if (!list.isEmpty () && historyRecord.gmDurtms != 0 && !bNoOk) {
            historyRecord.list = list;
            PlayerStore.getInstance ().saveHistoryRecord (ApiClient.userInfo.getUserId (), historyRecord);
        } else {
            new StringBuilder ().append ("onSyncHistoryRecord:  list.size:").append (list.size ()).append ("   gmDurtms:")
                    .append (historyRecord.gmDurtms).append ("ms   isNoTouch:").append (bNoOk);
        }
    }

    private void initHistoryRecord() {
        // Called at the start of each timer run, so a restart begins a new history entry with a
        // fresh start time and an empty list.
        historyRecord.gmType = settings.getGameModel ();
        historyRecord.gmName = settings.getDisplayName (this);
        historyRecord.gmTmieMs = System.currentTimeMillis ();
        historyRecord.gmDurtms = 0L;
        historyRecord.gmCount = settings.rounds;
        historyRecord.gmPlyCnt = settings.countPlayers ();
        historyRecord.list = null;
    }

    @Override
    public void onStateChanged(BleDevice device, BleDevice.ConnectState state) {
        if (device == null) {
            return;
        }
        // On connection, the device is marked as newly paired for onCount's 2000 ms guard and is
        // sent the mode-2 command.
        if (state == BleDevice.ConnectState.Ed) {
            pairStartMs = System.currentTimeMillis ();
            pairingDevice = device;
            device.writeData (LummicDevice.buildSetModeCommand (2), 100);
        }
    }

    @Override
    public void onHeaderClick(RdmPairAdapter2 adapter, RdmPairAdapter2.HeaderViewHolder holder, PlayerGroup2 group, int position, RdmPairAdapter2.ClickType event) {
        RdmPairAdapter2.ClickType ledEvent = RdmPairAdapter2.ClickType.LedOnOff;
    }

    /**
     * Toggles a device's test light from the pairing grid. The checkbox mode flips between 0 and
     * 1. Mode 1 sends the device colour and mode 0 sends no colour, to every MAC listed on that
     * PianoDevice.
     */
    @Override
    public void onItemClick(RdmPairAdapter2 adapter, RdmPairAdapter2.ItemViewHolder holder, PianoDevice device, int position, int index, RdmPairAdapter2.ClickType event) {
        if (device == null) {
            return;
        }
        new StringBuilder ().append ("onlxRdmPairAptHeaderEv: ").append (device.devName).append ("   ev:").append (event);
        lxImg ledSwitch = holder.checkBox;
        int state = ledSwitch.mode != 1 ? 1 : 0;
        ledSwitch.mode = state;
        boolean selected = state == 1;
        ledSwitch.setSel (selected);
        byte[] cmd = LummicDevice.buildCommand (0x01, 0x01, 0x03, 0x02, selected ? device.color : null, 0);
        for (String mac : device.macs) {
            sendBytes (BleUtil.getInstance ().findDevice (mac), cmd);
        }
    }

    /**
     * true means paused. restartButton is visible only while paused.
     */
    private void setStartState(boolean enabled) {
        startPauseButton.setSel (enabled);
        restartButton.setVisibility (startPauseButton.getSel () ? View.VISIBLE : View.GONE);
    }

    private void setPanelVisible(boolean visible) {
        panelContainer.setVisibility (visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A positive value shows the popup or updates its text. Zero or below, -1 included, dismisses
     * it, and the dismiss listener re-enables the buttons.
     */
    private void updateCountdown(long seconds) {
        if (seconds > 0) {
            if (countdownPopup == null || !countdownPopup.isShowing ()) {
                showCountdownPopup (seconds);
            } else {
                if (countdownText != null) {
                    countdownText.setText ("" + seconds);
                }
            }
        } else {
            if (countdownPopup != null) {
                countdownPopup.dismiss ();
            }
        }
    }

    private void refreshPairList() {
        // Rebuilds the pairing grid from playerGroups, which onSetup has already bound to MACs.
        pairAdapter.setItemsFromSections (settings.playerGroups);
        pairAdapter.notifyDataSetChanged ();
    }

    /**
     * Writes "cur/total" and the unit on a second line into the score circle. For 2 of 5 the text
     * is "2/5\n" plus the unit: "2" is drawn at 0.55, "/5" and the line break at 0.40, and the
     * unit at 0.23, with the middle part in the lighter colour.
     */
    private void showStepCount(int cur, int total) {
        String t0 = cur + "", t1 = total + "";
        String unit = getString (R.string.gmOvtype_Tos_unitGmCount);
        String text = String.format (Locale.ENGLISH, "%s/%s\n%s", t0, t1, unit);
        final int i0, i1, i2, i3;
        i0 = 0;
        i1 = text.indexOf ("/");
        i2 = text.indexOf (unit);
        i3 = text.length ();
        Spannable sb = new SpannableStringBuilder (text);
        sb.setSpan (new RelativeSizeSpan (0.55f), i0, i1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置字体大小比例
        sb.setSpan (new RelativeSizeSpan (0.40f), i1, i2, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置字体大小比例
        sb.setSpan (new RelativeSizeSpan (0.23f), i2, i3, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置字体大小比例

        sb.setSpan (new ForegroundColorSpan (-10329502), i0, i1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sb.setSpan (new ForegroundColorSpan (-1436392862), i1, i2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sb.setSpan (new ForegroundColorSpan (-10329502), i2, i3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        scoreLabel.setText (sb);

    }

    /**
     * The state label follows mode. The count label shows cnt against gameOverFrequency, and the
     * time label shows elapsed as mm:ss.cc. For example, 75,430 ms gives "01:15.43", with the
     * hundredths drawn smaller and lighter.
     */
    public final void updateTimeDisplay(StepMode mode, int cnt, long elapsed, long totalTime) {
        int id;
        switch (mode) {
            case Game:
                id = R.string.GmMemory_tmsGmTip;
                break;
            case Sleep:
                id = R.string.GmMemory_tmsTmTip;
                break;
            default:
                id = R.string.GmMemory_prepareTip;
                break;
        }
        stateLabel.setText (getString (id));
        String t0 = cnt + "", t1 = settings.gameOverFrequency + "";
        String text;
        text = String.format (Locale.ENGLISH, "%s/%s%s", t0, t1, getString (R.string.gmOvtype_countTos_unit));

        countLabel.setText (text); //计数

        long mins = (elapsed / (1000 * 60)); //分钟
        long secs = (elapsed / 1000) % 60;
        long mills = elapsed % 1000;
        String time = String.format (Locale.ENGLISH, "%02d:%02d.%02d", (int) mins, (int) secs, (int) (mills / 10));
        final int i0, i1, i2;
        i0 = 0;
        i1 = time.indexOf (".") + 1;
        i2 = time.length ();
        Spannable sb = new SpannableStringBuilder (time);
        sb.setSpan (new RelativeSizeSpan (0.5f), i0, i1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置字体大小比例
        sb.setSpan (new RelativeSizeSpan (0.3f), i1, i2, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置字体大小比例
        sb.setSpan (new ForegroundColorSpan (-10329502), i0, i1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sb.setSpan (new ForegroundColorSpan (-1436392862), i1, i2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        timeLabel.setText (sb);
        // A total of 0 empties the sector. Otherwise it shows the remaining fraction: 12,000 ms
        // into a 30,000 ms game gives 0.6. In Sleep, elapsed is passed as the time left, so the
        // sector fills up instead.
        if (totalTime == 0) {
            sectorSlider.setValue (0);
        } else {
            sectorSlider.setValue (1.0f * (totalTime - elapsed) / (totalTime));
        }
    }

    /**
     * Clears the clock and phase markers for a fresh run. The UI reset is posted because this runs
     * on the timer thread.
     */
    private void resetState() {
        elapsedMs = 0;
        tmsStartMs = 0;
        tmsLastUpdateMs = 0;
        sleepLastUpdateMs = 0;
        sleepStartMs = 0;
        lastRoundUpdateMs = 0;
        tmsElapsedMs = 0;
        touchState = 0;
        currentRound = null;
        uiHandler.post (new Runnable () {
            @Override
            public void run() {
                updateTimeDisplay (StepMode.Nil, 0, 0, 0);
                showStepCount (gameRounds.size (), settings.rounds);
            }
        });

    }

    /**
     * Square popup of 40% of the shorter screen side. restartButton and startPauseButton stay
     * disabled until it is dismissed, so the user cannot pause or restart mid-countdown.
     */
    private void showCountdownPopup(long seconds) {
        FrameLayout rootView = (FrameLayout) getLayoutInflater ().inflate (R.layout.lx_confirm_window, null);
        countdownText = ViewFactory.createTextView (this, rootView, "" + seconds, Color.WHITE, 0, null);
        DisplayMetrics metrics = getResources ().getDisplayMetrics ();
        float screenWidth = metrics.widthPixels, screenHt = metrics.heightPixels;
        float popupSize = Math.min (screenWidth, screenHt) * 0.4f;
        AppUtils.setFrameMargins (0, 0, popupSize, popupSize, countdownText);
        countdownText.setTextSize (TypedValue.COMPLEX_UNIT_PX, popupSize * 0.7f); //游戏切换倒计时
        AppUtils.setRoundBackground (0x80000000, (int) (popupSize * 0.04f),
                -16699552, popupSize * 0.5f, countdownText);

        restartButton.setEnable (false);
        startPauseButton.setEnable (false);
        // A popup that is already showing is dismissed before it is replaced, so only one
        // countdown popup is ever tracked.
        if (countdownPopup != null) {
            if (countdownPopup.isShowing ()) {
                countdownPopup.dismiss ();
            }
        }
        countdownPopup = new PopupWindow (rootView, (int) popupSize, (int) popupSize);
        countdownPopup.setBackgroundDrawable (new ColorDrawable (Color.parseColor ("#00000000")));
        countdownPopup.setFocusable (false);
        countdownPopup.setOutsideTouchable (false);
        countdownPopup.update ();
        countdownPopup.setOnDismissListener (new PopupWindow.OnDismissListener () {
            @Override
            public void onDismiss() {
                restartButton.setEnable (true);
                startPauseButton.setEnable (true);
            }
        });

        int x, y;
        // showAsDropDown anchors at rootView's bottom-left corner. Moving up by the screen height
        // and back down by half the spare height centres the popup when rootView fills the screen.
        x = (int) (screenWidth - popupSize) / 2;
        y = (int) (-screenHt + (screenHt - popupSize) / 2.0f);
        countdownPopup.showAsDropDown (this.rootView, x, y);
    }

    /**
     * Four-row result popup (level, right count, wrong count, then two buttons) of 80% of the
     * shorter side in width. The listener receives 1 for the over button and 0 for cancel,
     * together with memoryPopup.
     */
    public final void showMemoryPopup(int maxLevel, int okCount, int errCount, OnPickListener listener) {
        FrameLayout rootView = (FrameLayout) getLayoutInflater ().inflate (R.layout.lx_confirm_window, null);
        FrameLayout content = ViewFactory.createFrame (this, rootView, -1);
        TextView levelView = ViewFactory.createButtonText (this, content, "" + maxLevel, -1945533, -1945533, 0, null);
        TextView levelLabel = ViewFactory.createButtonText (this, content, getString (R.string.GmMemory_MaxLeveTxt), -10329502,
                -10329502, 0, null);
        TextView okView = ViewFactory.createButtonText (this, content, "" + okCount, -10329502, -10329502, 0, null);
        TextView okLabel = ViewFactory.createButtonText (this, content, getString (R.string.GmMemory_OkTxt), -10329502, -10329502,
                0, null);
        TextView errView = ViewFactory.createButtonText (this, content, "" + errCount, -10329502, -10329502, 0, null);
        TextView errLabel = ViewFactory.createButtonText (this, content, getString (R.string.GmMemory_ErrTxt), -10329502, -10329502,
                0, null);
        TextView overButton = ViewFactory.createButtonText (this, content, getString (R.string.GmMemory_GmInFoViewOverBtn), -10329502,
                -2141035934, 0, new View.OnClickListener () {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPick (memoryPopup, 1);
                        }
                    }
                });
        TextView cancelButton = ViewFactory.createButtonText (this, content, getString (R.string.GmMemory_GmInFoViewCancelBtn),
                -10329502, -2141035934, 0, new View.OnClickListener () {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPick (memoryPopup, 0);
                        }
                    }
                });
        FrameLayout hLine = ViewFactory.createFrame (this, content, -2140772762);
        FrameLayout vLine = ViewFactory.createFrame (this, content, -2140772762);
        DisplayMetrics metrics = getResources ().getDisplayMetrics ();
        float screenWidth = metrics.widthPixels, screenHt = metrics.heightPixels;
        // Each row is 6% of screen height. The divider lines sit at the top of the button row,
        // with the vertical one inset by 15% of a row at each end.
        float rowHeight = screenHt * 0.06f;
        float lineGap = rowHeight * 0.15f;
        float popupWidth = Math.min (screenWidth, screenHt) * 0.8f;
        float popupHeight = rowHeight * 4.0f;
        float halfWidth = popupWidth * 0.5f;
        float radius = rowHeight * 0.2f;
        AppUtils.setFrameMargins (halfWidth, 0, halfWidth, rowHeight, levelView);
        AppUtils.setFrameMargins (0, 0, halfWidth, rowHeight, levelLabel);
        float rowY = rowHeight + 0.0f;
        AppUtils.setFrameMargins (halfWidth, rowY, halfWidth, rowHeight, okView);
        AppUtils.setFrameMargins (0, rowY, halfWidth, rowHeight, okLabel);
        rowY += rowHeight;
        AppUtils.setFrameMargins (halfWidth, rowY, halfWidth, rowHeight, errView);
        AppUtils.setFrameMargins (0, rowY, halfWidth, rowHeight, errLabel);
        rowY += rowHeight;
        AppUtils.setFrameMargins (0, rowY, halfWidth, rowHeight, overButton);
        AppUtils.setFrameMargins (halfWidth, rowY, halfWidth, rowHeight, cancelButton);
        float lineY = popupHeight - rowHeight;
        AppUtils.setFrameMargins (0, lineY, popupWidth, 1.0f, hLine);
        AppUtils.setFrameMargins (halfWidth, lineY + lineGap, 1.0f, rowHeight - lineGap * 2.0f, vLine);
        levelView.setTextSize (TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.5f);
        float textSize = rowHeight * 0.3f;
        levelLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
        okView.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
        okLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
        errView.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
        errLabel.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
        float buttonTextSize = rowHeight * 0.33f;
        overButton.setTextSize (TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        cancelButton.setTextSize (TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        AppUtils.setFrameMargins (0, 0, popupWidth, popupHeight, content);
        AppUtils.setRoundBackground (-1, 1, -2140772762, radius, content);
        if (memoryPopup != null && memoryPopup.isShowing ()) {
            memoryPopup.dismiss ();
        }
        // Focusable and touchable outside, unlike the countdown popup, so it takes input.
        memoryPopup = new PopupWindow (rootView, (int) popupWidth, (int) popupHeight);
        memoryPopup.setBackgroundDrawable (new ColorDrawable (Color.parseColor ("#00000000")));
        memoryPopup.setFocusable (true);
        memoryPopup.setOutsideTouchable (true);
        memoryPopup.update ();
        memoryPopup.setOnDismissListener (new PopupWindow.OnDismissListener () {
            @Override
            public void onDismiss() {
            }
        });
        memoryPopup.showAsDropDown (this.rootView, (int) (screenWidth - popupWidth) / 2,
                (int) (-screenHt + (screenHt - popupHeight) / 2.0f));
    }

    public interface OnDoneCallback {
        void onDone();
    }


    /**
     * For each found device: the toMaster mode command first, then a command carrying the preset
     * value.
     */
    private void sendPresetToAll(int preset) {
        byte[] toMaster = LummicDevice.buildSetModeCommand (0);
        for (String mac : devices) {
            BleDevice dev = bleUtil.findDevice (mac);
            if (dev == null) {
                continue;
            }
            byte[] cmd = LummicDevice.buildCommand (0x01, 0x01, 0x01, 0x02, null, preset); //预设
            dev.writeData (toMaster, 100);
            dev.writeData (cmd, 100);
        }
    }

    /**
     * Lights every found device with the given colour, or with no colour when null, and then sends
     * the mode-2 command.
     */
    private void sendToAll(ColorOption color) {
        byte[] toSlave = LummicDevice.buildSetModeCommand (2);
        for (String mac : devices) {
            BleDevice dev = bleUtil.findDevice (mac);
            if (dev == null) {
                continue;
            }
            byte[] cmd = LummicDevice.buildCommand (0x01, 0x01, 0x01, 0x02, color, 0);
            dev.writeData (cmd, 100);
            dev.writeData (toSlave, 100);
        }
    }

    /**
     * Sends the mode-2 command and then the light-off command to every found device.
     */
    private void sendStopToAll() {
        byte[] toSlave = LummicDevice.buildSetModeCommand (2);
        for (String mac : devices) {
            BleDevice dev = bleUtil.findDevice (mac);
            if (dev == null) {
                continue;
            }
            byte[] cmd = LummicDevice.buildCommand (0x01, 0x01, 0, 0x02, null, 0); //关灯
            dev.writeData (toSlave, 100);
            dev.writeData (cmd, 100);
        }
    }


    /**
     * Always stops any running thread first, so a restart gets a fresh TimerThread with its own
     * lastTickMs.
     */
    private void startTimer() {
        stopTimer ();
        if (timer == null) {
            timer = new TimerThread ();
            timer.start ();
        }
    }

    /**
     * The flag ends the loop and the interrupt breaks the 10 ms sleep, so the thread finishes soon
     * and runs its final history sync.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.stopped = true;
            timer.interrupt ();
            timer = null;
        }
    }

    /**
     * The reset value is at least 1. Every found device gets the command built with the level-0
     * light, and onDone runs on the main looper after reset * 400 ms: 2 gives 800 ms.
     */
    public final void startPairing(int reset, OnDoneCallback onDone) {
        this.doneCallback = onDone;
        reset = Math.max (1, reset);
        ColorOption color = GameConfigs.findLightByLevel (0);
        for (String mac : devices) {
            BleDevice dev = bleUtil.findDevice (mac);
            if (dev == null) {
                continue;
            }

            byte[] cmd = LummicDevice.buildCommand (0x01, 0x02, reset, 0x02, color, 0); //配对指令
            dev.writeData (cmd, 100);
        }

        uiHandler.removeCallbacks (timeoutRunnable);
        // Removing first means only the most recent request's callback fires.
        uiHandler.postDelayed (timeoutRunnable, reset * 400); //触发回调
    }

    /**
     * Same timing as startPairing, but the caller chooses the colour and sound uid. At round end
     * it is called with 2, the level-0 light and uid 0.
     */
    public final void startGameCheck(int reset, ColorOption color, int led, OnDoneCallback onDone) {
        this.doneCallback = onDone;
        reset = Math.max (1, reset);
        for (String mac : devices) {
            BleDevice dev = bleUtil.findDevice (mac);
            if (dev == null) {
                continue;
            }

            byte[] cmd = LummicDevice.buildCommand (0x01, 0x02, reset, 0x02,
                    color, led);
            dev.writeData (cmd, 100);
        }

        uiHandler.removeCallbacks (timeoutRunnable);
        uiHandler.postDelayed (timeoutRunnable, reset * 400); //触发回调
    }


    /**
     * stepMode changes at once on the calling thread, while the panel visibility follows on the
     * main looper: the pairing views appear only in Pair, and the timer panel in every other step.
     */
    public final void setStepMode(StepMode mode) {
        stepMode = mode;
        new StringBuilder ().append ("onSetStepMode: ").append (mode);
        uiHandler.post (new Runnable () {
            @Override
            public void run() {
                pairCompleteView.setVisibility (mode == StepMode.Pair ? View.VISIBLE : View.GONE);
                stepTipContainer.setVisibility (mode == StepMode.Pair ? View.VISIBLE : View.GONE);
                timerContainer.setVisibility (mode != StepMode.Pair ? View.VISIBLE : View.GONE);
            }
        });
        // Each step clears the marker its tick block uses to detect its first tick, so re-entering
        // a step restarts it.
        switch (mode) {
            case Nil://未开始
                break;
            case Sleep://wait
                sleepStartMs = 0;
                break;
            case Pair://准备
                break;
            case Touch://点击开始
                touchState = 0;
                break;
            case TmSec://倒计时
                tmsStartMs = 0;
                break;
            // Entering Game sends the no-colour command to all devices. A round that already
            // exists gets its start time set, and a start still at 0 falls back to the current
            // elapsedMs.
            case Game://游戏
                sendToAll (null);
                if (currentRound != null) {
                    currentRound.setStartTime (elapsedMs);
                    if (currentRound.startTime == 0) {
                        currentRound.startTime = elapsedMs;
                        currentRound.elapsedTime = 0;
                    }
                    new StringBuilder ().append ("开始游戏:").append (settings.lightOffMode == 1 ? ("延迟" + settings.lightOffTime) : "拍击");
                }
                break;
        }

    }

    /**
     * Steps the game moves through: idle, pairing, the touch-to-start handshake, the countdown,
     * the pause between rounds, and play.
     */
    public enum StepMode {
        Nil, //闲置状态
        Pair,
        Touch,
        TmSec,
        Sleep,
        Game;

    }

    public enum DemoMode {
        Sleep,
        Demo;
    }


    /**
     * Game clock thread. It picks the opening step and then polls every 10 ms, passing the
     * unpaused wall-clock gap to onTimerTick.
     */
    public class TimerThread extends Thread {
        public boolean stopped = false;
        public long lastTickMs = 0L;

        @Override
        public void run() {
            initHistoryRecord ();
            resetState ();
            // Only the first run of the activity shows pairing. A restart goes straight to the
            // configured start step.
            if (firstPair) {
                firstPair = false;
                setStepMode (StepMode.Pair);
            } else {
                setStepMode (touchBegin ? StepMode.Touch : StepMode.TmSec);
            }
            while (!stopped) {
                try {
                    Thread.sleep (10);
                } catch (InterruptedException ignored) {
                    break;
                }
                // While paused, lastTickMs is not updated. A pause of 3 s then gives a gap of
                // about 3010 ms, which is cut to 0, while a 300 ms pause is counted as game time.
                if (!startPauseButton.getSel ()) {
                    long now = System.currentTimeMillis ();
                    long deltaMs = now - lastTickMs;
                    lastTickMs = now;
                    if (deltaMs < 0 || deltaMs > MAX_TICK_DELTA_MS) {
                        deltaMs = 0;
                    }

                    onTimerTick (deltaMs);

                }
            }
            // Runs after the loop ends, whether by the stopped flag or an interrupt, so the last
            // state of the rounds is saved if the save rules allow.
            syncHistoryRecord (gameRounds);
        }
    }

    /**
     * Callback for showMemoryPopup's buttons: 1 for over and 0 for cancel.
     */
    public interface OnPickListener {
        void onPick(PopupWindow popup, int result);
    }


    /**
     * ListView adapter over the shared gameRounds list, one row per round. Rows are reused through
     * a GmItemHolder kept in the view's tag.
     */
    public static class GmItemAdapter extends BaseAdapter {

        public static final String TAG = "lxGmItApt";
        public Context context = null;
        public LayoutInflater inflater = null;
        public List<GameRound> items = null;
        /**
         * Row height basis in pixels. onSizeChanged sets it to five title-bar heights before rows
         * are bound.
         */
        public int itemSize = 60;

        public GmItemAdapter(Context context, List<GameRound> data) {
            super ();
            this.context = context;
            this.inflater = LayoutInflater.from (context);
            this.items = data;
        }

        public void setItemSize(float itemSize) {
            this.itemSize = (int) itemSize;
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size ();
        }

        @Override
        public Object getItem(int i) {
            if (items == null || i < 0 || i >= items.size ()) {
                return null;
            }
            return items.get (i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reused views keep their holder. The holder's width was read from the list when it was
         * created and its itemSize was fixed then, so only the data is rebound.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GmItemHolder holder;
            View returnView = view;
            if (view == null) {
                holder = new GmItemHolder (context, viewGroup, itemSize);
                returnView = holder.rootLayout;
                returnView.setTag (holder);
            } else {
                holder = (GmItemHolder) view.getTag ();
            }
            if (i >= 0 && i < items.size ()) {
                Object tmp = getItem (i);
                if (tmp instanceof GameRound) {
                    holder.bind ((GameRound) tmp);
                }
            }
            return returnView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * One round row: an index badge, the round time, a chart of all groups, and below it a
         * title per group followed by one cell per session.
         */
        public static class GmItemHolder {
            public Context context = null;
            public ViewGroup rootLayout = null;
            public TextView indexView = null, timeView = null;
            public final List<PianoDevice> pianoDevices = new ArrayList<> ();
            public final List<GmGroupHolder> groupHolders = new ArrayList<> ();
            public lxLineChartView chart = null;
            public float itemSize = 0;
            public GameRound round = null;
            public float width = 0;

            public GmItemHolder(@NonNull Context context, ViewGroup outView, float itemSize) {
                super ();
                this.context = context;
                this.itemSize = itemSize;
                // The width is taken from the parent list once. All later layout in this holder
                // uses it.
                this.width = outView.getWidth ();
                rootLayout = new FrameLayout (this.context);
                indexView = ViewFactory.createTextView (context, rootLayout, null, -10329502,
                        0, null);
                timeView = ViewFactory.createTextView (context, rootLayout, null, -10329502,
                        0, null);
                chart = lxLineChartView.create (context, rootLayout);
            }

            /**
             * Stacks the row from itemSize. With itemSize 650: margin 19.5, edge 65 and
             * chartHeight 273. Each group adds an edge-high title and each session a 273-high cell
             * plus a margin gap. The final startY becomes the row height.
             */
            public final void layoutItem() {
                float padding, margin, edge, chartHeight;
                margin = itemSize * 0.03f;
                edge = itemSize * 0.1f;
                padding = margin;
                chartHeight = (itemSize - margin * 2 - edge) / 4.0f; //上下各一个

                chartHeight *= 2.0f;
                float itemWidth = width;

                AppUtils.setRoundBackground (0xFFFFFFFF, 0, 0,
                        chartHeight * 0.125f, rootLayout);

                indexView.setTextSize (TypedValue.COMPLEX_UNIT_PX, edge * 0.5f);
                timeView.setTextSize (TypedValue.COMPLEX_UNIT_PX, edge * 0.7f);
                ViewFactory.setBounds (margin, margin, edge, edge, indexView);
                ViewFactory.setBounds (margin + edge, margin, itemWidth - padding * 2.0f - edge * 2.0f, edge, timeView);

                ViewFactory.setBounds (margin, margin + edge, itemWidth - padding * 2.0f, chartHeight, chart);

                AppUtils.setRoundBackground (0x20000000, 0, 0,
                        edge * 0.5f, indexView);

                float startY = margin + edge + chartHeight;
                for (GmGroupHolder groupHolder : groupHolders) {
                    groupHolder.layoutGroup (margin, startY, itemWidth - margin * 2, edge, padding);
                    startY += edge;
                    for (GmAreaHolder areaHolder : groupHolder.areaHolders) {
                        areaHolder.layoutCell (margin, startY,
                                itemWidth - margin * 2, chartHeight, padding);
                        startY += margin + chartHeight;
                    }
                }
                AppUtils.setLayoutSize (0, 0, width, startY, rootLayout);
            }

            //填充数据
            public void bind(GameRound data) {
                // Holders are created on demand and reused across rounds. Extras beyond the
                // current counts are removed from the layout but kept in the lists.
                if (data == null) {
                    return;
                }
                this.round = data;
                indexView.setText (this.round.roundIndex + 1 + "");

                long tmp = round.elapsedTime;
                long mins = (tmp / (1000 * 60)); //分钟
                long secs = (tmp / 1000) % 60;
                long mills = tmp % 1000;
                String time = String.format (Locale.ENGLISH, "%02d:%02d.%02d", (int) mins, (int) secs, (int) (mills / 10));
                int i0, i1, i2;
                i0 = 0;
                i1 = time.indexOf (".") + 1;
                i2 = time.length ();
                Spannable sb = new SpannableStringBuilder (time);
                sb.setSpan (new RelativeSizeSpan (1f), i0, i1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置字体大小比例
                sb.setSpan (new RelativeSizeSpan (0.6f), i1, i2, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置字体大小比例

                sb.setSpan (new ForegroundColorSpan (-10329502), i0, i1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                sb.setSpan (new ForegroundColorSpan (-1436392862), i1, i2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                timeView.setText (sb);
                chart.setAryGpList (this.round.itemSets);


                // Groups and cells follow the round's item sets and their sessions by position, so
                // rebinding a row to a larger round adds holders and a smaller one detaches the
                // surplus.
                for (int i = 0; i < this.round.itemSets.size (); i++) {
                    GameItemSet itemSet = this.round.itemSets.get (i);
                    if (i >= groupHolders.size ()) {
                        groupHolders.add (new GmGroupHolder (context, rootLayout));
                    }

                    GmGroupHolder groupHolder = groupHolders.get (i);

                    groupHolder.bind (context, itemSet, i);

                    for (int j = 0; j < itemSet.items.size (); j++) {
                        PlaySession item = itemSet.items.get (j);
                        if (j >= groupHolder.areaHolders.size ()) {
                            groupHolder.areaHolders.add (new GmAreaHolder (context, rootLayout));
                        }
                        groupHolder.areaHolders.get (j).bind (context, item);
                    }

                    // 多出的单元从布局中移除
                    for (int j = groupHolder.areaHolders.size () - 1; j >= itemSet.items.size (); j--) {
                        // Cells are removed from the end backwards, down to the current session
                        // count.
                        groupHolder.areaHolders.get (j).removeFromParent (rootLayout);
                    }
                }


                // Surplus group titles are removed from the end backwards as well.
                for (int i = groupHolders.size () - 1; i >= this.round.itemSets.size (); i--) {
                    groupHolders.get (i).removeFromParent (rootLayout);
                }

                layoutItem ();
            }
        }

        /**
         * One session's cell: name, last reaction and right count on the top row, matches, average
         * reaction and wrong count on the bottom row.
         */
        public static class GmAreaHolder {
            public PlaySession session = null;
            public ViewGroup container = null;
            public TextView nameView = null;
            public TextView hitView = null;
            public TextView okView = null;
            public TextView errView = null;
            public TextView reactionView = null;
            public TextView avgView = null;
            public lxDiyBgView colorView = null;

            public GmAreaHolder(@NonNull Context context, ViewGroup rootLayout) {
                super ();
                container = ViewFactory.createFrame (context, rootLayout, 0);
                nameView = ViewFactory.createTextView (context, container, null,
                        -10329502, 0, null);
                hitView = ViewFactory.createTextView (context, container, null,
                        -10329502, 0, null);
                okView = ViewFactory.createTextView (context, container, null,
                        -10329502, 0, null);
                errView = ViewFactory.createTextView (context, container, null,
                        -10329502, 0, null);
                reactionView = ViewFactory.createTextView (context, container, null,
                        -10329502, 0, null);
                avgView = ViewFactory.createTextView (context, container, null,
                        -10329502, 0, null);
                colorView = lxDiyBgView.create (context, container);
                colorView.setVisibility (View.GONE);
            }

            /**
             * Detaches the text views from the container and then the container from the row. A
             * null row leaves everything attached.
             */
            public void removeFromParent(ViewGroup rootVit) {
                if (rootVit == null) {
                    return;
                }

                container.removeView (nameView);
                container.removeView (hitView);
                container.removeView (okView);
                container.removeView (errView);
                container.removeView (reactionView);
                container.removeView (avgView);

                rootVit.removeView (container);
            }

            public final void layoutCell(float x, float y, float w, float h, float p) {
                float height = h / 2.0f;
                // Three equal columns across the width less two paddings, and two rows of half the
                // height each. The colour marker gets zero width.
                float width = (w - 0 - p * 2.0f) / 3.0f;
                float textSize = 0.3f * height;

                nameView.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
                hitView.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
                okView.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
                errView.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
                reactionView.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
                avgView.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);

                float tmpX = p + 0;
                ViewFactory.setBounds (x, y, w, h, container);
                colorView.radius = height * 0.25f;
                ViewFactory.setBounds (0, 0, 0, h, colorView);
                ViewFactory.setBounds (tmpX, 0, width, height, nameView);
                ViewFactory.setBounds (tmpX + p + width, 0, width, height, reactionView);
                ViewFactory.setBounds (tmpX + p + width + p + width, 0, width, height, okView);
                ViewFactory.setBounds (tmpX, 0 + height, width, height, hitView);
                ViewFactory.setBounds (tmpX + p + width, 0 + height, width, height, avgView);
                ViewFactory.setBounds (tmpX + p + width + p + width, 0 + height, width, height, errView);

                AppUtils.setRoundBackground (0xFFF2F2F2, 0, 0, 0.25f * height, container);
            }

            /**
             * Reaction and average times are shown in seconds with two decimals, 1234 ms as
             * "1.23s", and as "N/A" when not above 0. The name takes the session's colour.
             */
            public void bind(@NonNull Context context, PlaySession session) {
                if (session == null) {
                    return;
                }
                this.session = session;
                colorView.setColor (session.device.markColor);
                long reactTime = session.getLastRecordTime ();
                String reactionVal = reactTime > 0 ? String.format (Locale.ENGLISH, "%.2fs", session.getLastRecordTime () / 1000.0f) : "N/A";
                String reactionVal1 = session.getAverageTime () > 0 ? String.format (Locale.ENGLISH, "%.2fs", session.getAverageTime () / 1000.0f) : "N/A";
                nameView.setText (session.getDeviceName ());

                nameView.setTextColor (session.color);

                setSpannedText (reactionView, reactionVal, context.getString (R.string.GmListen_reaction));
                setSpannedText (okView, "" + session.rightCount, context.getString (R.string.GmMemory_OkTxt));
                setSpannedText (hitView, "" + session.matchCount, context.getString (R.string.offledtype_Hit));
                setSpannedText (avgView, reactionVal1, context.getString (R.string.GmListen_reaction_vag));
                setSpannedText (errView, "" + session.wrongCount, context.getString (R.string.GmMemory_ErrTxt));
            }

            /**
             * Draws the value above the label: the value at 1.25 size in the dark colour, the
             * label at 0.8 size in the lighter one. A null or empty label becomes "".
             */
            public final void setSpannedText(TextView view, String txt, String txt1) {
                if (view == null) {
                    return;
                }
                if (TextUtils.isEmpty (txt1)) {
                    txt1 = "";
                }
                String tmp = String.format (Locale.ENGLISH, "%s\n%s", txt, txt1);
                int i0, i1, i2;
                i0 = 0;
                i1 = tmp.indexOf (txt1);
                i2 = tmp.length ();
                Spannable sb = new SpannableStringBuilder (tmp);
                sb.setSpan (new RelativeSizeSpan (1.25f), i0, i1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置字体大小比例
                sb.setSpan (new RelativeSizeSpan (0.8f), i1, i2, Spannable.SPAN_INCLUSIVE_INCLUSIVE); //设置字体大小比例
                sb.setSpan (new ForegroundColorSpan (-10329502), i0, i1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                sb.setSpan (new ForegroundColorSpan (-1436392862), i1, i2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                view.setText (sb);
            }


        }

        /**
         * Group title line placed above each group's session cells in a round row.
         */
        public static class GmGroupHolder {
            public final List<GmAreaHolder> areaHolders = new ArrayList<> ();
            public GameItemSet itemSet = null;
            public TextView titleView = null;

            public GmGroupHolder(@NonNull Context context, ViewGroup rootLayout) {
                super ();
                this.titleView = ViewFactory.createTextView (context, rootLayout, null,
                        -2141035934, -1, null);
            }

            public void removeFromParent(ViewGroup rootVit) {
                if (rootVit == null) {
                    return;
                }
                rootVit.removeView (titleView);
            }

            public final void layoutGroup(float x, float y, float w, float h, float p) {
                titleView.setTextSize (TypedValue.COMPLEX_UNIT_PX, h * 0.5f);
                ViewFactory.setBounds (p, y, w - p * 2.0f, h, titleView);
            }

            //填充数据
            public void bind(@NonNull Context context, GameItemSet itemSet, int index) {
                if (itemSet == null) {
                    return;
                }
                this.itemSet = itemSet;
                // The title format string receives the 1-based group position.
                titleView.setText (String.format (Locale.ENGLISH, context.getString (R.string.proup_title_txt), index + 1));
            }
        }

    }


}
