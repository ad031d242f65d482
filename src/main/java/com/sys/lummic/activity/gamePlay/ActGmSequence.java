/*
 * Runs a timed light-sequence game over BLE devices. onSetup reads three things from the intent:
 * the touch flag, the device address list and a JSON config. It hands the addresses to the
 * configured pairs and builds a pairing screen and a play screen. A TimerThread started in
 * onCreate (and again on restart) resets the clocks, picks the first step, then calls onTick every
 * 10 ms with the elapsed delta unless the pause button is selected. onTick drives stepMode through
 * Touch, the TmSec countdown, Game and the Sleep gap between rounds, lighting one device per
 * session at a time; onCount scores presses and onNotify ends a demo wait early. The timer thread,
 * BLE callbacks and UI thread all touch stepMode, currentRound, elapsedMs and the session states,
 * while rounds is changed or copied under a lock on itself and UI changes are posted to the main
 * looper.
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

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GameConfigs.PlayerGroup2;
import unnamed.GameConfigs.ColorOption;
import unnamed.GameConfigs.GameItemSet;
import unnamed.GameConfigs.GameRound;
import unnamed.GameConfigs.GameState;
import unnamed.GameConfigs.PianoDevice;
import unnamed.GameConfigs.PlayerGroup;
import unnamed.GameConfigs.PlaySession;
import unnamed.GameConfigs.PressRecord;
import unnamed.GameConfigs.StepModeConfig;
import unnamed.GridSpaceDecoration;
import com.bumptech.glide.Glide;
import unnamed.LummicDevice;
import androidx.annotation.NonNull;
import unnamed.PairListAdapter2;
import unnamed.SpanSizeLookup;
import unnamed.PlayerStore;
import unnamed.ViewFactory;

/**
 * The activity is its own click listener for the back, restart, pause and confirm buttons, and its
 * own BLE callback and press listener; onResume registers it with BleUtil and onPause clears both
 * registrations.
 */
