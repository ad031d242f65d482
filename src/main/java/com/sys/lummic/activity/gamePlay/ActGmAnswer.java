/*
 * Runs a quick-answer quiz on a set of BLE buzzer devices: players are paired, a question is
 * opened, device presses are timed and ranked, and the host marks the chosen responder right or
 * wrong. The activity moves through the Stage values with setStage, which swaps the pair list, the
 * score list and the title. onNotify stamps a player's startTime, onCount measures the press time
 * from it and adds the record to answeredRecords sorted fastest first, and scoreClickListener
 * picks the record that the ok and error buttons then score. A CountdownThread posts the remaining
 * time to the main thread and, once the configured answer time passes, plays the wrong-answer
 * signal. Presses and scoring both rewrite the saved history through syncHistoryRecords.
 */
package com.sys.lummic.activity.gamePlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.fragment.historyBean.FirstBean;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxHTextBtn;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxLed8x8View;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.lxView.lxVTextBtn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.LummicDevice;
import androidx.annotation.NonNull;
import unnamed.PlayerStore;
import unnamed.ViewFactory;

/**
 * The activity is its own click, item-click, BLE callback, count and tap listener. onClick and
 * onTap tell controls apart by comparing the source view against the stored view fields.
 */
public class ActGmAnswer extends ActBasic implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        BleDevice.BleCallback,
        BleDevice.CountListener,
        com.sys.lummic.lxView.OnTapListener
{

    public static final String TAG = "ActGmAnswer";
    /**
     * Shared BLE helper; every device lookup by MAC address in this class goes through it.
     */
    public BleUtil bleUtil = BleUtil.getInstance();

    // 标题
    public ViewGroup headerLayout = null;
    public lxImg backButton = null;
    public TextView titleText = null;
    /**
     * Shown only in the Pair stage. Tapping it sets questionIndex to 1 and moves to Question.
     */
    public TextView pairDoneText = null;

    // 配对
    public ViewGroup pairLayout = null;
    public TextView pairTipText = null;
    public ListView pairListView = null;
    /**
     * Built over gameData.players directly, not over pairRecords.
     */
    public PairListAdapter pairAdapter = null;

    // 答题
    public ViewGroup questionLayout = null;
    public lxBtn asQuestionButton = null;
    public TextView scoreTipText = null;
    public ViewGroup scoreLayout = null;
    public TextView  scoreTitleText = null;
    public ListView scoreListView = null;
    /**
     * Its backing list is swapped by setStage: pairRecords with totals in Question,
     * answeredRecords with select rows in Answer.
     */
    public ScoreListAdapter scoreAdapter = null;

    /**
     * One record per configured player, in player order, rebuilt in onSetup. Each record's index
     * equals its position here and is shown as index + 1.
     */
    public final List<AnswerRecord> pairRecords = new ArrayList<AnswerRecord>(){};
    /**
     * Players whose device pressed during the current Answer stage, each at most once, sorted by
     * lastDuration when added. setStage clears it each time Answer is entered.
     */
    public final List<AnswerRecord> answeredRecords = new ArrayList<AnswerRecord>(){};

    // 倒计时
    public ViewGroup countdownLayout = null;
    public ViewGroup answerLayout = null;
    public lxHTextBtn timeIconButton = null;
    public TextView countdownText = null;
    public lxVTextBtn okButton = null;
    public lxVTextBtn errorButton = null;
    public ViewGroup leftSeparator = null;
    public ViewGroup rightSeparator = null;

    // 游戏配置数据
    public final GameConfigs.MultiGameConfig gameData = new GameConfigs.MultiGameConfig();
    // 历史记录保存数据
    public FirstBean.SecondBean historyBean = new FirstBean.SecondBean();
    public String gameName = null;
    /**
     * 0 until pairing is confirmed, then 1. It goes up by one on a correct answer or on the
     * next-question button, and updateTitle shows it only when above 0.
     */
    public int questionIndex = 0;

    /**
     * 答题阶段
     */
    public enum Stage {
        /**
         * Initial value before onCreate calls setStage(Pair). setStage has no case for it, so it
         * would hide all three panels.
         */
        Nil,
        Pair,       // 配对中
        Question,   // 等待选题
        Answer      // 答题中
        ;

        /**
         * Builds a new array on each call, in declaration order, so a caller can change it without
         * touching the enum.
         */
        public static Stage[] allStages() {
            return new Stage[] {
                    Nil,
                    Pair,
                    Question,
                    Answer,
            };
        }
    }

    /**
     * Gates onNotify and the timing in onCount. It is assigned only in setStage, which also
     * updates the panels to match.
     */
    public Stage stage = Stage.Nil;
    /**
     * Connect time of pendingDevice. onCount drops that device's events for 2000 ms after it, then
     * resets both fields.
     */
    public long lastTouchTime = 0;
    public BleDevice pendingDevice = null; // 首次连接事件延迟处理

    /**
     * Runs view updates on the main looper for CountdownThread and for the list refresh in
     * onCount.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one countdown runs; startTimer stops the old thread before making a new one.
     */
    public CountdownThread countdownThread = null;
    /**
     * Record picked from the score list. The ok and error taps and the countdown timeout all act
     * on it, and it is not cleared after scoring.
     */
    public AnswerRecord answeredOfRecord = null;

    /**
     * Saves history first. In the Answer stage back only closes the question and returns to
     * Question, with questionIndex left unchanged; in other stages it asks before finishing.
     */
    private void confirmExit() {
        // 确认退出页面弹出框

        // 同步历史记录
        syncHistoryRecords(pairRecords);

        if (stage == Stage.Answer) {
            setCountdownVisible(false);
            setStage(Stage.Question);
            return;
        }

        lxPromitView promitView = getPromptView();
        // Without a prompt view the back action does nothing in these stages.
        if (null == promitView) {
            return;
        }

        promitView.showDefault(
                getString(R.string.promitview_title),
                getString(R.string.running_tip),
                getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine),
                -1,
                new com.sys.lummic.lxView.PromitListener() {
                    @Override
                    public void onShow(lxPromitView promitView, TextView contentView) {
                    }
                    @Override
                    public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult result) {
                        // Only Ok dismisses and finishes the activity; any other result is left to
                        // the prompt view.
                        if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                            promitView.dismiss();
                            finish();
                        }
                    }
                });
    }

    /**
     * Reads gameData for the type, name and player count, so gameData should already be parsed.
     * gmTmieMs becomes the start time for every later duration.
     */
    private void initHistoryRecord() {
        // 初始化历史记录
        historyBean.gmType = gameData.getGameModel();
        historyBean.gmName = gameData.getDisplayName(this);
        historyBean.gmTmieMs = System.currentTimeMillis();
        historyBean.gmDurtms = 0L;
        historyBean.gmCount = 1;
        historyBean.gmPlyCnt = gameData.players.size();
        historyBean.list = null;
    }

    /**
     * Rebuilds the whole round from the given records: one ThirdBean holding one AreasBean per
     * record, then recomputes the elapsed seconds. It saves only when there is at least one
     * record, at least one full second has passed and some record has an ok or error count. It
     * runs after every press and every scoring step, so each save replaces historyBean.list with
     * the latest totals. Example: two players who pressed but were never scored have 0 + 0 counts,
     * isNoTouch stays true, and nothing is saved.
     */
    private void syncHistoryRecords(List<AnswerRecord> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        List<FirstBean.SecondBean.ThirdBean> listBeans = new ArrayList<>();  // 每场
        List<FirstBean.SecondBean.ThirdBean.AreasBean> areasList = new ArrayList<>();   // 每人信息
        // Timed presses alone do not clear this; only a recorded right or wrong answer does.
        boolean isNoTouch = true;
        for (AnswerRecord o : list) {
            String msg = "onSyncHistoryRecord: " + AnswerRecord.getPlayerName(o) + " " + o.score + "  " + o.getAverageDuration();
            FirstBean.SecondBean.ThirdBean.AreasBean areasBean = new FirstBean.SecondBean.ThirdBean.AreasBean();
            areasBean.dType = 1;
            areasBean.gmPlyName = AnswerRecord.getPlayerName(o);
            areasBean.gmOkCount = o.okCount;
            areasBean.gmErCount = o.errorCount;
            // gmCnt takes the record's list position.
            areasBean.gmCnt = o.index;
            areasBean.Score = o.score;
            areasBean.VagTms = o.getAverageDuration();
            if ((areasBean.gmOkCount+areasBean.gmErCount)>0){
                isNoTouch=false;
            }
            areasList.add(areasBean);
        }

        FirstBean.SecondBean.ThirdBean ThirdBean = new FirstBean.SecondBean.ThirdBean(0, areasList);
        listBeans.add(ThirdBean);
        // Integer division gives whole seconds. For example 999 ms elapsed gives 0, which blocks
        // the save below.
        historyBean.gmDurtms = (System.currentTimeMillis() - historyBean.gmTmieMs) / 1000;
        if (areasList.size() > 0 && historyBean.gmDurtms != 0 && !isNoTouch ) {
            String text1 =
                    "onSyncHistoryRecord: " +
                            " list.size:" + areasList.size() +
                            "   gmDurtms:" + historyBean.gmDurtms + "ms" +
                            "   isNoTouch:" + isNoTouch;
            // 历史记录
            historyBean.list = listBeans;
            // historyBean is the same object on every call, so each save carries the same start
            // time and the newest list.
            PlayerStore.getInstance().saveHistoryRecord(ApiClient.userInfo.getUserId(), historyBean);
        }else {
            String text1 =
                    "onSyncHistoryRecord: " +
                            " list.size:" + areasList.size() +
                            "   gmDurtms:" + historyBean.gmDurtms + "ms" +
                            "   isNoTouch:" + isNoTouch;
        }
    }

    // 倒计时开始
    private void startTimer() {
        // Stopping first means a fresh thread, with startTime 0, is always created, so the
        // countdown restarts from the full time.
        stopTimer();
        if (null == countdownThread) {
            countdownThread = new CountdownThread();
            countdownThread.start();
        }
    }

    /**
     * Setting the flag and interrupting ends a thread that is sleeping in its 100 ms wait at once.
     * Dropping the reference lets startTimer create a new one.
     */
    private void stopTimer() {
        if (null != countdownThread) {
            countdownThread.stopFlag = true;
            countdownThread.interrupt();
            countdownThread = null;
        }
    }

    @Override
    public void onScanUpdated(BleDevice device) {
        // 扫描更新
    }
    /**
     * Only in the Answer stage, a 3-byte packet of 0x03, HEADER_CMD, 0 stamps the sending player's
     * startTime, and onCount measures the response from it. Every other packet, and every packet
     * in other stages, is ignored.
     */
    @Override
    public void onNotify(BleDevice device, byte[] data) {
        // 通知事件回调

        if (null == data || 0 == data.length) {
            return;
        }
        if (stage != Stage.Answer) {
            return;
        }

        // 配对时无需处理按钮通知，只处理答题时按钮通知
        if (data.length == 3 && (data[0] & 0xff) == 0x03 && (data[1] & 0xff) == LummicDevice.HEADER_CMD && (data[2] & 0xff) == 0) {
            // The first record whose device address matches is stamped. A device that is not among
            // the players changes nothing, and a repeat packet restarts that player's timing.
            for (AnswerRecord o : pairRecords) {
                if (o.device != null && device.getAddress().equals(o.device.macAddress)) {
                    o.startTime = System.currentTimeMillis();
                    String msg = "OnBleRecvDataCbk st: " + o.device.macAddress + "  " + o.startTime;
                    break;
                }
            }
        }
    }

    /**
     * Ok adds 1.0 point and error subtracts gameData.deduction.fvl, both on answeredOfRecord. The
     * score changes only if its device is found, but the countdown is hidden and history synced
     * either way. Ok also advances questionIndex and returns to Question. Error stays in Answer so
     * another responder can be picked.
     */
    @Override
    public void onTap(lxVTextBtn button) {
        if (button == okButton) {
            if (null != answeredOfRecord && null != answeredOfRecord.device) {
                BleDevice bleDevice = bleUtil.findDevice(answeredOfRecord.device.macAddress);
                if (null != bleDevice) {
                    // 得分
                    answeredOfRecord.score = answeredOfRecord.score + 1.0f;
                    answeredOfRecord.okCount++;
                    scoreAdapter.notifyDataSetChanged();

                    // 灯灭并发送答对
                    bleDevice.writeData(LummicDevice.buildSetModeCommand(0), 100);

                    byte[] lightCode = LummicDevice.buildCommand(1,
                            1,
                            0,
                            0,
                            GameConfigs.findLightByLevel(3),
                            GameConfigs.findSaveOptionByIndex(R.raw.sounds_correct).uid);

                    bleDevice.writeData(lightCode, 100);
                }

                setCountdownVisible(false);

                // 同步历史记录
                syncHistoryRecords(pairRecords);

                // 跳转下一题
                ++questionIndex;
                // Question shows pairRecords again, with the updated totals.
                setStage(Stage.Question);
            }
        } else if (button == errorButton) {
            if (null != answeredOfRecord && null != answeredOfRecord.device) {
                BleDevice bleDevice = bleUtil.findDevice(answeredOfRecord.device.macAddress);
                if (null != bleDevice) {
                    // 扣分
                    answeredOfRecord.score = answeredOfRecord.score - gameData.deduction.fvl;
                    answeredOfRecord.errorCount++;
                    scoreAdapter.notifyDataSetChanged();

                    // 灯灭并发送答错
                    bleDevice.writeData(LummicDevice.buildSetModeCommand(0), 100);

                    byte[] lightCode = LummicDevice.buildCommand(1,
                            1,
                            0,
                            0,
                            GameConfigs.findLightByLevel(0),
                            GameConfigs.findSaveOptionByIndex(R.raw.sounds_wrong_be).uid);

                    bleDevice.writeData(lightCode, 100);
                }

                setCountdownVisible(false);

                // 同步历史记录
                syncHistoryRecords(pairRecords);
            }
        }
    }


    /**
     * Only ret == 2 is handled; any other value leaves everything unchanged. A ret-2 event is
     * accepted when at least 1200 ms have passed since sendCommand stamped sendTimeMillis and
     * either it is the first counted press or more than 300 ms have passed since the last one.
     * Example: a start command at t=0, a press at 1000 (sdt 1000) is rejected, a press at 1500
     * with lastTimestamp 0 is accepted, and another at 1700 (dt 200) is rejected.
     */
    @Override
    public void onCount(BleDevice bleDevice, int ret) {
        // 控制回调
        if (null == bleDevice) {
            return;
        }

        long now = System.currentTimeMillis();

        // 首次连接后第一个事件屏蔽
        if (pendingDevice != null && bleDevice == pendingDevice) {
            if (now - lastTouchTime < 2000) {
                return;
            }
            lastTouchTime = 0;
            pendingDevice = null;
        }

        GameConfigs.findLightByLevel(5);

        // 根据地址匹配游戏玩家
        GameConfigs.PianoDevice   d   = gameData.findPlayerByName(bleDevice.getAddress());
        if (null == d) {
            return;
        }

        // The do/while(false) lets the break below skip straight to the end without syncing
        // history.
        do {
            if (2 != ret) {
                break;
            }

            // Both differences are cast to int. A zero lastTimestamp makes dt huge, so the check
            // below tests for zero as well.
            int dt = (int) (now - bleDevice.parser.lastTimestamp);
            int sdt = (int) (now - bleDevice.parser.sendTimeMillis);
            String msg = String.format(Locale.ENGLISH,
                    "控制回调 mac:%s  ret:%d  color:0x%08x sid:%d  dt:%dms  sdt:%dms  perpts:%d",
                    bleDevice.getAddress(),
                    ret,
                    d.color.color,
                    d.ringOption.uid,
                    dt,
                    sdt,
                    bleDevice.parser.lastTimestamp);

            // Timing is recorded only in the Answer stage. Outside it, an accepted press still
            // flashes the player's colour and ring sound.
            if (sdt >= 1200 && (bleDevice.parser.lastTimestamp == 0 || dt > 300) ) {
                // 如果距上次发的时间太短，则忽略控制返回
                bleDevice.parser.lastTimestamp = now;

                // 只记录第1下; only an answer is timed, from the startTime stamped in onNotify
                for (AnswerRecord o : pairRecords) {
                    if (stage == Stage.Answer && o.device != null && bleDevice.getAddress().equals(o.device.macAddress)) {
                        // Every counted press adds an entry to durations, so repeat presses by
                        // the same player weigh into the average.
                        o.lastDuration = System.currentTimeMillis() - o.startTime;
                        o.durations.add(o.lastDuration);
                        // Sorting happens only when a player first joins the list. A later press
                        // updates lastDuration but leaves the order as it was.
                        if (!answeredRecords.contains(o)) {
                            answeredRecords.add(o);
                            Collections.sort(answeredRecords);

                            // The adapter refresh is posted to the main looper instead of being
                            // called here.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    scoreAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        msg = "OnBleRecvDataCbk en: " + o.device.macAddress + "  " + o.startTime +"  " + o.lastDuration;
                        break;
                    }
                }

                // 灯灭
                bleDevice.writeData(LummicDevice.buildSetModeCommand(0), 100);

                // 发光
                byte[] lightCode = LummicDevice.buildCommand(1,
                        1,
                        0,
                        0,
                        d.color,
                        d.ringOption.uid);

                bleDevice.writeData(lightCode, 100);
            } else {
                // A rejected press gets a light command with no colour and sound id 0.
                byte[] lightCode = LummicDevice.buildCommand(1,
                        1,
                        0,
                        0,
                        null,
                        0);

                bleDevice.writeData(lightCode, 100);
            }

            // Runs for every ret-2 event, accepted or not.
            syncHistoryRecords(pairRecords);
        } while (false);
    }

    /**
     * Parses the config, builds pairRecords and creates every view as a layer inside the main
     * view. Any exception while parsing is swallowed, leaving gameData as its constructor made it.
     * Which layers are visible is then decided only by setStage and setCountdownVisible.
     */
    @Override
    public void onSetup() {
        // 初始化
        questionIndex = 0;

        Intent intent = getIntent();
        gameName = intent.getStringExtra("GmInFoNameCfg");
        String cfg = intent.getStringExtra("GmPianoCfg");
        int src       = -1;
        try {
            src = gameData.parseJson(new JSONObject(cfg));
            String msg = String.format(Locale.ENGLISH, "onInitView src: [%d]:%s",        src, cfg);
            msg = String.format(Locale.ENGLISH, "onInitView  dc: [%d]:%s", src, gameData.toJson().toString());
        } catch (Exception e) {
        }

        // Rebuilt from scratch so that index equals list position for each player.
        pairRecords.clear();
        for (GameConfigs.PianoDevice o : gameData.players) {
            pairRecords.add(new AnswerRecord(pairRecords.size(), o));
        }

        ViewGroup mainView = null;
        do {
            // The main view itself serves as headerLayout. The pair, question and countdown layers
            // are added to it as siblings of the title views.
            mainView = getMainView(0);
            headerLayout = mainView;
            headerLayout.setVisibility(View.VISIBLE);
            headerLayout.setBackgroundColor(0xFFf2f2f2);

            titleText = ViewFactory.createTextView(this,
                    headerLayout,
                    getString(R.string.GmInFo_tle_Answer),
                    0xFF626262,
                    0,
                    null);
            titleText.setMaxLines(2);
            titleText.setEllipsize(TextUtils.TruncateAt.END);

            backButton = ViewFactory.createImageButton(this,
                    headerLayout,
                    false,
                    R.mipmap.returnbtn_nor,
                    R.mipmap.returnbtn_sel,
                    this);

            pairDoneText = ViewFactory.createClickableTextView(this,
                    headerLayout,
                    getString(R.string.Answer_pairComplete),
                    0xFF626262,
                    0x80626262,
                    0,
                    this);
            pairDoneText.setMaxLines(2);
            pairDoneText.setEllipsize(TextUtils.TruncateAt.END);
        } while (false);

        do {
            pairLayout = ViewFactory.createFrameLayout(this, headerLayout, 0);

            pairTipText = ViewFactory.createTextView(this,
                    pairLayout,
                    getString(R.string.Answer_pairTipTxt),
                    0xFF626262,
                    0xFFFFFFFF,
                    null);

            // The adapter shares gameData.players, so a change to that list shows after
            // notifyDataSetChanged.
            pairAdapter = new PairListAdapter(this, gameData.players, pairClickListener, pairButtonListener);

            pairListView = new ListView(this);
            pairListView.setBackgroundColor(0);
            pairLayout.addView(pairListView);
            pairListView.setAdapter(pairAdapter);
            pairListView.setDivider(new ColorDrawable(0x00000000));
        } while (false);

        do {
            // Matches the 1.0 point that a correct answer adds in onTap.
            final String oneSecondScore = "1.0";
            // One decimal place, for example a deduction of 0.5 gives "0.5". Both values fill the
            // Answer_scoreTip format.
            String deduction    = String.format(Locale.ENGLISH, "%.1f", gameData.deduction.fvl);
            String scoreTipFormat = String.format(Locale.ENGLISH, getString(R.string.Answer_scoreTip), oneSecondScore, deduction);

            questionLayout = ViewFactory.createFrameLayout(this, headerLayout, 0);

            asQuestionButton = ViewFactory.createButton(this,
                    questionLayout,
                    false,
                    getString(R.string.Answer_asQtBtn),
                    0xFFFFFFFF,
                    0x80626262,
                    this);

            scoreTipText = ViewFactory.createTextView(this,
                    questionLayout,
                    scoreTipFormat,
                    0xFF626262,
                    0,
                    null);

            scoreLayout = ViewFactory.createFrameLayout(this, questionLayout, -R.anim.abc_fade_in);

            scoreTitleText = ViewFactory.createTextView(this,
                    scoreLayout,
                    getString(R.string.Answer_scoreTitle),
                    0xFF626262,
                    0,
                    null);

            // Starts on pairRecords; setStage swaps the list later.
            scoreAdapter = new ScoreListAdapter(this, pairRecords, scoreClickListener);

            scoreListView = new ListView(this);
            scoreListView.setBackgroundColor(0);
            scoreLayout.addView(scoreListView);
            scoreListView.setAdapter(scoreAdapter);
            scoreListView.setDivider(new ColorDrawable(0x00000000));
        } while (false);

        do {
            final int countdownBackColor = 0x80666666;

            // A full-screen touch layer. Tapping anywhere on it goes to onClick, which hides the
            // countdown.
            ViewGroup layout = ViewFactory.createTouchLayout(this, headerLayout, Integer.MIN_VALUE, this);
            countdownLayout = layout;

            // 答题区域
            ViewGroup answerLayout = ViewFactory.createFrameLayout(this, layout, -1);
            this.answerLayout = answerLayout;
            this.leftSeparator = ViewFactory.createFrameLayout(this, answerLayout, countdownBackColor);
            this.rightSeparator = ViewFactory.createFrameLayout(this, answerLayout, countdownBackColor);

            this.timeIconButton     = lxHTextBtn.create(this,
                    answerLayout,
                    R.mipmap.time_count,
                    R.mipmap.time_count,
                    getString(R.string.ActGm_answerTitle),
                    0xFF626262, 0xFF626262,
                    null);
            this.countdownText      = ViewFactory.createTextView(this,
                    answerLayout,
                    null,
                    0xFF626262,
                    0,
                    null);

            this.okButton           = lxVTextBtn.create(this,
                    answerLayout,
                    R.mipmap.quick_anwser_correct,
                    R.mipmap.quick_anwser_correct,
                    getString(R.string.ActGm_answerOkBtn),
                    0xFF626262,
                    0x80626262,
                    this);
            this.errorButton        = lxVTextBtn.create(this,
                    answerLayout,
                    R.mipmap.quick_anwser_error,
                    R.mipmap.quick_anwser_error,
                    getString(R.string.ActGm_answerErBtn),
                    0xFF626262,
                    0x80626262,
                    this);

            // Starts hidden. This also stops any timer and resets the text to the full answer
            // time.
            setCountdownVisible(false);
        } while (false);
    }

    /**
     * Everything is sized from the view height. Example: 600 x 1000 gives titleHeight 65,
     * tipHeight 162.5, contentHeight 935, pd 19.5, title text 21.45, buttonSize 150 and
     * scoreHeight 935 - 19.5 - 150 - 65 = 700.5.
     */
    @Override
    public void onSizeChanged(float width, float height) {
        float titleHeight = 0.065f * height;
        Math.min(width, height);
        float tipHeight = 2.5f * titleHeight;
        float contentHeight = height - titleHeight;
        float pd = titleHeight * 0.3f;
        float titleTextSize = 0.33f * titleHeight;
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        pairDoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pd);
        pairTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pd);
        ViewFactory.layoutView(0, 0, width, height, headerLayout);

        // 完成按钮宽度限制在 [titleHeight, 2 * titleHeight]
        float doneWidth = AppUtils.getTextWidth(pairDoneText);
        if (doneWidth < titleHeight) {
            doneWidth = titleHeight;
        } else if (doneWidth > titleHeight * 2.0f) {
            doneWidth = titleHeight * 2.0f;
        }
        ViewFactory.layoutView(0, 0, width, titleHeight, titleText);
        ViewFactory.layoutView(0, 0, titleHeight, titleHeight, backButton);
        ViewFactory.layoutView(width - doneWidth, 0, doneWidth, titleHeight, pairDoneText);
        // Padding both sides by the done width keeps the title text clear of the back button and
        // the done text.
        titleText.setPadding((int) doneWidth, 0, (int) doneWidth, 0);

        // 配对
        ViewFactory.layoutView(0, titleHeight, width, contentHeight, pairLayout);
        float innerWidth = width - pd * 2.0f;
        ViewFactory.layoutView(pd, 0, innerWidth, tipHeight, pairTipText);
        // Set before the list is laid out so that new rows pick up this height.
        pairAdapter.setRowHeight(titleHeight);
        ViewFactory.layoutView(pd, tipHeight, innerWidth, contentHeight - tipHeight - pd, pairListView);
        pairListView.setDividerHeight((int) pd);

        // 答题
        float buttonSize = Math.min(width, height) * 0.25f;
        float scoreHeight = contentHeight - pd - buttonSize - titleHeight;
        ViewFactory.layoutView(0, titleHeight, width, contentHeight, questionLayout);
        ViewFactory.layoutView((width - buttonSize) / 2.0f, pd, buttonSize, buttonSize, asQuestionButton);
        float tipTop = pd + buttonSize;
        ViewFactory.layoutView(pd, tipTop, innerWidth, titleHeight, scoreTipText);
        // Placed one unit left of the screen and two units wider, so the layer overhangs each side
        // edge by one.
        ViewFactory.layoutView(-1.0f, tipTop + titleHeight, width + 2.0f, scoreHeight + 2.0f, scoreLayout);
        ViewFactory.layoutView(pd, 0, innerWidth, titleHeight, scoreTitleText);
        scoreAdapter.setRowHeight(tipHeight);
        ViewFactory.layoutView(pd, titleHeight, innerWidth, scoreHeight - titleHeight - pd, scoreListView);
        scoreListView.setDividerHeight((int) pd);
        // Only the first four radius values are nonzero.
        AppUtils.setCornerBackground(0xFFFFFFFF, 1, 0x80000000, new float[]{pd, pd, pd, pd, 0.0f, 0.0f, 0.0f, 0.0f}, scoreLayout);
        AppUtils.setRoundBackground(0xFFDF9C78, 0, 0, buttonSize * 0.5f, asQuestionButton);
        asQuestionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.18f);
        scoreTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.24f * titleHeight);
        scoreTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        // 倒计时
        float answerHeight = 4.0f * titleHeight;
        // Example: titleHeight 65 gives answerHeight 260, and at width 600 answerWidth is min(520,
        // 420) = 420.
        float answerWidth = Math.min(answerHeight * 2.0f, 0.7f * width);
        float halfWidth = answerWidth * 0.5f;
        float countdownHeight = 0.5f * answerHeight;
        ViewFactory.layoutView(0, 0, width, height, countdownLayout);
        // The box is centred on answerHeight but is 2 * pd taller, to fit the gap above the
        // buttons. Its stack is title row, countdown text, a one-unit line, pd of space, then the
        // two buttons, which adds up to 4 * titleHeight + pd.
        ViewFactory.layoutView((width - answerWidth) / 2.0f, (height - answerHeight) / 2.0f, answerWidth, answerHeight + pd * 2.0f, answerLayout);
        ViewFactory.layoutView(0, 0, answerWidth, titleHeight, timeIconButton);
        float top = titleHeight + 0.0f;
        ViewFactory.layoutView(0, top, answerWidth, countdownHeight, countdownText);
        top += countdownHeight;
        ViewFactory.layoutView(0, top, answerWidth, 1.0f, leftSeparator);
        top += pd;
        // A one-unit vertical line at the middle splits the ok and error halves.
        ViewFactory.layoutView(answerWidth / 2.0f, top, 1.0f, titleHeight, rightSeparator);
        ViewFactory.layoutView(0, top, halfWidth, titleHeight, okButton);
        ViewFactory.layoutView(halfWidth, top, halfWidth, titleHeight, errorButton);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, countdownHeight * 0.3f);
        AppUtils.setRoundBackground(0xFFFFFFFF, 0, 0, titleHeight * 0.15f, answerLayout);
    }

    public interface Callback {
        void onDone();
    }

    /**
     * For each player whose device is found, stamps sendTimeMillis, which starts onCount's 1200 ms
     * guard, then sends mode `type` and a light command with the player's colour and `loop`. A
     * loop below 1 is raised to 1, for example 0 becomes 1. Players without a device are skipped.
     */
    public final void sendCommand(int type, int loop, Callback callback) {
        if (loop < 1) {
            loop = 1;
        }
        byte[] cmd = LummicDevice.buildSetModeCommand(type);
        for (GameConfigs.PianoDevice o : gameData.players) {
            BleDevice d = bleUtil.findDevice(o.macAddress);
            if (null != d) {
                d.parser.sendTimeMillis = System.currentTimeMillis();

                d.writeData(cmd, 100);

                byte[] lightCode = LummicDevice.buildCommand(1,
                        2,
                        loop,
                        2,
                        o.color,
                        0);

                d.writeData(lightCode, 100);
            }
        }
    }

    /**
     * Returns -1 for a null or empty address, 1 if that address is among answeredRecords, and 0
     * otherwise.
     */
    public final int checkAnswered(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return -1;
        }

        for (AnswerRecord o : answeredRecords) {
            if (null != o.device && macAddress.equals(o.device.macAddress)) {
                return 1;
            }
        }

        return 0;
    }


    /**
     * Each row's layout is computed once, when the row view is created, from the list width at
     * that moment. Recycled rows keep that layout.
     */
    public static class PairListAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;

        public List<GameConfigs.PianoDevice> items = null;

        /**
         * When true, every row shows its delete layer and device rows swap to the delete icon.
         */
        public boolean     showDelete = false;
        /**
         * Recomputed each time a new row is created and reused as the name text's right padding.
         */
        public float padding = 0;
        public int rowHeight = 60;

        public View.OnClickListener clickListener = null;
        public com.sys.lummic.lxView.OnTapListener buttonListener = null;

        public Context context;

        public PairListAdapter(Context context,
                        List<GameConfigs.PianoDevice> items,
                        View.OnClickListener clickListener,
                        com.sys.lummic.lxView.OnTapListener buttonListener) {
            this.context = context;
            this.clickListener  = clickListener;
            this.buttonListener = buttonListener;
            inflater    = LayoutInflater.from(context);
            this.items  = items;
        }

        public boolean     isShowDelete() {
            return showDelete;
        }

        public void        setShowDelete(boolean show) {
            showDelete  = show;
            notifyDataSetChanged();
        }

        /**
         * Takes effect only for rows created after the call.
         */
        public void setRowHeight(float height) {
            rowHeight = (int)height;
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int index) {
            // Any index outside the list gives null instead of throwing.
            return (null != items && index >= 0 && index < items.size()) ? items.get(index) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Example at width 600 and rowHeight 65: splitWidth 267.5, btnWidth 202.5, padding 251.25.
         * The icon fills 0 to 65 and the name starts at 65 with width 453.75. The LED sits at
         * 267.5, the sound button at 332.5 with width 251.25, and the BLE icon at 535. The name's
         * right padding of 251.25 keeps its text inside the first 202.5.
         */
        @Override
        public View getView(int i, View view, ViewGroup root) {
            float width   = root.getWidth();

            PairViewHolder holder;

            if (null == view) {
                holder          = new PairViewHolder(context, rowHeight);
                holder.rootLayout   = ViewFactory.createTouchLayout(context,
                        null,
                        0,
                        clickListener);
                holder.nameText = ViewFactory.createClickableTextView(context,
                        holder.rootLayout,
                        null,
                        0xFF626262,
                        0x80626262,
                        -1,
                        clickListener);
                holder.nameText.setSingleLine(false);
                holder.nameText.setMaxLines(2);
                holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
                holder.nameText.setTextColor(0xFF626262);
                holder.gamerIcon = ViewFactory.createImageView(context,
                        holder.rootLayout,
                        R.mipmap.center_gamer_nor,
                        true);
                holder.bleIcon = ViewFactory.createImageView(context,
                        holder.rootLayout,
                        R.mipmap.center_ble,
                        true);
                holder.ledView  = lxLed8x8View.create(context,
                        holder.rootLayout,
                        null,
                        null);

                holder.textButton = lxHTextBtn.createWithTextLeft(context,
                        holder.rootLayout,
                        R.mipmap.it_nextsound_nor,
                        R.mipmap.it_nextsound_sel,
                        null,
                        0xFF626262,
                        0x80626262,
                        true,
                        buttonListener);
                holder.textButton.setIconScl(0.5f, 1.0f);
                holder.textButton.setGy(1);
                holder.textButton.setTScl(0.3f);

                holder.deleteLayout = ViewFactory.createTouchLayout(context,
                        holder.rootLayout,
                        0,
                        clickListener);

                view    = holder.rootLayout;
                view.setTag(holder);

                // Every clickable child carries the holder, so pairClickListener and
                // pairButtonListener can find the bound player from the view.
                holder.nameText.setTag(holder);
                holder.ledView.setTag(holder);
                holder.textButton.setTag(holder);
                holder.deleteLayout.setTag(holder);


                final float  splitWidth = (width -1 * rowHeight) / 2;
                final float btnWidth = splitWidth - 1 * rowHeight;

                padding = splitWidth - rowHeight * 0.25f;

                float left  = 0;
                AppUtils.setViewSize(0, 0, width, rowHeight, view);
                AppUtils.setFrameMargins(0, 0, width, rowHeight, holder.deleteLayout);

                AppUtils.setFrameMargins(left, 0, rowHeight, rowHeight, holder.gamerIcon);
                left += rowHeight;

                holder.setPaddingScale(rowHeight * 0.4f);
                AppUtils.setFrameMargins(left, 0, padding + btnWidth, rowHeight, holder.nameText);
                left += btnWidth;

                AppUtils.setFrameMargins(left, 0, rowHeight/2, rowHeight, holder.ledView);
                left += rowHeight;

                AppUtils.setFrameMargins(left, 0, padding, rowHeight, holder.textButton);

                AppUtils.setFrameMargins(width-rowHeight, 0, rowHeight, rowHeight, holder.bleIcon);

                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.30f);
            } else {
                holder = (PairViewHolder) view.getTag();
            }

            // An index outside items binds the add-player placeholder with no padding.
            if (null == items || i < 0 || i >= items.size()) {
                holder.nameText.setPadding(0, 0, 0, 0);
                holder.bindItem(null, showDelete, null);
            } else {
                holder.nameText.setPadding(0, 0, (int)padding, 0);
                Object o = getItem(i);
                if (o != null && o instanceof GameConfigs.PianoDevice) {
                    holder.bindItem((GameConfigs.PianoDevice)o, showDelete, clickListener);
                }
            }

            return view;
        }

        /**
         * Holds one row's views and the player last bound to it, so the click listeners read the
         * current item from the tag.
         */
        public static class PairViewHolder {
            public FrameLayout rootLayout          = null;
            public TextView nameText           = null;
            public ImageView gamerIcon         = null;
            public ImageView bleIcon           = null;
            public lxLed8x8View ledView              = null;
            public lxHTextBtn textButton = null;
            public FrameLayout deleteLayout         = null;

            public GameConfigs.PianoDevice item = null;

            public float rowSize   = 0;
            public Context context = null;

            public float scale = 0;

            public PairViewHolder(@NonNull Context context, float rowSize) {
                this.context    = context;
                this.rowSize    = rowSize;
            }

            public void setPaddingScale(float scale) {
                this.scale  = scale;
            }

            /**
             * A null item draws the add-player row, with its name click turned off and no rounded
             * border. A player draws its name, sound name, colour and border.
             */
            public void  bindItem(GameConfigs.PianoDevice item, boolean showDelete, View.OnClickListener clickListener) {
                this.item = item;

                deleteLayout.setVisibility(showDelete ? View.VISIBLE : View.GONE);
                if (null == item) {
                    ledView.setVisibility(View.GONE);
                    textButton.setVisibility(View.GONE);
                    bleIcon.setVisibility(View.VISIBLE);
                    gamerIcon.setImageResource(R.mipmap.ic_add);
                    bleIcon.setImageResource(R.mipmap.center_nexticon);
                    nameText.setOnClickListener(null);
                    nameText.setClickable(false);
                    nameText.setText(context.getString(R.string.ActGm_ManagePlayersAdd));
                    rootLayout.setBackgroundColor(0);
                } else {
                    ledView.setVisibility(View.VISIBLE);
                    textButton.setVisibility(View.VISIBLE);
                    bleIcon.setVisibility(View.GONE);
                    // The delete icon replaces the player icon while delete mode is on.
                    gamerIcon.setImageResource(showDelete ? R.mipmap.item_del_ct_sel : R.mipmap.center_gamer_nor);
                    nameText.setOnClickListener(clickListener);
                    nameText.setClickable(true);
                    nameText.setText(item.devName);
                    textButton.setText(item.ringOption.tid);
                    AppUtils.setRoundBackground(0, 2, 0x80666666, rowSize*0.20f, rootLayout);

                    ledView.set(item.color);
                }
            }
        }
    }

    /**
     * A click on any tagged child sends that player's identify signal through sendCode, which does
     * nothing for a null item. The rest only builds log text.
     */
    public View.OnClickListener pairClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o  = v.getTag();
            if (null == o || !(o instanceof PairListAdapter.PairViewHolder)) {
                return;
            }
            PairListAdapter.PairViewHolder h  = (PairListAdapter.PairViewHolder)o;
            if (null != h) {
                sendCode(h.item);
            }

            String msg = "";
            if (v == h.nameText) {
                msg = "onItemClick: 名称:" + h.item.devName;
            } else if (v == h.ledView) {
            } else if (v == h.rootLayout) {
                if (null != h.item) {
                    msg = "点击: " + h.item.devName;
                }
            } else if (v == h.deleteLayout) {
                msg = "删除: " + h.item.devName;
            }
        }
    };

    /**
     * Only the row's sound button sends the identify signal.
     */
    public com.sys.lummic.lxView.OnTapListener pairButtonListener = new com.sys.lummic.lxView.OnTapListener() {
        @Override
        public void onTap(lxHTextBtn button) {
            Object o  = button.getTag();
            if (null == o || !(o instanceof PairListAdapter.PairViewHolder)) {
                return;
            }
            PairListAdapter.PairViewHolder h  = (PairListAdapter.PairViewHolder)o;
            if (button == h.textButton) {
                sendCode(h.item);
            }
        }
    };

    /**
     * Shows records in two modes. With showDetail false it shows a totals row; with showDetail
     * true it shows a compact row with a select button. The list is held by reference, so changes
     * appear after notifyDataSetChanged.
     */
    public static class ScoreListAdapter extends BaseAdapter {
        public static final String TAG = "lxGmItApt";

        public Context context = null;
        public LayoutInflater  inflater    = null;
        public List<AnswerRecord>  records     = null;
        public int rowHeight = 60;
        public boolean showDetail  = false;

        public View.OnClickListener clickListener = null;

        public ScoreListAdapter(Context context,  List<AnswerRecord> records, View.OnClickListener clickListener) {
            this.context = context;
            inflater    = LayoutInflater.from(context);
            this.records    = records;
            this.clickListener  = clickListener;
        }

        public void  setRowHeight(float height) {
            rowHeight   = (int)height;
        }

        /**
         * Swaps the list and mode and redraws. setStage uses it on each stage change.
         */
        public void setRecords(List<AnswerRecord> records, boolean showDetail) {
            this.records    = records;
            this.showDetail = showDetail;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null != records ? records.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null == records || position < 0 || position >= records.size() ? null : records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * A new holder keeps the parent's width at creation. bindRecord lays it out again on every
         * call with the current mode, so recycled rows follow mode changes.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ScoreViewHolder holder;
            if (null == convertView) {
                holder  = new ScoreViewHolder(this.context, parent, rowHeight, showDetail, clickListener);
                convertView = holder.rootLayout;
                convertView.setTag(holder);
            } else {
                holder  = (ScoreViewHolder) convertView.getTag();
            }

            if (position >= 0 && position < records.size()) {
                Object o  = getItem(position);
                if (null != o && o instanceof AnswerRecord) {
                    holder.bindRecord((AnswerRecord)o, position, showDetail);
                }
            }
            return convertView;
        }


        /**
         * Holds both row variants. Only one is visible at a time, chosen in bindRecord.
         */
        public static class ScoreViewHolder {

            public float rowHeight = 0;
            /**
             * Holds the parent's width and serves as the row width in both layouts.
             */
            public float rowHeightScale    = 0;

            // 正常布局
            public ViewGroup rootLayout        = null;
            public ViewGroup contentLayout    = null;
                          public TextView indexText   = null;
                          public TextView questionText   = null;
                          public TextView okCountText    = null;
                          public TextView errorCountText = null;
                          public TextView scoreText      = null;
                          public TextView durationText   = null;

            // 扩展布局
            public ViewGroup bottomLayout      = null;
                          public TextView leftIconText   = null;
                          public TextView answerText     = null;
                          public TextView responseTimeText    = null;
                          public TextView okButtonText          = null;

            public Context context    = null;

            public AnswerRecord record = null;

            public ScoreViewHolder(@NonNull Context context, ViewGroup parent, float rowHeight, boolean showDetail, View.OnClickListener clickListener) {
                this.context = context;
                this.rowHeight = rowHeight;
                rowHeightScale = parent.getWidth();

                rootLayout = new FrameLayout(this.context);
                contentLayout = ViewFactory.createFrameLayout(this.context, rootLayout, 0);
                    indexText = ViewFactory.createTextView(this.context, contentLayout, null, 0xFF626262, 0, null);
                    questionText = ViewFactory.createTextView(this.context, contentLayout, null, 0xFF626262, 0, null);
                    okCountText = ViewFactory.createTextView(this.context, contentLayout, null, 0xFF626262, 0, null);
                    errorCountText = ViewFactory.createTextView(this.context, contentLayout, null, 0xFF626262, 0, null);
                    scoreText = ViewFactory.createTextView(this.context, contentLayout, null, 0xFF626262, 0, null);
                    durationText = ViewFactory.createTextView(this.context, contentLayout, null, 0xFF626262, 0, null);
                bottomLayout = ViewFactory.createTouchLayout(this.context, rootLayout, 0, clickListener);
                    leftIconText = ViewFactory.createTextView(this.context, bottomLayout, null, 0xFF626262, 0, null);
                    answerText = ViewFactory.createTextView(this.context, bottomLayout, null, 0xFF626262, 0, null);
                    responseTimeText = ViewFactory.createTextView(this.context, bottomLayout, null, 0xFF626262, 0, null);
                    okButtonText = ViewFactory.createTextView(this.context,
                            bottomLayout,
                            this.context.getString(R.string.ActGm_answerBtn),
                            0xFF626262,
                            0,
                            null);
            }

            /**
             * Tags the select row with this holder so scoreClickListener can read the record.
             * Times are shown in seconds with two decimals, for example 1234 ms becomes "1.23s",
             * and 0 or less shows "N/A".
             */
            public void bindRecord(AnswerRecord record, int position, boolean showDetail) {
                AnswerRecord r = record;
                if (null == record) {
                    return;
                }
                this.record = record;
                bottomLayout.setTag(this);

                contentLayout.setVisibility(showDetail ? View.GONE : View.VISIBLE);
                bottomLayout.setVisibility(showDetail ? View.VISIBLE : View.GONE);

                long av = r.getAverageDuration();
                String avString = av > 0 ? String.format(Locale.ENGLISH, "%.2fs", av/1000.0f) : "N/A";
                av = r.lastDuration;
                String lastDuration = av > 0 ? String.format(Locale.ENGLISH, "%.2fs", av/1000.0f) : "N/A";

                indexText.setText("" + (r.index + 1));
                leftIconText.setText("" + (r.index + 1));

                questionText.setText(r.getName());
                answerText.setText(r.getName());
                responseTimeText.setText(lastDuration);

                // The view named durationText carries the score and scoreText carries the average
                // time; both layouts place them under those names.
                setLabeledText(durationText, String.format(Locale.ENGLISH, "%.1f", r.score), context.getString(R.string.ActGm_score));
                setLabeledText(scoreText, avString, context.getString(R.string.ActGm_durVag));
                setLabeledText(okCountText, "" + r.okCount, context.getString(R.string.ActGm_answerOk));
                setLabeledText(errorCountText, "" + r.errorCount, context.getString(R.string.ActGm_answerEr));

                if (showDetail) {
                    layoutExpanded();
                } else {
                    layoutNormal();
                }
            }

            /**
             * Two rows of three cells. The top row has index, name and score; the bottom row has
             * average time, right count and wrong count. Example: rowHeight 162 and width 561 give
             * pd 4.86, sv 76.14 and cell width 183.76.
             */
            public final void layoutNormal() {
                final float pd  = rowHeight * 0.03f;
                float rowHeight = this.rowHeight - 2 * pd;
                float sv    = rowHeight/2;
                float hd    = (rowHeightScale - 2 * pd) / 3;

                AppUtils.setViewSize(0, 0, rowHeightScale, this.rowHeight, rootLayout);
                ViewFactory.layoutView(0, 0, rowHeightScale, this.rowHeight, contentLayout);

                AppUtils.setRoundBackground(0xFFFFFFFF, 1, 0xFF626262, sv*0.25f, rootLayout);

                indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sv*0.3f);
                questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sv*0.23f);
                okCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sv*0.3f);
                errorCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sv*0.3f);
                scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sv*0.3f);
                durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sv*0.3f);

                float top = pd; float left = pd;
                ViewFactory.layoutView(left, top, hd, sv, indexText); left += hd;
                ViewFactory.layoutView(left, top, hd, sv, questionText); left += hd;
                ViewFactory.layoutView(left, top, hd, sv, durationText); left = pd; top += sv;
                ViewFactory.layoutView(left, top, hd, sv, scoreText); left += hd;
                ViewFactory.layoutView(left, top, hd, sv, okCountText); left += hd;
                ViewFactory.layoutView(left, top, hd, sv, errorCountText); left += hd;
            }

            /**
             * A single row at 0.4 of the row height, holding number, name, last response time and
             * the select button. Example: 162 gives a 64.8 row and sv 32.4. The button is at least
             * 71.28 wide and the name takes whatever width is left.
             */
            public void layoutExpanded() {
                final float pd  = rowHeight * 0.03f;
                // This local shadows the field for the rest of the method.
                float rowHeight = this.rowHeight * 0.4f;
                float sv    = rowHeight/2;

                AppUtils.setViewSize(0, 0, rowHeightScale, rowHeight, rootLayout);
                ViewFactory.layoutView(0, 0, rowHeightScale, rowHeight, bottomLayout);

                AppUtils.setRoundBackground(0xFFFFFFFF, 1, 0xFF626262, rowHeight*0.25f, rootLayout);

                leftIconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight*0.25f);
                answerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight*0.25f);
                responseTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight*0.25f);

                okButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sv*0.35f);

                float buttonWidth = Math.max(rowHeight * 1.1f, AppUtils.getTextWidth(okButtonText) + pd*2);
                float iconWidth = rowHeight * 1.3f;
                float answerWidth = rowHeightScale - rowHeight - buttonWidth - pd - iconWidth;

                // 左图标 答题选项 响应时长 [对勾]
                float left = 0; float top = 0;
                ViewFactory.layoutView(left, top, rowHeight, rowHeight, leftIconText); left += rowHeight;
                ViewFactory.layoutView(left, top, answerWidth, rowHeight, answerText); left += answerWidth;
                ViewFactory.layoutView(left, top, iconWidth, rowHeight, responseTimeText); left += iconWidth;
                ViewFactory.layoutView(left, top + (rowHeight-sv)/2, buttonWidth, sv, okButtonText);
                AppUtils.setRoundBackground(0, 2, 0xFFFF8800, sv*0.15f, okButtonText);
            }

            /**
             * Builds "value\nlabel" with the value at 1.25x size in full colour and the label at
             * 0.8x in a lighter colour. With an empty label, indexOf returns 0, so the whole text
             * takes the label's size and colour.
             */
            public final void setLabeledText(TextView view, String value, String label) {
                if (null == view) {
                    return;
                }

                if (TextUtils.isEmpty(label)) {
                    label = "";
                }

                String fmt  = String.format(Locale.ENGLISH, "%s\n%s", value, label);

                int i = fmt.indexOf(label);
                int j = fmt.length();
                Spannable sp = new SpannableStringBuilder(fmt);
                sp.setSpan(new RelativeSizeSpan(1.25f), 0, i, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sp.setSpan(new RelativeSizeSpan(0.8f), i, j, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(0xFF626262), 0, i, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(0xAA626262), i, j, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                view.setText(sp);
            }
        }
    }

    /**
     * Tapping a select row makes its record the one being answered, shows the countdown, which
     * restarts the timer, and lights that device at level 2 with no sound. The countdown shows
     * even when the device is not found.
     */
    public View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o  = v.getTag();
            if (null == o || !(o instanceof ScoreListAdapter.ScoreViewHolder)) {
                return;
            }

            ScoreListAdapter.ScoreViewHolder h  = (ScoreListAdapter.ScoreViewHolder) o;
            if (v == h.bottomLayout) {
                answeredOfRecord = h.record;
                setCountdownVisible(true);
                if (null != h.record && null != h.record.device) {
                    final int answerLevel    = 2;
                    GameConfigs.ColorOption    lightOptionOfAnswer = GameConfigs.findLightByLevel(answerLevel);
                    BleDevice bleDevice = bleUtil.findDevice(h.record.device.macAddress);
                    if (null != bleDevice) {
                        // 灯灭并点亮答题灯光
                        bleDevice.writeData(LummicDevice.buildSetModeCommand(0), 100);

                        byte[] lightCode = LummicDevice.buildCommand(1,
                                1,
                                0,
                                0,
                                lightOptionOfAnswer,
                                0);

                        bleDevice.writeData(lightCode, 100);
                    }
                }
            }
        }
    };


    /**
     * An inner thread that reads gameData and answeredOfRecord from the activity and sends all
     * view work through mainHandler. It ticks every 100 ms. startTime is set on the first tick, so
     * counting starts about 100 ms after the thread does.
     */
    public class CountdownThread extends Thread {

        public long    startTime   = 0;
        public long    lastUpdateTime  = 0;

        public boolean stopFlag    = false;

        @Override
        public void run() {
            final long TIMER_INTERVAL_MS   = 100;

            // Set by stopTimer together with an interrupt. The catch below also ends the loop when
            // interrupted.
            while (!stopFlag) {
                try {
                    sleep(TIMER_INTERVAL_MS);
                } catch (InterruptedException e) {
                    break;
                }

                long now = System.currentTimeMillis();

                if (0 == startTime) {
                    startTime   = now;
                }

                // At least 50 ms must pass since the last update; with the 100 ms sleep, nearly
                // every tick gets through.
                if (now - lastUpdateTime > TIMER_INTERVAL_MS / 2) {
                    lastUpdateTime  = now;

                    now -= startTime;
                    // An answer time of 0 means no limit: the text is not updated and the timeout
                    // never fires.
                    if (0 == gameData.answerTime.uid) {
                        // 不显示
                        continue;
                    } else if (now > gameData.answerTime.uid * 1000) {
                        // 答题结束，终点为答错
                        if (null != answeredOfRecord && null != answeredOfRecord.device) {
                            // On timeout, the device gets the wrong-answer light and sound, and
                            // the countdown is hidden. The score and error count are not changed.
                            // Hiding calls stopTimer, which ends this thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BleDevice bleDevice = bleUtil.findDevice(answeredOfRecord.device.macAddress);
                                    if (null != bleDevice) {
                                        // 灯灭并发送答错
                                        bleDevice.writeData(LummicDevice.buildSetModeCommand(0), 100);

                                        byte[] lightCode = LummicDevice.buildCommand(1,
                                                1,
                                                0,
                                                0,
                                                GameConfigs.findLightByLevel(0),
                                                GameConfigs.findSaveOptionByIndex(R.raw.sounds_wrong_be).uid);

                                        bleDevice.writeData(lightCode, 100);
                                    }
                                    setCountdownVisible(false);
                                }
                            });
                        }
                        continue;
                    }

                    // Remaining milliseconds, for example a 10 s limit with 3250 ms elapsed gives
                    // 6750.
                    long passed = 0 != gameData.answerTime.uid ? gameData.answerTime.uid*1000 - Math.min(now, gameData.answerTime.uid*1000) : 0;
                    final long passed2  = passed;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCountdownText(passed2);
                        }
                    });
                }
            }
        }
    }

    /**
     * 0 shows the AsTimeList_0 text. Any other value shows whole seconds rounded down, for example
     * 6750 shows "6", then the unit string, with the number at 1.3x and the unit at 0.8x in a
     * lighter colour.
     */
    public final void updateCountdownText(long ms) {
        if (0 == ms) {
            countdownText.setText(getString(R.string.AsTimeList_0));
        } else {
            String fmt  = getString(R.string.gmOvtype_Tos_unit);
            String s  = String.format(Locale.ENGLISH, "%d%s", ms/1000, fmt);

            int k   = s.indexOf(fmt);
            int l   = s.length();
            Spannable sp = new SpannableStringBuilder(s);
            sp.setSpan(new RelativeSizeSpan(1.3f), 0, k, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(0.8f), k, l, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(0xFF626262), 0, k, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(0xAA626262), k, l, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            countdownText.setText(sp);
        }
    }

    /**
     * Sends one player's identify signal: mode 0, then the player's colour and ring sound. The
     * write result goes only into a byte dump. A null player or a device that is not found sends
     * nothing.
     */
    public final void sendCode(GameConfigs.PianoDevice pianoDevice) {
        if (null == pianoDevice) {
            return;
        }

        BleDevice bleDevice = bleUtil.findDevice(pianoDevice.macAddress);
        if (null != bleDevice) {
            String  msg = "";

            bleDevice.writeData(LummicDevice.buildSetModeCommand(0), 200);

            byte[] lightCode = LummicDevice.buildCommand(1,
                    2,
                    3,
                    2,
                    pianoDevice.color,
                    pianoDevice.ringOption.uid);

            int ret = bleDevice.writeData(lightCode, 200);

            msg = "发码:" + ret;
            AppUtils.formatBytesDump(msg, true, lightCode, lightCode.length);
        }
    }

    /**
     * The text is reset to the full answer time on every call, for example a 10 s limit shows "10"
     * plus the unit. Showing the countdown always restarts the timer from zero.
     */
    public final void setCountdownVisible(boolean visible) {
        updateCountdownText(gameData.answerTime.uid * 1000);

        countdownLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible){
            startTimer();
        } else {
            stopTimer();
        }
    }

    /**
     * Shows the plain title at 0, and the question label followed by the number from 1 upward.
     */
    public final void updateTitle(int questionIndex) {
        String title = getString(R.string.GmInFo_tle_Answer);
        if (questionIndex > 0) {
            title = getString(R.string.Answer_question) + questionIndex;
        }
        titleText.setText(title);
    }

    /**
     * Hides all three panels first, then shows the ones for the new stage; the countdown layer is
     * left alone. Entering Answer clears answeredRecords, so each question starts with an empty
     * ranking in select-row mode. Question shows every player's totals again.
     */
    public final void setStage(Stage stage) {
        this.stage = stage;

        updateTitle(questionIndex);

        pairDoneText.setVisibility(View.GONE);
        pairLayout.setVisibility(View.GONE);
        questionLayout.setVisibility(View.GONE);

        switch (stage) {
            case Pair:
                pairDoneText.setVisibility(View.VISIBLE);
                pairLayout.setVisibility(View.VISIBLE);
                break;

            case Question:
                scoreTitleText.setText(R.string.Answer_scoreTitle);
                asQuestionButton.setText(getString(R.string.Answer_asQtBtn));

                scoreAdapter.setRecords(pairRecords, false);
                questionLayout.setVisibility(View.VISIBLE);
                break;

            case Answer:
                scoreTitleText.setText(R.string.Answer_asListTitle);
                asQuestionButton.setText(getString(R.string.Answer_nextQuestion));

                answeredRecords.clear();
                scoreAdapter.setRecords(answeredRecords, true);
                questionLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * super is not called, so the back key never closes the page without going through
     * confirmExit.
     */
    @Override
    public void onBackPressed() {

        confirmExit();
    }

    @Override
    public void onClick(View view) {

        if (view == backButton) {
            confirmExit();
        } else if (view == pairDoneText) {
            // Confirming pairing starts numbering at question 1.
            questionIndex = 1;
            setStage(Stage.Question);
        } else if (view == asQuestionButton) {
            // While answering, the same button acts as next question.
            if (stage == Stage.Answer) {
                questionIndex++;
                setStage(Stage.Question);
            } else {
                // 提示
                lxPromitView promitView = getPromptView();
                if (null == promitView) {
                    return;
                }

                // Before asking, every player gets mode 0. Ok then enters Answer and sends mode 2,
                // which restamps sendTimeMillis, so presses in the next 1200 ms are ignored by
                // onCount.
                sendCommand(0, 2, null);

                promitView.showDefault(
                        getString(R.string.promitview_title),
                        getString(R.string.Answer_QuestionTip),
                        getString(R.string.promitview_cancel),
                        getString(R.string.Answer_asQtBtn),
                        0,
                        new com.sys.lummic.lxView.PromitListener() {
                            @Override
                            public void onShow(lxPromitView promitView, TextView contentView) {
                            }

                            @Override
                            public void onResult(lxPromitView promitView, com.sys.lummic.lxView.PromitResult result) {
                                // Any result closes the prompt, but only Ok starts answering.
                                promitView.dismiss();
                                if (result == com.sys.lummic.lxView.PromitResult.Ok) {
                                    setStage(Stage.Answer);
                                    sendCommand(2, 2, null);
                                }
                            }
                        });
            }
        } else if (view == countdownLayout) {
            // Tapping outside the box hides the countdown without scoring.
            setCountdownVisible(false);
        }

    }

    /**
     * pageTag is set before super.onCreate. setStage relies on the views made in onSetup, so they
     * must exist once super.onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageTag = TAG;
        super.onCreate(savedInstanceState);

        setStage(Stage.Pair);
        initHistoryRecord();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown before signalling the devices. Then each player that is found gets
        // mode 0 and a light command with its colour.
        stopTimer();

        // 发码熄灭
        byte[] sc = LummicDevice.buildSetModeCommand(0);

        for (GameConfigs.PianoDevice o : gameData.players) {
            BleDevice bleDevice = bleUtil.findDevice(o.macAddress);
            if (null != bleDevice) {
                byte[] lightCode = LummicDevice.buildCommand(1,
                        2,
                        3,
                        2,
                        o.color,
                        0);

                bleDevice.writeData(sc, 100);
                bleDevice.writeData(lightCode, 100);
            }
        }

        super.onDestroy();
    }

    /**
     * Sends the identify signal for the tapped player; positions outside the list give null and
     * are skipped.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Object o  = pairAdapter.getItem(pos);
        if (o instanceof GameConfigs.PianoDevice) {
            GameConfigs.PianoDevice d   = (GameConfigs.PianoDevice)o;
            sendCode(d);

            String msg = "onItemClick: " + d.devName;
        }
    }

    @Override
    public void onPause() {

        // BLE events reach this page only between onResume and onPause.
        bleUtil.setDeviceListener(null);
        bleUtil.setDeviceCallback(null);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        bleUtil.setDeviceListener(this);
        bleUtil.setDeviceCallback(this);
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
     * On connect, the device is held back in onCount for 2000 ms, turned off with a colourless
     * light command, then set to mode 2.
     */
    @Override
    public void onStateChanged(BleDevice device, BleDevice.ConnectState state) {
        // 连接状态变化事件
        if (state == BleDevice.ConnectState.Ed) {

            lastTouchTime = System.currentTimeMillis();
            pendingDevice = device;

            // 灯灭
            byte[] cmd = LummicDevice.buildCommand(1,
                    1,
                    0,
                    0,
                    null,
                    0);

            device.writeData(cmd, 100);

            cmd = LummicDevice.buildSetModeCommand(2);

            device.writeData(cmd, 100);
        }
    }
    @Override
    public void onWriteResult(BleDevice device, int status, byte[] data) {
        // 写入结果
    }

    /**
     * One player's totals for the whole session, plus the timing of the last press. durations is
     * never cleared, so the average covers every counted press across all questions.
     */
    public static class AnswerRecord implements Comparable<AnswerRecord> {
        public int index = 0;
        public String  playerName  = null;
        public GameConfigs.PianoDevice device  = null;

        public float   score   = 0;
        public int     okCount = 0;
        public int     errorCount  = 0;

        public final List<Long> durations    = new ArrayList<>();
        public long startTime  = 0;
        public long    lastDuration = 0;
        /**
         * Leaves device null, so a record made this way never matches an address in onNotify or
         * onCount.
         */
        public AnswerRecord(int index, String name) {
            this.index  = index;
            this.playerName = name;
        }

        public AnswerRecord(int index, GameConfigs.PianoDevice device) {
            this.index  = index;
            this.device = device;
            this.playerName = null == device ? null : device.devName;
        }

        public static String getPlayerName(AnswerRecord answerRecord){
            return answerRecord.playerName;
        }

        /**
         * Ascending by lastDuration, so Collections.sort puts the fastest responder first. The
         * long values are compared directly.
         */
        @Override
        public int compareTo(AnswerRecord o) {
            return lastDuration < o.lastDuration ? -1 : (lastDuration == o.lastDuration ? 0 : 1);
        }

        public String    getName() {
            return this.playerName;
        }

        /**
         * Integer average in milliseconds: presses of 1200, 1300 and 1450 give 3950 / 3 = 1316. An
         * empty list gives 0, which bindRecord shows as "N/A".
         */
        public long getAverageDuration() {
            long sum    = 0;
            for (long v : durations) {
                sum += v;
            }

            return durations.size() != 0 ? sum / durations.size() : 0;
        }
    }
}
