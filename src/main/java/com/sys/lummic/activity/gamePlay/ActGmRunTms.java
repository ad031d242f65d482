/*
 * Runs a timed tap game on BLE devices. After a pairing screen on the first run, it counts play
 * time, records each accepted press for every player device and saves the round as history. A
 * background GameThread ticks every 10 ms and passes clamped intervals to updateElapsed, which
 * advances the shared gameElapsedMs and the current GameRound. BLE callbacks (onCount, onNotify,
 * onStateChanged) read that same round and gameState to accept or ignore presses and to send light
 * commands back. View changes are posted to the main looper because the game thread cannot touch
 * views. A restart replaces the thread, and the new thread waits for the old one to finish saving
 * history before it resets the round.
 */
package com.sys.lummic.activity.gamePlay;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.fragment.historyBean.FirstBean;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxPromitView;
import com.sys.lummic.lxView.lxSectorSldV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.BleUtil;
import unnamed.PairAdapter;
import unnamed.GameConfigs;
import unnamed.GridSpaceDecoration;
import com.bumptech.glide.Glide;
import unnamed.LummicDevice;
import unnamed.PairListAdapter;
import unnamed.PlayerStore;
import unnamed.RdmPairAdapter2;
import unnamed.SpanSizeLookup;
import unnamed.ViewFactory;
import unnamed.BleDevice;
import unnamed.AppUtils;

/**
 * Receives view clicks, pair-list item clicks, BLE connection and notify callbacks and press
 * counts. The BLE callback and listener are registered only between onResume and onPause, so
 * presses are not seen while the activity is paused.
 */
