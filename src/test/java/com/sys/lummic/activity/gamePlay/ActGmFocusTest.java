package com.sys.lummic.activity.gamePlay;

import static com.sys.lummic.activity.gamePlay.GameRig.play;
import static com.sys.lummic.activity.gamePlay.GameRig.tap;
import static com.sys.lummic.activity.gamePlay.GameRig.until;
import static com.sys.lummic.activity.gamePlay.GameRig.wrote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sys.lummic.fragment.historyBean.FirstBean;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.GameConfigs;
import unnamed.LummicDevice;

/** Follow the colour through its screen: four stand-in pods, two focus targets and one distractor a turn, a round of 3 hits. */
@RunWith(RobolectricTestRunner.class)
public class ActGmFocusTest {
    @Test
    public void focusTargetsLightHitsAreJudgedAndTheRoundEndsByCount() throws Exception {
        ArrayList<String> macs = GameRig.connect(4);
        GameConfigs.RoundGameConfig cfg = new GameConfigs.RoundGameConfig("Follow the color", "{\"deviceNum\":4,\"gameRounds\":1,"
                + "\"gameInterval\":1,\"interNum\":1,\"focusNum\":2,\"hitVoc\":1,\"lightOff_ring\":31,\"focusLight_ring\":5,"
                + "\"focusColors\":[-16776961],\"interColors\":[-39424],\"gameOverModel\":2,\"gameOver_time\":\"0:30\","
                + "\"gameOver_frequency\":3,\"gamerName\":\"Ann\"}");
        ActivityController<ActGmFocus> ctl = Robolectric.buildActivity(ActGmFocus.class,
                GameRig.intent(ActGmFocus.class, cfg.toJson().toString(), macs)).setup();
        ActGmFocus a = ctl.get();
        play(100);
        a.pairHeader.performClick();            // pairing done: the countdown, then the game
        assertTrue(until(() -> a.currentRecord != null && a.currentRecord.itemSets.get(0).items.get(0).isGameMode(), 9000));
        GameConfigs.PlaySession s = a.currentRecord.itemSets.get(0).items.get(0);
        GameConfigs.PressRecord turn = s.currentRecord;
        assertEquals(2, turn.expectedNames.size());
        Pod t1 = Pods.find(turn.expectedNames.get(0)), t2 = Pods.find(turn.expectedNames.get(1));
        Pod distractor = Pods.find(turn.allNames.get(0));
        assertTrue(wrote(t1, LummicDevice.buildCommand(1, 1, 0, 0, GameConfigs.findLightByCode(-16776961), 5)));
        assertTrue(wrote(distractor, LummicDevice.buildCommand(1, 1, 0, 0, GameConfigs.findLightByCode(-39424), 0)));

        assertTrue(until(() -> a.recordBean.gmDurtms >= 1, 5000));   // (a record is saved on a hit once the round has run 1 s)
        t1.tap();                               // right, with the hit sound; the other target still waits
        tap(t1);                                // again within 400 ms: dropped
        assertEquals(1, s.rightCount);
        assertTrue(wrote(t1, LummicDevice.buildCommand(1, 1, 1, 2, null, 31)));
        assertEquals(1, s.matchCount);
        assertTrue(turn == s.currentRecord && s.isGameMode());
        tap(t2);                                // both targets hit: a new turn is shown
        assertEquals(2, s.rightCount);
        assertTrue(until(() -> s.currentRecord != turn && s.isGameMode(), 5000));
        Pod wrong = null;
        for (Pod p : Pods.all) if (!s.currentRecord.expectedNames.contains(p.mac())) wrong = p;
        play(600);                              // (a pod's hits closer than 400 ms are dropped)
        tap(wrong);                             // not a target: wrong, and the 3rd hit ends the only round
        assertEquals(1, s.wrongCount);
        assertTrue(until(() -> a.gameState == ActGmFocus.GameState.Nil, 5000));
        assertTrue(GameRig.screenText(a).contains("Ann"));

        FirstBean.SecondBean.ThirdBean.AreasBean row = GameRig.savedRecords().get(0).list.get(0).list.get(0);
        assertEquals("Ann", row.gmPlyName);
        assertEquals(2, row.gmOkCount);
        assertEquals(1, row.gmErCount);

        a.startPauseButton.performClick();      // pause: the game clock stands still
        play(100);                              // (a tick begun before the click may still land)
        long t = a.elapsedMs;
        play(300);
        assertEquals(t, a.elapsedMs);
        ctl.pause().stop().destroy();           // leaving: the pods go back to mode 0
        assertTrue(wrote(wrong, LummicDevice.buildSetModeCommand(0)));
    }
    @Test
    public void oneLightAWrongHitOnTheDistractorDoesNotCrash() throws Exception {
        ArrayList<String> macs = GameRig.connect(1);
        GameConfigs.RoundGameConfig cfg = new GameConfigs.RoundGameConfig("Follow the color", "{\"deviceNum\":1,\"gameRounds\":1,"
                + "\"gameInterval\":1,\"interNum\":1,\"focusNum\":1,\"focusColors\":[-16776961],\"interColors\":[-39424],"
                + "\"gameOverModel\":1,\"gameOver_time\":\"0:30\",\"gameOver_frequency\":3,\"gamerName\":\"Ann\"}");
        ActGmFocus a = Robolectric.buildActivity(ActGmFocus.class,
                GameRig.intent(ActGmFocus.class, cfg.toJson().toString(), macs)).setup().get();
        play(100);
        a.pairHeader.performClick();
        assertTrue(until(() -> a.currentRecord != null && a.currentRecord.itemSets.get(0).items.get(0).isGameMode(), 9000));
        GameConfigs.PlaySession s = a.currentRecord.itemSets.get(0).items.get(0);
        GameConfigs.PressRecord turn = s.currentRecord;
        tap(Pods.all.get(0));                   // the only light is the target: right
        assertTrue(until(() -> s.currentRecord != turn && s.isGameMode(), 5000));
        assertTrue(s.currentRecord.expectedNames.isEmpty());   // it was the last hit, so it is only a distractor now
        play(600);
        tap(Pods.all.get(0));                   // wrong: used to read expectedNames.get(0) of an empty list
        assertEquals(1, s.wrongCount);
    }
}
