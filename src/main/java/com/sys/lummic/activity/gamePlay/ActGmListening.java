/*
 * Runs a timed reaction game on BLE light-and-sound devices. onSetup reads the touch-begin flag,
 * the device address list and a JSON game config from the Intent, hands the addresses out to the
 * configured devices and builds every view in code; onSizeChanged then positions them. A
 * TimerThread started in onCreate loops about every 10 ms and calls tick with the time passed,
 * which advances the shared elapsedMs clock and drives the Phase machine: Pair, then Touch or
 * TmSec, then Game rounds separated by Sleep until the configured round count ends in Nil. While
 * the activity is resumed it is BleUtil's listener, so onCount turns device hits into records on
 * the current GameRound, and onNotify and onStateChanged adjust session and connection state.
 * Timer and BLE code reach views only through uiHandler or runOnUiThread, and the rounds list
 * shown newest first by RecordAdapter is changed or copied only inside blocks synchronized on that
 * list.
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
import android.view.View.OnClickListener;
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
import unnamed.GridSpaceDecoration;
import unnamed.SpanSizeLookup;
import com.bumptech.glide.Glide;
import unnamed.LummicDevice;
import unnamed.Logger;
import androidx.annotation.NonNull;
import unnamed.PlayerStore;
import unnamed.RdmPairAdapter2;
import unnamed.ViewFactory;

/**
 * Implements the click listener, both BLE listener interfaces and the pair-grid click listener
 * itself; onResume registers it with BleUtil and onPause clears the registration, so device events
 * reach it only while it is in the foreground.
 */
public class ActGmListening extends ActBasic implements OnClickListener, BleDevice.BleCallback, BleDevice.CountListener, RdmPairAdapter2.OnItemClickListener {
    public static final String TAG17 = "ActGmListening";
    /**
     * Intent extra keys read in onSetup; the launching screen must use the same strings, otherwise
     * the lookups fall back to false, an empty device list and the default config.
     */
    public static final String EXTRA_TOUCH_BEGIN = "bTouchBigin";
    public static final String EXTRA_PIANO_CFG = "GmPianoCfg";
    public static final String EXTRA_DEV_LIST = "DevList";
    public static final float ANGLE_90 = 90.0F;
    public static final int COLOR_GREEN = -12285884;
    public static final int COLOR_TEAL = -16755854;
    public static final int COLOR_SALMON = -3044244;
    /**
     * Used both as the touchState value that arms the Touch phase and as the count value that
     * onCount treats as a hit.
     */
    public static final int HIT_STATE_ON = 2;
    /**
     * Same values as the 4000 ms countdown literal in tick and the 500 ms tick cap literal in
     * TimerThread.
     */
    public static final long COUNTDOWN_MS = 4000L;
    public static final long MAX_TICK_MS = 500L;

    /**
     * Process-wide BLE helper; every device write in this class looks the device up here by
     * address and skips addresses it cannot find.
     */
    public BleUtil bleUtil = BleUtil.getInstance();
    /**
     * Keeps its defaults when the JSON extra is missing or fails to parse; onSetup also rewrites
     * the macs of every configured device from devIds.
     */
    public final GameConfigs.SingleGameConfig settings = new GameConfigs.SingleGameConfig();
    /**
     * Device addresses in Intent order; the order decides which configured device receives which
     * address, and the broadcast helpers send to every address here.
     */
    public final ArrayList<String> devIds = new ArrayList<String>();
    /**
     * Chooses the phase that follows pairing: true waits for a start hit in Touch, false goes
     * straight to the TmSec countdown.
     */
    public boolean touchBegin = false;

    public ViewGroup rootView = null;

    public lxImg backButton = null;
    public TextView titleText = null;
    public TextView pairButton = null;

    // ===================================================对战信息区域=========================================
    public ViewGroup pairPanel = null;
    public TextView pairTipText = null;
    public RecyclerView pairList = null;
    public RdmPairAdapter2 pairAdapter = null;
    public final GridSpaceDecoration gridSpacing = new GridSpaceDecoration(0, 0);

    // ===================================================计时耗时显示=========================================
    public ViewGroup gamePanel = null;
    public lxSectorSldV progressRing = null;
    public TextView stateLabel = null;
    public TextView timerText = null;
    public TextView countText = null;
    public TextView progressText = null;
    public TextView playerNameText = null;
    public lxImg restartButton = null;
    public lxImg pauseButton = null;
    // ===================================================游戏内容区域=========================================
    public ListView recordList = null;
    public RecordAdapter recordAdapter = null;
    public final List<GameConfigs.GameRound> rounds = new ArrayList<GameConfigs.GameRound>();
    public ViewGroup overlay = null;
    public ImageView startImage = null;

