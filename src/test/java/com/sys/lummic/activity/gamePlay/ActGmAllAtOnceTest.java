package com.sys.lummic.activity.gamePlay;

import static com.sys.lummic.activity.gamePlay.GameRig.play;
import static com.sys.lummic.activity.gamePlay.GameRig.tap;
import static com.sys.lummic.activity.gamePlay.GameRig.wrote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sys.lummic.fragment.historyBean.FirstBean;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.GameConfigs;
import unnamed.LummicDevice;

/** All at once through its screen: one player "Ann" on four stand-in pods, one lit target at a time, a 3 s round. */
@RunWith(RobolectricTestRunner.class)
public class ActGmAllAtOnceTest {
    @Test
    public void targetsLightHitsAreJudgedTheRoundEndsByTimeAndIsSaved() throws Exception {
        ArrayList<String> macs = GameRig.connect(4);
        GameConfigs.GameModeConfig cfg = new GameConfigs.GameModeConfig("t", "{\"gameOver_time\":\"0:03\",\"lightOn_color\":-65536,"
                + "\"hitVoc\":1,\"lightOff_ring\":33,\"lightOn_ring\":35,\"gameOverModel\":0,\"focusNum\":1,\"deviceNum\":4,"
                + "\"gameInterval\":1,\"gameRounds\":1,\"gamePlay_name\":\"Ann\"}");
        ActivityController<ActGmAllAtOnce> ctl = Robolectric.buildActivity(ActGmAllAtOnce.class,
                GameRig.intent(ActGmAllAtOnce.class, cfg.toJson().toString(), macs)).setup();
        ActGmAllAtOnce a = ctl.get();
        play(100);
        a.answerBtn.performClick();             // pairing done: the 4 s countdown, then the game
        assertTrue(GameRig.until(() -> a.futureInfo != null && a.futureInfo.itemSets.get(0).items.get(0).isGameMode(), 9000));
        GameConfigs.PlaySession s = a.futureInfo.itemSets.get(0).items.get(0);
        assertEquals(1, s.currentRecord.expectedNames.size());
        Pod target = Pods.find(s.currentRecord.expectedNames.get(0));
        Pod other = Pods.find(macs.get((macs.indexOf(target.mac()) + 1) % 4));
        assertTrue(wrote(target, LummicDevice.buildCommand(1, 1, 0, 0, s.device.color, 35)));   // lit in the player's colour

        assertTrue(GameRig.until(() -> a.his.gmDurtms >= 1, 5000));   // (a record is saved on a hit once the round has run 1 s)
        other.tap();                            // the player's unlit pod: wrong; again within 400 ms: dropped
        tap(other);
        assertEquals(1, s.wrongCount);
        tap(target);                            // right, with the hit sound; the set is matched, so a new target lights
        assertEquals(1, s.rightCount);
        assertTrue(wrote(target, LummicDevice.buildCommand(1, 1, 1, 2, null, 33)));
        GameRig.until(() -> !s.currentRecord.expectedNames.contains(target.mac()), 3000);
        assertTrue(!s.currentRecord.expectedNames.contains(target.mac()));

        assertTrue(GameRig.until(() -> a.mode == ActGmAllAtOnce.Mode.Nil, 10000));   // after 3 s the only round ends
        assertEquals(3, a.rounds.get(0).elapsedTime / 1000);
        assertTrue(wrote(Pods.all.get(3), LummicDevice.buildCommand(1, 2, 2, 2, GameConfigs.findLightByLevel(0), 0)));   // all flash red
        assertTrue(GameRig.screenText(a).contains("Ann"));

        List<FirstBean.SecondBean> saved = GameRig.savedRecords();
        assertEquals(1, saved.size());
        FirstBean.SecondBean.ThirdBean.AreasBean ann = saved.get(0).list.get(0).list.get(0);
        assertEquals("Ann", ann.gmPlyName);
        assertEquals(1, ann.gmOkCount);
        assertEquals(1, ann.gmErCount);

        a.restartBtn.performClick();            // restart: rounds cleared, straight to the countdown
        GameRig.until(() -> a.mode == ActGmAllAtOnce.Mode.TmSec, 3000);
        assertEquals(0, a.rounds.size());
        assertEquals(ActGmAllAtOnce.Mode.TmSec, a.mode);
        ctl.pause().stop().destroy();           // leaving: every pod gets mode 0 and a red flash
        for (Pod p : Pods.all) assertTrue(wrote(p, LummicDevice.buildSetModeCommand(0)));
        assertTrue(wrote(target, LummicDevice.buildCommand(1, 2, 3, 2, GameConfigs.findLightByLevel(0), 0)));
    }

    @Test
    public void withAllOffTheRoundEndsOnceEveryTargetIsHit() throws Exception {
        ArrayList<String> macs = GameRig.connect(4);
        GameConfigs.GameModeConfig cfg = new GameConfigs.GameModeConfig("t", "{\"gameOver_time\":\"0:30\",\"gameOverModel\":1,"
                + "\"focusNum\":2,\"deviceNum\":4,\"gameInterval\":1,\"gameRounds\":1,\"gamePlay_name\":\"Ann\"}");
        ActGmAllAtOnce a = Robolectric.buildActivity(ActGmAllAtOnce.class,
                GameRig.intent(ActGmAllAtOnce.class, cfg.toJson().toString(), macs)).setup().get();
        play(100);
        a.answerBtn.performClick();
        assertTrue(GameRig.until(() -> a.futureInfo != null && a.futureInfo.itemSets.get(0).items.get(0).isGameMode(), 9000));
        GameConfigs.PlaySession s = a.futureInfo.itemSets.get(0).items.get(0);
        tap(Pods.find(s.currentRecord.expectedNames.get(0)));     // one of the two lit: the round goes on
        assertEquals(ActGmAllAtOnce.Mode.Game, a.mode);
        tap(Pods.find(s.currentRecord.expectedNames.get(1)));     // both off: the round ends
        assertTrue(GameRig.until(() -> a.mode == ActGmAllAtOnce.Mode.Nil, 5000));
        assertEquals(2, s.rightCount);
    }
}