public class ActGmRunTms extends ActBasic  implements View.OnClickListener,RdmPairAdapter2.OnItemClickListener, BleDevice.BleCallback,
        BleDevice.CountListener {

    public static final String TAG19 = "ActGmRunTms";
    /**
     * Intent extra keys read in onSetup. The config extra must be JSON for runInfo.parseJson, and
     * the device list supplies MAC strings that are handed out to player devices in list order.
     */
    public static final String EXTRA_TOUCH_BEGIN     = "bTouchBigin";  //选择 是否触碰开始
    public static final String EXTRA_GM_PIANO_CFG    = "GmPianoCfg"; //游戏配置(JSON)
    public static final String EXTRA_DEV_LIST        = "DevList";// 设备列表

    /**
     * Shared BLE singleton, used to look up connected devices by MAC and to register this activity
     * for callbacks.
     */
    public BleUtil bleUtil = BleUtil.getInstance();
    public static final float DEFAULT_SECTOR_SIZE = 90;


    // GUI部分-开始.---------------------------------------

    public final GameConfigs.PlayerGameConfig runInfo = new GameConfigs.PlayerGameConfig();
    /**
     * MACs from the intent. onSetup splits them among devices, and onDestroy sends shutdown
     * commands to every entry.
     */
    public final ArrayList<String> devIds  = new ArrayList<>();// 设备列表
    /**
     * Read from the intent in onSetup; nothing shown here reads it after that.
     */
    public boolean bTouchBegin = false;// 是否触碰开始

    public ViewGroup rootLayout = null; //画面管理

    public lxImg  returnBtn;
    public TextView titleView;

    public TextView pairCompleteBtn;

    // 设备配对子画面-部分-开始
    public ViewGroup pairPanel ;
    public TextView pairTipView;
    public RecyclerView pairRecycler;
    public PairAdapter pairAdapter;
    // 设备配对子画面-部分-结束
    // 比赛子画面-部分-开始
    public ViewGroup gamePanel;

    public lxSectorSldV sectorSlider;
    public TextView stateView;
    public TextView timeView;      // 正计时
    public TextView hintView;
    public TextView scoreView;     // 进度/分数 大数字
    public TextView playerNameView;
    public lxImg restartBtn;
    public lxImg pauseBtn;

    public RecyclerView gameRecycler;
    public PairListAdapter gameAdapter;

    public ViewGroup startPanel ;
    public ImageView startImage;
    public FirstBean.SecondBean gmRecord = new FirstBean.SecondBean();

    /**
     * One listener for the pairing grid. It tells rows apart by the view holder stored in the
     * clicked view's tag, and then checks which child of that holder was clicked.
     */
    public final View.OnClickListener tagClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if(tag instanceof PairAdapter.ItemViewHolder) {
                PairAdapter.ItemViewHolder aHolder =  (PairAdapter.ItemViewHolder)tag;
                if(view == aHolder.lightIcon){
                    lxImg aImg = aHolder.lightIcon;
                    // The icon's mode flips between 0 and 1, and mode 1 means lit. The command
                    // below is built from the new state.
                    aImg.mode = aImg.mode == 1 ? 0 : 1;
                    boolean bOn = aImg.mode == 1;
                    aImg.setSel(bOn);
                    // Switching on sends the level-0 light with the configured light-off ring uid.
                    // Switching off sends null and 0. The command is built before the device null
                    // check, so a holder with no device simply returns without sending.
                    byte[] aData =  LummicDevice.buildCommand(1, 1, 0,2,
                            bOn? GameConfigs.findLightByLevel(0) : null,bOn? runInfo.lightOffRing.uid : 0);
                    GameConfigs.PianoDevice aDev = aHolder.device;
                    if(null == aDev){return;}
                    // One player device may own several MACs, so the same command goes to each of
                    // them. MACs that BleUtil cannot find are skipped.
                    for (String aMac : aDev.macs) {
                        BleDevice aDevice = BleUtil.getInstance().findDevice(aMac);
                        if(null != aDevice){
                            aDevice.writeData(aData, 200);
                        }
                    }
                }
            }else   if(tag instanceof PairAdapter.DeviceItemView) {
                PairAdapter.DeviceItemView aHolder =  (PairAdapter.DeviceItemView)tag;
                if(view == aHolder.container){
                    // A tap on a device row makes only that MAC light up with the level-0 light
                    // and the light-off ring, so the user can tell which physical unit it is.
                    BleDevice aDevice = BleUtil.getInstance().findDevice(aHolder.getMac());
                    if(null != aDevice){
                        aDevice.writeData(LummicDevice.buildCommand(1,2,3,2, GameConfigs.findLightByLevel(0),
                                runInfo.lightOffRing.uid), 200);
                    }
                }
            }
        }
    };


    /**
     * Created on the first onSizeChanged with that call's gap, and reused afterwards without
     * changing its spacing.
     */
    public GridSpaceDecoration gameItemDecoration = null;
    /**
     * Kept as a single instance so onSizeChanged can remove it and add it again without stacking
     * duplicate decorations.
     */
    public final GridSpaceDecoration pairItemDecoration = new GridSpaceDecoration(0,0);

    // GUI部分-结束.---------------------------------------


    // UI逻辑部分-开始----------------------------

    public PopupWindow gamePopup = null;
    /**
     * Both are set by showCountdown. The text is updated in place while the popup is showing.
     */
    public TextView countdownText = null;
    public PopupWindow countdownPopup =null;

    /**
     * timeoutTask forwards to this listener only when one is set. onDestroy removes any pending
     * post of timeoutTask from mainHandler.
     */
    public TimeoutListener timeoutListener = null;
    public final Runnable timeoutTask = new Runnable(){
        @Override
        public void run() {
            if(null != timeoutListener) {
                timeoutListener.onTimeout();
            }
        }
    };

    /**
     * Overwritten in onSizeChanged with 45% of the smaller screen side.
     */
    public float sectorSize         = 100; // 扇型尺寸
    public static final int COLOR_BG_LIGHT = 0xff448844;
    public static final int COLOR_TEXT_DARK  = 0xff005372;
    public static final int COLOR_TEXT_LIGHT = 0xffd18c6c;

    /**
     * Set when a device connects. onCount then ignores counts from that device for 2000 ms after
     * this time.
     */
    public long lastTouchTime      = 0;// 最后信号触发时间
    public BleDevice touchedDev    = null;
    /**
     * The first GameThread opens the pairing screen. Every later thread, started by a restart,
     * goes straight to the Game state.
     */
    public boolean bFirstRun = true;

    // 正计时部分-开始

    public GameThread gameThread = null;
    /**
     * Main-looper handler that gets view updates and delayed device commands off the game thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sum of clamped tick intervals taken only while not paused, so it is play time and not
     * wall-clock time. Round start times and press timestamps are measured on this clock.
     */
    public long gameElapsedMs = 0; // 自开始以来的毫秒数
    /**
     * Wall-clock time of the last timer redraw. updateElapsed redraws only when more than 50 ms
     * have passed since then.
     */
    public long lastRefreshMs = 0; // 上次刷新时间（时间戳，用于节流）

    // 正计时部分-结束


    private void syncHistory(List<GameConfigs.GameItemSet> aSet) {
        // Turns every lap and session of the round into history beans, and saves them only if the
        // round lasted at least one whole second and some press has a startTime above 0. Null or
        // empty input leaves gmRecord untouched.
        if (null == aSet || aSet.isEmpty()) {return;}
        // 同步历史

        List<FirstBean.SecondBean.ThirdBean> aListAll = new ArrayList<>();
        // Stays true unless some record has a positive startTime, so a round with no timed presses
        // is not saved.
        boolean aNoTouch = true;
        for (GameConfigs.GameItemSet item : aSet) {

            List<FirstBean.SecondBean.ThirdBean.AreasBean>  aLstGm = new ArrayList<>();
            for (GameConfigs.PlaySession aGame : item.items) {
                FirstBean.SecondBean.ThirdBean.AreasBean aSubItem = new FirstBean.SecondBean.ThirdBean.AreasBean();
                aSubItem.dType = 3;
                aSubItem.gmPlyName = aGame.getDeviceName();
                GameConfigs.PianoDevice aDev = aGame.device;
                // A session without a device gets mark color 0 and the default player name string.
                aSubItem.markCl = null == aDev ? 0 : aDev.markColor;
                String aName = null == aDev || TextUtils.isEmpty(aDev.devName) ? getString(R.string.ActGm_playerDefalut): aGame.device.devName;
                aSubItem.mRunT = new FirstBean.SecondBean.ThirdBean.AreasBean.runTObj(aName);
                for (int i = 0; i < aGame.records.size(); i++) {
                    GameConfigs.PressRecord aRec = aGame.records.get(i);
                    if(aRec.startTime>0){aNoTouch = false; }
                    FirstBean.SecondBean.ThirdBean.AreasBean.runTit aItem
                            = new FirstBean.SecondBean.ThirdBean.AreasBean.runTit(aRec.startTime,aRec.time,aRec.pressCount,aRec.deviceNo);
                    aSubItem.mRunT.list.add(aItem);
                }
                aLstGm.add(aSubItem);
            }
            // The lap index is the set's position in aSet, found with indexOf.
            aListAll.add(new FirstBean.SecondBean.ThirdBean(aSet.indexOf(item),aLstGm));
        }
        if(aListAll.isEmpty()){return;}
        gmRecord.list = aListAll;
        // Converted to whole seconds by integer division, so an elapsedTime of 950 ms gives 0 and
        // the round is not saved.
        gmRecord.gmDurtms = null == gameRound ? 0 : gameRound.elapsedTime/1000;
        // 在这里保存历史
        if(!aListAll.isEmpty() && 0 != gmRecord.gmDurtms && !aNoTouch){
            PlayerStore.getInstance().saveHistoryRecord(ApiClient.userInfo.getUserId(), gmRecord);
        }
        else{ new StringBuilder().append("onSyncHistoryRecord: ")
                .append( " list.size:").append( aListAll.size())
                .append( "   gmDurtms:").append( gmRecord.gmDurtms).append("ms")
                .append( "   isNoTouch:").append( aNoTouch);}
    }

    /**
     * Formats per-group and per-device MAC summaries, then hands runInfo.playerGroups to the
     * pairing adapter and redraws the whole list. Called on each resume.
     */
    private void refreshFilterList(){
        int i=0;
        for (GameConfigs.PlayerGroup2 aG : runInfo.playerGroups) {
            String.format(Locale.ENGLISH, "Dc RunTms onUpFilter G %2d/%2d - %d",
                    i, runInfo.playerGroups.size(), aG.items.size());
            int j=0;
            for (GameConfigs.PianoDevice aP : aG.items) {
                StringBuffer aSB = new StringBuffer("{");
                for (String aMac : aP.macs) {
                    if(aSB.length()>1){aSB.append(", ");}
                    aSB.append(aMac);
                }
                aSB.append("}");
                String.format(Locale.ENGLISH, "Dc RunTms onUpFilter P           %2d/%2d - %d:%s",
                        j, aG.items.size(), aP.macs.size(), aSB);
                j++;
            }
            i++;
        }
        pairAdapter.setItems(runInfo.playerGroups);
        pairAdapter.notifyDataSetChanged();
    }

    // 显示设备个数

    private void showDeviceCount(int aCount,int aSum){
        // Builds "count/sum", a line break, then the unit string, and scales each part
        // differently. For count 0 and sum 1, "0" is drawn at 0.55, "/1" plus the newline at 0.4,
        // and the unit at 0.23.
        StringBuilder sb = new StringBuilder();
        sb.append(aCount);
        String aStrCont = sb.toString();
        sb.setLength(0);
        sb.append(aSum);
        String aStrSum = sb.toString();

        String aStrUnit = getString(R.string.gmOvtype_Tos_unitGmCount);
        String fullStr =  String.format(Locale.ENGLISH, "%s/%s\n%s",aStrCont,aStrSum,aStrUnit);
        // The spans rely on the digits containing no '/' and on the unit appearing after the
        // newline, so that the first '/' and the first match of the unit mark where each part
        // starts.
        int t1St = fullStr.indexOf("/");
        int t2St = fullStr.indexOf(aStrUnit);
        int end = fullStr.length();
        SpannableStringBuilder span = new SpannableStringBuilder(fullStr);
        span.setSpan(new RelativeSizeSpan(0.55f), 0, t1St, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.4f), t1St, t2St, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.23f), t2St, end,   Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The denominator part uses the same grey at partial alpha, so it reads lighter than the
        // count.
        span.setSpan(new ForegroundColorSpan(0xff626262),  0, t1St, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(0xaa626262),  t1St, t2St, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(0xff626262),  t2St, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        scoreView.setText(span);
    }

    /**
     * Called by the game thread: it clears both clocks and builds a fresh GameRound from the
     * current player groups. The view refresh is posted because this runs off the UI thread.
     */
    private void resetRound(){
        gameElapsedMs = 0;
        lastRefreshMs = 0;
        // A new round means that any press session left from an earlier round no longer belongs to
        // gameRound.
        gameRound = new GameConfigs.GameRound(0, runInfo.playerGroups);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTimeView(GameState.Nil,0,0);
                showDeviceCount(1,1);
                gameAdapter.setLapGroups(gameRound.itemSets);
            }
        });
    }


    // GUI逻辑部分-开始----------------------------

    private void showCountdown(long aMs){
        // Shows a square, non-focusable popup with the countdown number, sized to 40% of the
        // smaller screen side, with text at 70% of that side.
        FrameLayout aLayVertical = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);

        countdownText = ViewFactory.createText(this,aLayVertical,String.valueOf(aMs),0xffffffff,0,null);
        // 这里是设置窗体 大小的地方 ,获取画面尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;

        float aWindowWidth = Math.min(screenWidth,screenHeight)*0.4f;
        AppUtils.setFrameMargins(0,0, aWindowWidth, aWindowWidth,countdownText);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX,aWindowWidth*0.7f);
        AppUtils.setRoundBackground(0x80000000,(int)(aWindowWidth*0.04f),0xff012f60 ,aWindowWidth*0.5f,countdownText);

        // Restart and pause stay disabled while the countdown is visible. The dismiss listener
        // turns them back on.
        restartBtn.setEnable(false);
        pauseBtn.setEnable(false);

        // Only one countdown popup exists at a time. A visible one is closed before it is
        // replaced.
        if(null != countdownPopup && countdownPopup.isShowing()){
            countdownPopup.dismiss();
        }
        countdownPopup = new PopupWindow(aLayVertical,(int)aWindowWidth,(int)aWindowWidth);
        countdownPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        countdownPopup.setFocusable(false);
        countdownPopup.setOutsideTouchable(false);
        countdownPopup.update();
        countdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                restartBtn.setEnable(true);
                pauseBtn.setEnable(true);
            }
        });
        // The offsets center the popup, assuming rootLayout fills the screen. On 1080x1920 the
        // side is 432, x is 324 and y is -(1920-744) = -1176, so the popup's top lands at 744 =
        // (1920-432)/2.
        countdownPopup.showAsDropDown(rootLayout, (int)(screenWidth-aWindowWidth)/2, (int)(-(screenHeight-(screenHeight-aWindowWidth)/2.f)));
    }


    /**
     * Pause is a toggle icon, and its selected state is the pause flag that the game thread and
     * onCount check. Restart is visible only while paused.
     */
    private void setPauseState(boolean aS){
        pauseBtn.setSel(aS);
        restartBtn.setVisibility(pauseBtn.getSel()?View.VISIBLE:View.GONE);
    }

    private void setStartPanelVisible(boolean aOn){
        startPanel.setVisibility(aOn?View.VISIBLE:View.GONE);
    }

    @Override
    public void onScanUpdated(BleDevice device) {

    }

    // UI逻辑部分-刷新数据-开始-----------------------------

    private void showCountdownValue(long aMs){
        // Positive values show the popup or update its number. Zero or less closes it, which also
        // runs the dismiss listener that re-enables the buttons.
        if(aMs > 0){
            if(null != countdownPopup && countdownPopup.isShowing()){
                if(null != countdownText ){
                    countdownText.setText(String.valueOf(aMs));
                }
            }
            else        {  showCountdown(aMs);}
        }
        else{
            if(null != countdownPopup ){
                countdownPopup.dismiss();
            }
        }
    }

    private boolean isGameState(){
        // Compares the activity-level state, not the per-session mode.
        return gameState == GameState.Game;
    }

    /**
     * Fixed arc for the sector slider: it starts at 135 and sweeps 270. onSizeChanged places the
     * buttons using the 45-degree point where this arc ends.
     */
    private float getStartAngle()
    {
        return   135;
    }
    private float getSweepAngle()    {
        return   270;
    }

    private void showExitConfirm(){
        // No exit prompt while a countdown is showing. Only the Ok result closes the prompt and
        // finishes the activity, and cancel leaves it showing.
        if(null != countdownPopup && countdownPopup.isShowing() ){return;}
        // 弹出提示
        lxPromitView aPromt = getPromptView();
        if(null == aPromt){return;}
        aPromt.showDefault(getString(R.string.promitview_title),
                getString(R.string.running_tip),
                getString(R.string.promitview_cancel),
                getString(R.string.promitview_determine),
                -1,
                new com.sys.lummic.lxView.PromitListener(){
                    @Override
                    public void onShow(lxPromitView aPromit, TextView aTxt){}
                    @Override
                    public void onResult(lxPromitView aPromit, com.sys.lummic.lxView.PromitResult aResult){
                        if (aResult == com.sys.lummic.lxView.PromitResult.Ok) {
                            aPromit.dismiss();
                            finish();
                        }
                    }});
    }

    // UI逻辑部分-刷新数据-结束-----------------------------
    private void updateElapsed(long ms) {
        // A zero interval, whether a real zero or one clamped by the game thread, returns before
        // anything changes. Otherwise the interval is added to gameElapsedMs, and every session in
        // the round is armed or has its round time advanced.
        if(ms == 0){return;}
        long now = System.currentTimeMillis();

        GameConfigs.GameRound round = gameRound;
        if (null == round) return;

        gameElapsedMs += ms;

        for (GameConfigs.GameItemSet aSet : round.itemSets) {
            for (GameConfigs.PlaySession aItem : aSet.items) {
                // A Touch session is armed in two steps: matchCount goes to 1 now and to 2 one
                // second later. onCount only moves it into Game once it reaches 2, which stops
                // presses in that first second from starting it.
                if(aItem.mode == GameConfigs.GameState.Touch){
                    if(aItem.matchCount == 0){
                        aItem.matchCount = 1 ;
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aItem.matchCount = 2 ;
                            }
                        }, 1000);
                    }
                }
                else   if(aItem.mode == GameConfigs.GameState.Game) {
                    // The first tick with a session in Game mode fixes the round start on the play
                    // clock if none is set yet. elapsedTime is then measured from that start.
                    GameConfigs.GameRound curRound = gameRound;
                    if (curRound.startTime == 0) {
                        curRound.startTime = gameElapsedMs;
                        curRound.elapsedTime = 0;
                    }
                    curRound.elapsedTime = gameElapsedMs - curRound.startTime;
                    // Throttles redraws to about one every 50 ms of wall time, even though ticks
                    // come roughly every 10 ms. The value is copied into a final local so the
                    // posted runnable shows this tick's time.
                    if(now - lastRefreshMs > 50){
                        lastRefreshMs = now;
                        long finalMs =  curRound.elapsedTime;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTimeView(GameState.Game,0, finalMs); //显示游戏时间
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * A tick longer than this, or a negative one, counts as 0 ms, so clock jumps and long stalls
     * do not add play time.
     */
    public static final long   MAX_TICK_MS         =   500; // 间隔过长则不计入


    /**
     * Resets the history record's header for a new round: game model and name, start wall time,
     * one game and the player count. Duration and laps are filled in later by syncHistory.
     */
    private void prepareRecord(){
        gmRecord.gmType = runInfo.getGameModel();
        gmRecord.gmName = runInfo.getDisplayName(this);
        gmRecord.gmTmieMs = System.currentTimeMillis();
        gmRecord.gmDurtms =0;
        gmRecord.gmCount = 1;
        gmRecord.gmPlyCnt = runInfo.countPlayers();
        gmRecord.list = null;
    }

    /**
     * Sends every MAC in devIds the given color and then mode 2, with 100 ms given to each write.
     */
    private void sendDevSetup(GameConfigs.ColorOption aRecordCo){
        byte[] aDemoMode = LummicDevice.buildSetModeCommand(2);
        for (String aMac : devIds) {
            BleDevice aDevice = bleUtil.findDevice(aMac);
            if(null  == aDevice){continue;}
            aDevice.writeData( LummicDevice.buildCommand(1,1, 1,2,aRecordCo,0),100);
            aDevice.writeData(aDemoMode,100);
        }
    }

    public GameState gameState = GameState.Nil;
    public GameConfigs.GameRound gameRound = null;

    /**
     * Brings every session device into the round's start state: command 3 carries the device color
     * only when initLightOn is set, then command 2 and mode 2 follow. onCount sends the same pair
     * 600 ms after each accepted press.
     */
    public final void syncDeviceLeds(GameConfigs.GameRound aMode){
        byte[] aDemoMode = LummicDevice.buildSetModeCommand(2);
        for (GameConfigs.GameItemSet aSet : aMode.itemSets) {
            for (GameConfigs.PlaySession aGame : aSet.items) {
                for (String aMac : aGame.getDeviceNames()) {
                    BleDevice aDevice = bleUtil.findDevice(aMac);
                    if(null  == aDevice){continue;}
                    byte[] bCmd2_0 = LummicDevice.buildCommand(2, 1, 0,0, null,0);
                    byte[] bCmd3_0 = LummicDevice.buildCommand(3, 1, 0,0,
                            runInfo.initLightOn?aGame.device.color : null,0);
                    aDevice.writeData(bCmd3_0,100);
                    aDevice.writeData(bCmd2_0,100);
                    aDevice.writeData(aDemoMode,100);
                    new StringBuilder().append("onSyncPlyDevState: ")
                            .append( "发码：").append( aMac)
                            .append( "  mInFo.bOnLed:").append( runInfo.initLightOn);
                }
            }
        }
    }

    // 发送数据到设备
    private int sendPacket(BleDevice d, byte[] frame) {
        // Returns -1 without writing when the frame or device is null, so lookups that found no
        // device are skipped quietly. Otherwise it returns the write code and dumps the frame.
        if (frame == null || d == null) { return -1;}
        int code = d.writeData(frame, 200);
        AppUtils.formatBytesDump("发码:"+code, true, frame, frame.length);

        return code;
    }

    /**
     * Caps the pair-complete label at two lines, ending with an ellipsis.
     */
    public static final int   MAX_LINES          =  2;     // 最大允许2行
    public static final long   DELAY_LONG_MS       =   4000;




    /**
     * Stores the state at once so that onCount and onNotify see it immediately. Panel visibility
     * is posted, so views lag by one main-loop turn. Pair shows the pairing panel and its done
     * button, and every other state shows the game panel.
     */
    public final void setGameState(GameState aS){
        gameState = aS;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pairCompleteBtn.setVisibility(aS == GameState.Pair?View.VISIBLE:View.GONE);
                pairPanel.setVisibility(aS == GameState.Pair?View.VISIBLE:View.GONE);
                gamePanel.setVisibility(aS != GameState.Pair?View.VISIBLE:View.GONE);
            }
        });

        switch (aS){
            case Nil:{
            }
            break;
            case Pair:{
            }
            break;
            // Entering Game resets each session and puts it in Touch mode, which updateElapsed
            // then arms. On a restart the thread has just zeroed gameElapsedMs, so the start time
            // passed here is 0, which the later checks treat as not yet started.
            case Game:{
                // 准备一轮新数据
                if(null != gameRound){
                    for (GameConfigs.GameItemSet aCompSet : gameRound.itemSets) {
                        for (GameConfigs.PlaySession aItem : aCompSet.items) {
                            aItem.reset();
                            aItem.setMode(GameConfigs.GameState.Touch);
                        }
                    }
                    gameRound.setStartTime(gameElapsedMs);// 毫秒数

                    new StringBuilder().append("开始游戏:").append( runInfo.competitiveMode.uid == 0?"正常":"全部达成");
                    // Lights are set before the adapter rebinds, so the devices show their start
                    // state even before the list redraws.
                    syncDeviceLeds(gameRound);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            gameAdapter.setLapGroups(gameRound.itemSets);
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Gets the info popup and the index of the pressed button: 1 for the left button and 0 for the
     * right one.
     */
    public interface ConfirmListener {
        void onConfirm(PopupWindow aPopup,int aBtnI);
    }

    /**
     * Builds a four-row, two-column popup. Each row is 6% of the screen height, and the width is
     * 80% of the smaller side. On a height of 1920 a row is 115.2 px and the window is 460.8 px
     * tall.
     */
    public final void showGmInfoWindow(int aR, int aMr, int aErr,
                                      final ConfirmListener listener) {
        FrameLayout aLayVertical = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        // 实例化横向 FrameLayout
        FrameLayout aLayHorizontal = ViewFactory.createFrame(this,aLayVertical,0xffffffff);

        // 创建横向   水平方向 排列组件。
        TextView aRValTxt     = ViewFactory.createLabel(this,aLayHorizontal,""+aR,0xffe25043,0xffe25043,0,null);
        TextView aMrTitleTxt    = ViewFactory.createLabel(this,aLayHorizontal,getString(R.string.GmMemory_MaxLeveTxt),0xff626262,0xff626262,0,null);
        TextView aMrValTxt    = ViewFactory.createLabel(this,aLayHorizontal,""+aMr,0xff626262,0xff626262,0,null);
        TextView aRrTitleTxt  = ViewFactory.createLabel(this,aLayHorizontal,getString(R.string.GmMemory_OkTxt),0xff626262,0xff626262,0,null);
        TextView aRrValTxt    = ViewFactory.createLabel(this,aLayHorizontal,""+aErr,0xff626262,0xff626262,0,null);
        TextView aEr          = ViewFactory.createLabel(this,aLayHorizontal,getString(R.string.GmMemory_ErrTxt),0xff626262,0xff626262,0,null);

        TextView aBtnOver    = ViewFactory.createLabel(this,aLayHorizontal,getString(R.string.GmMemory_GmInFoViewOverBtn),0xff626262,0x80626262, 0,new View.OnClickListener(){
            @Override
            public void onClick(View aView){if(null != listener){listener.onConfirm(gamePopup,1);}}});
        TextView aBtnCancel   = ViewFactory.createLabel(this,aLayHorizontal,getString(R.string.GmMemory_GmInFoViewCancelBtn),0xff626262, 0x80626262,0,new View.OnClickListener(){
            @Override
            public void onClick(View aView){if(null != listener){listener.onConfirm(gamePopup,0);}}});

        FrameLayout aLineW   = ViewFactory.createFrame(this,aLayHorizontal,0x80666666);
        FrameLayout aLineH   = ViewFactory.createFrame(this,aLayHorizontal,0x80666666);


        // 这里是设置窗体 大小的地方 ,获取画面尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;

        // 设置窗口宽高均分
        float aIt = screenHeight*0.06f;
        float aIcon = aIt*0.15f;
        // The window height is always four rows, and each column is half the window width.
        float aWindowWidth = Math.min(screenWidth,screenHeight)*0.8f;
        float aWindowHeight = aIt*4.f; // 确定窗体尺寸
        float aIw = aWindowWidth*0.5f;

        float aLineSize = aIt*0.2f;


        // Rows 0 to 2 each put one of the three passed numbers in the right column and a caption
        // in the left column.
        AppUtils.setFrameMargins(aIw,0,aIw,aIt,aRValTxt);
        AppUtils.setFrameMargins(0,0,aIw,aIt,aMrTitleTxt);
        AppUtils.setFrameMargins(aIw,aIt,aIw,aIt,aMrValTxt);
        AppUtils.setFrameMargins(0,aIt,aIw,aIt,aRrTitleTxt);
        AppUtils.setFrameMargins(aIw,2*aIt,aIw,aIt,aRrValTxt);
        AppUtils.setFrameMargins(0,2*aIt,aIw,aIt,aEr);

        // Row 3 holds the two buttons. The left one reports 1 and the right one reports 0 to the
        // listener.
        AppUtils.setFrameMargins(0,3*aIt,aIw,aIt, aBtnOver);
        AppUtils.setFrameMargins(aIw,3*aIt,aIw,aIt, aBtnCancel);
        // A 1 px rule runs across the top of the button row. The vertical divider sits between the
        // buttons, inset by 15% of a row at its top and bottom.
        AppUtils.setFrameMargins(0,aWindowHeight-aIt,aWindowWidth,1, aLineW);
        AppUtils.setFrameMargins(aIw ,aWindowHeight-aIt+aIcon,1,aIt-aIcon*2, aLineH);


        aRValTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.5f);

        aMrTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.3f);
        aMrValTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.3f);
        aRrTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.3f);
        aRrValTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.3f);
        aEr.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.3f);

        aBtnOver.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.33f);
        aBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.33f);


        AppUtils.setFrameMargins(0,0,aWindowWidth,aWindowHeight,aLayHorizontal);
        AppUtils.setRoundBackground(0xffffffff,1,0x80666666 ,aLineSize,aLayHorizontal);


        // A popup already on screen is closed first, so gamePopup always points to the one that is
        // showing.
        if(null != gamePopup && gamePopup.isShowing()){
            gamePopup.dismiss();
        }
        gamePopup = new PopupWindow(aLayVertical,(int)aWindowWidth,(int)aWindowHeight);
        gamePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Unlike the countdown popup, this one takes focus and closes when touched outside.
        gamePopup.setFocusable(true);
        gamePopup.setOutsideTouchable(true);
        gamePopup.update();
        gamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Centering uses the same offset rule as showCountdown, but with the window height in
        // place of the side length.
        gamePopup.showAsDropDown(rootLayout, (int)(screenWidth-aWindowWidth)/2, (int)(-(screenHeight-(screenHeight-aWindowHeight)/2.f)));
    }

    /**
     * Formats aRt milliseconds as mm:ss.hh; aMs is not used. For example, 83456 gives 1 minute, 23
     * seconds and 45 hundredths, shown as "01:23.45". Minutes above 99 just get more digits.
     */
    public final void updateTimeView(GameState aS, int aMs, long aRt) {
        stateView.setText(getString(aS ==GameState.Game? R.string.GmMemory_tmsGmTip:R.string.GmMemory_prepareTip));
        long mins      = aRt / 60000;
        long secs      = (aRt / 1000) % 60;
        long hundredths = (aRt % 1000) / 10; // 百分之一秒
        String time =  String.format(Locale.ENGLISH, "%02d:%02d.%02d", (int)mins, (int)secs, (int)hundredths);
        // 定位小数点位置
        int out0 = time.indexOf(".");
        int ins   = time.length();
        SpannableStringBuilder span = new SpannableStringBuilder(time);
        // Everything up to and including the decimal point is drawn at 0.5, and the hundredths at
        // 0.3 and lighter.
        span.setSpan(new RelativeSizeSpan(0.5f), 0, out0 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new RelativeSizeSpan(0.3f), out0 + 1, ins, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置颜色
        span.setSpan(new ForegroundColorSpan(0xff626262),  0, out0 + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(0xaa626262),  out0 + 1, ins, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        timeView.setText(span);
        // The slider is always set full here, whatever the time.
        sectorSlider.setValue(1.0f);
    }


    /**
     * Keeps a reference to the running thread before stopping it, so the new thread can wait for
     * it to finish.
     */
    private void startTimer() {
        GameThread aPrev = gameThread;
        stopTimer();
        // 开始运行游戏
        if (gameThread == null) {
            gameThread = new GameThread();
            gameThread.prevThread = aPrev;
            gameThread.start();
        }
    }

    /**
     * One game round. It waits for any earlier thread, resets the record and round, picks Pair or
     * Game, and ticks until stopped. It then writes the round to history once more.
     */
    public class GameThread  extends Thread{
        public boolean stopped = false;
        /**
         * Starts at 0, so the first interval is the whole epoch time. That is far above
         * MAX_TICK_MS and counts as 0.
         */
        public long lastTickMs = 0;
        public Thread prevThread = null;

        @Override
        public void run() {
            // The join makes the old thread's final syncHistory finish before this thread's
            // prepareRecord and resetRound overwrite gmRecord and gameRound. If interrupted while
            // waiting, the thread exits without starting a round.
            if (null != prevThread) {
                try {
                    prevThread.join();
                } catch (InterruptedException e) {
                    return;
                }
                prevThread = null;
            }

            new StringBuilder().append("游戏开始:").append( bFirstRun);
            prepareRecord();
            resetRound();

            if (bFirstRun) {
                bFirstRun = false;
                setGameState(GameState.Pair);// 第一次 进入
            }
            else{
                // 其它时间 直接开始游戏
                setGameState(GameState.Game);
            }

            // The sleep is interrupted by stopTimer, which ends the loop at once. The final
            // history sync below still runs after that.
            while(!stopped){
                try {
                    Thread.sleep(10);           // 毫秒
                } catch (InterruptedException e) {
                    break;
                }
                // While paused the tick time is not updated, so the gap across the pause comes out
                // longer than MAX_TICK_MS and is not counted, unless the pause was shorter than
                // that limit.
                if(pauseBtn.getSel()){continue;}
                long  now = System.currentTimeMillis();
                long aInv =  now - lastTickMs;
                lastTickMs = now;
                // For example, a 12 ms gap adds 12 ms, while a 3000 ms gap or a clock set
                // backwards adds 0.
                updateElapsed(aInv < 0 || aInv > MAX_TICK_MS ? 0: aInv );
            }
            //同步下最后信息
            syncHistory(gameRound.itemSets);
        }
    }

    /**
     * Flags the thread and interrupts its sleep, then forgets it. It does not wait: joining is
     * left to the next thread.
     */
    private void stopTimer() {
        if (gameThread != null) {
            gameThread.stopped = true;
            gameThread.interrupt();
            gameThread = null;
        }
    }

    public enum PowerMode {
        Sleep,
        Demo
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pageTag is set before super.onCreate runs, and the timer starts after it.
        pageTag= TAG19;
        super.onCreate(savedInstanceState);
        startTimer();
    }


    @Override
    public void onDestroy() {
        // Cancels pending timeouts, stops the round thread and closes both popups. It then returns
        // each listed device to mode 0 and sends a level-0 light command before the base class
        // tears down.
        mainHandler.removeCallbacks(timeoutTask);
        stopTimer();
        if (countdownPopup != null) {
            countdownPopup.dismiss();
        }
        if (gamePopup != null) {
            gamePopup.dismiss();
        }

        byte[] bCmd = LummicDevice.buildCommand(1, 2,
                3,2,
                GameConfigs.findLightByLevel(0),0);
        byte[] aDemoMode = LummicDevice.buildSetModeCommand(0);
        for (String aMac : devIds) {
            BleDevice aDevice = bleUtil.findDevice(aMac);
            if(null  == aDevice){continue;}
            aDevice.writeData(aDemoMode,100);
            aDevice.writeData(bCmd,100);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses a running round and unhooks BLE callbacks, so presses are ignored while the
        // activity is in the background.
        if(gameThread != null){
            setPauseState(true);
        }
        bleUtil.setDeviceListener(null);
        bleUtil.setDeviceCallback(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hooks the callbacks again. Resuming always clears pause, even a pause the user set with
        // the button.
        bleUtil.setDeviceListener(this);
        bleUtil.setDeviceCallback(this);

        if(gameThread != null){
            setPauseState(false);
        }
        // Redraws the pairing list from runInfo.playerGroups each time the activity comes back.
        refreshFilterList();
    }


    @Override
    public void onStart() { super.onStart();}

    @Override
    public void onStop() {super.onStop();}

    @Override
    public void onSetup() {

        Intent intent = getIntent();
        // Reads the extras, parses the JSON config and hands out MACs, then builds the game, start
        // and pairing panels.
        bTouchBegin = intent.getBooleanExtra(EXTRA_TOUCH_BEGIN,false);

        ArrayList<String> aTempList = intent.getStringArrayListExtra(EXTRA_DEV_LIST);
        devIds.clear();
        if(null != aTempList && aTempList.size()> 0){devIds.addAll(aTempList);}
        new StringBuilder().append("onInitView: ")
                .append( aTempList);

        String aText = intent.getStringExtra(EXTRA_GM_PIANO_CFG);
        // Parse errors are caught and ignored, so runInfo keeps whatever parseJson set before
        // failing, or its defaults.
        try {
            JSONObject aJson = new JSONObject(aText);
            int aRet = runInfo.parseJson(aJson);
            new StringBuilder().append("onInitView src: ").append( "[").append( aRet).append("]:").append( aText);
            new StringBuilder().append("onInitView  dc: ").append( "[").append( aRet).append("]:").append( runInfo.toJson().toString());
        } catch (Exception e){
        }

        // MACs are handed out in order, and each device takes up to devCount of them. With MACs A,
        // B, C and two devices of count 2, the first gets A and B, the second gets C, and any
        // later device gets none.
        int aIt = 0;
        // 把参与设备按各设备的数量依次放进去
        for (GameConfigs.PlayerGroup2 aG : runInfo.playerGroups) {
            for (GameConfigs.PianoDevice aDev : aG.items) {
                // Clearing first means that running setup again does not keep MACs from an earlier
                // assignment.
                aDev.macs.clear();
                for (int i = 0; i < aDev.devCount; i++) {
                    if(aIt < devIds.size()){
                        aDev.macs.add(devIds.get(aIt++));
                    }
                }
                new StringBuilder().append("onInitView Groud: ")
                        .append( aDev.devCount).append( "  ")
                        .append( aDev.macs.size()).append( "  ")
                        .append( devIds.size());
            }
        }
        rootLayout = getMainView(0);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(0xfff2f2f2);

        titleView      = ViewFactory.createText(this,rootLayout,getString(R.string.GmInFo_tle_RunTms),0xff626262,0,null);

        returnBtn = ViewFactory.createIconButton(this,rootLayout,false,R.mipmap.returnbtn_nor,R.mipmap.returnbtn_sel, this);
        pairCompleteBtn = ViewFactory.createLabel(this,rootLayout,getString(R.string.Answer_pairComplete),0xff626262,0x80626262, 0,this);
        pairCompleteBtn.setMaxLines(MAX_LINES);
        pairCompleteBtn.setEllipsize(TextUtils.TruncateAt.END);
        // 比赛子画面-开始-------------------------------------------------
        gamePanel       = ViewFactory.createFrame(this,rootLayout,0);

        timeView       = ViewFactory.createText(this,gamePanel, "00:00.00",0xff626262,0,null);
        // Built with the fixed 135/270 arc and a starting value of 0.
        sectorSlider   = lxSectorSldV.create(this,gamePanel,0f,getStartAngle(),getSweepAngle()); //面扇型滑动条
        sectorSlider.setColors(0xaa999999, 0xff49a2e7, 0xffffffff);
        stateView       = ViewFactory.createText(this,gamePanel,null,0xff626262,0,null);
        hintView       = ViewFactory.createText(this,gamePanel,null,0xff626262,0,null);
        scoreView       = ViewFactory.createText(this,gamePanel,null,0xff626262,0,null);
        playerNameView = ViewFactory.createText(this,gamePanel,
                TextUtils.isEmpty(runInfo.playerName)?getString(R.string.ActGm_playerDefalut): runInfo.playerName
                ,0xff626262,0,null);
        hintView.setText(getString(runInfo.competitiveMode.tid));
        // The player name and score views are created but stay hidden.
        playerNameView.setVisibility(View.GONE);
        scoreView.setVisibility(View.GONE);

        restartBtn     = ViewFactory.createToggleIcon(this,gamePanel,false,R.mipmap.ic_restart_nor,R.mipmap.ic_restart_sel,true,this);
        // The pause icon's selected image is the start icon, so a selected (paused) button shows
        // start.
        pauseBtn       = ViewFactory.createToggleIcon(this,gamePanel, false, R.mipmap.ic_pasuer_nor, R.mipmap.ic_start_nor,true, this); // 开始-暂停按钮
        setPauseState(false);

        gameRecycler = new RecyclerView(this);
        gamePanel.addView(gameRecycler);
        // Both grids take their span count from the adapter, and SpanSizeLookup lets the adapter
        // decide how wide each item is.
        gameAdapter = new PairListAdapter(this, gameRecycler, 1, 0xff626262, null);
        gameAdapter.setLapGroups(null);
        gameRecycler.setHasFixedSize(true);
        GridLayoutManager gmRlm = new GridLayoutManager(this, gameAdapter.getColumnCount());
        gmRlm.setSpanSizeLookup(new SpanSizeLookup(gameAdapter,gmRlm));
        gameRecycler.setLayoutManager(gmRlm);
        gameRecycler.setAdapter(gameAdapter);


        // A clickable full-screen panel with a start image. It is hidden right away, and nothing
        // shown here makes it visible.
        startPanel       = ViewFactory.createClickableFrame(this,rootLayout,0,this);

        startImage       = ViewFactory.createImageView(this,startPanel,0,true);
        setStartPanelVisible(false); // 不显示启动画面

        Glide.with(this)
                .load(R.mipmap.start_on_hit)
                .into(startImage);

        pairPanel       = ViewFactory.createFrame(this,rootLayout,0);
        pairTipView    = ViewFactory.createText(this,pairPanel,getString(R.string.Answer_pairTipTxt),0xff626262,0xffffffff,null);
        pairRecycler = new RecyclerView(this);
        pairPanel.addView(pairRecycler);
        // Its item clicks go to tagClickListener, which lights devices so they can be found.
        pairAdapter = new PairAdapter(this,pairRecycler, 1,0xff626262,null,tagClickListener);
        pairRecycler.setHasFixedSize(true);
        GridLayoutManager sPlm = new GridLayoutManager(this, pairAdapter.getSpanCount()); // 使用网格布局，适合宫格展示
        sPlm.setSpanSizeLookup(new SpanSizeLookup(pairAdapter,sPlm));
        pairRecycler.setLayoutManager(sPlm);
        pairRecycler.setAdapter(pairAdapter);
    }


    @Override
    public void onSizeChanged(float aWidth, float aHeight) {
        // Sizes come from the view height. The header row is 6.5% of the height, icons and gaps
        // are 30% of that, and the sector is 45% of the smaller side.
        float aFace = aHeight*0.065f;
        float aIt         = aFace;
        float aIcon        = aIt*0.3f;
        float aWithMid = Math.min(aWidth, aHeight)*0.25f;

        ViewFactory.placeView( 0,0,aWidth,aHeight,rootLayout);
        // 比赛时页面摆放-开始-------------------------------------------------------
        ViewFactory.placeView( 0,0,aWidth,aHeight,gamePanel);
        ViewFactory.placeView( 0,0,aWidth,aHeight,startPanel);
        ViewFactory.placeView( 0,0,aWidth,aHeight,startImage);

        ViewFactory.placeView( 0,0,aWidth,aIt,titleView);
        ViewFactory.placeView( 0,0,aIt,aIt,returnBtn);
        pairCompleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIcon);
        float aBtnSize = AppUtils.measureTextWidth(pairCompleteBtn);
        // The done button is as wide as its text, but never narrower than the header height or
        // wider than twice it. With aIt 100, a measured width of 60 becomes 100, 150 stays 150,
        // and 250 becomes 200.
        aBtnSize = aBtnSize<aIt ? aIt : (aBtnSize<aIt*2.f?aBtnSize:aIt*2.f);
        ViewFactory.placeView( aWidth - aBtnSize,0,aBtnSize,aIt,pairCompleteBtn);
        // The title is padded by the button width on both sides, so it stays centered between the
        // back and done buttons.
        titleView.setPadding((int)aBtnSize,0,(int)aBtnSize,0);

        float aSectSize = Math.min(aWidth, aHeight)*0.45f;
        float aSliW = aSectSize*0.20f;
        float aDigSize = aSectSize*0.30f;
        float aR = aSectSize*0.5f;
        // Width of the chord at a distance of half the slider band plus half the digit height,
        // inside a circle 7% smaller than the sector. For a 486 px sector: r = 208.98 and d = 48.6
        // + 72.9 = 121.5, giving 2*sqrt(r²-d²) ≈ 340 px, the width of the state label.
        float aRV = (float) Math.sqrt(Math.pow(aR-aSectSize*0.07f, 2) - Math.pow(aSliW*0.5f+aDigSize*0.5f, 2))*2;
        float aHintH = aDigSize *0.8f;
        sectorSize = aSectSize; // 保存扇形大小
        ViewFactory.placeView( (aWidth-aSectSize)/2,aIt,aSectSize,aSectSize,sectorSlider);
        ViewFactory.placeView( (aWidth-aRV)/2,aIt+aR-aSliW*0.5f-aHintH,aRV,aHintH,stateView);
        ViewFactory.placeView( (aWidth-aSectSize)/2,aIt+aR-aSliW*0.5f,aSectSize,aSliW,timeView);
        ViewFactory.placeView( (aWidth-aSectSize)/2,aIt+aR-aSliW*0.5f+aSliW,aSectSize,aSliW,hintView);
        float aDigSizeH = Math.min(aWidth, aHeight)*0.2f;
        float a = aSectSize*0.5f;
        float b = aDigSizeH*0.5f;
        // The score circle sits just outside the sector, at -15 degrees. Screen y points down, so
        // that is up and to the right. With a = 243 and b = 108, the center is about 339 px right
        // of and 91 px above the sector center.
        float ang = (float) Math.toRadians(-15); // 与 X 轴的夹角
        float dist = a + b; // 从中心到文字中心的距离
        float tx = (float)(aWidth / 2f + Math.cos(ang) * dist) - aDigSizeH / 2;
        float ty = (float)((aIt + a) + dist * Math.sin(ang)) - aDigSizeH / 2;
        ViewFactory.placeView(tx,ty,aDigSizeH,aDigSizeH,scoreView);
        AppUtils.setRoundBackground(0,(int)(aSectSize*0.04f),0xaa999999,aDigSizeH*0.5f,scoreView);


        float aRadiusRule = aHeight*0.055f; // 按钮尺寸
        // The point at a*(1+cos45) below the sector top is where the 270-degree arc ends. The
        // player name row starts there, and the pause and restart buttons stack just above it on
        // the left.
        float by  = a + Math.abs((float) (a * Math.cos(Math.toRadians(45))));
        float ry = aIt+by;
        float aItem = aIt*2.5f;
        float jui = aIcon; //缝隙
        ViewFactory.placeView(jui,ry,aWidth-jui,aItem,playerNameView);
        ViewFactory.placeView(jui,ry-aRadiusRule*2-jui,aRadiusRule,aRadiusRule,restartBtn); // 重开
        ViewFactory.placeView(jui,ry-aRadiusRule,aRadiusRule,aRadiusRule,pauseBtn); // 暂停
        ry +=aHintH;
        // The game grid fills what is left below that row plus the hint height, keeping one gap at
        // the bottom.
        float aGmH = aHeight-ry  -jui;
        if(null == gameItemDecoration){
            gameItemDecoration = new GridSpaceDecoration((int)jui, (int)jui);
        }
        gameAdapter.setPadding((int)jui);
        // The decoration is removed before it is added so that repeated size changes do not add
        // spacing more than once.
        gameRecycler.removeItemDecoration(gameItemDecoration);
        gameRecycler.addItemDecoration(gameItemDecoration);
        ViewFactory.placeView(jui,ry,aWidth-jui*2,aGmH,gameRecycler);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,aFace*0.33f);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,aHintH*0.3f);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,aWithMid*0.5f);
        scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX,aWithMid*0.5f);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,aSliW*0.4f);
        playerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.35f);
        pairCompleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIt*0.30f);

        pairTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,aIcon);

        // 设备配对页面-开始----------------------------
        float aPairHeight = aHeight-aIt;


        // The pairing panel covers everything below the header. Its tip takes 2.5 header heights
        // and the grid takes the rest, less one gap.
        ViewFactory.placeView( 0,aIt,aWidth,aPairHeight,pairPanel);

        ViewFactory.placeView( aIcon,0,aWidth-aIcon*2,aItem,pairTipView);

        int aGap =(int)( aIcon *0.5f);
        pairAdapter.setMargin(aGap);
        // Each pairing item is almost as wide as the screen and one header row tall.
        pairAdapter.setItemSize( aWidth-aIcon, aIt);
        pairItemDecoration.setSpacing(aGap,aGap);
        pairRecycler.removeItemDecoration(pairItemDecoration);
        pairRecycler.addItemDecoration(pairItemDecoration);
        ViewFactory.placeView( 0,aItem,aWidth,aPairHeight-aItem-aIcon,pairRecycler);
        pairAdapter.notifyDataSetChanged();

        // 设备配对页面-结束----------------------------


        // 刷新画面
        // 设置时间00:00.00
        updateTimeView(GameState.Nil,0,0);

        // Shows 1/1 until a press replaces it with 0/1.
        showDeviceCount(1,1);
    }


    @Override
    public void onCount(BleDevice device, int count) {
        // A press report from a device. It finds the session that owns the MAC, handles the
        // Touch-to-Game start, drops counts right after a connect, and then, only in Game, scores
        // a count of 2 and drives the device lights.
        if(device == null){return;}
        GameConfigs.GameRound round = gameRound;
        //先找到设备
        GameConfigs.PlaySession aGame = null != round ? round.findHitSession(true,device.getAddress()) : null;

        // Counts from a device that no session in the current round owns are dropped.
        if(aGame == null){
            new StringBuilder().append("onlxBleDevRfSteCbk: ").append( count);
            return;
        }

        // An armed Touch session (matchCount 2) starts on its first count of 2. That same count
        // then goes on to the scoring below.
        if(aGame.mode == GameConfigs.GameState.Touch ) {
            if(aGame.matchCount == 2 && count == 2){
                aGame.matchCount = 3 ;
                aGame.setMode(GameConfigs.GameState.Game);
            }

        }
        String.format(Locale.ENGLISH, "收到数据 : 游戏状态[%b]  数据:%d  ev:%s",pauseBtn.getSel(),count,gameState);

        long aTime = System.currentTimeMillis();
        // The first count more than 2 s after a connect clears the guard, so from then on this
        // check costs nothing.
        if(touchedDev != null && device == touchedDev){
            if(aTime - lastTouchTime < 2000) {return;}
            lastTouchTime =0;
            touchedDev = null;
        }

        // Scoring needs the activity in Game, the session in game mode and the game not paused,
        // and only a count of 2 is scored.
        if(isGameState() && aGame.isGameMode() && !pauseBtn.getSel()){
            if(count == 2){
                long aCurTime = System.currentTimeMillis();
                LummicDevice dev = device.parser;
                // Each device accepts at most one press per second, measured on wall time. A
                // repeat within that second skips scoring and only sets the lights again.
                if(dev.lastTimestamp == 0 || aCurTime - dev.lastTimestamp > 1000){
                    dev.lastTimestamp = aCurTime;
                    long aStartTime = gameElapsedMs;// 累计时间
                    // The reaction time is the play-clock time since this session's last accepted
                    // press.
                    long aElapsed = aStartTime - aGame.lastTime;
                    aGame.lastTime = aStartTime;
                    // The hit index is the device's position among the session's MACs.
                    aGame.currentRecord =    aGame.addRecordAndGrade (aGame.getDeviceNames().indexOf(device.getAddress()),
                            device.getAddress(),
                            aElapsed);
                    // A null record ends handling here, so no light, UI or history update happens
                    // for that press.
                    if(aGame.currentRecord == null){return;}
                    if(round.startTime == 0) {
                        //先把游戏开始时间 设置好
                        round.startTime = aStartTime;
                        round.elapsedTime = 0;
                    }
                    // The record's startTime and round.elapsedTime are set together, both relative
                    // to the round start. The first accepted press has startTime 0.
                    aGame.currentRecord.startTime = round.elapsedTime = aStartTime - round.startTime;// 显示的时间数据

                    boolean bPlyC = aGame.isComplete();

                    // Immediate feedback: the device gets its color, and its ring option only when
                    // hitVoc is set.
                    device.writeData(LummicDevice.buildCommand(2,
                                    2, 2,2,
                                    aGame.device.color,
                                    runInfo.hitVoc? aGame.device.ringOption.uid :0),
                            100);
                    // Both outcomes send the start-state command pair 600 ms later, after the hit
                    // light has shown.
                    if(!bPlyC){
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] bCmd2_0 = LummicDevice.buildCommand(2, 1, 0,0, null,0);
                                device.writeData(bCmd2_0,100);
                                //控制下光  稍微过一会亮光

                                byte[] bCmd3_0 = LummicDevice.buildCommand(3, 1, 0,0,
                                        runInfo.initLightOn?aGame.device.color : null,0);
                                device.writeData(bCmd3_0,100);

                            }
                        },600);
                    }
                    else{
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte[] bCmd2_0 = LummicDevice.buildCommand(2, 1, 0,0, null,0);
                                device.writeData(bCmd2_0,100);
                                //控制下光  稍微过一会亮光
                                byte[] bCmd3_0 = LummicDevice.buildCommand(3, 1, 0,0,
                                        runInfo.initLightOn?aGame.device.color : null,0);
                                device.writeData(bCmd3_0,100);
                            }
                        },600);
                    }


                    String.format(Locale.ENGLISH, "游戏判定[%s]: thCnt:%-3d  %3s %-3d 反应时间:%-5d",
                            aGame.getDeviceName(), aGame.hitCount,
                            aGame.currentRecord.pressed?"OK":"ERR",aGame.records.size(),aElapsed);
                    // Redraws the counter and the lap list on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceCount(0,1);
                            gameAdapter.notifyDataSetChanged();
                        }
                    });
                    // In competitive mode 1, a finished session goes back to Nil, and once every
                    // session in every lap is complete, the activity leaves Game.
                    if(runInfo.competitiveMode.uid == 1 ){

                        new StringBuilder().append("onlxBleDevRfSteCbk: ").append( " 达成[").append( aGame.getDeviceNames().size()).append("]  ").append( bPlyC);

                        if(bPlyC){  aGame.setMode(GameConfigs.GameState.Nil);  } // 切换为通常状态
                        // 这里判定 是否全部达成，如果 达成了就主动结束
                        boolean bComp = true;
                        // A single incomplete session sets bComp false. The break only leaves the
                        // inner loop, but bComp stays false.
                        for (GameConfigs.GameItemSet aCompSet : round.itemSets) {
                            for (GameConfigs.PlaySession aItem : aCompSet.items) {
                                if(!aItem.isComplete()){bComp = false;break;}
                            }
                        }
                        if(bComp){
                            setGameState(GameState.Nil);

                        }

                        new StringBuilder().append("onlxBleDevRfSteCbk: ").append( bComp);

                    }
                }
                else{
                    // A debounced repeat just puts the device back into its start-state lights.
                    device.writeData(LummicDevice.buildCommand(2, 1, 0,0, null,0),100);
                    device.writeData(LummicDevice.buildCommand(3, 1, 0,0,
                            runInfo.initLightOn?aGame.device.color : null,0),100);
                }
                // Runs for every count of 2 in Game, so history is saved whenever the save
                // conditions are met, not only when the thread stops.
                syncHistory(round.itemSets);
            }
        }
        else{
            new StringBuilder().append("onlxBleDevRfSteCbk: ").append( aGame.isGameMode());
        }
    }

    @Override
    public void onWriteResult(BleDevice device, int code, byte[] data) {

    }


    @Override
    public void onHeaderClick(RdmPairAdapter2 adapter, RdmPairAdapter2.HeaderViewHolder holder, GameConfigs.PlayerGroup2 entity, int position, RdmPairAdapter2.ClickType type) {

    }


    /**
     * Back goes through the same exit prompt as the return button.
     */
    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    @Override
    public void onClick(View view) {
        if(view == returnBtn){
            showExitConfirm();
        }
        else if(view == restartBtn){
            // Restart starts a new thread, which runs a fresh round straight in Game once the old
            // thread finishes, and clears pause.
            gameAdapter.notifyDataSetChanged();
            startTimer();
            setPauseState(false);
        }
        else if(view == pauseBtn){
            setPauseState(!pauseBtn.getSel());
        }
        else if(view == pairCompleteBtn){
            // Leaving pairing moves the existing round into Game without resetting the play clock.
            setGameState(GameState.Game);// 配对结束 进入游戏状态
        }
    }

    /**
     * Returns null when no MACs are listed. Otherwise the index is a random value below 10000,
     * rounded and taken modulo the list size. For example, 4999.6 rounds to 5000, and 5000 % 3 =
     * 2.
     */
    public String pickRandomDevId() {
        if (devIds == null ||  devIds.size() == 0) {return null; }
        float r = (float) (Math.random() * 10000);
        int idx =  Math.round(r) % devIds.size();
        return devIds.get(idx);
    }

    @Override
    public void onItemClick(RdmPairAdapter2 adapter,RdmPairAdapter2.ItemViewHolder holder, GameConfigs.PianoDevice item, int groupIndex, int position, RdmPairAdapter2.ClickType type) {
        // Toggles the row checkbox and lights the device's MACs in its own color when on, or
        // clears them when off. MACs that are not connected fail inside sendPacket.
        if(null == item){return;}
        new StringBuilder().append("onlxRdmPairAptHeaderEv: ").append( item.devName).append("   ev:").append( type);
        lxImg aImg = holder.checkBox;
        aImg.mode = aImg.mode == 1 ? 0 : 1;
        boolean bOn = aImg.mode == 1;
        aImg.setSel(bOn);
        byte[] aData =  LummicDevice.buildCommand(1, 1, 0,0,bOn? item.color : null,0);
        for (String aMac : item.macs) {BleDevice aDevice = BleUtil.getInstance().findDevice(aMac);sendPacket(aDevice, aData);}
    }


    // 设备连接状态
    @Override
    public void onStateChanged(BleDevice device, BleDevice.ConnectState state) {
        // When a device reaches the Ed state it is put into mode 2. Its arrival time is recorded
        // so onCount ignores its counts for the next 2 s.
        if (device == null) return;
        if (state == BleDevice.ConnectState.Ed) {
            lastTouchTime =  System.currentTimeMillis();
            touchedDev = device;
            device.writeData(LummicDevice.buildSetModeCommand(2),100);

        }
    }

    @Override
    public void onNotify(BleDevice dev, byte[] data) {
        // Only acts in Game, and only for a 3-byte frame with exactly these values. Any other
        // frame is ignored.
        if (data == null || data.length == 0) return;

        if(gameState != GameState.Game){return;} //必须处于游戏状态

        boolean bCondi = data.length == 3 && (data[0] & 0xFF) == 3 && (data[1] & 0xFF) == 81 && (data[2] & 0xFF) == 0;
        GameConfigs.GameRound curGm = gameRound;
        if(null == curGm){return;}
        if(bCondi){
            for (GameConfigs.GameItemSet aSet : curGm.itemSets) {
                for (GameConfigs.PlaySession aItem : aSet.items) {
                    // 这里判定是否是 准备状态
                    if(aItem.currentRecord != null && dev.getAddress().equals(aItem.currentRecord.name) && aItem.mode == GameConfigs.GameState.DemoEd){
                        // A session in DemoEd whose latest record names this device is moved back
                        // to Game.
                        aItem.setMode(GameConfigs.GameState.Game);
                    }
                }
            }
        }
    }


    /**
     * Activity screen state, separate from the per-session GameConfigs.GameState. Pair shows the
     * pairing panel, and Nil and Game show the game panel.
     */
    public enum GameState{
        Nil,
        Pair,
        Game
    }


    /**
     * Called by timeoutTask when it runs on mainHandler.
     */
    public interface TimeoutListener{
        void onTimeout();
    }


}
