/*
 * Tests the home screen with a user logged in through AccountFixture and the login flag set in
 * preferences. setUp clears the static config and history lists that PlayerStore and GameConfigs
 * keep across tests; tearDown stops the server and drops BLE connections. Helpers open the screen
 * and drain the main looper, switch tabs past the bottom bar's tap guard, tap views with raw touch
 * events, and read the class of the next started activity. Tests that wait on the server use
 * AccountFixture.waitUntil, which pumps the looper while request threads reply.
 */
package com.sys.lummic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sys.lummic.activity.gameCfg.ActCfgAllAtOnce;
import com.sys.lummic.activity.gameCfg.ActCfgPiano;
import com.sys.lummic.activity.gamePlay.ActGmAllAtOnce;
import com.sys.lummic.activity.gamePlay.GameRig;
import com.sys.lummic.lxView.lxCenterItemView;
import com.sys.lummic.other.ActHtml;
import com.sys.lummic.setting.ActSetInFo;
import com.sys.lummic.setting.ActSetPwd;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.pods.Pods;
import unnamed.ApiClient;
import unnamed.BaseFragment;
import unnamed.BleUtil;
import unnamed.CenterFragment;
import unnamed.GameCfgAdapter;
import unnamed.GameConfigFragment;
import unnamed.GameConfigs;
import unnamed.HistoryFragment;
import unnamed.LocaleUtils;
import unnamed.PlayerStore;
import unnamed.PrefsUtil;
import unnamed.SecondTabFragment;

