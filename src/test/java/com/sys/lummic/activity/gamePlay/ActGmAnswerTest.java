/*
 * Plays the quiz screen with two pods owned by Ann and Bob, one answer-time option and a deduction
 * of 0.5. setUp connects the pods, builds the config, opens the screen, finishes pairing and
 * confirms a question, so every test starts in the Answer stage with both pods in mode 2. pass()
 * lets the writer threads and pod replies post their work, then moves the main looper's clock,
 * which is the screen's clock. The tests check that an early buzz is ignored, that buzzers are
 * ordered, host scoring and the saved history row, a countdown that runs out, and back during the
 * countdown.
 */
package com.sys.lummic.activity.gamePlay;

import static com.sys.lummic.activity.gamePlay.GameRig.idle;
import static com.sys.lummic.activity.gamePlay.GameRig.wrote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.sys.lummic.fragment.historyBean.FirstBean;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubs.pods.Pod;
import stubs.pods.Pods;
import unnamed.GameConfigs;
import unnamed.LummicDevice;
import unnamed.PlayerStore;

/** The quiz game through its screen, with two connected stand-in pods (the screen's clock is Robolectric's). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sys.lummic.activity.gamePlay")
public class ActGmAnswerTest {
    /**
     * Pod 0 and pod 1, bound in setUp to the players named Ann and Bob.
     */
    Pod ann, bob;
    ActivityController<ActGmAnswer> ctl;
    ActGmAnswer a;

    /** Lets the writing threads and the pods' replies run, then advances the game clock by ms. */
    static void pass(long ms) throws InterruptedException {
        // The short sleeps give background writes and replies time to be posted; idle runs them
        // before any timed task comes due.
        for (int i = 0; i < 5; i++) { Thread.sleep(20); idle(); }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v) {
        // Event times come from the looper's clock, and the up event follows the down by 50 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Before
    public void setUp() throws Exception {
        GameRig.connect(2);
        ann = Pods.all.get(0);
        bob = Pods.all.get(1);
        // Cleared so that get(0) in the tests reads this run's record.
        PlayerStore.historyBeanList.clear();
        PlayerStore.historyBeanMap.clear();
        GameConfigs.MultiGameConfig cfg = new GameConfigs.MultiGameConfig("Quiz");
        // Only the first two players are kept, one for each connected pod.
        cfg.players.subList(2, cfg.players.size()).clear();
        cfg.players.get(0).devName = "Ann";
        cfg.players.get(0).macAddress = ann.mac();
        cfg.players.get(1).devName = "Bob";
        cfg.players.get(1).macAddress = bob.mac();
        cfg.answerTime.set(GameConfigs.findSaveOptionByCode(10));
        cfg.deduction.set(GameConfigs.findVolumeOption(0.5));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActGmAnswer.class)
                .putExtra("GmPianoCfg", cfg.toJson().toString()).putExtra("GmInFoNameCfg", "Quiz");
        ctl = Robolectric.buildActivity(ActGmAnswer.class, it).setup();
        a = ctl.get();
        ann.tap();                 // while pairing: lights the pod, times nothing
        pass(0);
        // pairing done, then a question: the host confirms the prompt
        a.pairDoneText.performClick();
        a.asQuestionButton.performClick();
        a.getPromptView().positiveButton.performClick();
        assertEquals(ActGmAnswer.Stage.Answer, a.stage);
        assertTrue(wrote(ann, LummicDevice.buildSetModeCommand(2)));
        assertTrue(wrote(bob, LummicDevice.buildSetModeCommand(2)));
    }

    /** Picks the n-th responder of this question, as the host does in the list. */
    void pick(int n) {
        // getView with no recycled view inflates a row whose tag is its holder; clicking its
        // bottom layout is the host's pick.
        ActGmAnswer.ScoreListAdapter.ScoreViewHolder h = (ActGmAnswer.ScoreListAdapter.ScoreViewHolder)
                a.scoreAdapter.getView(n, null, a.scoreListView).getTag();
        h.bottomLayout.performClick();
    }

    @Test
    public void buzzersAreOrderedAndTheHostScoresThem() throws Exception {
        ann.tap();                 // too early: under 1200 ms after the question
        pass(1500);
        assertTrue(a.answeredRecords.isEmpty());
        bob.tap();
        pass(400);
        ann.tap();
        pass(0);
        // Bob buzzed 1500 ms after the question and Ann 400 ms later, so Bob is first.
        assertEquals("Bob", a.answeredRecords.get(0).getName());
        assertEquals("Ann", a.answeredRecords.get(1).getName());
        // Bob's time is measured from the question: the 1500 ms passed before his tap.
        assertEquals(1500, a.answeredRecords.get(0).lastDuration);

        pick(0);                   // Bob answers wrong
        assertEquals(View.VISIBLE, a.countdownLayout.getVisibility());
        // These buttons are pressed with touch events rather than performClick.
        touch(a.errorButton);
        // A wrong answer subtracts the 0.5 deduction from Bob's score.
        assertEquals(-0.5f, a.answeredRecords.get(0).score, 0.001f);
        assertTrue(wrote(bob, LummicDevice.buildCommand(1, 1, 0, 0, GameConfigs.findLightByLevel(0), 39)));
        pick(1);                   // Ann answers right: next question
        touch(a.okButton);
        // A right answer scores 1; index 0 of pairRecords is read as Ann's running total.
        assertEquals(1f, a.pairRecords.get(0).score, 0.001f);
        assertTrue(wrote(ann, LummicDevice.buildCommand(1, 1, 0, 0, GameConfigs.findLightByLevel(3), 36)));
        assertEquals(ActGmAnswer.Stage.Question, a.stage);

        // The right answer saved a history record whose first row is Ann's and second row is
        // Bob's.
        FirstBean.SecondBean rec = PlayerStore.historyBeanList.get(0).list.get(0);
        assertEquals(2, rec.gmType);
        FirstBean.SecondBean.ThirdBean.AreasBean annRow = rec.list.get(0).list.get(0);
        assertEquals("Ann", annRow.gmPlyName);
        assertEquals(1, annRow.gmOkCount);
        assertEquals(a.pairRecords.get(0).lastDuration, annRow.VagTms);   // her one answer, not the pairing tap
        // Bob's row counts his one wrong answer.
        assertEquals(1, rec.list.get(0).list.get(1).gmErCount);

        ctl.pause().stop().destroy();   // leaving: the pods go back to their idle light
        assertTrue(wrote(bob, LummicDevice.buildCommand(1, 2, 3, 2, a.gameData.players.get(1).color, 0)));
    }

    @Test
    public void theCountdownRunsOut() throws Exception {
        // 1300 ms passes the 1200 ms early window, so Bob's buzz counts.
        pass(1300);
        bob.tap();
        pass(0);
        pick(0);
        // the countdown's first tick starts its clock
        for (int i = 0; i < 300 && (a.countdownThread == null || a.countdownThread.startTime == 0); i++) Thread.sleep(10);
        // Runs the clock 10.5 s past the countdown's start, so the answer time runs out.
        pass(10_500);
        for (int i = 0; i < 300 && a.countdownLayout.getVisibility() != View.GONE; i++) { Thread.sleep(10); idle(); }
        assertEquals(View.GONE, a.countdownLayout.getVisibility());
        // Running out sends Bob's pod the same command as a wrong answer.
        assertTrue(wrote(bob, LummicDevice.buildCommand(1, 1, 0, 0, GameConfigs.findLightByLevel(0), 39)));
        // Running out leaves the score at 0, with no deduction.
        assertEquals(0f, a.answeredRecords.get(0).score, 0.001f);
    }

    @Test
    public void backDuringTheCountdownClosesIt() throws Exception {
        pass(1300);
        bob.tap();
        pass(0);
        pick(0);
        a.onBackPressed();                     // back in Answer: to Question, and the countdown goes too
        assertEquals(ActGmAnswer.Stage.Question, a.stage);
        assertEquals(View.GONE, a.countdownLayout.getVisibility());
        // Back also clears the countdown thread, not just its layout.
        assertEquals(null, a.countdownThread);
    }
}
