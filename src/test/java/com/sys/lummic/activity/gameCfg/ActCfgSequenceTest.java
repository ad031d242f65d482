/*
 * Drives the sequence setup screen through its own widgets and checks what reaches the config, the
 * saved copy and the game's start intent. The first test changes the rounds and the all-off ring,
 * adds a step and a pod to the first player, and sets that step's colour, sound and pod. It then
 * names and saves the config, waits for the server's net id, reloads the config from storage and
 * starts the game once pods are connected. The rig rule gives each test a logged-in user and
 * cleared stores. player() builds a fresh bound row so that its per-step views can be clicked.
 */
package com.sys.lummic.activity.gameCfg;

import static com.sys.lummic.activity.gameCfg.ConfigScreenRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sys.lummic.R;
import com.sys.lummic.activity.gamePlay.ActGmSequence;
import com.sys.lummic.activity.lxApplication;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceGroupAdapter;
import unnamed.GameConfigs;
import unnamed.PlayerStore;
import unnamed.SectionedAdapter;

/** ActCfgSequence: a path of steps set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgSequenceTest {
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    /** The player at adapter position pos with its steps, as the list creates and binds it. */
    static DeviceGroupAdapter.ContentHolder player(ActCfgSequence a, int pos) {
        // Each call inflates and binds a new holder, so its cells match the data at that moment;
        // the tests pair position 1 with playerGroups.get(0).items.get(0).
        DeviceGroupAdapter.ContentHolder h = (DeviceGroupAdapter.ContentHolder) a.sequenceAdapter.createViewHolder(a.devRecycler, SectionedAdapter.TYPE_ITEM);
        a.sequenceAdapter.bindViewHolder(h, pos);
        return h;
    }

    @Test
    public void pathIsSetSavedAndStarted() throws Exception {
        ActCfgSequence a = open(ActCfgSequence.class, null, null);
        GameConfigs.StepModeConfig cfg = a.sequenceCfg;
        a.gmCountView.addButton.performClick();
        // One tap of add is expected to leave the rounds at 2.
        assertEquals(2, cfg.gameRounds);
        tap(a.allAtOnceOffLampView);
        pickSound(3);
        assertEquals(GameConfigs.soundOptions.get(3).uid, cfg.lightOffRing.uid);

        DeviceGroupAdapter.ContentHolder p = player(a, 1);
        GameConfigs.PlayerGroup2 ply = cfg.playerGroups.get(0).items.get(0);
        // Taken before the add, so steps is also the 0-based index of the new step: with 2 steps
        // the new one is items.get(2).
        int steps = ply.items.size();
        p.stepCountView.addButton.performClick();
        assertEquals(steps + 1, ply.items.size());
        p.deviceCountView.addButton.performClick();
        int pods = ply.player.devCount;
        // Rebound so that cellHolders includes the added step and reflects the new pod count.
        p = player(a, 1);
        DeviceGroupAdapter.CellHolder step = p.cellHolders.get(steps);
        step.ledView.performClick();
        pickColor(6);
        assertEquals(GameConfigs.colorOptions.get(6).color, ply.items.get(steps).color.color);
        tap(step.nextButton);
        pickSound(4);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(4).sid));
        assertEquals(GameConfigs.soundOptions.get(4).uid, ply.items.get(steps).ringOption.uid);
        step.labelText.performClick();   // which pod the step lights
        // The pod picker's entries are 0-based while devNo counts from 1: with 3 pods, entry 2
        // gives devNo 3.
        pickSound(pods - 1);
        assertEquals(pods, ply.items.get(steps).devNo);

        a.gameNameBtn.performClick();
        type(a, a.getMainView(2), "Path");
        a.saveBtn.performClick();
        // Save returns before the server replies, so the test waits for the net id before
        // comparing it.
        awaitNetId(cfg);
        // Emptying the in-memory list makes reloadSaved read the config back from the phone's
        // storage.
        PlayerStore.customCfgList.clear();
        GameConfigs.StepModeConfig saved = (GameConfigs.StepModeConfig) rig.reloadSaved(cfg.getId());
        assertEquals("Path", saved.gameName);
        assertEquals(cfg.getNetId(), saved.getNetId());
        assertEquals(steps + 1, saved.playerGroups.get(0).items.get(0).items.size());

        refusedWithoutPods(a, a.nowStartBtn, a.devListBtn);
        ArrayList<String> macs = connectPods(pods);
        Intent it = started(a, a.nowStartBtn, ActGmSequence.class);
        // The start intent must carry exactly one address per configured pod, each taken from the
        // connected ones.
        assertEquals(pods, it.getStringArrayListExtra("DevList").size());
        assertTrue(macs.containsAll(it.getStringArrayListExtra("DevList")));
        // Parsing the sent JSON shows that the new step's colour reaches the game screen.
        GameConfigs.StepModeConfig sent = new GameConfigs.StepModeConfig();
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        assertEquals(GameConfigs.colorOptions.get(6).color, sent.playerGroups.get(0).items.get(0).items.get(steps).color.color);
    }

    @Test
    public void aPlayerKeepsAtLeastTwoSteps() {
        ActCfgSequence a = open(ActCfgSequence.class, null, null);
        GameConfigs.PlayerGroup2 ply = a.sequenceCfg.playerGroups.get(0).items.get(0);
        DeviceGroupAdapter.ContentHolder p = player(a, 1);
        // Ten taps go well past the floor, so the count must stop at the minimum.
        for (int i = 0; i < 10; i++) p.stepCountView.subButton.performClick();
        assertEquals(2, ply.items.size());
        // The toast reports the allowed range, 2 to 50.
        assertEquals(String.format(a.getString(R.string.promitview_minValue), 2, 50), ShadowToast.getTextOfLatestToast());
    }
}
