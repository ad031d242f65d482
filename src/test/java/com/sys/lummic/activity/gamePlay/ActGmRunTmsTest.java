package com.sys.lummic.activity.gamePlay;

import static com.sys.lummic.activity.gamePlay.GameRig.play;
import static com.sys.lummic.activity.gamePlay.GameRig.until;
import static com.sys.lummic.activity.gamePlay.GameRig.wrote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import com.sys.lummic.fragment.historyBean.FirstBean;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.GameConfigs;
import unnamed.LummicDevice;
import unnamed.PlayerStore;

/** Lap timing through its screen: two players, one stand-in pod each (the screen's clock is Robolectric's). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sys.lummic.activity.gamePlay")
public class ActGmRunTmsTest {
    ActGmRunTms a;

    /** Waits (up to 2 s) until the game thread has seen the screen's clock as it stands, so a tap is timed on it. */
    void caughtUp() throws InterruptedException {
        for (int i = 0; i < 200 && (a.gameThread == null || a.gameThread.lastTickMs != SystemClock.uptimeMillis()); i++) Thread.sleep(10);
        Thread.sleep(20);
    }

    @Test
    public void lapsAreRecordedPerPlayer() throws Exception {
        ArrayList<String> macs = GameRig.connect(2);
        PlayerStore.historyBeanList.clear();
        PlayerStore.historyBeanMap.clear();
        GameConfigs.PlayerGameConfig cfg = new GameConfigs.PlayerGameConfig("Laps");
        cfg.playerGroups.get(0).items.get(0).devName = "Ann";
        GameConfigs.PianoDevice bob = new GameConfigs.PianoDevice(GameConfigs.PianoDevice.KIND_MULTI);
        bob.markColor = Color.BLUE;
        bob.devName = "Bob";
        cfg.playerGroups.add(new GameConfigs.PlayerGroup2(bob));
        cfg.initLightOn = true;
        cfg.hitVoc = true;
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActGmRunTms.class).putExtra("bTouchBigin", true)
                .putExtra("GmPianoCfg", cfg.toJson().toString()).putStringArrayListExtra("DevList", macs);
        ActivityController<ActGmRunTms> ctl = Robolectric.buildActivity(ActGmRunTms.class, it).setup();
        a = ctl.get();
        play(100);
        a.pairCompleteBtn.performClick();   // pairing done: every pod waits for its player's first touch
        Pod annPod = Pods.all.get(0), bobPod = Pods.all.get(1);
        assertTrue(wrote(annPod, LummicDevice.buildSetModeCommand(2)));
        play(1200);

        GameConfigs.PlaySession ann = a.gameRound.itemSets.get(0).items.get(0);
        GameConfigs.PlaySession bobs = a.gameRound.itemSets.get(1).items.get(0);
        until(() -> ann.matchCount == 2 && bobs.matchCount == 2, 5000);   // a touch counts 1 s after the game thread's first tick
        caughtUp();
        annPod.tap();                       // Ann starts
        play(1500);
        caughtUp();
        bobPod.tap();                       // Bob starts
        play(300);
        caughtUp();
        annPod.tap();                       // Ann's first lap
        annPod.tap();                       // within 1 s: not a lap
        play(1200);
        caughtUp();
        bobPod.tap();                       // Bob's first lap
        play(700);
        assertEquals(1, ann.records.size());  // one record per lap: from pod to pod, with its time
        assertEquals(1800, ann.records.get(0).time, 60);
        assertEquals(1500, bobs.records.get(0).time, 60);
        assertTrue(wrote(annPod, LummicDevice.buildCommand(2, 2, 2, 2, ann.device.color, ann.device.ringOption.uid)));

        FirstBean.SecondBean rec = PlayerStore.historyBeanList.get(0).list.get(0);
        assertEquals(10, rec.gmType);
        assertEquals("Bob", rec.list.get(1).list.get(0).mRunT.name);
        assertEquals(1500, rec.list.get(1).list.get(0).mRunT.list.get(0).durms, 60);

        a.pauseBtn.performClick();          // paused: taps count for nothing
        annPod.tap();
        play(1100);
        assertEquals(1, ann.records.size());
        annPod.writes.clear();
        a.restartBtn.performClick();        // a new round, straight into the game
        play(200);
        until(() -> a.gameRound.itemSets.get(0).items.get(0).records.isEmpty(), 3000);
        assertTrue(a.gameRound.itemSets.get(0).items.get(0).records.isEmpty());
        assertTrue(wrote(annPod, LummicDevice.buildSetModeCommand(2)));

        ctl.pause().stop().destroy();       // leaving: mode 0 and red, blinking
        assertTrue(wrote(bobPod, LummicDevice.buildCommand(1, 2, 3, 2, GameConfigs.findLightByLevel(0), 0)));
    }
}