    /**
     * Filled by fillRecordHeader when each TimerThread starts, given its duration on every Game
     * tick and its round list by syncHistory before saving.
     */
    public FirstBean.SecondBean historyRecord = new FirstBean.SecondBean();
    public PopupWindow resultPopup = null;
    public TextView popupCountText = null;
    public PopupWindow countPopup = null;
    /**
     * Set by startCountdown and sendStartRound; timeoutRunnable reads it when it fires, so a later
     * call replaces the callback of an earlier one that has not fired yet.
     */
    public DoneCallback doneCallback = null;
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (doneCallback != null) {
                doneCallback.onFinished();
            }
        }
    };
    /**
     * Holds the ring diameter computed in onSizeChanged.
     */
    public float ringSize = 100.0f;
    /**
     * Set together with lastDevice when a device connects; onCount drops hits from that same
     * device for 2000 ms afterwards, then clears both.
     */
    public long lastEventMs = 0L;
    public BleDevice lastDevice = null;
    /**
     * True only for the first TimerThread run; later runs started by restart skip the Pair phase.
     */
    public boolean pairPending = true;

    public TimerThread timerThread = null;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Game clock in milliseconds, advanced only by tick; segStartMs, sleepStartMs, round start
     * times and session stamps are all in this time base, so the clock stops while paused.
     */
    public long elapsedMs = 0L;
    public long targetMs = 0L;
    public long segStartMs = 0L;
    /**
     * lastUiMs, lastSleepUiMs and lastDrawMs are wall-clock times used only to throttle UI
     * updates, unlike the elapsedMs-based fields around them.
     */
    public long lastUiMs = 0L;
    public long lastSleepUiMs = 0L;
    public long sleepStartMs = 0L;
    public long pendingMs = 0L;
    public long lastScanMs = 0L;
    public long lastDrawMs = 0L;
    public long pairStartMs = 0L;
    public long segElapsedMs = 0L;
    public long lastRoundMs = 0L;
    /**
     * Touch handshake: 0 not started, 1 overlay shown and lights sent, HIT_STATE_ON armed one
     * second later, 3 start hit received.
     */
    public int touchState = 0;
    /**
     * Null between rounds; the next tick in Game builds a new round from settings when it sees
     * null.
     */
    public GameConfigs.GameRound currentRound = null;
    /**
     * Address of the device whose last hit was correct, or null after a wrong hit.
     */
    public String lastHitDevice = null;

    /**
     * Written from the timer thread, from BLE callbacks and from the pair button on the UI thread.
     */
    public Phase phase = Phase.Nil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the value is already in place while the base class
        // runs its creation code.
        this.pageTag = TAG17;
        super.onCreate(savedInstanceState);

        // The loop starts at once and, because pairPending is still true, its first phase is Pair.
        this.startTimerThread();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removing the pending timeout keeps a DoneCallback from running after destruction; the
        // popups are dismissed so their windows do not outlive the activity.
        this.uiHandler.removeCallbacks(this.timeoutRunnable);
        this.stopTimerThread();
        if (this.countPopup != null) {
            this.countPopup.dismiss();
        }
        if (this.resultPopup != null) {
            this.resultPopup.dismiss();
        }
        // Each device that BleUtil still finds receives a set-mode command with 0 and then a
        // command built with the level-0 light option.
        GameConfigs.ColorOption off = GameConfigs.findLightByLevel(0);
        byte[] mode = LummicDevice.buildSetModeCommand(0);
        for (String key : devIds) {
            BleDevice dev = bleUtil.findDevice(key);
            if (dev != null) {
                byte[] lightOff = LummicDevice.buildCommand(1, 2, 3, 2, off, 0);
                dev.writeData(mode, 100L);
                dev.writeData(lightOff, 100L);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses through the same pause-button state the player uses, so TimerThread stops
        // advancing the clock while the screen is hidden.
        if (timerThread != null) {
            this.setPauseState(true);
        }
        // With both listeners cleared, BLE hits and notifications are not delivered while paused.
        bleUtil.setDeviceListener(null);
        bleUtil.setDeviceCallback(null);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bleUtil.setDeviceListener(this);
        bleUtil.setDeviceCallback(this);
        // Resuming always clears the pause state, including a pause the player set by hand.
        if (timerThread != null) {
            this.setPauseState(false);
        }

        // Pushes the configured player groups into the pair grid again.
        this.refreshRounds();
    }

    @Override
    public void onSetup() {
        Intent intent = this.getIntent();
        this.touchBegin = intent.getBooleanExtra(EXTRA_TOUCH_BEGIN, false);
        ArrayList<String> stringExtra = intent.getStringArrayListExtra(EXTRA_DEV_LIST);
        // Clearing first means a repeated setup replaces the list instead of appending to it.
        this.devIds.clear();
        if (stringExtra != null) {
            if (stringExtra.size() > 0) {
                this.devIds.addAll(stringExtra);
            }
        }

        String json = intent.getStringExtra(EXTRA_PIANO_CFG);
        try {
            // new JSONObject(null) throws as well, so a missing extra lands in the same catch as
            // bad JSON.
            this.settings.parseJson(new JSONObject(json));
        } catch (Exception e) {
            // a missing or malformed config keeps the defaults
        }
        // hand out the device addresses in order to the devices of each group
        int index = 0;
        for (GameConfigs.PlayerGroup2 group : this.settings.playerGroups) {
            for (GameConfigs.PianoDevice dev : group.items) {
                dev.macs.clear();
                // Each device takes devCount addresses from the shared index: with devIds A, B, C
                // and devices needing 2 and then 1, the first gets A and B and the second C; when
                // addresses run out later devices get fewer or none, and surplus addresses go to
                // no device.
                for (int i = 0; i < dev.devCount; ++i) {
                    if (index < this.devIds.size()) {
                        dev.macs.add(this.devIds.get(index));
                        ++index;
                    }
                }
            }
        }

        // Root container supplied by the base class; all views below are created in code rather
        // than from a layout file.
        this.rootView = this.getMainView(0);
        this.rootView.setVisibility(View.VISIBLE);
        this.rootView.setBackgroundColor(-855310);
        this.titleText = ViewFactory.createTextView(this, rootView, getString(R.string.GmInFo_tle_Listen), -10329502, 0, (OnClickListener) null);
        backButton = ViewFactory.createImageButton(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        pairButton = ViewFactory.createStyledTextView(this, rootView, this.getString(R.string.Answer_pairComplete), -10329502, -2141035934, 0, this);

        // The pair button text may wrap to two lines and is cut with an ellipsis; onSizeChanged
        // sizes the button from its measured text width.
        this.pairButton.setMaxLines(2);
        this.pairButton.setEllipsize(TextUtils.TruncateAt.END);
        this.gamePanel = ViewFactory.createFrameLayout(this, this.rootView, 0);
        this.timerText = ViewFactory.createTextView(this, this.gamePanel, "00:00.00", -10329502, 0, (OnClickListener) null);
        // The ring gets a start angle of 135 and a sweep of 270 from the two getters;
        // updateTimerDisplay later sets its value between 0 and 1.
        this.progressRing = lxSectorSldV.create(this, this.gamePanel, 0f, getStartAngle(), getSweepAngle());
        this.progressRing.setColors(-1432774247, -11951385, -1);
        this.stateLabel = ViewFactory.createTextView(this, this.gamePanel, null, -10329502, 0, (OnClickListener) null);
        this.countText = ViewFactory.createTextView(this, this.gamePanel, null, -10329502, 0, (OnClickListener) null);
        this.progressText = ViewFactory.createTextView(this, this.gamePanel, null, -10329502, 0, (OnClickListener) null);
        this.playerNameText = ViewFactory.createTextView(this, this.gamePanel, this.getPlayerName(), -10329502, 0, (OnClickListener) null);
        this.playerNameText.setVisibility(View.GONE);
        // The hit-count line is hidden only for gameOverModel 0, the time-only ending, where the
        // count does not end a round.
        this.countText.setVisibility(this.settings.gameOverModel != 0 ? View.VISIBLE : View.GONE);

        // Both buttons are two-state toggles; the pause button's selected state is the pause flag
        // that TimerThread and onCount read.
        this.restartButton = ViewFactory.createToggleImageButton(this, this.gamePanel, false, R.mipmap.ic_restart_nor, R.mipmap.ic_restart_sel, true, this);
        this.pauseButton = ViewFactory.createToggleImageButton(this, this.gamePanel, false, R.mipmap.ic_pasuer_nor, R.mipmap.ic_start_nor, true, this);
        // Starting unpaused also hides the restart button, which is shown only while paused.
        this.setPauseState(false);
        // The adapter holds the same rounds list, so rounds added on the UI thread appear after
        // notifyDataSetChanged without any copy.
        this.recordAdapter = new RecordAdapter(this, this.rounds);
        this.recordList = new ListView(this);
        this.recordList.setBackgroundColor(0);
        this.gamePanel.addView(this.recordList);
        this.recordList.setAdapter(this.recordAdapter);
        this.recordList.setDivider(new ColorDrawable(0));
        this.overlay = ViewFactory.createLinearLayout(this, this.rootView, 0, this);
        this.startImage = ViewFactory.createImageView(this, this.overlay, 0, true);
        // The overlay stays hidden until tick enters the Touch handshake.
        this.setOverlayVisible(false);
        Glide.with(this).load(R.mipmap.start_on_hit).into(this.startImage);
        this.pairPanel = ViewFactory.createFrameLayout(this, rootView, 0);
        this.pairTipText = ViewFactory.createTextView(this, this.pairPanel, this.getString(R.string.Answer_pairTipTxt), -10329502, -1, (OnClickListener) null);
        this.pairList = new RecyclerView(this);
        this.pairPanel.addView(pairList);
        // The pair grid reports this activity as its click listener; onItemClick toggles a
        // device's light so the player can find it.
        this.pairAdapter = new RdmPairAdapter2(this, this.pairList, 1, -10329502, this);
        this.pairList.setHasFixedSize(true);

        // The span count comes from the adapter, and SpanSizeLookup takes each row's span size
        // from the same adapter.
        final GridLayoutManager manager = new GridLayoutManager(this, this.pairAdapter.getSpanCount());
        manager.setSpanSizeLookup(new SpanSizeLookup(this.pairAdapter, manager));
        this.pairList.setLayoutManager(manager);
        this.pairList.setAdapter(this.pairAdapter);
    }

    @Override
    public void onSizeChanged(float width, float height) {
        // Sizes derive from the screen: with 1080 x 1920, stateH is 124.8 (title bar height), wh
        // is 270 and bs is 37.44, which is used both as a margin and as a small text size.
        float stateH = 0.065F * height;
        float wh = Math.min(width, height) * 0.25F;
        float bs = stateH * 0.3F;

        ViewFactory.layoutView(0.0F, 0.0F, width, height, rootView);
        ViewFactory.layoutView(0.0F, 0.0F, width, height, gamePanel);
        ViewFactory.layoutView(0.0F, 0.0F, width, height, overlay);
        ViewFactory.layoutView(0.0F, 0.0F, width, height, startImage);
        float textWidth = stateH * 2.0F;
        ViewFactory.layoutView(stateH, 0.0F, width - textWidth, stateH, titleText);
        ViewFactory.layoutView(0.0F, 0.0F, stateH, stateH, backButton);
        float t = stateH + 0.0F;
        // The text size must be set before measuring, because the measured width decides the
        // button width below.
        pairButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, bs);
        float measured = AppUtils.measureTextWidth(pairButton);
        // the button is between one and two bar heights wide
        if (measured < stateH) {
            textWidth = stateH;
        } else if (!(measured > textWidth)) {
            textWidth = measured;
        }
        ViewFactory.layoutView(width - textWidth, 0.0F, textWidth, stateH, pairButton);
        titleText.setPadding((int) textWidth, 0, (int) textWidth, 0);
//-------------------------------------------------------------------------------------
        float r = Math.min(width, height) * 0.45f;
        float r2 = r * 0.2f;
        float r1 = r * 0.3f;
        float v = r / 2f;
        double innerPow = Math.pow(v - 0.07f * r, 2.0);
        float l2 = r2 * 0.5f;
        // Chord width 2·sqrt(R² − d²) of a circle of radius v − 0.07r at distance l2 + r1/2 from
        // the centre: (243 − 34.02)² − 121.5² ≈ 28910, so the label is about 340 px wide and stays
        // inside the ring at that height.
        float labelWidth = (float) Math.sqrt(innerPow - Math.pow(l2 + r1 * 0.5f, 2.0)) * 2.0F;
        float hr = r1 * 0.8F;

        //扇形
        ringSize = r;
        // ringX centres the ring horizontally and ringY is its vertical centre, since the ring
        // starts at t and is r tall.
        float ringX = (width - r) / 2f;
        ViewFactory.layoutView(ringX, t, r, r, progressRing);
        float ringY = v + t;

        //状态描述标签
        float tExt = ringY - l2;
        // The state label sits directly above tExt, which is l2 above the ring centre; the timer
        // then occupies r2 from tExt and the hit count the next r2.
        ViewFactory.layoutView((width - labelWidth) / 2.0F, tExt - hr, labelWidth, hr, this.stateLabel);

        //计时标签：00:00.00
        ViewFactory.layoutView(ringX, tExt, r, r2, this.timerText);
        ViewFactory.layoutView(ringX, tExt + r2, r, r2, this.countText);
//-------------------------------------------------------------------------------------
        float pgSp = Math.min(width, height) * 0.2f;
        float pgOv = r * 0.5f;
        float pgHalf = pgSp * 0.5f;
        double pgR = pgOv + pgHalf;
        // -15 degrees, to the lower right of the ring
        double angle = -0.26179939560137916;
        // Centre of the round progress badge lies pgR from the ring centre: with the sizes above
        // pgSp is 216 and pgR is 351, cos(−15°) adds about 339 px to x, and the negative sine
        // lifts the centre about 91 px above ringY.
        ViewFactory.layoutView((float) (width / 2.0F + Math.cos(angle) * pgR) - pgHalf,
                (float) (ringY + pgR * Math.sin(angle)) - pgHalf, pgSp, pgSp, this.progressText);
        AppUtils.setRoundBackground(0, (int) (r * 0.04f), -1432774247, pgHalf, this.progressText);
//-------------------------------------------------------------------------------------
        float bSize = 0.055f * height;

        // bY is the ring centre plus r/2 times cos 45°, about 415 px below t in the example; the
        // pause button sits just above bY and the restart button above it with a gap of bs.
        float bY = t + (pgOv + Math.abs((float) (pgOv * Math.cos(Math.PI / 4))));
        ViewFactory.layoutView(bs, bY, width - bs, hr, this.playerNameText);
        ViewFactory.layoutView(bs, bY - bSize * 2.0F - bs, bSize, bSize, this.restartButton);
        ViewFactory.layoutView(bs, bY - bSize, bSize, bSize, this.pauseButton);

        //轮次 列表
        float v12 = bY + hr;
        // Each round card gets five title-bar heights; RoundHolder keeps the height it had when it
        // was created.
        this.recordAdapter.setRowHeight(5.0F * stateH);
        // The list fills from below the player-name row to bs above the bottom, inset by bs on
        // both sides.
        float contentW = width - 2.0F * bs;
        ViewFactory.layoutView(bs, v12, contentW, height - v12 - bs, this.recordList);
        int gap = (int) bs;
        this.recordList.setDividerHeight(gap);
//-------------------------------------------------------------------------------------
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33F * stateH);
        stateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, hr * 0.3F);
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, wh * 0.5F);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, wh * 0.5F);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, r2 * 0.4F);
        playerNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35F * stateH);
        pairButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, bs);
        pairTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bs);
