package com.sys.lummic.activity.gamePlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.sys.lummic.fragment.historyBean.FirstBean;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.ApiClient;
import unnamed.BleUtil;
import unnamed.PlayerStore;

/** Test fixture for AllAtOnce, Center and Focus: connected stand-in pods, the config screen's intent, a clock the timer thread sees. */
public final class GameRig {
    private GameRig() {}

    /** n stand-in pods connected through BleUtil, as the pod list leaves them before a game; returns their addresses. */
    public static ArrayList<String> connect(int n) {
        Pods.install(RuntimeEnvironment.getApplication(), n);
        BleUtil util = BleUtil.getInstance();
        util.devices.clear();
        util.scanning = false;
        util.leScanner = null;
        util.init(RuntimeEnvironment.getApplication());
        util.startScan();
        idle();
        ArrayList<String> macs = new ArrayList<>();
        for (Pod p : Pods.all) {
            util.findDevice(p.mac()).start2();
            macs.add(p.mac());
        }
        idle();
        PlayerStore.historyBeanList.clear();
        PlayerStore.historyBeanMap.clear();
        return macs;
    }

    /** The extras a config screen hands its game screen. */
    static Intent intent(Class<? extends Activity> screen, String cfgJson, ArrayList<String> macs) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bTouchBigin", false)
                .putExtra("GmPianoCfg", cfgJson).putStringArrayListExtra("DevList", macs);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Lets about ms pass on both clocks: the timer threads run on the wall clock, posted work on the looper clock. */
    public static void play(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Thread.sleep(20);
        idle();
    }

    /** Lets game time pass until cond holds (false after maxMs): the timer thread may run late on a busy machine. */
    public static boolean until(java.util.function.BooleanSupplier cond, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs; t += 100) {
            if (cond.getAsBoolean()) return true;
            play(100);
        }
        return cond.getAsBoolean();
    }

    /** A tap on the pod, delivered, then a little time. */
    static void tap(Pod p) throws InterruptedException {
        p.tap();
        play(60);
    }

    /** True once the app has written cmd to the pod (waits up to 5 s: the writing thread may run late). */
    static boolean wrote(Pod p, byte[] cmd) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            synchronized (p.writes) { for (byte[] w : p.writes) if (Arrays.equals(w, cmd)) return true; }
            Thread.sleep(20);
            idle();
        }
        return false;
    }

    /** The history records as read back from their files. */
    static List<FirstBean.SecondBean> savedRecords() {
        PlayerStore.historyBeanList.clear();
        PlayerStore.historyBeanMap.clear();
        PlayerStore.getInstance().loadHistoryRecords(ApiClient.userInfo.getUserId());
        List<FirstBean.SecondBean> out = new ArrayList<>();
        for (FirstBean day : PlayerStore.historyBeanList) out.addAll(day.list);
        return out;
    }

    /** Every text shown on the screen, joined by " | ". */
    static String screenText(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
