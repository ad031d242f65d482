/*
 * Runs a timed light-hit game on paired BLE devices and records each player's hits per round. A
 * TimerThread wakes about every 10 ms, measures the wall-clock step and feeds it to tickGame,
 * which moves gameState through pairing, an optional touch start, a countdown, then play rounds
 * with pauses between them until the round limit sets Nil. BLE callbacks (onCount, onNotify,
 * onStateChanged) read and change the same shared fields (gameState, elapsedMs, currentRecord and
 * its sessions) as the timer thread. View changes are posted to the main looper through uiHandler
 * or runOnUiThread. Finished and running rounds live in recordList, newest first; GroupAdapter
 * shows them and syncHistoryRecord saves them through PlayerStore.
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
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GridSpaceDecoration;
import unnamed.SpanSizeLookup;
import com.bumptech.glide.Glide;
import unnamed.LummicDevice;
import androidx.annotation.NonNull;
import unnamed.PlayerStore;
import unnamed.RdmPairAdapter2;
import unnamed.ApiClient;
import unnamed.ViewFactory;

/**
 * Focus game activity: pairs the devices, counts down, then plays rounds and records every player's hits.
 */
public class ActGmFocus extends ActBasic implements View.OnClickListener, BleDevice.BleCallback, BleDevice.CountListener, RdmPairAdapter2.OnItemClickListener
{
    /**
     * Shared instance from BleUtil.getInstance(); every command loop turns a stored address into a
     * BleDevice through its findDevice and skips addresses that return null.
     */
    public BleUtil bleUtil = BleUtil.getInstance();
    // ==================== Constants =====================
    public static final float DEFAULT_SWEEP_DEG = 90.0F;
    public static final int COLOR_TRACK = -12285884;
    public static final int COLOR_PROGRESS = -16755854;
    public static final int COLOR_POINT = -3044244;
    public static final int STATE_MULTI = 2;
    /**
     * Length of the TmSec phase on the game clock. The popup shows (4000 - gameElapsedMs) / 1000
     * in whole seconds, so it reads 4 on the first tick, then 3, 2 and 1, and is dismissed once
     * the value drops to 0 during the final second.
     */
    public static final long COUNTDOWN_MS = 4000L;// Countdown time ms
    /**
     * TimerThread replaces any loop step above this, or below 0, with 0. The first loop
     * (lastLoopMs is 0) and the first loop after a pause longer than 500 ms therefore add nothing
     * to the game clock.
     */
    public static final long MAX_TICK_MS = 500L;// Max calculation time ms

    // ==================== Intent Parameters =====================
    public static final String EXTRA_TOUCH_BEGIN = "bTouchBigin";
    public static final String EXTRA_GM_CFG = "GmPianoCfg";
    public static final String EXTRA_DEV_LIST = "DevList";

    // ==================== Game Configuration =====================
    public final GameConfigs.RoundGameConfig roundConfig = new GameConfigs.RoundGameConfig();
    /**
     * Addresses from the intent, in order. onSetup hands them out to the groups, and each
     * broadcast command loops over this list.
     */
    public final ArrayList<String> devices = new ArrayList<>(); // Device addresses

    // ==================== Play =====================
    public boolean touchMode = false; // Touch start
    public ViewGroup rootView = null;
    // ==================== Pairing =====================
    public lxImg backButton = null;
    public TextView titleText = null;
    public TextView pairHeader = null;
    public ViewGroup pairLayer = null;
    public TextView tipText = null;
    public RecyclerView recyclerView = null;
    public RdmPairAdapter2 pairAdapter = null;
    /**
     * One instance reused across layouts; onSizeChanged removes it and then adds it again so it
     * stays attached once with the new spacing.
     */
    public final GridSpaceDecoration itemDecoration = new GridSpaceDecoration(0, 0);

    // ==================== Timer UI =====================
    public ViewGroup contentLayer = null;
    public lxSectorSldV sectorSlider = null;
    public TextView stateLabel = null;
    public TextView timeText = null;
    public TextView countText = null;
    public TextView countdownText = null;
    public TextView tipLabel = null;
    public lxImg restartButton = null;
    public lxImg startPauseButton = null;

    // ==================== Results =====================
    public ListView historyList = null;
    /**
     * Built over the same recordList object, so the list shows new rounds once
     * notifyDataSetChanged runs on the UI thread.
     */
    public GroupAdapter groupAdapter = null;
    /**
     * Rounds, newest at index 0. The UI thread adds to it in tickGame and clears it on restart.
     * Its size gives the next round's index and the count shown in countdownText.
     */
    public final List<GameConfigs.GameRound> recordList = new ArrayList<>();

    // ==================== Touch prompt =====================
    public ViewGroup popupLayer = null;
    public ImageView circleView = null;

    //=========================================

    public FirstBean.SecondBean recordBean = new FirstBean.SecondBean();

    // ==================== window =====================
    public PopupWindow memoryPopup = null;
    public TextView countPopupText = null;
    public PopupWindow countPopup = null;

    // ==================== timeout =====================
    public interface TimeoutCallback
    {
        void onTimeout();
    }
    /**
     * Holds only the most recent callback: both senders overwrite it, so a newer call replaces an
     * older pending one.
     */
    public TimeoutCallback timeoutCallback = null;

