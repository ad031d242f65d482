/*
 * Runs a random-light reaction game on BLE devices whose addresses come in the Intent. A
 * TimerThread wakes every 10 ms and passes the gap to advanceClock, which grows elapsedMs and
 * drives GameState through Pair, Touch or the TmSec countdown, Game rounds, Sleep between rounds
 * and Nil after the last. In a round each PlaySession cycles Demoing, DemoEd and Game: a device is
 * picked and lit after a delay, moves to Game via onNotify or a 200 ms wait, and onCount scores
 * hits and turns lights off. Timer thread, BLE callbacks and UI thread share state, currentRound
 * and usedNames; view changes are posted to the main thread.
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
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GameConfigs.ColorOption;
import unnamed.GameConfigs.GameItemSet;
import unnamed.GameConfigs.GameRound;
import unnamed.GameConfigs.PianoDevice;
import unnamed.GameConfigs.PlaySession;
import unnamed.GameConfigs.PlayerGroup2;
import unnamed.GameConfigs.PlayerModeConfig;
import unnamed.GameConfigs.PressRecord;
import unnamed.GridSpaceDecoration;
import com.bumptech.glide.Glide;
import unnamed.LummicDevice;
import unnamed.Logger;
import androidx.annotation.NonNull;
import unnamed.PlayerStore;
import unnamed.RdmPairAdapter2;
import unnamed.SpanSizeLookup;
import unnamed.ViewFactory;

/**
 * <p>随机闪烁游戏</p>
 */