/** The home screen as the login leaves it: its four tabs, the games and DIY lists, the more tab's rows, the history tab; and the privacy/terms pages. */
@RunWith(RobolectricTestRunner.class)
public class ActHomeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AccountFixture fx;
    long uid;

    @Before
    public void setUp() throws Exception {
        fx = new AccountFixture(tmp.getRoot());
        uid = fx.login();
        // Marks the session as logged in; the log-out and delete-account tests expect this flag
        // back at false.
        PrefsUtil.put(fx.ctx, ActLogin.IS_LOGIN_KEY, true);
        // These lists are static and outlive a single test, so they are emptied to keep counts
        // such as the single DIY row and the single history entry exact.
        PlayerStore.customCfgList.clear();
        GameConfigs.EMPTY_NETWORK_CONFIGS.clear();
        GameConfigs.EMPTY_CUSTOM_CONFIGS.clear();
        PlayerStore.historyBeanList.clear();
        PlayerStore.historyBeanMap.clear();
    }

    @After
    public void tearDown() {
        fx.server.stop();
        // Drops the pods the history test connected, since BleUtil is a singleton.
        BleUtil.getInstance().disconnectAll(true);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static ActHome home() {
        ActHome a = Robolectric.buildActivity(ActHome.class).setup().get();
        idle();
        return a;
    }

    /** A tap on the bottom bar's button i (past its 250 ms guard against double taps). */
    static void selectTab(ActHome a, int i) {
        // Zeroing lastClickTime lets onTap pass the 250 ms guard even when taps follow each other
        // at once.
        a.bnv.lastClickTime = 0;
        a.bnv.onTap(a.bnv.btns.get(i));
        idle();
    }

    static void tap(View v) {
        // A down/up pair at (1,1), 10 ms apart, drives the rows through touch dispatch rather than
        // performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static String started(ActHome a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // null means nothing was started, which the tests use to show that a tap opened no screen.
        return i == null ? null : i.getComponent().getClassName();
    }

    static View row(GameConfigFragment f, int i) {
        // Builds the row straight from the adapter with no recycled view, so no layout pass is
        // needed.
        return f.listView.getAdapter().getView(i, null, f.listView);
    }

    @Test
    public void theFourTabsSwitch() {
        ActHome a = home();
        assertTrue(a.fgms.get(0) instanceof GameConfigFragment);
        assertTrue(a.fgms.get(1) instanceof SecondTabFragment);
        assertTrue(a.fgms.get(2) instanceof HistoryFragment);
        assertTrue(a.fgms.get(3) instanceof CenterFragment);
        // The order 0, 1, 2, 3, 2, 0 revisits tabs, and a tab already selected is not tapped
        // again. After each step only the selected fragment may be both added and visible.
        for (int i : new int[]{0, 1, 2, 3, 2, 0}) {
            if (a.bnv.selIndex != i) selectTab(a, i);
            assertEquals(i, a.bnv.getSelIndx());
            assertSame(a.fgms.get(i), a.currentFragment);
            for (int j = 0; j < 4; j++) {
                BaseFragment f = a.fgms.get(j);
                assertEquals("tab " + j + " with tab " + i + " selected", i == j, f.isAdded() && f.isVisible());
            }
        }
    }

    @Test
    public void gamesTabListsOpensCreatesAndDeletesConfigs() throws Exception {
        // a DIY config saved as a config screen saves it: on the phone and on the server
        GameConfigs.SingleDeviceConfig mine = new GameConfigs.SingleDeviceConfig();
        // Preset 0 is copied through JSON and renamed. Its server id arrives in the callback, and
        // the test waits for an id above 0 before saving the list for this user on the phone.
        mine.parseJson(GameConfigs.gamePresets.get(0).toJson());
        mine.gameName = "My piano";
        PlayerStore.getInstance().addCustomCfg(mine, (code, msg, data) -> mine.setNetId(data));
        AccountFixture.waitUntil(() -> mine.getNetId() > 0);
        PlayerStore.getInstance().saveCustomCfg(uid);

        ActHome a = home();
        GameConfigFragment games = (GameConfigFragment) a.fgms.get(0);
        // The games tab opens on the online discover list of 19 configs; the default button
        // switches it to the 8 built-in ones.
        AccountFixture.waitUntil(() -> games.listView.getCount() == 19);   // the discover configs of the online list
        row(games, 0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ActCfgPiano.class.getName(), open.getComponent().getClassName());
        // Row 0 opens ActCfgPiano with the config passed as JSON in the GmPianoCfg extra.
        assertEquals("Piano c-e-g-C", new JSONObject(open.getStringExtra("GmPianoCfg")).getString("gameName"));
        games.defaultCfgBtn.performClick();
        assertEquals(8, games.listView.getCount());   // the default configs

        games.diyCfgBtn.performClick();
        // diyCfgPending is cleared once the server's list has been handled, and the single row
        // then shows the saved name.
        AccountFixture.waitUntil(() -> !games.diyCfgPending);   // the server's copy joins the phone's as one row
        assertEquals(1, games.listView.getCount());
        GameCfgAdapter.ItemViewHolder diy = (GameCfgAdapter.ItemViewHolder) row(games, 0).getTag();
        assertEquals("My piano", diy.title.getText().toString());
        diy.delButton.performClick();
        assertTrue(a.promptView.showing);
        // Confirming the prompt removes the row at once. The server's delete runs on another
        // thread, so its list is polled until it is empty.
        a.promptView.positiveButton.performClick();
        assertEquals(0, games.listView.getCount());
        AccountFixture.waitUntil(() -> {
            try {
                // A failed call counts as not done yet, so polling goes on until waitUntil's
                // limit.
                return new JSONArray(AccountFixture.call(ApiClient.buildGameConfigsUrl(uid)).data).length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        // Reloading from the phone's storage shows that the local copy was removed too.
        PlayerStore.getInstance().loadCustomCfg(uid);
        assertEquals(0, PlayerStore.customCfgList.size());

        // the DIY tab: the game-type grid creates a new config of the tapped type
        selectTab(a, 1);
        GameConfigFragment grid = (GameConfigFragment) a.fgms.get(1);
        // The DIY tab shows the game-type grid. Its first entry starts ActCfgAllAtOnce with no
        // config extra, so a new config is made.
        assertSame(grid.gameItemAdapter, grid.listView.getAdapter());
        row(grid, 0).performClick();
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(ActCfgAllAtOnce.class.getName(), create.getComponent().getClassName());
        assertNull(create.getStringExtra("GmPianoCfg"));
    }

    @Test
    public void withoutAnAccountTheAccountRowsAskToLogIn() {
        // With userInfo emptied, the password, info and delete-account rows each answer with the
        // login prompt.
        fx.logout();
        ActHome a = home();
        selectTab(a, 3);
        CenterFragment more = (CenterFragment) a.fgms.get(3);
        // Each row must raise the prompt and start nothing; dismissing it resets the state for the
        // next row.
        for (lxCenterItemView item : new lxCenterItemView[]{more.pwdItem, more.infoItem, more.deleteAccountItem}) {
            assertFalse(a.promptView.showing);
            tap(item);
            assertTrue(a.promptView.showing);
            assertNull(started(a));
            a.promptView.dismiss();
        }
        tap(more.infoItem);
        // The prompt's positive button leads to the login screen and finishes the home screen.
        a.promptView.positiveButton.performClick();   // log in: to the login screen
        assertEquals(ActLogin.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void moreTabRowsOpenTheirScreensAndLogOut() {
        ActHome a = home();
        selectTab(a, 3);
        CenterFragment more = (CenterFragment) a.fgms.get(3);
        tap(more.pwdItem);
        Intent pwd = shadowOf(a).getNextStartedActivity();
        assertEquals(ActSetPwd.class.getName(), pwd.getComponent().getClassName());
        // The default passed is true, so reading false shows the extra was set to false.
        assertFalse(pwd.getBooleanExtra("eSetPwdType", true));
        // Each row is paired with the screen it must start.
        Object[][] rows = {{more.infoItem, ActSetInFo.class}, {more.helpItem, ActHelp.class}, {more.feedbackItem, ActFeedbk.class},
                {more.gamerItem, ActMgPlayers.class}, {more.bleItem, ActDevList.class}};
        for (Object[] r : rows) {
            tap((View) r[0]);
            assertEquals(((Class<?>) r[1]).getName(), started(a));
        }

        tap(more.exitItem);
        a.promptView.positiveButton.performClick();
        assertEquals(ActLogin.class.getName(), started(a));
        assertTrue(a.isFinishing());
        // The default is true, so false shows that logging out cleared the flag.
        assertFalse((Boolean) PrefsUtil.get(fx.ctx, ActLogin.IS_LOGIN_KEY, true));
    }

    @Test
    public void deleteAccountAfterThePassword() throws Exception {
        ActHome a = home();
        selectTab(a, 3);
        CenterFragment more = (CenterFragment) a.fgms.get(3);
        tap(more.deleteAccountItem);
        a.promptView.positiveButton.performClick();
        assertTrue(more.exitDialog.isShowing());
        more.exitDialog.inputView.setText("wrong");
        // A wrong password is rejected with a toast, and no screen is started.
        more.exitDialog.confirmBtn.performClick();
        AccountFixture.waitForToast("Wrong password");
        assertNull(started(a));

        more.exitDialog.inputView.setText(AccountFixture.PWD);
        more.exitDialog.confirmBtn.performClick();
        // The delete goes through the server on another thread, so the test waits until a screen
        // has been started.
        AccountFixture.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ActLogin.class.getName(), started(a));
        assertFalse((Boolean) PrefsUtil.get(fx.ctx, ActLogin.IS_LOGIN_KEY, true));
        // Logging in afterwards with the same credentials is expected to return retCode 1002.
        assertEquals(1002, AccountFixture.call(ApiClient.buildLoginUrl(AccountFixture.EMAIL, AccountFixture.PWD)).retCode);
    }

    @Test
    public void languageOverlayChangesTheLanguage() {
        ActHome a = home();
        selectTab(a, 3);
        tap(((CenterFragment) a.fgms.get(3)).lageItem);
        assertTrue(a.langWds.showing);
        int german = 0;
        while (!LocaleUtils.LANGUAGE_OPTIONS.get(german).locale.equals(Locale.GERMAN)) german++;
        a.langWds.listView.performItemClick(null, german, 0);
        // Picking a language applies it to the activity's resources at once and saves it; ENGLISH
        // is only the fallback used when nothing is saved.
        assertEquals("de", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", LocaleUtils.getSavedLocale(fx.ctx, Locale.ENGLISH).getLanguage());
        a.langWds.okButton.performClick();
        assertFalse(a.langWds.showing);
    }

    @Test
    public void aGamesRecordAppearsInTheHistoryTab() throws Exception {
        ActHome a = home();
        selectTab(a, 2);
        HistoryFragment history = (HistoryFragment) a.fgms.get(2);
        assertEquals(0, history.adapter.getItemCount());
        selectTab(a, 0);

        // a short game on stand-in pods, connected as the pod list connects them
        ArrayList<String> macs = GameRig.connect(2);
        // The config asks for a 4 s game over two devices, one focus, one round, with a named
        // player.
        GameConfigs.GameModeConfig cfg = new GameConfigs.GameModeConfig("Quick", "{\"gameOver_time\":\"0:04\",\"gameOverModel\":0,"
                + "\"focusNum\":1,\"deviceNum\":2,\"gameInterval\":1,\"gameRounds\":1,\"gamePlay_name\":\"Ann\"}");
        Intent it = new Intent(fx.ctx, ActGmAllAtOnce.class).putExtra("bTouchBigin", false)
                .putExtra("GmPianoCfg", cfg.toJson().toString()).putStringArrayListExtra("DevList", macs);
        ActivityController<ActGmAllAtOnce> game = Robolectric.buildActivity(ActGmAllAtOnce.class, it).setup();
        ActGmAllAtOnce g = game.get();
        GameRig.play(100);
        g.answerBtn.performClick();   // pairing done: the countdown, then the game
        // Bounded wait, at most 150 steps, for the first play session to enter game mode after the
        // countdown.
        for (int i = 0; i < 150 && !(g.futureInfo != null && g.futureInfo.itemSets.get(0).items.get(0).isGameMode()); i++) GameRig.play(100);
        GameConfigs.PlaySession s = g.futureInfo.itemSets.get(0).items.get(0);
        assertTrue(s.isGameMode());
        // until fails the assertion if a second of play hasn't been counted within 5000 ms.
        assertTrue(GameRig.until(() -> g.his.gmDurtms >= 1, 5000));   // a record is kept once the round has run a second
        // Tapping the pod the current record expects lets the round end.
        Pods.find(s.currentRecord.expectedNames.get(0)).tap();
        // At most 60 more steps for the game to return to Mode.Nil, which marks it as over.
        for (int i = 0; i < 60 && g.mode != ActGmAllAtOnce.Mode.Nil; i++) GameRig.play(100);
        assertEquals(ActGmAllAtOnce.Mode.Nil, g.mode);
        AccountFixture.waitUntil(() -> !PlayerStore.historyBeanList.isEmpty());
        // The game activity is torn down only after the history list is filled.
        game.pause().stop().destroy();

        selectTab(a, 2);   // shown again: the list is read afresh
        AccountFixture.waitUntil(() -> history.adapter.getItemCount() == 1);
        assertEquals(1, PlayerStore.historyBeanList.get(0).list.size());
        // Walks the nested lists down to the first entry's player name, which must match the
        // config's player.
        assertEquals("Ann", PlayerStore.historyBeanList.get(0).list.get(0).list.get(0).list.get(0).gmPlyName);
    }

    @Test
    public void privacyAndTermsPagesLoad() {
        for (boolean terms : new boolean[]{false, true}) {
            // Opens both pages in turn; KEY_IS_TERMS chooses the asset that loads and whether
            // termsBtn is selected.
            Intent i = new Intent(fx.ctx, ActHtml.class).putExtra(ActHtml.KEY_IS_TERMS, terms);
            ActHtml h = Robolectric.buildActivity(ActHtml.class, i).setup().get();
            // The expected address is the app's asset folder followed by the English page's file
            // name.
            assertEquals("file:///android_asset/" + (terms ? "Terms_en.htm" : "PrivacyPolicy_en.htm"),
                    shadowOf(h.webView).getLastLoadedUrl());
            assertEquals(terms, h.termsBtn.getSel());
        }
    }
}
