/*
 * Drives the lap-timing setup screen under Robolectric. It sets the initial light and the stop
 * mode, then adds a group, a second player in it on two pods, and that player's colour and sound.
 * Picking a player name already used in the game is refused with a toast. The game is saved,
 * reloaded from storage and launched with one pod per player pod. The row helper builds and binds
 * a fresh holder of the given view type from the sectioned adapter.
 */
package com.sys.lummic.activity.gameCfg;

import static com.sys.lummic.activity.gameCfg.ConfigScreenRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sys.lummic.R;
import com.sys.lummic.activity.AccountFixture;
import com.sys.lummic.activity.gamePlay.ActGmRunTms;
import com.sys.lummic.activity.lxApplication;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.GameConfigs;
import unnamed.GroupAdapter2;
import unnamed.PlayerStore;
import unnamed.SectionedAdapter;

/** ActCfgRunTms: lap-timing players set, saved (phone and server) and started with stand-in pods. */
@RunWith(RobolectricTestRunner.class)
public class ActCfgRunTmsTest {
    /**
     * The rule is kept as a field for reloadSaved after the in-memory custom list is emptied.
     */
    @Rule public ConfigScreenRig rig = new ConfigScreenRig();

    /** The row at adapter position pos, as the list creates and binds it. */
    static RecyclerView.ViewHolder row(ActCfgRunTms a, int pos, int type) {
        // The caller passes the view type, TYPE_HEADER or TYPE_ITEM, and casts the result to
        // match; a wrong type would fail that cast.
        RecyclerView.ViewHolder h = a.deviceAdapter.createViewHolder(a.deviceRecycler, type);
        a.deviceAdapter.bindViewHolder(h, pos);
        return h;
    }

    static void tapAt(View v, float x) {
        // Down and up at the same x, 10 ms apart, form a tap; x picks the part of the row that is
        // hit.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void lapGameIsSetSavedAndStarted() throws Exception {
        ActCfgRunTms a = open(ActCfgRunTms.class, null, null);
        GameConfigs.PlayerGameConfig cfg = a.config;
        // The switch turns initLightOn from off to on.
        a.switchOnLedView.swBtn.performClick();
        assertTrue(cfg.initLightOn);
        tap(a.stopModeView);
        // The stop-mode choice lists gameModeOptionsShort, and option 1 is stored as
        // competitiveMode.
        pickSound(1);
        assertEquals(GameConfigs.gameModeOptionsShort.get(1).uid, cfg.competitiveMode.uid);

        // a second group, given a second player on 2 pods
        a.devCountView.addButton.performClick();
        // On this screen, the device count's add button makes two player groups.
        assertEquals(2, cfg.playerGroups.size());
        ((GroupAdapter2.HeaderViewHolder) row(a, 2, SectionedAdapter.TYPE_HEADER)).countView.addButton.performClick();
        // Positions run header 0, player 1, header 2, player 3, player 4, so the header at 2
        // belongs to the second group, and one add gives it a second player.
        GameConfigs.PlayerGroup2 g2 = cfg.playerGroups.get(1);
        assertEquals(2, g2.items.size());
        GameConfigs.PianoDevice ply = g2.items.get(1);
        // Position 4 is that second player, which the next assert confirms.
        GroupAdapter2.ContentViewHolder c = (GroupAdapter2.ContentViewHolder) row(a, 4, SectionedAdapter.TYPE_ITEM);
        assertEquals(ply, c.item);
        // The player goes from 1 pod to 2.
        c.countView.addButton.performClick();
        assertEquals(2, ply.devCount);
        // Cell 0 in the name row is this player's single colour, set to option 5.
        c.nameView.cells.get(0).performClick();
        pickColor(5);
        assertEquals(GameConfigs.colorOptions.get(5).color, ply.color.color);
        // A tap just right of valueStartX opens the sound choice.
        tapAt(c.nameView, c.nameView.valueStartX + 1);
        pickSound(4);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(4).sid));
        assertEquals(GameConfigs.soundOptions.get(4).uid, ply.ringOption.uid);
        // a player's name is one of the stored players', each only once
        String first = cfg.playerGroups.get(0).items.get(0).devName;
        // A tap at x = 1, the left end, opens the list of stored players.
        tapAt(c.nameView, 1);
        // The index chosen is the stored player whose nickname matches the first player's name, so
        // the pick is a duplicate and is refused with the toast.
        pickSound(PlayerStore.getInstance().getPlyList().get(0).nickname.equals(first) ? 0 : 1);
        assertEquals(a.getString(R.string.ActGm_playerExitOnList), ShadowToast.getTextOfLatestToast());

        a.gameNameView.performClick();
        // The name input is at main view 2; type enters the text before the save.
        type(a, a.getMainView(2), "Laps");
        a.saveButton.performClick();
        awaitNetId(cfg);
        // Emptying the in-memory list makes reloadSaved read the stored copy.
        PlayerStore.customCfgList.clear();
        GameConfigs.PlayerGameConfig saved = (GameConfigs.PlayerGameConfig) rig.reloadSaved(cfg.getId());
        assertEquals("Laps", saved.gameName);
        assertEquals(cfg.getNetId(), saved.getNetId());
        assertEquals(GameConfigs.colorOptions.get(5).color, saved.playerGroups.get(1).items.get(1).color.color);

        // 1 + 1 + 2 pods
        refusedWithoutPods(a, a.startButton, a.devListButton);
        // Four pods cover the players' 1 + 1 + 2 pods; the intent lists exactly four addresses,
        // all from the connected pods.
        ArrayList<String> macs = connectPods(4);
        Intent it = started(a, a.startButton, ActGmRunTms.class);
        assertTrue(it.getBooleanExtra("bTouchBigin", false));
        assertEquals(4, it.getStringArrayListExtra("DevList").size());
        assertTrue(macs.containsAll(it.getStringArrayListExtra("DevList")));
        GameConfigs.PlayerGameConfig sent = new GameConfigs.PlayerGameConfig();
        sent.parseJson(new JSONObject(it.getStringExtra("GmPianoCfg")));
        // The second player's 2 pods are checked in the JSON handed to the game.
        assertEquals(2, sent.playerGroups.get(1).items.get(1).devCount);
    }
}