public class ActGmRandom extends ActBasic implements View.OnClickListener, BleDevice.BleCallback,
        BleDevice.CountListener, RdmPairAdapter2.OnItemClickListener {

    //调试日志标签
    public static final String LOG_TAG = "ActGmRandom";
    /**
     * Intent extra keys read by onSetup: EXTRA_TOUCH_BEGIN is a boolean choosing Touch over TmSec
     * as the first play state, EXTRA_GM_CONFIG a JSON string parsed into config, and
     * EXTRA_DEV_LIST an ArrayList of device addresses that fills deviceNames.
     */
    public static final String EXTRA_TOUCH_BEGIN = "bTouchBigin";
    public static final String EXTRA_GM_CONFIG = "GmPianoCfg";
    public static final String EXTRA_DEV_LIST = "DevList";

    /** 扇形角度参数（度） */
    public static final float SECTOR_SWEEP_DEG = 90.0F;

    public static final int COLOR_GREEN_ACCENT = 0xFF448844;
    public static final int COLOR_BLUE_ACCENT = 0xFF005372;
    public static final int COLOR_ORANGE_ACCENT = 0xFFD18C6C;
    public static final int DEFAULT_SPAN = 2;
    /** 准备倒计时时长（毫秒） */
    public static final long GAME_TIMEOUT_MS = 4000L;
    /** 单次累积时间上限（毫秒） */
    public static final long MAX_TICK_GAP_MS = 500L;

    /** 文本颜色 */
    private static final int COLOR_DARK_TEXT = 0xFF626262;

    /** 触摸开始状态 */
    private static final int TOUCH_State_None = 0;
    /**
     * Touch-start progress: advanceClock moves None to Toucking on the first Touch tick and a
     * posted runnable sets Toucked one second later; onCount accepts the starting hit only in
     * Toucked and then sets Done, so hits in that first second are ignored. setState(Touch) and
     * resetGame put it back to None.
     */
    private static final int TOUCH_State_Toucking = 1;
    private static final int TOUCH_State_Toucked = 2;
    private static final int TOUCH_State_Done = 3;

    /** 全局扫描服务 */
    public BleUtil bleUtil = BleUtil.getInstance();

    /** 游戏配置 */
    public final PlayerModeConfig config = new PlayerModeConfig();
    /** 设备名称列表 */
    public final ArrayList<String> deviceNames = new ArrayList<>();

    /**
     * Addresses already chosen as targets in non-group play. advanceClock adds to it, onCount
     * removes or clears it, setState(Game) and resetGame clear it, and a timed light-off removes
     * the expired name, so it is touched from the timer thread and from device callbacks alike.
     */
    public final List<String> usedNames = new CopyOnWriteArrayList<>(); // 已使用设备名称

    /** 最后被正确拍击的设备名称 */
    public String lastTouchedName = null;

    /** Touch 开始模式 */
    public boolean touchBegin = false;

    /** 游戏状态定义 */
    public enum GameState {
        Nil,    // 空闲状态
        /** 配对状态 */
        Pair,
        /** 撞击设备开始模式 */
        Touch,
        TmSec,  // 倒计时准备阶段
        Sleep,  // 回合间休眠
        Game;   // 游戏进行中

        /**
         * Returns the six states in declaration order as a new array on each call.
         */
        public static GameState[] all() {
            return new GameState[]{Nil, Pair, Touch, TmSec, Sleep, Game};
        }
    }

    public enum DemoMode {
        Sleep,  // 休眠状态
        Demo;   // 演示模式

        public static DemoMode[] all() {
            return new DemoMode[]{Sleep, Demo};
        }
    }

    // ========== UI组件（初始化时赋值） ==========

    /** 顶部容器 */
    public ViewGroup topBar = null;

    /** 返回按钮 */
    public lxImg backBtn = null;

    /** 标题文本 */
    public TextView titleText = null;

    /** 配对结束按钮 */
    public TextView pairCompleteText = null;

    /** 配对界面容器 */
    public ViewGroup pairPanel = null;

    /** 配对提示文本 */
    public TextView pairTipText = null;

    /** 配对列表 */
    public RecyclerView pairRecycler = null;

    /** 配对列表适配器 */
    public RdmPairAdapter2 pairAdapter = null;

    /** 配对格子的装饰器，确定格子间距 */
    public final GridSpaceDecoration gridDecoration = new GridSpaceDecoration(0, 0);

    /** 中央功能区容器，包含各状态显示 */
    public ViewGroup centerPanel = null;

    /** 扇形进度元素 */
    public lxSectorSldV sectorSlider = null;

    /** 显示当前状态 */
    public TextView stateText = null;

    /** 游戏计时显示 */
    public TextView timeText = null;

    /** 击中次数显示 */
    public TextView roundCountText = null;

    /** 游戏轮次显示 */
    public TextView countText = null;

    /**
     * Shows the player name from getPlayerName; onSetup gives it a red background and hides it,
     * and onSizeChanged places it under the dial at tipY.
     */
    public TextView tipText = null;

    /** 重新开始按钮 */
    public lxImg restartBtn = null;

    /** 暂停按钮 */
    public lxImg playBtn = null;

    /** 游戏轮次列表 */
    public ListView roundList = null;

    /** 游戏轮次列表适配器 */
    public RoundListAdapter roundAdapter = null;

    /** 游戏轮次数据 */
    public final List<GameRound> rounds = new CopyOnWriteArrayList<>();

    // ========== 触摸开始相关 ==========

    /** 开始容器 */
    public ViewGroup startPanel = null;
    /** 开始图片 */
    public ImageView startImage = null;

    /** 历史记录数据 */
    public FirstBean.SecondBean historyRecord = new FirstBean.SecondBean();

    /** 游戏结果对话框 */
    public PopupWindow resultPopup = null;

    /** 倒计时文本 */
    public TextView popupCountText = null;

    /** 倒计时窗口 */
    public PopupWindow countdownPopup = null;

    /** 指令发送回调 */
    public DoneCallback pendingCallback = null;
    /** 指令发送超时处理 */
    public final Runnable timeoutRunnable = new Runnable() {
        // Posted by startRound and beginRoundWith with a delay of mode*400 ms; it runs on the main
        // thread and calls whatever pendingCallback holds at that moment, so a later call that
        // replaces the callback and re-posts also replaces what runs here.
        @Override
        public void run() {
            if (pendingCallback != null) {
                pendingCallback.onDone();
            }
        }
    };

    // ========== 图形设定 ==========

    /** 主界面视图单元大小 */
    public float sectorSize = 100f;

    /** 扇形起始角度（度） */
    private float getSectorStartAngle() { return 180 - SECTOR_SWEEP_DEG / 2.0f; }
    /** 扇形扫过角度（度） */
    private float getSectorSweepAngle() { return 180 + SECTOR_SWEEP_DEG; }

    /** 临时记录 上次触控时间 */
    public long lastEdTime = 0;
    /** 临时记录 上次触控设备 */
    public BleDevice lastEdDevice = null;
    /** 是否需要先进入配对状态 */
    public boolean pairPending = true;

    /** 游戏计时线程 */
    public TimerThread timerThread = null;
    /** UI线程工具，post更新UI */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 全局时间（线程内维护，累积更新） */
    public long elapsedMs = 0;
    /** 演示发光延迟时间 */
    public long demoDelayMs = 0;

    /** TmSec 状态内部累积的倒计时时间（ms） */
    public long tmSecElapsedMs = 0;

    /** 进入 TmSec 时记录的累计时间 */
    public long tmSecStartMs = 0;

    /** 倒计时 UI 上次更新时间 */
    public long lastTickMs = 0;

    /** 休眠 UI 上次更新时间 */
    public long sleepLastTickMs = 0;

    /** 进入休眠时记录的累计时间 */
    public long sleepStartMs = 0;

    /** 游戏 UI 上次更新时间 */
    public long lastUiUpdateMs = 0;

    /**
     * Holds one of the TOUCH_State constants; read and written by advanceClock on the timer
     * thread, by a delayed main-thread runnable and by onCount.
     */
    public int touchState = TOUCH_State_None;

    /**
     * Round in play: null between rounds, created by advanceClock on the first Game tick with no
     * round, and set back to null as soon as that round's end condition holds. onCount and
     * onNotify read it to find the session for a device.
     */
    public GameRound currentRound = null;
    /**
     * Changed through setState, which is called from the timer thread, from onCount and from click
     * handlers; advanceClock rechecks it before each block, so a transition made in one block is
     * handled by a later block in the same tick.
     */
    public GameState state = GameState.Nil;

    // ========== 核心逻辑方法 ==========

    /** 向所有设备广播发送轮次消息 */
    private void sendRoundData(int index) {
        // Each device found by name gets the mode-0 packet followed by a command packet carrying
        // index; names bleUtil cannot find are skipped.
        byte[] stopCmd = LummicDevice.buildSetModeCommand(0);
        for (String name : deviceNames) {
            BleDevice device = bleUtil.findDevice(name);
            if (device != null) {
                byte[] cmd = LummicDevice.buildCommand(1, 1, 1, 2, null, index);
                device.writeData(stopCmd, 100);
                device.writeData(cmd, 100);
            }
        }
    }

    /** 显示退出确认对话框 */
    private void showExitConfirm() {
        // 倒计时弹窗显示时不处理
        if (countdownPopup != null && countdownPopup.isShowing()) {
            // Returning here makes Back and the back button do nothing while the start countdown
            // is on screen.
            return;
        }

        // Without a prompt view no dialog appears and the activity stays open.
        lxPromitView promit = getPromptView();
        if (promit == null) {
            return;
        }

        promit.showDefault(
                getString(R.string.promitview_title),
                getString(R.string.running_tip),
                getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine),
                -1L,
                new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView promitView, TextView titleView) {}
                    @Override
                    public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult result) {
                        // Only the Ok result dismisses and finishes; finishing leads to onDestroy,
                        // which stops the timer and sends the reset packets to the devices.
                        if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                            promitView.dismiss();
                            ActGmRandom.this.finish();
                        }
                    }
                });
    }

    /**
     * 时间累计更新入口:累积推进游戏时钟（毫秒），并根据当前状态做触发与清理
     * @param delta 待累积的时间差（毫秒）
     */
    private void advanceClock(long delta) {
        // A zero delta returns before anything else, so state entry, countdown and round checks
        // all wait for a tick with real elapsed time; TimerThread passes zero for its first tick,
        // for gaps over MAX_TICK_GAP_MS and for a clock that went backwards.
        if (delta == 0) return;
        // Wall-clock time here only throttles UI posts; game timing uses elapsedMs, which stops
        // growing while paused.
        final long curTime = System.currentTimeMillis();
        // 推进内部累计时间
        elapsedMs = elapsedMs + delta;
        if (state == GameState.Touch) {
            // Runs once per Touch entry because touchState leaves None at once: it shows the start
            // panel, lights every found device with the level-0 colour and, after 1000 ms, lets
            // onCount accept the starting hit.
            if (touchState == TOUCH_State_None) {
                touchState = TOUCH_State_Toucking;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setStartPanelVisible(true);
                    }
                });
                ColorOption color = GameConfigs.findLightByLevel(0);
                broadcastCommand(color);

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchState = TOUCH_State_Toucked;
                    }
                }, 1000);
            }
        }
        // TmSec: 4 秒倒计时，结束后进入游戏
        if (state == GameState.TmSec) {
            // tmSecStartMs of 0 marks a fresh TmSec entry, since setState(TmSec) zeroes it; after
            // a nonzero delta elapsedMs is positive, so the marker becomes nonzero and this block
            // runs once per entry. The first post shows (4000 - 0) / 1000 = 4.
            if (tmSecStartMs == 0) {
                lastTickMs = curTime;
                tmSecStartMs = elapsedMs;
                tmSecElapsedMs = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCountdown((4000 - tmSecElapsedMs) / 1000);
                    }
                });
            }
            // Integer division gives the seconds shown: at 2350 ms the display is (4000 - 2350) /
            // 1000 = 1, and from 3001 ms on it is 0, which updateCountdown handles by dismissing
            // the popup. The posted runnables read tmSecElapsedMs when they run, not when posted.
            tmSecElapsedMs = Math.min(elapsedMs - tmSecStartMs, 4000);

            if (tmSecElapsedMs < 4000) {
                // 每约 100ms 更新一次 UI，避免频繁 post
                if (curTime - lastTickMs > 100) {
                    lastTickMs = curTime;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCountdown((4000 - tmSecElapsedMs) / 1000);
                        }
                    });
                }
            } else {
                // Once 4000 ms are reached the display is reset and setState(Game) follows;
                // because the Game block below tests state again, the first round is created in
                // this same tick.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeDisplay(GameState.Game, 0, 0, 0);
                        updateCountdown(-1);
                    }
                });
                setState(GameState.Game);
            }
        }

        // Sleep: 回合间休眠，每 50ms 更新一次剩余时间显示
        if (state == GameState.Sleep) {
            // setState(Sleep) zeroes sleepStartMs, so the first Sleep tick records the start here.
            if (sleepStartMs == 0) {
                sleepStartMs = elapsedMs;
            }

            long sleepElapsed = elapsedMs - sleepStartMs;
            // Interval seconds become milliseconds: gameInterval 3 gives 3000 ms. With 1000 ms
            // slept, remaining is 2000 and updateTimeDisplay sets the dial to (3000 - 2000) /
            // 3000, about 0.33.
            final long sleepDurationMs = config.gameInterval * 1000;

            if (sleepElapsed < sleepDurationMs) {
                if (curTime - sleepLastTickMs >= 50) {
                    sleepLastTickMs = curTime;
                    final long remaining = sleepDurationMs - sleepElapsed;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimeDisplay(GameState.Sleep, 0, remaining, sleepDurationMs);
                        }
                    });
                }
            } else {
                // currentRound was set to null when the previous round ended, so once Sleep is
                // over the Game block below builds the next round in this same tick.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeDisplay(GameState.Game, 0, 0, 0);
                    }
                });
                // Sleep 时间已到，进入游戏
                setState(GameState.Game);
            }
        }

        if (state == GameState.Game) {

            // 回合生成（如未生成，生成并进入演示）
            if (currentRound == null) {
                // The round's index is rounds.size() when it is built, while the round itself
                // reaches rounds only through the runnable posted below. Every session starts in
                // Demoing and waits for demoDelayMs before its device lights.
                currentRound = new GameRound(rounds.size(), config.playerGpConfigs);
                currentRound.restart(elapsedMs);
                for (GameItemSet gp : currentRound.itemSets) {
                    for (PlaySession pss : gp.items) {
                        pss.setMode(GameConfigs.GameState.Demoing);
                    }
                }
                final GameRound newRound = currentRound;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inserting at 0 keeps the newest round at the top of the list; the
                        // counter then reads 2/5 after the second of five rounds starts.
                        rounds.add(0, newRound);
                        showRoundCount(rounds.size(), config.gameRounds);
                        roundAdapter.notifyDataSetChanged();
                    }
                });

                // 演示发光延迟
                if (config.lightDelayMode == 1) {
                    // 固定
                    double delay = Math.max(0.5, config.lightDelayFixedTime) * 1000;
                    // Fixed delay has a 0.5 s floor: lightDelayFixedTime 0.2 gives 500 ms and 1.5
                    // gives 1500 ms.
                    demoDelayMs = Math.max(0, (long) delay);
                } else if (config.lightDelayMode == 2) {
                    // 随机
                    double min = Math.min(config.lightDelayRandomMin, config.lightDelayRandomMax);
                    // Random delay: reversed bounds are swapped, the lower bound is raised to at
                    // least 1 s and the upper one capped at 10 s, then a uniform value is drawn.
                    // Bounds 2 and 5 give 2000 to 5000 ms; bounds 0 and 0 give min 1 and max 0, so
                    // radix = 1 - r lands in (0, 1] s.
                    double max = Math.max(config.lightDelayRandomMin, config.lightDelayRandomMax);
                    min = Math.max(min, 1);

                    double radix = min + (Math.random() * (Math.min(max, 10) - min));
                    demoDelayMs = Math.max(0, (long) (Math.max(0, radix) * 1000));
                } else {
                    // Any other mode lights each session on the first tick after the one that
                    // stamped its pauseTime.
                    demoDelayMs = 0;
                }

                new StringBuilder().append("onGmPlayFountion: ").append(config.lightDelayMode).append(" : ").append(demoDelayMs)
                        .append("  ").append(rounds.size()).append("  ").append(currentRound != null);
            }
            final GameRound round = currentRound;
            // Session handling and end checks run only while the round has a nonzero startTime.
            if (round != null && round.startTime != 0) {

                final long gmPlyElapsedMs = elapsedMs - round.startTime;
                // 时间上限
                long playTime;
                // Model 1 ends on hit count alone, so played time is not capped; other models cap
                // it at gameOverTime: with 30 s and 31200 ms played, elapsedTime becomes 30000 and
                // gmDurtms 30.
                if (config.gameOverModel == 1) {
                    playTime = gmPlyElapsedMs;
                } else {
                    playTime = Math.min(gmPlyElapsedMs, config.gameOverTime * 1000);
                }
                round.elapsedTime = playTime;
                historyRecord.gmDurtms = playTime / 1000;

                String strEnd;
                boolean gmPlyEnd;
                // 每 50ms 更新一次 UI，避免频繁 post
                if (curTime - lastUiUpdateMs > 50) {
                    // UI refresh is throttled to one post per more than 50 ms of wall time.
                    lastUiUpdateMs = curTime;
                    final int roundHit = round.maxMatchCount();
                    long _gmPlyElapsedMs = 0;   //游戏总时长
                    // The dial maximum is the time limit in models 0 and 2, and 0 in model 1, for
                    // which updateTimeDisplay sets the dial to 0. With a 30000 ms limit and 12000
                    // ms played the dial value is 0.6.
                    if (config.gameOverModel == 0 || config.gameOverModel == 2) {
                        _gmPlyElapsedMs = config.gameOverTime * 1000;
                    }
                    final long roundRemaining = _gmPlyElapsedMs;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimeDisplay(GameState.Game, roundHit, gmPlyElapsedMs, roundRemaining);
                        }
                    });
                }
                // End conditions: model 0 on time, model 1 on maxMatchCount reaching
                // gameOverFrequency, model 2 on whichever comes first; any other value never ends
                // a round.
                if (config.gameOverModel == 0) {
                    gmPlyEnd = gmPlyElapsedMs >= config.gameOverTime * 1000;
                    strEnd = config.gameOverTime + "s";
                } else if (config.gameOverModel == 1) {
                    gmPlyEnd = round.maxMatchCount() >= config.gameOverFrequency;
                    strEnd = config.gameOverFrequency + "次";
                } else if (config.gameOverModel == 2) {
                    gmPlyEnd = gmPlyElapsedMs >= config.gameOverTime * 1000
                        || round.maxMatchCount() >= config.gameOverFrequency;
                    strEnd = config.gameOverFrequency + "次 | " + config.gameOverTime + "s";
                } else {
                    strEnd = "";
                    gmPlyEnd = false;
                }
                // 判断游戏是否结束
                if (gmPlyEnd) {
                    // Final figures are clamped for display: frequency 10 with 11 matches shows
                    // 10, and in time models the time is capped at the limit.
                    final int roundHit = Math.min(round.maxMatchCount(), config.gameOverFrequency);
                    final long roundTime = config.gameOverModel == 1 ? gmPlyElapsedMs
                            : Math.min(gmPlyElapsedMs, config.gameOverTime * 1000L);
                    final long roundEd = config.gameOverModel == 0 || config.gameOverModel == 2
                            ? config.gameOverTime * 1000L : 0;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            roundAdapter.notifyDataSetChanged();
                            updateTimeDisplay(GameState.Game, roundHit, roundTime, roundEd);
                        }
                    });
                    strEnd = String.format(Locale.ENGLISH, "游戏结束[%d]:%dms   %s  mplytms:%dms", config.gameOverModel, gmPlyElapsedMs, strEnd, roundEd);
                    // 结束，设备处于常态。
                    beginRoundWith(2, GameConfigs.findLightByLevel(0), 0, new DoneCallback() {
                        @Override public void onDone() {
                            broadcastCommand(null);
                        }
                    });

                    // Clearing the round lets the next Game entry build a fresh one; the session
                    // loop below still runs for the finished round in this tick, since it works on
                    // the local round.
                    currentRound = null;

                    // roundIndex + 1 counts the round just finished.
                    if (round.roundIndex + 1 >= config.gameRounds) {
                        // roundIndex 2 with gameRounds 3 gives 3 >= 3, so play moves to Nil, where
                        // advanceClock does nothing more while the timer thread keeps ticking.
                        strEnd = String.format(Locale.ENGLISH, "游戏结束: %d == %d 轮", rounds.size(), config.gameRounds);
                        // 游戏结束，设置成常态模式。
                        setState(GameState.Nil);
                    } else {
                        // 清除超时回调
                        mainHandler.removeCallbacks(timeoutRunnable);
                        // Removing the timeout just before means the 800 ms end-of-round callback
                        // does not run in this branch; setState(Game) after the sleep broadcasts
                        // the null colour instead.
                        setState(GameState.Sleep);
                    }
                }
                List<GameItemSet> plyGroups = round.itemSets;
                for (GameItemSet match : plyGroups) {
                    List<PlaySession> pss = match.items;
                    for (PlaySession ps : pss) {
                        // pauseTime 0 marks a session that has just entered Demoing; the first
                        // tick stamps it and the light comes on once more than demoDelayMs has
                        // passed. With demoDelayMs 1500 and a stamp at 10000 ms, the first tick
                        // past 11500 ms lights it.
                        if (ps.mode == GameConfigs.GameState.Demoing) {
                            // 演示等待到达延迟后发光
                            if (ps.pauseTime == 0) {
                                ps.pauseTime = elapsedMs;
                            }
                            if (elapsedMs - ps.pauseTime > Math.max(demoDelayMs, 0)) {
                                ps.pauseTime = elapsedMs;
                                ps.mode = GameConfigs.GameState.DemoEd;

                                // Group mode works within the session's own device list: each
                                // device found gets the mode-2 packet and a command, and only the
                                // one whose address matches the picked name gets a colour and
                                // ring; the others get a null colour and ring 0.
                                if (config.deviceGroup) {
                                    // 分组模式：组内随机一台设备点亮
                                    ps.currentRecord = new PressRecord(ps.pickRandomName(config.deviceRepeat));
                                    String modelStr = String.format(Locale.ENGLISH, "演示发码[%s]", ps.currentRecord.name);
                                    List<String> marks = ps.getDeviceNames();
                                    if (marks != null && marks.size() > 0) {
                                        for (String mark : marks) {
                                            BleDevice device = bleUtil.findDevice(mark);
                                            if (device == null) {
                                                continue;
                                            }
                                            byte[] cmd = LummicDevice.buildSetModeCommand(2);
                                            device.writeData(cmd, 100);
                                            ColorOption workColor = null;
                                            int ring = 0;
                                            if (device.getAddress().equals(ps.currentRecord.name)) {
                                                workColor = ps.pickRandomColor();
                                                ring = ps.getRingValue();
                                            }
                                            byte[] bs = LummicDevice.buildCommand(1, 1, 1, 2, workColor, ring);
                                            device.writeData(bs, 100);
                                        }
                                    }

                                } else {// 单人模式，随机

                                    new StringBuilder().append("onGmPlayFountion: ").append("随机前:").append(usedNames.size())
                                            .append("  bRepeat:").append(config.deviceRepeat);

                                    String randName;
                                    // repeatDevice keeps drawing until it finds a name not yet in
                                    // usedNames, or takes any name once every device is used.
                                    if (config.deviceRepeat) {
                                        do {
                                            randName = pickRandomDevice();
                                        } while (usedNames.contains(randName) && !usedNames.containsAll(deviceNames));
                                    } else {
                                        // Non-repeat picks from all devices minus the last
                                        // correctly hit one and minus usedNames. Devices A, B, C
                                        // with A last hit and B used leave only C; with B and C
                                        // used the list is empty and A is taken again; if nothing
                                        // was hit yet either, randName stays null.
                                        List<String> randNames = new ArrayList<>(deviceNames);
                                        // 移除最后使用的设备
                                        if (lastTouchedName != null) {
                                            randNames.remove(lastTouchedName);
                                        }
                                        // 移除已经选过的设备
                                        for (String record : usedNames) {
                                            randNames.remove(record);
                                        }
                                        randName = pickRandomDeviceFrom(randNames);
                                        if (randName == null && lastTouchedName != null) {
                                            randName = lastTouchedName;
                                        }
                                    }
                                    ps.currentRecord = new PressRecord(randName);
                                    // Each address is added once, so this path puts no duplicates
                                    // into usedNames.
                                    if (!usedNames.contains(ps.currentRecord.name)) {
                                        usedNames.add(ps.currentRecord.name); // 记录使用设备
                                    }
                                    new StringBuilder().append("onGmPlayFountion: ").append("随机后:").append(usedNames.size());

                                    String modelStr = String.format(Locale.ENGLISH, "演示发码[%s]", ps.getDeviceName());

                                    // Single mode lights only the picked device: the mode-2 packet
                                    // first, then a colour and ring taken from the session.
                                    BleDevice device = bleUtil.findDevice(ps.currentRecord.name);
                                    if (device != null) {
                                        byte[] cmd = LummicDevice.buildSetModeCommand(2);
                                        device.writeData(cmd, 100);
                                        byte[] bs = LummicDevice.buildCommand(1, 1, 0, 0, ps.pickRandomColor(), ps.getRingValue());
                                        device.writeData(bs, 100);
                                    }
                                }
                            }
                        } else if (ps.mode == GameConfigs.GameState.DemoEd) {
                            // 演示发光结束，进入正常游戏模式
                            if (ps.elapsed == 0)
                                ps.elapsed = elapsedMs;
                            // DemoEd turns into Game after more than 200 ms of elapsed time unless
                            // onNotify did it earlier; ps.elapsed is the stamp for that wait.
                            if (elapsedMs - ps.elapsed > 200) {
                                ps.elapsed = elapsedMs;
                                ps.setMode(GameConfigs.GameState.Game);
                            }

                        } else if (ps.mode == GameConfigs.GameState.Game) {

                            // 定时灭灯模式：超时后灭灯并重新演示
                            if (config.lighting0ffMode == 1) {
                                // Timed light-off: endTime is stamped when 0 and re-stamped at
                                // each timeout, so with lighting0ffTime 2.5 the device is turned
                                // off 2500 ms after the stamp, its name is released in single mode
                                // and the session returns to Demoing. The next limit counts from
                                // that timeout, demo time included.
                                if (ps.endTime == 0)
                                    ps.endTime = elapsedMs;
                                long limitTime = (long) (config.lighting0ffTime * 1000);
                                if (elapsedMs - ps.endTime >= limitTime) {
                                    ps.endTime = elapsedMs;
                                    BleDevice device = bleUtil.findDevice(ps.currentRecord.name);
                                    if (device != null) {
                                        byte[] cmd = LummicDevice.buildCommand(1, 1, 0, 0, null, 0);
                                        device.writeData(cmd, 100);
                                    }
                                    if (!config.deviceGroup) {
                                        usedNames.remove(ps.currentRecord.name);
                                    }
                                    ps.setMode(GameConfigs.GameState.Demoing);
                                }
                            } else {
                                // Outside timed mode endTime stays 0, so the first tick in timed
                                // mode starts a fresh count.
                                ps.endTime = 0;
                            }
                        }

                        // Zeroing elapsed whenever the session is not in DemoEd makes each DemoEd
                        // stay start its 200 ms wait from its own first tick.
                        if (ps.mode != GameConfigs.GameState.DemoEd) {
                            ps.elapsed = 0;
                        }
                    }
                }
            }
        }
    }

    /** 填充历史记录 */
    private void fillHistoryRecord() {
        // Called at the start of each TimerThread run. gmDurtms is later overwritten on every Game
        // tick in whole seconds, and list is filled by syncHistory.
        historyRecord.gmType = config.getGameModel();
        historyRecord.gmName = config.getDisplayName(ActGmRandom.this);
        historyRecord.gmTmieMs = System.currentTimeMillis();
        historyRecord.gmDurtms = 0;
        historyRecord.gmCount = config.gameRounds;
        historyRecord.gmPlyCnt = config.getPlayerCount();
        historyRecord.list = null;
    }

    // 向所有已管理设备广播指定颜色指令
    private void broadcastCommand(ColorOption colorOption) {
        // Each device found gets the colour command first and the mode-2 packet second;
        // setState(Game) and the end-of-round callback pass a null colour.
        byte[] cmd = LummicDevice.buildSetModeCommand(2);

        for (String name : deviceNames) {
            BleDevice device = bleUtil.findDevice(name);
            if (device == null) {
                continue;
            }

            byte[] theCmd = LummicDevice.buildCommand(1, 1, 1, 2, colorOption, 0);
            device.writeData(theCmd, 100);
            device.writeData(cmd, 100);
        }
    }

    // 向所有已管理设备发送灭灯指令
    private void sendOffCommand() {
        // Same loop as broadcastCommand, but the mode-2 packet goes before a command with a null
        // colour.
        byte[] cmd = LummicDevice.buildSetModeCommand(2);
        for (String name : deviceNames) {
            BleDevice device = bleUtil.findDevice(name);
            if (device != null) {
                byte[] offCmd = LummicDevice.buildCommand(1, 1, 0, 2, null, 0);
                device.writeData(cmd, 100);
                device.writeData(offCmd, 100);
            }
        }
    }

    /**
     * A selected playBtn means paused: TimerThread skips ticks while it is selected, onCount does
     * not score hits, and the restart button is shown only in that state.
     */
    private void setPlayState(boolean isStop) {
        playBtn.setSel(isStop);
        restartBtn.setVisibility(playBtn.getSel() ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the full-screen start panel; advanceClock and onCount call it through posted
     * runnables so it runs on the main thread.
     */
    private void setStartPanelVisible(boolean visible) {
        startPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** 倒计时显示 */
    private void updateCountdown(long num) {
        // A positive count updates the showing popup or creates one; zero or less dismisses it,
        // and the popup's dismiss listener re-enables the restart and play buttons.
        if (num > 0) {
            if (countdownPopup != null && countdownPopup.isShowing()) {
                if (popupCountText != null) {
                    popupCountText.setText("" + num);
                }
            } else {
                showCountdownPopup(num);
            }

        } else {
            if (countdownPopup != null) {
                countdownPopup.dismiss();
            }
        }
    }

    /** 同步历史记录 */
    private void syncHistory(List<GameRound> drs) {
        // A null or empty list saves nothing. One ThirdBean is built per item set of each round,
        // tagged with the set's index inside its own round, and each session becomes an AreasBean
        // with its right and wrong counts and average time.
        if (drs == null || drs.isEmpty()) {
            return;
        }
        List<FirstBean.SecondBean.ThirdBean> recs = new ArrayList<>();
        boolean isNOTouch = true;
        for (GameRound round : drs) {
            List<GameItemSet> gps = round.itemSets;
            for (GameItemSet match : gps) {
                List<FirstBean.SecondBean.ThirdBean.AreasBean> areas = new ArrayList<>();
                for (PlaySession ps : match.items) {
                    FirstBean.SecondBean.ThirdBean.AreasBean area = new FirstBean.SecondBean.ThirdBean.AreasBean();
                    area.dType = 0;
                    area.markCl = ps.device.markColor;
                    area.gmPlyName = ps.getDeviceName();
                    area.gmOkCount = ps.rightCount;
                    area.gmErCount = ps.wrongCount;
                    area.gmAckSped = ps.getAverageTime();
                    if (area.gmOkCount + area.gmErCount > 0) {
                        isNOTouch = false;
                    }
                    areas.add(area);
                }
                recs.add(new FirstBean.SecondBean.ThirdBean(gps.indexOf(match), areas));
            }
        }
        // Saving needs at least one bean, a nonzero gmDurtms and some session with a right or
        // wrong count, so a run with no presses or under one second of play is not saved.
        // saveHistoryRecord receives the whole rounds list on each call.
        if (!recs.isEmpty()
                && historyRecord.gmDurtms != 0
                && !isNOTouch) {
            historyRecord.list = recs;
            PlayerStore.getInstance().saveHistoryRecord(ApiClient.userInfo.getUserId(), historyRecord);
        } else {
            new StringBuilder().append("onSyncHistoryRecord:  list.size:").append(recs.size()).append("   gmDurtms:")
                    .append(historyRecord.gmDurtms).append("ms   isNoTouch:").append(isNOTouch);
        }
    }

    /** 玩家配对  界面更新 */
    private void refreshPairAdapter() {
        // Called from onResume so the pairing grid reflects config.playerGpConfigs whenever the
        // activity returns.
        RdmPairAdapter2 adapter = pairAdapter;
        adapter.setItems(config.playerGpConfigs);
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示游戏轮次信息
     *
     * 格式：当前/总数\n单位
     *
     * @param gmRunCount 当前轮次
     * @param gmPlyCount 总轮次
     */
    private void showRoundCount(int gmRunCount, int gmPlyCount) {
        // Builds current/total, a line break and the unit, in three sizes. For 2 of 5 and a
        // one-character unit the slash sits at 1 and the unit at 4, so [0,1) gets 0.55, [1,4) gets
        // 0.4 and [4,5) gets 0.23, with the middle part drawn in 0xAA626262.
        String cntStr = new StringBuilder()
                .append(gmRunCount)
                .toString();
        String allStr = new StringBuilder()
                .append(gmPlyCount)
                .toString();
        String unitStr = getString(R.string.gmOvtype_Tos_unitGmCount);
        String srcStr = String.format(Locale.ENGLISH, "%s/%s\n%s", cntStr, allStr, unitStr);

        // The unit is located with indexOf, so the spans rely on the unit text not appearing
        // earlier in the string.
        int firstEdStart = srcStr.indexOf("/");
        int endStart = srcStr.indexOf(unitStr);
        int len = srcStr.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(srcStr);
        // 当前
        builder.setSpan(new RelativeSizeSpan(0.55f), 0, firstEdStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //  总数
        builder.setSpan(new RelativeSizeSpan(0.4f), firstEdStart, endStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 单位
        builder.setSpan(new RelativeSizeSpan(0.23f), endStart, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(COLOR_DARK_TEXT), 0, firstEdStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xAA626262), firstEdStart, endStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(COLOR_DARK_TEXT), endStart, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        countText.setText(builder);
    }

    /** 重置游戏运行参数 */
    private void resetGame() {
        // Runs on the timer thread at the start of each run: every marker returns to 0, so
        // advanceClock treats the next TmSec, Sleep and session stamps as fresh. rounds is not
        // cleared here; the restart click clears it before a new thread starts. Display updates
        // are posted because this is off the main thread.
        elapsedMs = 0;
        tmSecStartMs = 0;
        lastTickMs = 0;
        sleepLastTickMs = 0;
        sleepStartMs = 0;
        lastUiUpdateMs = 0;
        tmSecElapsedMs = 0;
        touchState = TOUCH_State_None;

        usedNames.clear();
        currentRound = null;
        lastTouchedName = null;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTimeDisplay(GameState.Nil, 0, 0, 0);
                showRoundCount(rounds.size(), config.gameRounds);
            }
        });
    }

    /** 显示倒计时弹窗 */
    private void showCountdownPopup(long num) {
        // The popup is a square 40% of the shorter screen side with text 70% of that: on 1080 x
        // 1920 it is 432 px with 302.4 px text. Play and restart are disabled until the popup is
        // dismissed.
        FrameLayout popLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        popupCountText = ViewFactory.createTextView(this, popLayout, "" + num, Color.WHITE, 0, null);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float popSize = Math.min(screenWidth, screenHeight) * 0.4f;
        AppUtils.setFrameMargins(0, 0, popSize, popSize, popupCountText);
        popupCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * popSize);
        AppUtils.setRoundBackground(Integer.MIN_VALUE, (int) (0.04f * popSize), 0xFF012F60, 0.5f * popSize, popupCountText);
        restartBtn.setEnable(false);
        playBtn.setEnable(false);
        if (countdownPopup != null && countdownPopup.isShowing()) {
            countdownPopup.dismiss();
        }
        int size = (int) popSize;
        // topBar covers the whole screen after onSizeChanged, so the drop-down is shifted up by
        // screenHeight and back down by (screenHeight - popSize) / 2: on 1920 px that is -1920 +
        // 744 = -1176, with x offset (1080 - 432) / 2 = 324.
        countdownPopup = new PopupWindow(popLayout, size, size);
        countdownPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        countdownPopup.setFocusable(false);
        countdownPopup.setOutsideTouchable(false);
        countdownPopup.update();
        countdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restartBtn.setEnable(true);
                playBtn.setEnable(true);
            }
        });
        // 在屏幕中央显示
        countdownPopup.showAsDropDown(topBar,
                (int) (screenWidth - popSize) / 2,
                (int) (-screenHeight + (screenHeight - popSize) / 2.0f));
    }

    /** 启动计时器线程 */
    private void startTimerThread() {
        // Stopping first means each call ends with a new thread, which re-runs fillHistoryRecord,
        // resetGame and the choice of first state; pairing comes up only on the first run because
        // that run clears pairPending.
        stopTimerThread();
        if (timerThread == null) {
            timerThread = new TimerThread();
            timerThread.start();
        }
    }

    /** 停止计时器线程 */
    private void stopTimerThread() {
        // Sets the flag and interrupts the 10 ms sleep without waiting; the old thread leaves its
        // loop and still runs syncHistory afterwards.
        if (timerThread != null) {
            timerThread.stopped = true;
            timerThread.interrupt();  // 中断线程的睡眠
            timerThread = null;       // 清空引用，避免重复启动
        }
    }

    /**
     * values 为空时返回 -1，否则返回发送结果
     */
    private int sendPacket(BleDevice device, byte[] values) {
        // Callers check device for null before calling; this guards only values. The write passes
        // 200 where other writes pass 100, and the bytes are dumped through AppUtils.
        if (values == null) {
            return -1;
        }

        int result = device.writeData(values, 200);

        AppUtils.formatBytesDump("发码:" + result, true, values, values.length);
        return result;
    }

    private boolean isGameState() {
        return state == GameState.Game;
    }

    /**
     * An empty or null playerName falls back to the default string resource.
     */
    private String getPlayerName() {
        return TextUtils.isEmpty(config.playerName)
                ? getString(R.string.ActGm_playerDefalut) : config.playerName;
    }

    @Override
    public void onScanUpdated(BleDevice device) {
    }

    /**
     * 向所有设备发送闪烁指令，超时（mode*400ms）后回调
     *
     * @param mode 闪烁参数，至少为 1
     * @param callback 超时后回调
     */
    public final void startRound(int mode, DoneCallback callback) {
        // One callback is pending at a time: a second call replaces pendingCallback and restarts
        // the timeout, so the first callback never runs. A mode below 1 becomes 1, so the shortest
        // wait is 400 ms; mode 2 waits 800 ms.
        pendingCallback = callback;
        mode = Math.max(1, mode);

        ColorOption color = GameConfigs.findLightByLevel(0);
        for (String name : deviceNames) {
            BleDevice dev = bleUtil.findDevice(name);
            if (dev != null) {
                byte[] cmd = LummicDevice.buildCommand(1, 2, mode, 2, color, 0);
                dev.writeData(cmd, 100);
            }
        }

        // 设置超时定时器
        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.postDelayed(timeoutRunnable, mode * 400);
    }

    /**
     * 向所有设备发送指定颜色的闪烁指令，超时（mode*400ms）后回调
     *
     * @param mode 闪烁参数，至少为 1
     * @param callback 超时后回调
     */
    public final void beginRoundWith(int mode, ColorOption color, int ring, DoneCallback callback) {
        // Same as startRound except the caller supplies colour and ring; the end of each round
        // uses it with mode 2 and the level-0 colour.
        pendingCallback = callback;
        mode = Math.max(1, mode);

        for (String name : deviceNames) {
            BleDevice dev = bleUtil.findDevice(name);
            if (dev != null) {
                byte[] cmd = LummicDevice.buildCommand(1, 2, mode, 2, color, ring);
                dev.writeData(cmd, 100);
            }
        }

        // 设置超时定时器
        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.postDelayed(timeoutRunnable, mode * 400);
    }

    /**
     * 处理设备通知：收到 03 51 00 时，演示结束的设备进入游戏状态
     */
    @Override
    public void onNotify(BleDevice device, byte[] notify) {
        // Notifications outside Game, with no round, or of any other shape are dropped. A match
        // moves each session whose current target is this device from DemoEd to Game ahead of the
        // 200 ms wait in advanceClock.
        if (notify == null || notify.length == 0) {
            return;
        }
        //只有游戏状态才进行判定。
        if (state != GameState.Game) {
            return;
        }
        boolean isStop = notify.length == 3
                && (notify[0] & 0xFF) == 3
                && (notify[1] & 0xFF) == LummicDevice.HEADER_CMD
                && (notify[2] & 0xFF) == 0x00;

        GameRound round = currentRound;
        if (round == null || !isStop) {
            return;
        }
        List<GameItemSet> plyGroups = round.itemSets;
        for (GameItemSet match : plyGroups) {
            List<PlaySession> pss = match.items;
            for (PlaySession ps : pss) {
                if (ps.currentRecord == null) {
                    continue;
                }
                if (device.getAddress().equals(ps.currentRecord.name)
                        && ps.mode == GameConfigs.GameState.DemoEd) {
                    ps.setMode(GameConfigs.GameState.Game);
                }
            }
        }
    }

    /** 设备拍击状态回调 */
    @Override
    public void onCount(BleDevice device, int count) {
        // One event feeds two steps: the starting hit in Touch mode, then scoring within the
        // current round.
        if (device == null) {
            return;
        }

        // count 2 is the value accepted as a hit both here and in scoring below.
        if (state == GameState.Touch && touchState == TOUCH_State_Toucked && count == 2) {
            // 检测到拍击，进入倒计时
            touchState = TOUCH_State_Done;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setStartPanelVisible(false);
                }
            });
            // setState(TmSec) zeroes tmSecStartMs, so the countdown starts on the next nonzero
            // tick. The event then goes on to scoring, where currentRound is still null before the
            // first round and the method returns.
            setState(GameState.TmSec);
        }

        final GameRound round = currentRound;
        PlaySession ps = null;
        if (round != null) {
            // findHitSession looks up the session for this address under the group setting; no
            // round, no session, or a session without a target ends handling.
            ps = round.findHitSession(config.deviceGroup, device.getAddress());
        }
        if (ps == null || ps.currentRecord == null) {
            new StringBuilder().append("onlxBleDevRfSteCbk: ").append(count);
            return;
        }
        String modelStr = String.format(Locale.ENGLISH, "收到数据 : 游戏状态[%b]  数据:%d  ev:%s", playBtn.getSel(), count, state);

        long ev = System.currentTimeMillis();
        // onStateChanged stores the device that reached state Ed. Events from that same object
        // are ignored for 2 s, after which the marker is cleared.
        if (device == lastEdDevice) {
            // A device that reached Ed at t and reports at t + 1.5 s is ignored; its first report
            // after t + 2 s clears the marker and is scored normally.
            if (ev - lastEdTime < 2000) {
                return;
            } else {
                lastEdTime = 0;
                lastEdDevice = null;
            }
        }

        long thtime;        // 反应时间
        // Scoring needs Game state, a session in game mode, play not paused and count 2.
        if (isGameState() && ps.isGameMode()
            && !playBtn.getSel() && count == 2) {
            ev = System.currentTimeMillis();
            // Per-device debounce: a report less than 200 ms after the last accepted one is
            // dropped, so two reports 150 ms apart count once.
            if ((ev - device.parser.lastTimestamp) > 200) {
                device.parser.lastTimestamp = ev;
                long roundElapsed = elapsedMs - round.startTime;
                // Reaction time is round time minus ps.startTime, which each accepted hit moves
                // forward: a hit at 6100 ms after one at 5200 ms gives 900 ms, and 6100 becomes
                // the new reference.
                thtime = roundElapsed - ps.startTime;
                ps.startTime = roundElapsed;

                // When recordHit returns 0 a copy of the current target record is appended to the
                // session's records.
                int hit = ps.recordHit(config.deviceGroup, device.getAddress(), thtime);
                if (hit == 0) {
                    ps.addRecord(new PressRecord(ps.currentRecord));
                }

                modelStr = String.format(Locale.ENGLISH, "游戏判定[%s]: thCnt:%-3d  %3s %-3d 反应时间:%-5d",
                        ps.getDeviceName(), ps.matchCount, ps.currentRecord.pressed ? "OK" : "ERR", ps.records.size(), thtime);

                // The counts are captured as finals for the posted runnable, which refreshes the
                // counter and the round list on the main thread.
                final int roundCount = rounds.size();
                final int roundFounc = config.gameRounds;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRoundCount(roundCount, roundFounc);
                        roundAdapter.notifyDataSetChanged();
                    }
                });

                int ring = 0;
                // competitiveMode uid selects how a correct hit resets lights: 1 waits until every
                // session has been pressed at least once and then turns all targets off and
                // restarts them, 2 does that on any correct hit, and any other value handles only
                // the hit session.
                int mode = config.competitiveMode.uid;
                if (mode == 1) {
                    if (ps.currentRecord.pressed) {
                        // The chained assignment stores the address both as lastTouchedName, which
                        // non-repeat picking excludes, and as the session device's defaultName.
                        ps.device.defaultName = lastTouchedName = device.getAddress();

                        boolean allEd = round.allEverPressed();
                        // The ring goes out only when hitVoc is on and this hit completed the set;
                        // otherwise the off command carries ring 0.
                        if (config.hitVoc && allEd) {
                            ring = config.lightOffRing.uid;
                        }
                        device.writeData(LummicDevice.buildCommand(1, 1, 0, 0, null, ring), 100);
                        new StringBuilder().append("onlxBleDevRfSteCbk: ").append(round.countEverPressed()).append("/").append(round.countSessions());

                        // After a full set the non-group pool is emptied and each session's
                        // current device gets an off command before all sessions return to
                        // Demoing, so new targets are drawn from all devices again, minus
                        // lastTouchedName in non-repeat picking.
                        if (allEd) {
                            if (!config.deviceGroup) {
                                usedNames.clear();
                            }

                            // 关灯
                            for (GameItemSet gp : round.itemSets) {
                                for (PlaySession pss : gp.items) {
                                    PressRecord rd = pss.currentRecord;
                                    if (rd != null && rd.name != null) {
                                        BleDevice devs = bleUtil.findDevice(rd.name);
                                        byte[] cmd = LummicDevice.buildCommand(1, 1, 0, 0, null, 0);
                                        if (devs != null) {
                                            devs.writeData(cmd, 100);
                                        }
                                    }
                                    pss.setMode(GameConfigs.GameState.Demoing);
                                }
                            }
                        }
                    }
                }
                else if (mode == 2) {
                    if (ps.currentRecord.pressed) {
                        // Mode 2 rings on each correct hit when hitVoc is on, then resets all
                        // sessions at once.
                        if (config.hitVoc) {
                            ring = config.lightOffRing.uid;
                        }
                        device.writeData(LummicDevice.buildCommand(1, 1, 0, 0, null, ring), 100);

                        ps.device.defaultName = lastTouchedName = device.getAddress();
                        if (!config.deviceGroup) {
                            usedNames.clear();
                        }

                        // 关灯
                        for (GameItemSet gp : round.itemSets) {
                            for (PlaySession pss : gp.items) {
                                PressRecord rd = pss.currentRecord;
                                if (rd != null && rd.name != null) {
                                    BleDevice devs = bleUtil.findDevice(rd.name);
                                    byte[] cmd = LummicDevice.buildCommand(1, 1, 0, 0, null, 0);
                                    if (devs != null) {
                                        devs.writeData(cmd, 100);
                                    }
                                }
                                pss.setMode(GameConfigs.GameState.Demoing);
                            }
                        }
                    }

                } else {
                    // The off command goes out for any accepted press, right or wrong, with the
                    // configured ring when hitVoc is on; only a correct press frees the address
                    // and sends this one session back to Demoing.
                    int colorModel = config.hitVoc ? config.lightOffRing.uid : ring;
                    device.writeData(LummicDevice.buildCommand(1, 1, 0, 0, null, colorModel), 100);

                    if (ps.currentRecord.pressed) {
                        ps.device.defaultName = lastTouchedName = device.getAddress();

                        if (!config.deviceGroup) {
                            usedNames.remove(device.getAddress());
                        }
                        ps.setMode(GameConfigs.GameState.Demoing);
                        new StringBuilder().append("onlxBleDevRfSteCbk: ").append("修改状态 新增").append("  maxList:").append(usedNames.size());
                    }
                }
                // History is re-saved after each accepted press with the full rounds list.
                syncHistory(rounds);
            }
        }
    }

    @Override
    public void onSetup() {
        // 获取传入的蓝牙设备地址和游戏配置
        Intent intent = getIntent();
        // A missing extra selects the TmSec start.
        touchBegin = intent.getBooleanExtra(EXTRA_TOUCH_BEGIN, false);

        ArrayList<String> devAddrs = intent.getStringArrayListExtra(EXTRA_DEV_LIST);
        // deviceNames is refilled from the Intent; with no list it stays empty and the loops over
        // deviceNames send nothing.
        deviceNames.clear();
        if (devAddrs != null && devAddrs.size() > 0) {
            deviceNames.addAll(devAddrs);
        }
        new StringBuilder().append("onInitView: ").append(devAddrs);
        String jsonBean = intent.getStringExtra(EXTRA_GM_CONFIG);
        // A null or malformed config string throws inside the try and is swallowed, leaving config
        // as constructed or partly parsed.
        try {
            JSONObject json = new JSONObject(jsonBean);

            int code = config.parseJson(json);
            String.format(Locale.ENGLISH, "onInitView src: [%d]:%s", code, jsonBean);
            String.format(Locale.ENGLISH, "onInitView  dc: [%d]:%s", code, config.toJson().toString());
        } catch (Exception e) {
        }

        // Group mode hands out addresses in order by each entry's devCount: five addresses over
        // entries of 2, 2 and 2 give two, two and one; entries past the end get none.
        if (config.deviceGroup) {
            // 按每组设备数量依次分配设备地址
            int addrIndex = 0;
            for (PlayerGroup2 grp : config.playerGpConfigs) {
                for (PianoDevice pDevice : grp.items) {
                    pDevice.macs.clear();
                    for (int i = 0; i < pDevice.devCount; i++) {
                        if (addrIndex < deviceNames.size()) {
                            pDevice.macs.add(deviceNames.get(addrIndex));
                            addrIndex++;
                        }
                    }
                    new StringBuilder().append("onInitView Groud: ").append(pDevice.devCount).append("  ").append(pDevice.macs.size());
                }
            }
        }

        // 创建顶部管理容器 --------------------
        topBar = getMainView(0);
        topBar.setVisibility(View.VISIBLE);
        topBar.setBackgroundColor(0xFFF2F2F2);
        titleText = ViewFactory.createTextView(this, topBar, getString(R.string.GmInFo_tle_Random),
                COLOR_DARK_TEXT, 0, null);
        // 创建返回按钮
        backBtn = ViewFactory.createImage(this, topBar, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        // Shown only in Pair state by setState; clicking it starts Touch or TmSec.
        pairCompleteText = ViewFactory.createTextButton(this, topBar,
                getString(R.string.Answer_pairComplete), COLOR_DARK_TEXT,
                0x80626262, 0, this);
        pairCompleteText.setMaxLines(2);
        pairCompleteText.setEllipsize(TextUtils.TruncateAt.END);

        // ========== 中央功能区 ==========
        centerPanel = ViewFactory.createFrame(this, topBar, 0);

        // 计时文本
        timeText = ViewFactory.createTextView(this, centerPanel, "00:00.00", COLOR_DARK_TEXT, 0, null);

        // 创建扇形进度
        sectorSlider = lxSectorSldV.create(this, centerPanel, 0, getSectorStartAngle(), getSectorSweepAngle());
        sectorSlider.setColors(0xAA999999, 0xFF49A2E7, Color.WHITE);

        // 状态文本
        stateText = ViewFactory.createTextView(this, centerPanel, null, COLOR_DARK_TEXT, 0, null);
        roundCountText = ViewFactory.createTextView(this, centerPanel, null, COLOR_DARK_TEXT, 0, null);
        // 轮次显示
        countText = ViewFactory.createTextView(this, centerPanel, null, COLOR_DARK_TEXT, 0, null);
        tipText = ViewFactory.createTextView(this, centerPanel, getPlayerName(), COLOR_DARK_TEXT, 0, null);
        tipText.setBackgroundColor(0xFFFF0000);

        tipText.setVisibility(View.GONE);
        // The hit counter under the time is hidden in model 0, which ends on time alone.
        roundCountText.setVisibility(config.gameOverModel != 0 ? View.VISIBLE : View.GONE);

        // 重新开始按钮
        restartBtn = ViewFactory.createToggleImage(this, centerPanel, false, R.mipmap.ic_restart_nor, R.mipmap.ic_restart_sel, true, this);

        // 暂停按钮
        playBtn = ViewFactory.createToggleImage(this, centerPanel, false, R.mipmap.ic_pasuer_nor, R.mipmap.ic_start_nor, true, this);
        // Starts unpaused with the restart button hidden.
        setPlayState(false);

        // 轮次列表初始化
        roundAdapter = new RoundListAdapter(this, rounds);
        roundList = new ListView(this);
        roundList.setBackgroundColor(0x00000000);
        centerPanel.addView(roundList);
        roundList.setAdapter(roundAdapter);
        roundList.setDivider(new ColorDrawable(Color.TRANSPARENT));

        // 创建开始容器
        startPanel = ViewFactory.createClickFrame(this, topBar, 0, this);
        startImage = ViewFactory.createImageView(this, startPanel, 0, true);
        setStartPanelVisible(false);
        Glide.with(this)
                .load(R.mipmap.start_on_hit)
                .into(startImage);

        // pairPanel is created and assigned inside the argument list, so pairTipText is added to
        // it as its first child.
        pairTipText = ViewFactory.createTextView(this, pairPanel = ViewFactory.createFrame(this, topBar, 0),
                getString(R.string.Answer_pairTipTxt), COLOR_DARK_TEXT, -1, null);
        pairRecycler = new RecyclerView(this);
        pairPanel.addView(pairRecycler);
        pairAdapter = new RdmPairAdapter2(this, pairRecycler, 1, COLOR_DARK_TEXT, this);
        pairRecycler.setHasFixedSize(true);

        // The column count comes from the adapter, and SpanSizeLookup decides the span of each
        // position.
        GridLayoutManager layoutManager = new GridLayoutManager(this, pairAdapter.getSpanCount());
        layoutManager.setSpanSizeLookup(new SpanSizeLookup(pairAdapter, layoutManager));

        pairRecycler.setLayoutManager(layoutManager);
        pairRecycler.setAdapter(pairAdapter);
    }

    // 布局完成后计算尺寸
    @Override
    public void onSizeChanged(float width, float height) {

        // ---------- 组件位置信息 ----------
        float topBarH = height * 0.065f; //顶部有效高度
        // Sizes derive from the view: on 1080 x 1920, topBarH is 124.8, textIcoW 270 and textBarH
        // 37.44.
        float textIcoW = Math.min(width, height) * 0.25f;
        float textBarH = topBarH * 0.3f; //文字与边距大小

        // topBar, centerPanel, startPanel and startImage all cover the whole view; the rest is
        // positioned inside them.
        ViewFactory.setViewBounds(0, 0, width, height, topBar);
        ViewFactory.setViewBounds(0, 0, width, height, centerPanel);
        ViewFactory.setViewBounds(0, 0, width, height, startPanel);
        ViewFactory.setViewBounds(0, 0, width, height, startImage);
        ViewFactory.setViewBounds(0, 0, width, topBarH, titleText);
        ViewFactory.setViewBounds(0, 0, topBarH, topBarH, backBtn);

        float contentTop = topBarH + 0f;
        pairCompleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBarH);
        // 配对完成按钮宽度限制在 [topBarH, topBarH*2]
        float completeW = AppUtils.measureTextWidth(pairCompleteText);
        // With topBarH 124.8 a measured width of 80 becomes 124.8 and one of 300 becomes 249.6.
        if (completeW < topBarH) {
            completeW = topBarH;
        } else if (completeW > topBarH * 2.0f) {
            completeW = topBarH * 2.0f;
        }
        ViewFactory.setViewBounds(width - completeW, 0, completeW, topBarH, pairCompleteText);
        int textExPadding = (int) completeW;
        // Padding both sides by the button width keeps the title centred and clear of the button
        // and the back icon.
        titleText.setPadding(textExPadding, 0, textExPadding, 0);

        // 中心组件尺寸
        float centerUnitSize = Math.min(width, height) * 0.45f;
        float centerRdmTextH = centerUnitSize * 0.2f; //中间文本的高度
        float centerLineH = centerUnitSize * 0.3f;
        float rdiu = centerUnitSize / 2.0f;
        double tipRdiuSq = Math.pow(rdiu - 0.07f * centerUnitSize, 2.0);
        float halfTextH = centerRdmTextH * 0.5f;
        // centerTipW is the chord of a circle of radius rdiu - 0.07 * centerUnitSize at distance
        // halfTextH + centerLineH / 2 from its centre, so stateText fits inside the dial. On 1080
        // x 1920: centerUnitSize 486, radius 208.98, distance 121.5, width about 340.
        float centerTipW = (float) Math.sqrt(tipRdiuSq - Math.pow(halfTextH + centerLineH * 0.5f, 2.0)) * 2.0f;
        float stateH = centerLineH * 0.8f;

        sectorSize = centerUnitSize;

        float sectorX = (width - centerUnitSize) / 2.0f;
        ViewFactory.setViewBounds(sectorX, contentTop, centerUnitSize, centerUnitSize, sectorSlider);

        // 状态文本位置
        float centerY = rdiu + contentTop;
        float timeY = centerY - halfTextH;
        ViewFactory.setViewBounds((width - centerTipW) / 2.0f, timeY - stateH, centerTipW, stateH, stateText);

        //时间。
        ViewFactory.setViewBounds(sectorX, timeY, centerUnitSize, centerRdmTextH, timeText);
        ViewFactory.setViewBounds(sectorX, timeY + centerRdmTextH, centerUnitSize, centerRdmTextH, roundCountText);

        // 轮次圆形，位于扇形中心右上方约 15° 方向
        float counterSize = Math.min(width, height) * 0.2f;
        float halfUnit = centerUnitSize * 0.5f;
        float radius = counterSize * 0.5f;
        double counterDist = halfUnit + radius;
        // The counter circle's centre sits halfUnit + radius from the dial centre, so its edge
        // touches the dial; the negative angle gives a negative sine, placing it above and right.
        // On 1080 x 1920: counterSize 216, radius 108, counterDist 351, left edge about 771, top
        // about 169.
        ViewFactory.setViewBounds((float) (width / 2.0f + Math.cos(-0.26179939560137916) * counterDist) - radius,
                (float) (centerY + counterDist * Math.sin(-0.26179939560137916)) - radius,
                counterSize, counterSize, countText);
        AppUtils.setRoundBackground(0, (int) (centerUnitSize * 0.04f), 0xAA999999, radius, countText);

        float buttonH = 0.055f * height;
        // tipY is halfUnit plus halfUnit * cos(pi/4) below contentTop: 124.8 + 243 + 171.8 = 539.6
        // on 1080 x 1920. The play button sits one buttonH (105.6) above it and restart a further
        // buttonH plus textBarH above that.
        float tipY = contentTop + (halfUnit + Math.abs((float) (halfUnit * Math.cos(Math.PI * 0.25))));
        float contentW = width - textBarH * 2.0f;
        ViewFactory.setViewBounds(textBarH, tipY, contentW, stateH, tipText);
        ViewFactory.setViewBounds(textBarH, tipY - buttonH * 2.0f - textBarH, buttonH, buttonH, restartBtn);
        ViewFactory.setViewBounds(textBarH, tipY - buttonH, buttonH, buttonH, playBtn);

        float listY = tipY + stateH;
        // The item height reaches each RoundViewHolder when it is created; 5 * topBarH is 624 on a
        // 1920 px screen.
        roundAdapter.setItemHeight(5.0f * topBarH);
        ViewFactory.setViewBounds(textBarH, listY, contentW, height - listY - textBarH, roundList);
        int gap = (int) textBarH;
        roundList.setDividerHeight(gap);

        ///文本字体大小
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33f * topBarH);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stateH * 0.3f);
        float bigTextSize = textIcoW * 0.5f;
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        roundCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.4f * centerRdmTextH);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.35f * topBarH);
        pairCompleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBarH);
        pairTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBarH);

        float pairTxtH = topBarH * 2.5f;
        float pairPanelH = height - topBarH;   //配对列表的总体高度。

        ViewFactory.setViewBounds(0, topBarH, width, pairPanelH, pairPanel);
        ViewFactory.setViewBounds(textBarH, 0, contentW, pairTxtH, pairTipText);

        pairAdapter.setGap(gap);
        gridDecoration.setSpacing(gap, gap);
        // Removing before adding keeps a single decoration when onSizeChanged runs more than once.
        pairRecycler.removeItemDecoration(gridDecoration);
        pairRecycler.addItemDecoration(gridDecoration);
        ViewFactory.setViewBounds(textBarH, pairTxtH, contentW, pairPanelH - pairTxtH - textBarH, pairRecycler);

        roundList.setDividerHeight(gap);
        updateTimeDisplay(GameState.Nil, 0, 0, 0);
        // Shows 1 of gameRounds before any round exists; resetGame later replaces it with
        // rounds.size().
        showRoundCount(1, config.gameRounds);
    }

    /**
     * state changes at once on the caller's thread, while visibility changes are posted. The
     * per-state blocks zero the markers advanceClock uses to spot a fresh entry. Entering Game
     * from TmSec or Sleep finds currentRound null, so only usedNames and the lights are reset and
     * advanceClock builds the round.
     */
    public final void setState(final GameState tempState) {
        state = tempState;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pairCompleteText.setVisibility(tempState == GameState.Pair ? View.VISIBLE : View.GONE);
                pairPanel.setVisibility(tempState == GameState.Pair ? View.VISIBLE : View.GONE);
                centerPanel.setVisibility(tempState != GameState.Pair ? View.VISIBLE : View.GONE);
            }
        });
        switch (state) {
            case Game: {
                usedNames.clear();
                broadcastCommand(null);
                if (currentRound != null) {
                    currentRound.setStartTime(elapsedMs);
                    // If setStartTime left startTime at 0, it is set here directly and elapsedTime
                    // restarts at 0.
                    if (currentRound.startTime == 0) {
                        currentRound.startTime = elapsedMs;
                        currentRound.elapsedTime = 0;
                    }
                    new StringBuilder().append("开始游戏:")
                            .append(config.lighting0ffMode == 1 ? "延迟" + config.lighting0ffTime : "拍击")
                            .append("  plyTms:").append(currentRound.startTime);
                }
            } break;
            case Sleep: {
                sleepStartMs = 0;
            } break;
            case Touch: {
                touchState = TOUCH_State_None;
            } break;
            case TmSec: {
                tmSecStartMs = 0;
            } break;
            default: {

            } break;
        }
    }

    /**
     * 显示游戏结果弹窗
     *
     * @param maxLevel 最高等级
     * @param okCount 正确次数
     * @param errCount 错误次数
     */
    public final void showMemoryPopup(int maxLevel, int okCount, int errCount, final ResultCallback callback) {
        // 加载弹窗布局
        final FrameLayout popLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        // Builds a four-row result card: three rows pairing a label with a value for level, right
        // and wrong counts, and a button row whose handlers pass the current resultPopup with
        // index 1 for the over button and 0 for cancel.
        FrameLayout frNew = ViewFactory.createFrame(this, popLayout, -1);

        int newRecordColor = 0xFFE25043;

        TextView textMaxLevel = ViewFactory.createTextButton(this, frNew, "" + maxLevel, newRecordColor, newRecordColor, 0, null);
        TextView textMaxLabel = ViewFactory.createTextButton(this, frNew, getString(R.string.GmMemory_MaxLeveTxt), COLOR_DARK_TEXT, COLOR_DARK_TEXT, 0, null);
        TextView textOkCount = ViewFactory.createTextButton(this, frNew, "" + okCount, COLOR_DARK_TEXT, COLOR_DARK_TEXT, 0, null);
        TextView textOkLabel = ViewFactory.createTextButton(this, frNew, getString(R.string.GmMemory_OkTxt), COLOR_DARK_TEXT, COLOR_DARK_TEXT, 0, null);
        TextView textErrCount = ViewFactory.createTextButton(this, frNew, "" + errCount, COLOR_DARK_TEXT, COLOR_DARK_TEXT, 0, null);
        TextView textErrLabel = ViewFactory.createTextButton(this, frNew, getString(R.string.GmMemory_ErrTxt), COLOR_DARK_TEXT, COLOR_DARK_TEXT, 0, null);

        TextView txtViewOver = ViewFactory.createTextButton(this, frNew, getString(R.string.GmMemory_GmInFoViewOverBtn),
                COLOR_DARK_TEXT, 0x80626262, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onResult(resultPopup, 1);
                        }
                    }
                });
        TextView txtViewCancel = ViewFactory.createTextButton(this, frNew, getString(R.string.GmMemory_GmInFoViewCancelBtn),
                COLOR_DARK_TEXT, 0x80626262, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onResult(resultPopup, 0);
                }
            }
        });
        FrameLayout frNewLine = ViewFactory.createFrame(this, frNew, 0x80666666);
        FrameLayout fVLine = ViewFactory.createFrame(this, frNew, 0x80666666);

        // ---------- 计算弹窗尺寸基准 ----------
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;

        // 行高 = 屏幕高度 × 6%
        float rowH = screenHeight * 0.060f;
        float rowPad = rowH * 0.15f;

        // On 1080 x 1920: rowH 115.2, popW 864, popH 460.8 and halfW 432; rows start at 0, 115.2,
        // 230.4 and 345.6, which fill popH exactly.
        float popW = Math.min(screenWidth, screenHeight) * 0.8f;
        float popH = rowH * 4;
        float halfW = popW * 0.5f;
        float radius = rowH * 0.2f;

        // ---------- 内部布局 ----------
        AppUtils.setFrameMargins(halfW, 0, halfW, rowH, textMaxLevel);
        AppUtils.setFrameMargins(0, 0, halfW, rowH, textMaxLabel);

        float rowY = rowH + 0f;
        AppUtils.setFrameMargins(halfW, rowY, halfW, rowH, textOkCount);
        AppUtils.setFrameMargins(0, rowY, halfW, rowH, textOkLabel);

        rowY += rowH;
        AppUtils.setFrameMargins(halfW, rowY, halfW, rowH, textErrCount);
        AppUtils.setFrameMargins(0, rowY, halfW, rowH, textErrLabel);

        rowY += rowH;
        AppUtils.setFrameMargins(0, rowY, halfW, rowH, txtViewOver);
        AppUtils.setFrameMargins(halfW, rowY, halfW, rowH, txtViewCancel);

        //横线
        float lineY = popH - rowH;
        // The horizontal rule sits at popH - rowH, the top of the button row; the vertical rule
        // splits that row at halfW, inset by rowPad at both ends.
        AppUtils.setFrameMargins(0, lineY, popW, 1, frNewLine);
        //竖线
        AppUtils.setFrameMargins(halfW, lineY + rowPad, 1, rowH - rowPad * 2.0f, fVLine);

        // 字体大小
        textMaxLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH * 0.5f);
        float labelSize = 0.3f * rowH;
        textMaxLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        textOkCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        textOkLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        textErrCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        textErrLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        float btnSize = rowH * 0.33f;
        txtViewOver.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
        txtViewCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);

        // 主体布局尺寸
        AppUtils.setFrameMargins(0, 0, popW, popH, frNew);
        AppUtils.setRoundBackground(Color.WHITE, 1, 0x80666666, radius, frNew);

        // 显示弹窗
        if (resultPopup != null && resultPopup.isShowing()) {
            resultPopup.dismiss();
        }

        // Unlike the countdown popup this one takes focus and accepts outside touches.
        resultPopup = new PopupWindow(popLayout, (int) popW, (int) popH);
        resultPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        resultPopup.setFocusable(true);
        resultPopup.setOutsideTouchable(true);
        resultPopup.update();

        resultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 在屏幕中央显示
        resultPopup.showAsDropDown(topBar,
                (int) (screenWidth - popW) / 2,     // X偏移：居中
                (int) (-screenHeight + (screenHeight - popH) / 2.0f));       // Y偏移：居中
    }

    /** 更新显示时间 和 进度值  */
    public final void updateTimeDisplay(GameState state, int hit, final long now, final long max) {
        // Must run on the main thread, which is why advanceClock and resetGame post their calls.
        // Game and Sleep pick their own state text; any other state shows the prepare text.
        int strId;
        switch (state) {
            case Game:
                strId = R.string.GmMemory_tmsGmTip;
                break;
            case Sleep:
                strId = R.string.GmMemory_tmsTmTip;
                break;
            default:
                strId = R.string.GmMemory_prepareTip;
                break;
        }

        stateText.setText(getString(strId));
        roundCountText.setText(hit + "/" + config.gameOverFrequency + getString(R.string.gmOvtype_countTos_unit));
        // now 83456 ms gives 01:23.45: 83456 / 60000 = 1 minute, 83 % 60 = 23 s and 456 / 10 = 45
        // hundredths; text up to and including the dot is drawn at 0.5 and the digits after it at
        // 0.3.
        long minutes = now / 60000;
        long seconds = (now / 1000) % 60;
        long centiseconds = (now % 1000) / 10;
        String strTime = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int) minutes, (int) seconds, (int) centiseconds);
        int spanStart = strTime.indexOf(".") + 1;
        int spanEd = strTime.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(strTime);
        builder.setSpan(new RelativeSizeSpan(0.5f), 0, spanStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.3f), spanStart, spanEd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(COLOR_DARK_TEXT), 0, spanStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xAA626262), spanStart, spanEd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        timeText.setText(builder);

        // With max 0 the dial is emptied; otherwise it shows the remaining fraction, so now 12000
        // and max 30000 give 0.6.
        if (max == 0) {
            sectorSlider.setValue(0);
        } else {
            float value = (max - now) * 1f / max;
            sectorSlider.setValue(value);
        }
    }

    @Override
    public void onWriteResult(BleDevice device, int count, byte[] values) {
    }

    @Override
    public void onHeaderClick(RdmPairAdapter2 adapter, RdmPairAdapter2.HeaderViewHolder holder, PlayerGroup2 grpDev, int position, RdmPairAdapter2.ClickType viewId) {
        RdmPairAdapter2.ClickType ledType = RdmPairAdapter2.ClickType.LedOnOff;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirm dialog as the back button.
        showExitConfirm();
    }

    /** 事件处理 */
    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            showExitConfirm();
        } else if (v == restartBtn) {
            // Restart is visible only while paused; it empties the round list, starts a new thread
            // that resets the game, and unpauses.
            rounds.clear();
            roundAdapter.notifyDataSetChanged();
            startTimerThread();
            setPlayState(false);
        } else if (v == playBtn) {
            // Toggles pause; TimerThread stops advancing while the button is selected.
            setPlayState(!playBtn.getSel());
        } else if (v == pairCompleteText) {
            // Pair completion chooses the same first play state the timer thread picks when no
            // pairing is needed.
            setState(touchBegin ? GameState.Touch : GameState.TmSec);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = LOG_TAG;
        super.onCreate(savedInstanceState);
        // The timer thread starts once the base onCreate has returned.
        startTimerThread();
    }

    /** 清除定时器，设备恢复常态 */
    @Override
    public void onDestroy() {
        // Teardown order: cancel the pending timeout, stop the thread, dismiss both popups, then
        // send each found device the mode-0 packet followed by a command with the level-0 colour.
        mainHandler.removeCallbacks(timeoutRunnable);
        stopTimerThread();
        if (countdownPopup != null) {
            countdownPopup.dismiss();
        }
        if (resultPopup != null) {
            resultPopup.dismiss();
        }

        ColorOption colorOption = GameConfigs.findLightByLevel(0);
        byte[] status = LummicDevice.buildSetModeCommand(0);
        for (String name : deviceNames) {
            BleDevice device = bleUtil.findDevice(name);
            if (device != null) {
                byte[] offCmd = LummicDevice.buildCommand(1, 2, 3, 2, colorOption, 0);
                device.writeData(status, 100);
                device.writeData(offCmd, 100);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses a running game while the activity is hidden and unregisters it from bleUtil.
        if (timerThread != null) {
            setPlayState(true);
        }
        bleUtil.setDeviceListener(null);
        bleUtil.setDeviceCallback(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this activity with bleUtil as listener and callback.
        bleUtil.setDeviceListener(this);
        bleUtil.setDeviceCallback(this);
        // Resuming unpauses whenever a timer thread exists, including after a manual pause.
        if (timerThread != null) {
            setPlayState(false);
        }
        refreshPairAdapter();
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
    public void onItemClick(RdmPairAdapter2 adapter, RdmPairAdapter2.ItemViewHolder charViewHolder2, PianoDevice pianoDevice, int groupIndex, int position, RdmPairAdapter2.ClickType viewId) {
        if (pianoDevice == null) {
            return;
        }
        new StringBuilder().append("onlxRdmPairAptHeaderEv: ").append(pianoDevice.devName).append("   ev:").append(viewId);

        // Each tap toggles the checkbox between modes 1 and 0; in mode 1 the device's first
        // colour, or the level-5 colour when it has none, goes to all its addresses, and in mode 0
        // the same command carries a null colour.
        charViewHolder2.checkBox.mode = charViewHolder2.checkBox.mode != 1 ? 1 : 0;

        boolean isCheck = charViewHolder2.checkBox.mode == 1;
        charViewHolder2.checkBox.setSel(isCheck);

        ColorOption color = pianoDevice.colors.size() > 0 ? pianoDevice.colors.get(0) : GameConfigs.findLightByLevel(5);
        byte[] txdatas = LummicDevice.buildCommand(1, 1, 3, 2, isCheck ? color : null, 0);

        for (String addr : pianoDevice.macs) {
            BleDevice device = BleUtil.getInstance().findDevice(addr);
            if (device != null) {
                sendPacket(device, txdatas);
            }
        }
    }

    public String pickRandomDevice() {
        if (deviceNames == null || deviceNames.size() == 0) {
            return null;
        }
        // Index = round(random * 10000) mod size: a draw of 0.12345 gives 1235, which picks index
        // 2 of three names. Returns null with no devices.
        return deviceNames.get(Math.round((float) (Math.random() * 10000)) % deviceNames.size());
    }

    @Override
    public void onStateChanged(BleDevice device, BleDevice.ConnectState state) {
        if (device == null) {
            return;
        }

        // The time and device recorded here drive the 2 s hit filter in onCount.
        if (state == BleDevice.ConnectState.Ed) {
            // Other connection states are ignored; a device reaching Ed is also sent the mode-2
            // packet right away.
            lastEdTime = System.currentTimeMillis();
            lastEdDevice = device;
            device.writeData(LummicDevice.buildSetModeCommand(2), 100);
        }
    }

    public String pickRandomDeviceFrom(List<String> name) {
        if (name == null || name.size() == 0) {
            return null;
        }
        // Same index rule as pickRandomDevice on the given list; a null or empty list gives null,
        // which the non-repeat pick answers by falling back to lastTouchedName.
        return name.get(Math.round((float) (Math.random() * 10000)) % name.size());
    }

    // ======== 轮次列表适配器与 ViewHolder ========
    public static class RoundListAdapter extends BaseAdapter {

        public static final String ITEM_TAG = "lxGmItApt";

        public LayoutInflater inflater = null;
        public List<GameRound> rounds = null;
        // 每个列表项布局所用的尺寸参数
        public int itemHeight = 60;
        public Context context;

        /**
         * Keeps the caller's list itself, so changes to the activity's rounds show after
         * notifyDataSetChanged.
         */
        public RoundListAdapter(Context ct, List<GameRound> rounds) {
            this.context = ct;
            this.inflater = LayoutInflater.from(ct);
            this.rounds = rounds;
        }

        /**
         * Only holders created after this call use the new height; existing holders keep the size
         * they were built with.
         */
        public void setItemHeight(float fHeight) {
            this.itemHeight = (int) fHeight;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return rounds == null ? 0 : rounds.size();
        }

        @Override
        public Object getItem(int position) {
            return rounds != null && position >= 0 && position < rounds.size() ? rounds.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View root;
            final RoundViewHolder viewHolder;
            // A new holder takes its width from parent.getWidth() at creation, which is 0 before
            // the ListView has been laid out.
            if (convertView == null) {
                viewHolder = new RoundViewHolder(context, parent, itemHeight);
                root = RoundViewHolder.getRoot(viewHolder);
                root.setTag(viewHolder);
            } else {
                // 复用已存在的 View
                viewHolder = (RoundViewHolder) convertView.getTag();
                root = convertView;
            }

            if (position >= 0 && position < rounds.size()) {
                Object data = getItem(position);
                if (data instanceof GameRound) {
                    viewHolder.bind((GameRound) data);
                }
            }
            return root;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        public static class RoundViewHolder {
            public Context context = null;
            public final List<PianoDevice> headers = new ArrayList<>();
            public final List<GroupViewHolder> groups = new ArrayList<>();
            public GameRound round = null;

            // 本单元格子处理的view宽度
            public float viewWidth = 0f;
            public float itemSize;
            public ViewGroup root;
            public TextView indexText;
            public TextView timeText;
            // 图表
            public lxLineChartView chart;

            public RoundViewHolder(@NonNull Context context, ViewGroup parent, float itemSize) {
                this.context = context;
                this.itemSize = itemSize;
                viewWidth = parent.getWidth();
                root = new FrameLayout(this.context);

                indexText = ViewFactory.createTextView(this.context, root, null, COLOR_DARK_TEXT, 0, null);
                timeText = ViewFactory.createTextView(this.context, root, null, COLOR_DARK_TEXT, 0, null);

                //显示的图表
                chart = lxLineChartView.create(this.context, root);
            }

            public static ViewGroup getRoot(RoundViewHolder holder) {
                return holder.root;
            }

            // 布局各视图
            public final void layoutGroups() {
                // On itemSize 624: padding 18.72, titleW 62.4, titleH (624 - 37.44 - 62.4) / 4 =
                // 131.04 and chartH 262.08. Groups stack below the chart: a titleW-high title,
                // then each cell cellH plus padding, and the root's height is set to the final
                // curY, so an item grows with its sessions.
                float indexPadding = itemSize * 0.03f;
                float chartPadding = indexPadding;
                float titleW = itemSize * 0.1f;
                float titleH = (itemSize - indexPadding * 2f - titleW) / 4.0f;
                float chartH = titleH * 2f;
                float cellW = viewWidth - indexPadding * 2f;
                float cellH = chartH;

                AppUtils.setRoundBackground(Color.WHITE, 0, 0, titleH * 0.25f, root);
                float indexTextSize = 0.5f * titleW;
                indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexTextSize);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * titleW);
                ViewFactory.setViewBounds(indexPadding, indexPadding, titleW, titleW, indexText);
                float chartY = indexPadding + titleW;
                ViewFactory.setViewBounds(chartY, indexPadding, cellW - titleW * 2f, titleW, timeText);
                ViewFactory.setViewBounds(indexPadding, chartY, cellW, chartH, chart);

                // 动态视图区起始点
                float curY = chartY + chartH;
                AppUtils.setRoundBackground(0x20000000, 0, 0, indexTextSize, indexText);
                for (GroupViewHolder group : groups) {
                    group.layoutTitle(indexPadding, curY, cellW, titleW, chartPadding);
                    curY += titleW;
                    for (AreaViewHolder area : group.cells) {
                        area.layoutCell(indexPadding, curY, cellW, cellH, chartPadding);
                        curY += cellH + chartPadding;
                    }
                }
                // With one group of two cells: 81.12 + 262.08 = 343.2, plus 62.4 for the title,
                // plus 2 * 280.8, gives 967.2 px.
                AppUtils.setViewSize(0, 0, viewWidth, curY, root);
            }

            public void bind(GameRound drd) {
                if (drd == null) {
                    return;
                }
                round = drd;
                // Rounds are numbered from 1 on screen.
                indexText.setText("" + (round.roundIndex + 1));
                // Time formatting follows updateTimeDisplay, with the hundredths at 0.6 size.
                long roundms = round.elapsedTime;
                long minutes = roundms / 60000;
                long seconds = (roundms / 1000) % 60;
                long centiseconds = (roundms % 1000) / 10;
                String strTime = String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int) minutes, (int) seconds, (int) centiseconds);
                int spanStart = strTime.indexOf(".") + 1;
                int spanEd = strTime.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(strTime);
                builder.setSpan(new RelativeSizeSpan(1f), 0, spanStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(0.6f), spanStart, spanEd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                builder.setSpan(new ForegroundColorSpan(COLOR_DARK_TEXT), 0, spanStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(0xAA626262), spanStart, spanEd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                timeText.setText(builder);
                chart.setAryGpList(round.itemSets);

                // 更新 Group ViewHolder（按 groups 数量创建/销毁）
                for (int i = 0; i < round.itemSets.size(); i++) {
                    // Holders are matched by position: missing group and cell holders are created,
                    // existing ones rebound, and extras removed from the end, so the view tree
                    // follows the round's shape.
                    GameItemSet match = round.itemSets.get(i);
                    if (i >= groups.size()) {
                        groups.add(new GroupViewHolder(context, root));
                    }
                    GroupViewHolder gvh = groups.get(i);
                    gvh.bindTitle(context, match, i);
                    // 更新 Cell ViewHolder（按 cells 数量创建/销毁）
                    for (int j = 0; j < match.items.size(); j++) {
                        PlaySession area = match.items.get(j);
                        if (j >= gvh.cells.size()) {
                            gvh.cells.add(new AreaViewHolder(context, root));
                        }
                        gvh.cells.get(j).bind(context, area);
                    }

                    // 删除多余的 Cell
                    for (int j = gvh.cells.size() - 1; j >= match.items.size(); j--) {
                        gvh.cells.remove(j).detach(root);
                    }
                }

                // 删除多余的 Group
                for (int i = groups.size() - 1; i >= round.itemSets.size(); i--) {
                    groups.remove(i).detach(root);
                }

                layoutGroups();
            }
        }

        public static class AreaViewHolder {
            public PlaySession area = null;
            public ViewGroup root;
            public TextView nameText;
            public TextView hitText;
            public TextView okText;
            public TextView errText;
            public TextView reactionText;
            public TextView reactionAvgText;
            public lxDiyBgView colorBlock;

            public AreaViewHolder(@NonNull Context context, ViewGroup parent) {
                root = ViewFactory.createFrame(context, parent, Color.TRANSPARENT);
                nameText = ViewFactory.createTextView(context, root, null, COLOR_DARK_TEXT, 0, null);
                hitText = ViewFactory.createTextView(context, root, null, COLOR_DARK_TEXT, 0, null);
                okText = ViewFactory.createTextView(context, root, null, COLOR_DARK_TEXT, 0, null);
                errText = ViewFactory.createTextView(context, root, null, COLOR_DARK_TEXT, 0, null);
                reactionText = ViewFactory.createTextView(context, root, null, COLOR_DARK_TEXT, 0, null);
                reactionAvgText = ViewFactory.createTextView(context, root, null, COLOR_DARK_TEXT, 0, null);
                colorBlock = lxDiyBgView.create(context, root);
                colorBlock.setVisibility(View.GONE);
            }

            /**
             * Removes the six text views from this cell's root, then the root from the parent; a
             * null parent leaves everything attached.
             */
            public void detach(ViewGroup parent) {
                if (parent == null) {
                    return;
                }
                root.removeView(nameText);
                root.removeView(hitText);
                root.removeView(okText);
                root.removeView(errText);
                root.removeView(reactionText);
                root.removeView(reactionAvgText);
                parent.removeView(root);
            }

            // 布局各文本视图：两行三列
            public final void layoutCell(float startX, float startY,
                                         float width, float height, float margin) {
                // Two rows of three columns with margin gaps: width 1042.56 and margin 18.72 give
                // columns of (1042.56 - 37.44) / 3 = 335.04.
                float cellHeight = height / 2f;
                float cellWidth = (width - 0f - 2f * margin) / 3f;
                // 字体大小
                float textSize = 0.3f * cellHeight;
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                hitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                okText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                errText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                reactionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                reactionAvgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                float col0 = margin + 0f;
                ViewFactory.setViewBounds(startX, startY, width, height, root);
                float blkR = colorBlock.radius = 0.25f * cellHeight;
                ViewFactory.setViewBounds(0, 0, 0, height, colorBlock);
                // 第一行：名字，反应，成功
                ViewFactory.setViewBounds(col0, 0, cellWidth, cellHeight, nameText);
                float step = margin + cellWidth;
                float col1 = col0 + step;
                ViewFactory.setViewBounds(col1, 0, cellWidth, cellHeight, reactionText);
                float col2 = step + col1;
                ViewFactory.setViewBounds(col2, 0, cellWidth, cellHeight, okText);

                // 第二行：击打，平均反应，失败
                float row1 = 0f + cellHeight;
                ViewFactory.setViewBounds(col0, row1, cellWidth, cellHeight, hitText);
                ViewFactory.setViewBounds(col1, row1, cellWidth, cellHeight, reactionAvgText);
                ViewFactory.setViewBounds(col2, row1, cellWidth, cellHeight, errText);

                // 设置背景
                AppUtils.setRoundBackground(0xFFF2F2F2, 0, 0, blkR, root);
            }

            public void bind(@NonNull Context context, PlaySession areaBean) {
                if (areaBean == null) {
                    return;
                }

                area = areaBean;
                colorBlock.setColor(areaBean.device.markColor);

                // Times show seconds to two decimals, so 1230 ms shows as 1.23s; zero or negative
                // shows N/A.
                String lastStr = area.getLastRecordTime() > 0 ? String.format(Locale.ENGLISH, "%.2fs", (area.getLastRecordTime() / 1000f)) : "N/A";
                String avgStr = area.getAverageTime() > 0 ? String.format(Locale.ENGLISH, "%.2fs", (area.getAverageTime() / 1000f)) : "N/A";
                nameText.setText(area.getDeviceName());
                nameText.setTextColor(areaBean.color);
                setLabel(reactionText, lastStr, context.getString(R.string.GmListen_reaction));
                setLabel(okText, "" + area.rightCount, context.getString(R.string.GmMemory_OkTxt));
                setLabel(hitText, "" + area.matchCount, context.getString(R.string.offledtype_Hit));
                setLabel(reactionAvgText, avgStr, context.getString(R.string.GmListen_reaction_vag));
                setLabel(errText, "" + area.wrongCount, context.getString(R.string.GmMemory_ErrTxt));
            }

            public final void setLabel(TextView view, String srcStr, String desStr) {
                if (view == null) {
                    return;
                }
                // The value sits above the label at 1.25 size. The label is found with indexOf, so
                // an empty label gives index 0 and the whole text takes the label style.
                if (TextUtils.isEmpty(desStr)) {
                    desStr = "";
                }

                srcStr = String.format(Locale.ENGLISH, "%s\n%s", srcStr, desStr);
                int firstEdEd = srcStr.indexOf(desStr);
                int len = srcStr.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(srcStr);
                builder.setSpan(new RelativeSizeSpan(1.25f), 0, firstEdEd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(0.8f), firstEdEd, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                builder.setSpan(new ForegroundColorSpan(COLOR_DARK_TEXT), 0, firstEdEd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(0xAA626262), firstEdEd, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                view.setText(builder);
            }
        }

        public static class GroupViewHolder {
            public final List<AreaViewHolder> cells = new ArrayList<>();
            public GameItemSet group = null;
            public TextView titleText = null;

            public GroupViewHolder(@NonNull Context context, ViewGroup container) {
                // The title is added straight to the round's root, not to a cell frame.
                titleText = ViewFactory.createTextView(context, container, null, 0x80626262, -1, null);
            }

            public void detach(ViewGroup parent) {
                if (parent == null) {
                    return;
                }
                parent.removeView(titleText);
            }

            // 布局标题
            public final void layoutTitle(float startX, float startY,
                                          float width, float height, float padding) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.5f * height);
                ViewFactory.setViewBounds(padding, startY, width - 2 * padding, height, titleText);
            }

            public void bindTitle(@NonNull Context ct, GameItemSet gItem, int index) {
                if (gItem == null) {
                    return;
                }
                group = gItem;
                // Group numbers on screen start at 1.
                String label = String.format(Locale.ENGLISH, ct.getString(R.string.proup_title_txt), index + 1);
                titleText.setText(label);
            }
        }
    }

    /**
     * 指令发送结束回调
     */
    public interface DoneCallback {
        /**
         * Invoked on the main thread by timeoutRunnable.
         */
        void onDone();
    }

    // ========== 时间线程异步更新游戏数据 ==========
    /** 游戏主线程（累计更新模式） */
    public class TimerThread extends Thread {
        public boolean stopped = false;
        /**
         * Starts at 0, so the first delta is the whole epoch time and is discarded by the gap
         * check.
         */
        public long lastTime = 0;		// 上次计时的系统时间

        @Override
        public void run() {
            fillHistoryRecord();
            resetGame();
            // Pairing shows only on the first run in group mode; later runs go straight to Touch
            // or TmSec.
            if (config.deviceGroup && pairPending) {
                pairPending = false;
                setState(GameState.Pair);
            } else {
                setState(touchBegin ? GameState.Touch : GameState.TmSec);
            }

            // 主循环 - 持续运行直到停止标志被设置
            while (!stopped) {
                try {
                    // The 10 ms sleep sets the tick rate; the interrupt from stopTimerThread ends
                    // it early and leaves the loop.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // 线程被中断，退出循环
                    break;
                }

                // While paused lastTime is not updated, so the first tick after resuming sees the
                // whole pause as one gap; anything over MAX_TICK_GAP_MS is dropped and the clock
                // resumes without a jump.
                if (playBtn.getSel()) {
                    // 暂停中，不推进时间。
                    continue;
                }

                long nowTime = System.currentTimeMillis();
                long delta = nowTime - lastTime;
                lastTime = nowTime;

                // 时间回拨或间隔过大时本次不累计
                if (delta < 0 || delta > MAX_TICK_GAP_MS) {
                    // A dropped gap has already refreshed lastTime, so the following tick measures
                    // normally.
                    delta = 0;
                }
                advanceClock(delta);
            }

            // Once the loop ends the rounds are saved once more and gmDurtms is logged.
            syncHistory(rounds);
            Logger.log(LOG_TAG, "游戏结束: %dms", historyRecord.gmDurtms);
        }
    }

    /**
     * index is 1 for the over button and 0 for cancel in showMemoryPopup.
     */
    public interface ResultCallback {
        void onResult(PopupWindow popup, int index);
    }

}
