/*
 * Runs a memory game on Bluetooth light buttons. The flow is a pairing screen, then a four-second
 * countdown, then a loop for each player slot that flashes a random sequence of the slot's buttons
 * and judges the presses that follow against it. A background timer thread ticks about every 10 ms
 * and feeds the wall-clock delta into advanceTime. advanceTime owns the game clock elapsedMs and
 * drives both the countdown and each DeviceSlot's state machine (Sleep, DemoIng, DemoEd, Game).
 * Presses arrive through onCount, which compares them with the slot's current LevelSequence and
 * moves the slot on to Sleep or Nil. Solved levels are copied into historyRecord and saved through
 * PlayerStore, and view changes are posted to the main thread because most of this state is
 * changed off it.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.fragment.historyBean.FirstBean;
import com.sys.lummic.lxView.lxImg;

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
import unnamed.GameConfigs.PianoDevice;
import unnamed.GameConfigs.PlayerGroup;
import unnamed.GameConfigs.PlayerGroup2;
import unnamed.GameConfigs.RingGameConfig;
import unnamed.GridSpaceDecoration;
import unnamed.LummicDevice;
import unnamed.Logger;
import unnamed.MemoryPairAdapter;
import androidx.annotation.NonNull;
import unnamed.PairListAdapter2;
import unnamed.PlayerStore;
import unnamed.SpanSizeLookup;
import unnamed.ViewFactory;

/**
 * Implements the BLE connection and press-count callbacks and the game list callback. The BLE ones
 * are registered in onResume and removed in onPause, so presses and connects are only seen while
 * the page is in front.
 */