    // command Timeout Task
    public final Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            if(timeoutCallback != null)
            {
                timeoutCallback.onTimeout();
            }
        }
    };

    // ==================== Run Data =====================
    public float sectorSize = 100.0f; // Sector size
    /**
     * With pairedDevice, set when a device connects. onCount drops that device's packets for 2000
     * ms after this wall-clock time, then clears both fields.
     */
    public long lastPairTime = 0L;// ms
    public BleDevice pairedDevice = null;

    /**
     * The first TimerThread starts in Pair. Threads started later by restart go straight to Touch
     * or TmSec, so pairing is shown only once.
     */
    public boolean firstRun = true;

    public TimerThread timerThread = null;
    /**
     * Bound to the main looper, so everything it posts runs on the UI thread, away from the timer
     * thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Sum of the clamped loop steps. It stops growing while play is paused, because the thread
     * skips tickGame then.
     */
    public long elapsedMs = 0L;//Elapsed milliseconds
    /**
     * Chosen again for each round in tickGame. A Demoing session lights its targets only after
     * more than this many game-clock ms.
     */
    public long targetDelayMs = 0L;// Demo delay of the current round
    public long countdownStartMs = 0L;// Countdown start elapsed time
    public long lastTickMs = 0L; // Last ticking value
    public long lastSleepTickMs = 0L;// Last sleeping ticking value
    public long sleepStartMs = 0L;// Sleep start elapsed time

    /**
     * Wall-clock time of the last play-view refresh, used to limit refreshes to one per 50 ms.
     */
    public long lastUpdateMs = 0L;// Last update ms
    public long gameElapsedMs = 0L;// Elapsed milliseconds of the countdown

    public int touchState = 0;// 0: idle, 1: prompt shown, 2: waiting for touch, 3: touched

    /**
     * Null between rounds; the first Game tick after that creates the next round. The timer thread
     * and the BLE callbacks copy it to a local before using it.
     */
    public GameConfigs.GameRound currentRecord = null;// Current on-going record

    /**
     * Written at once by setState on whichever thread calls it; the matching view changes follow
     * later on the UI thread.
     */
    public GameState gameState = GameState.Nil;// Current status


    /**
     * For each device that can be found, writes a set-mode command with argument 0 and then a
     * light command that carries colorValue as its last argument.
     */
    private void sendStartCmd(int colorValue)
    {
        byte[] cmdCloseLight = LummicDevice.buildSetModeCommand(0);
        for (String devID : devices)
        {
            BleDevice device = bleUtil.findDevice(devID);
            if (device != null)
            {
                byte[] cmdLight = LummicDevice.buildCommand(1, 1, 1, 2, null, colorValue);

                device.writeData(cmdCloseLight, 100L);
                device.writeData(cmdLight, 100L);
            }
        }
    }

    /**
     * Same loop as sendStartCmd, but with set-mode argument 2 first and a light command whose last
     * argument is 0.
     */
    private void sendStopCmd()
    {
        byte[] cmdLightAction = LummicDevice.buildSetModeCommand(2);
        for (String devID : devices)
        {
            BleDevice device = bleUtil.findDevice(devID);
            if (device != null)
            {
                byte[] cmdLight = LummicDevice.buildCommand(1, 1, 0, 2, null, 0);

                device.writeData(cmdLightAction, 100L);
                device.writeData(cmdLight, 100L);
            }
        }
    }

    /**
     * The selected state means paused: TimerThread skips tickGame and onCount ignores hits while
     * startPauseButton.getSel() is true.
     */
    private void setPlayToggle(boolean isStart)
    {
        startPauseButton.setSel(isStart);

        // Show the restart button only while paused
        restartButton.setVisibility(startPauseButton.getSel()? View.VISIBLE : View.GONE);
    }

    /**
     * Asks before leaving. Nothing happens if getPromptView returns null. On Ok the prompt is
     * dismissed and finish() runs, which leads to onDestroy stopping the thread and the lights;
     * any other result leaves the game running.
     */
    private void showExitConfirm()
    {
        // Skip while the countdown popup is showing
        if(null != countPopup && countPopup.isShowing())
        {
            return;
        }

        lxPromitView promitView = getPromptView();
        if(null == promitView)
        {
            return;
        }

        promitView.showDefault(getString(R.string.promitview_title), getString(R.string.running_tip),
                getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine), -1L, new com.sys.lummic.lxView.PromitListener()
        {
            @Override
            public void onShow(lxPromitView pv, TextView cont)
            {
            }

            @Override
            public void onResult(lxPromitView pv, com.sys.lummic.lxView.PromitResult ev)
            {
                if(ev == com.sys.lummic.lxView.PromitResult.Ok)
                {
                    pv.dismiss();
                    finish();
                }
            }
        });
    }

    // ==================== Game Progress Calculation =====================
    private void tickGame(long timeDelta)
    {
        // A zero step changes nothing. Returning here also means elapsedMs is always above 0 past
        // this point, so 0 can safely mean "not stamped yet" for countdownStartMs, sleepStartMs,
        // the sessions' pauseTime, lastTime and endTime.
        if(timeDelta == 0)
        {
            return;
        }

        // Wall-clock time, used only to limit view refreshes; game logic uses elapsedMs. The
        // sections below are checked one after another in this order, so a change made earlier in
        // the call (TmSec to Game, or Sleep to Game) lets the Game section run in the same call.
        long nowTime = System.currentTimeMillis();
        elapsedMs += timeDelta;
        //====================================================Touch Start
        if(gameState == GameState.Touch && touchState == 0)// 0:Initial state
        {
            touchState = 1;
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setPopupLayerVisible(true);
                }
            });
            sendPacketToAll(GameConfigs.findLightByLevel(0));
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Armed 1 s later; onCount only starts the countdown when touchState is 2, so
                    // touches during that first second are ignored.
                    touchState = 2;
                }
            }, 1000L);
        }
        //====================================================Countdown section
        if(gameState == GameState.TmSec)
        {
            // 0 means not yet stamped. setState(TmSec) zeroes it, so entering TmSec again restarts
            // the countdown from the full 4000 ms.
            if(countdownStartMs == 0)
            {
                lastTickMs = nowTime;
                countdownStartMs = elapsedMs;
                gameElapsedMs = 0;

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateCountdownPopup((COUNTDOWN_MS - gameElapsedMs) / 1000);
                    }
                });
            }

            // Capped at COUNTDOWN_MS, so the popup value never goes below 0 and the else branch
            // runs on the tick that reaches 4000.
            gameElapsedMs = Math.min(elapsedMs-countdownStartMs, COUNTDOWN_MS);

            // Counting
            if(gameElapsedMs < COUNTDOWN_MS)
            {
                long delta = nowTime - lastTickMs;
                // Limits popup updates to one per 100 ms of wall-clock time instead of one per 10
                // ms loop.
                if(delta > 100)
                {
                    lastTickMs = nowTime;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateCountdownPopup((COUNTDOWN_MS - gameElapsedMs) / 1000);
                        }
                    });
                }
            }
            else
            {
                // Start the game once the countdown ends
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateTimerView(GameState.Game, 0, 0, 0);
                        // A value of 0 or below makes updateCountdownPopup dismiss the popup.
                        updateCountdownPopup(-1);
                    }
                });
                // currentRecord is null here (resetState cleared it), so the Game section further
                // down creates round 1 in this same call.
                setState(GameState.Game);
            }
        }
        //====================================================Sleep section
        if(gameState == GameState.Sleep)
        {
            // setState(Sleep) zeroes this, so each pause is measured from its own first tick.
            if(sleepStartMs == 0)
            {
                sleepStartMs = elapsedMs;
            }

            long sleepgameElapsedMs = elapsedMs-sleepStartMs;
            // gameInterval is in seconds; with 3 the pause lasts 3000 ms. updateTimerView gets
            // leftTime against 3000, so the sector fills from 0 toward 1 as the pause runs out.
            long sleepTimeMs = roundConfig.gameInterval * 1000L;
            if(sleepgameElapsedMs < sleepTimeMs)
            {
                long delta = nowTime - lastSleepTickMs;
                // Limits pause-view updates to one per 50 ms of wall-clock time.
                if(delta >= 50)
                {
                    lastSleepTickMs = nowTime;

                    long leftTime = sleepTimeMs - sleepgameElapsedMs;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateTimerView(GameState.Sleep, 0, leftTime, sleepTimeMs);
                        }
                    });
                }
            }
            else
            {
                // Next round starts after the pause
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateTimerView(GameState.Game, 0, 0, 0);
                    }
                });
                // The ended round set currentRecord to null, so the next Game section creates the
                // following round.
                setState(GameState.Game);
            }
        }
        //====================================================game play section
        if(gameState == GameState.Game)
        {
            if(null == currentRecord)
            {
                // The index comes from recordList.size(), which counts the rounds already added.
                // Every session starts in Demoing, so each player's first lights follow the delay
                // chosen below.
                currentRecord = new GameConfigs.GameRound(recordList.size(), roundConfig.playerGroups, false);
                currentRecord.restart(elapsedMs);

                for (GameConfigs.GameItemSet set : currentRecord.itemSets)
                {
                    for (GameConfigs.PlaySession ps : set.items)
                    {
                        ps.setMode(GameConfigs.GameState.Demoing);
                    }
                }

                // Newest round goes to the front, so the list shows it first. The add runs on the
                // UI thread together with the notify; the round limit check below uses roundIndex.
                final GameConfigs.GameRound newRecord = currentRecord;
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        recordList.add(0, newRecord);
                        updateCountText(recordList.size(), roundConfig.gameRounds);
                        groupAdapter.notifyDataSetChanged();
                    }
                });

                // Example for mode 1: a fixed time of 0.2 s is raised to 0.5 s and gives 500 ms,
                // while 2.5 s gives 2500 ms. Example for mode 2: min 0.5 and max 3 become 1 and 3,
                // so the delay falls uniformly between 1000 and 2999 ms. Any other mode gives 0,
                // so a session lights on the tick after it is stamped.
                switch (roundConfig.lightDelayMode)
                {
                    case 1:
                    {
                        double d = Math.max(0.5, roundConfig.lightDelayFixedTime);
                        targetDelayMs = Math.max(0, (long)(d * 1000));
                    }
                    break;

                    case 2:
                    {
                        double min = Math.min(roundConfig.lightDelayRandomMin, roundConfig.lightDelayRandomMax);
                        double max = Math.max(roundConfig.lightDelayRandomMin, roundConfig.lightDelayRandomMax);
                        min = Math.max(1, min);
                        max = Math.min(10, max);

                        double d = min + (max - min) * Math.random();
                        targetDelayMs = Math.max(0, (long)(d * 1000));
                    }
                    break;

                    default:
                    {
                        targetDelayMs = 0;
                    }
                    break;
                }

                String logDbg = "onGmPlayFountion: " + roundConfig.lightDelayMode + " : " + targetDelayMs + "  "
                        + recordList.size() + "  " + (null != currentRecord);
            }

            GameConfigs.GameRound record = currentRecord;
            // Timing, the end checks and the session updates below all run only once the round has
            // a nonzero startTime.
            if(null != record && record.startTime != 0)
            {
                long playMs = elapsedMs-record.startTime;
                if(roundConfig.gameOverModel == 1)
                {
                    // Mode 1 (count only) lets the time grow without limit. The other modes cap it
                    // at gameOverTime; with 30 s it stops at 30000 ms.
                    record.elapsedTime = playMs;
                }
                else
                {
                    record.elapsedTime = Math.min(playMs, roundConfig.gameOverTime * 1000L);
                }

                // Whole seconds of the latest round. syncHistoryRecord refuses to save while this
                // is 0.
                recordBean.gmDurtms = record.elapsedTime / 1000;

                // Limits play-view refreshes to one per 50 ms of wall-clock time. hitTims is the
                // time limit that drives the sector, and it is 0 in mode 1, which leaves the
                // sector empty.
                if (nowTime - lastUpdateMs > 50)
                {
                    lastUpdateMs = nowTime;

                    final int hitCnt = record.maxMatchCount();
                    final long hitTims;
                    {
                        long gmovt = 0;// Game timeout
                        switch (roundConfig.gameOverModel)
                        {
                            case 0:// Time gameover
                                gmovt = roundConfig.gameOverTime * 1000L;
                                break;

                            case 2:// Time/Frequency
                                gmovt = roundConfig.gameOverTime * 1000L;
                                break;
                        }

                        hitTims = gmovt;
                    }

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateTimerView(GameState.Game, hitCnt, playMs, hitTims);
                        }
                    });
                }

                boolean isOver = false; // Game is over
                String logDbg = "";
                // Mode 0 ends on time, mode 1 on the highest match count, mode 2 on whichever
                // comes first. Example for mode 2 with 30 s and 10 hits: 8 hits at 30000 ms ends
                // the round, and so do 10 hits at 12000 ms.
                switch(roundConfig.gameOverModel)
                {
                    case 0: // Time gameover
                    {
                        isOver = playMs >= roundConfig.gameOverTime * 1000L;
                        logDbg = roundConfig.gameOverTime+"s";
                    }
                    break;

                    case 1:// Frequency
                    {
                        isOver = record.maxMatchCount() >= roundConfig.gameOverFrequency;
                        logDbg = roundConfig.gameOverFrequency+"\u6b21";
                    }
                    break;

                    case 2:// Time/Frequency
                    {
                        isOver = playMs >= roundConfig.gameOverTime * 1000L ||
                                 record.maxMatchCount() >= roundConfig.gameOverFrequency;
                        logDbg = roundConfig.gameOverFrequency+"\u6b21 | "+roundConfig.gameOverTime+"s";
                    }
                    break;
                }

                // Game over
                if(isOver)
                {
                    String logInfo = "\u6e38\u620f\u7ed3\u675f[" + roundConfig.gameOverModel + "]:" + playMs + "   " + logDbg;

                    // The final count shown never exceeds the target; 12 hits against a target of
                    // 10 shows 10.
                    final int hitCn = Math.min(record.maxMatchCount(), roundConfig.gameOverFrequency);
                    final long pitms;
                    {
                        long gmovt = 0;
                        switch (roundConfig.gameOverModel)
                        {
                            case 1:
                                gmovt = playMs;
                                break;

                            default:
                                gmovt = Math.min(playMs, roundConfig.gameOverTime * 1000L);
                                break;
                        }

                        pitms = gmovt;
                    }

                    final long hitTimse;
                    {
                        long gmovt = 0;// Game timeout
                        switch (roundConfig.gameOverModel)
                        {
                            case 0:// Time gameover
                                gmovt = roundConfig.gameOverTime * 1000L;
                                break;

                            case 2:// Time/Frequency
                                gmovt = roundConfig.gameOverTime * 1000L;
                                break;
                        }

                        hitTimse = gmovt;
                    }

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            groupAdapter.notifyDataSetChanged();

                            updateTimerView(GameState.Game, hitCn, pitms, hitTimse);
                        }
                    });

                    GameConfigs.ColorOption closeLighting = GameConfigs.findLightByLevel(0);
                    // Sends a count-2 command with the level-0 color to every device and posts
                    // timeoutTask 800 ms later to send a null-color packet to all devices. When
                    // another round follows, the removeCallbacks below cancels that task before it
                    // runs.
                    sendCmdWithCallback(2, closeLighting, 0, new TimeoutCallback()
                    {
                        @Override
                        public void onTimeout()
                        {
                            sendPacketToAll(null);
                        }
                    });
                    // Clearing it makes the next Game entry build a new round. This call still
                    // finishes the session loop below on the local record.
                    currentRecord = null;

                    // roundIndex + 1 counts the round just ended. With gameRounds 3, the
                    // third finished round moves to Nil. tickGame then does nothing more, while
                    // the thread keeps looping.
                    if(record.roundIndex + 1 >= roundConfig.gameRounds)
                    {
                        String logDbg2 = String.format(Locale.ENGLISH, "\u6e38\u620f\u7ed3\u675f: %d == %d \u8f6e",
                                                       recordList.size(), roundConfig.gameRounds);

                        setState(GameState.Nil);
                    }
                    else
                    {
                        uiHandler.removeCallbacks(timeoutTask);
                        // Pause before the next round
                        setState(GameState.Sleep);
                    }
                }


                // Each session cycles Demoing (wait, then light targets) to DemoEd (wait for an
                // ack or 200 ms) to Game (wait for a hit or the light timeout), then back to
                // Demoing.
                for (GameConfigs.GameItemSet set : record.itemSets)
                {
                    for (GameConfigs.PlaySession ps : set.items)
                    {
                        GameConfigs.GameState mode = ps.mode;
                        // Demo
                        if (mode == GameConfigs.GameState.Demoing)
                        {
                            // pauseTime 0 means not stamped. The stamp is taken on the first tick
                            // in Demoing, so the delay counts from there.
                            if(ps.pauseTime == 0)
                            {
                                ps.pauseTime = elapsedMs;
                            }

                            // Example: targetDelayMs 1500 stamped at 10000 fires on the first tick
                            // past 11500.
                            if (elapsedMs - ps.pauseTime > Math.max(targetDelayMs, 0L))
                            {
                                ps.pauseTime = elapsedMs;
                                ps.mode = GameConfigs.GameState.DemoEd;

                                {
                                    // Targets are drawn from a copy of the session's addresses.
                                    // defaultName, the previous target or hit device, is left out,
                                    // so it cannot be a target again straight away. Each pick is
                                    // removed, so nothing repeats. Example: addresses A, B, C, D
                                    // with default A, focusNum 1 and interNum 2: the target comes
                                    // from B, C or D, and the two distractors from the rest with A
                                    // returned. When the pool runs out, randomItem returns null
                                    // and the pick is skipped.
                                    ps.currentRecord = new GameConfigs.PressRecord();

                                    List<String> macs = new ArrayList<>(ps.device.macs);
                                    String defName = ps.device.defaultName;
                                    if (defName != null) {
                                        macs.remove(defName);
                                    }

                                    for (int n = 0; n < ps.song.focusNum; ++n)
                                    {
                                        String mac = randomItem(macs);
                                        if (TextUtils.isEmpty(mac)) continue;
                                        ps.currentRecord.addExpected(mac);
                                        macs.remove(mac);
                                    }

                                    if (defName != null) {
                                        macs.add(defName);
                                    }

                                    for (int n = 0; n < ps.song.interNum; ++n)
                                    {
                                        String mac = randomItem(macs);
                                        if (TextUtils.isEmpty(mac)) continue;
                                        ps.currentRecord.addName(mac);
                                        macs.remove(mac);
                                    }

                                    logDbg = String.format(Locale.ENGLISH, "\u6f14\u793a\u53d1\u7801[%s]", ps.currentRecord.name);
                                }

                                // Every listed light gets mode 2 and then a command. Expected
                                // targets get a random focus-ring color and the ring option uid,
                                // distractors get an inter-ring color with 0, and the rest get a
                                // command with no color option.
                                List<String> lights = ps.getDeviceNames();
                                int lightCnt = null != lights? lights.size() : 0;
                                if(lightCnt > 0)
                                {
                                    for (String ms : lights)
                                    {
                                        BleDevice device = bleUtil.findDevice(ms);
                                        if (device == null) continue;

                                        device.writeData(LummicDevice.buildSetModeCommand(2), 100L);
                                        byte[] b = LummicDevice.buildCommand(1, 1, 0, 0, null, 0);

                                        if (ps.currentRecord.expectedNames.contains(ms))
                                        {
                                            b = LummicDevice.buildCommand(1, 1, 0, 0, ps.song.focusRing.pickRandomColor(),
                                                    ps.song.focusRing.ringOption.uid);
                                        }
                                        else if (ps.currentRecord.allNames.contains(ms))
                                        {
                                            b = LummicDevice.buildCommand(1, 1, 0, 0, ps.song.interRing.pickRandomColor(), 0);
                                        }

                                        device.writeData(b, 100L);
                                    }
                                }
                            }
                        }
                        else if (mode == GameConfigs.GameState.DemoEd)
                        {
                            // lastTime is cleared at the end of this loop whenever the session is
                            // not in DemoEd, so each DemoEd stay is timed from its own first tick.
                            if(ps.lastTime == 0)
                            {
                                ps.lastTime = elapsedMs;
                            }

                            // Moves to Game after 200 ms even without the device's ack; onNotify
                            // can make the same move earlier.
                            if (elapsedMs - ps.lastTime > 200)
                            {
                                ps.lastTime = elapsedMs;
                                ps.setMode(GameConfigs.GameState.Game);
                            }
                        }
                        else if (mode == GameConfigs.GameState.Game)
                        {
                            // With light-off mode 1, a target left unhit for lighting0ffTime
                            // seconds (1.5 gives 1500 ms) is demoed again. The first expected
                            // address becomes defaultName, so it is left out of the next pick.
                            if (roundConfig.lighting0ffMode == 1)
                            {
                                if(ps.endTime == 0)
                                {
                                    ps.endTime = elapsedMs;
                                }

                                // Light timed out: demo again
                                if (elapsedMs - ps.endTime >= (long)(roundConfig.lighting0ffTime * 1000.0))
                                {
                                    ps.endTime = elapsedMs;
                                    ps.device.defaultName = ps.currentRecord.expectedNames.isEmpty() ? null : ps.currentRecord.expectedNames.get(0);
                                    ps.setMode(GameConfigs.GameState.Demoing);
                                }
                            }
                            else
                            {
                                // Any other mode keeps the stamp cleared, so the lights stay on
                                // until a hit.
                                ps.endTime = 0L;
                            }
                        }

                        if (ps.mode != GameConfigs.GameState.DemoEd)
                        {
                            ps.lastTime = 0L;
                        }
                    }
                }
            }
        }
    }


    /**
     * Called once at the start of each TimerThread: stamps the session's start time, game type,
     * name, round count and player count, and clears the duration and list from any earlier run.
     */
    private void fillRecordBean()
    {
        recordBean.gmType = roundConfig.getGameModel();
        recordBean.gmName = roundConfig.getDisplayName(this);
        recordBean.gmTmieMs = System.currentTimeMillis();
        recordBean.gmDurtms = 0L;
        recordBean.gmCount = roundConfig.gameRounds;
        recordBean.gmPlyCnt = roundConfig.countPlayers();

        recordBean.list = null;
    }
    /**
     * Writes the color command first and set-mode 2 second to every device that can be found. A
     * null colorOption sends the command without a color, as setState(Game) and the end-of-round
     * timeout do.
     */
    private void sendPacketToAll(GameConfigs.ColorOption colorOption)
    {
        byte[] cmdMode = LummicDevice.buildSetModeCommand(2);
        for (String devID : devices)
        {
            BleDevice device = bleUtil.findDevice(devID);
            if (device == null) continue;

            byte[] b = LummicDevice.buildCommand(1, 1, 1, 2, colorOption, 0);

            device.writeData(b, 100L);
            device.writeData(cmdMode, 100L);
        }
    }
    // ==================== window Setting =====================
    private void showCountPopup(long maxValue)
    {
        // Runs on the UI thread, called from updateCountdownPopup. The popup is a square 40% of
        // the shorter screen side: 1080x1920 gives 432 px with 302.4 px text.
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout layour = (FrameLayout)inflater.inflate(R.layout.lx_confirm_window, null);
        countPopupText = ViewFactory.createTextView(this, layour, ""+maxValue,
                Color.WHITE, 0, null);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float newWidth = dm.widthPixels;
        float newHeight = dm.heightPixels;

        float ws = Math.min(newWidth, newHeight) * 0.4f;
        AppUtils.setViewSize(0, 0, ws, ws, countPopupText);

        countPopupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ws * 0.7f);

        AppUtils.setRoundBackground(0x80000000, (int)(ws * 0.04f), 0xFF012F60, ws * 0.5f, countPopupText);

        // Pause and Restart buttons are not clickable when popup is displayed
        restartButton.setEnable(false);
        startPauseButton.setEnable(false);

        if(countPopup != null && countPopup.isShowing())
        {
            // updateCountdownPopup only calls this method when no popup is showing; this branch
            // dismisses any older one before it is replaced.
            countPopup.dismiss();
        }

        countPopup = new PopupWindow(layour, (int)ws, (int)ws);
        // Necessary: Set background to enable back button to take effect
        countPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        {
            // true: Click outside the popup and then click the back button to end the popup and not exit the current Activity
            // false: Click outside the popup and finally click the back button to exit the current Activity
            //default false
            countPopup.setFocusable(false);
            //Whether clicking on the outer area of the popup window can dismiss the popup window.
            countPopup.setOutsideTouchable(false);
            countPopup.update();
            // Dismissing the popup turns Pause and Restart back on, which the lines above turned
            // off while the countdown shows.
            countPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    // Allow Pause and Restart to operate
                    restartButton.setEnable(true);
                    startPauseButton.setEnable(true);
                }
            });
        }

        //---------------------------------For window positioning
        int x = (int)(newWidth - ws) / 2;
        int y = (int)(-newHeight + (newHeight - ws) / 2.f);

        countPopup.showAsDropDown(rootView, x, y);
    }

    private void updateCountdownPopup(long maxValue)
    {
        // Positive values update the text, or create the popup if none is showing; 0 and below
        // dismiss it.
        if(maxValue > 0)
        {
            if(null != countPopup && countPopup.isShowing())
            {
                if(null != countPopupText)
                {
                    countPopupText.setText(""+maxValue);
                }
            }
            else
            {
                showCountPopup(maxValue);
            }
        }
        else
        {
            if(null != countPopup)
            {
                countPopup.dismiss();
            }
        }
    }


    private void startTimer()
    {
        // Stops the old thread first, so a restart always gets a new thread that calls
        // fillRecordBean and resetState again.
        stopTimer();

        if(null == timerThread)
        {
            timerThread = new TimerThread();
            timerThread.start();
        }
    }

    private void stopTimer()
    {
        if(null != timerThread)
        {
            // The interrupt breaks the thread's 10 ms sleep, so the loop exits without waiting for
            // the flag. The thread still runs syncHistoryRecord before it ends. There is no join;
            // the reference is dropped at once.
            timerThread.stopRequested = true;
            timerThread.interrupt();
            timerThread = null;
        }
    }

    private void setPopupLayerVisible(boolean isVisible)
    {
        popupLayer.setVisibility(isVisible? View.VISIBLE : View.GONE);
    }

    // ==================== Game Control =====================
    public final void setState(GameState st)
    {
        // Written before anything is posted, so the next tickGame and BLE callbacks see the new
        // phase even though the visibility change runs later.
        gameState = st;

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Pairing
                pairHeader.setVisibility(st == GameState.Pair ? View.VISIBLE : View.GONE);
                pairLayer.setVisibility(st == GameState.Pair ? View.VISIBLE : View.GONE);
                contentLayer.setVisibility(st != GameState.Pair ? View.VISIBLE : View.GONE);
            }
        });

        switch (st)
        {
            case Game:
            {
                // Every entry into Game first sends a null-color packet to all devices.
                sendPacketToAll(null);

                if(null != currentRecord)
                {
                    // If a round already exists, its start is stamped with the game clock. The
                    // fallback covers a setStartTime that leaves startTime at 0, because tickGame
                    // skips a round whose startTime is 0.
                    currentRecord.setStartTime(elapsedMs);

                    if(currentRecord.startTime == 0)
                    {
                        currentRecord.startTime = elapsedMs;
                        currentRecord.elapsedTime = 0;
                    }

                    String modelDbg = (roundConfig.lighting0ffMode == 1)? "\u5ef6\u8fdf" + roundConfig.lighting0ffTime : "\u62cd\u51fb";
                    String logDbg = "\u5f00\u59cb\u6e38\u620f:" + modelDbg + "  plyTms:" + currentRecord.startTime;
                }
            }
            break;

            case Sleep:
            {
                // The Sleep, Touch and TmSec cases clear their phase stamps, so the matching
                // tickGame section starts timing again on its next tick.
                sleepStartMs = 0L;
            }
            break;

            case Touch:
            {
                touchState = 0;
            }
            break;

            case TmSec:
            {
                countdownStartMs = 0L;
            }
            break;

            default:
                break;
        }
    }

    /**
     * Builds one ThirdBean per item set of every round, with one AreasBean per player session
     * holding name, right and wrong counts and average reaction time. It is called after every
     * counted hit and again when the timer thread ends.
     */
    private void syncHistoryRecord(List<GameConfigs.GameRound> gamerods)
    {
        if (null == gamerods || gamerods.isEmpty())
        {
            return;
        }

        boolean bNoTouch = true;
        List<FirstBean.SecondBean.ThirdBean> list = new ArrayList<>();
        for (GameConfigs.GameRound groupNode : gamerods)
        {
            for (GameConfigs.GameItemSet set : groupNode.itemSets)
            {
                List<FirstBean.SecondBean.ThirdBean.AreasBean> listArea = new ArrayList<>();
                for (GameConfigs.PlaySession ply : set.items)
                {
                    FirstBean.SecondBean.ThirdBean.AreasBean areasBean = new FirstBean.SecondBean.ThirdBean.AreasBean();
                    areasBean.dType = 0;
                    areasBean.gmPlyName = ply.getDeviceName();
                    areasBean.gmOkCount = ply.rightCount;
                    areasBean.gmErCount = ply.wrongCount;
                    areasBean.gmAckSped = ply.getAverageTime();

                    if((areasBean.gmOkCount + areasBean.gmErCount) > 0)
                    {
                        bNoTouch = false;
                    }

                    listArea.add(areasBean);
                }

                FirstBean.SecondBean.ThirdBean thridBean = new FirstBean.SecondBean.ThirdBean(groupNode.itemSets.indexOf(set), listArea);
                list.add(thridBean);
            }
        }

        // Nothing to save
        if(list.isEmpty())
        {
            return;
        }

        // Saving is skipped while the latest round has under one whole second recorded, or while
        // no session anywhere has a right or wrong count.
        if(list.isEmpty() || recordBean.gmDurtms == 0 || bNoTouch)
        {
            String logDbg2 = String.format(Locale.ENGLISH, "onSyncHistoryRecord:  list.size:%d" +
                                                        "   gmDurtms:%dms" +
                                                        "   isNoTouch:%b",
                                                        list.size(),
                                                        recordBean.gmDurtms,
                                                        bNoTouch);

            return;
        }

        // The list is attached to the shared recordBean just before each save, so each save
        // carries every round in recordList.
        recordBean.list = list;
        PlayerStore.getInstance().saveHistoryRecord(ApiClient.userInfo.getUserId(), recordBean);
    }

    /**
     * ListView adapter with one row per GameRound. It keeps the list reference it is given, so
     * changes to recordList show after notifyDataSetChanged.
     */
    public static class GroupAdapter extends BaseAdapter
    {
        public static final String TAG = "lxGmItApt";

        public LayoutInflater inflater = null;

        public List<GameConfigs.GameRound> items = null;
        /**
         * Base height in px passed to each new row; onSizeChanged sets it to five title heights.
         * The final row height comes from layoutChart.
         */
        public int itemHeight = 60;
        public Context context;

        public GroupAdapter(Context ctx, List<GameConfigs.GameRound> datas)
        {
            this.context = ctx;
            this.inflater = LayoutInflater.from(ctx);
            this.items = datas;
        }

        public void setItemHeight(float size)
        {
            this.itemHeight = (int)size;
        }

        @Override
        public int getCount()
        {
            return (null == items)? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            if (items == null || position < 0 || position >= items.size()) return null;
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            GroupItemHolder viewHolder;
            // Recycled rows reuse their holder, so bindRecord must grow or detach child holders to
            // match each round's item sets and sessions.
            if (null == convertView)
            {
                viewHolder = new GroupItemHolder(context, parent, itemHeight);

                convertView = viewHolder.rootView;
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (GroupItemHolder) convertView.getTag();
            }

            if (position >= 0 && position < items.size())
            {
                final Object item = getItem(position);
                if (item instanceof GameConfigs.GameRound)
                {
                    GameConfigs.GameRound info = (GameConfigs.GameRound) item;
                    viewHolder.bindRecord(info);
                }
            }

            return convertView;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        /**
         * One round's row: index badge, elapsed time, line chart, then per item set a title and
         * one stats block for each session.
         */
        public static class GroupItemHolder
        {
            public Context context = null;
            public final List<GameConfigs.PianoDevice> pianoDevices = new ArrayList<>();
            public final List<GroupHeaderHolder> headers = new ArrayList<>();
            public GameConfigs.GameRound record = null;
            public float width = 0;
            public float height;

            // =========================
            public ViewGroup rootView;
            public TextView  indexText;
            public TextView  timeText;
            public lxLineChartView chartView;

            public GroupItemHolder(@NonNull Context context, ViewGroup parent, float height)
            {
                this.context = context;

                this.height = height;
                // Width is read from the parent when the holder is created; layoutChart uses this
                // value.
                this.width = parent.getWidth();

                FrameLayout frame = (FrameLayout) (rootView = new FrameLayout(this.context));
                {
                    indexText = ViewFactory.createTextView(this.context, frame, null, 0xFF626262, 0, null);

                    timeText = ViewFactory.createTextView(this.context, rootView, null, 0xFF626262, 0, null);

                    chartView = lxLineChartView.create(this.context, rootView);
                }
            }

            /**
             * Stacks the row top to bottom from the base height. Example with height 300: gap 9,
             * header row 30, the quarter unit (300 - 18 - 30) / 4 = 63, chart 126. The chart ends
             * at 165, one item set with two sessions adds 30 + 2 * 135, and the row is resized to
             * 465 px tall.
             */
            private void layoutChart()
            {
                float gap = height * 0.03f;
                float xxHei = height * 0.1f;
                float gaps = gap * 2.0f;
                float aryHgit = (height - gaps - xxHei) / 4.f;
                float chartHeight = aryHgit * 2.0f;
                float innerWidth = width - gaps;

                AppUtils.setRoundBackground(Color.WHITE, 0, 0, aryHgit * 0.25f, rootView);

                float indexTxtSize = 0.5f * xxHei;
                indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexTxtSize);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * xxHei);
                ViewFactory.setViewBounds(gap, gap, xxHei, xxHei, indexText);

                float chartTop = gap + xxHei;
                // The time text starts at x = gap + header height, just to the right of the square
                // index badge.
                ViewFactory.setViewBounds(chartTop, gap, innerWidth - 2.0f * xxHei, xxHei, timeText);

                ViewFactory.setViewBounds(gap, chartTop, innerWidth, chartHeight, this.chartView);
                float currentTop = chartTop + chartHeight;

                AppUtils.setRoundBackground(0x20000000, 0, 0, indexTxtSize, indexText);
                for (GroupHeaderHolder holder : headers)
                {
                    holder.layoutTitle(gap, currentTop, innerWidth, xxHei, gap);
                    currentTop += xxHei;

                    for (AreaHolder areaHolder : holder.areas)
                    {
                        areaHolder.layoutViews(gap, currentTop, innerWidth, chartHeight, gap);
                        currentTop += (chartHeight + gap);
                    }
                }

                AppUtils.setLayoutSize(0, 0, width, currentTop, rootView);
            }

            /**
             * Binds the index (roundIndex + 1), the elapsed time and the chart, then reuses or
             * creates header and area holders by position. Holders past the round's counts are
             * detached from rootView but kept in their lists.
             */
            public void bindRecord(GameConfigs.GameRound item)
            {
                if(null == item)
                {
                    return;
                }

                record = item;
                indexText.setText(""+(record.roundIndex+1));

                long stms = record.elapsedTime;
                // Example: 75430 ms gives 1 minute, 15 seconds and 430 ms, shown as 01:15.43; the
                // part after the dot is drawn at 0.6 size in a lighter color.
                long minutes = stms / 60000;
                long seconds = stms / 1000 % 60;
                long milliseconds = stms % 1000;

                String timeStr = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int)minutes, (int)seconds, (int)(milliseconds/10));
                int ix = timeStr.indexOf(".");
                ix += 1;
                int len = timeStr.length();
                Spannable builder = new SpannableStringBuilder(timeStr);
                builder.setSpan(new RelativeSizeSpan(1.f), 0, ix, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(0.6f), ix, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(0xFF626262), 0, ix, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(0xAA626262), ix, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                timeText.setText(builder);


                chartView.setAryGpList(record.itemSets);

                for (int pos = 0; pos < record.itemSets.size(); pos++)
                {
                    GameConfigs.GameItemSet gitem = record.itemSets.get(pos);
                    if (pos >= headers.size())
                    {
                        headers.add(new GroupHeaderHolder(context, rootView));
                    }

                    GroupHeaderHolder header = headers.get(pos);
                    header.bindHeader(context, gitem, pos);

                    for (int posp = 0; posp < gitem.items.size(); posp++)
                    {
                        GameConfigs.PlaySession ply = gitem.items.get(posp);

                        if (posp >= header.areas.size())
                        {
                            header.areas.add(new AreaHolder(context, rootView));
                        }

                        header.areas.get(posp).bindArea(context, ply);
                    }

                    for (int n = header.areas.size()-1; n >= gitem.items.size(); --n)
                    {
                        header.areas.get(n).detachFrom(rootView);
                    }
                }

                for (int k = headers.size() - 1; k >= record.itemSets.size(); --k)
                {
                    headers.get(k).detachHeader(rootView);
                }

                layoutChart();
            }
        }

        /**
         * One session's stats block: a 2x3 grid of name, reaction and right on the top row, and
         * hits, average and wrong below.
         */
        public static class AreaHolder
        {
            public GameConfigs.PlaySession playSession = null;
            public ViewGroup container;
            public TextView nameText;
            public TextView hitText;
            public TextView okText;
            public TextView errText;
            public TextView reactionText;
            public TextView avgText;
            public lxDiyBgView bgView;

            public AreaHolder(@NonNull Context context, ViewGroup parent)
            {
                container = ViewFactory.createFrame(context, parent, 0);

                nameText = ViewFactory.createTextView(context, container, null, 0xFF626262, 0, null);

                hitText = ViewFactory.createTextView(context, container, null, 0xFF626262, 0, null);

                okText = ViewFactory.createTextView(context, container, null, 0xFF626262, 0, null);

                errText = ViewFactory.createTextView(context, container, null, 0xFF626262, 0, null);

                reactionText = ViewFactory.createTextView(context, container, null, 0xFF626262, 0, null);

                avgText = ViewFactory.createTextView(context, container, null, 0xFF626262, 0, null);

                bgView = lxDiyBgView.create(context, container);
                bgView.setVisibility(View.GONE);
            }

            /**
             * Removes the text views from the container and the container from parent; bgView
             * stays inside the detached container.
             */
            public void detachFrom(ViewGroup parent)
            {
                if (null == parent) return;
                container.removeView(nameText);
                container.removeView(hitText);
                container.removeView(okText);
                container.removeView(errText);
                container.removeView(reactionText);
                container.removeView(avgText);
                parent.removeView(container);
            }

            private void layoutViews(float left, float top, float w, float h, float gap)
            {
                float hh = h / 2;
                // Three equal columns with two gaps between them: w 300 and gap 9 give columns 94
                // px wide at x 9, 112 and 215.
                float ww = (w - 0.f - 2.f * gap) / 3;

                float txtSize = hh * 0.3f;
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                hitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                okText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                errText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                reactionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                avgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

                float col1 = gap + 0.f;
                ViewFactory.setViewBounds(left, top, w, h, container);

                float rBgdRadius = bgView.radius = hh * 0.25f;
                ViewFactory.setViewBounds(0, 0, 0, h, bgView);

                ViewFactory.setViewBounds(col1, 0, ww, hh, nameText);
                float step = gap + ww;
                float col2 = col1 + step;
                ViewFactory.setViewBounds(col2, 0, ww, hh, reactionText);
                float col3 = step + col2;
                ViewFactory.setViewBounds(col3, 0, ww, hh, okText);

                float row2 = 0.f + hh;
                ViewFactory.setViewBounds(col1, row2, ww, hh, hitText);
                ViewFactory.setViewBounds(col2, row2, ww, hh, avgText);
                ViewFactory.setViewBounds(col3, row2, ww, hh, errText);

                AppUtils.setRoundBackground(0xFFF2F2F2, 0, 0, rBgdRadius, container);
            }

            /**
             * Reaction and average show "N/A" until they are above 0. Example: 850 ms shows 0.85s.
             * The name uses the session color and the background view the device mark color.
             */
            public void bindArea(@NonNull Context context, GameConfigs.PlaySession info)
            {
                if (info == null) return;
                playSession = info;

                bgView.setColor(info.device.markColor);

                long tms = playSession.getLastRecordTime();
                String strAck = tms > 0? String.format(Locale.ENGLISH, "%.2fs", playSession.getLastRecordTime() / 1000.f) : "N/A";
                String strAvgAck = playSession.getAverageTime() > 0? String.format(Locale.ENGLISH, "%.2fs", playSession.getAverageTime() / 1000.f) : "N/A";

                nameText.setText(playSession.getDeviceName());
                nameText.setTextColor(info.color);

                setStatText(reactionText, strAck, context.getString(R.string.GmListen_reaction));
                setStatText(okText, "" + playSession.rightCount, context.getString(R.string.GmMemory_OkTxt));

                setStatText(hitText, "" + playSession.matchCount, context.getString(R.string.offledtype_Hit));

                setStatText(avgText, strAvgAck, context.getString(R.string.GmListen_reaction_vag));

                setStatText(errText, "" + playSession.wrongCount, context.getString(R.string.GmMemory_ErrTxt));
            }

            /**
             * Puts the value above the label and sizes each part by splitting at the first match
             * of the label text. Example: value 12 and label Hits give "12\nHits" with ix 3. An
             * empty label gives ix 0, so the whole string takes the smaller second style.
             */
            private void setStatText(TextView stat, String value, String name)
            {
                if(null == stat) return;
                if(TextUtils.isEmpty(name)) name = "";
                String temp = String.format(Locale.ENGLISH, "%s\n%s", value, name);
                int ix = temp.indexOf(name);
                int len = temp.length();
                Spannable builder = new SpannableStringBuilder(temp);
                builder.setSpan(new RelativeSizeSpan(1.25f), 0, ix, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 默认字体大小的
                builder.setSpan(new RelativeSizeSpan(0.8f), ix, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 默认字体大小的
                builder.setSpan(new ForegroundColorSpan(0xFF626262), 0, ix, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(0xAA626262), ix, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                stat.setText(builder);
            }
        }

        /**
         * Title row for one item set; the resource format receives pos + 1, so the first set is
         * numbered 1.
         */
        public static class GroupHeaderHolder
        {
            public final List<AreaHolder> areas = new ArrayList<>();
            public GameConfigs.GameItemSet itemSet = null;
            public TextView titleText;

            public GroupHeaderHolder(@NonNull Context context, ViewGroup parent)
            {
                titleText = ViewFactory.createTextView(context, parent, null, 0x80626262, Color.WHITE, null);
            }

            public void detachHeader(ViewGroup parent)
            {
                if (null == parent) return;
                parent.removeView(titleText);
            }

            /**
             * The left argument is not used; the title is placed at x = gap and spans the width
             * minus two gaps.
             */
            private void layoutTitle(float left, float top, float w, float h, float gap)
            {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.5f);
                ViewFactory.setViewBounds(gap, top, w - gap * 2, h, titleText);
            }

            public void bindHeader(@NonNull Context context, GameConfigs.GameItemSet item, int pos)
            {
                if(null == item)
                {
                    return;
                }

                itemSet = item;

                String txt = String.format(Locale.ENGLISH, context.getString(R.string.proup_title_txt), pos + 1);
                titleText.setText(txt);
            }
        }
    }

    // =================================================================


    private int sendPacket(BleDevice device, byte[] b)
    {
        // A null command returns -1 without writing. Otherwise the result of writeData, called
        // with 200 ms, is returned and dumped with the bytes.
        if(null == b)
        {
            return -1;
        }

        int ret = device.writeData(b, 200L);
        AppUtils.formatBytesDump("\u53d1\u7801:" + ret, true, b, b.length);

        return ret;
    }

    @Override
    public void onScanUpdated(BleDevice device)
    {
    }

    private boolean isGameState() {
        return gameState == GameState.Game;
    }

    /**
     * Broadcasts a count-type command with the level-0 color, then posts timeoutTask after count *
     * 400 ms. Time 3 gives 1200 ms, and 0 or less is raised to 1 and gives 400 ms. It shares
     * timeoutTask with sendCmdWithCallback, so calling either cancels the other's pending
     * callback.
     */
    public final void startCountdown(int time, TimeoutCallback cbk)
    {
        timeoutCallback = cbk;

        // At least one count
        int count = Math.max(1, time);
        GameConfigs.ColorOption colorOption = GameConfigs.findLightByLevel(0);
        for (String devID : devices)
        {
            BleDevice device = bleUtil.findDevice(devID);
            if (device != null)
            {
                device.writeData(LummicDevice.buildCommand(1, 2, count, 2, colorOption, 0), 100L);
            }
        }

        uiHandler.removeCallbacks(timeoutTask);
        uiHandler.postDelayed(timeoutTask, count * 400);
    }

    /**
     * Same as startCountdown, but the caller picks the color and the last command field.
     */
    public final void sendCmdWithCallback(int time, GameConfigs.ColorOption colorOption, int myData, TimeoutCallback cbk)
    {
        timeoutCallback = cbk;

        // At least one count
        int count = Math.max(1, time);
        for (String devID : devices)
        {
            BleDevice device = bleUtil.findDevice(devID);
            if (device != null)
            {
                device.writeData(LummicDevice.buildCommand(1, 2, count, 2, colorOption, myData), 100L);
            }
        }

        uiHandler.removeCallbacks(timeoutTask);
        uiHandler.postDelayed(timeoutTask, count * 400);
    }


    @Override
    public void onNotify(BleDevice device, byte[] data)
    {
        // Only packets that arrive during Game are looked at. An exact 3-byte reply with 3,
        // HEADER_CMD and 0 counts as an ack and moves every session whose current record name
        // equals this device's address from DemoEd to Game, before the 200 ms fallback in
        // tickGame.
        if (data != null && data.length != 0 && gameState == GameState.Game)
        {
            // Device acknowledged the demo packet
            boolean res = (data.length == 3) && ((data[0] & 0xff) == 3) &&
                           ((data[1] & 0xff) == LummicDevice.HEADER_CMD) && ((data[2] & 0xff) == 0x0);

            GameConfigs.GameRound record = currentRecord;
            if(null != record && res)
            {
                for (GameConfigs.GameItemSet it : record.itemSets)
                {
                    for (GameConfigs.PlaySession ps : it.items)
                    {
                        if(null != ps.currentRecord &&
                           device.getAddress().equals(ps.currentRecord.name) &&
                           ps.mode == GameConfigs.GameState.DemoEd)
                        {
                            ps.setMode(GameConfigs.GameState.Game);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWriteResult(BleDevice device, int res, byte[] data)
    {
    }

    /**
     * Handles two things. During Touch it treats a value of 2 as the start touch. During play it
     * turns a value of 2 into a scored hit for the session that findHitSession returns for this
     * device.
     */
    @Override
    public void onCount(BleDevice device, int data)
    {
        if (device == null) {
            return;
        }

        // Start game
        if(gameState == GameState.Touch && touchState == 2 && data == 2)
        {
            touchState = 3;
            uiHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    setPopupLayerVisible(false);
                }
            });
            setState(GameState.TmSec);
        }
        GameConfigs.GameRound record = currentRecord;
        GameConfigs.PlaySession ply = null != record ? record.findHitSession(true, device.getAddress()) : null;

        // Packets from devices with no matching session in the current round, or before any round
        // exists, stop here.
        if (ply == null || ply.currentRecord == null) {
            String logDbg = "onlxBleDevRfSteCbk: " + data;
            return;
        }

        {
            String logDbg = String.format(Locale.ENGLISH, "\u6536\u5230\u6570\u636e : \u6e38\u620f\u72b6\u6001[%b]  \u6570\u636e:%d  ev:%s",
                    startPauseButton.getSel(), data, gameState);
        }

        long hitTms = System.currentTimeMillis();

        // Ignore packets within 2s after pairing is completed
        if (pairedDevice != null && device == pairedDevice)
        {
            long timePasted = hitTms - lastPairTime;
            int forbidTm = 2000;

            if (timePasted < forbidTm) {
                return;
            }
            else {
                lastPairTime = 0;
                pairedDevice = null;
            }
        }
        // Pause mode game does not record

        if (isGameState() && ply.isGameMode() && !startPauseButton.getSel() && data == 2) {
            hitTms = System.currentTimeMillis();
            final long avgMs = 400;

            LummicDevice parser = device.parser;
            long escapedMs = hitTms - parser.lastTimestamp;

            // Per-device debounce on wall-clock time: a second press 250 ms after the last counted
            // one is dropped, and one 450 ms after is counted.
            if (escapedMs > avgMs)
            {
                parser.lastTimestamp = hitTms;

                // calculate delay
                long plyTms = elapsedMs - record.startTime;
                // Reaction time is the game-clock gap since this session's last counted hit, so
                // paused time is not included. startTime is stored relative to the round start.
                long deltaTms = plyTms - ply.startTime;
                ply.startTime = plyTms;

                // Recording
                if (ply.recordHitWithGrade(true, device.getAddress(), deltaTms, 1) == 0)
                {
                    ply.addRecord(new GameConfigs.PressRecord(ply.currentRecord));
                }

                String logDbg =  String.format(Locale.ENGLISH, "\u6e38\u620f\u5224\u5b9a[%s]: thCnt:%-3d  %3s %-3d \u53cd\u5e94\u65f6\u95f4:%-5d",
                        ply.getDeviceName(), ply.matchCount, ply.currentRecord.pressed?"OK":"ERR", ply.records.size(), deltaTms);

                final int recordCount = recordList.size();
                final int totalCount = roundConfig.gameRounds;

                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateCountText(recordCount, totalCount);

                        groupAdapter.notifyDataSetChanged();
                    }
                });

                // Right hits sound lightOffRing.uid, and only when hitVoc is set; wrong
                // hits send 0.
                int hitCnt = ply.currentRecord.pressed ? roundConfig.lightOffRing.uid : 0;

                // hitCnt holds a sound uid, not a count. The reply goes only to the device that
                // was hit.
                byte[] b = LummicDevice.buildCommand(1, 1, 1, 2, null, roundConfig.hitVoc ? hitCnt : 0);
                device.writeData(b, 100L);

                GameConfigs.PressRecord press = ply.currentRecord;
                // A new demo starts when the press record is complete, when one target is used, or
                // on a wrong press. After a right hit the hit device becomes defaultName; after a
                // wrong one the first expected target does. Either is then left out of the next
                // target pick.
                if(press.complete || ply.song.focusNum == 1 || !press.pressed)
                {
                    // demo next
                    ply.device.defaultName = press.pressed? device.getAddress() : (press.expectedNames.isEmpty() ? null : press.expectedNames.get(0));
                    ply.setMode(GameConfigs.GameState.Demoing);
                }

                // Saves after every counted hit, subject to the checks inside syncHistoryRecord.
                syncHistoryRecord(recordList);
            }
            else
            {
                String logDbg = "onlxBleDevRfSteCbk: " + escapedMs + "ms";
            }
        }
    }

    @Override
    public void onStateChanged(BleDevice device, BleDevice.ConnectState state)
    {
        if(null == device) return;

        // On connect, starts the 2000 ms ignore window in onCount for this device and puts it in
        // mode 2.
        if (state == BleDevice.ConnectState.Ed)
        {
            lastPairTime = System.currentTimeMillis();
            pairedDevice = device;

            device.writeData(LummicDevice.buildSetModeCommand(2), 100L);
        }
    }

    @Override
    public void onSetup() {
        // Reads the intent extras. A missing or bad config string throws inside the try; the catch
        // swallows it and the game runs with whatever roundConfig holds.
        Intent intent = getIntent();
        touchMode = intent.getBooleanExtra(EXTRA_TOUCH_BEGIN, false);
        ArrayList<String> macs = intent.getStringArrayListExtra(EXTRA_DEV_LIST);
        {
            devices.clear();
            if (null != macs && macs.size() > 0) {
                devices.addAll(macs);
            }
        }

        {
            String logDbg = "onInitView: " + macs;
        }


        String src = intent.getStringExtra(EXTRA_GM_CFG);
        try
        {
            int res = roundConfig.parseJson(new JSONObject(src));

            String logTip = String.format(Locale.ENGLISH, "onInitView src: [%d]:%s", res, src);

            logTip = String.format(Locale.ENGLISH, "onInitView  dc: [%d]:%s", res, roundConfig.toJson().toString());
        }
        catch (Exception e)
        {
        }

        // Assign the paired devices to the groups in order
        {
            // Hands out devices in intent order. Example: devices A to E with two songs of
            // deviceNum 2 gives A, B to the first, C, D to the second, and E to none. With too few
            // devices, later songs get fewer or none.
            int pos = 0;
            for (GameConfigs.SongList plys : roundConfig.playerGroups)
            {
                for (GameConfigs.GmSettings it : plys.songs)
                {
                    it.focusRing.macs.clear();
                    for (int n = 0; n < it.deviceNum; ++n) {
                        if (pos < devices.size()) {
                            it.focusRing.macs.add(devices.get(pos++));
                        }
                    }

                    String logDbg = "onInitView Groud: " + it.deviceNum + "  " + it.focusRing.macs.size();
                }
            }
        }
        rootView = this.getMainView(0);
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFFF2F2F2);
        // ========================================================
        titleText = ViewFactory.createTextView(this, rootView, getString(R.string.GmInFo_tle_Focus),
                 0xFF626262, 0, null);

        backButton = ViewFactory.createImageButton(this, rootView, false,
                R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);

        pairHeader = ViewFactory.createClickableTextView(this, rootView, getString(R.string.Answer_pairComplete),
                0xFF626262, 0x80626262, 0, this);
        pairHeader.setMaxLines(2);
        pairHeader.setEllipsize(TextUtils.TruncateAt.END);

        // =============================================================================
        contentLayer = ViewFactory.createFrame(this, rootView, 0);
        {
            timeText = ViewFactory.createTextView(this, contentLayer, "00:00.00",
                        0xFF626262, 0, null);

            // Time sector
            sectorSlider = lxSectorSldV.create(this, contentLayer, 0.0F, getSectorStartAngle(), getSectorEndAngle());
            sectorSlider.setColors(0xAA999999, 0xFF49A2E7, Color.WHITE);
            {
                stateLabel = ViewFactory.createTextView(this, contentLayer, null,
                        0xFF626262, 0, null);

                countText = ViewFactory.createTextView(this, contentLayer, null,
                        0xFF626262, 0, null);
                countdownText = ViewFactory.createTextView(this, contentLayer, null,
                        0xFF626262, 0, null);

                tipLabel = ViewFactory.createTextView(this, contentLayer, getPlayerName(),
                        0xFF626262, 0, null);
                tipLabel.setBackgroundColor(0xFFFF0000);
                tipLabel.setVisibility(View.GONE);

                // The hit count text is hidden only in mode 0, where the round ends on time alone.
                countText.setVisibility((roundConfig.gameOverModel != 0)?
                        View.VISIBLE :
                        View.GONE);

                // Play, Pause button
                restartButton = ViewFactory.createToggleImageButton(this, contentLayer, false,
                        R.mipmap.ic_restart_nor, R.mipmap.ic_restart_sel,
                        true, this);

                startPauseButton = ViewFactory.createToggleImageButton(this, contentLayer, false,
                        R.mipmap.ic_pasuer_nor, R.mipmap.ic_start_nor,
                        true, this);
                // Starts unpaused, which also hides the restart button.
                setPlayToggle(false);


                // The adapter shares recordList itself, so tickGame's adds and restart's clear
                // show through it.
                groupAdapter = new GroupAdapter(this, recordList);
                historyList = new ListView(this);
                historyList.setBackgroundColor(0);
                contentLayer.addView(historyList);
                historyList.setAdapter(groupAdapter);
                historyList.setDivider(new ColorDrawable(0));
            }
        }

        // ==================
        popupLayer = ViewFactory.createContainer(this, rootView, 0, this);
        {
            circleView = ViewFactory.createImageView(this, popupLayer, 0, true);
        }
        // Hidden until tickGame's Touch section shows it; onCount hides it again on the start
        // touch.
        setPopupLayerVisible(false);

        // ==================
        Glide.with(this)
                .load(R.mipmap.start_on_hit)
                .into(circleView);

        // ===============
        pairLayer = ViewFactory.createFrame(this, rootView, 0);
        {
            tipText = ViewFactory.createTextView(this, pairLayer, getString(R.string.Answer_pairTipTxt),
                    0xFF626262, Color.WHITE, null);

            recyclerView = new RecyclerView(this);
            pairLayer.addView(recyclerView);

            pairAdapter = new RdmPairAdapter2(this, recyclerView, 1, 0xFF626262, this);
            recyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(this, pairAdapter.getSpanCount());
            layoutManager.setSpanSizeLookup(new SpanSizeLookup(pairAdapter, layoutManager));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(pairAdapter);
        }
    }

    /**
     * Lays out every view in proportion to the screen. Example at 1080x1920: title row 124.8, arc
     * 486 px, arc padding 97.2, level text 145.8, so stateLabel gets width 340.06 and height
     * 116.64.
     */
    @Override
    public void onSizeChanged(float newWidth, float newHeight)
    {
        float titleHeight = newHeight * 0.065f;
        float timeTipsTxtSize = Math.min(newWidth, newHeight) * 0.25f;// sector timing text
        float tdi = titleHeight * 0.3f;// padding and header text size

        ViewFactory.setViewBounds(0, 0, newWidth, newHeight, rootView);
        ViewFactory.setViewBounds(0, 0, newWidth, newHeight, contentLayer);

        ViewFactory.setViewBounds(0, 0, newWidth, newHeight, popupLayer);
        ViewFactory.setViewBounds(0, 0, newWidth, newHeight, circleView);

        float wd = titleHeight * 2;
        ViewFactory.setViewBounds(titleHeight, 0, newWidth - wd, titleHeight, titleText);
        ViewFactory.setViewBounds(0, 0, titleHeight, titleHeight, backButton);
        // Arc top
        float arcHeight = titleHeight + 0;
        {
            pairHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, tdi);
            float textWidth = AppUtils.measureTextWidth(pairHeader);
            // Clamp the header width to one or two title heights
            if (textWidth < titleHeight)
            {
                wd = titleHeight;
            }
            else if (!(textWidth > wd))
            {
                wd = textWidth;
            }
        }
        ViewFactory.setViewBounds(newWidth-wd, 0, wd, titleHeight, pairHeader);
        // The same padding on both sides keeps the title centered clear of the back button and the
        // pair header.
        titleText.setPadding((int)wd, 0, (int)wd, 0);

        // ===========================
        float arcAoi = Math.min(newWidth, newHeight) * 0.45f;
        float arcPadding = arcAoi * 0.2f;
        float levelTxtSize = arcAoi * 0.3f;
        float halfArc = arcAoi / 2.0f;
        double distPow = Math.pow(halfArc - 0.07f * arcAoi, 2.0);
        float halfPadding = arcPadding * 0.5f;
        // Chord of a circle a little inside the arc radius, measured at the height of the label's
        // middle. This gives a stateLabel width that stays within the arc.
        float xxw = (float) Math.sqrt(distPow - Math.pow(halfPadding + levelTxtSize * 0.5f, 2.0)) * 2.0f;
        float xxh = levelTxtSize * 0.8f;

        sectorSize = arcAoi;
        float arcLeft = (newWidth - arcAoi) / 2.0f;
        ViewFactory.setViewBounds(arcLeft, arcHeight, arcAoi, arcAoi, sectorSlider);

        // ============================= Arc center Y coordinate
        float centerY = halfArc + arcHeight;
        float timeTop = centerY - halfPadding;
        ViewFactory.setViewBounds((newWidth - xxw) / 2.0f, timeTop - xxh, xxw, xxh, stateLabel);
        ViewFactory.setViewBounds(arcLeft, timeTop, arcAoi, arcPadding, timeText);
        ViewFactory.setViewBounds(arcLeft, timeTop + arcPadding, arcAoi, arcPadding, countText);

        float radius = Math.min(newWidth, newHeight) * 0.2f;
        float halfAoi = arcAoi * 0.5f;
        float halfRadius = radius * 0.5f;
        double dis = halfAoi + halfRadius;
        // Places countdownText on a circle of radius half the arc plus half its own size around
        // the arc center. The fixed angle has a positive cosine and a negative sine, so the text
        // sits to the right of and above the center.
        ViewFactory.setViewBounds((float)(newWidth / 2.0f + Math.cos(-0.26179939560137916) * dis) - halfRadius,
                (float)(centerY + dis * Math.sin(-0.26179939560137916)) - halfRadius, radius, radius, countdownText);
        AppUtils.setRoundBackground(0, (int)(arcAoi * 0.04f), 0xAA999999, halfRadius, countdownText);

        //==========================Bottom data: tips, buttons, list
        float btSize = 0.055f * newHeight;
        // Buttons and the tip line sit below the arc center by half the arc plus its projection by
        // the fixed angle; the list starts under the tip line.
        float bulletTop = arcHeight + (halfAoi + Math.abs((float)(halfAoi * Math.cos(0.7853981633974483))));
        ViewFactory.setViewBounds(tdi, bulletTop, newWidth - tdi, xxh, tipLabel);
        ViewFactory.setViewBounds(tdi, bulletTop - btSize * 2.0f - tdi, btSize, btSize, restartButton);
        ViewFactory.setViewBounds(tdi, bulletTop - btSize, btSize, btSize, startPauseButton);

        // ============================= List
        float listTop = bulletTop + xxh;
        groupAdapter.setItemHeight(5.0f * titleHeight);
        float innerWidth = newWidth - 2.0f * tdi;
        ViewFactory.setViewBounds(tdi, listTop, innerWidth, newHeight - listTop - tdi, historyList);
        int gapPx = (int)tdi;
        historyList.setDividerHeight(gapPx);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33f * titleHeight);
        stateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, xxh * 0.3f);
        float timeTxtSize = timeTipsTxtSize * 0.5f;
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTxtSize);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTxtSize);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, arcPadding * 0.4f);
        tipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight * 0.35f);

        // ================Pairing
        {
            float itemHigis = Math.min(newWidth, newHeight);
            itemHigis = 2.5f * titleHeight;

            float pairHeight = newHeight - titleHeight;
            ViewFactory.setViewBounds(0, titleHeight, newWidth, pairHeight, pairLayer);

            ViewFactory.setViewBounds(tdi, 0, innerWidth, itemHigis, tipText);

            pairAdapter.setGap(gapPx);
            itemDecoration.setSpacing(gapPx, gapPx);
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
            ViewFactory.setViewBounds(tdi, itemHigis,
                    innerWidth,
                    pairHeight - itemHigis - tdi,
                    recyclerView);

            historyList.setDividerHeight(gapPx);
        }

        // ===========================
        {
            // Resets the clock view and shows round 1 of gameRounds after every layout pass.
            updateTimerView(GameState.Nil, 0, 0, 0);
            updateCountText(1, roundConfig.gameRounds);// Display the first round
        }
    }

    private float getSectorStartAngle()
    {
        return 135.0f;
    }

    private float getSectorEndAngle()
    {
        return 270.0f;
    }
    private String getPlayerName()
    {
        // Falls back to the default player text when the config has no device name.
        return TextUtils.isEmpty(roundConfig.focusPlayer.devName) ? getString(R.string.ActGm_playerDefalut) : roundConfig.focusPlayer.devName;
    }
    /**
     * Writes the round counter into countdownText. Example: count 2 and max 5 give "2/5" over the
     * unit text. The count is drawn at 0.55 size, "/5" and the line break at 0.4, and the unit at
     * 0.23, split at the first "/" and the first match of the unit text.
     */
    private void updateCountText(int count, int maxVal)
    {
        String txt1 = ""+count;
        String txt2 = ""+maxVal;
        String txt3 = getString(R.string.gmOvtype_Tos_unitGmCount);

        String countInfo = String.format(Locale.ENGLISH, "%s/%s\n%s",
                txt1, txt2, txt3);

        // find
        int pos1 = countInfo.indexOf("/");
        int pos2 = countInfo.indexOf(txt3);
        int len = countInfo.length();


        Spannable spannable = new SpannableStringBuilder(countInfo);
        spannable.setSpan(new RelativeSizeSpan(0.55f), 0, pos1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 默认字体大小的
        spannable.setSpan(new RelativeSizeSpan(0.4f), pos1, pos2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 默认字体大小的
        spannable.setSpan(new RelativeSizeSpan(0.23f), pos2, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 默认字体大小的
        spannable.setSpan(new ForegroundColorSpan(0xFF626262), 0, pos1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(0xAA626262), pos1, pos2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(0xFF626262), pos2, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        countdownText.setText(spannable);
    }
    /**
     * Show memory game popup
     */
    public final void showMemoryPopup(int ok, int total, int err, PopupResultCallback cbk)
    {
        // Shows a score popup 80% of the shorter screen side wide and four rows tall: score, right
        // and wrong counts, each value to the right of its label, then the end and cancel buttons.
        // The callback gets 1 for end and 0 for cancel. Any older popup is dismissed first, and a
        // tap outside dismisses this one.
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.lx_confirm_window, null);
        FrameLayout parent2 = ViewFactory.createFrame(this, layout, -1);
        TextView txtScoreT = ViewFactory.createClickableTextView(this, parent2, ""+ok,
                0xFFE25043, 0xFFE25043, 0, null);
        TextView txtT2 = ViewFactory.createClickableTextView(this, parent2, getString(R.string.GmMemory_MaxLeveTxt),
                0xFF626262, 0xFF626262, 0, null);

        TextView txtTotalT = ViewFactory.createClickableTextView(this, parent2, ""+total,
                0xFF626262, 0xFF626262, 0, null);
        TextView txtT4 = ViewFactory.createClickableTextView(this, parent2, getString(R.string.GmMemory_OkTxt),
                0xFF626262, 0xFF626262, 0, null);

        TextView txtErrT = ViewFactory.createClickableTextView(this, parent2, ""+err,
                0xFF626262, 0xFF626262, 0, null);
        TextView txtT6 = ViewFactory.createClickableTextView(this, parent2, getString(R.string.GmMemory_ErrTxt),
                0xFF626262, 0xFF626262, 0, null);

        TextView txtOver= ViewFactory.createClickableTextView(this, parent2, getString(R.string.GmMemory_GmInFoViewOverBtn),
                0xFF626262, 0x80626262, 0, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(cbk != null)
                        {
                            cbk.onResult(memoryPopup, 1);
                        }
                    }
                });

        TextView txtCancel= ViewFactory.createClickableTextView(this, parent2, getString(R.string.GmMemory_GmInFoViewCancelBtn),
                0xFF626262, 0x80626262, 0, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(cbk != null)
                        {
                            cbk.onResult(memoryPopup, 0);
                        }
                    }
                });

        FrameLayout view1 = ViewFactory.createFrame(this, parent2, 0x80666666);
        FrameLayout view2 = ViewFactory.createFrame(this, parent2, 0x80666666);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float newWidth = dm.widthPixels;
        float newHeight = dm.heightPixels;

        float rowHeight = newHeight * 0.06f;
        float paddingY = rowHeight * 0.15f;
        float w = Math.min(newWidth, newHeight) * 0.8f;
        float h = rowHeight * 4;
        float colWidth = w * 0.5f;// Two columns
        float cornerRadius = rowHeight * 0.2f;
        // ==============================
        AppUtils.setViewSize(colWidth, 0, colWidth, rowHeight, txtScoreT);
        AppUtils.setViewSize(0, 0, colWidth, rowHeight, txtT2);

        float y = rowHeight + 0;
        AppUtils.setViewSize(colWidth, y, colWidth, rowHeight, txtTotalT);
        AppUtils.setViewSize(0, y, colWidth, rowHeight, txtT4);

        y += rowHeight;
        AppUtils.setViewSize(colWidth, y, colWidth, rowHeight, txtErrT);
        AppUtils.setViewSize(0, y, colWidth, rowHeight, txtT6);

        y += rowHeight;
        AppUtils.setViewSize(0, y, colWidth, rowHeight, txtOver);
        AppUtils.setViewSize(colWidth, y, colWidth, rowHeight, txtCancel);

        // ==============================line
        float lineY = h - rowHeight;
        AppUtils.setViewSize(0, lineY, w, 1, view1);
        AppUtils.setViewSize(colWidth, lineY + paddingY, 1, rowHeight - paddingY * 2, view2);

        {
            float txtSize2 = rowHeight * 0.3f;
            float txtSize3 = rowHeight * 0.33f;

            txtScoreT.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.5f);

            txtT2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);
            txtTotalT.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);
            txtT4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);

            txtErrT.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);
            txtT6.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);
            txtOver.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize3);
            txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize3);
        }

        // Rounded background
        {
            AppUtils.setViewSize(0, 0, w, h, parent2);
            AppUtils.setRoundBackground(0xFFFFFFFF, 1, 0x80666666, cornerRadius, parent2);
        }

        if(memoryPopup != null && memoryPopup.isShowing())
        {
            memoryPopup.dismiss();
        }

        memoryPopup = new PopupWindow(layout, (int)w, (int)h);
        // Necessary: Set background to enable back button to take effect
        memoryPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        {
            // true: Click outside the popup and then click the back button to end the popup and not exit the current Activity
            // false: Click outside the popup and finally click the back button to exit the current Activity
            //default false
            memoryPopup.setFocusable(true);
            //Whether clicking on the outer area of the popup window can dismiss the popup window.
            memoryPopup.setOutsideTouchable(true);
            memoryPopup.update();
            memoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                }
            });
        }

        //---------------------------------For window positioning
        memoryPopup.showAsDropDown(rootView, (int)(newWidth - w) / 2, (int)(-newHeight + (newHeight - h) / 2.f));
    }

    /**
     * The label follows st: Game and Sleep have their own tips, and every other state shows the
     * prepare tip. countText always shows gmCount out of gameOverFrequency.
     */
    public final void updateTimerView(GameState st, int gmCount, long timeMs, long maxTime)
    {
        {
            int strId = R.string.GmMemory_tmsTmTip;
            switch (st)
            {
                case Game:
                {
                    strId = R.string.GmMemory_tmsGmTip;
                }
                break;

                case Sleep:
                {
                    strId = R.string.GmMemory_tmsTmTip;
                }
                break;

                default:
                {
                    strId = R.string.GmMemory_prepareTip;
                }
                break;
            }

            stateLabel.setText(getString(strId));

            String strTmp = gmCount +"/" + roundConfig.gameOverFrequency + getString(R.string.gmOvtype_countTos_unit);

            countText.setText(strTmp);
        }

        long seconds = timeMs /1000;
        long minutes = timeMs / 60000;
        long milliseconds = timeMs % 1000;

        seconds = seconds % 60;
        // seconds is already below 60 here, so the added fraction is under 1 and the cast leaves
        // minutes unchanged: 125000 ms shows 02:05.00.
        minutes = (long) (minutes + (seconds / 60.f));
        milliseconds %= 1000;
        String timeStr = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int)minutes,(int) seconds,(int) (milliseconds/10));

        int ix = timeStr.indexOf(".");
        ix += 1;
        int len = timeStr.length();
        Spannable builder = new SpannableStringBuilder(timeStr);
        builder.setSpan(new RelativeSizeSpan(0.5f), 0, ix, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 默认字体大小的
        builder.setSpan(new RelativeSizeSpan(0.3f), ix, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 默认字体大小的
        builder.setSpan(new ForegroundColorSpan(0xFF626262), 0, ix, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xAA626262), ix, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        timeText.setText(builder);

        // A maxTime of 0 leaves the sector empty. Otherwise it shows the remaining fraction: 12000
        // of 30000 ms gives 0.6. The Sleep call passes the time left, so there the sector fills
        // instead.
        if(maxTime == 0)
        {
            sectorSlider.setValue(0);
        }
        else
        {
            sectorSlider.setValue(1.f * (maxTime-timeMs)/maxTime);
        }
    }


    /**
     * Game loop thread. It resets state, picks the start phase, then ticks until stopTimer
     * interrupts it or sets its flag, and saves the history on the way out.
     */
    public class TimerThread extends Thread
    {
        public boolean stopRequested = false;

        /**
         * Not updated while paused, so after a pause longer than 500 ms the first step is clamped
         * to 0 and the paused time is not counted. Steps up to 500 ms still count.
         */
        public long lastLoopMs = 0;

        @Override
        public void run()
        {
            // Runs on this thread: the record header is stamped and the clocks are cleared before
            // the first tick.
            fillRecordBean();
            resetState();
            if(firstRun)
            {
                firstRun = false;
                setState(GameState.Pair);
            }
            else
            {
                setState(touchMode? GameState.Touch : GameState.TmSec);
            }


            while(!stopRequested)
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException ignored)
                {
                    break;
                }

                // Not refreshed when pause
                if(!startPauseButton.getSel())
                {
                    long nowMs = System.currentTimeMillis();
                    long deltaMs = nowMs - lastLoopMs;

                    lastLoopMs = nowMs;
                    {
                        if (deltaMs < 0 || deltaMs > MAX_TICK_MS)
                        {
                            deltaMs = 0;
                        }

                        tickGame(deltaMs);
                    }
                }
            }


            // Last save attempt for the session, after the loop ends for a restart or onDestroy.
            syncHistoryRecord(recordList);
        }
    }

    //
    public interface PopupResultCallback
    {
        /**
         * res is 1 for the end button and 0 for cancel in showMemoryPopup.
         */
        void onResult(PopupWindow pwd, int res);
    }

    public enum DemoMode
    {
        Sleep,
        Demo,
    }

    /**
     * Nil means idle or all rounds done, Pair shows the pair grid, Touch waits for the start
     * touch, TmSec is the countdown, Sleep is the pause between rounds, and Game is active play.
     */
    public enum GameState
    {
        Nil,
        Pair,
        Touch,
        TmSec,
        Sleep,
        Game,
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through the same confirmation as the back button and is ignored while the
        // countdown popup shows.
        showExitConfirm();
    }

    @Override
    public void onHeaderClick(RdmPairAdapter2 adapter, RdmPairAdapter2.HeaderViewHolder holder, final GameConfigs.PlayerGroup2 item, int pos, RdmPairAdapter2.ClickType ev)
    {
        if(RdmPairAdapter2.ClickType.LedOnOff == ev)
        {
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == backButton)
        {
            showExitConfirm();
        }
        else if(view == restartButton)
        {
            // A restart clears all rounds and runs a new thread. firstRun is already false, so
            // pairing is skipped, and play is unpaused.
            recordList.clear();
            groupAdapter.notifyDataSetChanged();

            startTimer();
            setPlayToggle(false);
        }
        else if(view == startPauseButton)
        {
            setPlayToggle(!startPauseButton.getSel());
        }
        else if(view == pairHeader)
        {
            // Leaves pairing for the touch start or the countdown; this does not start a new
            // thread.
            setState(touchMode? GameState.Touch: GameState.TmSec);
        }
    }

    // ==================================================================
    // ==================================================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // pageTag is set before super.onCreate; the timer thread starts after super.onCreate has
        // returned.
        pageTag = TAG;

        super.onCreate(savedInstanceState);

        startTimer();
    }


    @Override
    public void onDestroy()
    {
        // Cancels any pending light timeout and stops the thread, which saves history as it exits.
        // Each device is then sent set-mode 0 and a count command with the level-0 color.
        uiHandler.removeCallbacks(timeoutTask);
        stopTimer();
        if (countPopup != null) {
            countPopup.dismiss();
        }
        if (memoryPopup != null) {
            memoryPopup.dismiss();
        }
        {
            GameConfigs.ColorOption closeLighting = GameConfigs.findLightByLevel(0);

            byte[] cmdCloseLight = LummicDevice.buildSetModeCommand(0);
            for (String devID : devices)
            {
                BleDevice device = bleUtil.findDevice(devID);
                if (device == null) continue;

                byte[] b = LummicDevice.buildCommand(1, 2, 3, 2, closeLighting, 0);

                device.writeData(cmdCloseLight, 100L);
                device.writeData(b, 100L);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        // Leaving the screen pauses play whenever a thread exists. Clearing the listeners stops
        // BLE events reaching this activity.
        if(null != timerThread)
        {
            setPlayToggle(true);
        }

        bleUtil.setDeviceListener(null);
        bleUtil.setDeviceCallback(null);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reattaches the BLE callbacks and unpauses whenever a thread exists, even if the player
        // had paused before leaving.
        bleUtil.setDeviceListener(this);
        bleUtil.setDeviceCallback(this);

        if(null != timerThread)
        {
            setPlayToggle(false);
        }

        refreshPairList();
    }

    private void refreshPairList()
    {
        // Rebuilds the pair grid from the current player groups.
        pairAdapter.setItemsFromGroups(roundConfig.playerGroups);
        pairAdapter.notifyDataSetChanged();
    }

    // =================================================================
    @Override
    public void onItemClick(RdmPairAdapter2 adapter, RdmPairAdapter2.ItemViewHolder holder, final GameConfigs.PianoDevice item, int groupNo, int pos, RdmPairAdapter2.ClickType ev)
    {
        if(null == item) return;
        String logId = "onlxRdmPairAptHeaderEv: " + item.devName + "   ev:" + ev;

        // Toggles the checkbox between mode 1 (on) and 0. When it turns on, the item's first
        // color, or level 5 if it has none, is sent to every address of the item; when it turns
        // off, the same command goes out with no color.
        lxImg checkBox = holder.checkBox;
        boolean bSel = checkBox.mode != 1;
        checkBox.mode = bSel? 1 : 0;
        checkBox.setSel(bSel);

        GameConfigs.ColorOption colorOption = (item.colors.size() > 0) ? item.colors.get(0) : GameConfigs.findLightByLevel(5);
        byte[] cmd = LummicDevice.buildCommand(1, 1, 3, 2, bSel ? colorOption : null, 0);

        for (String mac : item.macs)
        {
            BleDevice device = BleUtil.getInstance().findDevice(mac);
            if (device == null) continue;
            sendPacket(device, cmd);
        }
    }

    public String randomDevice()
    {
        // Picks an index by rounding Math.random() * 10000 and taking the remainder by the size:
        // 7342.6 rounds to 7343, which gives 2 for three devices. Returns null for an empty list.
        if(devices.size() == 0) return null;
        double i = Math.random() * 10000;
        i = Math.round((float)i) % devices.size();
        return devices.get((int)i);
    }

    public String randomItem(List<String> lsts)
    {
        // Same pick as randomDevice over the given list, returning null for a null or empty list;
        // tickGame relies on that null once the pool runs out.
        if(lsts == null || lsts.size() == 0) return null;
        double i = Math.random() * 10000;
        i = Math.round((float)i) % lsts.size();
        return lsts.get((int)i);
    }

    /**
     * Clears every clock and stamp and drops the current round. recordList is kept. The posted
     * refresh shows the cleared timer and the current list size.
     */
    private void resetState()
    {
        elapsedMs = 0L;
        countdownStartMs = 0L;

        lastTickMs = 0L;
        lastSleepTickMs = 0L;
        sleepStartMs = 0L;
        lastUpdateMs = 0;
        gameElapsedMs = 0;
        touchState = 0;
        currentRecord = null;
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateTimerView(GameState.Nil, 0, 0, 0);

                updateCountText(recordList.size(), roundConfig.gameRounds);
            }
        });
    }

    /**
     * Page tag that onCreate assigns to pageTag.
     */
    public static final String TAG = "ActGmFocus";
}
