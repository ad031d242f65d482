/*
 * Runs a piano game on the configured BLE devices. onSetup parses the device settings from the
 * launch intent, sends each device that BleUtil can find the same command onDestroy uses for dark
 * and silent, and one second later puts them into hit mode (mode 2). Hits then come back through
 * onCount, which drops repeats and answers with light commands built from that device's configured
 * color and ring uid. Callbacks are registered with the BleUtil singleton only between onResume
 * and onPause. onStateChanged and onCount share lastDevice and lastHitTime to drop hits that
 * arrive just after a device connects.
 */
package com.sys.lummic.activity.gamePlay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.lxView.lxImg;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BleDevice;
import unnamed.BleUtil;
import unnamed.GameConfigs;
import unnamed.GameConfigs.DeviceConfig;
import unnamed.GameConfigs.SingleDeviceConfig;
import unnamed.LummicDevice;
import unnamed.ViewFactory;

/**
 * 钢琴游戏对应的 Activity
 */

public class ActGmPiano extends ActBasic implements View.OnClickListener, BleDevice.BleCallback, BleDevice.CountListener {

    public static final String TAG18 = "ActGmPiano";

    public BleUtil bleUtil = BleUtil.getInstance();
    public ViewGroup container = null;
    public ImageView background = null;
    public lxImg exitButton = null;
    public lxImg replayButton = null;
    /**
     * Filled once by parseJson in onSetup and then read by the callbacks and the write threads; it
     * stays as constructed if parsing fails.
     */
    public final SingleDeviceConfig settings = new SingleDeviceConfig();
    public String gameName = null;
    /**
     * Paired with lastDevice: onStateChanged sets both when a device connects, and onCount uses
     * them to ignore that device for 2000ms afterwards.
     */
    public long lastHitTime = 0;
    public BleDevice lastDevice = null;

    static public GameConfigs.SingleDeviceConfig settingsOf(ActGmPiano gm)
    {
        return gm.settings;
    }

    /**
     * Loops until stopRequested is set or the thread is interrupted, waking every 100ms.
     */
    public static class PollThread extends Thread{

        public boolean stopRequested = false;

        PollThread()
        {

        }

