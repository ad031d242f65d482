/*
 * Drives the memory game screen on two connected pods with a single player, from pairing to the
 * saved history record. After the pair button, the test waits for the player's slot to reach Game,
 * replays the shown sequence pod by pod, then taps the pod not at step 0 so a level is missed. The
 * slot field is filled only once the session exists, and both helpers read it. Timing rests on
 * GameRig.play, which moves the game threads' wall clock and the looper clock together.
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

/** The memory game through its screen: one player with two stand-in pods replays the shown sequence, and after a miss a fresh one of the same length. */
@RunWith(RobolectricTestRunner.class)
public class ActGmMemoryTest {
    /**
     * The player's only slot: null until the session appears, so untilGame and podOf must not run
     * before it is assigned.
     */
    ActGmMemory.DeviceSlot slot;

    void untilGame() throws InterruptedException {
        // Each play(20) sleeps about 40 ms of wall time, so 400 turns give the slot roughly 16 s
        // to reach Game before the assertion fails.
        for (int i = 0; i < 400 && slot.state != ActGmMemory.StepMode.Game; i++) play(20);
        assertEquals(ActGmMemory.StepMode.Game, slot.state);
    }

    /**
     * Reads the sequence anew on every call, so after a level is redrawn the same step index names
     * the new pod.
     */
    Pod podOf(int step) { return Pods.find(slot.sequence.items.get(step).cell.macAddress); }

    @Test
    public void replayingTheSequenceRaisesTheLevelAndAMissIsDrawnAgain() throws Exception {
        ArrayList<String> macs = GameRig.connect(2);
        PlayerStore.historyBeanList.clear();
        PlayerStore.historyBeanMap.clear();
        // Two levels, success ring 36 and fail ring 39: the writes checked below are built from
        // these values.
        GameConfigs.RingGameConfig cfg = new GameConfigs.RingGameConfig("Memory", "{\"gameFailRing\":39,\"autoRestart\":1,"
                + "\"gameInterval\":1,\"gameSuccessRing\":36,\"initLightOn\":0,\"stayLevel\":0,\"staySeq\":0,\"gameLevels\":2,"
                + "\"lightDelay_fixedTime\":0.5,\"deviceNum\":2,\"deviceConfigs\":[{\"devNo\":1,\"dev_color\":-65536,\"dev_ring\":10},"
                + "{\"devNo\":2,\"dev_color\":-16711936,\"dev_ring\":11}]}");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActGmMemory.class)
                .putExtra("GmPianoCfg", cfg.toJson().toString()).putStringArrayListExtra("DevList", macs);
        ActivityController<ActGmMemory> ctl = Robolectric.buildActivity(ActGmMemory.class, it).setup();
        ActGmMemory a = ctl.get();
        play(100);
        assertEquals(ActGmMemory.StepMode.Pair, a.stepMode);
        a.answerButton.performClick();     // pairing done: the countdown, then the first level is shown
        until(() -> a.session != null, 10000);
        slot = a.session.areaGroups.get(0).slots.get(0);
        untilGame();
        assertEquals(2, slot.sequence.items.size());
        GameConfigs.PianoDevice first = slot.sequence.items.get(0).cell;
        // The first step's pod must get a command built from that cell's own colour and ring uid;
        // this is how the shown sequence is checked.
        assertTrue(wrote(podOf(0), LummicDevice.buildCommand(1, 2, 1, 2, first.color, first.ringOption.uid)));

        // Taken before the taps because a passed level draws a longer sequence, after which
        // podOf(1) would name a different step.
        GameConfigs.PianoDevice second = slot.sequence.items.get(1).cell;
        Pod secondPod = podOf(1);
        podOf(0).tap();                    // replayed right: level done, the success sound, a longer level
        play(100);
        secondPod.tap();
        play(800);
        assertEquals(1, slot.winCount);
        // The success ring 36 goes to the last tapped pod, in that pod's colour.
        assertTrue(wrote(secondPod, LummicDevice.buildCommand(1, 2, 2, 2, second.color, 36)));
        untilGame();
        assertEquals(3, slot.sequence.items.size());

        // Whichever pod is not at step 0 of the new level, so the first tap is certain to miss.
        Pod wrong = Pods.all.get(podOf(0) == Pods.all.get(0) ? 1 : 0);
        wrong.tap();                       // a wrong tap fails the level: red and the fail sound
        play(200);
        assertEquals(1, slot.failCount);
        assertTrue(wrote(wrong, LummicDevice.buildCommand(1, 2, 2, 2, GameConfigs.findLightByLevel(0), 39)));
        untilGame();                       // the missed level is shown again, drawn afresh, and can be passed
        assertEquals(3, slot.sequence.items.size());
        // A tap and 600 ms per step, so each one is judged before the next; podOf reads the
        // redrawn sequence.
        for (int i = 0; i < 3; i++) { podOf(i).tap(); play(600); }
        // Extra time for the finished level to close and count as the second win.
        play(700);
        assertEquals(2, slot.winCount);

        // The first day's first saved game.
        FirstBean.SecondBean rec = PlayerStore.historyBeanList.get(0).list.get(0);
        assertEquals(8, rec.gmType);
        FirstBean.SecondBean.ThirdBean.AreasBean row = rec.list.get(0).list.get(0);
        assertEquals(2, row.dType);
        assertEquals(2, row.list.size());  // the two levels passed
        // Runs the screen through pause, stop and destroy before the test ends.
        ctl.pause().stop().destroy();
    }
}
