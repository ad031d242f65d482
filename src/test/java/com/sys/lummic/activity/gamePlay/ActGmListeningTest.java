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

/** The listening game through its screen: one player with two stand-in pods, a sounded target each turn. */
@RunWith(RobolectricTestRunner.class)
public class ActGmListeningTest {
    @Test
    public void soundedTargetsAreJudgedAndTheRoundEndsByCount() throws Exception {
        ArrayList<String> macs = GameRig.connect(2);
        PlayerStore.historyBeanList.clear();
        PlayerStore.historyBeanMap.clear();
        GameConfigs.SingleGameConfig cfg = new GameConfigs.SingleGameConfig("Listen");
        cfg.gameOverModel = 1;          // the round ends by hit count
        cfg.gameOverFrequency = 3;
        cfg.gameRounds = 1;
        cfg.lightDelayMode = 0;
        GameConfigs.PianoDevice ann = cfg.playerGroups.get(0).items.get(0);
        ann.devCount = 2;
        ann.devName = "Ann";
        ann.ringOption.set(GameConfigs.findSaveOptionByValue(5));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActGmListening.class)
                .putExtra("GmPianoCfg", cfg.toJson().toString()).putStringArrayListExtra("DevList", macs);
        ActivityController<ActGmListening> ctl = Robolectric.buildActivity(ActGmListening.class, it).setup();
        ActGmListening a = ctl.get();
        play(100);
        a.pairButton.performClick();    // pairing done: the countdown, then the game
        until(() -> a.currentRound != null && a.currentRound.itemSets.get(0).items.get(0).isGameMode(), 10000);
        assertEquals(ActGmListening.Phase.Game, a.phase);
        GameConfigs.PlaySession s = a.currentRound.itemSets.get(0).items.get(0);
        Pod target = Pods.find(s.currentRecord.name);
        Pod other = Pods.all.get(target == Pods.all.get(0) ? 1 : 0);
        assertTrue(wrote(target, LummicDevice.buildCommand(1, 1, 1, 2, null, 5)));   // the target sounds, unlit

        other.tap();                    // the player's other pod: wrong, the wrong sound
        play(100);
        assertEquals(1, s.wrongCount);
        assertTrue(wrote(other, LummicDevice.buildCommand(1, 1, 1, 2, null, 39)));
        target.tap();                   // right; a second tap within 400 ms is dropped
        target.tap();
        play(100);
        assertEquals(1, s.rightCount);
        assertEquals(2, s.matchCount);

        play(400);                      // past the debounce; the next target sounds
        until(s::isGameMode, 5000);
        until(() -> a.historyRecord.gmDurtms >= 1, 5000);   // a record is kept only for a game of at least a second
        Pods.find(s.currentRecord.name).tap();   // the third counted hit ends the only round
        until(() -> a.phase == ActGmListening.Phase.Nil, 5000);
        assertEquals(ActGmListening.Phase.Nil, a.phase);
        FirstBean.SecondBean.ThirdBean.AreasBean row = PlayerStore.historyBeanList.get(0).list.get(0).list.get(0).list.get(0);
        assertEquals("Ann", row.gmPlyName);
        assertEquals(2, row.gmOkCount);
        assertEquals(1, row.gmErCount);

        ctl.pause().stop().destroy();   // leaving: the pods are set back to mode 0
        assertTrue(wrote(target, LummicDevice.buildSetModeCommand(0)));
    }
}