        @Override
        public void run() {
            while(!stopRequested){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // stopTimer interrupts the thread, so a sleep in progress ends here at once
                    // instead of waiting for the next flag check.
                    break;
                }

                final long now = System.currentTimeMillis();

            }

        }
    }
    public PollThread timer = null;


    private void startTimer()
    {
        if(timer == null){
            timer = new PollThread();
            timer.start();
        }
    }

    private void stopTimer()
    {
        // Setting the flag and also interrupting makes the loop exit whether it is sleeping or
        // between sleeps; clearing the field lets startTimer create a fresh thread.
        if(timer != null){
            timer.stopRequested = true;
            timer.interrupt();
            timer = null;
        }
    }


    /**
     * 当一个{@link BleDevice}完成搜索后的通知
     *
     * @param novel 查询到的新的设备对象
     */
    @Override
    public void onScanUpdated(BleDevice novel) {

    }

    /**
     * 通知应用程序数据变化， 民快建议非必要不要进行运算时间很长的操作
     *
     * @param sender 数据通知方
     * @param bytes  数据内容
     */
    @Override
    public void onNotify(BleDevice sender, byte[] bytes) {


    }

    /**
     * 应用程序设备的计数变化
     *
     * @param sender     数据变化设备
     * @param listIndex  当前击中的小格子
     * */
    @Override
    public void onCount(BleDevice sender, int listIndex) {

        // Only devices in the settings are answered, and only hits reported with listIndex 2;
        // everything else is ignored.
        if(sender == null) return;

        final long now = System.currentTimeMillis();

        // This check affects only the device that connected last. Example: it connects at t=0, a
        // hit at 1500ms is dropped, and a hit at 2100ms clears the pair and goes on.
        if(lastDevice  != null && sender == lastDevice){// 同一设备同一时间段 只回响应一次
            if((now - lastHitTime) < 2000) return;
            else {
                lastHitTime = 0;
                lastDevice = null;
            }
        }

        final String sMac = sender.getAddress();

         final DeviceConfig cfg = settings.findDeviceByMac(sMac);
        if(cfg == null ) return;


        if(listIndex == 2)
        {


            // lastTimestamp lives on each device's parser, so the 400ms window is per device. It
            // is updated only when a hit is accepted. Example: accepted at 1000, a hit at 1300 (dt
            // 300) takes the else branch without moving the timestamp, and a hit at 1450 (dt 450)
            // is accepted.
            final int dt = (int) (now - sender.parser.lastTimestamp);
            if((sender.parser.lastTimestamp == 0) || dt > 400) {// 超过400ms的时间间隔响应此次命令
                sender.parser.lastTimestamp = now;

                final String final_info = String.format(Locale.ENGLISH, "控制回调 mac:%s  ret:%d  color:0x%08x sid:%d  dt:%dms",
                        sender.getAddress(), listIndex, cfg.color.color, cfg.ring.uid, dt);

                // With initLightOn, a type-3 command carrying the device color is sent before the
                // reply; without it, a single type-1 command is sent.
                if(settings.initLightOn){
                    sender.writeData(LummicDevice.buildCommand(3, 1, 0, 0, cfg.color, 0), 100);
                    sender.writeData(LummicDevice.buildCommand(2, 2, 1, 2, cfg.color, cfg.ring.uid), 100);
                }
                else sender.writeData(LummicDevice.buildCommand(1, 2, 1, 2, cfg.color, cfg.ring.uid), 100);
            }
            else {
               // Hits too soon after an accepted one still get a reply, but it carries no color or
               // ring uid.
               if(settings.initLightOn){
                   sender.writeData(LummicDevice.buildCommand(3, 1, 0, 0, cfg.color, 0), 100);
                   sender.writeData(LummicDevice.buildCommand(2, 1, 1, 2, null, 0), 100);
               }
               else sender.writeData(LummicDevice.buildCommand(1, 1, 1, 2, null, 0), 100);
            }

        }


    }

    /**
     * 初始化界面UI
     */
    @Override
    public void onSetup() {

        container = getMainView(0);
        container.setVisibility(View.VISIBLE);
        container.setBackgroundColor(0xFFF2F2F2);
        background = ViewFactory.createImageView(this,container, R.mipmap.piano_bg, false);
        exitButton = ViewFactory.createButton(this,container, false, R.mipmap.ic_exit_sel,R.mipmap.ic_exit_nor,this);
        // Uses the exit images and starts hidden, so the replay branch in onClick can only be
        // reached once this view is made visible.
        replayButton = ViewFactory.createButton(this, container, false, R.mipmap.ic_exit_sel,R.mipmap.ic_exit_nor,this);
        replayButton.setVisibility(View.GONE);


        Intent it = getIntent();

        gameName = it.getStringExtra("GmInFoNameCfg");
        String tmp = it.getStringExtra("GmPianoCfg");

        // A missing or malformed extra throws, and the exception is swallowed, leaving settings
        // with its initial values and possibly no devices.
        try {
            int what = settings.parseJson(new JSONObject(tmp));
            String.format(Locale.ENGLISH, "onInitView src: [%d]:%s", what, tmp);
            String.format(Locale.ENGLISH, "onInitView  dc: [%d]:%s", what, settings.toJson().toString());
        } catch (Exception ignored) {
        }

        for(DeviceConfig dc : settings.devices) { // 初始化所有设备为灭灯，静音模式
            final BleDevice dev = bleUtil.findDevice(dc.devMac);
            if(dev != null){
                dev.writeData(LummicDevice.buildCommand(1, 2, 3, 2,dc.color, 0),100);
            }
        }

        // Runs off the UI thread so the one-second wait does not block setup. An interruption
        // during the wait ends the thread without sending anything.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                    return;
                }

                final byte[] gmMode = LummicDevice.buildSetModeCommand(2);

                for(DeviceConfig dc : settings.devices) { // 初始化所有设备进入被击中模式
                    final BleDevice dev = bleUtil.findDevice(dc.devMac);
                    if(dev != null){
                        dev.writeData(LummicDevice.buildCommand(2,1, 0, 0,null, 0),100);
                        // Each found device receives three commands in order: a type-2 command, a
                        // type-3 command whose color is set only when initLightOn, then the mode-2
                        // command. Devices not found by MAC are skipped.
                        dev.writeData(LummicDevice.buildCommand(3,1, 0, 0,settings.initLightOn?dc.color: null, 0),100);
                        dev.writeData(gmMode,100);
                    }
                }
            }
        }).start();

    }

    /**
     * 在屏幕尺寸确定后的空间布局通知
     *
     * @param width       view的目标宽度
     * @param height      view的目标高度
     */
    @Override
    public void onSizeChanged(float width, float height) {
        // Buttons are square, 8% of the height. Example: height 1000 gives 80, so exit sits
        // horizontally centered with its top at 840 and replay directly above it at 760.
        float buttonSize = 0.08F * height;

        ViewFactory.layoutView(0,0, width,height,container);

        ViewFactory.layoutView(0,0, width,height,background);

        ViewFactory.layoutView((width-buttonSize)/2,height-buttonSize*2,buttonSize,buttonSize,exitButton);
        ViewFactory.layoutView((width-buttonSize)/2,height-buttonSize*3,buttonSize,buttonSize,replayButton);

    }

    /**
     * 发送完成通知
     *
     * @param sender   数据变化设备
     * @param ret 返回结果
     * @param data     当前发送的数据内容
     */
    @Override
    public void onWriteResult(BleDevice sender, int ret, byte[] data) {
        // Only writes with ret 1 are dumped. Three-byte frames whose second byte is HEADER_CMD and
        // whose third byte is 3 are left out of the log.
        if(ret == 1) {
            if (data == null) return;
            if (data.length == 3 && (0xff & data[1]) == LummicDevice.HEADER_CMD && (0xff & data[2]) == 3) return;
            AppUtils.formatBytesDump("lxLummicPro 发送(" + ret + ")[" + sender.getAddress() + "]", true, data, data.length);
        }
    }


    /**
     * 按钮点击事件处理
     *
     * @param v 收到事件的view对象
     */
    @Override
    public void onClick(View v) {

        if (v == exitButton) {//退出
            // Finishing leads to onDestroy, which switches the devices to mode 0.
            finish();
        } else if (v == replayButton) {//重新进入被击中模式
            // Repeats the sequence from onSetup's thread, but without the one-second delay.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    final byte[] gmMode = LummicDevice.buildSetModeCommand(2);

                    for(DeviceConfig dc : settings.devices) { // 初始化所有设备进入被击中模式
                        final BleDevice dev = bleUtil.findDevice(dc.devMac);
                        if(dev != null){
                            dev.writeData(LummicDevice.buildCommand(2,1, 0, 0,null, 0),100);
                            dev.writeData(LummicDevice.buildCommand(3,1, 0, 0,settings.initLightOn?dc.color: null, 0),100);
                            dev.writeData(gmMode,100);
                        }
                    }
                }
            }).start();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the tag is already in place while the base class creates
        // the page.
        pageTag = TAG18;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Each configured device that can be found gets mode 0 first, then the same command
        // onSetup sends at start.
        byte[] mode_off = LummicDevice.buildSetModeCommand(0);
        for(DeviceConfig dc : settings.devices) { // 初始化所有设备为灭灯，静音模式
            final BleDevice dev = bleUtil.findDevice(dc.devMac);
            if(dev != null){
                byte[] lt_info = LummicDevice.buildCommand(1, 2, 3, 2,dc.color, 0);
                dev.writeData(mode_off,100);
                dev.writeData(lt_info,100);
            }
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // BleUtil is a shared singleton, so clearing both callbacks here stops a paused activity
        // from receiving hits or writing to devices.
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
     * 设备状态通知
     *
     * @param sender 状态变化设备
     * @param cs     通知的连接状态
     */
    @Override
    public void onStateChanged(BleDevice sender, BleDevice.ConnectState cs) {

        // Only the Ed state is handled. The device is switched to mode 2 even if it has no entry
        // in the settings, but the colored light command is sent only when it has one and
        // initLightOn is set.
        if(cs == BleDevice.ConnectState.Ed){

            lastHitTime = System.currentTimeMillis(); // 设备连接到app 的瞬间需要防抖
            lastDevice = sender;

            if(settings.initLightOn){
                DeviceConfig dc = settings.findDeviceByMac(sender.getAddress());
                if(dc != null) sender.writeData(LummicDevice.buildCommand(3,1, 0, 0,dc.color, 0),100);
            }
            sender.writeData(LummicDevice.buildSetModeCommand(2),100);
        }

    }



}
