/*
 * Drives the random game setup screen under Robolectric. It sets the rounds, the lights-off sound
 * and the delay mode, then turns on grouping. It adds a second group with two players and gives
 * the second player extra pods, a second colour and a sound. It saves, reloads from storage and
 * launches with five pods. The cell and header helpers build and bind fresh holders from the
 * sectioned adapter. Another test checks the limits on pods, colours and groups, and a last one
 * checks overwrite and save-as.
 */
package com.sys.lummic.activity.gameCfg;

import static com.sys.lummic.activity.gameCfg.ConfigScreenRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.sys.lummic.R;
import com.sys.lummic.activity.AccountFixture;
import com.sys.lummic.activity.gamePlay.ActGmRandom;
import com.sys.lummic.activity.lxApplication;
import com.sys.lummic.lxView.lxDlyTmsView;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.GameConfigs;
import unnamed.GroupAdapter2;
import unnamed.PlayerStore;
import unnamed.SectionedAdapter;

/** ActCfgRandom: players, their colours and pods set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgRandomTest {
    /**
     * The rule is kept as a field for reloadSaved after the in-memory custom list is emptied.
     */
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    /** The player cell at adapter position pos, as the list creates and binds it. */
    static GroupAdapter2.ContentViewHolder cell(ActCfgRandom a, int pos) {
        // The holder is created and bound through the adapter with no layout pass, so each call
        // reflects the current groups and players.
        GroupAdapter2.ContentViewHolder h = (GroupAdapter2.ContentViewHolder) a.playerAdapter.createViewHolder(a.playerRecycler, SectionedAdapter.TYPE_ITEM);
        a.playerAdapter.bindViewHolder(h, pos);
        return h;
    }

    static GroupAdapter2.HeaderViewHolder header(ActCfgRandom a, int pos) {
        // Header rows are built with TYPE_HEADER; they carry each group's player count.
        GroupAdapter2.HeaderViewHolder h = (GroupAdapter2.HeaderViewHolder) a.playerAdapter.createViewHolder(a.playerRecycler, SectionedAdapter.TYPE_HEADER);
        a.playerAdapter.bindViewHolder(h, pos);
        return h;
    }

    static void tapAt(View v, float x) {
        // Down and up at the same x, 10 ms apart, form a tap; the caller picks x to hit a chosen
        // part of the row.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void newRandomGameIsSetSavedAndStarted() throws Exception {
        ActCfgRandom a = open(ActCfgRandom.class, null, null);
        GameConfigs.PlayerModeConfig cfg = a.config;
        // One add moves the rounds from 1 to 2.
        a.gmCountView.addButton.performClick();
        assertEquals(2, cfg.gameRounds);
        tap(a.allAtOnceLamText);
        pickSound(3);
        assertEquals(GameConfigs.soundOptions.get(3).uid, cfg.lightOffRing.uid);
        tap(a.onDelayText);
        // Action 0 on the popup's fixed item, once confirmed, sets lightDelayMode to 1.
        lxDlyTmsView dly = inLatestPopup(lxDlyTmsView.class);
        dly.onAction(dly.fixedItem, 0);
        dly.confirmButton.performClick();
        assertEquals(1, cfg.lightDelayMode);

        // grouping on: two groups, the second with two players of 2 pods each
        a.allAtOnceBgSwitch.swBtn.performClick();
        // Grouping is now on, so the pod and group counters act on groups.
        assertTrue(cfg.deviceGroup);
        a.devCountView.addButton.performClick();   // 5 pods
        // One add makes two player groups.
        a.devGroundCount.addButton.performClick();
        assertEquals(2, cfg.playerGpConfigs.size());
        // Adapter positions run header 0, player 1, header 2, player 3, player 4, so position 2 is
        // the second group's header, and one add gives that group two players.
        header(a, 2).countView.addButton.performClick();
        GameConfigs.PlayerGroup2 g2 = cfg.playerGpConfigs.get(1);
        assertEquals(2, g2.items.size());
        GameConfigs.PianoDevice ply = g2.items.get(1);
        // Position 4 is the second player of the second group, which the next assert confirms.
        GroupAdapter2.ContentViewHolder c = cell(a, 4);
        assertEquals(ply, c.item);
        // That player goes from 1 pod to 2.
        c.countView.addButton.performClick();
        assertEquals(2, ply.devCount);
        c.limitView.addButton.performClick();   // a second colour, then picked
        assertEquals(2, ply.colors.size());
        // Cell 1 in the name row is the player's second colour, set here to option 6.
        c.nameView.cells.get(1).performClick();
        pickColor(6);
        assertEquals(GameConfigs.colorOptions.get(6).color, ply.colors.get(1).color);
        // A tap just right of valueStartX hits the value part of the row, which opens the sound
        // choice.
        tapAt(c.nameView, c.nameView.valueStartX + 1);
        pickSound(4);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(4).sid));
        assertEquals(GameConfigs.soundOptions.get(4).uid, ply.ringOption.uid);

        a.gameNameEdit.performClick();
        // The name input is at main view 2; type enters the text before the save.
        type(a, a.getMainView(2), "Catch 5");
        a.saveBtn.performClick();
        awaitNetId(cfg);
        // Emptying the in-memory list makes reloadSaved read the stored copy.
        PlayerStore.customCfgList.clear();
        GameConfigs.PlayerModeConfig saved = (GameConfigs.PlayerModeConfig) rig.reloadSaved(cfg.getId());
        assertEquals("Catch 5", saved.gameName);
        assertEquals(cfg.getNetId(), saved.getNetId());
        assertEquals(2, saved.playerGpConfigs.get(1).items.get(1).colors.size());

        // 1 + 1 + 2 pods for the players, but 5 set
        refusedWithoutPods(a, a.nowStartBtn, a.devListBtn);
        // The intent carries 5 addresses, the set device count, all of them among the connected
        // pods.
        ArrayList<String> macs = connectPods(5);
        Intent it = started(a, a.touchStartBtn, ActGmRandom.class);
        assertTrue(it.getBooleanExtra("bTouchBigin", false));
        assertEquals(5, it.getStringArrayListExtra("DevList").size());
        assertTrue(macs.containsAll(it.getStringArrayListExtra("DevList")));
        GameConfigs.PlayerModeConfig sent = new GameConfigs.PlayerModeConfig();
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        // The second colour of the second group's second player is checked in the JSON handed to
        // the game.
        assertEquals(GameConfigs.colorOptions.get(6).color, sent.playerGpConfigs.get(1).items.get(1).colors.get(1).color);
    }

    @Test
    public void countsStayWithinTheirLimits() {
        ActCfgRandom a = open(ActCfgRandom.class, null, null);
        // Three subtracts from 4 pods reach 3, then 2, and the third is refused, so the minimum is
        // 2.
        for (int i = 0; i < 3; i++) a.devCountView.subButton.performClick();
        assertEquals(2, a.config.deviceNum);
        // Sixty adds stop at 50 pods.
        for (int i = 0; i < 60; i++) a.devCountView.addButton.performClick();
        assertEquals(50, a.config.deviceNum);
        // colours: one to nine per player
        GroupAdapter2.ContentViewHolder c = cell(a, 1);
        c.limitView.subButton.performClick();
        assertEquals(1, c.item.colors.size());
        // Twelve adds stop at 9 colours for the player.
        for (int i = 0; i < 12; i++) c.limitView.addButton.performClick();
        assertEquals(9, c.item.colors.size());
        // groups: no more than there are pods
        a.allAtOnceBgSwitch.swBtn.performClick();
        // Forty-eight subtracts take 50 pods down to 2, so five group adds stop at 2 groups.
        for (int i = 0; i < 48; i++) a.devCountView.subButton.performClick();
        for (int i = 0; i < 5; i++) a.devGroundCount.addButton.performClick();
        assertEquals(2, a.config.playerGpConfigs.size());
        // grouping off keeps the first group, every player on one pod
        a.allAtOnceBgSwitch.swBtn.performClick();
        assertEquals(1, a.config.playerGpConfigs.size());
        // The adapter's item values sum to 1, so the one player is on a single pod.
        assertEquals(1, a.playerAdapter.sumItemValues());
    }

    @Test
    public void savedGameIsOverwrittenOrSavedAs() throws Exception {
        GameConfigs.PlayerModeConfig first = new GameConfigs.PlayerModeConfig();
        // A fresh config with only a name is stored as the game to reopen.
        first.gameName = "Mine";
        PlayerStore.getInstance().addCustomCfg(first, null);
        // The clock moves five seconds before the screen is opened, so later saves run at a clock
        // time after the first entry's.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

        ActCfgRandom a = open(ActCfgRandom.class, first, "Mine");
        a.gmCountView.addButton.performClick();
        // Saving a game opened with a name asks for a choice; option 1 overwrites, so the one
        // entry has 2 rounds.
        a.saveBtn.performClick();
        pickSound(1);   // overwrite
        assertEquals(1, PlayerStore.customCfgList.size());
        assertEquals(2, first.gameRounds);

        a.gmCountView.addButton.performClick();
        a.saveBtn.performClick();
        // Option 0 adds a new entry with its own id and 3 rounds, while the first keeps 2.
        pickSound(0);   // save as
        assertEquals(2, PlayerStore.customCfgList.size());
        GameConfigs.PlayerModeConfig copy = (GameConfigs.PlayerModeConfig) PlayerStore.customCfgList.get(1);
        assertNotEquals(first.getId(), copy.getId());
        assertEquals(3, copy.gameRounds);
        assertEquals(2, first.gameRounds);
        // The copy is uploaded too and gets its own net id.
        awaitNetId(copy);
    }
}
