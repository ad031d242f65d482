/*
 * Drives the memory game setup screen under Robolectric. It sets the level count, the
 * stay-on-level switch and the success sound on the RingGameConfig, then the first player's pods,
 * each with its own colour and sound. It saves, reloads from storage and launches with five pods,
 * and a second test checks the per-player pod count limits. The player helper builds and binds a
 * fresh row holder from the adapter, so each call reflects the current data.
 */
package com.sys.lummic.activity.gameCfg;

import static com.sys.lummic.activity.gameCfg.ConfigScreenRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sys.lummic.R;
import com.sys.lummic.activity.gamePlay.ActGmMemory;
import com.sys.lummic.activity.lxApplication;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.GameConfigs;
import unnamed.PlayerGroupAdapter;
import unnamed.PlayerStore;
import unnamed.SectionedAdapter;

/** ActCfgMemory: the memory game set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgMemoryTest {
    /**
     * The rule is kept as a field for reloadSaved after the in-memory custom list is emptied.
     */
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    /** The player at adapter position pos with a row per pod, as the list creates and binds it. */
    static PlayerGroupAdapter.ItemViewHolder player(ActCfgMemory a, int pos) {
        // The holder is created and bound directly through the adapter, with no layout pass, so
        // each call gives a row built from the current pod list.
        PlayerGroupAdapter.ItemViewHolder h = (PlayerGroupAdapter.ItemViewHolder) a.playAdapter.createViewHolder(a.playerRecler, SectionedAdapter.TYPE_ITEM);
        a.playAdapter.bindViewHolder(h, pos);
        return h;
    }

    @Test
    public void memoryGameIsSetSavedAndStarted() throws Exception {
        ActCfgMemory a = open(ActCfgMemory.class, null, null);
        GameConfigs.RingGameConfig cfg = a.ringConfig;
        // One add moves the levels from the default 2 to 3.
        a.levelView.addButton.performClick();
        assertEquals(3, cfg.gameLevels);
        a.saveLevelSwitchView.swBtn.performClick();
        assertTrue(cfg.stayLevel);
        // The success sound row sets gameSuccessRing; option 2 is chosen.
        tap(a.okSoundView);
        pickSound(2);
        assertEquals(GameConfigs.soundOptions.get(2).uid, cfg.gameSuccessRing.uid);

        // ply is the first player of the first group, the item shown at adapter position 1.
        GameConfigs.PlayerGroup2 ply = cfg.playerGroups.get(0).items.get(0);
        PlayerGroupAdapter.ItemViewHolder p = player(a, 1);
        // One add moves this player from 4 pods to 5.
        p.countView.addButton.performClick();
        assertEquals(5, ply.items.size());
        // The holder is built again because the old one was bound with 4 rows; only a fresh bind
        // has rows.get(4) for the new fifth pod.
        p = player(a, 1);
        p.rows.get(4).ledView.performClick();
        pickColor(6);
        assertEquals(GameConfigs.colorOptions.get(6).color, ply.items.get(4).color.color);
        // The fifth pod's sound button plays option 4 and stores its uid on that pod alone.
        tap(p.rows.get(4).soundButton);
        pickSound(4);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(4).sid));
        assertEquals(GameConfigs.soundOptions.get(4).uid, ply.items.get(4).ringOption.uid);

        // The name row opens an input at main view 2, where type enters the name.
        a.nameView.performClick();
        type(a, a.getMainView(2), "Memo");
        a.saveBtn.performClick();
        awaitNetId(cfg);
        // Emptying the in-memory list makes reloadSaved read the stored copy.
        PlayerStore.customCfgList.clear();
        GameConfigs.RingGameConfig saved = (GameConfigs.RingGameConfig) rig.reloadSaved(cfg.getId());
        assertEquals("Memo", saved.gameName);
        assertEquals(cfg.getNetId(), saved.getNetId());
        assertEquals(5, saved.playerGroups.get(0).items.get(0).items.size());
        // Both the row type and the deviceNum written to JSON follow the player's 5 pods.
        assertEquals(5, saved.getRowType());
        assertEquals(5, saved.toJson().getJSONObject("gameConfigs").getInt("deviceNum"));

        refusedWithoutPods(a, a.startBtn, a.devListBtn);
        // The intent lists exactly five addresses, all of them among the connected pods.
        ArrayList<String> macs = connectPods(5);
        Intent it = started(a, a.startBtn, ActGmMemory.class);
        assertEquals(5, it.getStringArrayListExtra("DevList").size());
        assertTrue(macs.containsAll(it.getStringArrayListExtra("DevList")));
        GameConfigs.RingGameConfig sent = new GameConfigs.RingGameConfig();
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        // The colour set in the UI is checked in the JSON handed to the game.
        assertEquals(GameConfigs.colorOptions.get(6).color, sent.playerGroups.get(0).items.get(0).items.get(4).color.color);
    }

    @Test
    public void aPlayerKeepsTwoToFiftyPods() {
        ActCfgMemory a = open(ActCfgMemory.class, null, null);
        GameConfigs.PlayerGroup2 ply = a.ringConfig.playerGroups.get(0).items.get(0);
        PlayerGroupAdapter.ItemViewHolder p = player(a, 1);
        // Five subtracts from 4 pods reach 2 and stop there, so the last presses are refused with
        // the minimum tip showing the range 2 to 50.
        for (int i = 0; i < 5; i++) p.countView.subButton.performClick();
        assertEquals(2, ply.items.size());
        assertEquals(String.format(a.getString(R.string.promitview_minValue), 2, 50), ShadowToast.getTextOfLatestToast());
        // Sixty adds stop at 50 pods.
        for (int i = 0; i < 60; i++) p.countView.addButton.performClick();
        assertEquals(50, ply.items.size());
    }
}
