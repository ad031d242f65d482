package com.sys.lummic.activity.gamePlay;

import static com.sys.lummic.activity.gamePlay.GameRig.play;
import static com.sys.lummic.activity.gamePlay.GameRig.tap;
import static com.sys.lummic.activity.gamePlay.GameRig.until;
import static com.sys.lummic.activity.gamePlay.GameRig.wrote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

/** Back to base through its screen: four stand-in pods, the target alternating between the centre pod and another, a round of 4 hits. */
@RunWith(RobolectricTestRunner.class)
public class ActGmCenterTest {
    @Test
    public void targetAlternatesWithTheCentreHitsAreJudgedAndTheRoundEndsByCount() throws Exception {
        ArrayList<String> macs = GameRig.connect(4);
        GameConfigs.CenterModeConfig cfg = new GameConfigs.CenterModeConfig("Back to base", "{\"gameRounds\":1,\"gameInterval\":1,"
                + "\"centerDevNo\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"gameOverModel\":1,\"gameOver_frequency\":4,\"gameOver_time\":\"0:30\","
                + "\"deviceConfigs\":[{\"devNo\":1,\"dev_ring\":0,\"dev_color\":-65536},{\"devNo\":2,\"dev_ring\":0,\"dev_color\":-16776961},"
                + "{\"devNo\":3,\"dev_ring\":0,\"dev_color\":-16776961},{\"devNo\":4,\"dev_ring\":0,\"dev_color\":-16776961}],"
                + "\"PlyItInfo\":{\"id\":0,\"ring\":0,\"color\":-65536,\"devCount\":1}}");
        cfg.playerGroups.get(0).items.get(0).player.devName = "Ann";         // as the config screen names its player
        ActivityController<ActGmCenter> ctl = Robolectric.buildActivity(ActGmCenter.class,
                GameRig.intent(ActGmCenter.class, cfg.toJson().toString(), macs)).setup();
        ActGmCenter a = ctl.get();
        play(100);
        a.pairCompleteView.performClick();      // pairing done: the countdown, then the game
        assertTrue(until(() -> a.currentRound != null && a.currentRound.itemSets.get(0).items.get(0).isGameMode(), 9000));
        GameConfigs.PlaySession s = a.currentRound.itemSets.get(0).items.get(0);
        Pod centre = Pods.all.get(0);
        assertEquals(centre.mac(), s.currentRecord.name);                    // the centre pod first, in its colour
        assertTrue(wrote(centre, LummicDevice.buildCommand(1, 1, 0, 0, GameConfigs.findLightByCode(-65536), 0)));

        assertTrue(until(() -> a.historyRecord.gmDurtms >= 1, 5000));   // (a record is saved on a hit once the round has run 1 s)
        tap(centre);                            // right, with the hit sound; next a pod other than the centre
        assertEquals(1, s.rightCount);
        assertTrue(wrote(centre, LummicDevice.buildCommand(1, 1, 0, 0, null, 31)));
        assertTrue(until(s::isGameMode, 5000));
        Pod side = Pods.find(s.currentRecord.name);
        assertNotEquals(centre, side);
        Pod other = Pods.all.get(side == Pods.all.get(1) ? 2 : 1);            // neither the centre nor the target
        other.tap();                            // wrong, the target stays; again within 400 ms: dropped
        tap(other);
        assertEquals(1, s.wrongCount);
        assertEquals(side.mac(), s.currentRecord.name);
        tap(side);                              // right: back to the centre
        assertTrue(until(s::isGameMode, 5000));
        assertEquals(centre.mac(), s.currentRecord.name);
        play(600);                              // (a pod's hits closer than 400 ms are dropped)
        tap(centre);                            // the 4th hit ends the only round
        assertTrue(until(() -> a.stepMode == ActGmCenter.StepMode.Nil, 5000));
        assertEquals(3, s.rightCount);

        FirstBean.SecondBean.ThirdBean.AreasBean row = GameRig.savedRecords().get(0).list.get(0).list.get(0);
        assertEquals(3, row.gmOkCount);
        assertEquals(1, row.gmErCount);
        ctl.pause().stop().destroy();           // leaving: the pods go back to mode 0
        assertTrue(wrote(side, LummicDevice.buildSetModeCommand(0)));
    }
}
