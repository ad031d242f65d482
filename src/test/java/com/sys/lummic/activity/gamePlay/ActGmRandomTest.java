/*
 * Drives the random game screen from pairing through a timed round to its saved results, with two
 * players on four pods, and checks that two players sharing one pod both get a target. The first
 * test taps each player's pods by hand, then switches on Pods.autoTap so the rest of the 4-second
 * round fills with hits. tearDown sets autoTap back to 0 after each test so one test's automatic
 * tapping does not reach the next. Waiting goes through GameRig.play and until, which advance the
 * game's threads and the looper together.
 */
package com.sys.lummic.activity.gamePlay;

import static com.sys.lummic.activity.gamePlay.GameRig.play;
import static com.sys.lummic.activity.gamePlay.GameRig.until;
import static com.sys.lummic.activity.gamePlay.GameRig.wrote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.sys.lummic.fragment.historyBean.FirstBean;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.GameConfigs;
import unnamed.LummicDevice;
import unnamed.PlayerStore;

/** The random game through its screen: two players with two stand-in pods each, the player tapping lit pods. */
@RunWith(RobolectricTestRunner.class)
public class ActGmRandomTest {
    @After
    public void tearDown() { Pods.autoTap(0); }

    @Test
    public void litTargetsAreJudgedPerPlayerAndTheRoundEndsByTime() throws Exception {
        // Four pods: two per player, as each playerConfig's devCount asks.
        ArrayList<String> macs = GameRig.connect(4);
        PlayerStore.historyBeanList.clear();
        PlayerStore.historyBeanMap.clear();
        // Ann's colour -65536 is 0xFFFF0000, which the pod reports without alpha as 0xFF0000 at
        // the check below; gameOver_time "0:4" is the round's 4 s, and lightOff_ring 31 is the
        // ring matched after a hit.
        GameConfigs.PlayerModeConfig cfg = new GameConfigs.PlayerModeConfig("Random", "{\"deviceNum\":4,\"gameRounds\":1,"
                + "\"gameInterval\":1,\"hitVoc\":1,\"lightOff_ring\":31,\"deviceGroup\":1,\"lightDelayMode\":0,\"gameOverModel\":0,"
                + "\"gameOver_time\":\"0:4\",\"competitiveMode\":0,\"playerConfigs\":["
                + "{\"id\":1,\"ring\":5,\"colors\":[-65536],\"markCl\":-65536,\"devCount\":2,\"devName\":\"Ann\"},"
                + "{\"id\":2,\"ring\":6,\"colors\":[-16776961],\"markCl\":-16776961,\"devCount\":2,\"devName\":\"Bob\"}]}");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActGmRandom.class)
                .putExtra("GmPianoCfg", cfg.toJson().toString()).putStringArrayListExtra("DevList", macs);
        ActivityController<ActGmRandom> ctl = Robolectric.buildActivity(ActGmRandom.class, it).setup();
        ActGmRandom a = ctl.get();
        play(100);
        assertEquals(ActGmRandom.GameState.Pair, a.state);
        // The pair button, pressed while the screen is in Pair.
        a.pairCompleteText.performClick();
        until(() -> a.currentRound != null, 10000);   // the countdown, then each player's first target lights
        assertEquals(ActGmRandom.GameState.Game, a.state);
        GameConfigs.PlaySession ann = a.currentRound.itemSets.get(0).items.get(0);
        // Ann's currentRecord names her target only once her session is in game mode.
        until(ann::isGameMode, 5000);
        Pod annTarget = Pods.find(ann.currentRecord.name);
        // Waits for both colour and sound to arrive, since the writing thread may run late.
        until(() -> annTarget.color == 0xFF0000 && annTarget.sound == 5, 5000);
        assertEquals(0xFF0000, annTarget.color);   // lit in Ann's colour, with her sound
        assertEquals(5, annTarget.sound);
        // Of Ann's two device addresses, takes the one that is not her target.
        Pod annOther = Pods.find(ann.device.macs.get(annTarget == Pods.find(ann.device.macs.get(0)) ? 1 : 0));
        annOther.tap();                    // Ann's unlit pod: wrong
        play(100);
        assertEquals(1, ann.wrongCount);
        annTarget.tap();                   // right: the hit sound, then a new target
        play(100);
        assertEquals(1, ann.rightCount);
        // Matched against the command with no colour and ring 31 from lightOff_ring.
        assertTrue(wrote(annTarget, LummicDevice.buildCommand(1, 1, 0, 0, null, 31)));