//------------------------对战菜单 布局---------------------------------------------------------
        float yoff = 2.5F * stateH;
        float pairTipH = height - stateH;

        ViewFactory.layoutView(0.0F, stateH, width, pairTipH, this.pairPanel);
        ViewFactory.layoutView(bs, 0.0F, contentW, yoff, this.pairTipText);
        this.pairAdapter.setGap(gap);
        this.gridSpacing.setSpacing(gap, gap);
        // Removing before adding keeps repeated size changes from stacking the same spacing
        // decoration on the grid.
        this.pairList.removeItemDecoration(gridSpacing);
        this.pairList.addItemDecoration(gridSpacing);

        ViewFactory.layoutView(bs, yoff, contentW, pairTipH - yoff - bs, this.pairList);

        this.recordList.setDividerHeight(gap);
//---------------------------------------------------------------------------------------
        this.updateTimerDisplay(Phase.Nil, 0, 0L, 0L);
        this.setProgressText(1, this.settings.gameRounds);
    }

    @Override
    public void onScanUpdated(final BleDevice dev) {
    }

    @Override
    public void onNotify(BleDevice dev, final byte[] data) {
        // Notifications are acted on only during Game; any other phase discards them.
        if (data == null || data.length == 0) {
            return;
        }
        if (this.phase != Phase.Game) {
            return;
        }
        // the device reports 03 51 00 when its demo has finished
        boolean release = data.length == 3 && (data[0] & 0xFF) == 3 && (data[1] & 0xFF) == 81 && (data[2] & 0xFF) == 0;

        GameConfigs.GameRound round = this.currentRound;
        // The release message moves the matching session from DemoEd to Game at once; without it
        // tick does the same after 200 ms.
        if (round != null && release) {
            for (GameConfigs.GameItemSet group : round.itemSets) {
                for (GameConfigs.PlaySession session : group.items) {
                    // Only the session whose current target is this device's address changes mode;
                    // the others in the round keep theirs.
                    if (session.currentRecord != null
                            && dev.getAddress().equals(session.currentRecord.name)
                            && session.mode == GameConfigs.GameState.DemoEd) {
                        session.setMode(GameConfigs.GameState.Game);
                    }
                }
            }
        }
    }

    @Override
    public void onWriteResult(final BleDevice dev, int type, byte[] dat) {}

    @Override
    public void onCount(final BleDevice dev, final int count) {
        // A null device is ignored entirely, including for the Touch start hit.
        if (dev == null) {
            return;
        }
        // Once the handshake is armed, a count of 2 from any device ends Touch: touchState becomes
        // 3 so later hits cannot repeat this, the overlay is hidden on the UI thread and the
        // countdown phase starts.
        if (this.phase == Phase.Touch && this.touchState == HIT_STATE_ON && count == HIT_STATE_ON) {
            this.touchState = 3;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActGmListening.this.setOverlayVisible(false);
                }
            });
            this.setPhase(Phase.TmSec);
        }
        GameConfigs.GameRound round = this.currentRound;
        GameConfigs.PlaySession session = null;
        if (round != null) {
            // Looks up, by the device's address, the session in the current round that takes hits
            // from it; with no round or no match the hit is not recorded.
            session = round.findHitSession(true, dev.getAddress());
        }
        if (session != null && session.currentRecord != null) {
            long curMs = System.currentTimeMillis();
            // ignore hits shortly after the device (re)connected
            if (this.lastDevice != null && dev == lastDevice) {
                if (curMs - this.lastEventMs < 2000L) {
                    return;
                }

                // After the 2000 ms window the guard is cleared, so later hits from this device
                // are checked normally.
                this.lastEventMs = 0L;
                this.lastDevice = null;
            }
            // A hit counts only in Game, while the session waits for a hit, the game is not
            // paused and the count is 2.
            if (this.isGamePhase()
                    && session.isGameMode() && !pauseButton.getSel() &&
                    count == HIT_STATE_ON) {
                long nowMs = System.currentTimeMillis();

                LummicDevice lum = dev.parser;
                long deltaMs = nowMs - lum.lastTimestamp;
                // Per-device debounce: a second count within 400 ms of the last accepted one is
                // dropped, and lastTimestamp advances only on acceptance.
                if (deltaMs > 400L) {
                    lum.lastTimestamp = nowMs;
                    // Times are relative to the round start: with round.startTime 10000 and
                    // elapsedMs 13500 the hit is at 3500; if the session's startTime was 2000,
                    // recordTime is 1500 and startTime becomes 3500 for the next hit.
                    long elapsedMs = this.elapsedMs - round.startTime;
                    long recordTime = elapsedMs - session.startTime;
                    session.startTime = elapsedMs;

                    int hitType = session.recordHit(true, dev.getAddress(), recordTime);
                    // recordHit decides the outcome for this address and time; only result 0
                    // stores a copy of the current target as a new press record.
                    if (hitType == 0) {
                        session.addRecord(new GameConfigs.PressRecord(session.currentRecord));
                    }
                    // Captured here on the calling thread, so the posted runnable shows the round
                    // count as it was at the hit.
                    final int roundNum = this.rounds.size();
                    final int totalRounds = this.settings.gameRounds;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ActGmListening.this.setProgressText(roundNum, totalRounds);
                            ActGmListening.this.recordAdapter.notifyDataSetChanged();
                        }
                    });

                    // The device plays the configured correct ring when the target was pressed,
                    // otherwise the wrong sound option's uid.
                    dev.writeData(LummicDevice.buildCommand(1, 1, 1, 2, null,
                            (session.currentRecord.pressed ? this.settings.corectRing : GameConfigs.findSaveOptionByIndex(R.raw.sounds_wrong_be)).uid), 100L);
                    lastHitDevice = session.currentRecord.pressed ? dev.getAddress() : null;
                    if (session.currentRecord.pressed) {
                        // A correct hit puts the session back to Demoing, so tick picks a new
                        // target after the light delay; a wrong hit leaves the same target
                        // waiting.
                        session.setMode(GameConfigs.GameState.Demoing);
                    }
                    // Results are handed to syncHistory on each accepted hit, so progress is saved
                    // during the game as well as at its end.
                    this.syncHistory(this.rounds);
                }
            }
        }
    }

    @Override
    public void onStateChanged(BleDevice dev, BleDevice.ConnectState state) {
        if (dev == null) {
            return;
        }

        // On connect the device is remembered for the 2000 ms hit guard in onCount and sent a
        // set-mode command with 2; other states are ignored.
        if (state == BleDevice.ConnectState.Ed) {
            this.lastEventMs = System.currentTimeMillis();
            this.lastDevice = dev;

            byte[] mode = LummicDevice.buildSetModeCommand(2);
            dev.writeData(mode, 100L);
        }
    }

    @Override
    public void onHeaderClick(RdmPairAdapter2 adapter, RdmPairAdapter2.HeaderViewHolder holder, GameConfigs.PlayerGroup2 group, int position, RdmPairAdapter2.ClickType clckEv) {
    }

    @Override
    public void onItemClick(RdmPairAdapter2 adapter, RdmPairAdapter2.ItemViewHolder holder, GameConfigs.PianoDevice dev, int groupIndex, int position, RdmPairAdapter2.ClickType clckEv) {
        if (dev == null) {
            return;
        }
        // The checkbox mode flips between 0 and 1 and is the only record of whether the device's
        // light is on.
        holder.checkBox.mode = holder.checkBox.mode == 1 ? 0 : 1;

        boolean on = holder.checkBox.mode == 1;
        holder.checkBox.setSel(on);
        // Turning on uses the device's first configured colour, or the level-5 light option when
        // it has none; turning off sends a null colour.
        GameConfigs.ColorOption color = dev.colors.size() > 0 ? dev.colors.get(0) : GameConfigs.findLightByLevel(5);
        byte[] command = LummicDevice.buildCommand(1, 1, 3, 2, on ? color : null, 0);

        // A configured device may own several addresses from devIds, and each receives the same
        // command.
        for (String address : dev.macs) {
            sendPacket(BleUtil.getInstance().findDevice(address), command);
        }
    }

    /**
     * Returns −1 when there is no data or the address was not found, otherwise the writeData
     * result, and logs the bytes with that result.
     */
    private int sendPacket(BleDevice device, byte[] data) {
        if (data == null || device == null) {
            return -1;
        }
        int result = device.writeData(data, 200L);
        AppUtils.formatBytesDump("发码:" + result, true, data, data.length);
        return result;
    }

    private void refreshRounds() {
        // Rebinds the pair grid to the configured groups, whose macs were set in onSetup.
        this.pairAdapter.setItems(this.settings.playerGroups);
        this.pairAdapter.notifyDataSetChanged();
    }

    /**
     * Game loop; stopTimerThread ends it by setting stopped and interrupting its sleep, and
     * restart starts a new instance rather than reusing one.
     */
    public class TimerThread extends Thread {
        public boolean stopped = false;
        public long lastTickMs = 0L;

        @Override
        public void run() {
            // Each run starts a new history header and clears all timers and the current round,
            // though rounds already in the list stay until restart clears them.
            ActGmListening.this.fillRecordHeader();
            ActGmListening.this.resetState();
            if (ActGmListening.this.pairPending) {
                ActGmListening.this.pairPending = false;
                ActGmListening.this.setPhase(Phase.Pair);
            } else {
                ActGmListening.this.setPhase(ActGmListening.this.touchBegin ? Phase.Touch : Phase.TmSec);
            }

            while (!this.stopped) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    break;
                }

                // While paused the loop skips lastTickMs, so the first tick after a pause longer
                // than 500 ms counts as no time; a shorter pause is added to the game clock.
                if (ActGmListening.this.pauseButton.getSel()) {
                    continue;
                }
                long nowMs = System.currentTimeMillis();
                long delta = nowMs - this.lastTickMs;
                this.lastTickMs = nowMs;
                // the first tick and clock jumps count as no time passed
                if (delta < 0L || delta > 500L) {
                    delta = 0L;
                }
                // tick runs on this thread, not the UI thread, so it reaches views only by posting
                // runnables.
                ActGmListening.this.tick(delta);
            }
            // Runs once the loop ends, on restart or destruction, to save the rounds played so
            // far.
            ActGmListening.this.syncHistory(ActGmListening.this.rounds);

            Logger.log("ActGmListening", "游戏结束: %dms", ActGmListening.this.historyRecord.gmDurtms);
        }
    }

    private float getSweepAngle() {
        return 270.0F;
    }

    private float getStartAngle() {
        return 135.0F;
    }

    /**
     * Two-value enum whose all() returns a new array in declaration order on each call.
     */
    public enum Mode {
        Sleep,
        Demo;

        public static Mode[] all() {
            return new Mode[]{Sleep, Demo};
        }
    }

    /**
     * The field is set at once on the calling thread, while the visibility changes are posted: the
     * pair panel and pair button show only in Pair, the game panel in every other phase.
     */
    public final void setPhase(Phase ev) {
        this.phase = ev;
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ActGmListening.this.pairButton.setVisibility(ev == Phase.Pair ? View.VISIBLE : View.GONE);
                ActGmListening.this.pairPanel.setVisibility(ev == Phase.Pair ? View.VISIBLE : View.GONE);
                ActGmListening.this.gamePanel.setVisibility(ev != Phase.Pair ? View.VISIBLE : View.GONE);
            }
        });
        switch (ev) {
            case Game:
                // Entering Game sends every device a command with no colour followed by set-mode
                // 2.
                this.broadcastCommand(null);
                // currentRound is usually null here because a finished round clears it; then tick
                // builds the round and sets its start time through restart.
                if (this.currentRound != null) {
                    this.currentRound.setStartTime(this.elapsedMs);
                    if (this.currentRound.startTime == 0L) {
                        this.currentRound.startTime = this.elapsedMs;
                        this.currentRound.elapsedTime = 0L;
                    }
                }
                break;

            case Sleep:
                // Zeroing the phase's start stamp makes the next tick in that phase record a fresh
                // start, and the same holds for touchState in Touch and segStartMs in TmSec.
                this.sleepStartMs = 0L;
                break;

            case Touch:
                this.touchState = 0;
                break;

            case TmSec:
                this.segStartMs = 0L;
                break;

            default:
                break;
        }
    }

    /**
     * Each found device gets the colour command first and the set-mode 2 command second; a null
     * colour is passed when entering Game.
     */
    private void broadcastCommand(GameConfigs.ColorOption color) {
        byte[] mode = LummicDevice.buildSetModeCommand(2);

        for (String key : devIds) {
            BleDevice dev = bleUtil.findDevice(key);
            if (dev == null) {
                continue;
            }

            byte[] command = LummicDevice.buildCommand(1, 1, 1, 2, color, 0);
            dev.writeData(command, 100L);
            dev.writeData(mode, 100L);
        }
    }

    /**
     * Must run on the UI thread; tick and onCount post their calls.
     */
    private void setOverlayVisible(boolean visible) {
        this.overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void syncHistory(List<GameConfigs.GameRound> aryPlyGpRcdList) {
        boolean isNoTouch = true;
        if (aryPlyGpRcdList == null || aryPlyGpRcdList.isEmpty()) {
            return;
        }

        List<FirstBean.SecondBean.ThirdBean> tmpList = new ArrayList<FirstBean.SecondBean.ThirdBean>();
        List<GameConfigs.GameRound> roundsCopy;
        // The copy is taken under the same lock the UI thread holds when adding or clearing
        // rounds, and the snapshot is read without the lock.
        synchronized (aryPlyGpRcdList) {
            roundsCopy = new ArrayList<GameConfigs.GameRound>(aryPlyGpRcdList);
        }
        for (GameConfigs.GameRound round : roundsCopy) {
            for (GameConfigs.GameItemSet g : round.itemSets) {
                List<FirstBean.SecondBean.ThirdBean.AreasBean> records = new ArrayList<>();
                for (GameConfigs.PlaySession pl : g.items) {
                    // One AreasBean per session with its device name, right and wrong counts and
                    // average time; each item set becomes a ThirdBean tagged with its position in
                    // the round.
                    FirstBean.SecondBean.ThirdBean.AreasBean s = new FirstBean.SecondBean.ThirdBean.AreasBean();
                    s.dType = 0;
                    s.gmPlyName = pl.getDeviceName();
                    s.gmOkCount = pl.rightCount;
                    s.gmErCount = pl.wrongCount;
                    s.gmAckSped = pl.getAverageTime();
                    // Any session with a right or wrong count marks the game as touched; with no
                    // hits at all nothing is saved.
                    if (s.gmOkCount + s.gmErCount > 0) {
                        isNoTouch = false;
                    }
                    records.add(s);
                }
                FirstBean.SecondBean.ThirdBean tmpThd = new FirstBean.SecondBean.ThirdBean(round.itemSets.indexOf(g), records);

                tmpList.add(tmpThd);
            }
        }

        if (tmpList.isEmpty()) {
            return;
        }
        // only rounds that ran and saw at least one hit are saved
        if (!tmpList.isEmpty() && historyRecord.gmDurtms != 0 && !isNoTouch) {
            historyRecord.list = tmpList;
            // The whole history record, header included, is saved under the current user's id on
            // every call that passes the checks.
            PlayerStore.getInstance().saveHistoryRecord(ApiClient.userInfo.getUserId(), this.historyRecord);
        }
    }

    private void setProgressText(int round, int max) {
        String progressText1 = "" + round;
        String progressText2 = "" + max;
        String unitText = this.getString(R.string.gmOvtype_Tos_unitGmCount);
        // With round 3, max 5 and a unit text U the string is "3/5\nU"; the digits before the
        // slash are largest, "/5\n" medium and the unit smallest, and the slash part uses the
        // second colour.
        final String formatted = String.format(Locale.ENGLISH, "%s/%s\n%s", progressText1, progressText2, unitText);
        int slashIndex = formatted.indexOf("/");
        int unitStart = formatted.indexOf(unitText);
        int length = formatted.length();
        Spannable builder = new SpannableStringBuilder(formatted);
        builder.setSpan(new RelativeSizeSpan(0.55F), 0, slashIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.4F), slashIndex, unitStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.23F), unitStart, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(-10329502), 0, slashIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(-1436392862), slashIndex, unitStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(-10329502), unitStart, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        this.progressText.setText(builder);
    }

    /**
     * Each found device gets set-mode 0 first and then a command carrying the given ring value.
     */
    private void playRingOnAll(int ringValue) {
        byte[] mode = LummicDevice.buildSetModeCommand(0);
        for (String key : devIds) {
            BleDevice dev = bleUtil.findDevice(key);
            if (dev != null) {
                byte[] command = LummicDevice.buildCommand(1, 1, 1, 2, null, ringValue);
                dev.writeData(mode, 100L);
                dev.writeData(command, 100L);
            }
        }
    }

    private void tick(long deltaMs) {
        // A zero delta, as on the first tick or after a long pause, skips every phase step, not
        // just the clock.
        if (deltaMs == 0L) {
            return;
        }
        long nowMs = System.currentTimeMillis();
        this.elapsedMs += deltaMs;
        // First Touch tick: shows the start overlay, sends every device the level-0 light and arms
        // the handshake one second later on the UI thread, whether or not the game is paused.
        if (this.phase == Phase.Touch && this.touchState == 0) {
            this.touchState = 1;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActGmListening.this.setOverlayVisible(true);
                }
            });
            this.broadcastCommand(GameConfigs.findLightByLevel(0));
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActGmListening.this.touchState = HIT_STATE_ON;
                }
            }, 1000L);
        }

        if (this.phase == Phase.TmSec) {
            // elapsedMs has already grown by a nonzero delta, so the stamp is never 0 and this
            // branch runs once per countdown.
            if (this.segStartMs == 0L) {
                this.lastUiMs = nowMs;
                this.segStartMs = this.elapsedMs;
                this.segElapsedMs = 0L;
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whole seconds by integer division: 4000 ms left shows 4, 3500 shows 3,
                        // and below 1000 ms left the value is 0, which showCountdown treats as a
                        // dismiss.
                        ActGmListening.this.showCountdown((4000L - ActGmListening.this.segElapsedMs) / 1000L);
                    }
                });
            }
            this.segElapsedMs = Math.min(this.elapsedMs - this.segStartMs, 4000L);
            // Elapsed countdown time is capped at 4000, so the else branch is reached on the first
            // tick at or past four seconds; the wall-clock check limits redraws to one every 100
            // ms.
            if (this.segElapsedMs < 4000L) {
                if (nowMs - this.lastUiMs > 100L) {
                    this.lastUiMs = nowMs;
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActGmListening.this.showCountdown((4000L - ActGmListening.this.segElapsedMs) / 1000L);
                        }
                    });
                }
            } else {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActGmListening.this.updateTimerDisplay(Phase.Game, 0, 0L, 0L);
                        // −1 dismisses the countdown popup before the phase moves to Game.
                        ActGmListening.this.showCountdown(-1L);
                    }
                });
                this.setPhase(Phase.Game);
            }
        }

        if (this.phase == Phase.Sleep) {
            if (this.sleepStartMs == 0L) {
                this.sleepStartMs = this.elapsedMs;
            }
            long sleepElapsed = this.elapsedMs - this.sleepStartMs;
            // gameInterval is in seconds; with 5 the pause lasts 5000 ms, and with 0 the first
            // Sleep tick switches straight to Game.
            final long sleepMs = this.settings.gameInterval * 1000;
            if (sleepElapsed < sleepMs) {
                // Redraws at most every 50 ms, passing the time left and the total so the ring
                // shows the elapsed share of the pause.
                if (nowMs - this.lastSleepUiMs >= 50L) {
                    this.lastSleepUiMs = nowMs;
                    final long remaining = sleepMs - sleepElapsed;
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActGmListening.this.updateTimerDisplay(Phase.Sleep, 0, remaining, sleepMs);
                        }
                    });
                }
            } else {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActGmListening.this.updateTimerDisplay(Phase.Game, 0, 0L, 0L);
                    }
                });
                this.setPhase(Phase.Game);
            }
        }

        if (this.phase == Phase.Game) {
            if (this.currentRound == null) { //开始一轮打击,将设置形成运行时对象
                // The new round's index is the rounds count before it is added, because the add
                // itself is posted to the UI thread.
                this.currentRound = new GameConfigs.GameRound(this.rounds.size(), this.settings.playerGroups);
                this.currentRound.restart(this.elapsedMs);
                for (GameConfigs.GameItemSet group : this.currentRound.itemSets) {
                    for (GameConfigs.PlaySession session : group.items) {
                        // Every session starts in Demoing, so each one waits targetMs before its
                        // first target lights.
                        session.setMode(GameConfigs.GameState.Demoing);
                    }
                }

                final GameConfigs.GameRound newRound = this.currentRound;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ActGmListening.this.rounds) {
                            // New rounds go to the front, so the list shows the latest round on
                            // top.
                            ActGmListening.this.rounds.add(0, newRound);
                        }
                        ActGmListening.this.setProgressText(ActGmListening.this.rounds.size(), ActGmListening.this.settings.gameRounds);
                        ActGmListening.this.recordAdapter.notifyDataSetChanged();
                    }
                });
                switch (this.settings.lightDelayMode) {
                    case 1:
                        // Fixed delay with a floor of half a second: 0.2 gives 500 ms and 1.5
                        // gives 1500 ms.
                        this.targetMs = Math.max(0L, (long) (Math.max(0.5, this.settings.lightDelayFixedTime) * 1000.0D));
                        break;

                    case 2:
                        // Random delay: the bounds are ordered, the lower one is raised to at
                        // least 1 s and the upper one lowered to at most 10 s; with 0.5 and 3 and
                        // a random 0.25 the delay is 1 + 2 × 0.25 = 1.5 s, or 1500 ms.
                        double min = Math.min(this.settings.lightDelayRandomMin, this.settings.lightDelayRandomMax);
                        double max = Math.max(this.settings.lightDelayRandomMin, this.settings.lightDelayRandomMax);
                        double base = min < 1.0D ? 1.0D : min;
                        double upper = max > 10.0D ? 10.0D : max;
                        double random = Math.random();
                        this.targetMs = (long) Math.max(0.0D, (base + (upper - base) * random) * 1000.0D);
                        break;

                    default:
                        this.targetMs = 0L;
                        break;
                }
            }

            GameConfigs.GameRound round = this.currentRound;
            // Round timing starts only once restart or setPhase has set a nonzero start time.
            if (round != null && round.startTime != 0L) {
                final long gameElapsed = this.elapsedMs - round.startTime;
                // Count-only rounds (model 1) keep their full time; the other models cap it at
                // gameOverTime seconds.
                long thisDur = this.settings.gameOverModel == 1 ? gameElapsed : Math.min(gameElapsed, this.settings.gameOverTime * 1000L);
                round.elapsedTime = thisDur;
                // Whole seconds of this round only, so the saved duration reflects the latest
                // round.
                this.historyRecord.gmDurtms = thisDur / 1000L;
                if (nowMs - this.lastDrawMs > 50L) {
                    this.lastDrawMs = nowMs;
                    final int hitCount = round.maxMatchCount();
                    // Only the time-based models pass a total, so for model 1 the ring stays
                    // empty.
                    final long totalMs = this.settings.gameOverModel == 0 || this.settings.gameOverModel == 2 ? this.settings.gameOverTime * 1000L : 0L;
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActGmListening.this.updateTimerDisplay(Phase.Game, hitCount, gameElapsed, totalMs);
                        }
                    });
                }

                // 0: by time, 1: by hit count, 2: whichever comes first
                boolean finished;
                switch (this.settings.gameOverModel) {
                    case 0:
                        finished = gameElapsed >= this.settings.gameOverTime * 1000L;
                        break;

                    case 1:
                        finished = round.maxMatchCount() >= this.settings.gameOverFrequency;
                        break;

                    case 2:
                        // With gameOverTime 30 and gameOverFrequency 10 a model 2 round ends at
                        // 30000 ms or at 10 matches, whichever comes first.
                        finished = gameElapsed >= this.settings.gameOverTime * 1000L || round.maxMatchCount() >= this.settings.gameOverFrequency;
                        break;

                    default:
                        finished = false;
                        break;
                }

                if (finished) {
                    // The final display clamps the count to gameOverFrequency and, for time-based
                    // models, the time to gameOverTime.
                    final int finalFinhits = Math.min(round.maxMatchCount(), this.settings.gameOverFrequency);
                    final long finalFintms = this.settings.gameOverModel != 1 ? Math.min(gameElapsed, this.settings.gameOverTime * 1000L) : gameElapsed;
                    final long finalFintotalMs = this.settings.gameOverModel == 0 || this.settings.gameOverModel == 2 ? this.settings.gameOverTime * 1000L : 0L;
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActGmListening.this.recordAdapter.notifyDataSetChanged();
                            ActGmListening.this.updateTimerDisplay(Phase.Game, finalFinhits, finalFintms, finalFintotalMs);
                        }
                    });
                    // Tells every device to run a two-step end signal with the level-0 light; the
                    // callback is set to send the Game broadcast once the 800 ms timeout runs.
                    this.sendStartRound(2, GameConfigs.findLightByLevel(0), 0, new DoneCallback() {
                        @Override
                        public void onFinished() {
                            ActGmListening.this.broadcastCommand(null);
                        }
                    });
                    // Clearing currentRound makes the next Game tick build a new round;
                    // roundIndex + 1 counts the round just finished.
                    this.currentRound = null;
                    // roundIndex counts from 0, so with 3 rounds the round with index 2 ends the
                    // game in Nil, after which ticks only advance the clock; earlier rounds go to
                    // Sleep.
                    if (round.roundIndex + 1 >= this.settings.gameRounds) {
                        this.setPhase(Phase.Nil);
                    } else {
                        this.uiHandler.removeCallbacks(this.timeoutRunnable);
                        this.setPhase(Phase.Sleep);
                    }
                }

                // Per-session cycle Demoing → DemoEd → Game: this still runs on the tick that
                // finished the round, on the local round reference.
                for (GameConfigs.GameItemSet curGp : round.itemSets) {
                    for (GameConfigs.PlaySession rcdItem : curGp.items) {
                        GameConfigs.GameState mode = rcdItem.mode;
                        if (mode == GameConfigs.GameState.Demoing) {
                            // pauseTime is stamped on the first Demoing tick when it is still 0
                            // and restamped at the DemoEd transition; the target lights once more
                            // than targetMs has passed since it.
                            if (rcdItem.pauseTime == 0L) {
                                rcdItem.pauseTime = this.elapsedMs;
                            }
                            if (this.elapsedMs - rcdItem.pauseTime > Math.max(this.targetMs, 0L)) {
                                rcdItem.pauseTime = this.elapsedMs;
                                rcdItem.mode = GameConfigs.GameState.DemoEd;
                                // The new target is a random device name from the session's own
                                // pool; that device is set to mode 2 and plays the session's ring
                                // value.
                                rcdItem.currentRecord = new GameConfigs.PressRecord(rcdItem.pickRandomName(false));

                                BleDevice ble = bleUtil.findDevice(rcdItem.currentRecord.name);
                                if (ble != null) {
                                    ble.writeData(LummicDevice.buildSetModeCommand(2), 100L);
                                    ble.writeData(LummicDevice.buildCommand(1, 1, 1, 2, null, rcdItem.getRingValue()), 100L);
                                }
                            }
                        } else if (mode == GameConfigs.GameState.DemoEd) {
                            // DemoEd lasts just over 200 ms, unless the device's release
                            // notification in onNotify moves the session to Game first.
                            if (rcdItem.elapsed == 0L) {
                                rcdItem.elapsed = this.elapsedMs;
                            }
                            long now = this.elapsedMs;
                            if (now - rcdItem.elapsed > 200L) {
                                rcdItem.elapsed = now;
                                rcdItem.setMode(GameConfigs.GameState.Game);
                            }
                        } else if (mode == GameConfigs.GameState.Game) {
                            // With lighting0ffMode 1 an unhit target is dropped after
                            // lighting0ffTime seconds, 2.5 giving 2500 ms, and the session goes
                            // back to Demoing for a new target; otherwise it waits indefinitely.
                            if (this.settings.lighting0ffMode == 1) {
                                if (rcdItem.endTime == 0L) {
                                    rcdItem.endTime = this.elapsedMs;
                                }
                                long now = this.elapsedMs;
                                if (now - rcdItem.endTime >= (long) (this.settings.lighting0ffTime * 1000.0D)) {
                                    rcdItem.endTime = now;
                                    rcdItem.setMode(GameConfigs.GameState.Demoing);
                                }
                            } else {
                                rcdItem.endTime = 0L;
                            }
                        }

                        // Clearing elapsed outside DemoEd makes the next DemoEd entry stamp a
                        // fresh start.
                        if (rcdItem.mode != GameConfigs.GameState.DemoEd) {
                            rcdItem.elapsed = 0L;
                        }
                    }
                }
            }
        }
    }

    private void setPauseState(boolean paused) {
        // Restart is reachable only while paused, since its button is hidden otherwise.
        this.pauseButton.setSel(paused);
        this.restartButton.setVisibility(this.pauseButton.getSel() ? View.VISIBLE : View.GONE);
    }

    private void startTimerThread() {
        // Stopping first ensures this method leaves at most one running thread of its own; the old
        // thread is not joined and may still finish its current pass.
        this.stopTimerThread();
        if (this.timerThread == null) {
            this.timerThread = new TimerThread();
            this.timerThread.start();
        }
    }

    private void stopTimerThread() {
        TimerThread thread = this.timerThread;
        if (thread != null) {
            thread.stopped = true;
            // interrupt wakes the thread from its 10 ms sleep, and the InterruptedException breaks
            // the loop even before stopped is read.
            thread.interrupt();
            this.timerThread = null;
        }
    }

    /**
     * Called at the start of each thread run; rounds is left alone here and is cleared only by the
     * restart button.
     */
    private void resetState() {
        this.elapsedMs = 0L;
        this.segStartMs = 0L;
        this.lastUiMs = 0L;
        this.lastSleepUiMs = 0L;
        this.sleepStartMs = 0L;
        this.pendingMs = 0L;
        this.lastScanMs = 0L;
        this.lastDrawMs = 0L;
        this.segElapsedMs = 0L;
        this.lastRoundMs = 0L;
        this.touchState = 0;
        this.currentRound = null;
        this.lastHitDevice = null;
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ActGmListening.this.updateTimerDisplay(Phase.Nil, 0, 0L, 0L);
                // Posted because resetState runs on the timer thread and these methods touch
                // views.
                ActGmListening.this.setProgressText(ActGmListening.this.rounds.size(), ActGmListening.this.settings.gameRounds);
            }
        });
    }

    public final void updateTimerDisplay(Phase ev, int hitCount, long ms, long totalMs) {
        int tipRes;
        // Game and Sleep each have their own prompt; every other phase shows the prepare text.
        switch (ev) {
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
        stateLabel.setText(this.getString(tipRes));

        // Always formatted, even when the count line is hidden for the time-only model.
        this.countText.setText(hitCount + "/" + this.settings.gameOverFrequency + this.getString(R.string.gmOvtype_countTos_unit));

        long minutes = ms / 60000L;
        long seconds = ms / 1000L % 60L;
        long millis = ms % 1000L;
        // ms 83456 gives minutes 1, seconds 23 and millis 456, shown as "01:23.45"; the part up to
        // the dot is larger and the hundredths smaller and lighter.
        final String formatted = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int) minutes, (int) seconds, (int) (millis / 10L));
        int end = formatted.indexOf(".") + 1;
        int length = formatted.length();
        Spannable builder = new SpannableStringBuilder(formatted);
        builder.setSpan(new RelativeSizeSpan(0.5F), 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.3F), end, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(-10329502), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(-1436392862), end, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        this.timerText.setText(builder);
        // A zero total empties the ring; otherwise it shows the share not yet used, so total 30000
        // and ms 12000 give 0.6, while Sleep's remaining 4000 of 5000 gives 0.2.
        if (totalMs == 0L) {
            this.progressRing.setValue(0.0F);
        } else {
            this.progressRing.setValue((totalMs - ms) * 1.0F / totalMs);
        }
    }

    /**
     * Each found device gets set-mode 2 first and then a command with no colour and a value of 0.
     */
    private void sendStopAll() {
        byte[] mode = LummicDevice.buildSetModeCommand(2);
        for (String key : devIds) {
            BleDevice dev = bleUtil.findDevice(key);
            if (dev != null) {
                byte[] command = LummicDevice.buildCommand(1, 1, 0, 2, null, 0);
                dev.writeData(mode, 100L);
                dev.writeData(command, 100L);
            }
        }
    }

    public final void startCountdown(int seconds, DoneCallback callback) {
        this.doneCallback = callback;
        // At least 1; the timeout fires after duration × 400 ms, so 3 gives 1200 ms and any
        // previously posted timeout is cancelled first.
        int duration = Math.max(1, seconds);
        GameConfigs.ColorOption color = GameConfigs.findLightByLevel(0);

        for (String key : devIds) {
            BleDevice ble = bleUtil.findDevice(key);
            if (ble != null) {
                byte[] command = LummicDevice.buildCommand(1, 2, duration, 2, color, 0);
                ble.writeData(command, 100L);
            }
        }

        this.uiHandler.removeCallbacks(this.timeoutRunnable);
        this.uiHandler.postDelayed(this.timeoutRunnable, duration * 400);
    }

    public String pickRandomDevice() {
        if (this.devIds.size() == 0) {
            return null;
        }
        // A random 0–10000 is rounded and reduced modulo the size: 0.12345 gives 1235, which picks
        // index 2 of 3; an empty list returns null.
        return this.devIds.get(Math.round((float) (Math.random() * 10000.0)) % this.devIds.size());
    }

    public String pickRandomItem(List<String> list) {
        if (list != null && list.size() != 0) {
            return list.get(Math.round((float) (Math.random() * 10000.0)) % list.size());
        }
        return null;
    }

    /**
     * Same as startCountdown but also passes the command value into every device's frame.
     */
    public final void sendStartRound(int count, GameConfigs.ColorOption color, int command, DoneCallback callback) {
        this.doneCallback = callback;
        int duration = Math.max(1, count);
        for (String key : devIds) {
            BleDevice ble = bleUtil.findDevice(key);
            if (ble != null) {
                byte[] data = LummicDevice.buildCommand(1, 2, duration, 2, color, command);
                ble.writeData(data, 100L);
            }
        }

        this.uiHandler.removeCallbacks(this.timeoutRunnable);
        this.uiHandler.postDelayed(this.timeoutRunnable, duration * 400);
    }

    private boolean isGamePhase() {
        return this.phase == Phase.Game;
    }

    private String getPlayerName() {
        // An empty or null device name falls back to the default player string.
        return TextUtils.isEmpty(this.settings.player.devName) ? this.getString(R.string.ActGm_playerDefalut) : this.settings.player.devName;
    }

    /**
     * Builds a four-row popup: total, right count and wrong count, each with its label, then two
     * buttons; the first reports choice 1 and the second choice 0, passing the popup field as read
     * at click time.
     */
    public final void showResultPopup(int totalCount, int okCount, int errCount, final ChoiceListener listener) {
        FrameLayout rootView = (FrameLayout) this.getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

        FrameLayout goupparent = ViewFactory.createFrameLayout(this, rootView, -1);
        TextView textView = ViewFactory.createStyledTextView(this, goupparent, "" + totalCount, -1945533, -1945533, 0, null);
        TextView textView2 = ViewFactory.createStyledTextView(this, goupparent, getString(R.string.GmMemory_MaxLeveTxt), -10329502, -10329502, 0, null);
        TextView textView1 = ViewFactory.createStyledTextView(this, goupparent, "" + okCount, -10329502, -10329502, 0, null);
        TextView textView5 = ViewFactory.createStyledTextView(this, goupparent, this.getString(R.string.GmMemory_OkTxt), -10329502, -10329502, 0, null);
        TextView textView8 = ViewFactory.createStyledTextView(this, goupparent, "" + errCount, -10329502, -10329502, 0, null);
        TextView textView11 = ViewFactory.createStyledTextView(this, goupparent, this.getString(R.string.GmMemory_ErrTxt), -10329502, -10329502, 0, null);
        TextView textView4 = ViewFactory.createStyledTextView(this, goupparent, this.getString(R.string.GmMemory_GmInFoViewOverBtn), -10329502, -2141035934, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoice(ActGmListening.this.resultPopup, 1);
                }
            }
        });
        TextView textView7 = ViewFactory.createStyledTextView(this, goupparent, this.getString(R.string.GmMemory_GmInFoViewCancelBtn), -10329502, -2141035934, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoice(ActGmListening.this.resultPopup, 0);
                }
            }
        });
        FrameLayout dividerH = ViewFactory.createFrameLayout(this, goupparent, -2140772762);
        FrameLayout dividerV = ViewFactory.createFrameLayout(this, goupparent, -2140772762);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float width = (float) dm.widthPixels;
        float height = (float) dm.heightPixels;
        // Row height is 6% of screen height: on 1920 px rows are 115.2 px, the popup is 460.8 px
        // tall and 80% of the shorter screen side wide, and a line above the last row separates
        // the buttons.
        float heightPx = height * 0.06F;
        float paddingPx = heightPx * 0.15F;
        float popupWidth = Math.min(width, height) * 0.8F;
        float popupHeight = heightPx * 4.0F;
        float halfWidth = popupWidth * 0.5F;
        float corner = heightPx * 0.2F;
        AppUtils.setFrameMargins(halfWidth, 0.0F, halfWidth, heightPx, textView);
        AppUtils.setFrameMargins(0.0F, 0.0F, halfWidth, heightPx, textView2);
        float row1 = heightPx + 0.0F;
        AppUtils.setFrameMargins(halfWidth, row1, halfWidth, heightPx, textView1);
        AppUtils.setFrameMargins(0.0F, row1, halfWidth, heightPx, textView5);
        float row2 = row1 + heightPx;
        AppUtils.setFrameMargins(halfWidth, row2, halfWidth, heightPx, textView8);
        AppUtils.setFrameMargins(0.0F, row2, halfWidth, heightPx, textView11);
        float row3 = row2 + heightPx;
        AppUtils.setFrameMargins(0.0F, row3, halfWidth, heightPx, textView4);
        AppUtils.setFrameMargins(halfWidth, row3, halfWidth, heightPx, textView7);
        float lineY = popupHeight - heightPx;
        AppUtils.setFrameMargins(0.0F, lineY, popupWidth, 1.0F, dividerH);
        AppUtils.setFrameMargins(halfWidth, lineY + paddingPx, 1.0F, heightPx - paddingPx * 2.0F, dividerV);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightPx * 0.5F);
        float labelSize = 0.3F * heightPx;
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        textView8.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        textView11.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        float w1 = heightPx * 0.33F;
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, w1);
        textView7.setTextSize(TypedValue.COMPLEX_UNIT_PX, w1);
        AppUtils.setFrameMargins(0.0F, 0.0F, popupWidth, popupHeight, goupparent);
        AppUtils.setRoundBackground(-1, 1, -2140772762, corner, goupparent);
        // Only one result popup is kept; a showing one is dismissed before the field is replaced.
        if (this.resultPopup != null && this.resultPopup.isShowing()) {
            this.resultPopup.dismiss();
        }

        this.resultPopup = new PopupWindow(rootView, (int) popupWidth, (int) popupHeight);
        this.resultPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        this.resultPopup.setFocusable(true);
        this.resultPopup.setOutsideTouchable(true);
        this.resultPopup.update();
        this.resultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Anchored below rootView and shifted up by the screen height minus half the free space,
        // which centres it when rootView fills the screen: −1920 + (1920 − 460.8)/2 ≈ −1190.
        this.resultPopup.showAsDropDown(this.rootView, (int) (width - popupWidth) / 2, (int) (-height + (height - popupHeight) / 2.0F));
    }

    private void showCountPopup(long sec) {
        FrameLayout Root = (FrameLayout) this.getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        this.popupCountText = ViewFactory.createTextView(this, Root, "" + sec, -1, 0, (OnClickListener) null);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float width = (float) dm.widthPixels;
        float height = (float) dm.heightPixels;
        // A square at 40% of the shorter screen side, with the digit at 70% of that size on a
        // round badge.
        float popupSize = Math.min(width, height) * 0.4F;
        AppUtils.setFrameMargins(0.0F, 0.0F, popupSize, popupSize, this.popupCountText);
        this.popupCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, popupSize * 0.7F);
        AppUtils.setRoundBackground(Integer.MIN_VALUE, (int) (popupSize * 0.04F), -16699552, popupSize * 0.5F, this.popupCountText);

        // Restart and pause are disabled while the countdown shows and re-enabled by the dismiss
        // listener, however the popup goes away.
        this.restartButton.setEnable(false);
        this.pauseButton.setEnable(false);

        if (this.countPopup != null && this.countPopup.isShowing()) {
            this.countPopup.dismiss();
        }

        this.countPopup = new PopupWindow(Root, (int) popupSize, (int) popupSize);
        this.countPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Not focusable and not dismissed by outside touches, so only showCountdown or onDestroy
        // close it.
        this.countPopup.setFocusable(false);
        this.countPopup.setOutsideTouchable(false);
        this.countPopup.update();
        this.countPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ActGmListening.this.restartButton.setEnable(true);
                ActGmListening.this.pauseButton.setEnable(true);
            }
        });
        this.countPopup.showAsDropDown(this.rootView, (int) (width - popupSize) / 2, (int) (-height + (height - popupSize) / 2.0F));
    }

    private void showCountdown(long sec) {
        // A positive value updates the showing popup or creates it; zero or less dismisses it.
        if (sec > 0L) {
            if (this.countPopup != null && this.countPopup.isShowing()) {
                if (this.popupCountText != null) {
                    this.popupCountText.setText("" + sec);
                }
            } else {
                this.showCountPopup(sec);
            }
        } else if (this.countPopup != null) {
            this.countPopup.dismiss();
        }
    }

    private void showExitConfirm() {
        // The exit prompt is not offered during the countdown, so back presses then do nothing.
        if (this.countPopup != null && this.countPopup.isShowing()) {
            return;
        }

        lxPromitView promitView = this.getPromptView();
        if (promitView == null) {
            return;
        }
        promitView.showDefault(this.getString(R.string.promitview_title), this.getString(R.string.running_tip), this.getString(R.string.promitview_cancel), this.getString(R.string.promitview_determine), -1L, new com.sys.lummic.lxView.PromitListener() {
            @Override
            public void onShow(lxPromitView promit, TextView txt) {
            }

            @Override
            public void onResult(lxPromitView promit, com.sys.lummic.lxView.PromitResult result) {
                // Only the confirm result closes the activity; cancelling leaves the game running.
                if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                    promit.dismiss();
                    ActGmListening.this.finish();
                }
            }
        });
    }

    private void fillRecordHeader() {
        // Start time is wall-clock; duration starts at 0 and the list is null until syncHistory
        // fills it.
        this.historyRecord.gmType = this.settings.getGameModel();
        this.historyRecord.gmName = this.settings.getDisplayName(this);
        this.historyRecord.gmTmieMs = System.currentTimeMillis();
        this.historyRecord.gmDurtms = 0L;
        this.historyRecord.gmCount = this.settings.gameRounds;
        this.historyRecord.gmPlyCnt = this.settings.countPlayers();
        this.historyRecord.list = null;
    }

    @Override
    public void onBackPressed() {
        this.showExitConfirm();
    }

    @Override
    public void onClick(View v) {
        if (v == this.backButton) {
            this.showExitConfirm();
            return;
        }

        if (v == this.restartButton) {
            // Cleared under the same lock syncHistory and tick's posted add use; the new thread
            // then skips Pair because pairPending is already false.
            synchronized (this.rounds) {
                this.rounds.clear();
            }
            this.recordAdapter.notifyDataSetChanged();
            this.startTimerThread();
            this.setPauseState(false);
            return;
        }

        if (v == this.pauseButton) {
            this.setPauseState(!this.pauseButton.getSel());
            return;
        }

        if (v == this.pairButton) {
            // Leaves Pair for the start handshake or the countdown, as set by touchBegin; the next
            // tick in that phase does the rest.
            this.setPhase(this.touchBegin ? Phase.Touch : Phase.TmSec);
        }
    }

    public interface ChoiceListener {
        void onChoice(PopupWindow popup, int choice);
    }

    public interface DoneCallback {
        void onFinished();
    }

    /**
     * Shows one card per GameRound from the shared list, newest first as tick inserts them; every
     * item id is 0.
     */
    public static class RecordAdapter extends BaseAdapter {
        public static final String TAG = "lxGmItApt";
        public LayoutInflater inflater = null;
        public List<GameConfigs.GameRound> rounds = null;
        /**
         * Read only when a new holder is built, so setRowHeight affects cards created after it.
         */
        public int rowHeight = 60;
        public Context context;

        public RecordAdapter(Context context, List<GameConfigs.GameRound> rnd) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.rounds = rnd;
        }

        public void setRowHeight(float rowHeight) {
            this.rowHeight = (int) rowHeight;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return this.rounds == null ? 0 : this.rounds.size();
        }

        @Override
        public Object getItem(int position) {
            return this.rounds != null && position >= 0 && position < this.rounds.size() ? this.rounds.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertView1 = convertView;
            RoundHolder holder;

            // Recycled views reuse their RoundHolder from the tag, and bind adjusts its rows to
            // the new round's sizes.
            if (convertView == null) {
                holder = new RoundHolder(this.context, parent, this.rowHeight);
                convertView1 = RoundHolder.getRootView(holder);
                convertView1.setTag(holder);
            } else {
                holder = (RoundHolder) convertView.getTag();
            }

            // Positions outside the list leave the view unbound, showing whatever it held before.
            if (position >= 0 && position < this.rounds.size()) {
                Object obj = this.getItem(position);
                if (obj instanceof GameConfigs.GameRound) {
                    holder.bind((GameConfigs.GameRound) obj);
                }
            }

            return convertView1;
        }

        /**
         * Card section for one session: two rows of three cells, name, reaction and right count on
         * top, hit count, average and wrong count below.
         */
        public static class ItemRow {
            public GameConfigs.PlaySession item = null;
            public ViewGroup root;
            public TextView nameText;
            public TextView hitText;
            public TextView okText;
            public TextView errText;
            public TextView reactionText;
            public TextView avgText;
            public lxDiyBgView barView;

            public ItemRow(@NonNull Context context, ViewGroup parent) {
                this.root = ViewFactory.createFrameLayout(context, parent, 0);
                this.nameText = ViewFactory.createTextView(context, this.root, null, -10329502, 0, (OnClickListener) null);
                this.hitText = ViewFactory.createTextView(context, this.root, null, -10329502, 0, (OnClickListener) null);
                this.okText = ViewFactory.createTextView(context, this.root, null, -10329502, 0, (OnClickListener) null);
                this.errText = ViewFactory.createTextView(context, this.root, null, -10329502, 0, (OnClickListener) null);
                this.reactionText = ViewFactory.createTextView(context, this.root, null, -10329502, 0, (OnClickListener) null);
                this.avgText = ViewFactory.createTextView(context, this.root, null, -10329502, 0, (OnClickListener) null);
                this.barView = lxDiyBgView.create(context, this.root);
                this.barView.setVisibility(View.GONE);
            }

            public static void layoutItem(ItemRow item, float left, float top, float width, float height, float padding) {
                item.layoutCells(left, top, width, height, padding);
            }

            public final void layoutCells(float left, float top, float width, float height, float padding) {
                float cellHeight = height / 2.0F;
                // Three equal columns after two paddings; each column starts one padding plus one
                // column width after the previous one, and each cell is half the row tall.
                float cellWidth = (width - 0.0F - 2.0F * padding) / 3.0F;
                float cellTextSize = 0.3F * cellHeight;
                this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
                this.hitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
                this.okText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
                this.errText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
                this.reactionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
                this.avgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
                float contentLeft = padding + 0.0F;
                ViewFactory.layoutView(left, top, width, height, this.root);
                // The corner radius is a quarter of a cell height and is also used for the row's
                // rounded background.
                float radius = this.barView.radius = 0.25F * cellHeight;

                ViewFactory.layoutView(0.0F, 0.0F, 0.0F, height, this.barView);
                ViewFactory.layoutView(contentLeft, 0.0F, cellWidth, cellHeight, this.nameText);
                float step = padding + cellWidth;
                float col2 = contentLeft + step;
                ViewFactory.layoutView(col2, 0.0F, cellWidth, cellHeight, this.reactionText);
                float col3 = step + col2;
                ViewFactory.layoutView(col3, 0.0F, cellWidth, cellHeight, this.okText);
                float row2 = 0.0F + cellHeight;
                ViewFactory.layoutView(contentLeft, row2, cellWidth, cellHeight, this.hitText);
                ViewFactory.layoutView(col2, row2, cellWidth, cellHeight, this.avgText);
                ViewFactory.layoutView(col3, row2, cellWidth, cellHeight, this.errText);
                AppUtils.setRoundBackground(-855310, 0, 0, radius, this.root);
            }

            public void bind(@NonNull Context context, GameConfigs.PlaySession item) {
                if (item == null) {
                    return;
                }

                this.item = item;
                this.barView.setColor(item.device.color.color);
                long lastRecordTime = this.item.getLastRecordTime();
                // Times are shown in seconds with two decimals, 1234 ms as "1.23s", and N/A when
                // there is no positive value.
                String timeText = lastRecordTime > 0L ? String.format(Locale.ENGLISH, "%.2fs", this.item.getLastRecordTime() / 1000.0F) : "N/A";
                String intervalText = this.item.getAverageTime() > 0L ? String.format(Locale.ENGLISH, "%.2fs", this.item.getAverageTime() / 1000.0F) : "N/A";

                this.nameText.setText(this.item.getDeviceName());
                // The name uses the session's colour, not the shared text colour.
                this.nameText.setTextColor(item.color);
                this.setLabeled(this.reactionText, timeText, context.getString(R.string.GmListen_reaction));
                this.setLabeled(this.okText, "" + this.item.rightCount, context.getString(R.string.GmMemory_OkTxt));
                this.setLabeled(this.hitText, "" + this.item.matchCount, context.getString(R.string.offledtype_Hit));
                this.setLabeled(this.avgText, intervalText, context.getString(R.string.GmListen_reaction_vag));
                this.setLabeled(this.errText, "" + this.item.wrongCount, context.getString(R.string.GmMemory_ErrTxt));
            }

            public final void setLabeled(TextView textView, String title, String suffix) {
                if (textView == null) {
                    return;
                }
                if (TextUtils.isEmpty(suffix)) {
                    suffix = "";
                }

                // The value goes above the label; text before the first occurrence of the label is
                // larger and darker, the rest smaller and lighter, so an empty label makes all of
                // it the smaller style.
                String formatted = String.format(Locale.ENGLISH, "%s\n%s", title, suffix);
                int splitIndex = formatted.indexOf(suffix);
                int length = formatted.length();
                Spannable spanBuilder = new SpannableStringBuilder(formatted);
                spanBuilder.setSpan(new RelativeSizeSpan(1.25F), 0, splitIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanBuilder.setSpan(new RelativeSizeSpan(0.8F), splitIndex, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanBuilder.setSpan(new ForegroundColorSpan(-10329502), 0, splitIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spanBuilder.setSpan(new ForegroundColorSpan(-1436392862), splitIndex, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(spanBuilder);
            }

            /**
             * Removes the cells and then the row container from the given parent; the ItemRow
             * object stays in its group's list.
             */
            public void detach(ViewGroup parent) {
                if (parent == null) {
                    return;
                }
                this.root.removeView(this.nameText);
                this.root.removeView(this.hitText);
                this.root.removeView(this.okText);
                this.root.removeView(this.errText);
                this.root.removeView(this.reactionText);
                this.root.removeView(this.avgText);
                parent.removeView(this.root);
            }
        }

        /**
         * Group title plus the ItemRows for that group's sessions; the rows are reused across
         * binds.
         */
        public static class GroupRow {
            public final List<ItemRow> items = new ArrayList<ItemRow>();
            public GameConfigs.GameItemSet group = null;
            public TextView titleText;

            public GroupRow(@NonNull Context context, ViewGroup parent) {
                this.titleText = ViewFactory.createTextView(context, parent, null, -2141035934, -1, (OnClickListener) null);
            }

            public static List getItems(GroupRow group) {
                return group.items;
            }

            public void bind(@NonNull Context context, GameConfigs.GameItemSet set, int index) {
                if (set == null) {
                    return;
                }

                this.group = set;
                // The title resource is formatted with the 1-based group number.
                this.titleText.setText(String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), index + 1));
            }

            public void detach(ViewGroup parent) {
                if (parent == null) {
                    return;
                }
                parent.removeView(this.titleText);
            }

            public static void layoutRow(GroupRow group, float x, float y, float width, float height, float padding) {
                group.layoutTitle(x, y, width, height, padding);
            }

            public final void layoutTitle(float x, float y, float width, float height, float padding) {
                // Title text is half the row height, spanning the width minus a padding on each
                // side.
                this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.5F * height);
                ViewFactory.layoutView(padding, y, width - 2.0F * padding, height, this.titleText);
            }
        }

        /**
         * One round card: index badge, round time, line chart and group sections, all placed in
         * one FrameLayout that grows with the number of groups and sessions.
         */
        public static class RoundHolder {
            public Context context = null;
            public final List<GameConfigs.PianoDevice> chartItems = new ArrayList<GameConfigs.PianoDevice>();
            public final List<GroupRow> rowGroups = new ArrayList<GroupRow>();
            public GameConfigs.GameRound round = null;
            public float rootWidth = 0.0F;
            public float cellHeight;
            public ViewGroup root;
            public TextView indexText;
            public TextView timeText;
            public lxLineChartView chart;

            public RoundHolder(@NonNull Context context, ViewGroup parent, float cellHeight) {
                this.context = context;
                this.cellHeight = cellHeight;
                // The width is read once from the parent when the holder is built and is not
                // refreshed on later layout changes.
                this.rootWidth = (float) parent.getWidth();

                FrameLayout layout = new FrameLayout(this.context);
                root = layout;
                indexText = ViewFactory.createTextView(this.context, layout, null, -10329502, 0, (OnClickListener) null);
                timeText = ViewFactory.createTextView(this.context, root, null, -10329502, 0, (OnClickListener) null);
                chart = lxLineChartView.create(this.context, root);
            }

            public static ViewGroup getRootView(RoundHolder holder) {
                return holder.root;
            }

            public void bind(GameConfigs.GameRound newRound) {
                if (newRound == null) {
                    return;
                }

                this.round = newRound;
                // Round index is shown 1-based, and the time uses the same "mm:ss.hh" layout as
                // the main timer.
                this.indexText.setText("" + (this.round.roundIndex + 1));
                long time = this.round.elapsedTime;
                long minutes = time / 60000L;
                long seconds = time / 1000L % 60L;
                long millis = time % 1000L;
                String timeText = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int) minutes, (int) seconds, (int) (millis / 10L));
                int end = timeText.indexOf(".") + 1;
                int length = timeText.length();
                Spannable builder = new SpannableStringBuilder(timeText);
                builder.setSpan(new RelativeSizeSpan(1.0F), 0, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(0.6F), end, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(-10329502), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(-1436392862), end, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                this.timeText.setText(builder);
                // The chart receives the round's item sets directly and draws from the live
                // objects.
                this.chart.setAryGpList(this.round.itemSets);

                GroupRow row;
                int i;
                for (i = 0; i < this.round.itemSets.size(); ++i) {
                    GameConfigs.GameItemSet set = this.round.itemSets.get(i);
                    // Group and item rows are created only when a round has more of them than this
                    // holder has seen, so a recycled card reuses its views.
                    if (i >= this.rowGroups.size()) {
                        this.rowGroups.add(new GroupRow(this.context, this.root));
                    }
                    row = this.rowGroups.get(i);
                    row.bind(this.context, set, i);

                    int j;
                    for (j = 0; j < set.items.size(); ++j) {
                        GameConfigs.PlaySession item = set.items.get(j);
                        if (j >= GroupRow.getItems(row).size()) {
                            GroupRow.getItems(row).add(new ItemRow(this.context, this.root));
                        }
                        ((ItemRow) GroupRow.getItems(row).get(j)).bind(this.context, item);
                    }

                    // rows beyond the current device count are taken off the view
                    for (j = GroupRow.getItems(row).size() - 1; j >= set.items.size(); --j) {
                        ((ItemRow) GroupRow.getItems(row).get(j)).detach(this.root);
                    }
                }

                // Groups beyond the round's group count are detached from the card, highest index
                // first.
                for (i = this.rowGroups.size() - 1; i >= this.round.itemSets.size(); --i) {
                    this.rowGroups.get(i).detach(this.root);
                }

                layoutAll();
            }

            public final void layoutAll() {
                // With a cell height of 624: padding 18.72, header row 62.4, chart quarter 131.04
                // and session rows 262.08 tall.
                float padding = 0.03F * this.cellHeight;
                float timeHight = this.cellHeight * 0.1F;
                float padding2 = padding * 2.0F;
                float chartHeight = (this.cellHeight - padding2 - timeHight) / 4.0F;
                float itemHeight = chartHeight * 2.0F;
                float contentWidth = this.rootWidth - padding2;
                AppUtils.setRoundBackground(-1, 0, 0, chartHeight * 0.25F, this.root);

                float indexSize = 0.5F * timeHight;
                this.indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexSize);
                this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7F * timeHight);
                ViewFactory.layoutView(padding, padding, timeHight, timeHight, this.indexText);
                float y = padding + timeHight;
                // The time label starts right of the index badge, at one padding plus one header
                // height.
                ViewFactory.layoutView(y, padding, contentWidth - 2.0F * timeHight, timeHight, this.timeText);
                ViewFactory.layoutView(padding, y, contentWidth, itemHeight, this.chart);
                y += itemHeight;
                AppUtils.setRoundBackground(536870912, 0, 0, indexSize, this.indexText);

                // Each group adds a header row and each session row adds its height plus a
                // padding, so the card's final height follows the content.
                for (GroupRow row : this.rowGroups) {
                    GroupRow.layoutRow(row, padding, y, contentWidth, timeHight, padding);
                    y += timeHight;
                    for (ItemRow item : (List<ItemRow>) GroupRow.getItems(row)) {
                        ItemRow.layoutItem(item, padding, y, contentWidth, itemHeight, padding);
                        y += itemHeight + padding;
                    }
                }

                // The card is sized to the accumulated height, so list rows differ in height with
                // the number of devices.
                AppUtils.setViewSize(0.0F, 0.0F, this.rootWidth, y, this.root);
            }
        }
    }

    /**
     * Three-value result enum whose all() returns the values in declaration order.
     */
    public enum Outcome {
        Nil,
        Fail,
        Success;

        public static Outcome[] all() {
            return new Outcome[]{Nil, Fail, Success};
        }
    }

    /**
     * Game phases; setPhase resets the per-phase stamps and tick acts on Touch, TmSec, Sleep and
     * Game, while Nil and Pair only wait.
     */
    public enum Phase {
        Nil,

        Pair,

        Touch,

        /**
         * Four-second countdown before the first round.
         */
        TmSec,   // 倒计时（进入游戏）

        /**
         * Pause of gameInterval seconds between rounds.
         */
        Sleep,   // 游戏间隔

        /**
         * Active round: targets light, hits are scored, and the end rule from gameOverModel is
         * checked on every tick.
         */
        Game;

        public static Phase[] all() {
            return new Phase[]{Nil, Pair, Touch, TmSec, Sleep, Game};
        }
    }

    /**
     * Pairs a device config with an Outcome that starts as Nil; isFail and isSuccess compare
     * against Fail and Success.
     */
    public static class JudgeResult {
        public Outcome result = Outcome.Nil;
        public GameConfigs.DeviceConfig detail;

        public JudgeResult(GameConfigs.DeviceConfig cfg) {
            this.detail = cfg;
        }

        public boolean isFail() {
            return this.result == Outcome.Fail;
        }

        public boolean isSuccess() {
            return this.result == Outcome.Success;
        }
    }
}
