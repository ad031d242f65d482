/*
 * Runs a timed reaction game on a set of BLE light devices. A background ProgressTimer thread
 * ticks about every 10 ms and calls onTimerTick, which drives a PlayState machine: a Touch start
 * or a TmSec countdown, then repeated DemoIng target picks, a short DemoEd, Game while presses are
 * scored, Sleep between rounds, and Nil once all rounds are done. At each step it writes lighting
 * commands to every address in devAddresses. While the activity is resumed, the onCount and
 * onNotify device callbacks score presses against the current round and push the machine back to
 * DemoIng. Rounds are kept newest-first in a list shared with GmItemAdapter, and every UI change
 * made from the timer thread is posted to the main looper.
 */
package com.sys.lummic.activity.gamePlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.fragment.historyBean.FirstBean;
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
import unnamed.GameConfigs.ColorOption;
import unnamed.GameConfigs.DeviceConfig;
import unnamed.GameConfigs.PressRecord;
import unnamed.GameConfigs.RoundGameConfig;
import unnamed.GameConfigs.SessionStats;
import com.bumptech.glide.Glide;
import unnamed.LummicDevice;
import androidx.annotation.NonNull;
import unnamed.PlayerStore;
import unnamed.ViewFactory;

/**
 * Acts as the click listener for its own buttons and, between onResume and onPause, as the BLE
 * callback and count listener; most state fields below are written both on the timer thread and in
 * those callbacks.
 */
public class ActGmFocusOld extends ActBasic implements View.OnClickListener, BleDevice.BleCallback, BleDevice.CountListener {
    public static final String TAG16 = "ActGmFocus";
    /**
     * Intent keys read in onSetup: the touch-start flag, the config JSON and the list of device
     * addresses.
     */
    public static final String EXTRA_TOUCH_BEGIN = "bTouchBigin";
    public static final String EXTRA_PIANO_CFG = "GmPianoCfg";
    public static final String EXTRA_DEV_LIST = "DevList";
    public static final float SECTOR_SPAN = 90.0f;
    public static final int COLOR_HIGHLIGHT = -12285884;
    public static final int COLOR_ACCENT = -16755854;
    public static final int COLOR_TEXT_DIM = -3044244;
    /**
     * 触摸开始阶段：1=已显示提示并下发灯效，2=可接受拍击，3=已进入倒计时。
     */
    public static final int TOUCH_STEP_DONE = 2;

    /**
     * Length of the TmSec countdown in game time. The popup shows (4000 - elapsed) / 1000, so it
     * reads 4 at entry, then 3, 2 and 1, and drops to 0 (dismissing the popup) once more than 3000
     * ms have passed.
     */
    public static final long DEMO_DURATION_MS = 4000;
    /**
     * Largest tick delta the timer accepts. A longer gap, such as the first tick after lastTick =
     * 0, a pause or a clock jump, is treated as zero, so elapsedMs does not leap forward.
     */
    public static final long CHECK_INTERVAL_MS = 500;

    public BleUtil bleUtil = BleUtil.getInstance();
    /**
     * Filled from the JSON extra in onSetup; round count, end mode, delays, target counts and
     * colours are all read from here.
     */
    public final RoundGameConfig gameConfig = new RoundGameConfig();
    /**
     * Addresses of the devices in this game; every broadcast loops over them and skips any address
     * bleUtil cannot find.
     */
    public final ArrayList<String> devAddresses = new ArrayList<>();
    /**
     * When true the timer starts in Touch and waits for a press before the countdown; otherwise it
     * starts straight in TmSec.
     */
    public boolean touchBegin = false;

    public ViewGroup rootView = null;
    public lxImg backButton = null;
    public TextView titleText = null;
    public lxSectorSldV sectorSlider = null;
    public TextView tipText = null;
    public TextView timeText = null;
    public TextView goalText = null;
    public TextView countText = null;
    public TextView playerNameText = null;
    public lxImg restartButton = null;
    public lxImg startPauseButton = null;
    public ListView listView = null;
    public GmItemAdapter adapter = null;
    /**
     * Newest round at index 0, since rounds are inserted with add(0, ...). The same list object
     * backs the adapter, so changes here are made on the main thread and followed by
     * notifyDataSetChanged.
     */
    public final List<SessionStats> rounds = new ArrayList<>();

    public ViewGroup overlayLayer = null;
    public ImageView startImage = null;
    /**
     * Session history record; fillRecord resets its header on each timer start, and
     * syncHistoryRecord fills in the duration and per-round areas before saving.
     */
    public FirstBean.SecondBean recordBean = new FirstBean.SecondBean();
    public PopupWindow resultPopup = null;
    public TextView countdownText = null;
    public PopupWindow tipPopup = null;
    public ResultCallback callback = null;
    /**
     * Runs whatever callback the latest sendCommand or sendCountdownCmd stored. Each send replaces
     * the callback and reposts this task, so only the newest callback fires.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onFinished();
            }
        }
    };
    /**
     * Dial diameter in pixels, set in onSizeChanged.
     */
    public float dialSize = 100f;
    /**
     * A device that has just connected and the wall time it connected; onCount ignores that
     * device's counts for 2000 ms afterwards.
     */
    public long lastTouchTime = 0;
    public BleDevice pendingDevice = null;


    /**
     * Null when no game loop is running; onPause and onResume check it to decide whether to toggle
     * pause.
     */
    public ProgressTimer timerThread = null;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Game clock in ms, summed from the accepted tick deltas while not paused. Ticks with a zero
     * delta return early, so this is already above 0 whenever a state mark is taken from it, which
     * keeps 0 free to mean "not set".
     */
    public long elapsedMs = 0;
    /**
     * Wait between the start of a DemoIng and the moment targets are picked, chosen again on each
     * DemoIng entry from lightDelayMode.
     */
    public long playDelayMs = 0;


    /**
     * tmsStartMs, sleepStartMs, demoStartMs, demoPlayStartMs, demoEndStartMs and gameModeStartMs
     * are elapsedMs marks cleared by setPlayState or the tick. lastTickMs, lastRefreshMs and
     * lastChartUpdateMs are wall-clock stamps that throttle UI posts.
     */
    public long tmsStartMs = 0;
    public long lastTickMs = 0;
    public long lastRefreshMs = 0;
    public long sleepStartMs = 0;
    public long demoStartMs = 0;
    public long demoPlayStartMs = 0;
    public long lastChartUpdateMs = 0;
    public long demoEndStartMs = 0;
    public long tmsElapsedMs = 0;
    public long gameModeStartMs = 0;
    /**
     * Written by the tick, by a delayed main-thread post and by onCount; see the values listed on
     * TOUCH_STEP_DONE.
     */
    public int touchStep = 0;

    /**
     * Round being played. It is null between rounds, which tells DemoIng to create a new
     * SessionStats and keeps the round-clock block of the tick from running.
     */
    public SessionStats currentRound = null;
    /**
     * Address left out of the next target pick, so the same device is not the target twice in a
     * row.
     */
    public String lastDeviceKey = null;
    public PlayState state = PlayState.Nil;

    /**
     * For each found device, writes a command built with cfg and then the set-mode command built
     * with 2. cfg may be null, as it is at each DemoIng entry and after the last round's blink.
     */
    private void broadcastCmd(final ColorOption cfg) {
        byte[] modeCmd = LummicDevice.buildSetModeCommand(2);
        for (String address : devAddresses) {
            BleDevice dev = bleUtil.findDevice(address);
            if (dev == null) {
                continue;
            }
            dev.writeData(LummicDevice.buildCommand(1, 1, 1, 2, cfg, 0), 100);
            dev.writeData(modeCmd, 100);
        }
    }

    /**
     * Same device loop as broadcastCmd, but the mode command is written first and the command
     * carries no colour.
     */
    private void broadcastStop() {
        byte[] modeCmd = LummicDevice.buildSetModeCommand(2);
        for (String address : devAddresses) {
            BleDevice dev = bleUtil.findDevice(address);
            if (dev != null) {
                byte[] stopCmd = LummicDevice.buildCommand(1, 1, 0, 2, null, 0);
                dev.writeData(modeCmd, 100);
                dev.writeData(stopCmd, 100);
            }
        }
    }

    /**
     * A selected toggle means paused. The timer loop skips ticks and onCount ignores presses while
     * it is set, and the restart button is visible only in that state.
     */
    private void updateStartButton(final boolean pause) {
        startPauseButton.setSel(pause);
        restartButton.setVisibility(startPauseButton.getSel() ? View.VISIBLE : View.GONE);
    }