public class ActGmMemory extends ActBasic implements View.OnClickListener
    , BleDevice.BleCallback, BleDevice.CountListener, MemoryPairAdapter.Callback {
    public static final String LOG_TAG = "ActGmMemory";
    /**
     * Intent extra keys read in onSetup: EXTRA_GM_CFG carries the game config as a JSON string,
     * and EXTRA_DEV_LIST carries the device MAC addresses in the order they are handed out.
     */
    public static final String EXTRA_GM_CFG = "GmPianoCfg";
    public static final String EXTRA_DEV_LIST = "DevList";
    public static final int COLOR_GREEN = 0xFF448844;
    public static final int COLOR_DEEP_BLUE = 0xFF005372;
    public static final int COLOR_SALMON = 0xFFD18C6C;
    public static final int DEFAULT_SPAN = 2;
    /**
     * Length of the TmSec countdown, measured on elapsedMs; when advanceTime sees this much game
     * time pass in TmSec, it switches the page to Game.
     */
    public static final long COUNTDOWN_MS = 4000L;
    public static final long DEMO_DELAY_MS = 500L;
    public static final long NANOS_PER_SECOND = 1000000000L;
    public BleUtil bleUtil = BleUtil.getInstance();
    /**
     * Filled from JSON in onSetup and then given button MACs. It is read throughout the game loop
     * for delays, level counts, light options and the success and fail rings.
     */
    public final RingGameConfig config = new RingGameConfig();
    /**
     * MACs from the intent, in order. onSetup hands them out to config.devices by index and to
     * buttons by player and device number.
     */
    public final ArrayList<String> devMacs = new ArrayList<>();
    public ViewGroup rootView = null;
    public lxImg backButton = null;
    public TextView titleView = null;
    public TextView answerButton = null;
    // 配对视图
    public ViewGroup pairPanel = null;
    public TextView tipView = null;
    public RecyclerView pairRecycler = null;
    public PairListAdapter2 pairAdapter = null;
    public final GridSpaceDecoration pairDecoration = new GridSpaceDecoration(0, 0);
    // 游戏视图
    public final List<GameSession> sessions = new ArrayList<>();
    public ViewGroup gamePanel = null;
    public RecyclerView gameRecycler = null;
    public MemoryPairAdapter gameAdapter = null;
    public final GridSpaceDecoration gameDecoration = new GridSpaceDecoration(0, 0);
    /**
     * Record saved to PlayerStore. It is filled with game metadata when the timer thread starts,
     * its duration is updated each Game tick, and its level list is rebuilt by syncHistoryRecord.
     */
    public FirstBean.SecondBean historyRecord = new FirstBean.SecondBean();
    /**
     * Tapping a slot row in the game list restarts that slot whatever its state: it clears
     * finished and sets Sleep, so the next ticks count down config.gameInterval and then play a
     * new demo. This is the way back for a slot left in Nil after a miss without autoRestart.
     */
    public View.OnClickListener gameItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (!(tag instanceof MemoryPairAdapter.ChildHolder)) {
                return;
            }
            MemoryPairAdapter.ChildHolder holder = (MemoryPairAdapter.ChildHolder) tag;
            DeviceSlot round = holder.round;
            if (round != null) {
                round.setFinished(false);
                DeviceSlot.setStateOf(holder.round, StepMode.Sleep);
                holder.refreshInfo();
            }
        }
    };
    /**
     * Handles two kinds of row in the pairing list, told apart by the view tag. The light icon of
     * a player row toggles and is sent to all of that player's devices, and tapping a single
     * device cell sends that one device a command, looked up by the cell's name.
     */
    public final View.OnClickListener pairItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof PairListAdapter2.ChildViewHolder) {
                PairListAdapter2.ChildViewHolder holder = (PairListAdapter2.ChildViewHolder) tag;
                if (v == holder.lightIcon) {
                    // Flips mode between 0 and 1; mode 1 counts as selected, and the command then
                    // carries the level 0 light color instead of null.
                    holder.lightIcon.mode = holder.lightIcon.mode == 1 ? 0 : 1;
                    boolean sel = holder.lightIcon.mode == 1;
                    holder.lightIcon.setSel(sel);
                    byte[] data = LummicDevice.buildCommand(1, 1, 0, 2, sel ? GameConfigs.findLightByLevel(0) : null, 0);
                    PianoDevice round = holder.pair.player;
                    if (round == null) {
                        return;
                    }
                    // Uses the MACs stored on the player in onSetup; devices that BleUtil cannot
                    // find are skipped.
                    for (String mac : round.macs) {
                        BleDevice dev = BleUtil.getInstance().findDevice(mac);
                        if (dev != null) {
                            dev.writeData(data, 200);
                        }
                    }
                }
            } else if (tag instanceof PairListAdapter2.ItemCell) {
                PairListAdapter2.ItemCell holder = (PairListAdapter2.ItemCell) tag;
                if (v == holder.container) {
                    BleDevice dev = BleUtil.getInstance().findDevice(holder.getName());
                    if (dev != null) {
                        dev.writeData(LummicDevice.buildCommand(1, 2, 3, 2, GameConfigs.findLightByLevel(0), 0), 200);
                    }
                }
            }
        }
    };
    public PopupWindow selectPopup = null;
    public TextView countdownText = null;
    public PopupWindow countdownPopup = null;
    /**
     * Set in onSizeChanged to a quarter of the shorter screen side.
     */
    public float cellSize = 100.0f;
    /**
     * Set when a device connects; onCount then ignores presses from that same device for 2000 ms.
     * Only the most recently connected device is remembered.
     */
    public long lastHitTime = 0L;
    public BleDevice lastHitDevice = null;
    
    /**
     * Decides whether the timer thread starts in Pair or skips straight to the TmSec countdown.
     */
    public boolean firstRun = true;
    public GameTimterThread timerThread = null;
    /**
     * Carries UI work from the timer and slot threads onto the main looper; onDestroy clears every
     * pending callback on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The null check keeps a second call from starting another thread while one is running.
     */
    private void startTimer() {
        if (timerThread == null) {
            timerThread = new GameTimterThread();
            timerThread.start();
        }
    }
    
    /**
     * Sets stopped and interrupts the 10 ms sleep so the loop exits at once. The thread still runs
     * its end-of-game history sync before it ends.
     */
    private void stopTimer() {
        if (timerThread != null) {
            timerThread.stopped = true;
            timerThread.interrupt();
            timerThread = null;
        }
    }
    /**
     * Game clock in ms. It only grows through advanceTime, so time spent paused, or a jump of more
     * than 500 ms between ticks, is not counted.
     */
    public long elapsedMs = 0L;
    public long demoDelayMs = 0L;
    /**
     * Start of the current countdown on the game clock, where 0 means not yet seeded;
     * setStepMode(TmSec) clears it so the next tick starts a fresh count. countdownRemainMs holds
     * the countdown time used so far, capped at COUNTDOWN_MS.
     */
    public long stepStartMs = 0L;
    public long lastTickMs = 0L;
    public long countdownRemainMs = 0L;
    
    /**
     * The running GameSession. It is null until the first Game tick creates it, and resetGameState
     * sets it back to null.
     */
    public GameSession session = null;
    public StepMode stepMode = StepMode.Nil;
    private boolean isInGame() {
        return stepMode == StepMode.Game;
    }
    /**
     * Writes the mode 0 command and then a command carrying pattern to each device in
     * config.devices that BleUtil can find. Entries whose MAC is null or unknown are skipped.
     */
    private void broadcastPattern(int pattern) {
        byte[] mode = LummicDevice.buildSetModeCommand(0);
        RingGameConfig round = config;
        for (DeviceConfig dev : round.devices) {
            BleDevice ble = bleUtil.findDevice(dev.devMac);
            if (ble != null) {
                byte[] cmd = LummicDevice.buildCommand(1, 1, 1, 2, null, pattern);
                ble.writeData(mode, 100);
                ble.writeData(cmd, 100);
            }
        }
    }
    /**
     * One play-through: one AreaGroup per PlayerGroup in the config, each holding a DeviceSlot per
     * player. playStartMs is the game-clock time play began, and elapsedAtStart is the time since
     * then, refreshed by advanceTime on each tick.
     */
    public static class GameSession {
        public int areaCount = 0;
        public final List<AreaGroup> areaGroups = new ArrayList<>();
        public long elapsedAtStart = 0L;
        public long sessionStartMs = 0L;
        public long playStartMs = 0L;
        /**
         * synLight and exit are passed down to every slot as withSync and demoMode; a null groups
         * list gives a session with no areas.
         */
        public GameSession(int areaCount, boolean synLight, boolean exit, List<PlayerGroup> groups) {
            this.areaCount = areaCount;
            if (groups != null) {
                for (PlayerGroup group : groups) {
                    this.areaGroups.add(new AreaGroup(synLight, exit, group.items));
                }
            }
        }
        /**
         * Maps a pressed device back to its slot by scanning every button of every slot in order,
         * and the first match wins. An empty or null MAC, or one no button has, gives null.
         */
        public DeviceSlot findSlotByMac(String mac) {
            if (TextUtils.isEmpty(mac)) {
                return null;
            }
            for (AreaGroup it : this.areaGroups) {
                for (DeviceSlot hit : it.slots) {
                    PlayerGroup2 assn = hit.area;
                    if (assn == null) continue;
                    for (PianoDevice cell : assn.items) {
                        if (!mac.equals(cell.macAddress)) continue;
                        return hit;
                    }
                }
            }
            return null;
        }
        /**
         * Zeroes each slot's counters and state, and stamps every existing level's elapsedMs with
         * the given clock value.
         */
        public void resetAreas(long elapsedMs) {
            for (AreaGroup area : this.areaGroups) {
                area.resetSlots(elapsedMs);
            }
        }
        /**
         * Sets both start times to now and clears results and play positions of all levels, so
         * demos and judging restart from the first item.
         */
        public void startSession(long now) {
            this.elapsedAtStart = 0L;
            this.sessionStartMs = now;
            this.playStartMs = now;
            for (AreaGroup it : this.areaGroups) {
                for (DeviceSlot hit : it.slots) {
                    for (LevelSequence level : hit.sequences) {
                        level.reset();
                    }
                }
            }
        }
    }
    /**
     * Slots of one player group, one per PlayerGroup2 entry, in config order.
     */
    public static class AreaGroup {
        public final List<DeviceSlot> slots = new ArrayList<>();

        public AreaGroup(boolean synLight, boolean exit, List<PlayerGroup2> items) {
            this.slots.clear();
            if (items != null) {
                for (PlayerGroup2 item : items) {
                    this.slots.add(new DeviceSlot(item, synLight, exit));
                }
            }
        }
        public void resetSlots(long elapsedMs) {
            for (DeviceSlot slot : this.slots) {
                slot.totalCount = 0;
                slot.winCount = 0;
                slot.failCount = 0;
                slot.state = StepMode.Nil;

                for (LevelSequence level : slot.sequences) {
                    level.elapsedMs = elapsedMs;
                }
            }
        }
    }
    /**
     * State of one player's area during a game: its buttons (area), the current and past
     * LevelSequences, counters, and per-state timestamps on the game clock. A timestamp of 0 means
     * the phase has not started yet, and setState clears the one that belongs to the state being
     * entered so the next tick restamps it.
     */
    public static class DeviceSlot {
        public long timeoutNs = 1000000000L;
        public long pressTimeMs = 0L;
        public long lastDemoTickMs = 0L;
        public long sleepStartMs = 0L;
        public long demoStartMs = 0L;
        public long gameStartMs = 0L;
        public long gameTickMs = 0L;
        public long holdStartMs = 0L;
        public long demoTickStart = 0L;
        public long lastPlayMs = 0L;
        public LevelSequence sequence = null;
        public int totalCount = 0;
        public int winCount = 0;
        public int failCount = 0;
        public long lastPlayTickMs = 0L;
        /**
         * Called by timeoutTask when a wait started by showTimeout or showTimeoutTo ends.
         */
        public interface DoneCallback {
            void onDone();
        }
        /**
         * Receives the slot state with a time in ms: remaining sleep in Sleep, 0 on entering
         * DemoIng, and time spent so far in Game.
         */
        public interface StepListener {
            void onStateChanged(StepMode state, long timeMs);
        }
        public StepMode state = StepMode.Nil;
        public long lastStepMs = 0L;
        public PlayerGroup2 area = null;
        public boolean withSync = false;
        public boolean demoMode = false;
        public boolean finished = false;
        public StepListener stateListener = null;
        /**
         * Levels played by this slot, newest first. A replayed level reuses its object and is not
         * added twice, and syncHistoryRecord saves only those whose result is Success.
         */
        public final List<LevelSequence> sequences = new ArrayList<>();
        /**
         * Runs timeoutTask on the main looper, so the done callback and the state change it makes
         * run on the main thread.
         */
        public final Handler waitHandler = new Handler(Looper.getMainLooper());
        public DoneCallback doneCallback = null;
        /**
         * End of a wait: resends the slot's reset frames, then runs the stored callback if there
         * is one. A null callback, as passed by onCount after a success or a miss, only resets the
         * lights.
         */
        public final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                DeviceSlot.sendResetTo(DeviceSlot.this, null);
                if (DeviceSlot.getDoneCallbackOf(DeviceSlot.this) != null) {
                    DeviceSlot.getDoneCallbackOf(DeviceSlot.this).onDone();
                }
            }
        };
        public DeviceSlot() {
        }
        public DeviceSlot(PlayerGroup2 assign, boolean synLight, boolean exit) {
            this.area = assign;
            this.withSync = synLight;
            this.demoMode = exit;
        }
        /**
         * Static forwarders to the instance methods below; the activity and its runnables call
         * through these.
         */
        public static DoneCallback getDoneCallbackOf(DeviceSlot slot) {
            return slot.doneCallback;
        }
        public static boolean isGameOf(DeviceSlot slot) {
            return slot.isGame();
        }
        public static void beginWait(DeviceSlot slot, int seconds, DoneCallback callback) {
            slot.showTimeout(seconds, callback);
        }
        public static void beginWaitTo(DeviceSlot slot, int seconds, ColorOption color, int dura, DoneCallback callback) {
            slot.showTimeoutTo(seconds, color, dura, callback);
        }
        public static void sendSlot(DeviceSlot slot, BleDevice dev, PianoDevice cell) {
            slot.sendSlotFrame(dev, cell);
        }
        public static void sendResetTo(DeviceSlot slot, ColorOption color) {
            slot.sendResetFrames(color);
        }
        public static void setStateOf(DeviceSlot slot, StepMode mode) {
            slot.setState(mode);
        }
        public static void notifyStateOf(DeviceSlot slot, StepMode mode, long nowMs) {
            slot.notifyListener(mode, nowMs);
        }
        public static void reportStatsOf(DeviceSlot slot, int pass, int fail, int step, int lightMs) {
            slot.logStats(pass, fail, step, lightMs);
        }
        public final boolean isGame() {
            return this.state == StepMode.Game;
        }
        public PianoDevice findButton(String mac) {
            if (!TextUtils.isEmpty(mac) && this.area != null) {
                for (PianoDevice cell : this.area.items) {
                    if (!mac.equals(cell.macAddress)) continue;
                    return cell;
                }
            }
            return null;
        }
        public String getLabel() {
            return (area == null || area.player == null) ? null : area.player.devName;
        }
        /**
         * Puts each reachable button in mode 2 and sends it a command built with the button's own
         * color, then schedules timeoutTask after patternId*400+500 ms. seconds is raised to at
         * least 1: seconds=2 gives 1300 ms and seconds=0 gives 900 ms. Any pending timeout is
         * removed first, so only the latest wait calls back.
         */
        public final void showTimeout(int seconds, DoneCallback callback) {
            this.doneCallback = callback;
            int patternId = Math.max(1, seconds);
            if (this.area != null) {
                for (PianoDevice cell : this.area.items) {
                    BleDevice dev = BleUtil.getInstance().findDevice(cell.macAddress);
                    if (dev != null) {
                        dev.writeData(LummicDevice.buildSetModeCommand(2), 100);
                        byte[] cmd = LummicDevice.buildCommand(2, 2, patternId, 2, cell.color, 0);
                        dev.writeData(cmd, 100);
                    }
                }
            }
            this.waitHandler.removeCallbacks(this.timeoutTask);
            this.waitHandler.postDelayed(this.timeoutTask, patternId * 400 + 500);
        }
        /**
         * Like showTimeout, but it sends no mode command, uses the given color (or the button's
         * own when null) and passes dura into the command. The same delay rule and cancel-first
         * rule apply.
         */
        public final void showTimeoutTo(int seconds, ColorOption color, int dura, DoneCallback callback) {
            this.doneCallback = callback;
            int patternId = Math.max(1, seconds);
            if (this.area != null) {
                for (PianoDevice cell : this.area.items) {
                    BleDevice dev = BleUtil.getInstance().findDevice(cell.macAddress);
                    if (dev != null) {
                        byte[] cmd = LummicDevice.buildCommand(1, 2, patternId, 2, color == null ? cell.color : color, dura);
                        dev.writeData(cmd, 100);
                    }
                }
            }
            this.waitHandler.removeCallbacks(this.timeoutTask);
            this.waitHandler.postDelayed(this.timeoutTask, patternId * 400 + 500);
        }
        public void onFinished() {
        }
        /**
         * Restores a button's resting light. With withSync it first sends a color command for the
         * button and then a command without color; without withSync only the colorless command is
         * sent. A null device or button sends nothing.
         */
        public final void sendSlotFrame(BleDevice dev, PianoDevice cell) {
            if (dev == null || cell == null) {
                return;
            }
            byte[] cmd;
            if (this.withSync) {
                dev.writeData(LummicDevice.buildCommand(3, 1, 0, 0, cell.color, 0), 100);
                cmd = LummicDevice.buildCommand(2, 1, 1, 2, null, 0);
            } else {
                cmd = LummicDevice.buildCommand(1, 1, 1, 2, null, 0);
            }
            dev.writeData(cmd, 100);
        }
        /**
         * Sends every reachable button of the area its resting frame and then mode 2; a slot
         * without an area does nothing.
         */
        public final void sendResetFrames(ColorOption color) {
            if (this.area == null) {
                return;
            }
            byte[] mode = LummicDevice.buildSetModeCommand(2);
            for (PianoDevice cell : this.area.items) {
                BleDevice dev = BleUtil.getInstance().findDevice(cell.macAddress);
                if (dev != null) {
                    this.sendSlotFrame(dev, cell);
                    dev.writeData(mode, 100);
                }
            }
        }
        /**
         * Switches on mode.ordinal(), so the case numbers follow the StepMode declaration order: 3
         * is Sleep, 4 is Game and 5 is DemoIng. Reordering the enum would change which timers are
         * cleared.
         */
        public final void setState(StepMode mode) {
            this.state = mode;
            switch (mode.ordinal()) {
                case 3: {
                    this.sleepStartMs = 0L;
                    break;
                }
                // Entering Game also rewinds judgedCount, so onCount compares the next press with
                // the first item of the level.
                case 4: {
                    this.gameStartMs = 0L;
                    if (this.sequence != null) {
                        this.sequence.judgedCount = 0;
                    }
                    break;
                }
                // Clearing demoStartMs makes the next DemoIng tick choose or build a level.
                // Clearing lastPlayTickMs lets that level's first item flash without waiting for
                // the light delay.
                case 5: {
                    this.demoTickStart = 0L;
                    this.demoStartMs = 0L;
                    this.lastPlayTickMs = 0L;
                }
            }
        }
        /**
         * Drops a pending timeoutTask without calling back; onDestroy uses this for every slot.
         */
        public void cancelTimeout() {
            this.waitHandler.removeCallbacks(this.timeoutTask);
        }

        public void setFinished(boolean val) { finished = val; }
        public final void notifyListener(StepMode state, long nowMs) {
            if (stateListener != null) {
                stateListener.onStateChanged(state, nowMs);
            }
        }
        public final void logStats(int pass, int fail, int step, int lightMs) {
        }
    }
    /**
     * One level: an ordered list of buttons to flash and then press. playIndex walks the demo and
     * judgedCount counts presses judged so far. result holds the outcome of the latest press, so
     * it is Success after a full correct run and Fail after a miss.
     */
    public static class LevelSequence {
        public int itemCount = 0;
        public JudgeResult result = JudgeResult.Nil;
        public final List<SequenceItem> items = new ArrayList<>();
        public long elapsedMs = 0L;
        public int playIndex = 0;
        public int judgedCount = 0;
        /**
         * Takes the items as given and keeps step as itemCount, without the minimum of 2 that the
         * other constructors apply.
         */
        public LevelSequence(List<SequenceItem> src, int step) {
            this.itemCount = step;
            this.items.clear();
            if (src != null) {
                this.items.addAll(src);
            }
        }
        public LevelSequence(int steps, List<PianoDevice> pool) {
            this.fillWith(steps, pool);
        }
        public LevelSequence(int steps, List<SequenceItem> prior, List<PianoDevice> pool) {
            this.restoreFrom(steps, prior, pool);
        }
        /**
         * Returns null past either end. The demo uses this null to tell that the sequence is over,
         * and onCount uses it to catch a press after the last item.
         */
        public SequenceItem itemAt(int index) {
            return (index < 0 || index >= this.items.size()) ? null : this.items.get(index);
        }
        public boolean isFailed() {
            return this.result == JudgeResult.Fail;
        }
        public boolean isSucceeded() {
            return this.result == JudgeResult.Success;
        }
        public void reset() {
            this.result = JudgeResult.Nil;
            this.playIndex = 0;
            this.judgedCount = 0;
            this.elapsedMs = 0L;
        }
        /**
         * Levels always have at least two items, so steps of 1 or 0 give 2.
         */
        public void fillWith(int steps, List<PianoDevice> pool) {
            this.itemCount = Math.max(2, steps);
            this.randomFill(pool);
        }
        /**
         * Picks itemCount buttons at random from pool, redrawing whenever a pick repeats the
         * previous index, so the same button never flashes twice in a row. The pool needs at least
         * two entries for that redraw to end, and an empty pool makes the modulo throw. Example
         * with a pool of 3 and itemCount 4: 2,0,2,1 is possible, but 2,2,0,1 is not.
         */
        public void randomFill(List<PianoDevice> pool) {
            if (this.itemCount < 2) {
                this.itemCount = 2;
            }
            this.items.clear();
            int prevIdx = -1;
            for (int i = 0; i < this.itemCount; ++i) {
                int idx;
                do {
                    idx = (int)(Math.random() * 10000.0) % pool.size();
                } while (prevIdx == idx);
                prevIdx = idx;
                this.items.add(new SequenceItem(pool.get(idx)));
            }
        }
        /**
         * Builds a level that starts with the buttons of prior and tops it up with random ones.
         * After the last prior item is copied, prevIdx is set to that button's pool index, found
         * by devNo, so the first new pick differs from it. Example: prior A,B,C with steps 4 gives
         * A,B,C,x where x is not C; with steps equal to prior's size it is a straight copy.
         */
        public void restoreFrom(int steps, List<SequenceItem> prior, List<PianoDevice> pool) {
            this.itemCount = Math.max(2, steps);
            this.items.clear();
            int prevIdx = -1;
            for (int i = 0; i < this.itemCount; ++i) {
                PianoDevice recall;
                // When prior is longer than itemCount, only its first itemCount items are used.
                if (prior != null && i < prior.size()) {
                    SequenceItem carry = prior.get(i);
                    recall = carry.cell;
                    this.items.add(new SequenceItem(recall));
                    if (i == prior.size() - 1) {
                        for (PianoDevice opt : pool) {
                            if (recall.devNo != opt.devNo) continue;
                            prevIdx = pool.indexOf(opt);
                        }
                        continue;
                    }
                    continue;
                }
                int idx;
                do {
                    idx = (int)(Math.random() * 10000.0) % pool.size();
                } while (prevIdx == idx);
                prevIdx = idx;
                recall = pool.get(idx);
                this.items.add(new SequenceItem(recall));
            }
        }
    }
    /**
     * One step of a level; its result is set by onCount when the step is judged, and the level
     * rows show only judged steps.
     */
    public static class SequenceItem {
        public PianoDevice cell;
        public JudgeResult result = JudgeResult.Nil;
        public SequenceItem(PianoDevice cell) {
            this.cell = cell;
        }
        public boolean isFailed() {
            return this.result == JudgeResult.Fail;
        }
        public boolean isSucceeded() {
            return this.result == JudgeResult.Success;
        }
    }
    public enum JudgeResult {
        Nil, Fail, Success;
        JudgeResult() {
        }
    }
    /**
     * Page states and slot states share this enum. DeviceSlot.setState switches on ordinal values,
     * so the order of the constants must stay as it is.
     */
    public enum StepMode {
        Nil, Pair, TmSec, Sleep, Game, DemoIng, DemoEd;
        StepMode() {
        }
    }
    public enum PlayMode {
        Sleep, Demo;
        PlayMode() {
        }
    }
    /**
     * Called from showResultPopup with the popup and which button was pressed: 1 for the over
     * button, 0 for cancel.
     */
    public interface ResultCallback {
        void onResult(PopupWindow popup, int which);
    }
    /**
     * List adapter drawing one row per LevelSequence: a level label, the solve time and a grid of
     * numbered cells for the judged steps.
     */
    public static class LevelAdapter extends BaseAdapter {
        public Context context;
        public static final String TAG_ADAPTER = "lxGmItApt";
        public LayoutInflater inflater = null;
        public List<LevelSequence> levels = null;
        /**
         * Builds its row in code as a FrameLayout. size is the header height of the row, and width
         * is read from the parent when the holder is made.
         */
        public static class LevelViewHolder {
            public Context context = null;
            public ViewGroup container;
            public TextView levelText;
            public ViewGroup divider;
            public TextView timeText;
            public float size;
            public float width = 0.0f;
            public final List<TextView> cellViews = new ArrayList<>();
            public LevelSequence sequence = null;
            public LevelViewHolder(@NonNull Context context, ViewGroup parent, float cellSize) {
                this.context = context;
                this.size = cellSize;
                this.width = parent.getWidth();

                FrameLayout layout = (FrameLayout) (this.container = new FrameLayout(this.context));
                this.divider = ViewFactory.addFrame(this.context, layout, 0xFFF2F2F2);
                this.levelText = ViewFactory.addLabel(this.context, this.container, null, 0xFF626262, 0, null);
                this.timeText = ViewFactory.addLabel(this.context, this.container, null, 0xFF626262, -1, null);
                this.levelText.setSingleLine(false);
                this.divider.setVisibility(View.GONE);
            }
            public static ViewGroup getContainer(LevelViewHolder holder) {
                return holder.container;
            }
            /**
             * Lays the cells out 8 per row. With size 100 and width 800: space 10, val1 80,
             * colCellW 98.75, approx (cell side) 80 and drawSize (row pitch) 100. Ten items need 2
             * rows, so the row is 100+2*100=300 high, and cell 9 (column 1, row 1) sits at left
             * 14.375+98.75=113.125, top 110+100=210.
             */
            public final void layoutCells() {
                float space = this.size * 0.1f;
                float safe = space * 2.0f;
                int count = 0;
                float val1 = this.size - safe;
                float val2 = this.width - safe;
                if (this.sequence != null) {
                    count = this.sequence.items.size();
                }

                float colCellW = (this.width - space) / 8.0f;// 计算列宽
                float approx = Math.min(colCellW - space, val1);
                float drawSize = Math.min(this.size, safe + approx);
                // At least one row of cells is reserved even for an empty level.
                float layoutHeight = (float) (this.size + drawSize * Math.max(1.0, Math.ceil(count / 8.0f)));
                new StringBuilder().append("onUpFrame: ").append(this.cellViews.size()).append("  ").append(layoutHeight)
                        .append("  ").append(count).append("  ").append(8.0f).append("  ").append(this.size).append("  ")
                        .append(drawSize).append("  ").append(colCellW).append(" ").append(val1);
                AppUtils.layoutGroup(0f, 0f, this.width, layoutHeight, this.container);
                AppUtils.setRoundBackground(Color.WHITE, 0, 0, this.size * 0.25f, this.container);
                ViewFactory.placeView(space, 0.0f, val2 * 0.3f, this.size, this.timeText);
                ViewFactory.placeView((this.width - val2) / 2.0f, 0.0f, val2, this.size, this.levelText);
                ViewFactory.placeView((this.width - val2) / 2.0f, layoutHeight - 1f, val2, 1, this.divider);
                this.levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size * 0.33f);
                this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size * 0.4f);
                // Centers each cell in its column; the top is offset in the same way by half the
                // unused row pitch.
                float cellTableLeft = space * 0.5f + (colCellW - approx) / 2.0f;

                float cellTopAdjusted = this.size + (drawSize - approx) / 2.0f;

                int i = 0;
                while (i < this.cellViews.size()) {
                    int col = i % 8;
                    int row = (int) (i / 8.0f);
                    TextView cellView = this.cellViews.get(i);
                    Object holder = cellView.getTag();
                    if (holder instanceof SequenceItem) {
                        SequenceItem item = (SequenceItem) holder;
                        boolean success = item.result == JudgeResult.Success;
                        float left = cellTableLeft + colCellW * (float) col;
                        float top = cellTopAdjusted + drawSize * row;
                        AppUtils.layoutView(left, top, approx, approx, cellView);
                        // Unjudged steps stay hidden, so the grid fills in as presses come in.
                        cellView.setVisibility(item.result != JudgeResult.Nil ? View.VISIBLE : View.GONE);
                        // Keeps the RGB of the button color and swaps its alpha. A success is
                        // fully opaque with a 1 px border; any other result gets a faint alpha and
                        // a border 10% of the cell side.
                        int borderColor = success ? 0xFF000000 : 536870912;
                        int bgColor = 0xFF333333;
                        int bg = (item.cell.color.color & 0x00FFFFFF) | borderColor;
                        AppUtils.setRoundBackground(bg, success ? 1 : (int)(approx * 0.1f), bgColor, approx * 0.5f, cellView);
                        cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.45f * approx);
                    }
                    ++i;
                }
            }
            /**
             * Fills the row from a level by reusing cell views by index, creating the missing ones
             * and removing extras from the end, then lays them out; index is not read.
             */
            public void bind(LevelSequence item, int index) {
                if (item == null) {
                    return;
                }
                this.sequence = item;
                this.levelText.setText(this.context.getString(R.string.GmMemory_LeveTxt) + " " + this.sequence.itemCount);
                // Formats mm:ss.cc. For example, 75432 ms gives minute 1, second 15 and tms 432,
                // shown as 01:15.43, with the part after the dot drawn at 70% size in a lighter
                // color.
                long ms = item.elapsedMs;
                long minute = ms / 60000L;
                long second = ms / 1000L % 60L;
                long tms = ms % 1000L;
                String msg = String.format(Locale.ENGLISH, "%02d:%02d.%02d",
                        (int)minute, (int)second, (int)(tms / 10L));
                int dotPos = msg.indexOf(".") + 1;
                int msgLen = msg.length();
                Spannable spannable = new SpannableStringBuilder(msg);
                spannable.setSpan(new RelativeSizeSpan(1.0f), 0, dotPos, 18);// 字体大小
                spannable.setSpan(new RelativeSizeSpan(0.7f), dotPos, msgLen, 18);
                spannable.setSpan(new ForegroundColorSpan(0xFF626262), 0, dotPos, 34);
                spannable.setSpan(new ForegroundColorSpan(-1436392862), dotPos, msgLen, 34);
                this.timeText.setText(spannable);
                // The time is shown only once the level has a result.
                this.timeText.setVisibility(item.result != JudgeResult.Nil ? View.VISIBLE : View.GONE);
                int i;
                for (i = 0; i < item.items.size(); ++i) {
                    SequenceItem oneItem = item.items.get(i);
                    TextView cellView = null;
                    if (i >= this.cellViews.size()) {
                        cellView = ViewFactory.addLabel(this.context, this.container,
                                null, Color.BLACK, 0, null);
                        this.cellViews.add(cellView);
                    } else {
                        cellView = this.cellViews.get(i);
                    }
                    if (cellView != null) {
                        cellView.setTag(oneItem);
                        cellView.setText("" + oneItem.cell.devNo);
                    }
                }
                // i now equals the item count, so this removes views left over from a longer
                // level, starting from the last one.
                for (int j = this.cellViews.size() - 1; j >= i; --j) {
                    TextView subView = this.cellViews.get(j);
                    this.container.removeView(subView);
                    this.cellViews.remove(subView);
                }
                layoutCells();
            }
        }
        public LevelAdapter(Context context, List<LevelSequence> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.levels = items;
        }
        /**
         * cellSize is truncated to an int before being stored in the float cellDp.
         */
        public void setDisplay(float cellSize, float pad) {
            this.cellDp = (int)cellSize;
            this.cellGap = pad;
        }
        public void setItems(List<LevelSequence> items) {
            this.levels = items;
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return this.levels == null ? 0 : this.levels.size();
        }
        @Override
        public Object getItem(int position) {
            if (this.levels != null && position >= 0 && position < this.levels.size()) {
                return this.levels.get(position);
            }
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0L;
        }
        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            // Reuses the holder stored as the row's tag; new rows take cellDp as their header
            // height.
            LevelViewHolder holder;
            View row;
            if (convert == null) {
                holder = new LevelViewHolder(this.context, parent, this.cellDp);
                row = LevelViewHolder.getContainer(holder);
                row.setTag(holder);
            } else {
                row = convert;
                holder = (LevelViewHolder) convert.getTag();
            }
            if (position >= 0 && position < this.levels.size()) {
                Object item = this.getItem(position);
                if (item instanceof LevelSequence) {
                    LevelSequence ringItem = (LevelSequence) item;
                    holder.bind(ringItem, position);
                }
            }
            return row;
        }
        @Override
        public boolean isEnabled(int position) {
            return true;
        }
        public float cellDp = 60.0f;
        public float cellGap = 0.0f;
    }
    /**
     * Back and the back button close the page only while the countdown popup is not showing, so
     * they do nothing while the countdown number is on screen.
     */
    private void exitIfIdle() {
        if (this.countdownPopup == null || !this.countdownPopup.isShowing()) {
            this.finish();
        }
    }
    @Override
    public void onBackPressed() {
        this.exitIfIdle();
    }
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exitIfIdle();
        } else if (v == answerButton) {
            // The pairing-done button starts the countdown; advanceTime then moves the page on to
            // Game.
            setStepMode(StepMode.TmSec);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = "ActGmMemory";
        super.onCreate(savedInstanceState);
        this.startTimer();
    }
    /**
     * Cancels slot timeouts and every queued main-thread task first, so none of them run after the
     * page is torn down. It then stops the timer, closes both popups, and sends each configured
     * button mode 0 and a closing command with its own color.
     */
    @Override
    public void onDestroy() {
        for (GameSession oneGroup : sessions) {
            for (AreaGroup item : oneGroup.areaGroups) {
                for (DeviceSlot dev : item.slots) {
                    dev.cancelTimeout();
                }
            }
        }
        mainHandler.removeCallbacksAndMessages(null);
        this.stopTimer();
        if (this.countdownPopup != null) {
            this.countdownPopup.dismiss();
        }
        if (this.selectPopup != null) {
            this.selectPopup.dismiss();
        }

        GameConfigs.findLightByLevel(0);
        byte[] mode = LummicDevice.buildSetModeCommand(0);
        
        for (PlayerGroup group : config.playerGroups) {
            for (PlayerGroup2 item : group.items) {
                for (PianoDevice cell : item.items) {
                    BleDevice dev = this.bleUtil.findDevice(cell.macAddress);
                    if (dev != null) {
                        byte[] cmd = LummicDevice.buildCommand(1, 2, 3, 2, cell.color, 0);
                        dev.writeData(mode, 100);
                        dev.writeData(cmd, 100);
                    }
                }
            }
        }
        super.onDestroy();
    }
    /**
     * Pauses the clock and detaches the BLE callbacks, so presses and connection events are not
     * seen while the page is hidden.
     */
    @Override
    public void onPause() {
        if (this.timerThread != null) {
            this.timerThread.paused = true;
        }
        this.bleUtil.setDeviceListener(null);
        this.bleUtil.setDeviceCallback(null);
        super.onPause();
    }
    /**
     * Reattaches the callbacks and unpauses. The first tick after a pause longer than 500 ms is
     * dropped by the timer's clamp, so the pause is not counted as game time. The pairing list is
     * rebuilt from the config.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.bleUtil.setDeviceListener(this);
        this.bleUtil.setDeviceCallback(this);
        if (this.timerThread != null) {
            this.timerThread.paused = false;
        }
        this.refreshPairAdapter();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    public class GameTimterThread extends Thread {
        public boolean stopped = false;
        public boolean paused = false;
        public long lastTick = 0L;
        @Override
        public void run() {
            // Record metadata and the clock are reset before the first tick, and the start mode
            // depends on firstRun.
            fillHistoryRecord();
            resetGameState();
            if (firstRun) {
                firstRun = false;
                setStepMode(StepMode.Pair);
            } else {
                setStepMode(StepMode.TmSec);
            }
        
            while (!this.stopped) {
                try {
                    // An interrupt from stopTimer during this sleep ends the loop.
                    Thread.sleep(10L); // 100帧/s
                } catch (InterruptedException e) {
                    break;
                }
                // While paused, lastTick is not updated, so the first tick after resuming sees the
                // whole gap.
                if (paused) {
                    continue;
                }
                long now = System.currentTimeMillis();
                // Ticks add wall-clock differences. The first tick compares with lastTick 0, a gap
                // of more than 500 ms, so it adds nothing; a clock set back also gives 0. A normal
                // gap of 10 to 12 ms is added as it is.
                long diff = now - lastTick;
                lastTick = now;
                if (diff < 0 || diff > 500) {
                    diff = 0;
                }
                advanceTime(diff);// 设备时间前进
            }
            // On stop, the final level results are synced into the record once more.
            if (getSessionOf(ActGmMemory.this) != null) {
                syncHistoryRecord(getSessionOf(ActGmMemory.this).areaGroups);
            }
            Logger.log(LOG_TAG, "游戏结束: %dms", getHistoryRecordOf(ActGmMemory.this).gmDurtms);
        }
    }

    /**
     * Sends every configured button its resting frame and mode 2, skipping MACs with no known
     * device; setStepMode calls it on entering Game.
     */
    public final void sendResetAll() {
        byte[] mode = LummicDevice.buildSetModeCommand(2);

        for (PlayerGroup group : config.playerGroups) {
            for (PlayerGroup2 item : group.items) {
                for (PianoDevice cell : item.items) {
                    BleDevice dev = this.bleUtil.findDevice(cell.macAddress);
                    if (dev == null) {
                        continue;
                    }
                    sendPairCommand(dev, cell);
                    dev.writeData(mode, 100);
                }
            }
        }
    }
    /**
     * Sends the same frames as DeviceSlot.sendSlotFrame, using config.initLightOn where that
     * method uses the slot's withSync. withSync is copied from initLightOn when a session is
     * built, so both send the same thing.
     */
    public final void sendPairCommand(BleDevice dev, PianoDevice cell) {
        if (dev == null || cell == null) {
            return;
        }
        byte[] cmd = null;

        if (config.initLightOn) {
            // 同步配对
            dev.writeData(LummicDevice.buildCommand(3, 1, 0 , 0, cell.color, 0), 100);
            cmd = LummicDevice.buildCommand(2, 1, 1 , 2, null, 0);
        } else {
            cmd = LummicDevice.buildCommand(1, 1, 1 , 2, null, 0);
        }
        dev.writeData(cmd, 100);
    }

    /**
     * Can be called from the timer thread, so visibility is changed through mainHandler: the
     * answer button and the pairing panel show only in Pair, and the game panel shows in every
     * other mode. stepMode itself is set at once.
     */
    public final void setStepMode(final StepMode mode) {
new StringBuilder().append("onSetStepMode: ").append(mode);
        this.stepMode = mode;
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getAnswerButtonOf(ActGmMemory.this).setVisibility(mode == StepMode.Pair ? View.VISIBLE : View.GONE);
                getPairPanelOf(ActGmMemory.this).setVisibility(mode == StepMode.Pair ? View.VISIBLE : View.GONE);
                getGamePanelOf(ActGmMemory.this).setVisibility(mode != StepMode.Pair ? View.VISIBLE : View.GONE);
            }
        });
        switch (mode) {
            // Clearing stepStartMs makes the next advanceTime tick start a new 4 s countdown.
            case TmSec: {
                this.stepStartMs = 0L;
                break;
            }
            // Entering Game resets every button's light. On the first game, session is still null
            // here, so the block below is skipped, and advanceTime creates and starts the session
            // on its next tick.
            case Game: {
                this.sendResetAll();
                if (this.session != null) {
                    this.session.resetAreas(this.elapsedMs);
                    if (this.session.playStartMs == 0L) {
                        this.session.playStartMs = this.elapsedMs;
                        this.session.elapsedAtStart = 0L;
                    }
new StringBuilder().append("开始游戏 亮灯延迟:").append(config.lightDelayFixedTime).append("s  plyTms:").append(session.playStartMs);
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Adds deltaMs to the game clock and runs the page step: the TmSec countdown, or the Game loop
     * that creates the session and steps every slot. A zero delta returns before anything, so a
     * clamped tick does no work.
     */
    public void advanceTime(long deltaMs) {
        if (deltaMs == 0L) {
            return;
        }
        elapsedMs += deltaMs;
        
        if (this.stepMode == StepMode.TmSec) {
            // First countdown tick: seed the start time and show 4.
            if (stepStartMs == 0L) {
                stepStartMs = elapsedMs;
                lastTickMs = elapsedMs;
                countdownRemainMs = 0L;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCountdownOf(ActGmMemory.this, (COUNTDOWN_MS-countdownRemainMs)/1000);
                    }
                });
            }

            // countdownRemainMs is the time used so far, and the popup gets (4000-used)/1000 with
            // integer division. Used 0 shows 4, 1..1000 shows 3, 2001..3000 shows 1, and
            // 3001..3999 gives 0, which closes the popup for the last second before Game.
            countdownRemainMs = Math.min(elapsedMs - stepStartMs, COUNTDOWN_MS);
            if (countdownRemainMs >= COUNTDOWN_MS) {
                // 切换到游戏模式
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCountdownOf(ActGmMemory.this, -1);
                    }
                });
                setStepMode(StepMode.Game);
            } else if (elapsedMs - lastTickMs > 100) {
                lastTickMs = elapsedMs;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCountdownOf(ActGmMemory.this, (COUNTDOWN_MS-countdownRemainMs)/1000);
                    }
                });
            }
        }
        // 游戏的时间间隔 10ms 100帧/s 遍历设备和队列来进行后续处理
        if (stepMode == StepMode.Game) {
            // First Game tick: builds the session from the config, starts it at the current clock,
            // puts every slot straight into DemoIng and hands its areas to the game list.
            if (session == null) {
                session = new GameSession(sessions.size(), config.initLightOn, config.autoRestart, config.playerGroups);
                session.startSession(elapsedMs);
                for (AreaGroup grp : session.areaGroups) {
                    for (DeviceSlot slot : grp.slots) {
                        DeviceSlot.setStateOf(slot, StepMode.DemoIng);// 状态切换
                        for (LevelSequence level : slot.sequences) {
                            level.reset();
                        }
                    }
                }
                sessions.add(0, session);
                
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getGameAdapterOf(ActGmMemory.this).setItems(getSessionOf(ActGmMemory.this) != null ? getSessionOf(ActGmMemory.this).areaGroups : null);
                        getGameAdapterOf(ActGmMemory.this).notifyDataSetChanged();
                    }
                });
                // 灯光间隔
                demoDelayMs = Math.max(0, (long)(Math.max(0.5, config.lightDelayFixedTime) * 1000.0));// 间隔时间
