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

/** The sequence game through its screen: one player, four stand-in pods lit in order, a start by hitting a pod. */
@RunWith(RobolectricTestRunner.class)
public class ActGmSequenceTest {
    @After
    public void tearDown() { Pods.autoTap(0); }

    @Test
    public void podsLightInOrderAndTheRoundEndsWhenAllAreHit() throws Exception {
        ArrayList<String> macs = GameRig.connect(4);
        PlayerStore.historyBeanList.clear();
        PlayerStore.historyBeanMap.clear();
        GameConfigs.StepModeConfig cfg = new GameConfigs.StepModeConfig();
        cfg.gameOverModel = 1;             // the round ends once every step is hit
        cfg.gameRounds = 1;
        cfg.hitVoc = true;
        cfg.lightOffRing.set(GameConfigs.findSaveOptionByValue(31));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActGmSequence.class).putExtra("bTouchBigin", true)
                .putExtra("GmPianoCfg", cfg.toJson().toString()).putStringArrayListExtra("DevList", macs);
        ActivityController<ActGmSequence> ctl = Robolectric.buildActivity(ActGmSequence.class, it).setup();
        ActGmSequence a = ctl.get();
        play(100);
        a.confirmButton.performClick();   // pairing done: the pods light red until one is hit
        play(1300);
        until(() -> a.touchState == 2, 5000);   // a hit counts 1 s after the timer thread enters Touch
        assertEquals(ActGmSequence.StepMode.Touch, a.stepMode);
        assertTrue(wrote(Pods.all.get(2), LummicDevice.buildCommand(1, 1, 1, 2, GameConfigs.findLightByLevel(0), 0)));
        Pods.all.get(2).tap();
        until(() -> a.currentRound != null, 10000);   // the countdown, then step 1 lights
        assertEquals(ActGmSequence.StepMode.Game, a.stepMode);
        GameConfigs.PlaySession s = a.currentRound.itemSets.get(0).items.get(0);
        until(s::isGameMode, 5000);
        until(() -> Pods.all.get(0).color == 0xFF6600, 5000);
        assertEquals(Pods.all.get(0).mac(), s.currentRecord.name);
        assertEquals(0xFF6600, Pods.all.get(0).color);

        Pods.all.get(1).tap();             // not the lit step: wrong, the same step stays lit
        play(100);
        assertEquals(1, s.wrongCount);
        assertEquals(0, s.stepIndex);
        Pods.autoTap(250);                 // then the player hits each step as it lights
        Pods.all.get(0).tap();
        until(() -> a.stepMode == ActGmSequence.StepMode.Nil, 10000);
        assertEquals(4, s.rightCount);
        assertEquals(ActGmSequence.StepMode.Nil, a.stepMode);
        assertTrue(wrote(Pods.all.get(3), LummicDevice.buildCommand(1, 1, 0, 0, null, 31)));
        FirstBean.SecondBean.ThirdBean.AreasBean row = PlayerStore.historyBeanList.get(0).list.get(0).list.get(0).list.get(0);
        assertEquals(4, row.gmOkCount);
        assertEquals(1, row.gmErCount);

        a.pauseButton.performClick();      // paused: the clock stands; restart clears the rounds and starts again
        play(100);
        long t = a.elapsedMs;
        play(300);
        assertEquals(t, a.elapsedMs);
        a.restartButton.performClick();
        play(300);
        until(() -> a.stepMode == ActGmSequence.StepMode.Touch, 3000);
        assertTrue(a.rounds.isEmpty());
        assertEquals(ActGmSequence.StepMode.Touch, a.stepMode);
        ctl.pause().stop().destroy();
        assertTrue(wrote(Pods.all.get(0), LummicDevice.buildSetModeCommand(0)));
    }
}
