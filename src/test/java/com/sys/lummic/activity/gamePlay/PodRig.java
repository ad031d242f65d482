package com.sys.lummic.activity.gamePlay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;
import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.BleUtil;

/** Test helper for the play screens: connected stand-in pods and a game clock that the timer threads see move. */
final class PodRig {
    private PodRig() {}

    /** Connects n stand-in pods through BleUtil, as the device list does before a game; returns their addresses. */
    static ArrayList<String> connectPods(int n) {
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
        return macs;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Lets ms pass: the timer threads run on the wall clock, the screens' posted work on the looper clock. */
    static void play(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Thread.sleep(20);
        idle();
    }

    /** Plays on until cond holds or maxMs have passed (a busy machine may run the timer threads late). */
    static void until(java.util.function.BooleanSupplier cond, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs && !cond.getAsBoolean(); t += 100) play(100);
    }

    /** True once the app has written cmd to the pod (waits up to 5 s of real time: the writing thread may run late). */
    static boolean wrote(Pod p, byte[] cmd) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            synchronized (p.writes) { for (byte[] w : p.writes) if (Arrays.equals(w, cmd)) return true; }
            Thread.sleep(20);
            idle();
        }
        return false;
    }
}