new StringBuilder().append("onGmPlayFountion: ").append(config.lightDelayFixedTime).append(" : ").append(demoDelayMs).append("  ").append(sessions.size()).append("  ").append(session != null);
            }
            // Runs on each tick once play has started. It updates the session time and the
            // record's duration in whole seconds; for example, 65400 ms gives 65.
            if (session != null && session.playStartMs != 0L) {
                session.elapsedAtStart = elapsedMs - session.playStartMs;
                historyRecord.gmDurtms = session.elapsedAtStart / 1000;
                for (AreaGroup grp : session.areaGroups) {
                    for (DeviceSlot slot : grp.slots) {
                        // 演示模式
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                              synchronized (slot) {
                                // Sleep counts down config.gameInterval of game time. The
                                // remaining ms go to the listener at most every 50 ms, then the
                                // slot moves to DemoIng.
                                if (slot.state == StepMode.Sleep) {
                                    if (slot.sleepStartMs == 0L) {
                                        slot.sleepStartMs = elapsedMs;
                                    }
                                    long elapsed = elapsedMs - slot.sleepStartMs;
                                    // gameInterval is in seconds, so 3 gives a 3000 ms sleep.
                                    long sleepMax = config.gameInterval * 1000;
                                    if (elapsed < sleepMax) {
                                        if (elapsedMs - slot.lastDemoTickMs > 50) {
                                            slot.lastDemoTickMs = elapsedMs;
                                            long remain = sleepMax - elapsed;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceSlot.notifyStateOf(slot, StepMode.Sleep, remain);
                                                }
                                            });
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DeviceSlot.notifyStateOf(slot, StepMode.DemoIng, (long)0);
                                            }
                                        });
                                        DeviceSlot.setStateOf(slot, StepMode.DemoIng);
                                    }
                                }
                                // DemoIng runs in three steps. On entering, it resets the lights
                                // and waits 1000 ms; then it chooses the level once; then it
                                // flashes one item per delay until itemAt returns null.
                                if (slot.state == StepMode.DemoIng) {
                                    if (slot.demoTickStart == 0L) {
                                        slot.demoTickStart = elapsedMs;
                                        DeviceSlot.sendResetTo(slot, null);
                                    }
                                    if (elapsedMs - slot.demoTickStart < 1000L) {
                                        return;// 等待 演示模式
                                    }
                                    // clearCount is true only on the tick that sets up the level,
                                    // which lets its first item flash after the 500 ms minimum
                                    // instead of the full light delay.
                                    boolean clearCount = slot.demoStartMs == 0L;
                                    boolean inc = false;
                                    if (slot.demoStartMs == 0L) {
                                        slot.demoStartMs = elapsedMs;

                                        // First level of the slot: config.gameLevels random items,
                                        // with at least 2.
                                        if (slot.sequence == null) {// 游戏第一次
                                            slot.sequence = new LevelSequence(config.gameLevels, slot.area.items);
                                            inc = true;
                                        } else if (!slot.sequence.isSucceeded()) {// 上一局未通关
                                            // A failed or unfinished level is replayed at the same
                                            // length: staySeq restores the same order,
                                            // otherwise a fresh random order is drawn. The same
                                            // object is reused, so it is not added to sequences
                                            // again.
                                            if (config.staySeq) {// 保持序列
                                                // The copy is needed because restoreFrom clears the
                                                // same items list it would otherwise read from,
                                                // which would leave prior empty.
                                                List<SequenceItem> prior = new ArrayList(slot.sequence.items);
                                                slot.sequence.reset();
new StringBuilder().append("2 序列阶数:").append(slot.sequence.itemCount).append("  ").append(slot.sequence.items.size()).append("  ").append(config.stayLevel?1:0).append("  ").append(config.staySeq?1:0);
                                                slot.sequence.restoreFrom(slot.sequence.itemCount, prior, slot.area.items);
                                            } else {
new StringBuilder().append("3 保持阶数:").append(slot.sequence.itemCount).append("  ").append(slot.sequence.items.size()).append("  ").append(config.stayLevel?1:0).append("  ").append(config.staySeq?1:0);
                                                slot.sequence.reset();
                                                slot.sequence.randomFill(slot.area.items);
                                            }
                                        } else {
new StringBuilder().append("0 添加阶数:").append(slot.sequence.itemCount).append("  ").append(slot.sequence.items.size()).append("  ").append(config.stayLevel?1:0).append("  ").append(config.staySeq?1:0);
                                            // 添加个数的 策略
                                            int steps = slot.sequence.itemCount + (config.stayLevel ? 0 : 1);
                                            if (config.staySeq) {
                                                slot.sequence = new LevelSequence(steps, slot.sequence.items, slot.area.items);
                                            } else {
                                                slot.sequence = new LevelSequence(steps, slot.area.items);
                                            }
new StringBuilder().append("1 添加阶数:").append(slot.sequence.itemCount).append("  ").append(slot.sequence.items.size()).append("  ").append(config.stayLevel?1:0).append("  ").append(config.staySeq?1:0);
                                            inc = true;
                                        }
                                        if (slot.sequence != null) {
                                            slot.sequence.items.size();
                                        }
                                        // Only new level objects are added, at the front, so the
                                        // list and history show the newest level first.
                                        if (inc) {
                                            slot.sequences.add(0, slot.sequence);
                                        }

                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                getGameAdapterOf(ActGmMemory.this).notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    // 演示模式  小于间隔时间不响应任何动作
                                    long delayMs = Math.max(500, clearCount ? 0 : (long)(config.lightDelayFixedTime * 1000.0));// 间隔时间
                                    if (slot.sequence != null && elapsedMs - slot.lastPlayTickMs > delayMs) {
                                        slot.lastPlayTickMs = elapsedMs;
                                        // playIndex moves past the item before the next one is
                                        // checked. After the last flash it points past the end, so
                                        // later ticks find null and send nothing.
                                        SequenceItem item = slot.sequence.itemAt(slot.sequence.playIndex++);
                                        if (item != null) {
String.format(Locale.ENGLISH, "演示发码[%d] %s:%d, 0x%08x", slot.sequence.playIndex, item.cell.devName, item.cell.devNo, item.cell.color.color);
                                            PianoDevice cell = item.cell;
                                            BleDevice dev = bleUtil.findDevice(cell.macAddress);
                                            if (dev != null) {
                                                // Sets the button to mode 2 and flashes it in its
                                                // own color with its ring option; with initLightOn,
                                                // a color command is sent first.
                                                dev.writeData(LummicDevice.buildSetModeCommand(2), 100);
                                                if (config.initLightOn) {
                                                    dev.writeData(LummicDevice.buildCommand(3, 1, 0, 0, cell.color, 0), 100);
                                                    dev.writeData(LummicDevice.buildCommand(2, 2, 1, 2, cell.color, cell.ringOption.uid), 100);
                                                } else {
                                                    dev.writeData(LummicDevice.buildCommand(1, 2, 1, 2, cell.color, cell.ringOption.uid), 100);
                                                }
                                            }
                                            // The last item was just flashed. After 1000 ms the
                                            // slot shows DemoEd and starts a 2-second wait on all
                                            // its buttons, which times out after 1300 ms.
                                            // timeoutTask then resets the lights, and the callback
                                            // moves the slot to Game.
                                            if (slot.sequence.itemAt(slot.sequence.playIndex) == null) {
                                                // 演示模式完成
                                                mainHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DeviceSlot.beginWait(slot, 2, new DeviceSlot.DoneCallback() {
                                                            @Override
                                                            public void onDone() {
                                                                DeviceSlot.setStateOf(slot, StepMode.Game);
                                                            }
                                                        });
                                                        DeviceSlot.setStateOf(slot, StepMode.DemoEd);
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    }
                                }
                                // In Game the slot only reports its play time, at most every 50
                                // ms; judging happens in onCount.
                                if (slot.state == StepMode.Game) {
                                    if (slot.gameStartMs == 0L) {
                                        slot.gameStartMs =  elapsedMs;
                                    }
                                    if (elapsedMs - slot.gameTickMs > 50L) {
                                        slot.gameTickMs = elapsedMs;
                                        long gmFish = elapsedMs - slot.gameStartMs;
                                        // 局内计时统计
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DeviceSlot.notifyStateOf(slot, StepMode.Game,  gmFish);
                                            }
                                        });
                                    }
                                }
                                // lastStepMs is kept only while the slot is in DemoEd.
                                if (slot.state != StepMode.DemoEd) {
                                    slot.lastStepMs = 0L;
                                }
                              }
                           }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Clears the clock and the countdown and drops the session, so the next Game tick builds a new
     * one.
     */
    private void resetGameState() {
        this.elapsedMs = 0L;
        this.stepStartMs = 0L;
        this.lastTickMs = 0L;
        this.countdownRemainMs = 0L;
        this.session = null;
    }
    /**
     * Positive values show the popup or update its number; zero or less closes it. Called through
     * runOnUiThread.
     */
    private void updateCountdown(final long seconds) {
        if (seconds > 0) {
            if (countdownPopup == null || !countdownPopup.isShowing()) {
                showCountdownPopup(seconds);
            } else if (this.countdownText != null) {
                countdownText.setText("" + seconds);
            }
        } else {
            if (countdownPopup != null) {
                countdownPopup.dismiss();
            }
        }
    }
    /**
     * Shows a round, non-focusable popup sized at 40% of the shorter screen side; on 1080x2000
     * that is 432 px, with text 302.4 px. It is anchored below rootView, so the y offset first
     * moves up by the full screen height and then down by half the spare height: -2000+784 =
     * -1216.
     */
    private void showCountdownPopup(final long seconds) {
        FrameLayout root = (FrameLayout) this.getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        this.countdownText = ViewFactory.addLabel(this, root, "" + seconds, -1, 0, null);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float rootW = dm.widthPixels;
        float rootH = dm.heightPixels;
        float size = Math.min(rootW, rootH) * 0.4f;
        float radius = size * 0.5f;

        AppUtils.layoutView(0f, 0f, size, size, this.countdownText);
        this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.7f);
        AppUtils.setRoundBackground(Integer.MIN_VALUE, (int) (size * 0.04f), -16699552, radius, this.countdownText);

        if (this.countdownPopup != null && this.countdownPopup.isShowing()) {
            this.countdownPopup.dismiss();
        }
        this.countdownPopup = new PopupWindow(root, (int) size, (int) size);
        this.countdownPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        this.countdownPopup.setFocusable(false);
        this.countdownPopup.setOutsideTouchable(false);
        this.countdownPopup.update();
        this.countdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        this.countdownPopup.showAsDropDown(this.rootView, (int) (rootW - size) / 2, (int) (rootH * (float) -1 + (rootH - size) / 2.0f));
    }

    /**
     * Shows max level, correct count and wrong count in three label/value rows, with two buttons
     * in a fourth. Both buttons report through callback with the popup, 1 for over and 0 for
     * cancel, and leave dismissing to the callback. The popup is focusable and closes on an
     * outside touch.
     */
    public final void showResultPopup(int maxLevel, int okCount, int errCount, final ResultCallback callback) {
        FrameLayout root = (FrameLayout) this.getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        FrameLayout panel = ViewFactory.addFrame(this, root, -1);
        TextView maxLevelView = ViewFactory.addButton(this, panel, "" + maxLevel, 0xFFE25043, 0xFFE25043, 0, null);
        TextView maxLevelLabel = ViewFactory.addButton(this, panel, this.getString(R.string.GmMemory_MaxLeveTxt),
                0xFF626262, 0xFF626262, 0, null);
        TextView okView = ViewFactory.addButton(this, panel, "" + okCount, 0xFF626262, 0xFF626262, 0, null);
        TextView okLabel = ViewFactory.addButton(this, panel, this.getString(R.string.GmMemory_OkTxt),
                0xFF626262, 0xFF626262, 0, null);
        TextView errView = ViewFactory.addButton(this, panel, "" + errCount, 0xFF626262, 0xFF626262, 0, null);
        TextView errLabel = ViewFactory.addButton(this, panel, this.getString(R.string.GmMemory_ErrTxt),
                0xFF626262, 0xFF626262, 0, null);
        TextView overButton = ViewFactory.addButton(this, panel, this.getString(R.string.GmMemory_GmInFoViewOverBtn),
                0xFF626262, 0x80626262, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(getSelectPopupOf(ActGmMemory.this), 1);
                }
            }
        });
        TextView cancelButton = ViewFactory.addButton(this, panel, this.getString(R.string.GmMemory_GmInFoViewCancelBtn),
                0xFF626262, 0x80626262, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult(getSelectPopupOf(ActGmMemory.this), 0);
                }
            }
        });
        FrameLayout hLine = ViewFactory.addFrame(this, panel, 0x80666666);
        FrameLayout vLine = ViewFactory.addFrame(this, panel, 0x80666666);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float rootW = dm.widthPixels;
        float rootH = dm.heightPixels;
        // Sizes follow the screen. On 1000x2000: rowH 120, popW 800, popH 480 and half 400, so
        // rows start at 0, 120, 240 and 360.
        float rowH = rootH * 0.06f;
        float inset = rowH * 0.15f;
        float popW = Math.min(rootW, rootH) * 0.8f;
        float popH = rowH * 4.0f;
        float half = popW * 0.5f;
        float radius = rowH * 0.2f;
        AppUtils.layoutView(half, 0f, half, rowH, maxLevelView);
        AppUtils.layoutView(0f, 0f, half, rowH, maxLevelLabel);
        float row2 = rowH + 0.0f;
        AppUtils.layoutView(half, row2, half, rowH, okView);
        AppUtils.layoutView(0f, row2, half, rowH, okLabel);
        float row3 = row2 + rowH;
        AppUtils.layoutView(half, row3, half, rowH, errView);
        AppUtils.layoutView(0f, row3, half, rowH, errLabel);
        float row4 = row3 + rowH;
        AppUtils.layoutView(0f, row4, half, rowH, overButton);
        AppUtils.layoutView(half, row4, half, rowH, cancelButton);
        // The horizontal line sits on top of the button row, and the vertical one splits that row,
        // inset by 15% of a row at top and bottom.
        float lineTop = popH - rowH;
        AppUtils.layoutView(0f, lineTop, popW, 1.0f, hLine);
        AppUtils.layoutView(half, lineTop + inset, 1.0f, rowH - inset * 2.0f, vLine);
        maxLevelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH * 0.5f);
        float labelSize = rowH * 0.3f;
        maxLevelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        okView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        okLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        errView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        errLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        float buttonSize = rowH * 0.33f;
        overButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
        AppUtils.layoutView(0f, 0f, popW, popH, panel);
        AppUtils.setRoundBackground(-1, 1, 0x80666666, radius, panel);

        if (this.selectPopup != null && this.selectPopup.isShowing()) {
            this.selectPopup.dismiss();
        }
        this.selectPopup = new PopupWindow(root, (int) popW, (int) popH);
        this.selectPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        this.selectPopup.setFocusable(true);
        this.selectPopup.setOutsideTouchable(true);
        this.selectPopup.update();
        this.selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Centers the popup the same way as the countdown; with rootH 2000 and popH 480, the y
        // offset is -2000+760 = -1240.
        this.selectPopup.showAsDropDown(this.rootView, (int) (rootW - popW) / 2, (int) (-rootH + (rootH - popH) / 2.0f));
    }

    /**
     * Reads the config and MAC list from the intent, assigns MACs, then builds the views. A
     * missing or bad JSON string is swallowed, and config keeps whatever parseJson had set before
     * failing.
     */
    @Override
    public void onSetup() {
        // 读取配置信息
        Intent intent = this.getIntent();
        ArrayList<String> macs = intent.getStringArrayListExtra(EXTRA_DEV_LIST);
        this.devMacs.clear();
        if (macs != null && macs.size() > 0) {
            this.devMacs.addAll(macs);
        }
new StringBuilder().append("onInitView: ").append(macs);
        String initStr = intent.getStringExtra(EXTRA_GM_CFG);
        try {
            JSONObject src = new JSONObject(initStr);
            int num = this.config.parseJson(src);

String.format(Locale.ENGLISH, "onInitView src: [%d]:%s", num, initStr);
String.format(Locale.ENGLISH, "onInitView  dc: [%d]:%s", num, this.config.toJson().toString());
        } catch (Exception e) {
        }
        // config.devices get MACs by position; entries past the end of the list get null.
        for (int i = 0; i < this.config.devices.size(); i++) {
            DeviceConfig dev = this.config.devices.get(i);
            dev.devMac = (i < this.devMacs.size()) ? this.devMacs.get(i) : null;
        }

        // 分配设备地址
        int macIndex = 0;
        String macAddress;
        for (PlayerGroup group : this.config.playerGroups) {
            for (PlayerGroup2 item : group.items) {
                item.player.macs.clear();
                for (int i=0; i<item.player.devCount;++i) {
                    macAddress = (macIndex < devMacs.size()) ? devMacs.get(macIndex) : null;
                    if (TextUtils.isEmpty(macAddress)) {
                        break;
                    }
                    for (PianoDevice button : item.items) {
                        if (i == button.devNo - 1) {// 设备号按1开始
                            button.macAddress = macAddress;
                        }
                    }
                    item.player.macs.add(macAddress);
                    ++macIndex;
                }
            }
        }
        
        // Both panels are built here; onSizeChanged lays them out, and setStepMode decides which
        // one is visible.
        this.rootView = getMainView(0);
        this.rootView.setVisibility(View.VISIBLE);
        this.rootView.setBackgroundColor(0xFFF2F2F2);
        this.titleView = ViewFactory.addLabel(this, this.rootView,
            this.getString(R.string.GmInFo_tle_Memory), 0xFF626262, 0, null);
        this.backButton = ViewFactory.addImageButton(this, this.rootView, false,
                R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        this.answerButton = ViewFactory.addButton(this, this.rootView, this.getString(R.string.Answer_pairComplete), 0xFF626262, 0x80626262, 0, this);
        this.answerButton.setMaxLines(2);
        this.answerButton.setEllipsize(TextUtils.TruncateAt.END);

        this.pairPanel = ViewFactory.addFrame(this, this.rootView, 0);
        this.tipView = ViewFactory.addLabel(this, this.pairPanel, this.getString(R.string.Sequence_pairTipTxt), 0xFF626262, 0xFFFFFFFF, null);
        this.pairRecycler = new RecyclerView(this);
        this.pairPanel.addView(this.pairRecycler);
        this.pairAdapter = new PairListAdapter2(this, this.pairRecycler, 1, 0xFF626262, null, this.pairItemClick);
        this.pairRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, this.pairAdapter.getSpanCount());
        layoutManager.setSpanSizeLookup(new SpanSizeLookup(this.pairAdapter, layoutManager));
        this.pairRecycler.setLayoutManager(layoutManager);
        this.pairRecycler.setAdapter(this.pairAdapter);

        this.gamePanel = ViewFactory.addFrame(this, this.rootView, 0);
        this.gameRecycler = new RecyclerView(this);
        this.gamePanel.addView(this.gameRecycler);
        this.gameAdapter = new MemoryPairAdapter(this, this.gameRecycler, 0xFF626262, this, this.gameItemClick);
        this.gameRecycler.setHasFixedSize(true);
        GridLayoutManager gmAdapter = new GridLayoutManager(this, this.gameAdapter.getSpanCount());
        gmAdapter.setSpanSizeLookup(new SpanSizeLookup(this.gameAdapter, gmAdapter));
        this.gameRecycler.setLayoutManager(gmAdapter);
        this.gameRecycler.setAdapter(this.gameAdapter);
        // session is normally still null here, so the game list starts empty until advanceTime
        // fills it.
        this.gameAdapter.setItems(session != null ? session.areaGroups : null);
    }
    /**
     * All sizes come from the screen. On 1000x2000: bar 130, tip 325, pad 39 and panel 1870. The
     * answer button is as wide as its text but kept between bar and 2*bar, at the right end of the
     * title bar.
     */
    @Override
    public void onSizeChanged(float w, float h) {
        float bar = h * 0.065f;
        float cellSize = Math.min(w, h) * 0.25f;
        float tip = bar * 2.5f;
        float panel = h - bar;
        float pad = bar * 0.3f;

        this.cellSize = cellSize;
        float size = Math.min(w, h);
        ViewFactory.placeView(0f, 0f, w, h, this.rootView);
        ViewFactory.placeView(0f, 0f, w, h, gamePanel);
        ViewFactory.placeView(bar, 0.0f, w - 2.0f * bar, bar, this.titleView);
        ViewFactory.placeView(0.0f, 0.0f, bar, bar, this.backButton);
        this.tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pad);
        this.answerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, pad);
        float buttonWidth = AppUtils.measureTextWidth(this.answerButton);
        if (buttonWidth < bar) {
            buttonWidth = bar;
        } else if (buttonWidth > 2.0f * bar) {
            buttonWidth = 2.0f * bar;
        }
        ViewFactory.placeView(w - buttonWidth, 0.0f, buttonWidth, bar, this.answerButton);
        ViewFactory.placeView(0f, bar, w, panel, this.pairPanel);
        ViewFactory.placeView(pad, 0.0f, w - 2.0f * pad, tip, this.tipView);

        float size2 = w - pad;
        this.pairAdapter.setItemGap((int)(pad * 0.5f));
        this.pairAdapter.setItemSize(size2, bar);
        int inset = (int)(pad * 0.5f);
        this.pairDecoration.setSpacing(inset, inset);
        // Removing before adding keeps the decoration from being added twice when the size changes
        // again.
        this.pairRecycler.removeItemDecoration(this.pairDecoration);
        this.pairRecycler.addItemDecoration(this.pairDecoration);
        ViewFactory.placeView(0.0f, tip, w, panel - tip - pad, this.pairRecycler);
        this.pairAdapter.notifyDataSetChanged();

        this.gameAdapter.setSelectedIndex((int)(pad * 0.5f));
        this.gameAdapter.setItemSize(size2, bar);
        this.gameDecoration.setSpacing((int)(pad * 0.5f), (int)(pad * 0.5f));
        this.gameRecycler.removeItemDecoration(this.gameDecoration);
        this.gameRecycler.addItemDecoration(this.gameDecoration);
        ViewFactory.placeView(0.0f, bar, w, panel, this.gameRecycler);
        this.gameAdapter.notifyDataSetChanged();
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bar * 0.33f);
    }
    @Override
    public void onScanUpdated(BleDevice dev) {
    }
    @Override
    public void onNotify(final BleDevice dev, byte[] val) {
        
    }
    /**
     * Static accessors and forwarders used from the inner runnables and the timer thread.
     */
    public static boolean isFirstRunOf(ActGmMemory page) {
        return page.firstRun;
    }

    public static GameSession getSessionOf(ActGmMemory page) {
        return page.session;
    }

    public static ViewGroup getGamePanelOf(ActGmMemory page) {
        return page.gamePanel;
    }

    public static PopupWindow getSelectPopupOf(ActGmMemory page) {
        return page.selectPopup;
    }

    public static MemoryPairAdapter getGameAdapterOf(ActGmMemory page) {
        return page.gameAdapter;
    }

    public static FirstBean.SecondBean getHistoryRecordOf(ActGmMemory memory) {
        return memory.historyRecord;
    }

    public static RingGameConfig getConfigOf(ActGmMemory memory) {
        return memory.config;
    }

    public static long getElapsedMsOf(ActGmMemory memory) {
        return memory.elapsedMs;
    }

    public static long getCountdownRemainOf(ActGmMemory memory) {
        return memory.countdownRemainMs;
    }

    public static TextView getAnswerButtonOf(ActGmMemory page) {
        return page.answerButton;
    }

    public static ViewGroup getPairPanelOf(ActGmMemory page) {
        return page.pairPanel;
    }

    public static void setFirstRunOf(ActGmMemory page, boolean flag) {
        page.firstRun = flag;
    }

    public static void fillHistoryRecordOf(ActGmMemory page) {
        page.fillHistoryRecord();
    }

    public static void setStepModeOf(ActGmMemory page, StepMode mode) {
        page.setStepMode(mode);
    }

    public static void updateCountdownOf(ActGmMemory memory, long value) {
        memory.updateCountdown(value);
    }

    public static void syncHistoryRecordOf(ActGmMemory memory, List groups) {
        memory.syncHistoryRecord(groups);
    }

    public static void resetGameStateOf(ActGmMemory page) {
        page.resetGameState();
    }
    /**
     * Judges a press against the slot's level. A press is ignored unless the page is in Game, the
     * device belongs to a slot in Game, and the device did not connect in the last 2000 ms. Only
     * val 2 is handled, and a repeat from the same device within 500 ms of its last accepted press
     * just restores its light.
     */
    @Override
    public void onCount(final BleDevice dev, int val) {
        if (dev == null || this.session == null) {
            return;
        }
String.format(Locale.ENGLISH, "收到数据 : 游戏状态 %s  数据:%d", this.stepMode, val);

        if (!this.isInGame()) {
            // 不在比赛时间
            return;
        }
        final DeviceSlot round = this.session.findSlotByMac(dev.getAddress());
        if (round == null || !DeviceSlot.isGameOf(round)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Connection grace period: a device that just connected is ignored for 2 s, and the mark
        // is cleared on its first press after that.
        if (this.lastHitDevice != null && dev == this.lastHitDevice) {
            if (now - this.lastHitTime < 2000L) {
                // 必须放开手
                return;
            }
            this.lastHitTime = 0L;
            this.lastHitDevice = null;
        }
        PianoDevice button = round.findButton(dev.getAddress());
        if (button == null) {
            return;
        }
        if (val == 2) {
            // 按下事件 处理游戏规则
            now = System.currentTimeMillis();
            long dist = now - dev.parser.lastTimestamp;
            if (dist > 500L) {
                dev.parser.lastTimestamp = now;
                // 找到对应队列
                LevelSequence level = round.sequence;
                SequenceItem cur = level.itemAt(round.sequence.judgedCount);
                if (cur == null) {
                    DeviceSlot.sendSlot(round, dev, button);
String.format(Locale.ENGLISH, "列表中找不到设备:%d/%d", round.sequence.judgedCount, round.sequence.items.size());
                    return;
                }
                // Compares by object identity, so the item must hold the very PianoDevice found
                // for this MAC. Both the item and the level get the result.
                JudgeResult judgedResult = cur.cell == button ?JudgeResult.Success : JudgeResult.Fail;
                round.sequence.result = cur.result = judgedResult;// 判定结果
String.format(Locale.ENGLISH, "游戏判定: curIdx:%d  %s", round.sequence.judgedCount, cur.result);
                mainHandler.post(new Runnable() {
@Override
                    public void run() {
                        getGameAdapterOf(ActGmMemory.this).notifyDataSetChanged();
                    }
                });
                // Advanced for both outcomes, so a miss also uses up a step.
                round.sequence.judgedCount +=  1;// 判定
                judge: {
                    if (cur.isSucceeded()){
String.format(Locale.ENGLISH, "通关个数:%d/%d", round.sequence.judgedCount, round.sequence.items.size());
String.format(Locale.ENGLISH, "控制回调 mac:%s  ret:%d  color:0x%08x sid:%d  dt:%dms", dev.getAddress(), val, button.color.color, button.ringOption.uid,  dist);
                        byte[] cmd;
                        // Correct press: the button lights in its own color with its ring option.
                        if (config.initLightOn) {
                            cmd = LummicDevice.buildCommand(3, 1, 0, 0, button.color, 0);
                            dev.writeData(cmd, 100);
                            cmd = LummicDevice.buildCommand(2, 2, 1, 2, button.color, button.ringOption.uid);
                        } else {
                            cmd = LummicDevice.buildCommand(1, 2, 1, 1, button.color, button.ringOption.uid);
                        }
                        dev.writeData(cmd, 100);

                        // Not yet the last item: leave the judge block, skipping the stats and the
                        // list refresh; the slot stays in Game.
                        if (round.sequence.judgedCount != round.sequence.items.size()) {
                            break judge;
                        }
new StringBuilder().append("通关完成:").append(round.sequence.judgedCount).append("  ").append(round.gameStartMs).append("ms");
                        // Level solved: store its solve time from the start of Game and count the
                        // win. After 500 ms, call beginWaitTo with 2 and the success ring, whose
                        // reset follows 1300 ms later, and set Sleep, which leads to the next
                        // demo.
                        round.sequence.elapsedMs = elapsedMs - round.gameStartMs;
                        ++round.winCount;
                        round.totalCount = round.sequence.items.size();

                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceSlot.beginWaitTo(round, 2, null, getConfigOf(ActGmMemory.this).gameSuccessRing.uid, null);
                                DeviceSlot.setStateOf(round, StepMode.Sleep);
                            }
                        }, 500);
                    } else {
                        if (!cur.isFailed()) {
                            break judge;
                        }
                        ++round.failCount;
String.format(Locale.ENGLISH, "通关失败:%d/%d", round.sequence.judgedCount, round.sequence.items.size());
                        // Miss: plays the fail ring in the level 0 light color. Its wait has no
                        // callback, so it only resets the lights after 1300 ms.
                        DeviceSlot.beginWaitTo(round, 2, GameConfigs.findLightByLevel(0), config.gameFailRing.uid, null);
                        // With autoRestart set, a miss sends the slot to Sleep and a retry. Otherwise
                        // it goes to Nil, is marked finished and gets no further ticks until it is
                        // tapped in the list.
                        if (config.autoRestart) {
                            DeviceSlot.setStateOf(round, StepMode.Sleep);
                        } else {
                            DeviceSlot.setStateOf(round, StepMode.Nil);// 没动作 表示结束
                            round.setFinished(true);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getGameAdapterOf(ActGmMemory.this).notifyDataSetChanged();
                                }
                            });
                        }
                    }
                    DeviceSlot.reportStatsOf(round, round.sequence != null?round.sequence.items.size() : 0, round.totalCount, round.winCount, round.failCount);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getGameAdapterOf(ActGmMemory.this).notifyDataSetChanged();
                        }
                    });
                }

                // After every judged press, the history is rebuilt and saved if any level is
                // solved and at least a whole second has passed.
                if (this.session != null) {
                    syncHistoryRecord(this.session.areaGroups);// 刷写数据
                }
            } else {
new StringBuilder().append("onlxBleDevRfSteCbk: ").append(dist).append("ms");
                // 没动作 播放原来的灯光
                DeviceSlot.sendSlot(round, dev, button);
            }
        }
    }
    @Override
    public void onHeaderAction(MemoryPairAdapter adapter, MemoryPairAdapter.HeaderHolder holder,
        AreaGroup area, int hour, MemoryPairAdapter.ClickType source) {
    }
    @Override
    public void onChildAction(MemoryPairAdapter adapter, MemoryPairAdapter.ChildHolder holder,
        DeviceSlot slot, int hour, int pid, MemoryPairAdapter.ClickType source) {
    }
    @Override
    public void onWriteResult(BleDevice dev, int kind, byte[] payload) {
    }
    /**
     * Starts a fresh record with the game type, name, player count and start time, a duration of 0
     * and no levels.
     */
    private void fillHistoryRecord() {
        this.historyRecord.gmType = this.config.getGameModel();
        this.historyRecord.gmName = this.config.getDisplayName(this);
        this.historyRecord.gmTmieMs =  System.currentTimeMillis();
        this.historyRecord.gmDurtms =  0;
        this.historyRecord.gmCount = 1;
        this.historyRecord.gmPlyCnt = this.config.countPlayers();
        this.historyRecord.list = null;
    }
    /**
     * Rebuilds the record's level list from scratch. For each area, each slot with solved levels
     * becomes an entry named after its player, holding for every solved level its length, solve
     * time, and the button number and color of each step. Areas with nothing solved are left out,
     * and the area index comes from indexOf. Nothing is saved while the list is empty or gmDurtms
     * is still 0.
     */
    private void syncHistoryRecord(List<AreaGroup> list) {
        if (list == null || list.isEmpty())
            return;

        List<FirstBean.SecondBean.ThirdBean> afterList = new ArrayList<>();
        for (AreaGroup item : list) {
            List<FirstBean.SecondBean.ThirdBean.AreasBean> thList = new ArrayList<>();
            for (DeviceSlot item2 : item.slots) {
                FirstBean.SecondBean.ThirdBean.AreasBean bea = new FirstBean.SecondBean.ThirdBean.AreasBean();
                bea.dType = 2;
                bea.gmPlyName = item2.getLabel();
                bea.list.clear();
                for (LevelSequence level : item2.sequences) {
                    if (level.result != JudgeResult.Success) {
                        continue;
                    }
                    List<FirstBean.SecondBean.ThirdBean.AreasBean.clIt> colorList = new ArrayList<>();
                    for (int ii=0; ii < level.items.size(); ii++) {
                        SequenceItem itm = level.items.get(ii);
                        colorList.add( new FirstBean.SecondBean.ThirdBean.AreasBean.clIt(ii, itm.cell.devNo, itm.cell.color.color));
                    }
                    FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt bock = new FirstBean.SecondBean.ThirdBean.AreasBean.rmyIt(
                        level.itemCount, level.elapsedMs, colorList);
                    bea.list.add(bock);
                }
                if (!bea.list.isEmpty()) {
                    thList.add(bea);
                }
            }
            if (!thList.isEmpty()) {
                FirstBean.SecondBean.ThirdBean af = new FirstBean.SecondBean.ThirdBean(list.indexOf(item), thList);
                afterList.add(af);
            }
        }
        if (!afterList.isEmpty() && historyRecord.gmDurtms != 0) {
            historyRecord.list = afterList;// 更新数据
            PlayerStore.getInstance().saveHistoryRecord(ApiClient.userInfo.getUserId(), this.historyRecord);
        } else {
new StringBuilder().append("onSyncHistoryRecord:  list.size:").append(afterList.size()).append("   gmDurtms:").append(this.historyRecord.gmDurtms);
        }
    }
    @Override
    public void onStateChanged(BleDevice device, BleDevice.ConnectState state) {
        if (device == null) {
            return;
        }
        // On connect, marks the device so onCount ignores it for 2 s, sends its configured color
        // when initLightOn is set, and puts it in mode 2. Other states are ignored.
        if (state == BleDevice.ConnectState.Ed) {
            this.lastHitTime = System.currentTimeMillis();
            this.lastHitDevice = device;
            if (config.initLightOn) {
                DeviceConfig devconf = config.findDeviceByMac(device.getAddress());
                if (devconf != null) {
                    device.writeData(LummicDevice.buildCommand(3, 1, 0, 0, devconf.color, 0), 100);
                }
            }
            
            byte[] cmd = LummicDevice.buildSetModeCommand(2);
            device.writeData(cmd, 100);
        }
    }
    /**
     * Shows the configured player groups in the pairing list.
     */
    private void refreshPairAdapter() {
        this.pairAdapter.setPairs(this.config.playerGroups);
        this.pairAdapter.notifyDataSetChanged();
    }
}
