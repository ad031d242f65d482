/*
 * Works the player management screen through its views: the list in main view 1, the name input in
 * main view 2, and the colour and sound pickers found inside the latest PopupWindow. Before each
 * test a logged-in fixture is set up and the screen is built. The edits are read back from
 * PlayerStore's list, both as they are made and after reloading that list from userInfo. List
 * positions run from the top: 0 and 1 are the two players present at start, the add row follows
 * the last player, and each new player goes in before it.
 */
package com.sys.lummic.activity;

import static com.sys.lummic.activity.AccountFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sys.lummic.R;
import com.sys.lummic.lxView.lxImg;
import com.sys.lummic.lxView.lxIptWindows;
import com.sys.lummic.lxView.lxSelColorView;
import com.sys.lummic.lxView.lxSelSoundView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.ApiClient;
import unnamed.GameConfigs;
import unnamed.PlayerStore;
import unnamed.PlayerStore.PlayerItem;

/** ActMgPlayers: add, rename, colour, sound, delete, all kept in the saved player list. */
@RunWith(RobolectricTestRunner.class)
public class ActMgPlayersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AccountFixture fx;
    ActMgPlayers a;
    ListView list;
    /**
     * The shared name input; type() fills and confirms it, and it serves both adding and renaming.
     */
    lxIptWindows ipt;

    @Before
    public void setUp() throws Exception {
        fx = new AccountFixture(tmp.getRoot());
        fx.login();
        a = Robolectric.buildActivity(ActMgPlayers.class).setup().get();
        list = find(a.getMainView(1), ListView.class, 0);
        ipt = find(a.getMainView(2), lxIptWindows.class, 0);
    }

    @After
    public void tearDown() {
        fx.server.stop();
    }

    /**
     * Builds a fresh row view for the position and returns the ViewHolder kept as its tag, so each
     * call reflects the adapter's current data.
     */
    ActMgPlayers.PlayerAdapter.ViewHolder row(int position) {
        return (ActMgPlayers.PlayerAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
    }

    void type(String text) {
        ipt.inputView.setText(text);
        ipt.confirmButton.performClick();
    }

    /**
     * A press and release at the same point 10 ms apart, for views that act on touch events rather
     * than on performClick.
     */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    <T extends View> T inLatestPopup(Class<T> type) {
        // Looks inside the most recently shown popup window, so it must be called after the click
        // that opens the wanted popup.
        return find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), type, 0);
    }

    @Test
    public void playersAreEditedAndKeptAfterRestart() throws Exception {
        List<PlayerItem> players = PlayerStore.getInstance().getPlyList();
        assertEquals(2, players.size());   // the account's player and the default one

        row(2).container.performClick();   // the add row
        type("Bob");
        // With one player added, the add row has moved to position 3; the repeated name is refused
        // with a toast and the input stays open, so the next type() succeeds without reopening it.
        row(3).container.performClick();
        type("Bob");
        assertEquals(a.getString(R.string.setinfo_iptnameExists), ShadowToast.getTextOfLatestToast());
        type("Cat");
        // Two players at start plus the two added.
        assertEquals(4, players.size());

        // The holder's views stay bound to the player at position 2, so later clicks on them edit
        // that player.
        ActMgPlayers.PlayerAdapter.ViewHolder bob = row(2);
        assertEquals(View.VISIBLE, bob.ledView.getVisibility());
        assertEquals(View.VISIBLE, bob.soundButton.getVisibility());
        bob.nameText.performClick();
        type("Rob");
        assertEquals("Rob", players.get(2).nickname);

        bob.ledView.performClick();
        lxSelColorView colors = inLatestPopup(lxSelColorView.class);
        // Ring LED index 3 maps to colorOptions index 3, and its colorId is what must be stored.
        colors.ringLeds.get(3).performClick();
        int colorId = GameConfigs.colorOptions.get(3).colorId;
        assertEquals(colorId, players.get(2).cfg.colorId);

        tap(bob.soundButton);
        lxSelSoundView sounds = inLatestPopup(lxSelSoundView.class);
        // Picking position 4 in the sound list plays that option's sound at once, and OK then
        // stores it; here its uid equals the position.
        sounds.listView.performItemClick(null, 4, 4);
        assertTrue(shadowOf(lxApplication.soundPool).wasResourcePlayed(GameConfigs.soundOptions.get(4).sid));
        sounds.okButton.performClick();
        assertEquals(4, players.get(2).sound.uid);

        find(a.getMainView(1), lxImg.class, 1).performClick();   // delete mode
        row(1).deleteBox.performClick();   // the default player is in use
        assertEquals(a.getString(R.string.players_delete_tip), ShadowToast.getTextOfLatestToast());
        // Position 3 is the second added player; deleting it only takes effect once the prompt's
        // positive button is clicked.
        row(3).deleteBox.performClick();
        a.getPromptView().positiveButton.performClick();
        assertEquals(3, players.size());

        PlayerStore.getInstance().loadPlyList(ApiClient.userInfo);   // as the next start does
        assertEquals(3, players.size());
        assertEquals("Rob", players.get(2).nickname);
        assertEquals(colorId, players.get(2).cfg.colorId);
        assertEquals(4, players.get(2).sound.uid);
    }
}