        Pods.autoTap(250);                 // the player keeps hitting whatever lights
        play(300);
        // Besides autoTap, every pod lit right now is tapped once, so each player's current target
        // is hit as well.
        for (Pod p : Pods.all) if (p.isLit()) p.tap();
        until(() -> a.state == ActGmRandom.GameState.Nil, 10000);
        assertEquals(ActGmRandom.GameState.Nil, a.state);   // 4 s of game time: the only round is over
        // At round end the target gets findLightByLevel(0) with ring 0.
        assertTrue(wrote(annTarget, LummicDevice.buildCommand(1, 2, 2, 2, GameConfigs.findLightByLevel(0), 0)));
        List<FirstBean.SecondBean.ThirdBean> sets = PlayerStore.historyBeanList.get(0).list.get(0).list;
        assertEquals(2, sets.size());      // one result per player
        FirstBean.SecondBean.ThirdBean.AreasBean annRow = sets.get(0).list.get(0), bobRow = sets.get(1).list.get(0);
        assertEquals("Ann", annRow.gmPlyName);
        // Ann's only wrong tap is the one on her unlit pod; her right count passes 1 because
        // autoTap added hits after her manual one.
        assertEquals(1, annRow.gmErCount);
        assertTrue(annRow.gmOkCount > 1);
        assertEquals("Bob", bobRow.gmPlyName);
        // Bob was hit only by autoTap, so any positive count passes.
        assertTrue(bobRow.gmOkCount > 0);
    }

    /**
     * One pod and deviceRepeat 1, so both players, one device each, draw from the same single pod.
     */
    @Test
    public void repeatWithMorePlayersThanPodsStillLightsEveryPlayer() throws Exception {
        ArrayList<String> macs = GameRig.connect(1);
        GameConfigs.PlayerModeConfig cfg = new GameConfigs.PlayerModeConfig("Random", "{\"deviceNum\":1,\"gameRounds\":1,"
                + "\"gameInterval\":1,\"deviceGroup\":0,\"deviceRepeat\":1,\"lightDelayMode\":0,\"gameOverModel\":0,"
                + "\"gameOver_time\":\"0:30\",\"competitiveMode\":0,\"playerConfigs\":["
                + "{\"id\":1,\"ring\":5,\"colors\":[-65536],\"markCl\":-65536,\"devCount\":1,\"devName\":\"Ann\"},"
                + "{\"id\":2,\"ring\":6,\"colors\":[-16776961],\"markCl\":-16776961,\"devCount\":1,\"devName\":\"Bob\"}]}");
        // GameRig.intent also puts bTouchBigin false beside the config and the pod list.
        ActivityController<ActGmRandom> ctl = Robolectric.buildActivity(ActGmRandom.class,
                GameRig.intent(ActGmRandom.class, cfg.toJson().toString(), macs)).setup();
        ActGmRandom a = ctl.get();
        play(100);
        a.pairCompleteText.performClick();
        until(() -> a.currentRound != null, 10000);
        GameConfigs.PlaySession ann = a.currentRound.itemSets.get(0).items.get(0);
        GameConfigs.PlaySession bob = a.currentRound.itemSets.get(1).items.get(0);
        // until returns the condition's last value, so the assertion fails instead of hanging when
        // the second player never gets a target.
        assertTrue(until(() -> ann.isGameMode() && bob.isGameMode(), 3000));   // the timer thread does not spin on the second pick
        // Pause, stop and destroy run before the test ends.
        ctl.pause().stop().destroy();
    }
}