    private void setOverlayVisible(boolean visible) {
        overlayLayer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Zero or less dismisses the countdown popup, whose dismiss listener re-enables the buttons. A
     * positive value updates the number in place when the popup is showing, or creates the popup
     * otherwise.
     */
    private void updateCountdown(final long seconds) {
        if (seconds <= 0) {
            if (tipPopup != null) {
                tipPopup.dismiss();
            }
            return;
        }
        if (tipPopup != null && tipPopup.isShowing()) {
            if (null != countdownText) {
                countdownText.setText(seconds + "");
            }
        } else {
            showCountdownPopup(seconds);
        }
    }

    /**
     * Builds one ThirdBean holding one AreasBean per round with its right, wrong and average
     * values, then saves it under the current user. The save is skipped when the game clock is
     * under one second or no round has a right or wrong press.
     */
    private void syncHistoryRecord(List<SessionStats> rounds) {
        if (null == rounds || rounds.isEmpty()) {
            return;
        }
        List<FirstBean.SecondBean.ThirdBean> list = new ArrayList<>();
        List<FirstBean.SecondBean.ThirdBean.AreasBean> areas = new ArrayList<>();
        boolean isNoTouch = true;
        for (SessionStats stats : rounds) {
            FirstBean.SecondBean.ThirdBean.AreasBean areasBean = new FirstBean.SecondBean.ThirdBean.AreasBean();
            areasBean.dType = 0;
            areasBean.gmPlyName = getPlayerName();
            areasBean.gmOkCount = stats.rightCount;
            areasBean.gmErCount = stats.wrongCount;
            areasBean.gmAckSped = stats.getAverageValue();
            // Stays true only while every round has zero right plus wrong; a single counted press
            // in any round makes it false.
            isNoTouch = isNoTouch && (areasBean.gmOkCount + areasBean.gmErCount) <= 0;
            areas.add(areasBean);
        }
        FirstBean.SecondBean.ThirdBean thirdBean = new FirstBean.SecondBean.ThirdBean(0, areas);
        list.add(thirdBean);
        // Whole seconds of game time: 999 ms gives 0, which blocks the save below.
        recordBean.gmDurtms = elapsedMs / 1000;
        if (list.isEmpty()) {
            return;
        }

        if (list.isEmpty() || recordBean.gmDurtms == 0 || isNoTouch) {
            new StringBuilder().append("onSyncHistoryRecord: ")
                    .append(" list.size:").append(list.size())
                    .append("   gmDurtms:").append(recordBean.gmDurtms).append("ms")
                    .append("   isNoTouch:").append(isNoTouch);
            return;
        }
        recordBean.list = list;
        PlayerStore.getInstance().saveHistoryRecord(ApiClient.userInfo.getUserId(), recordBean);
    }

    @SuppressLint("DefaultLocale")
    private void showCountText(int okCount, int goalCount) {
        String temp1 = "" + okCount;
        String temp2 = "" + goalCount;
        String temp3 = getString(R.string.gmOvtype_Tos_unitGmCount);
        String avgTip = String.format(Locale.ENGLISH, "%s/%s\n%s", temp1, temp2, temp3);
        int s1 = avgTip.indexOf("/");
        int s2 = avgTip.indexOf(temp3);
        int e = avgTip.length();
        Spannable styled = new SpannableStringBuilder(avgTip);
        styled.setSpan(new RelativeSizeSpan(0.55f), 0, s1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styled.setSpan(new RelativeSizeSpan(0.4f), s1, s2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styled.setSpan(new RelativeSizeSpan(0.23f), s2, e, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styled.setSpan(new ForegroundColorSpan(-10329502), 0, s1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        styled.setSpan(new ForegroundColorSpan(-1436392862), s1, s2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        styled.setSpan(new ForegroundColorSpan(-10329502), s2, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        countText.setText(styled);
    }

    /**
     * Zeroes the clock and every state mark, drops the current round and the excluded device, then
     * posts a UI reset. The rounds list is kept; only the restart button clears it.
     */
    private void resetRound() {
        elapsedMs = 0;
        tmsStartMs = 0;
        lastTickMs = 0;
        lastRefreshMs = 0;
        sleepStartMs = 0;
        demoStartMs = 0;
        demoPlayStartMs = 0;
        lastChartUpdateMs = 0;
        tmsElapsedMs = 0;
        gameModeStartMs = 0;
        touchStep = 0;
        currentRound = null;
        lastDeviceKey = null;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTimerUi(PlayState.Nil, 0, 0, 0);
                showCountText(rounds.size(), gameConfig.gameRounds);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showCountdownPopup(long seconds) {
        // Square popup whose side is 40% of the smaller screen side, placed at the screen centre.
        // On a 1080x1920 screen px is 432, the x offset is 324 and the y offset is -1920 + 744 =
        // -1176.
        FrameLayout mShowView = (FrameLayout) this.getLayoutInflater().inflate(R.layout.lx_confirm_window, null); // set layout of popupWindow
        {
            countdownText = ViewFactory.createTextView(this, mShowView, "" + seconds, -1, 0, null);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int mWidth = dm.widthPixels;
            int mHeight = dm.heightPixels;
            float px = Math.min(mWidth, mHeight) * 0.4f;
            AppUtils.setFrameMargins(0, 0, px, px, countdownText);
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 0.7f);
            AppUtils.setRoundBackground(Integer.MIN_VALUE, (int) (px * 0.04f), -16699552, px * 0.5f, countdownText);

            // Both game buttons stay disabled until the popup is dismissed, so the countdown
            // cannot be paused or restarted midway.
            restartButton.setEnable(false);
            startPauseButton.setEnable(false);

            // Dismisses any popup already showing, so only one countdown is on screen.
            if (tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            tipPopup = new PopupWindow(mShowView, (int) px, (int) px);
            tipPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            tipPopup.setFocusable(false);
            tipPopup.setOutsideTouchable(false);
            tipPopup.update();
            tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    restartButton.setEnable(true);
                    startPauseButton.setEnable(true);
                }
            });
            tipPopup.showAsDropDown(rootView, (int) (mWidth - px) / 2, (int) (-mHeight + (mHeight - px) / 2F)); // show popupWindow
        }
    }

    /**
     * stopTimerThread leaves timerThread null, so the check below always passes and a restart
     * begins a fresh thread, which refills the record and resets the round on its own first step.
     */
    private void startTimerThread() {
        stopTimerThread();

        if (timerThread == null) {
            timerThread = new ProgressTimer();
            timerThread.start();
        }
    }

    /**
     * Sets the flag and interrupts; the loop exits on either, because an interrupted sleep breaks
     * out. A tick already under way can still finish after this returns.
     */
    private void stopTimerThread() {
        if (timerThread != null) {
            timerThread.stopped = true;
            timerThread.interrupt();
            timerThread = null;
        }
    }

    private boolean isGameState() {
        return state == PlayState.Game;
    }

    /**
     * Falls back to the default player string resource when the focus player's device name is
     * empty or null.
     */
    private String getPlayerName() {
        String name = gameConfig.focusPlayer.devName;
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.ActGm_playerDefalut);
        }
        return name;
    }

    private float getStartAngle() {
        return 135f;
    }

    private float getEndAngle() {
        return 270f;
    }

    /**
     * For each found device, writes the mode command built with 0 and then a command carrying
     * level as its last argument.
     */
    private void sendSetLevel(int level) {
        byte[] modeCmd = LummicDevice.buildSetModeCommand(0);
        for (String address : devAddresses) {
            BleDevice dev = bleUtil.findDevice(address);
            if (dev != null) {
                byte[] cfgCmd = LummicDevice.buildCommand(1, 1, 1, 2, null, level);
                dev.writeData(modeCmd, 100);
                dev.writeData(cfgCmd, 100);
            }
        }
    }

    /**
     * Does nothing while the countdown popup is showing. Otherwise it asks for confirmation and
     * finishes the activity only on Ok, which leads to onDestroy stopping the timer and resetting
     * the devices.
     */
    private void confirmExit() {
        if (tipPopup != null && tipPopup.isShowing()) {
            return;
        }

        lxPromitView promit = getPromptView();
        if (promit == null) {
            return;
        }
        promit.showDefault(
                getString(R.string.promitview_title)
                , getString(R.string.running_tip)
                , getString(R.string.promitview_cancel)
                , getString(R.string.promitview_determine)
                , -1
                , new com.sys.lummic.lxView.PromitListener() {

                    @Override
                    public void onShow(lxPromitView promit, final TextView txvTitle) {

                    }

                    @Override
                    public void onResult(lxPromitView promit, com.sys.lummic.lxView.PromitResult result) {
                        if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                            promit.dismiss();
                            finish();
                        }

                    }
                });
    }

    /**
     * Runs on the timer thread. Each state block checks state afresh, so a transition made in one
     * block (TmSec or Sleep to DemoIng, DemoIng to DemoEd, DemoEd to Game) is handled by the later
     * blocks in the same tick.
     */
    private void onTimerTick(long deltaMs) {
        // A zero delta (the first tick, the first tick after a long pause, or a rejected jump)
        // skips the whole tick, so nothing advances on it.
        if (deltaMs == 0) {
            return;
        }
        long systemTime = System.currentTimeMillis();
        elapsedMs += deltaMs;

        // First tick in Touch: shows the start overlay and sends the level-0 light to every
        // device. One second later, on the main thread, touchStep reaches 2 so that onCount
        // accepts the starting press.
        if (this.state == PlayState.Touch && touchStep == 0) {
            touchStep = 1;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setOverlayVisible(true);
                }
            });

            ColorOption whiteCfg = GameConfigs.findLightByLevel(0);
            broadcastCmd(whiteCfg);

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    touchStep = TOUCH_STEP_DONE;
                }
            }, 1000);
        }

        if (this.state == PlayState.TmSec) {
            // On entry, the wall stamp and the start mark are taken and the popup is asked to show
            // 4. After that the number is reposted at most every 100 ms of wall time until 4000 ms
            // of game time have passed.
            if (tmsStartMs == 0) {
                lastTickMs = systemTime;
                tmsStartMs = elapsedMs;
                tmsElapsedMs = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCountdown((DEMO_DURATION_MS - tmsElapsedMs) / 1000);
                    }
                });
            }
            // Clamped at the duration: with tmsStartMs 20 and elapsedMs 4035 the difference is
            // 4015, which becomes 4000 and takes the else branch.
            tmsElapsedMs = Math.min(elapsedMs - tmsStartMs, DEMO_DURATION_MS);
            if (tmsElapsedMs < DEMO_DURATION_MS) {
                if (systemTime - lastTickMs > 100) {
                    lastTickMs = systemTime;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCountdown((DEMO_DURATION_MS - tmsElapsedMs) / 1000);
                        }
                    });
                }
            } else {
                // Countdown over: the posts reset the timer view and dismiss the popup, and the
                // state moves to DemoIng without waiting for those posts to run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimerUi(PlayState.DemoIng, 0, 0, 0);
                        updateCountdown(-1);
                    }
                });
                setPlayState(PlayState.DemoIng);
            }
        }
        // The gap between rounds lasts gameInterval seconds. With gameInterval 3 and 1200 ms gone,
        // remainMs is 1800: the time reads 00:01.80 and the dial gets (3000 - 1800) / 3000 = 0.4,
        // so it fills as the wait runs out.
        if (this.state == PlayState.Sleep) {
            if (sleepStartMs == 0) {
                sleepStartMs = elapsedMs;
            }
            long interval = elapsedMs - sleepStartMs;
            long sleepMs = gameConfig.gameInterval * 1000;
            if (interval < sleepMs) {
                // UI refresh is throttled to once per 50 ms of wall time; the state check itself
                // runs on every tick.
                if (systemTime - lastRefreshMs >= 50) {
                    lastRefreshMs = systemTime;
                    long remainMs = sleepMs - interval;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimerUi(PlayState.Sleep, 0, remainMs, sleepMs);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimerUi(PlayState.DemoIng, 0, 0, 0);
                    }
                });
                setPlayState(PlayState.DemoIng);
            }
        }
        if (this.state == PlayState.DemoIng) {
            // On DemoIng entry every device gets a null-colour command. If no round is running, a
            // new SessionStats is built with the current rounds size, and it is inserted at index
            // 0 on the main thread.
            if (demoStartMs == 0) {
                demoStartMs = elapsedMs;
                broadcastCmd(null);
                if (null == currentRound) {
                    currentRound = new SessionStats(rounds.size());
                    final SessionStats newRound = currentRound;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            rounds.add(0, newRound);
                            showCountText(rounds.size(), gameConfig.gameRounds);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            // The delay is chosen once per DemoIng entry. Mode 1 uses the fixed time but at least
            // 0.5 s; mode 2 draws between the random bounds; any other mode gives 0, so targets
            // appear on the next tick.
            if (demoPlayStartMs == 0) {
                demoPlayStartMs = elapsedMs;
                long playDelyMs = 0;
                switch (gameConfig.lightDelayMode) {
                    case 1:
                        double sec = Math.max(0.5, gameConfig.lightDelayFixedTime);
                        playDelyMs = (long) (sec * 1000);
                        break;
                    case 2:
                        // The bounds are put in order first, so a config of 5 and 2 still draws
                        // from 2 to 5 s before the 1 and 10 s clamps are applied.
                        double dmin = Math.min(gameConfig.lightDelayRandomMin, gameConfig.lightDelayRandomMax);
                        double dmax = Math.max(gameConfig.lightDelayRandomMin, gameConfig.lightDelayRandomMax);
                        {
                            // random delay between at least 1s and at most 10s
                            dmin = dmin < 1 ? 1 : dmin;
                            dmax = dmax > 10 ? 10 : dmax;
                            sec = dmin + (dmax - dmin) * Math.random();
                            playDelyMs = (long) Math.max(0, sec * 1000);
                        }
                        break;
                }
                playDelayMs = playDelyMs;
                new StringBuilder().append("onGmPlayFountion: ").append(gameConfig.lightDelayMode).append(" : ").append(playDelayMs);
            }
            // Once the delay has passed, a new PressRecord gets focusNum target addresses and
            // interNum distractor addresses. The state then moves to DemoEd and the devices are
            // lit.
            if (null != currentRound
                    && (elapsedMs - demoPlayStartMs) > playDelayMs) {
                demoPlayStartMs = elapsedMs;
                currentRound.current = new PressRecord();

                // The last target is removed before targets are picked, so it cannot repeat, and
                // is added back so it can still be a distractor. Each pick is removed so no
                // address is chosen twice. Example: A, B, C, D with last B: the target comes from
                // A, C, D (say C), then distractors come from A, D, B.
                List<String> list = new ArrayList<>(devAddresses);
                String lastDev = lastDeviceKey;
                if (null != lastDev) {
                    list.remove(lastDev);
                }
                String address = null;
                // When focusNum exceeds the list, pickRandom returns null once the list is empty
                // and the remaining picks are skipped.
                for (int i = 0; i < gameConfig.focusNum; i++) {
                    address = pickRandom(list);
                    if (!TextUtils.isEmpty(address)) {
                        currentRound.current.addExpected(address);
                        list.remove(address);
                    }
                }
                if (null != lastDev) {
                    list.add(lastDev);
                }
                for (int i = 0; i < gameConfig.interNum; i++) {
                    address = pickRandom(list);
                    if (!TextUtils.isEmpty(address)) {
                        currentRound.current.addName(address);
                        list.remove(address);
                    }
                }

                // State is set before the lights are written, so onNotify can already start the
                // game while these commands are still going out.
                setPlayState(PlayState.DemoEd);
                // Each device gets the mode command, then a command with the focus colour and
                // focus ring uid if it is a target, an interference colour if it is in allNames,
                // or no colour otherwise. Targets are checked first, so an address in both lists
                // gets the focus colour.
                for (String adr : devAddresses) {
                    BleDevice dv = bleUtil.findDevice(adr);
                    if (dv == null) continue;
                    final byte[] setModeCmd = LummicDevice.buildSetModeCommand(2);
                    dv.writeData(setModeCmd, 100);
                    byte[] cfgCmd = LummicDevice.buildCommand(1, 1, 0, 0, null, 0);
                    if (currentRound.current.expectedNames.contains(adr)) {
                        cfgCmd = LummicDevice.buildCommand(1, 1, 0, 0, gameConfig.focusPlayer.pickRandomColor(), gameConfig.focusPlayer.ringOption.uid);
                    } else if (currentRound.current.allNames.contains(adr)) {
                        cfgCmd = LummicDevice.buildCommand(1, 1, 0, 0, gameConfig.interPlayer.pickRandomColor(), 0);
                    }
                    dv.writeData(cfgCmd, 100);
                } // end for
            }
        } // end state check
        // DemoEd lasts just over 200 ms of game time unless onNotify starts the game sooner. Being
        // in any other state clears the mark, so each DemoEd measures from its own start.
        if (this.state == PlayState.DemoEd) {
            if (demoEndStartMs == 0) {
                demoEndStartMs = elapsedMs;
            }
            if ((elapsedMs - demoEndStartMs) > 200) {
                demoEndStartMs = elapsedMs;
                setPlayState(PlayState.Game);
            }
        } else {
            demoEndStartMs = 0L;
        }

        // Runs once the round has a start time, which setPlayState sets on the round's first Game
        // entry. It stays set through the later demo cycles of the same round, so the round clock
        // keeps running across targets.
        final SessionStats round = currentRound;
        if (null != round && 0 != round.lastTime) {
            long gameTmMs = elapsedMs - round.lastTime;
            // Round play time capped at the time limit; bindRound shows it as the row's time.
            round.firstTime = Math.min(gameTmMs, gameConfig.gameOverTime * 1000);
            if ((systemTime - lastChartUpdateMs) > 50) {
                lastChartUpdateMs = systemTime;
                final int count = round.hitCount;
                // Only the modes with a time limit (0 and 2) give the dial a goal; mode 1 passes
                // 0, which keeps the dial at 0.
                final long countMs = (gameConfig.gameOverModel == 0 || gameConfig.gameOverModel == 2) ? gameConfig.gameOverTime * 1000 : 0;
                final long tm = gameTmMs;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimerUi(PlayState.Game, count, tm, countMs);
                    }
                });
            }

            // game over mode: 0 = by time, 1 = by hit count, 2 = whichever comes first
            boolean gameOver = false;
            String goalText = "";
            switch (gameConfig.gameOverModel) {
                case 0:
                    // gameOverTime is in seconds and is compared after multiplying by 1000;
                    // gameOverFrequency is compared with the round's hitCount.
                    gameOver = gameTmMs >= gameConfig.gameOverTime * 1000;
                    goalText = gameConfig.gameOverTime + "s";
                    break;
                case 1:
                    gameOver = round.hitCount >= gameConfig.gameOverFrequency;
                    goalText = gameConfig.gameOverFrequency + "次";
                    break;
                case 2:
                    gameOver = gameTmMs >= gameConfig.gameOverTime * 1000
                            || round.hitCount >= gameConfig.gameOverFrequency;
                    goalText = gameConfig.gameOverFrequency + "次" + " | " + gameConfig.gameOverTime + "s";
                    break;
                default:
                    gameOver = false;
                    break;
            }
            if (gameOver) {
                new StringBuilder().append("游戏结束[").append(gameConfig.gameOverModel).append("]:").append(gameTmMs).append("   ").append(goalText);
                // The final values are capped at the goals, so a round that ends with 21 hits
                // against a goal of 20 shows 20, and the time shows at most the limit.
                final int excute1 = Math.min(round.hitCount, gameConfig.gameOverFrequency);
                final long excute2 = Math.min(gameTmMs, gameConfig.gameOverTime * 1000);
                final long excute3 = (gameConfig.gameOverModel == 0 || gameConfig.gameOverModel == 2) ? gameConfig.gameOverTime * 1000 : 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        updateTimerUi(PlayState.Game, excute1, excute2, excute3);
                    }
                });
                // All devices blink twice with the level-0 light. The stored callback is due 2 *
                // 400 = 800 ms later on the main thread and clears them with a null-colour
                // broadcast.
                sendCommand(2, GameConfigs.findLightByLevel(0), 0, new ResultCallback() {
                    @Override
                    public void onFinished() {
                        broadcastCmd(null);
                    }
                });

                // Clearing the round makes the next DemoIng create a new one and stops this block
                // on later ticks; the rest of this tick uses the local round.
                currentRound = null; // reset current round

                // rounds already holds the finished round, so with gameRounds 3 the game stops
                // when the third round ends. Nil has no tick handling, so the loop idles until
                // restart.
                if (rounds.size() >= gameConfig.gameRounds) {
                    String.format(Locale.ENGLISH, "游戏结束: %d == %d 轮",
                            rounds.size(),
                            gameConfig.gameRounds
                    );
                    setPlayState(PlayState.Nil);
                } else {
                    // Cancels the clearing callback that sendCommand has just scheduled; on this
                    // path the next DemoIng entry sends its own null-colour broadcast instead.
                    uiHandler.removeCallbacks(timeoutTask);
                    setPlayState(PlayState.Sleep);
                }
            }

            // lighting off mode 1: lights move on after a fixed delay
            if (state == PlayState.Game && gameConfig.lighting0ffMode == 1) {
                // In this mode each target set stays lit for lighting0ffTime seconds of game time,
                // then the demo restarts with no press needed. The return keeps the mark from
                // being reset below.
                if (gameModeStartMs == 0) {
                    gameModeStartMs = elapsedMs;
                }
                if ((elapsedMs - gameModeStartMs) >= (long) (gameConfig.lighting0ffTime * 1000.0)) {
                    gameModeStartMs = elapsedMs;
                    setPlayState(PlayState.DemoIng);
                }
                return;
            }
            // Any other state or off mode clears the mark, so the next Game entry measures from
            // its own start.
            gameModeStartMs = 0L;
        }
    } //end timer tick fuction

    /**
     * Resets the record header on each timer start: game type and name, the start wall time, the
     * round count and one player. Duration and list are filled later by syncHistoryRecord.
     */
    private void fillRecord() {
        recordBean.gmType = gameConfig.getGameModel();
        recordBean.gmName = gameConfig.getDisplayName(this);
        recordBean.gmTmieMs = System.currentTimeMillis();
        recordBean.gmDurtms = 0;
        recordBean.gmCount = gameConfig.gameRounds;
        recordBean.gmPlyCnt = 1;
        recordBean.list = null;
    }

    /**
     * Called from the timer thread and from the BLE callbacks. Entering a state clears that
     * state's start mark so the next tick sets it up again. Game also stamps the round's press
     * reference time and, on the round's first Game entry only, its start time.
     */
    public final void setPlayState(final PlayState pstate) {
        state = pstate;
        switch (pstate) {
            case TmSec:
                tmsStartMs = 0;
                break;
            case Touch:
                touchStep = 0;
                break;
            case Sleep:
                sleepStartMs = 0;
                break;
            case DemoIng:
                demoStartMs = 0;
                demoPlayStartMs = 0;
                break;
            case DemoEd:
            case Nil:
                break;
            case Game:
                demoEndStartMs = 0;
                if (null != currentRound) {
                    // spanTime is the reference that onCount subtracts to get the reaction time;
                    // it resets each time the targets go live and after each accepted press.
                    currentRound.spanTime = elapsedMs;
                    if (0L == currentRound.lastTime) {
                        currentRound.lastTime = elapsedMs;
                        currentRound.firstTime = 0L;
                    }
                    new StringBuilder().append("开始游戏:").append(gameConfig.lighting0ffMode == 1 ? "延迟" + gameConfig.lighting0ffTime : "拍击");
                }
                break;
        }
    }

    @Override
    public void onScanUpdated(BleDevice dev) {

    }

    /**
     * On connect the device and the time are remembered, so onCount drops that device's counts for
     * the next 2000 ms. The device is then sent the set-mode command built with 2.
     */
    @Override
    public void onStateChanged(BleDevice dev, BleDevice.ConnectState st) {
        if (null == dev) {
            return;
        }
        if (st == BleDevice.ConnectState.Ed) {
            lastTouchTime = System.currentTimeMillis();
            pendingDevice = dev;

            final byte[] setModeCmd = LummicDevice.buildSetModeCommand(2);
            dev.writeData(setModeCmd, 100);
        }
    }

    @Override
    public void onNotify(BleDevice pBleDevice, byte[] bytes) {
        // Only considered during DemoEd with a live PressRecord; every other notification is
        // dropped.
        if (null == bytes
                || bytes.length == 0
                || state != PlayState.DemoEd
                || null == currentRound
                || null == currentRound.current
        ) {
            return;
        }
        // the 3-byte notification 03 51 00 starts the round early
        if (bytes.length == 3
                && (bytes[0] & 0xff) == 3
                && (bytes[1] & 0xff) == 81
                && (bytes[2] & 0xff) == 0) {
            // Moving to Game here skips the rest of the 200 ms DemoEd wait.
            setPlayState(PlayState.Game);
        }
    }


    /**
     * Result popup with three number/label rows above two buttons, separated by a horizontal and a
     * vertical rule. Row height y is 6% of the screen height; the panel is 80% of the smaller side
     * wide and 4 rows tall. A 1080x1920 screen gives y = 115.2 and a panel of 864 by 460.8.
     */
    public final void showMemoryDialog(final int total, final int succ, final int fail, final ConfirmCallback onConfirm) {
        FrameLayout root = (FrameLayout) this.getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        FrameLayout main = ViewFactory.createFrame(this, root, -1);
        TextView tv1 = ViewFactory.createButton(this, main, "" + total, -1945533, -1945533, 0, null);
        TextView tv2 = ViewFactory.createButton(this, main, this.getString(R.string.GmMemory_MaxLeveTxt), -10329502, -10329502, 0, null);

        TextView tv3 = ViewFactory.createButton(this, main, "" + succ, -10329502, -10329502, 0, null);
        TextView tv4 = ViewFactory.createButton(this, main, this.getString(R.string.GmMemory_OkTxt), -10329502, -10329502, 0, null);

        TextView tv5 = ViewFactory.createButton(this, main, "" + fail, -10329502, -10329502, 0, null);
        TextView tv6 = ViewFactory.createButton(this, main, this.getString(R.string.GmMemory_ErrTxt), -10329502, -10329502, 0, null);


        // Both buttons pass resultPopup to onConfirm, read when clicked, with 1 or 0. The popup is
        // not dismissed here, so closing it is left to the callback.
        TextView btn1 = ViewFactory.createButton(this, main
                , this.getString(R.string.GmMemory_GmInFoViewOverBtn)
                , -10329502, -2141035934, 0
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != onConfirm) {
                            onConfirm.onAction(resultPopup, 1);
                        }
                    }
                });

        TextView btn2 = ViewFactory.createButton(this, main
                , this.getString(R.string.GmMemory_GmInFoViewCancelBtn), -10329502, -2141035934, 0
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != onConfirm) {
                            onConfirm.onAction(resultPopup, 0);
                        }
                    }
                }
        );

        View vw1 = ViewFactory.createFrame(this, main, -2140772762);
        View vw2 = ViewFactory.createFrame(this, main, -2140772762);

        DisplayMetrics dm = getResources().getDisplayMetrics();  // get the size of window
        float mWidth = dm.widthPixels;
        float mHeight = dm.heightPixels;

        final float y = mHeight * 0.06f;
        final float yx = y * 0.15f;
        float px = Math.min(mWidth, mHeight) * 0.8f;
        float py = y * 4f;
        float fw = px * 0.5f;
        float lh = y * 0.2f;

        // Each row puts the number in the right half (x = fw) and its label in the left half, one
        // row height apart.
        AppUtils.setFrameMargins(fw, 0, fw, y, tv1);
        AppUtils.setFrameMargins(0, 0, fw, y, tv2);

        AppUtils.setFrameMargins(fw, 0 + y, fw, y, tv3);
        AppUtils.setFrameMargins(0, 0 + y, fw, y, tv4);

        AppUtils.setFrameMargins(fw, 0 + y * 2, fw, y, tv5);
        AppUtils.setFrameMargins(0, 0 + y * 2, fw, y, tv6);

        AppUtils.setFrameMargins(0, py - y, fw, y, btn1);
        AppUtils.setFrameMargins(fw, py - y, fw, y, btn2);
        // vw1 is a 1 px rule across the top of the button row; vw2 is a 1 px divider between the
        // buttons, inset by yx at the top and bottom.
        AppUtils.setFrameMargins(0, py - y, px, 1, vw1);
        AppUtils.setFrameMargins(fw, py - y + yx, 1, y - yx * 2, vw2);


        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.5f);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.3f);

        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.3f);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.3f);

        tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.3f);
        tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.3f);

        btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.33f);
        btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.33f);

        AppUtils.setFrameMargins(0, 0, px, py, main);
        AppUtils.setRoundBackground(-1, 1, -2140772762, lh, main);
        // Dismisses any result popup already showing, so only one is shown at a time.
        if (resultPopup != null && resultPopup.isShowing()) {
            resultPopup.dismiss();
        }
        resultPopup = new PopupWindow(root, (int) px, (int) py);
        resultPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        resultPopup.setFocusable(true);
        // Focusable and outside-touchable with a background set, so a tap outside closes the popup
        // without calling onConfirm.
        resultPopup.setOutsideTouchable(true); // touch outside of popupWindow dismiss
        resultPopup.update();
        resultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        resultPopup.showAsDropDown(rootView, (int) (mWidth - px) / 2, (int) (-mHeight + (mHeight - py) / 2F)); // show popupWindow
    }


    @Override
    public void onWriteResult(BleDevice pBleDevice, int pCount, byte[] msg) {

    }

    /**
     * Handles press counts from the devices. A count of 2 starts the game from Touch and is the
     * only count scored during Game.
     */
    @Override
    public void onCount(BleDevice dev, int pCount) {
        if (null == dev) {
            return;
        }

        // Handle touch step operations
        if (this.state == PlayState.Touch && touchStep == TOUCH_STEP_DONE && pCount == 2) {
            touchStep = 3;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setOverlayVisible(false);
                }
            });
            setPlayState(PlayState.TmSec);
        }

        final SessionStats round = currentRound;
        if (null == round || null == round.current) {
            new StringBuilder().append("onlxBleDevRfSteCbk: ").append(pCount);
            return;
        }
        String.format(Locale.ENGLISH, "收到数据 : 游戏状态[%b]%s  数据:%d"
                , startPauseButton.getSel()
                , state
                , pCount
        );


        long currentMs = System.currentTimeMillis();
        // A device that connected less than 2000 ms ago is ignored. Its first count after that
        // window clears the pending mark and goes on to be checked.
        if (pendingDevice != null && dev == pendingDevice) {
            if ((currentMs - lastTouchTime) < 2000) {
                return;
            }
            lastTouchTime = 0;
            pendingDevice = null;
        }

        // Scored only in Game, only when not paused, and only for count 2.
        if (!isGameState() || startPauseButton.getSel() || pCount != 2) {
            return;
        }
        currentMs = System.currentTimeMillis();
        // Debounce per device object: a press within 400 ms of that device's last accepted press
        // is dropped. The stamp is kept on the device's parser and is updated only when a press is
        // accepted.
        long spanTm = currentMs - dev.parser.lastTimestamp;
        if (spanTm > 400) {
            dev.parser.lastTimestamp = currentMs;

            // Reaction time is the game time since the targets went live or since the previous
            // accepted press; spanTime 12000 and elapsedMs 12850 give 850 ms.
            long actualTime = elapsedMs - round.spanTime;
            round.spanTime = elapsedMs;

            // A return of 0 from recordHit is taken as a find, and a new PressRecord built from
            // the current one is added to the round.
            boolean isFind = round.recordHit(dev.getAddress(), actualTime, 0) == 0;
            if (isFind) {
                round.addRecord(new PressRecord(round.current));
            }

            // The count badge shows the rounds started so far against gameRounds, not the hits.
            final int goalCount = rounds.size();
            final int goalAllCount = gameConfig.gameRounds;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCountText(goalCount, goalAllCount);
                    adapter.notifyDataSetChanged();
                }
            });
            // Feedback light: the lightOffRing uid when the press counts and hitVoc is on,
            // otherwise 0.
            int light = (round.current.pressed) ? gameConfig.lightOffRing.uid : 0;

            light = gameConfig.hitVoc ? light : 0;
            byte[] cfgCmd = LummicDevice.buildCommand(1, 1, 1, 2, null, light);
            dev.writeData(cfgCmd, 100);
            // The next target pick excludes this address. If the press counts, it is the hit
            // device; otherwise it is the first expected device, or none when there is none.
            lastDeviceKey = (round.current.pressed) ? dev.getAddress() :
                    (round.current.expectedNames.isEmpty() ? null : round.current.expectedNames.get(0));
            // Every accepted press restarts the demo, so the targets change even after a wrong
            // press, and the history is saved after each press.
            setPlayState(PlayState.DemoIng);
            syncHistoryRecord(rounds);
        } else {
            new StringBuilder().append("onlxBleDevRfSteCbk: ").append(spanTm).append("ms");
        }
    } // end onCount fuction

    /**
     * Sets view text, so it must run on the main thread. The tip follows the state, the goal shows
     * okCount over gameOverFrequency, and the time is mm:ss.cc: 83456 ms gives minutes 1, seconds
     * 23 and millis 456, so "01:23.45".
     */
    public final void updateTimerUi(PlayState pstate, int okCount, long currentMs, long goalMs) {
        int textRes = 0;
        String goalText = null;
        switch (pstate) {
            case Game:
                textRes = R.string.GmMemory_tmsGmTip;
                break;
            case Sleep:
                textRes = R.string.GmMemory_tmsTmTip;
                break;
            case DemoEd:
            case DemoIng:
                textRes = R.string.GmMemory_demoTip;
                break;
            case Nil:
            default:
                textRes = R.string.GmMemory_prepareTip;
                break;
        }
        this.tipText.setText(getString(textRes));
        goalText = okCount + "/" + gameConfig.gameOverFrequency + getString(R.string.gmOvtype_countTos_unit);
        this.goalText.setText(goalText);

        long minutes = currentMs / (60 * 1000);
        long seconds = (currentMs / 1000) % 60;
        long millis = currentMs % 1000;
        String timeStr = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int) minutes,
                (int) seconds,
                (int) (millis / 10));
        // Spans split just after the dot, so "01:23." is drawn at half size and the hundredths at
        // 0.3.
        int sm = timeStr.indexOf(".") + 1;
        int em = timeStr.length();
        Spannable spannableString = new SpannableStringBuilder(timeStr);
        spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, sm, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.3f), sm, em, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(-10329502), 0, sm, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(-1436392862), sm, em, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        this.timeText.setText(spannableString);


        // A goal of 0 sets the dial to 0 and avoids dividing by zero. Otherwise the value is (goal
        // - current) / goal: 7500 ms of a 30000 ms goal gives 0.75.
        if (goalMs == 0) {
            sectorSlider.setValue(0);
        } else {
            float value = (goalMs - currentMs) * 1.0f / goalMs;
            sectorSlider.setValue(value);
        }
    }

    /**
     * Reads the touch flag, device list and config JSON from the intent, then builds every view.
     */
    @Override
    public void onSetup() {
        Intent intent = getIntent();
        touchBegin = intent.getBooleanExtra(EXTRA_TOUCH_BEGIN, false);

        ArrayList<String> devs = intent.getStringArrayListExtra(EXTRA_DEV_LIST);
        devAddresses.clear();
        if (null != devs && devs.size() > 0) {
            devAddresses.addAll(devs);
        }
        new StringBuilder().append("onInitView: ").append(devs);

        String glJson = intent.getStringExtra(EXTRA_PIANO_CFG);
        // Any exception from parsing, including a missing extra, is swallowed, so the game runs
        // with whatever gameConfig holds at that point.
        try {
            JSONObject json = new JSONObject(glJson);
            int res = gameConfig.parseJson(json);
            String temp = null;
            temp = String.format(Locale.ENGLISH, "onInitView src: [%d]:%s", res, glJson);
            temp = String.format(Locale.ENGLISH, "onInitView  dc: [%d]:%s", res, gameConfig.toJson().toString());
        } catch (Exception exp) {

        }


        rootView = getMainView(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(-855310);
        this.titleText = ViewFactory.createTextView(this, rootView, getString(R.string.GmInFo_tle_Focus), -10329502, 0, null);

        backButton = ViewFactory.createImageButton(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        this.timeText = ViewFactory.createTextView(this, rootView, "00:00.00", -10329502, 0, null);

        sectorSlider = lxSectorSldV.create(this, rootView, 0f, getStartAngle(), getEndAngle());
        sectorSlider.setColors(-1432774247, -11951385, -1);
        tipText = ViewFactory.createTextView(this, rootView, null, -10329502, 0, null);
        goalText = ViewFactory.createTextView(this, rootView, null, -10329502, 0, null);
        countText = ViewFactory.createTextView(this, rootView, null, -10329502, 0, null);
        playerNameText = ViewFactory.createTextView(this, rootView, getPlayerName(), -10329502, 0, null);


        // The goal line is hidden in mode 0, where only time ends a round.
        goalText.setVisibility((gameConfig.gameOverModel == 0) ? View.GONE : View.VISIBLE);
        restartButton = ViewFactory.createToggleImage(this, rootView, false,
                R.mipmap.ic_restart_nor,
                R.mipmap.ic_restart_sel,
                true, this);
        // Its selected state means paused; see updateStartButton.
        startPauseButton = ViewFactory.createToggleImage(this, rootView, false,
                R.mipmap.ic_pasuer_nor,
                R.mipmap.ic_start_nor,
                true, this);

        updateStartButton(false);
        adapter = new GmItemAdapter(this, rounds);
        listView = new ListView(this);
        listView.setBackgroundColor(0x00000000);
        rootView.addView(listView);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(0x00000000));


        // Full-size overlay that holds the start image; it is shown only while waiting for the
        // Touch press.
        overlayLayer = ViewFactory.createOverlayLayer(this, rootView, Color.TRANSPARENT, this);
        startImage = ViewFactory.createImageView(this, overlayLayer, 0, true);
        setOverlayVisible(false);

        {
            Glide.with(this).load(R.mipmap.start_on_hit).into(startImage);
        }
    }

    @Override
    public void onSizeChanged(float pWidth, float pHeight) {
        final float y = pHeight * 0.065f;
        final float px = pWidth;
        final float py = pHeight;
        final float cr = Math.min(px, py) * 0.25f;

        ViewFactory.setViewBounds(0, 0, px, py, rootView);

        ViewFactory.setViewBounds(0, 0, px, py, overlayLayer);
        ViewFactory.setViewBounds(0, 0, px, py, startImage);
        ViewFactory.setViewBounds(y, 0, px - y * 2, y, titleText);
        ViewFactory.setViewBounds(0, 0, y, y, backButton);

        float cy = y;

        float cRd = Math.min(px, py) * 0.45f;
        float aL = cRd * 0.2f;
        float btnL = cRd * 0.3f;
        float cr1 = cRd / 2;
        float tipOpm = y * 0.3f;

        // width of the tip text fitting inside the dial
        double px1 = Math.pow(cr1 - 0.07f * cRd, 2);
        // Half chord of a circle of radius cr1 - 0.07 * cRd at a height of (aL + btnL) / 2 from
        // its centre. With cRd 486 this is sqrt(208.98² - 121.5²) ≈ 170, so the tip text is about
        // 340 px wide.
        double px2 = Math.pow((aL * 0.5f + btnL * 0.5f), 2);
        float px3 = (float) Math.sqrt(px1 - px2);
        float hew = px3 * 2;
        float btnY = btnL * 0.8f;


        dialSize = cRd;
        float cXMargn = (px - cRd) / 2;
        ViewFactory.setViewBounds(cXMargn, cy, cRd, cRd, sectorSlider);
        float centerY = cr1 + cy;
        float timeY = centerY - aL * 0.5f;
        float btnX = (px - hew) / 2;

        ViewFactory.setViewBounds(btnX, timeY - btnY, hew, btnY, tipText);
        ViewFactory.setViewBounds(cXMargn, timeY, cRd, aL, timeText);
        ViewFactory.setViewBounds(cXMargn, timeY + aL, cRd, aL, goalText);

        // count badge sits on the dial's edge, 15 degrees above the horizontal
        float r1 = Math.min(pWidth, pHeight) * 0.2f;
        float r2 = cRd * 0.5f;
        float r3 = r1 * 0.5f;
        double lR2 = r2 + r3;
        float dgig = 15;
        float ar1 = (float) Math.toRadians(dgig);
        // The badge centre is r2 + r3 from the dial centre at -15 degrees; screen y grows
        // downwards, so the negative sine puts it right of the centre and above it.
        float dx = (float) (px / 2 + lR2 * Math.cos(-ar1));
        float dy = (float) (centerY + lR2 * Math.sin(-ar1));
        ViewFactory.setViewBounds(dx - r3, dy - r3, r1, r1, countText);
        // The corner radius r3 is half the r1 side, so the badge is drawn as a circle.
        AppUtils.setRoundBackground(0, (int) (cRd * 0.04f), -1432774247, r3, countText);

        float mnGm = 45;
        float btnS = py * 0.055f;
        double ar2 = Math.toRadians(mnGm);
        // The name row starts at cy + r2 + r2 * cos 45°, about 1.71 r2 below the bar; with cRd 486
        // that is 124.8 + 414.8 ≈ 540.
        float nameY = cy + (r2 + Math.abs((float) (r2 * Math.cos(ar2))));
        ViewFactory.setViewBounds(tipOpm, nameY, px - tipOpm, btnY, this.playerNameText);

        // Restart and start/pause are stacked at the left, just above the name row.
        ViewFactory.setViewBounds(tipOpm, nameY - btnS * 2 - tipOpm, btnS, btnS, restartButton);
        ViewFactory.setViewBounds(tipOpm, nameY - btnS, btnS, btnS, startPauseButton);

        float ls = nameY + btnY;
        // Only rows created after this call use the new height, because each holder copies the
        // height when it is built.
        adapter.setRowHeight(y * 5f);
        ViewFactory.setViewBounds(tipOpm, ls, px - tipOpm * 2, py - ls - tipOpm, listView);
        listView.setDividerHeight((int) tipOpm);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.33f);

        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnY * 0.3f);


        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cr * 0.5f);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, cr * 0.5f);
        goalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aL * 0.4f);
        playerNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, y * 0.35f);

        // Resets the dial and time text and shows 1 over gameRounds in the count badge.
        updateTimerUi(PlayState.Nil, 0, 0, 0);
        showCountText(1, gameConfig.gameRounds);
    }


    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        // Back asks for confirmation. Restart clears the rounds, starts a fresh timer thread and
        // unpauses. Start/pause flips the toggle, which the loop and onCount read.
        if (view == backButton) {
            confirmExit();
            return;
        } else if (view == restartButton) {
            rounds.clear();
            adapter.notifyDataSetChanged();
            startTimerThread();
            updateStartButton(false);
            return;
        } else if (view == startPauseButton) {
            boolean started = !startPauseButton.getSel();
            updateStartButton(started);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pageTag is set before super.onCreate; the timer starts right after super.onCreate
        // returns.
        pageTag = TAG16;
        super.onCreate(savedInstanceState);
        startTimerThread();
    }

    /**
     * Cancels any pending callback and stops the loop, then sends each found device the mode
     * command built with 0 and a command with the level-0 light before the activity goes away.
     */
    @Override
    public void onDestroy() {
        uiHandler.removeCallbacks(timeoutTask);
        stopTimerThread();
        ColorOption cfg = GameConfigs.findLightByLevel(0);
        byte[] pwmCmd = LummicDevice.buildSetModeCommand(0);
        for (String adr : devAddresses) {
            BleDevice pBleDevice = bleUtil.findDevice(adr);
            if (null != pBleDevice) {
                byte[] btnCmd = LummicDevice.buildCommand(1, 2, 3, 2, cfg, 0);
                pBleDevice.writeData(pwmCmd, 100);
                pBleDevice.writeData(btnCmd, 100);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (null != timerThread) {
            updateStartButton(true);
        }
        bleUtil.setDeviceListener(null);
        bleUtil.setDeviceCallback(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reattaches the BLE callbacks and unpauses when a loop exists, even if the user had
        // paused it by hand.
        super.onResume();
        bleUtil.setDeviceListener(this);
        bleUtil.setDeviceCallback(this);
        if (null != timerThread) {
            updateStartButton(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * index = round(random * 10000) mod size; 7421 with 4 devices gives index 1. An empty device
     * list gives null.
     */
    public String pickRandomDevice() {
        if (devAddresses.size() == 0) {
            return null;
        }
        double randomValue1 = Math.random() * 10000;
        int randomValue2 = Math.round((float) randomValue1);
        int index = randomValue2 % devAddresses.size();
        return devAddresses.get(index);
    }

    /**
     * Same pick over the given list; a null or empty list gives null, which the callers skip.
     */
    public String pickRandom(List<String> devList) {
        if (null == devList || devList.size() == 0) {
            return null;
        }
        double randomValue1 = Math.random() * 10000;
        int randomValue2 = Math.round((float) randomValue1);
        int index = randomValue2 % devList.size();
        return devList.get(index);
    }

    /**
     * Stores pCallback as the one to run, sends each device a blink command built with count (at
     * least 1) and the level-0 light, and schedules the callback after count * 400 ms, so 3 gives
     * 1200 ms. Any earlier schedule is replaced.
     */
    public final void sendCountdownCmd(int pCount, ResultCallback pCallback) {
        callback = pCallback;
        int count = Math.max(1, pCount);
        ColorOption whiteCfg = GameConfigs.findLightByLevel(0);
        for (String address : devAddresses) {
            BleDevice device = bleUtil.findDevice(address);
            if (device != null) {
                byte[] blinkCmd = LummicDevice.buildCommand(1, 2, count, 2, whiteCfg, 0);
                device.writeData(blinkCmd, 100);
            }
        }

        uiHandler.removeCallbacks(timeoutTask);
        uiHandler.postDelayed(timeoutTask, count * (200 * 2));
    }

    /**
     * Same as sendCountdownCmd but with the given colour and brightness; the tick uses it for the
     * end-of-round blink.
     */
    public final void sendCommand(int pCount, ColorOption cfg, int bright, ResultCallback pCallback) {
        callback = pCallback;
        int count = Math.max(1, pCount);
        for (String address : devAddresses) {
            BleDevice device = bleUtil.findDevice(address);
            if (device != null) {
                byte[] blinkCmd = LummicDevice.buildCommand(1, 2, count, 2, cfg, bright);
                device.writeData(blinkCmd, 100);
            }
        }

        uiHandler.removeCallbacks(timeoutTask);
        uiHandler.postDelayed(timeoutTask, count * (200 * 2));
    }

    public enum ModeKind {
        Sleep,
        Demo;

        public static ModeKind[] allStates() {
            return new ModeKind[]{
                    Sleep,
                    Demo
            };
        }
    }

    /**
     * Order of a game: Touch (optional) or TmSec first, then DemoIng, DemoEd and Game repeating
     * within a round, Sleep between rounds, and Nil once every round is done.
     */
    public enum PlayState {
        Nil,
        Touch,
        TmSec,
        Sleep,
        DemoIng,
        DemoEd,
        Game;

        public static PlayState[] allStates() {
            return new PlayState[]{
                    Nil,
                    Touch,
                    TmSec,
                    Sleep,
                    DemoIng,
                    DemoEd,
                    Game,

            };
        }
    }

    public enum ResultState {
        Nil,
        Fail,
        Success;

        public static ResultState[] allStates() {
            return new ResultState[]{
                    Nil,
                    Fail,
                    Success
            };
        }
    }

    /**
     * Pairs a DeviceConfig with a result that starts as Nil.
     */
    public static class ResultTracker {
        public ResultState state = ResultState.Nil;
        public DeviceConfig config = null;

        public ResultTracker(DeviceConfig cfg) {
            config = cfg;
        }

        public boolean isFail() {
            return state == ResultState.Fail;
        }

        public boolean isSuccess() {
            return state == ResultState.Success;
        }
    }

    /**
     * Run on the main thread by timeoutTask once the blink time has passed.
     */
    public interface ResultCallback {
        void onFinished();
    }

    /**
     * result is 1 for the first button of showMemoryDialog and 0 for the second.
     */
    public interface ConfirmCallback {
        void onAction(PopupWindow popup, int result);
    }

    /**
     * 背景计时线程。
     * 约每10ms一次，负责游戏内状态推进与UI刷新。
     */
    public class ProgressTimer extends Thread {

        /**
         * Set by stopTimerThread together with an interrupt; either one ends the loop.
         */
        public boolean stopped = false;
        /**
         * Starts at 0, so the first delta is the whole wall time, which the 500 ms check discards.
         */
        public long lastTick = 0;

        @Override
        public void run() {
            // Session setup runs on this thread each time a loop starts, before its first tick.
            fillRecord();
            resetRound();
            setPlayState(touchBegin ? PlayState.Touch : PlayState.TmSec);
            while (!stopped) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                    break;
                }

                // While paused, lastTick is not advanced, so the first delta after resuming spans
                // the whole pause. A pause over 500 ms is discarded as 0, while a shorter one is
                // added to the clock.
                if (startPauseButton.getSel()) {
                    continue;
                }
                long current = System.currentTimeMillis();
                long delta = current - lastTick;
                lastTick = current;
                if (delta < 0 || delta > CHECK_INTERVAL_MS * 1) {
                    delta = 0;
                }
                onTimerTick(delta);
            }
        }

    }


    /**
     * Lists the shared rounds, newest first, with one ItemHolder per recycled row.
     */
    public static class GmItemAdapter extends BaseAdapter {

        public static final String ADAPTER_TAG = "lxGmItApt";

        public List<SessionStats> rounds = null;
        public Context context = null;
        public LayoutInflater inflater = null;
        /**
         * Row height in pixels used for holders created before setRowHeight is called.
         */
        public int rowHeight = 60;

        public GmItemAdapter(Context pContext, List<SessionStats> pRounds) {
            context = pContext;
            inflater = LayoutInflater.from(context);
            rounds = pRounds;
        }

        public void setRowHeight(float pHeight) {
            rowHeight = (int) pHeight;
        }

        @Override
        public int getCount() {
            return (null == rounds) ? 0 : rounds.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (null == rounds || position < 0 || position >= rounds.size()) {
                return null;
            } else {
                return rounds.get(position);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder holder = null;
            View view = convertView;

            // A new row gets a holder kept in its tag; a recycled row reuses the holder from its
            // tag.
            if (null == view) {
                holder = new ItemHolder(context, parent, rowHeight);
                view = ItemHolder.getContainer(holder);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }


            if (position >= 0 && position < rounds.size()) {
                Object round = getItem(position);
                if (round instanceof SessionStats) {
                    holder.bindRound((SessionStats) round, position);
                }
            }


            return view;
        }


        /**
         * Holds one row's views. They are laid out once, using the parent width read when the
         * holder is made.
         */
        public static class ItemHolder {
            public Context context = null;
            public ViewGroup container;
            public final List<TextView> labelViews = new ArrayList<>();
            public TextView indexText;
            public TextView hitText;
            public TextView reactionText;
            public TextView reactionAvgText;
            public TextView okText;
            public TextView errText;
            public TextView timeText;
            public lxLineChartView chartView;
            public SessionStats round = null;
            public float containerWidth = 0;
            public float rowHeight;

            public ItemHolder(@NonNull Context pContext, ViewGroup parent, float pRowHeight) {
                context = pContext;
                rowHeight = pRowHeight;
                containerWidth = parent.getWidth();
                container = new FrameLayout(context);

                this.indexText = ViewFactory.createTextView(context, container, null, -10329502, 0, null);
                this.hitText = ViewFactory.createTextView(context, container, null, -10329502, 0, null);
                this.okText = ViewFactory.createTextView(context, container, null, -10329502, 0, null);
                this.errText = ViewFactory.createTextView(context, container, null, -10329502, 0, null);
                this.reactionText = ViewFactory.createTextView(context, container, null, -10329502, 0, null);
                this.reactionAvgText = ViewFactory.createTextView(context, container, null, -10329502, 0, null);
                this.timeText = ViewFactory.createTextView(context, container, null, -10329502, 0, null);
                this.chartView = lxLineChartView.create(context, container);
                layoutViews();
            }

            public static ViewGroup getContainer(ItemHolder holder) {
                return holder.container;
            }

            /**
             * Row split: 3% margins, a 10% footer for the time, and the rest in quarters, with two
             * quarter-height rows of three text columns and then the chart across two quarters. A
             * 600 px row gives yMargin 18, footer 60, tc 126 and a chart 252 tall.
             */
            public final void layoutViews() {
                float r = rowHeight;
                float yMargin = r * 0.03f;
                float second = r * 0.10f;
                float tc = (r - yMargin * 2 - second) / 4F;
                float xMargin = (containerWidth - (yMargin * 4)) / 3F;
                float ver3 = tc * 2F;
                float conW = containerWidth - yMargin * 2;

                AppUtils.setViewSize(0, 0, containerWidth, r, container);
                AppUtils.setRoundBackground(-1, 0, 0, tc * 0.25f, container);

                this.indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tc * 0.3f);
                this.hitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tc * 0.3f);
                this.okText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tc * 0.3f);
                this.errText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tc * 0.3f);
                this.reactionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tc * 0.3f);
                this.reactionAvgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tc * 0.3f);
                this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, second * 0.7f);

                ViewFactory.setViewBounds(yMargin, yMargin, xMargin, tc, this.indexText);
                ViewFactory.setViewBounds(yMargin + xMargin + yMargin, yMargin, xMargin, tc, this.reactionText);
                ViewFactory.setViewBounds(yMargin + xMargin + yMargin + xMargin + yMargin, yMargin, xMargin, tc, this.okText);
                ViewFactory.setViewBounds(yMargin, yMargin + tc, xMargin, tc, this.hitText);
                ViewFactory.setViewBounds(yMargin + xMargin + yMargin, yMargin + tc, xMargin, tc, this.reactionAvgText);
                ViewFactory.setViewBounds(yMargin + xMargin + yMargin + xMargin + yMargin, yMargin + tc, xMargin, tc, this.errText);
                ViewFactory.setViewBounds(yMargin, yMargin + tc + tc, conW, ver3, this.chartView);
                ViewFactory.setViewBounds(yMargin, yMargin + tc + tc + ver3, conW, second, this.timeText);

            }

            /**
             * Last and average values are shown in seconds with two decimals, or "N/A" when not
             * above 0; 1234 ms gives "1.23s". The footer shows firstTime as mm:ss.cc, and the
             * chart gets the round's records.
             */
            public void bindRound(SessionStats rd, int position) {
                if (null == rd) {
                    return;
                }
                round = rd;
                long lastTm = rd.getLastValue();
                String temp1 = lastTm > 0 ? String.format(Locale.ENGLISH, "%.2fs", (round.getLastValue() * 1.0f / 1000)) : "N/A";
                String temp2 = round.getAverageValue() > 0 ? String.format(Locale.ENGLISH, "%.2fs", (round.getAverageValue() * 1.0f / 1000)) : "N/A";
                // Rounds are shown from 1, as id + 1.
                setStyledText(indexText, "" + (round.id + 1), context.getString(R.string.gmOvtype_Tos_unitGmCount));
                setStyledText(reactionText, temp1, context.getString(R.string.GmListen_reaction));
                setStyledText(okText, "" + round.rightCount, context.getString(R.string.GmMemory_OkTxt));
                setStyledText(hitText, "" + round.hitCount, context.getString(R.string.offledtype_Hit));
                setStyledText(reactionAvgText, temp2, context.getString(R.string.GmListen_reaction_vag));
                setStyledText(errText, "" + round.wrongCount, context.getString(R.string.GmMemory_ErrTxt));
                long firstTm = round.firstTime;

                long minutes = firstTm / (60 * 1000);
                long seconds = (firstTm / 1000) % 60;
                long millis = firstTm % 1000;
                String timeStr = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int) minutes,
                        (int) seconds,
                        (int) (millis / 10));
                int sm = timeStr.indexOf(".") + 1;
                int em = timeStr.length();
                Spannable spannableString = new SpannableStringBuilder(timeStr);
                spannableString.setSpan(new RelativeSizeSpan(1.0f), 0, sm, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.60f), sm, em, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(-10329502), 0, sm, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(-1436392862), sm, em, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                this.timeText.setText(spannableString);

                chartView.setList(this.round.records);
            }

            /**
             * Title above subtitle, with the title scaled 1.25 and the subtitle 0.8; the split is
             * at the first occurrence of the subtitle in the combined text.
             */
            public final void setStyledText(TextView target, String title, String subtitle) {
                if (null == target) {
                    return;
                }
                if (TextUtils.isEmpty(subtitle)) {
                    subtitle = "";
                }
                String avgTip = String.format(Locale.ENGLISH, "%s\n%s", title, subtitle);
                int start = avgTip.indexOf(subtitle);
                int end = avgTip.length();
                Spannable styled = new SpannableStringBuilder(avgTip);
                styled.setSpan(new RelativeSizeSpan(1.25f), 0, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                styled.setSpan(new RelativeSizeSpan(0.80f), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                styled.setSpan(new ForegroundColorSpan(-10329502), 0, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                styled.setSpan(new ForegroundColorSpan(-1436392862), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                target.setText(styled);
            }

        }
    }
}