public class ActGmSequence extends ActBasic
        implements View.OnClickListener, BleDevice.BleCallback, BleDevice.CountListener {
    public static final String TAG20 = "ActGmSequence";
    /**
     * Extras read in onSetup: a boolean choosing whether play starts with the Touch step, the
     * config as a JSON string for StepModeConfig.parseJson, and an ordered address list whose
     * order decides which pair and slot each device gets.
     */
    public static final String EXTRA_TOUCH_BEGIN = "bTouchBigin";
    public static final String EXTRA_PIANO_CFG = "GmPianoCfg";
    public static final String EXTRA_DEV_LIST = "DevList";
    public static final float DEFAULT_TIMEOUT_SEC = 90.0F;
    public static final int COLOR_DARK = -12285884;
    public static final int COLOR_BLUE = -16755854;
    public static final int COLOR_CREAM = -3044244;
    public static final int DEFAULT_PAIR_COUNT = 2;
    /**
     * Length of the TmSec countdown, checked about every 100 ms. onTick shows (4000 - elapsed) /
     * 1000 in the popup: 4 on the first tick, 3 from 1 ms, 2 from 1001 ms, 1 from 2001 ms; from
     * 3001 ms the quotient is 0, which closes the popup, and Game begins at 4000 ms.
     */
    public static final long SLEEP_TOTAL_MS = 4000L;
    /**
     * Largest tick delta the TimerThread loop accepts; a negative delta or one over 500 ms becomes
     * 0 and onTick ignores it, so a stall, a clock change or a pause does not advance elapsedMs in
     * one jump.
     */
    public static final long TICK_MAX_MS = 500L;

    public BleUtil bleUtil = BleUtil.getInstance();
    /**
     * Filled from the intent JSON in onSetup; its playerGroups are passed to the pairing grid and
     * to each GameRound created in onTick, and its gameOverModel, timings and delay settings steer
     * onTick.
     */
    public final StepModeConfig config = new StepModeConfig();
    /**
     * Device addresses in intent order; every broadcast loop (demo, countdown, teardown) walks
     * this list and skips addresses BleUtil cannot find.
     */
    public final ArrayList<String> devList = new ArrayList<>();
    public boolean touchMode = false;
    public ViewGroup rootView = null;
    public lxImg backButton = null;
    public TextView titleView = null;
    public TextView confirmButton = null;
    public ViewGroup pairPanel = null;
    public TextView subTitleView = null;
    public RecyclerView recyclerView = null;
    public PairListAdapter2 gridAdapter = null;
    public ViewGroup panelLayout = null;
    public lxSectorSldV sectorSlider = null;
    public TextView statusText = null;
    public TextView timerText = null;
    public TextView roundText = null;
    public TextView scoreText = null;
    public TextView stepText = null;
    public TextView nameText = null;
    public lxImg restartButton = null;
    public lxImg pauseButton = null;
    public ListView roundListView = null;
    public RoundListAdapter roundAdapter = null;
    /**
     * Played rounds, newest first because onTick inserts at index 0. Writers and copies lock on
     * the list itself; the adapter and the history sync iterate copies so the timer thread can
     * keep adding rounds.
     */
    public final List<GameRound> rounds = new ArrayList<>();
    public ViewGroup pausePanel = null;
    public ImageView startImage = null;
    /**
     * History entry for this play session: fillRecord resets its header when a timer thread
     * starts, onTick keeps gmDurtms at the current round's elapsed whole seconds, and
     * onSyncHistoryRecord attaches the per-area results before saving.
     */
    public FirstBean.SecondBean historyRecord = new FirstBean.SecondBean();
    /**
     * One decoration reused on every size change; onSizeChanged removes it before adding it again
     * so the spacing is not applied twice.
     */
    public final GridSpaceDecoration itemDecoration = new GridSpaceDecoration(0, 0);

    /**
     * Receives taps from the pairing grid. A child holder tag means a pair row: tapping its light
     * icon toggles the icon mode between 1 and 0 and sends the matching command to every address
     * of the pair's player. An ItemCell tag means a single device cell, which gets one command
     * built with the level-0 colour and the light-off ring uid.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View lxview) {
            Object tag = lxview.getTag();
            if (tag instanceof PairListAdapter2.ChildViewHolder) {
                PairListAdapter2.ChildViewHolder holder = (PairListAdapter2.ChildViewHolder) tag;
                lxImg lightIcon = holder.lightIcon;
                if (lxview == lightIcon) {
                    boolean status = (lightIcon.mode != 1);
                    lightIcon.mode = status ? 1 : 0;
                    lightIcon.setSel(status);
                    // Turning on sends the level-0 colour with the light-off ring uid; turning off
                    // sends a null colour and 0, with the other arguments unchanged.
                    byte[] packet = LummicDevice.buildCommand(1, 1, 0, 2, status ? GameConfigs.findLightByLevel(0) : null,
                            status ? config.lightOffRing.uid : 0);
                    PianoDevice piano = holder.pair.player;
                    // The icon has already flipped by this point, so for a pair without a player
                    // the visible state changes while no device is written.
                    if (piano == null) {
                        return;
                    }
                    for (String mac : piano.macs) {
                        BleDevice bleDevice = BleUtil.getInstance().findDevice(mac);
                        if (bleDevice != null) {
                            bleDevice.writeData(packet, 200L);
                        }
                    }
                }
            } else if (tag instanceof PairListAdapter2.ItemCell) {
                PairListAdapter2.ItemCell holder = (PairListAdapter2.ItemCell) tag;
                if (lxview == holder.container) {
                    BleDevice dev = BleUtil.getInstance().findDevice(holder.getName());
                    if (dev != null) {
                        dev.writeData(LummicDevice.buildCommand(1, 2, 3, 2, GameConfigs.findLightByLevel(0),
                                config.lightOffRing.uid), 200L);
                    }
                }
            }
        }
    };

    public PopupWindow memoryPopup = null;
    public TextView countdownText = null;
    public PopupWindow countdownPopup = null;
    public PlayCallback playCallback = null;
    /**
     * Shared completion timer for startCountdownPlay and startSendCountdown; each call removes the
     * pending post and stores its own callback in playCallback, so only the latest call's callback
     * runs when the delay ends.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (playCallback != null) {
                playCallback.onPlayFinished();
            }
        }
    };
    public float circleSize = 100.0F;
    /**
     * Set by onStateChanged when a device connects; onCount drops presses from that same device
     * for 2000 ms afterwards and clears both fields on the first press that arrives later.
     */
    public long lastRespTime = 0L;
    public BleDevice lastRespDevice = null;
    // true until the first pairing step has been entered
    public boolean canTouch = true;
    public TimerThread timerThread = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Game clock in milliseconds, the sum of accepted tick deltas since resetGame. Round, session,
     * countdown and gap timings are all measured against it rather than wall time, so paused time
     * is not counted.
     */
    public long elapsedMs = 0L;
    /**
     * Wait before each demo light in Game, chosen once when a round is created from
     * config.lightDelayMode and compared with the time since the session's endTime.
     */
    public long demoDelayMs = 0L;
    /**
     * Per-step markers: a zero start value tells onTick the step has just been entered, and
     * setStepMode zeroes the matching one so each step starts fresh.
     */
    public long tmSecStartMs = 0L;
    public long tmSecLastTickMs = 0L;
    public long sleepLastTickMs = 0L;
    public long sleepStartMs = 0L;
    public long lastUiUpdateMs = 0L;
    public long tmSecRemainMs = 0L;
    /**
     * Progress of the Touch step: 0 not started, 1 start panel shown and devices lit, 2 presses
     * accepted (set 1000 ms later on the main thread), 3 a press arrived and TmSec was entered.
     */
    public int touchState = 0;
    public GameRound currentRound = null;
    /**
     * Current phase, changed only through setStepMode, which is called from the timer thread, from
     * onCount and from button clicks.
     */
    public StepMode stepMode = StepMode.Nil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = TAG20;
        super.onCreate(savedInstanceState);
        // The new thread first resets the record and clocks and then picks Pair or the play step,
        // so the step machine starts as soon as the activity is created.
        startTimerThread();
    }

    /**
     * Reads the launch extras, fills config and devList, binds addresses to pair slots and builds
     * both screens; sizes are applied later in onSizeChanged.
     */
    @Override
    public void onSetup() {
        Intent intent = getIntent();
        touchMode = intent.getBooleanExtra(EXTRA_TOUCH_BEGIN, false);
        ArrayList<String> macList = intent.getStringArrayListExtra(EXTRA_DEV_LIST);
        devList.clear();
        // With no list, devList stays empty, no pair gets an address, and every later device write
        // loop does nothing.
        if (macList != null && macList.size() > 0) {
            devList.addAll(macList);
        }
        new StringBuilder().append("onInitView: ").append(macList);
        String cfgJson = intent.getStringExtra(EXTRA_PIANO_CFG);
        try {
            // A missing or malformed config string throws inside this block and is caught, so
            // config keeps the values it had before parsing.
            int parseResult = config.parseJson(new JSONObject(cfgJson));
            Locale locale = Locale.ENGLISH;
            String.format(locale, "onInitView src: [%d]:%s", Integer.valueOf(parseResult), cfgJson);
            String.format(locale, "onInitView  dc: [%d]:%s", Integer.valueOf(parseResult), config.toJson().toString());
        } catch (Exception e) {
        }
        // hand out the device addresses to the pairs in order, one per slot
        int devIndex = 0;
        for (PlayerGroup group : config.playerGroups) {
            for (PlayerGroup2 pair : group.items) {
                // Earlier assignments are cleared so running setup again does not append
                // duplicates.
                pair.player.macs.clear();
                // Each player takes devCount consecutive addresses from devList. With devCount 2
                // for two pairs and addresses A, B, C, the first pair gets A and B; the second
                // gets C and then stops because the list is exhausted. An empty string stops the
                // slot loop the same way.
                for (int slot = 0; slot < pair.player.devCount; slot++) {
                    String mac;
                    if (devIndex < devList.size()) {
                        mac = devList.get(devIndex);
                    } else {
                        mac = null;
                    }
                    if (TextUtils.isEmpty(mac)) {
                        break;
                    }
                    for (PianoDevice key : pair.items) {
                        // devNo is one-based: the key with devNo 1 receives the address of slot 0,
                        // devNo 2 that of slot 1, and keys whose devNo matches no filled slot keep
                        // their previous macAddress.
                        if (slot == key.devNo - 1) {
                            key.macAddress = mac;
                        }
                    }
                    pair.player.macs.add(mac);
                    devIndex++;
                }
            }
        }
        rootView = getMainView(0);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(-855310);
        titleView = ViewFactory.createText(this, rootView, getString(R.string.GmInFo_tle_Sequence), -10329502, 0, null);
        backButton = ViewFactory.createImageButton(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        confirmButton = ViewFactory.createButton(this, rootView, getString(R.string.Answer_pairComplete), -10329502,
                -2141035934, 0, this);
        confirmButton.setMaxLines(2);
        confirmButton.setEllipsize(TextUtils.TruncateAt.END);
        pairPanel = ViewFactory.createFrame(this, rootView, 0);
        subTitleView = ViewFactory.createText(this, pairPanel, getString(R.string.Sequence_pairTipTxt), -10329502, -1, null);
        recyclerView = new RecyclerView(this);
        pairPanel.addView(recyclerView);
        // The adapter is given itemClickListener, which is how grid taps reach the light commands
        // above.
        gridAdapter = new PairListAdapter2(this, recyclerView, 1, -10329502, null, itemClickListener);
        recyclerView.setHasFixedSize(true);
        // The grid takes its column count from the adapter, and per-item spans come from a lookup
        // built on both the adapter and the manager.
        GridLayoutManager manager = new GridLayoutManager(this, gridAdapter.getSpanCount());
        manager.setSpanSizeLookup(new SpanSizeLookup(gridAdapter, manager));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(gridAdapter);
        panelLayout = ViewFactory.createFrame(this, rootView, 0);
        timerText = ViewFactory.createText(this, panelLayout, "00:00.00", -10329502, 0, null);
        sectorSlider = lxSectorSldV.create(this, panelLayout, 0.0F, getSectorStartAngle(), getSectorEndAngle());
        sectorSlider.setColors(-1432774247, -11951385, -1);
        statusText = ViewFactory.createText(this, panelLayout, null, -10329502, 0, null);
        roundText = ViewFactory.createText(this, panelLayout, null, -10329502, 0, null);
        scoreText = ViewFactory.createText(this, panelLayout, null, -10329502, 0, null);
        stepText = ViewFactory.createText(this, panelLayout, null, -10329502, 0, null);
        nameText = ViewFactory.createText(this, panelLayout, getPlayerName(), -10329502, 0, null);
        // The round counter under the timer only applies to gameOverModel 2, where a round ends
        // after a repeat count.
        roundText.setVisibility(config.gameOverModel != 2 ? View.GONE : View.VISIBLE);
        nameText.setVisibility(View.GONE);
        stepText.setVisibility(View.GONE);
        restartButton = ViewFactory.createToggleButton(this, panelLayout, false, R.mipmap.ic_restart_nor,
                R.mipmap.ic_restart_sel, true, this);
        pauseButton = ViewFactory.createToggleButton(this, panelLayout, false, R.mipmap.ic_pasuer_nor,
                R.mipmap.ic_start_nor, true, this);
        // Starts unpaused, which also hides the restart button.
        setPauseButtonState(false);
        roundAdapter = new RoundListAdapter(this, new ArrayList<GameRound>());
        roundListView = new ListView(this);
        roundListView.setBackgroundColor(0);
        panelLayout.addView(roundListView);
        roundListView.setAdapter(roundAdapter);
        roundListView.setDivider(new ColorDrawable(0));
        // Full-screen panel over the play screen; it is shown only during the Touch step and
        // hidden when onCount accepts the first press.
        pausePanel = ViewFactory.createPanel(this, panelLayout, 0, this);
        startImage = ViewFactory.createImage(this, pausePanel, 0, true);
        setPausePanelVisible(false);
        Glide.with(this).load(R.mipmap.start_on_hit).into(startImage);
    }

    @Override
    public void onSizeChanged(float width, float height) {
        // Every size derives from barHeight, 6.5% of the height. For a 1080 x 2000 view: barHeight
        // 130, padding 39, tipHeight 325, dialSize 486, badgeSize 216, buttonSize 110.
        float barHeight = 0.065F * height;
        float baseSize = Math.min(width, height) * 0.25F;
        float tipHeight = 2.5F * barHeight;
        float contentHeight = height - barHeight;
        float padding = barHeight * 0.3F;
        Math.min(width, height);
        ViewFactory.layoutView(0.0F, 0.0F, width, height, rootView);
        ViewFactory.layoutView(0.0F, 0.0F, width, height, panelLayout);
        ViewFactory.layoutView(0.0F, 0.0F, width, height, pausePanel);
        ViewFactory.layoutView(0.0F, 0.0F, width, height, startImage);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
        float confirmWidth = AppUtils.measureTextWidth(confirmButton);
        // The confirm button is as wide as its text but kept between one and two bar heights, 130
        // to 260 px in the example above.
        if (confirmWidth < barHeight) {
            confirmWidth = barHeight;
        } else {
            float maxWidth = barHeight * 2.0F;
            if (confirmWidth > maxWidth) {
                confirmWidth = maxWidth;
            }
        }
        ViewFactory.layoutView(barHeight, 0.0F, width - barHeight * 2.0F, barHeight, titleView);
        ViewFactory.layoutView(width - confirmWidth, 0.0F, confirmWidth, barHeight, confirmButton);
        ViewFactory.layoutView(0.0F, 0.0F, barHeight, barHeight, backButton);
        float top = 0.0F + barHeight;
        ViewFactory.layoutView(0.0F, barHeight, width, contentHeight, pairPanel);
        float innerWidth = width - padding * 2.0F;
        ViewFactory.layoutView(padding, 0.0F, innerWidth, tipHeight, subTitleView);
        float gridWidth = width - padding;
        int space = (int) (padding * 0.5F);
        gridAdapter.setItemGap(space);
        gridAdapter.setItemSize(gridWidth, barHeight);
        itemDecoration.setSpacing(space, space);
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
        ViewFactory.layoutView(0.0F, tipHeight, width, contentHeight - tipHeight - padding, recyclerView);
        gridAdapter.notifyDataSetChanged();
        float dialSize = Math.min(width, height) * 0.45F;
        float lineHeight = dialSize * 0.2F;
        float dialRadius = dialSize / 2.0F;
        float statusBase = dialSize * 0.3F;
        double pow = Math.pow(dialRadius - 0.07F * dialSize, 2.0);
        float halfLine = lineHeight * 0.5F;
        // statusWidth is the chord of a circle inset 7% of the dial from its edge, taken at the
        // status text's vertical distance from the centre, so the text fits inside the ring. With
        // dialSize 486: inner radius 208.98, offset 48.6 + 72.9 = 121.5, half chord sqrt(208.98² -
        // 121.5²) ≈ 170, so the width is about 340.
        float statusWidth = (float) Math.sqrt(pow - Math.pow(halfLine + statusBase * 0.5F, 2.0)) * 2.0F;
        float statusHeight = statusBase * 0.8F;
        circleSize = dialSize;
        float dialLeft = (width - dialSize) / 2.0F;
        ViewFactory.layoutView(dialLeft, top, dialSize, dialSize, sectorSlider);
        float centerY = dialRadius + top;
        float timerTop = centerY - halfLine;
        ViewFactory.layoutView((width - statusWidth) / 2.0F, timerTop - statusHeight, statusWidth, statusHeight, statusText);
        ViewFactory.layoutView(dialLeft, timerTop, dialSize, lineHeight, timerText);
        ViewFactory.layoutView(dialLeft, timerTop + lineHeight, dialSize, lineHeight, roundText);
        float badgeSize = Math.min(width, height) * 0.2F;
        float halfDial = dialSize * 0.5F;
        float halfBadge = badgeSize * 0.5F;
        double distance = halfDial + halfBadge;
        // the score badge sits outside the dial at -15 degrees
        float badgeX = (float) (width / 2.0F + Math.cos(-0.26179939560137916) * distance);
        float badgeY = (float) (centerY + distance * Math.sin(-0.26179939560137916));
        float badgeLeft = badgeX - halfBadge;
        float badgeTop = badgeY - halfBadge;
        ViewFactory.layoutView(badgeLeft, badgeTop, badgeSize, badgeSize, scoreText);
        AppUtils.setRoundBackground(0, (int) (dialSize * 0.04F), -1432774247, halfBadge, scoreText);
        float buttonSize = 0.055F * height;
        // controlTop lies halfDial times cos(π/4) below the dial's centre; with halfDial 243 and
        // top 130 that is 373 + 171.8 ≈ 545. The name line sits there, restart and pause are
        // stacked just above it, and the round list starts below it.
        float controlTop = top + (halfDial + Math.abs((float) (halfDial * Math.cos(0.7853981633974483))));
        ViewFactory.layoutView(padding, controlTop, gridWidth, statusHeight, nameText);
        ViewFactory.layoutView(padding, controlTop - buttonSize * 2.0F - padding, buttonSize, buttonSize, restartButton);
        ViewFactory.layoutView(padding, controlTop - buttonSize, buttonSize, buttonSize, pauseButton);
        float stepTop = badgeTop + badgeSize;
        ViewFactory.layoutView(badgeLeft, stepTop, badgeSize, controlTop - stepTop, stepText);
        float listTop = controlTop + statusHeight;
        // Row size unit for the round list: five bar heights, 650 px in the example;
        // RoundViewHolder derives its own sizes from it.
        roundAdapter.setItemHeight(5.0F * barHeight);
        ViewFactory.layoutView(padding, listTop, innerWidth, height - listTop - padding, roundListView);
        roundListView.setDividerHeight((int) padding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight * 0.33F);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusHeight * 0.3F);
        float bigTextSize = baseSize * 0.5F;
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        stepText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        roundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineHeight * 0.4F);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35F * barHeight);
        // Resets the timer, round and step readouts to their idle values whenever the layout
        // changes size.
        updateTimerUi(StepMode.Nil, 0, 0L, 0L);
        showRoundCount(1, config.gameRounds);
        showStepCount(0, config.stepConfigs.size());
    }

    /**
     * Cancels any pending countdown callback, stops the tick loop and closes both popups. Then,
     * before calling super.onDestroy, it sends each reachable device a mode-0 command followed by
     * a command with the level-0 colour.
     */
    @Override
    public void onDestroy() {
        mainHandler.removeCallbacks(timeoutTask);
        stopTimerThread();
        if (countdownPopup != null) {
            countdownPopup.dismiss();
        }
        if (memoryPopup != null) {
            memoryPopup.dismiss();
        }
        ColorOption color = GameConfigs.findLightByLevel(0);
        byte[] clearCmd = LummicDevice.buildSetModeCommand(0);
        for (String mac : devList) {
            BleDevice dev = bleUtil.findDevice(mac);
            if (dev != null) {
                byte[] closeCmd = LummicDevice.buildCommand(1, 2, 3, 2, color, 0);
                dev.writeData(clearCmd, 100L);
                dev.writeData(closeCmd, 100L);
            }
        }
        super.onDestroy();
    }

    /**
     * Selecting pause makes the timer loop skip ticks while in the background; clearing the BLE
     * registrations keeps presses and connection events from reaching this activity meanwhile.
     */
    @Override
    public void onPause() {
        if (timerThread != null) {
            setPauseButtonState(true);
        }
        bleUtil.setDeviceListener(null);
        bleUtil.setDeviceCallback(null);
        super.onPause();
    }

    /**
     * Registers again for BLE events. If a timer thread exists it clears the pause, including a
     * pause the user set before leaving. refreshRoundList then reloads the pairing grid from
     * config.
     */
    @Override
    public void onResume() {
        super.onResume();
        bleUtil.setDeviceListener(this);
        bleUtil.setDeviceCallback(this);

        if (timerThread != null) {
            setPauseButtonState(false);
        }
        refreshRoundList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private boolean isGameMode() {
        return stepMode == StepMode.Game;
    }

    private String getPlayerName() {
        return TextUtils.isEmpty(config.gmPlayIt.devName) ? getString(R.string.ActGm_playerDefalut) : config.gmPlayIt.devName;
    }

    public String getRandomDevice() {
        if (devList.size() == 0) {
            return null;
        }
        // Picks an index from a rounded random number in 0..10000 modulo the list size; for 3
        // devices a draw of 7342 gives 7342 % 3 = 1, the second address. An empty list returns
        // null.
        return devList.get(Math.round((float) (Math.random() * 10000.0)) % devList.size());
    }

    /**
     * List adapter for the round history under the dial. It holds whatever list notifyRoundList
     * assigns, a copy of rounds, and builds one RoundViewHolder per recycled row.
     */
    public static class RoundListAdapter extends BaseAdapter {
        public static final String TAG_ITEM = "lxGmItApt";
        public LayoutInflater inflater = null;
        public List<GameRound> rounds = null;
        /**
         * Passed only to newly created rows; onSizeChanged sets it to five bar heights, so rows
         * created before that use 60.
         */
        public int itemHeight = 60;
        public Context context;

        public RoundListAdapter(Context context, List<GameRound> rounds) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.rounds = rounds;
        }

        public void setItemHeight(float height) {
            itemHeight = (int) height;
        }

        @Override
        public int getCount() {
            return rounds == null ? 0 : rounds.size();
        }

        @Override
        public Object getItem(int position) {
            return (rounds != null && position >= 0 && position < rounds.size()) ? rounds.get(position) : null;
        }

        /**
         * Recycled rows keep their holder in the view tag. A holder's width and item height are
         * fixed when it is created, while bind lays it out again each time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoundViewHolder holder;
            View result;
            if (convertView == null) {
                holder = new RoundViewHolder(context, parent, itemHeight);
                result = holder.container;
                result.setTag(holder);
            } else {
                holder = (RoundViewHolder) convertView.getTag();
                result = convertView;
            }

            if (position >= 0 && position < rounds.size()) {
                Object data = getItem(position);
                if (data instanceof GameRound) {
                    holder.bind((GameRound) data);
                }
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * One round row: index badge, elapsed time, a line chart of the round's item sets, then
         * one GroupViewHolder per item set with one AreaViewHolder per session. bind creates
         * holders on demand and keeps them for reuse.
         */
        public static class RoundViewHolder {
            public Context context = null;
            public final List<PianoDevice> devices = new ArrayList<>();
            public final List<GroupViewHolder> groups = new ArrayList<>();
            public GameRound round = null;
            public float width = 0.0F;
            public float itemHeight;
            public ViewGroup container;
            public TextView indexText;
            public TextView timeText;
            public lxLineChartView chart;

            public RoundViewHolder(@NonNull Context context, ViewGroup parent, float itemHeight) {
                this.context = context;
                this.itemHeight = itemHeight;
                // Width is read once from the parent here, so layout() keeps using the parent's
                // width at the moment this holder was made.
                width = parent.getWidth();
                FrameLayout frame = new FrameLayout(this.context);
                container = frame;
                indexText = ViewFactory.createText(this.context, frame, null, -10329502, 0, null);
                timeText = ViewFactory.createText(this.context, container, null, -10329502, 0, null);
                chart = lxLineChartView.create(this.context, container);
            }

            /**
             * Units come from itemHeight. With itemHeight 650: padding 19.5, titleHeight 65,
             * baseHeight (650 - 39 - 65) / 4 = 136.5, chartHeight 273. The row's final height is
             * the running y, not itemHeight: one group with two areas ends at 19.5 + 65 + 273 + 65
             * + 2 × 292.5 = 1007.5.
             */
            public final void layout() {
                float padding = 0.03F * itemHeight;
                float titleHeight = itemHeight * 0.1F;
                float doublePadding = padding * 2.0F;
                float baseHeight = (itemHeight - doublePadding - titleHeight) / 4.0F;
                float chartHeight = baseHeight * 2.0F;
                float contentWidth = width - doublePadding;

                AppUtils.setRoundBackground(-1, 0, 0, baseHeight * 0.25F, container);

                float indexTextSize = 0.5F * titleHeight;
                indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexTextSize);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7F * titleHeight);

                ViewFactory.layoutView(padding, padding, titleHeight, titleHeight, indexText);
                float y = padding + titleHeight;
                // The x position reuses padding + titleHeight, putting the time text just right of
                // the square index badge.
                ViewFactory.layoutView(y, padding, contentWidth - 2.0F * titleHeight, titleHeight, timeText);
                ViewFactory.layoutView(padding, y, contentWidth, chartHeight, chart);
                y += chartHeight;

                AppUtils.setRoundBackground(536870912, 0, 0, indexTextSize, indexText);
                for (GroupViewHolder group : groups) {
                    group.layoutTitle(padding, y, contentWidth, titleHeight, padding);
                    y += titleHeight;
                    for (AreaViewHolder area : group.areas) {
                        area.layout(padding, y, contentWidth, chartHeight, padding);
                        y += chartHeight + padding;
                    }
                }
                AppUtils.setFrameSize(0.0F, 0.0F, width, y, container);
            }

            /**
             * Shows the round number (roundIndex + 1), its elapsed time with smaller, lighter
             * hundredths, and the chart. It then grows the group and area holders to match the
             * round and lays everything out again. A null round leaves the row showing its
             * previous data.
             */
            public void bind(GameRound item) {
                if (item == null) {
                    return;
                }

                this.round = item;
                indexText.setText("" + (this.round.roundIndex + 1));
                long elapsedDt = this.round.elapsedTime;
                long minutes = elapsedDt / 60000L;
                long seconds = elapsedDt / 1000L % 60L;
                long milliseconds = elapsedDt % 1000L;
                // Elapsed 83456 ms formats as 01:23.45: 1 minute, 23 seconds, and 456 ms truncated
                // to 45 hundredths; spose is 6, just after the dot.
                String elapsed = String.format(Locale.ENGLISH, "%02d:%02d.%02d", Integer.valueOf((int) minutes),
                        Integer.valueOf((int) seconds), Integer.valueOf((int) (milliseconds / 10L)));
                int spose = elapsed.indexOf(".") + 1;
                int wpos = elapsed.length();
                Spannable ssb = new SpannableStringBuilder(elapsed);
                ssb.setSpan(new RelativeSizeSpan(1.0F), 0, spose, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.6F), spose, wpos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(-10329502), 0, spose, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(-1436392862), spose, wpos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                timeText.setText(ssb);
                this.chart.setAryGpList(round.itemSets);

                for (int i = 0; i < round.itemSets.size(); i++) {
                    GameItemSet gameItemSet = round.itemSets.get(i);
                    if (i >= groups.size()) {
                        groups.add(new GroupViewHolder(context, container));
                    }
                    GroupViewHolder group = groups.get(i);
                    group.bind(context, gameItemSet, i);

                    for (int j = 0; j < gameItemSet.items.size(); j++) {
                        PlaySession playSession = gameItemSet.items.get(j);
                        if (j >= group.areas.size()) {
                            group.areas.add(new AreaViewHolder(context, container));
                        }
                        group.areas.get(j).bind(context, playSession);
                    }
                    // Area holders beyond this item set's session count have their views detached
                    // from the row; the holder objects stay in group.areas.
                    for (int j = group.areas.size() - 1; j >= gameItemSet.items.size(); j--) {
                        group.areas.get(j).removeFrom(container);
                    }
                }

                // Group holders beyond the round's item-set count have their titles removed from
                // the row the same way.
                for (int i = groups.size() - 1; i >= round.itemSets.size(); i--) {
                    groups.get(i).removeFrom(container);
                }

                layout();
            }
        }

        /**
         * Six labelled values for one session in a 3 by 2 grid: name, reaction and correct count
         * on top, hit count, average reaction and error count below. The colour strip is created
         * hidden and laid out with zero width.
         */
        public static class AreaViewHolder {
            public PlaySession session = null;
            public ViewGroup holder;
            public TextView nameText;
            public TextView hitText;
            public TextView okText;
            public TextView errText;
            public TextView reactionText;
            public TextView avgText;
            public lxDiyBgView colorBg;

            public AreaViewHolder(@NonNull Context context, ViewGroup parent) {
                holder = ViewFactory.createFrame(context, parent, 0);
                nameText = ViewFactory.createText(context, holder, null, -10329502, 0, null);
                hitText = ViewFactory.createText(context, holder, null, -10329502, 0, null);
                okText = ViewFactory.createText(context, holder, null, -10329502, 0, null);
                errText = ViewFactory.createText(context, holder, null, -10329502, 0, null);
                reactionText = ViewFactory.createText(context, holder, null, -10329502, 0, null);
                avgText = ViewFactory.createText(context, holder, null, -10329502, 0, null);
                colorBg = lxDiyBgView.create(context, holder);
                colorBg.setVisibility(View.GONE);
            }

            public void removeFrom(ViewGroup parent) {
                if (parent == null) {
                    return;
                }
                holder.removeView(this.nameText);
                holder.removeView(this.hitText);
                holder.removeView(this.okText);
                holder.removeView(this.errText);
                holder.removeView(this.reactionText);
                holder.removeView(this.avgText);
                parent.removeView(holder);
            }

            /**
             * Three equal columns split the width minus two paddings. With w 1000, padding 20 and
             * h 273, each cell is 320 x 136.5, columns start at x 20, 360 and 700, and the bottom
             * row starts at y 136.5.
             */
            public final void layout(float x, float y, float w, float h, float padding) {
                float internalHeight = h / 2.0F;
                float internalWidth = (w - 0.0F - 2.0F * padding) / 3.0F;
                float textSize = 0.3F * internalHeight;
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                hitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                okText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                errText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                reactionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                avgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                float leftX = padding + 0.0F;
                ViewFactory.layoutView(x, y, w, h, holder);
                float radius = colorBg.radius = 0.25F * internalHeight;
                ViewFactory.layoutView(0.0F, 0.0F, 0.0F, h, colorBg);
                ViewFactory.layoutView(leftX, 0.0F, internalWidth, internalHeight, nameText);

                float step = padding + internalWidth;
                float midX = leftX + step;
                ViewFactory.layoutView(midX, 0.0F, internalWidth, internalHeight, reactionText);

                float rightX = step + midX;
                ViewFactory.layoutView(rightX, 0.0F, internalWidth, internalHeight, okText);

                float bottomY = 0.0F + internalHeight;
                ViewFactory.layoutView(leftX, bottomY, internalWidth, internalHeight, hitText);
                ViewFactory.layoutView(midX, bottomY, internalWidth, internalHeight, avgText);
                ViewFactory.layoutView(rightX, bottomY, internalWidth, internalHeight, errText);

                AppUtils.setRoundBackground(-855310, 0, 0, radius, holder);
            }

            /**
             * Reaction and average are shown in seconds with two decimals, so 1234 ms becomes
             * 1.23s; a value of 0 or less shows N/A. A null session leaves the previous values.
             */
            public void bind(@NonNull Context context, PlaySession item) {
                if (item == null) {
                    return;
                }
                this.session = item;
                this.colorBg.setColor(item.device.color.color);
                long lastRecordTime = session.getLastRecordTime();
                String reactionNa = lastRecordTime > 0L
                        ? String.format(Locale.ENGLISH, "%.2fs", Float.valueOf(session.getLastRecordTime() / 1000.0F))
                        : "N/A";
                String reactionVage = session.getAverageTime() > 0L
                        ? String.format(Locale.ENGLISH, "%.2fs", Float.valueOf(session.getAverageTime() / 1000.0F))
                        : "N/A";

                nameText.setText(session.getDeviceName());
                nameText.setTextColor(item.color);
                setLabel(reactionText, reactionNa, context.getString(R.string.GmListen_reaction));
                setLabel(okText, "" + session.rightCount, context.getString(R.string.GmMemory_OkTxt));
                setLabel(hitText, "" + session.matchCount, context.getString(R.string.offledtype_Hit));
                setLabel(avgText, reactionVage, context.getString(R.string.GmListen_reaction_vag));
                setLabel(errText, "" + session.wrongCount, context.getString(R.string.GmMemory_ErrTxt));
            }

            /**
             * Draws value over info on two lines, the value larger and darker. spose is where info
             * starts; when info is empty it is 0, so the whole text gets the second, smaller
             * style.
             */
            public final void setLabel(TextView textView, String value, String info) {
                if (textView == null) {
                    return;
                }
                if (TextUtils.isEmpty(info)) {
                    info = "";
                }
                String elapsed = String.format(Locale.ENGLISH, "%s\n%s", value, info);
                int spose = elapsed.indexOf(info);
                int wpos = elapsed.length();
                Spannable ssb = new SpannableStringBuilder(elapsed);
                ssb.setSpan(new RelativeSizeSpan(1.25F), 0, spose, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.8F), spose, wpos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(-10329502), 0, spose, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(-1436392862), spose, wpos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(ssb);
            }
        }

        /**
         * Titles one item set as a numbered group and owns the AreaViewHolders for that set; their
         * views live in the row container, not under the title.
         */
        public static class GroupViewHolder {
            public final List<AreaViewHolder> areas = new ArrayList<>();
            public GameItemSet itemSet = null;
            public TextView titleText;

            public GroupViewHolder(@NonNull Context context, ViewGroup parent) {
                titleText = ViewFactory.createText(context, parent, null, -2141035934, -1, null);
            }

            public void removeFrom(ViewGroup parent) {
                if (parent == null) {
                    return;
                }
                parent.removeView(titleText);
            }

            public final void layoutTitle(float x, float y, float w, float h, float padding) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.5F * h);
                // The x argument is not read; the title starts at padding and spans the width less
                // two paddings.
                ViewFactory.layoutView(padding, y, w - 2.0F * padding, h, titleText);
            }

            public void bind(@NonNull Context context, GameItemSet item, int index) {
                if (item == null) {
                    return;
                }
                this.itemSet = item;
                // The group number is index + 1, formatted into the localized title pattern.
                titleText.setText(String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt),
                        Integer.valueOf(index + 1)));
            }
        }
    }

    /**
     * The dial's sector runs between these two values, which onSetup passes to
     * lxSectorSldV.create.
     */
    private float getSectorStartAngle() {
        return 135.0F;
    }

    private float getSectorEndAngle() {
        return 270.0F;
    }

    /**
     * Sends each reachable device a command carrying count and the level-0 colour, then arms
     * timeoutTask for count × 400 ms. seconds below 1 become 1, so 2 gives 800 ms and 0 gives 400
     * ms.
     */
    public final void startCountdownPlay(int seconds, PlayCallback callback) {
        playCallback = callback;
        // 参数确保合理范围
        int count = Math.max(1, seconds);
        ColorOption lvColor = GameConfigs.findLightByLevel(0);
        // 发送命令到所有设备
        for (String macAddress : devList) {
            BleDevice device = bleUtil.findDevice(macAddress);
            if (device != null) {
                device.writeData(LummicDevice.buildCommand(1, 2, count, 2, lvColor, 0), 100L);
            }
        }

        mainHandler.removeCallbacks(timeoutTask);
        mainHandler.postDelayed(timeoutTask, count * 400);
    }

    /**
     * Same as startCountdownPlay but with the caller's colour and speed level. onTick calls it
     * with 2 when a round ends, so its callback comes 800 ms later.
     */
    public final void startSendCountdown(int seconds, ColorOption colorOption, int speedLevel, PlayCallback callback) {
        playCallback = callback;
        // 参数确保合理范围
        int count = Math.max(1, seconds);
        // 发送命令到所有设备
        for (String macAddress : devList) {
            BleDevice device = bleUtil.findDevice(macAddress);
            if (device != null) {
                device.writeData(LummicDevice.buildCommand(1, 2, count, 2, colorOption, speedLevel), 100L);
            }
        }

        mainHandler.removeCallbacks(timeoutTask);
        mainHandler.postDelayed(timeoutTask, count * 400);
    }

    /**
     * Restart clears the played rounds, refreshes the list and starts a new timer thread, which
     * resets the clocks and, since canTouch is already false, goes straight to Touch or TmSec. The
     * confirm button, visible only in Pair, leaves pairing for the same step.
     */
    @Override
    public void onClick(View lxview) {
        if (lxview == backButton) {
            onExitRequested();
        } else if (lxview == restartButton) {
            synchronized (rounds) {
                rounds.clear();
            }
            notifyRoundList();
            startTimerThread();
            setPauseButtonState(false);
        } else if (lxview == pauseButton) {
            setPauseButtonState(!pauseButton.getSel());
        } else if (lxview == confirmButton) {
            setStepMode(touchMode ? StepMode.Touch : StepMode.TmSec, 9);
        }
    }

    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    /**
     * Back is ignored while the countdown popup is up. The idle and pairing screens close at once;
     * any other step shows a confirmation prompt, and only an Ok result closes the activity.
     */
    private void onExitRequested() {
        if (countdownPopup != null && countdownPopup.isShowing()) {
            return;
        }
        if (stepMode == StepMode.Nil || stepMode == StepMode.Pair) {
            finish();
            return;
        }

        lxPromitView promptView = getPromptView();
        if (promptView == null) {
            return;
        }
        promptView.showDefault(
                getString(R.string.promitview_title),
                getString(R.string.running_tip),
                getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine),
                -1L, new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView promitView, TextView textView) {
                    }

                    @Override
                    public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult status) {
                        if (status == com.sys.lummic.lxView.PromitResult.Ok) {
                            promitView.dismiss();
                            finish();
                        }
                    }
                }
        );
    }

    /**
     * Builds a round badge with the number and shows it about centred: the x offset is
     * (screenWidth - size) / 2 and the y offset counts up from rootView's bottom edge. On a 1080 x
     * 2000 screen the size is 432, giving offsets 324 and -1216.
     */
    private void showCountdownPopup(long time) {
        FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        countdownText = ViewFactory.createText(this, contentView, "" + time, Color.WHITE, 0, null);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float popupSize = Math.min(screenWidth, screenHeight) * 0.4F;
        AppUtils.setViewSize(0.0F, 0.0F, popupSize, popupSize, countdownText);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7F * popupSize);
        AppUtils.setRoundBackground(Integer.MIN_VALUE, (int) (0.04F * popupSize), -16699552, 0.5F * popupSize, countdownText);

        // Restart and pause are disabled while the popup shows and enabled again by its dismiss
        // listener.
        restartButton.setEnable(false);
        pauseButton.setEnable(false);
        if (countdownPopup != null && countdownPopup.isShowing()) {
            countdownPopup.dismiss();
        }
        countdownPopup = new PopupWindow(contentView, (int) popupSize, (int) popupSize);
        countdownPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        countdownPopup.setFocusable(false);
        countdownPopup.setOutsideTouchable(false);
        countdownPopup.update();
        countdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restartButton.setEnable(true);
                pauseButton.setEnable(true);
            }
        });
        countdownPopup.showAsDropDown(rootView, (int) (screenWidth - popupSize) / 2,
                (int) (-screenHeight + (screenHeight - popupSize) / 2.0F));
    }

    /**
     * Result dialog with four rows: max level, correct count, error count and two buttons. The
     * buttons report index 1 or 0 to the callback together with the popup, and the callback
     * decides whether to dismiss it. Being focusable and outside-touchable, a tap outside closes
     * it without calling the callback.
     */
    public final void showMemoryResult(int maxLevel, int okCount, int errCount, PopupCallback callback) {
        FrameLayout contentView = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        FrameLayout panel = ViewFactory.createFrame(this, contentView, -1);
        TextView levelValue = ViewFactory.createButton(this, panel, "" + maxLevel, -1945533, -1945533, 0, null);
        TextView levelLabel = ViewFactory.createButton(this, panel, getString(R.string.GmMemory_MaxLeveTxt), -10329502,
                -10329502, 0, null);
        TextView okValue = ViewFactory.createButton(this, panel, "" + okCount, -10329502, -10329502, 0, null);
        TextView okLabel = ViewFactory.createButton(this, panel, getString(R.string.GmMemory_OkTxt), -10329502, -10329502,
                0, null);
        TextView errValue = ViewFactory.createButton(this, panel, "" + errCount, -10329502, -10329502, 0, null);
        TextView errLabel = ViewFactory.createButton(this, panel, getString(R.string.GmMemory_ErrTxt), -10329502, -10329502,
                0, null);
        TextView overButton = ViewFactory.createButton(this, panel, getString(R.string.GmMemory_GmInFoViewOverBtn),
                -10329502, -2141035934, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onResult(memoryPopup, 1);
                }
            }
        });
        TextView cancelButton = ViewFactory.createButton(this, panel, getString(R.string.GmMemory_GmInFoViewCancelBtn),
                -10329502, -2141035934, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onResult(memoryPopup, 0);
                }
            }
        });
        FrameLayout horizontalLine = ViewFactory.createFrame(this, panel, -2140772762);
        FrameLayout verticalLine = ViewFactory.createFrame(this, panel, -2140772762);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        // Rows are 6% of the screen height; on a 2000 px screen that is 120 px, so the dialog is
        // 480 high and min(width, height) × 0.8 wide. The separators sit at y 360, the vertical
        // one inset 18 px at each end.
        float rowHeight = 0.06F * screenHeight;
        float lineInset = 0.15F * rowHeight;
        float popupWidth = Math.min(screenWidth, screenHeight) * 0.8F;
        float popupHeight = rowHeight * 4.0F;
        float halfWidth = popupWidth * 0.5F;
        float corner = rowHeight * 0.2F;
        AppUtils.setViewSize(halfWidth, 0.0F, halfWidth, rowHeight, levelValue);
        AppUtils.setViewSize(0.0F, 0.0F, halfWidth, rowHeight, levelLabel);
        float rowTop = rowHeight + 0.0F;
        AppUtils.setViewSize(halfWidth, rowTop, halfWidth, rowHeight, okValue);
        AppUtils.setViewSize(0.0F, rowTop, halfWidth, rowHeight, okLabel);
        rowTop += rowHeight;
        AppUtils.setViewSize(halfWidth, rowTop, halfWidth, rowHeight, errValue);
        AppUtils.setViewSize(0.0F, rowTop, halfWidth, rowHeight, errLabel);
        rowTop += rowHeight;
        AppUtils.setViewSize(0.0F, rowTop, halfWidth, rowHeight, overButton);
        AppUtils.setViewSize(halfWidth, rowTop, halfWidth, rowHeight, cancelButton);
        float lineTop = popupHeight - rowHeight;
        AppUtils.setViewSize(0.0F, lineTop, popupWidth, 1.0F, horizontalLine);
        AppUtils.setViewSize(halfWidth, lineTop + lineInset, 1.0F, rowHeight - lineInset * 2.0F, verticalLine);
        levelValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.5F);
        float labelSize = 0.3F * rowHeight;
        levelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        okValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        okLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        errValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        errLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        float buttonTextSize = rowHeight * 0.33F;
        overButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        AppUtils.setViewSize(0.0F, 0.0F, popupWidth, popupHeight, panel);
        AppUtils.setRoundBackground(-1, 1, -2140772762, corner, panel);
        if (memoryPopup != null && memoryPopup.isShowing()) {
            memoryPopup.dismiss();
        }
        memoryPopup = new PopupWindow(contentView, (int) popupWidth, (int) popupHeight);
        memoryPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        memoryPopup.setFocusable(true);
        memoryPopup.setOutsideTouchable(true);
        memoryPopup.update();
        memoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        memoryPopup.showAsDropDown(rootView, (int) (screenWidth - popupWidth) / 2,
                (int) (-screenHeight + (screenHeight - popupHeight) / 2.0F));
    }

    /**
     * Any running thread is stopped first, so timerThread is null at the check below and a new
     * thread always starts.
     */
    private void startTimerThread() {
        stopTimerThread();
        if (timerThread == null) {
            timerThread = new TimerThread();
            timerThread.start();
        }
    }

    /**
     * Stopping is only a request: the flag and the interrupt end the loop at its next sleep, but
     * nothing waits here, so the old thread may finish a tick and its final history sync after a
     * new one has started.
     */
    private void stopTimerThread() {
        TimerThread thread = timerThread;
        if (thread != null) {
            thread.stopRequested = true;
            thread.interrupt();
            timerThread = null;
        }
    }

    /**
     * Acts only in Game and only on the three-byte acknowledgement. It moves any session whose
     * current record names this device from DemoEd to Game, ending the 200 ms DemoEd wait in
     * onTick early.
     */
    @Override
    public void onNotify(BleDevice dev, byte[] bleData) {
        if (bleData == null || bleData.length == 0) {
            return; // 处理空数据或无效数据
        }
        if (stepMode != StepMode.Game) {
            return;
        }

        // the device acknowledges the end of the demo light with 03 51 00
        boolean isMemoryCmd = bleData.length == 3 && ((bleData[0] & 0xFF) == 0x03) && ((bleData[1] & 0xFF) == LummicDevice.HEADER_CMD)
                && ((bleData[2] & 0xFF) == 0x00);
        GameRound round = currentRound;
        if (round == null || !isMemoryCmd) {
            return;
        }
        for (GameItemSet item : round.itemSets) {
            for (PlaySession session : item.items) {
                if (session.currentRecord == null) {
                    continue;
                }
                if (!dev.getAddress().equals(session.currentRecord.name)) {
                    continue;
                }
                if (session.mode == GameState.DemoEd) {
                    session.setMode(GameState.Game);
                    continue;
                }
            }
        }
    }

    @Override
    public void onStateChanged(BleDevice dev, BleDevice.ConnectState state) {
        if (dev == null) {
            return;
        }
        // On connect, the device is put in mode 2, and presses from it are ignored for the next 2
        // s; see onCount.
        if (state == BleDevice.ConnectState.Ed) {
            lastRespTime = System.currentTimeMillis();
            lastRespDevice = dev;
            byte[] clearPk = LummicDevice.buildSetModeCommand(2);
            dev.writeData(clearPk, 100L);
        }
    }

    /**
     * Press events from devices; state 2 is the only value that ends the Touch step or scores. The
     * Touch step is handled first, then the press is scored against the current round.
     */
    @Override
    public void onCount(BleDevice dev, int state) {
        if (dev == null) {
            return;
        }
        // The first press after touchState reaches 2 ends the Touch step: the panel is hidden on
        // the main thread and TmSec starts its countdown.
        if (stepMode == StepMode.Touch && touchState == 2 && state == 2) {
            touchState = 3;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPausePanelVisible(false);
                }
            });
            setStepMode(StepMode.TmSec, 7);
        }
        GameRound round = currentRound;
        PlaySession session;
        if (round != null) {
            // The session is looked up in the round by device address; presses from devices with
            // no session, or whose session has no current record, are ignored.
            session = round.findHitSession(true, dev.getAddress());
        } else {
            session = null;
        }
        if (round != null && session != null && session.currentRecord != null) {
            Locale locale = Locale.ENGLISH;
            String.format(locale, "收到数据 : 游戏状态[%b]%s  数据:%d",
                    Boolean.valueOf(pauseButton.getSel()), stepMode, Integer.valueOf(state));
            long now = System.currentTimeMillis();
            BleDevice lastDev = lastRespDevice;
            if (lastDev != null && dev == lastDev) {
                // ignore touches right after the device reported in
                if (now - lastRespTime < 2000L) {
                    return;
                }
                // Once the 2000 ms window has passed, the first press clears the marker so later
                // presses skip this check.
                lastRespTime = 0L;
                lastRespDevice = null;
            }
            // A press counts only in Game, while the session itself is in its game state, when not
            // paused, and for state 2.
            if (isGameMode() && session.isGameMode() && !pauseButton.getSel() && state == 2) {
                long touchNow = System.currentTimeMillis();
                LummicDevice protocol = dev.parser;
                long interval = touchNow - protocol.lastTimestamp;
                // Per-device debounce of 400 ms, kept on the device's parser. With presses at 1000
                // and 1300 ms, the second is dropped and the timestamp stays at 1000, so a press
                // at 1450 is accepted.
                if (interval > 400L) {
                    protocol.lastTimestamp = touchNow;
                    // Times are relative to the round start on the game clock. Round started at
                    // 10000 and press at 13500: roundMs is 3500. With the previous accepted press
                    // at 2000 the reaction is 1500 ms, and 3500 becomes the new reference.
                    long roundMs = elapsedMs - round.startTime;
                    long reactionMs = roundMs - session.startTime;
                    session.startTime = roundMs;
                    int result = session.recordHit(true, dev.getAddress(), reactionMs);
                    // When recordHit returns 0, a copy of the current record is appended to the
                    // session's records.
                    if (result == 0) {
                        session.addRecord(new PressRecord(session.currentRecord));
                    }
                    String.format(locale,
                            "游戏判定[%s]: thCnt:%-3d  ret:%d  %3s %-3d [%-5d %-5d %-5d]反应时间:%-5d  mac:%s",
                            session.getDeviceName(), Integer.valueOf(session.hitCount), Integer.valueOf(result),
                            session.currentRecord.pressed ? "OK" : "ERR", Integer.valueOf(session.records.size()),
                            Long.valueOf(elapsedMs), Long.valueOf(round.startTime), Long.valueOf(round.endTime),
                            Long.valueOf(reactionMs), dev.getAddress());
                    final int roundCount = rounds.size();
                    final int targetCount = config.gameRounds;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRoundCount(roundCount, targetCount);
                            notifyRoundList();
                        }
                    });
                    // The feedback command carries the light-off ring uid only for a correct press
                    // with hitVoc on, otherwise 0.
                    int speedLevel = session.currentRecord.pressed ? config.lightOffRing.uid : 0;
                    dev.writeData(LummicDevice.buildCommand(1, 1, 0, 0, null, config.hitVoc ? speedLevel : 0), 100L);
                    // A correct press advances the step and returns the session to Demoing, so
                    // onTick lights the next device after demoDelayMs. A wrong press leaves the
                    // session in Game, waiting for another press.
                    if (session.currentRecord.pressed) {
                        session.stepIndex++;
                        session.setMode(GameState.Demoing);
                    }
                    // History is rebuilt and saved after each accepted press, on this callback's
                    // thread.
                    onSyncHistoryRecord(rounds);
                } else {
                    new StringBuilder().append("onlxBleDevRfSteCbk: ").append(interval).append("ms   ")
                            .append(dev.parser.lastTimestamp).append("  ").append(dev.getAddress());
                }
            }
        }
    }

    @Override
    public void onScanUpdated(BleDevice dev) {
    }

    @Override
    public void onWriteResult(BleDevice dev, int status, byte[] data) {
    }

    /**
     * Sends each reachable device the colour command, then mode 2; setStepMode(Game) and the
     * end-of-round callback call it with null.
     */
    private void sendDemoPackets(ColorOption color) {
        byte[] clearPk = LummicDevice.buildSetModeCommand(2);
        for (String macAddress : devList) {
            BleDevice device = bleUtil.findDevice(macAddress);
            if (device == null) {
                continue;
            }
            device.writeData(LummicDevice.buildCommand(1, 1, 1, 2, color, 0), 100L);
            device.writeData(clearPk, 100L);
        }
    }

    private void sendSleepPackets(int side) {
        byte[] clearPk = LummicDevice.buildSetModeCommand(0);
        for (String mac : devList) {
            BleDevice dev = bleUtil.findDevice(mac);
            if (dev != null) {
                byte[] closeCmd = LummicDevice.buildCommand(1, 1, 1, 2, null, side);
                dev.writeData(clearPk, 100L);
                dev.writeData(closeCmd, 100L);
            }
        }
    }

    private void sendIdlePackets() {
        byte[] clearPk = LummicDevice.buildSetModeCommand(2);
        for (String macAddress : devList) {
            BleDevice device = bleUtil.findDevice(macAddress);
            if (device != null) {
                byte[] lumPacket = LummicDevice.buildCommand(1, 1, 0, 2, null, 0);
                device.writeData(clearPk, 100L);
                device.writeData(lumPacket, 100L);
            }
        }
    }

    /**
     * Owns the game clock: after setting up, it sleeps 10 ms per pass and feeds onTick the time
     * since the previous pass.
     */
    public class TimerThread extends Thread {
        public boolean stopRequested = false;
        public long lastTickMs = 0L;

        @Override
        public void run() {
            fillRecord();
            resetGame();
            // canTouch is true only for the first thread, which opens pairing; threads started by
            // restart skip pairing.
            if (canTouch) {
                canTouch = false;
                setStepMode(StepMode.Pair, 10);
            } else {
                setStepMode(touchMode ? StepMode.Touch : StepMode.TmSec, 11);
            }
            while (!stopRequested) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    break;
                }
                // While paused, lastTickMs is not refreshed, so the first delta after resuming
                // exceeds 500 ms and is dropped; paused time does not reach the game clock.
                if (pauseButton.getSel()) {
                    continue;
                }
                long curMs = System.currentTimeMillis();
                long delta = curMs - lastTickMs;
                lastTickMs = curMs;
                // lastTickMs starts at 0, so the first delta is the full wall-clock time and is
                // dropped as well.
                if (delta < 0L || delta > TICK_MAX_MS) {
                    delta = 0L;
                }
                onTick(delta);
            }
            // When the loop ends by stop request or interrupt, the results so far are synced one
            // last time.
            onSyncHistoryRecord(rounds);
        }
    }

    /**
     * Restart is offered only while paused.
     */
    private void setPauseButtonState(boolean pause) {
        pauseButton.setSel(pause);
        restartButton.setVisibility(pauseButton.getSel() ? View.VISIBLE : View.GONE);
    }

    private void setPausePanelVisible(boolean visible) {
        pausePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Advances elapsedMs and runs each step block for this tick. The blocks are separate ifs in
     * order, so a step entered by an earlier block, such as Game after TmSec or Sleep, is handled
     * in the same tick. A zero delta changes nothing.
     */
    private void onTick(long deltaTime) {
        if (deltaTime == 0L) {
            return;
        }
        final long now = System.currentTimeMillis();
        elapsedMs += deltaTime;
        // Touch step: show the start panel and light every device once. Presses are accepted only
        // after 1000 ms, when touchState reaches 2; onCount then moves it to 3 and starts
        // TmSec.
        if (stepMode == StepMode.Touch && touchState == 0) {
            touchState = 1;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setPausePanelVisible(true);
                }
            });
            sendDemoPackets(GameConfigs.findLightByLevel(0));
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    touchState = 2;
                }
            }, 1000L);
        }
        // On the first TmSec tick the start is stamped and the popup opened; tmSecRemainMs then
        // holds the time spent in the countdown, capped at 4000 ms.
        if (stepMode == StepMode.TmSec) {
            if (tmSecStartMs == 0L) {
                tmSecLastTickMs = now;
                tmSecStartMs = elapsedMs;
                tmSecRemainMs = 0L;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCountdown((SLEEP_TOTAL_MS - tmSecRemainMs) / 1000L);
                    }
                });
            }
            tmSecRemainMs = Math.min(elapsedMs - tmSecStartMs, SLEEP_TOTAL_MS);
            if (tmSecRemainMs < SLEEP_TOTAL_MS) {
                // The popup number is refreshed at most about every 100 ms.
                if (now - tmSecLastTickMs > 100L) {
                    tmSecLastTickMs = now;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCountdown((SLEEP_TOTAL_MS - tmSecRemainMs) / 1000L);
                        }
                    });
                }
            } else {
                // At 4000 ms the popup closes (showCountdown with -1), the readouts reset and Game
                // begins.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimerUi(StepMode.Game, 0, 0L, 0L);
                        showCountdown(-1L);
                    }
                });
                setStepMode(StepMode.Game, 0);
            }
        }
        if (stepMode == StepMode.Sleep) {
            if (sleepStartMs == 0L) {
                sleepStartMs = elapsedMs;
            }
            long elapseMs = elapsedMs - sleepStartMs;
            // Pause between rounds, from config.gameInterval. For example, 5 s with 1200 ms gone
            // shows 3800 ms remaining, refreshed at most every 50 ms.
            final long totalMs = config.gameInterval * 1000L;
            if (elapseMs < totalMs) {
                if (now - sleepLastTickMs >= 50L) {
                    sleepLastTickMs = now;
                    final long remainMs = totalMs - elapseMs;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimerUi(StepMode.Sleep, 0, remainMs, totalMs);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimerUi(StepMode.Game, 0, 0L, 0L);
                    }
                });
                setStepMode(StepMode.Game, 1);
            }
        }
        // A new round is made when none is running: its index is the number of rounds so far,
        // every session starts in Demoing, and it goes to the front of rounds.
        if (stepMode == StepMode.Game) {
            if (currentRound == null) {
                currentRound = new GameRound(rounds.size(), config.playerGroups, 0);
                currentRound.restart(elapsedMs);
                for (GameItemSet item : currentRound.itemSets) {
                    for (PlaySession session : item.items) {
                        session.setMode(GameState.Demoing);
                    }
                }
                synchronized (rounds) {
                    rounds.add(0, currentRound);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRoundCount(rounds.size(), config.gameRounds);
                        showStepCount(0, config.stepConfigs.size());
                        notifyRoundList();
                    }
                });
                // Picks demoDelayMs: mode 1 fixed, mode 2 random, any other mode 0.
                switch (config.lightDelayMode) {
                    case 1:
                        // Fixed delay before each demo light, from lightDelayFixedTime seconds but
                        // never below 0.5 s. A value of 0.2 gives 500 ms, and 1.5 gives 1500 ms.
                        demoDelayMs = Math.max(0L, (long) (Math.max(0.5, config.lightDelayFixedTime) * 1000.0));
                        break;

                    case 2:
                        // Random delay between the configured bounds, swapped if reversed and
                        // clamped to 1..10 s. With bounds 0.5 and 3 and a draw of 0.4: 1 + 2 × 0.4
                        // = 1.8 s, so 1800 ms. It is drawn once per round.
                        double minTime = Math.min(config.lightDelayRandomMin, config.lightDelayRandomMax);
                        double maxTime = Math.max(config.lightDelayRandomMin, config.lightDelayRandomMax);
                        if (minTime < 1.0) {
                            minTime = 1.0;
                        }
                        if (maxTime > 10.0) {
                            maxTime = 10.0;
                        }
                        demoDelayMs = (long) Math.max(0.0, (minTime + (maxTime - minTime) * Math.random()) * 1000.0);
                        break;

                    default:
                        demoDelayMs = 0L;
                        break;
                }
                new StringBuilder().append("onGmPlayFountion: ").append(config.lightDelayMode).append(" : ")
                        .append(demoDelayMs).append("  ").append(rounds.size()).append("  ").append(currentRound != null);
            }

            GameRound round = currentRound;
            // Rounds with startTime 0 count as not started and skip timing, end checks and the
            // session cycle.
            if (round != null && round.startTime != 0L) {
                final long runtimeMs = elapsedMs - round.startTime;
                // In gameOverModel 1 elapsed time is uncapped; otherwise it stops at gameOverTime
                // seconds, so with a 30 s limit a runtime of 31200 ms records 30000.
                // historyRecord.gmDurtms takes the whole seconds.
                round.elapsedTime = config.gameOverModel == 1 ? runtimeMs : Math.min(runtimeMs, config.gameOverTime * 1000L);
                historyRecord.gmDurtms = round.elapsedTime / 1000L;

                if (now - lastUiUpdateMs > 50L) {
                    lastUiUpdateMs = now;
                    final int index = round.maxMatchCount();
                    // The dial gets a total only in models 0 and 2; updateTimerUi then shows the
                    // remaining share, for example 0.6 at 12 s of 30.
                    final long displayTotalMs = (config.gameOverModel == 0 || config.gameOverModel == 2)
                            ? config.gameOverTime * 1000L : 0L;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimerUi(StepMode.Game, index, runtimeMs, displayTotalMs);
                        }
                    });
                }

                boolean overNow = false;
                String motiveString = "";
                // End check across all sessions: once any one session meets the condition, overNow
                // stays true.
                for (GameItemSet item : round.itemSets) {
                    for (PlaySession session : item.items) {
                        int stepIndex = session.stepIndex;
                        switch (config.gameOverModel) {
                            case 0:
                                if (!overNow) {
                                    overNow = (runtimeMs >= config.gameOverTime * 1000L);
                                }
                                motiveString = config.gameOverTime + "s";
                                break;

                            // Ends when a session's stepIndex equals its device count.
                            case 1:
                                if (!overNow) {
                                    overNow = (stepIndex == session.devices.size());
                                }
                                motiveString = "全部熄灭:" + stepIndex + " " + session.devices.size();
                                break;

                            // Ends when stepIndex equals gameOverFrequency times the device count;
                            // with frequency 3 and 4 devices that is step 12. The check is an
                            // exact match.
                            case 2:
                                if (!overNow) {
                                    overNow = (config.gameOverFrequency * session.devices.size() == stepIndex);
                                }
                                motiveString = "重复" + config.gameOverFrequency + "次   lisCount:" + session.devices.size()
                                        + "  idnex:" + stepIndex;
                                break;
                        }
                    }
                }
                // The round ends. Final readouts are posted, and reachable devices get a 2-count
                // command whose 800 ms callback sends the null demo packet. currentRound is
                // cleared so the next Game tick creates a new round.
                if (overNow) {
                    new StringBuilder().append("游戏结束[").append(config.gameOverModel).append("]:").append(runtimeMs)
                            .append("   ").append(motiveString);
                    final int index = round.maxDoneCount();
                    final long fRunningMs = (config.gameOverModel == 0)
                            ? Math.min(runtimeMs, config.gameOverTime * 1000L) : runtimeMs;
                    final long fDisplayMs = (config.gameOverModel == 0) ? config.gameOverTime * 1000L : 0L;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyRoundList();
                            updateTimerUi(StepMode.Game, index, fRunningMs, fDisplayMs);
                        }
                    });
                    startSendCountdown(2, GameConfigs.findLightByLevel(0), 0, new PlayCallback() {
                        @Override
                        public void onPlayFinished() {
                            sendDemoPackets(null);
                        }
                    });
                    currentRound = null;
                    // With the configured number of rounds played the machine goes idle; otherwise
                    // Sleep runs the gap first. In that branch the timeout just armed by
                    // startSendCountdown is removed, so its callback runs only after the last
                    // round.
                    if (rounds.size() >= config.gameRounds) {
                        String.format(Locale.ENGLISH, "游戏结束: %d == %d 轮", Integer.valueOf(rounds.size()),
                                Integer.valueOf(config.gameRounds));
                        setStepMode(StepMode.Nil, 3);
                    } else {
                        mainHandler.removeCallbacks(timeoutTask);
                        setStepMode(StepMode.Sleep, 4);
                    }
                }
                // Per-session cycle: Demoing waits demoDelayMs, lights the device at stepIndex and
                // becomes DemoEd. DemoEd waits 200 ms, or an acknowledgement in onNotify, and
                // becomes Game. Game waits for a press in onCount or, with lighting0ffMode 1, a
                // timeout.
                for (GameItemSet item : round.itemSets) {
                    for (PlaySession session : item.items) {
                        GameState mode = session.mode;
                        if (mode == GameState.Demoing) {
                            // endTime 0 means the wait has just begun, so it starts counting from
                            // this tick.
                            if (session.endTime == 0L) {
                                session.endTime = elapsedMs;
                            }
                            if (elapsedMs - session.endTime > Math.max(demoDelayMs, 0L)) {
                                session.endTime = elapsedMs;
                                if (session.devices.size() > 0) {
                                    List<PianoDevice> devices = session.devices;
                                    // The target cycles through the session's devices: with
                                    // stepIndex 5 and 3 devices it is index 2.
                                    PianoDevice currentDev = devices.get(session.stepIndex % devices.size());
                                    session.currentRecord = new PressRecord(currentDev.macAddress);
                                    session.mode = GameState.DemoEd;
                                    new StringBuilder().append("演示发码:").append(currentDev.macAddress);
                                    for (String mac : session.device.macs) {
                                        BleDevice dev = bleUtil.findDevice(mac);
                                        if (dev != null) {
                                            dev.writeData(LummicDevice.buildSetModeCommand(2), 100L);
                                            byte[] pk = LummicDevice.buildCommand(1, 1, 0, 0, null, 0);
                                            // Every address of the session's device gets mode 2
                                            // and a blank command, except the target address,
                                            // which gets its colour and ring uid instead of the
                                            // blank.
                                            if (mac.equals(currentDev.macAddress)) {
                                                pk = LummicDevice.buildCommand(1, 1, 0, 0, currentDev.color,
                                                        currentDev.ringOption.uid);
                                            }
                                            dev.writeData(pk, 100L);
                                        }
                                    }
                                }
                            }
                        } else if (mode == GameState.DemoEd) {
                            if (session.pauseTime == 0L) {
                                session.pauseTime = elapsedMs;
                            }
                            if (elapsedMs - session.pauseTime > 200L) {
                                session.pauseTime = elapsedMs;
                                session.setMode(GameState.Game);
                            }
                        } else if (mode == GameState.Game) {
                            // With lighting0ffMode 1, a light left unpressed for lighting0ffTime
                            // seconds is switched off and the step advances without scoring; in
                            // any other mode the timer is kept at 0.
                            if (config.lighting0ffMode == 1) {
                                if (session.lastTime == 0L) {
                                    session.lastTime = elapsedMs;
                                }
                                if (elapsedMs - session.lastTime >= (long) (config.lighting0ffTime * 1000.0)) {
                                    session.lastTime = elapsedMs;
                                    BleDevice recDev = bleUtil.findDevice(session.currentRecord.name);
                                    if (recDev != null) {
                                        recDev.writeData(LummicDevice.buildCommand(1, 1, 0, 0, null, 0), 100L);
                                    }
                                    session.stepIndex++;
                                    session.setMode(GameState.Demoing);
                                }
                            } else {
                                session.lastTime = 0L;
                            }
                        }
                        // pauseTime is cleared outside DemoEd so each DemoEd phase gets a fresh
                        // 200 ms.
                        if (session.mode != GameState.DemoEd) {
                            session.pauseTime = 0L;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets stepMode at once on the calling thread and posts the screen switch: Pair shows the
     * pairing grid and confirm button, every other step the play screen. Entering Sleep, Touch or
     * TmSec zeroes that step's start marker so onTick sets it up again; id only labels the call
     * site.
     */
    public final void setStepMode(StepMode mode, int id) {
        this.stepMode = mode;
        new StringBuilder().append("onSetStepMode: ").append(id).append("  ").append(mode);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                confirmButton.setVisibility((mode == StepMode.Pair) ? View.VISIBLE : View.GONE);
                pairPanel.setVisibility((mode == StepMode.Pair) ? View.VISIBLE : View.GONE);
                panelLayout.setVisibility((mode != StepMode.Pair) ? View.VISIBLE : View.GONE);
            }
        });

        switch (mode) {
            case Game: {
                // Entering Game sends the null demo packet to all reachable devices. If a round
                // already exists it is given the game clock as start time, and the start is set
                // directly if it is still 0 afterwards.
                sendDemoPackets(null);
                GameRound round = currentRound;
                if (round != null) {
                    round.setStartTime(elapsedMs);
                    if (round.startTime == 0L) {
                        round.startTime = elapsedMs;
                        round.elapsedTime = 0L;
                    }
                    StringBuilder builder = new StringBuilder().append("开始游戏:");
                    String modeText;
                    if (config.gameOverModel == 0) {
                        modeText = "时间:" + config.gameOverTime;
                    } else if (config.gameOverModel == 1) {
                        modeText = "全部熄灭";
                    } else {
                        modeText = "重复:" + config.gameOverFrequency;
                    }
                    builder.append(modeText);
                }
                break;
            }
            case Sleep:
                sleepStartMs = 0L;
                break;

            case Touch:
                touchState = 0;
                break;

            case TmSec:
                tmSecStartMs = 0L;
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the UI thread. A positive value updates the open popup or opens a new one; 0 or less
     * closes it.
     */
    private void showCountdown(long seconds) {
        if (seconds > 0L) {
            if (countdownPopup != null && countdownPopup.isShowing()) {
                if (countdownText != null) {
                    countdownText.setText("" + seconds);
                }
            } else {
                showCountdownPopup(seconds);
            }
        } else {
            if (countdownPopup != null) {
                countdownPopup.dismiss();
            }
        }
    }

    /**
     * Resets the record header at the start of each timer thread: game type, name, wall-clock
     * start, round target and step count, with duration 0 and no results.
     */
    private void fillRecord() {
        historyRecord.gmType = this.config.getGameModel();
        historyRecord.gmName = this.config.getDisplayName(ActGmSequence.this);
        historyRecord.gmTmieMs = System.currentTimeMillis();
        historyRecord.gmDurtms = 0L;
        historyRecord.gmCount = this.config.gameRounds;
        historyRecord.gmPlyCnt = this.config.getStepCount();
        historyRecord.list = null;
    }

    /**
     * Builds one entry per item set of every round, newest round first, with each session's name,
     * correct and error counts and average reaction. Nothing is saved if there are no rounds, the
     * duration is under one whole second, or no session has any correct or error count. Otherwise
     * the record is saved under the current user id.
     */
    private void onSyncHistoryRecord(List<GameRound> lst) {
        if (lst == null || lst.isEmpty()) {
            return;
        }
        boolean isNoTouch = true;
        List<FirstBean.SecondBean.ThirdBean> list = new ArrayList<>();
        List<GameRound> snapshot;
        // Copied under the list's lock so the timer thread can keep adding rounds while the copy
        // is read.
        synchronized (lst) {
            snapshot = new ArrayList<>(lst);
        }
        for (GameRound round : snapshot) {
            for (GameItemSet itemSet : round.itemSets) {
                List<FirstBean.SecondBean.ThirdBean.AreasBean> pns = new ArrayList<>();
                for (PlaySession item : itemSet.items) {
                    FirstBean.SecondBean.ThirdBean.AreasBean session = new FirstBean.SecondBean.ThirdBean.AreasBean();
                    session.dType = 0;
                    session.gmPlyName = item.getDeviceName();
                    session.gmOkCount = item.rightCount;
                    session.gmErCount = item.wrongCount;
                    session.gmAckSped = item.getAverageTime();
                    if (session.gmOkCount + session.gmErCount > 0) {
                        isNoTouch = false;
                    }
                    pns.add(session);
                }
                // The group number is the item set's position within its round.
                list.add(new FirstBean.SecondBean.ThirdBean(round.itemSets.indexOf(itemSet), pns));
            }
        }
        if (list.isEmpty() || historyRecord.gmDurtms == 0L || isNoTouch) {
            new StringBuilder().append("onSyncHistoryRecord:  list.size:").append(list.size()).append("   gmDurtms:")
                    .append(historyRecord.gmDurtms).append("ms   isNoTouch:").append(isNoTouch);
            return;
        }
        historyRecord.list = list;
        PlayerStore.getInstance().saveHistoryRecord(ApiClient.userInfo.getUserId(), historyRecord);
    }

    /**
     * Zeroes the game clock and every step marker, clears the current round and resets the
     * readouts; played rounds are kept, and restart clears them separately.
     */
    private void resetGame() {
        elapsedMs = 0L;
        tmSecStartMs = 0L;
        tmSecLastTickMs = 0L;
        sleepLastTickMs = 0L;
        sleepStartMs = 0L;
        lastUiUpdateMs = 0L;
        tmSecRemainMs = 0L;
        touchState = 0;
        currentRound = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTimerUi(StepMode.Nil, 0, 0L, 0L);
                showRoundCount(rounds.size(), config.gameRounds);
                showStepCount(0, config.stepConfigs.size());
            }
        });
    }

    /**
     * Reloads the pairing grid from config.playerGroups; the round history list is updated by
     * notifyRoundList instead.
     */
    private void refreshRoundList() {
        gridAdapter.setPairs(config.playerGroups);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Hands the adapter a fresh copy taken under the lock, then redraws; it must run on the UI
     * thread, which is why onTick and onCount post it.
     */
    private void notifyRoundList() {
        synchronized (rounds) {
            roundAdapter.rounds = new ArrayList<>(rounds);
        }
        roundAdapter.notifyDataSetChanged();
    }

    /**
     * Shows rounds as value/target over a unit line, in three sizes. For 2 of 5 the slash is at
     * index 1 and the unit starts at index 4, after the line break.
     */
    private void showRoundCount(int value, int target) {
        String vstr0 = "" + value, vstr1 = "" + target;
        String vstr2 = getString(R.string.gmOvtype_Tos_unitGmCount);
        String elapsed = String.format(Locale.ENGLISH, "%s/%s\n%s", vstr0, vstr1, vstr2);
        int p1pos = elapsed.indexOf("/");
        int p2pos = elapsed.indexOf(vstr2);
        int wpos = elapsed.length();
        Spannable ssb = new SpannableStringBuilder(elapsed);
        ssb.setSpan(new RelativeSizeSpan(0.55F), 0, p1pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.4F), p1pos, p2pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.23F), p2pos, wpos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-10329502), 0, p1pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-1436392862), p1pos, p2pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-10329502), p2pos, wpos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        scoreText.setText(ssb);
    }

    public final void showStepCount(int value, int target) {
        if (target == 0) {
            target = 1;
        }
        // Shows a one-based step within target; a target of 0 becomes 1 so the modulo cannot
        // divide by zero. Value 0 of 4 shows 1/4, and value 5 shows 2/4.
        String vstr0 = "" + (value % target + 1), vstr1 = "" + target;
        String vstr2 = getString(R.string.ActGm_playerStepNmb);
        String elapsed = String.format(Locale.ENGLISH, "%s/%s\n%s", vstr0, vstr1, vstr2);
        int p1pos = elapsed.indexOf("/");
        int p2pos = elapsed.indexOf(vstr2);
        int wpos = elapsed.length();
        Spannable ssb = new SpannableStringBuilder(elapsed);
        ssb.setSpan(new RelativeSizeSpan(0.35F), 0, p1pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.35F), p1pos, p2pos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.23F), p2pos, wpos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-10329502), 0, p1pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-1436392862), p1pos, p2pos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-10329502), p2pos, wpos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        stepText.setText(ssb);
    }

    /**
     * Updates the status tip for the mode, the repeat counter, the timer text and the dial. The
     * dial gets (total - time) / total: in Game time is the runtime, so it shows what remains; in
     * Sleep time is the remaining gap, so 3800 of 5000 ms gives 0.24. Without a total it is 0.
     */
    public final void updateTimerUi(StepMode mode, int count, long timeMs, long totalMs) {
        int tipRes;
        switch (mode) {
            case Game:
                tipRes = R.string.GmMemory_tmsGmTip;
                break;
            case Sleep:
                tipRes = R.string.GmMemory_tmsTmTip;
                break;
            default:
                tipRes = R.string.GmMemory_prepareTip;
                break;
        }
        statusText.setText(getString(tipRes));
        // Repeat counter as count/gameOverFrequency plus unit; onSetup makes it visible only in
        // model 2.
        roundText.setText(count + "/" + config.gameOverFrequency + getString(R.string.gmOvtype_countTos_unit));
        long minutes = timeMs / 60000L;
        long seconds = timeMs / 1000L % 60L;
        long milliseconds = timeMs % 1000L;
        String elapsed = String.format(Locale.ENGLISH, "%02d:%02d.%02d", Integer.valueOf((int) minutes),
                Integer.valueOf((int) seconds), Integer.valueOf((int) (milliseconds / 10L)));
        int spose = elapsed.indexOf(".") + 1;
        int wpos = elapsed.length();
        Spannable ssb = new SpannableStringBuilder(elapsed);
        ssb.setSpan(new RelativeSizeSpan(0.5F), 0, spose, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.3F), spose, wpos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-10329502), 0, spose, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(-1436392862), spose, wpos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        timerText.setText(ssb);
        if (totalMs == 0L) {
            sectorSlider.setValue(0.0F);
        } else {
            sectorSlider.setValue((totalMs - timeMs) * 1.0F / totalMs);
        }
    }

    /**
     * Completion hook run by timeoutTask on the main thread once a countdown command's delay ends.
     */
    public interface PlayCallback {
        void onPlayFinished();
    }

    /**
     * Phases of play: Nil for idle or finished, Pair for the pairing grid, Touch while waiting for
     * a first press, TmSec for the 4 s countdown, Sleep for the gap between rounds, Game for a
     * running round.
     */
    public enum StepMode {
        Nil,
        Pair,
        Touch,
        TmSec,
        Sleep,
        Game
    }

    /**
     * index is 1 for the over button and 0 for cancel in showMemoryResult.
     */
    public interface PopupCallback {
        void onResult(PopupWindow popup, int index);
    }

    public enum DemoMode {
        Sleep,
        Demo
    }
}
