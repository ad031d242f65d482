/*
 * Drives the prompt, input, delay, sound, counter and colour widgets under Robolectric by calling
 * their button views' performClick, or their touch and item handlers, directly. Callbacks are
 * collected in lists or one-element arrays. The assertions check what each listener received and
 * in what order, plus the widget's visibility or showing flag afterwards. Each test builds its own
 * widget. The prompt timeout is reached by advancing the main looper clock instead of waiting in
 * real time.
 */
package com.sys.lummic.lxView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.GameConfigs;

/** The prompts and pickers the screens open, answering through their listeners. */
@RunWith(RobolectricTestRunner.class)
public class PromptWidgetsTest {
    /**
     * Application context used to build every widget except the row button, which needs an
     * activity window for its posted click.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Keeps every PromitResult in arrival order, so a test can reuse one listener across several
     * showDefault calls and read each answer by index; onShow is ignored.
     */
    static class Results implements PromitListener {
        final List<PromitResult> got = new ArrayList<>();
        @Override public void onShow(lxPromitView v, TextView tip) {}
        @Override public void onResult(lxPromitView v, PromitResult r) { got.add(r); }
    }

    @Test
    public void promptReportsNoOkAndTimeoutToItsListener() {
        lxPromitView prompt = new lxPromitView(ctx);
        Results l = new Results();
        prompt.showDefault("Delete?", "tip", "No", "Yes", 0, l);
        prompt.negativeButton.performClick();
        // A No click is the only result so far, and the prompt hides itself to GONE.
        assertEquals(Arrays.asList(PromitResult.No), l.got);
        assertEquals(View.GONE, prompt.getVisibility());

        prompt.showDefault("Delete?", "tip", "No", "Yes", 0, l);
        prompt.positiveButton.performClick();
        // Index 1 because the same listener still holds the earlier No.
        assertEquals(PromitResult.Ok, l.got.get(1));
        assertTrue(prompt.showing);   // OK leaves closing to the listener

        // A null tip is accepted; the 3000 ms timeout is what makes the prompt answer TimOut.
        prompt.showDefault("Wait", null, "No", "Yes", 3000, l);
        // Advances the looper by exactly the timeout, so the delayed close runs at once and the
        // test does not sleep.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(PromitResult.TimOut, l.got.get(2));
        assertFalse(prompt.showing);

        // With a null listener the No click must still close the prompt without throwing.
        prompt.showDefault("Note", "tip", "No", "Yes", 0, null);
        prompt.negativeButton.performClick();
        assertFalse(prompt.showing);   // No closes it without a listener too
    }

    @Test
    public void inputWindowConfirmHandsBackTheTypedTextAndCancelOnlyCloses() {
        lxIptWindows window = new lxIptWindows(ctx);
        // One-element array so the anonymous listener can write back; starting at null lets the
        // cancel check see any stray confirm call.
        final String[] text = {null};
        window.show("Name", InputType.TEXT, "Pod 1", "hint", new OnConfirmListener() {
            @Override public void onConfirm(lxIptWindows ipt, String t) { text[0] = t; }
        });
        // Text goes into the edit view itself, so confirm must read the view's current contents.
        window.inputView.getEditView().setText("Alice");
        window.confirmButton.performClick();
        assertEquals("Alice", text[0]);

        // Cleared again so that a confirm callback fired by cancel would show up as non-null.
        text[0] = null;
        window.cancelButton.performClick();
        assertNull(text[0]);
        assertEquals(View.GONE, window.getVisibility());
    }

    @Test
    public void delayWindowKeepsTheFixedDelayInsideItsRangeAndSteps() {
        final lxDlyTmsView[] confirmed = {null};
        lxDlyTmsView dly = lxDlyTmsView.create(ctx, new FrameLayout(ctx), "Delay", 1, 25f, 2f, 4f,
                new DlyConfirmListener() {
                    @Override public void onConfirm(lxDlyTmsView v) { confirmed[0] = v; }
                });
        // A fresh window has the fixed row selected and its value at the top of the range.
        assertTrue(dly.isFixedSelected());
        assertEquals(10f, dly.getFixedVl(), 0f);      // 1..10
        // 3.3 with a 0.5 step lands on 3.5, the nearest multiple of the step (3.3 / 0.5 = 6.6,
        // rounded to 7).
        dly.setFixedRange(3.3f, 1f, 10f, 0.5f);
        assertEquals(3.5f, dly.getFixedVl(), 0f);     // snapped to 0.5
        // 0.2 is below the lower bound 1, so the value is clamped up to 1 instead of snapped to 0
        // or 0.5.
        dly.setFixedRange(0.2f, 1f, 10f, 0.5f);
        assertEquals(1f, dly.getFixedVl(), 0f);

        dly.onAction(dly.emptyItem, 0);               // tapping a row makes it the only choice
        assertTrue(dly.isEmptySelected());
        assertFalse(dly.isFixedSelected());
        // Confirm hands the window itself to the listener, so the caller reads the chosen row and
        // value from it.
        dly.confirmButton.performClick();
        assertSame(dly, confirmed[0]);
    }

    @Test
    public void soundPickerOkReportsTheItemPickedInTheList() {
        List<SoundItem> items = Arrays.asList(new SoundItem(1, "Beep"), new SoundItem(2, "Bell"), new SoundItem(3, "Drum"));
        final List<Object[]> got = new ArrayList<>();
        // The 2 given here selects the item OK reports as uid 2, whereas position 2 in
        // performItemClick below is the third item, uid 3.
        lxSelSoundView picker = lxSelSoundView.createWithIndex(ctx, null, "Sound", 2, items, new ResultListener() {
            @Override public void onResult(lxSelSoundView v, SoundItem item, ResultAction action) {
                got.add(new Object[]{item, action});
            }
        });
        picker.okButton.performClick();
        assertEquals(2, ((SoundItem) got.get(0)[0]).uid);

        // An item click is reported at once with ItemClick and changes what the next OK returns.
        picker.listView.performItemClick(null, 2, 0);
        assertEquals(ResultAction.ItemClick, got.get(1)[1]);
        picker.okButton.performClick();
        assertEquals(3, ((SoundItem) got.get(2)[0]).uid);
        assertEquals(ResultAction.Ok, got.get(2)[1]);

        // Cancel reports a null item, so listeners must not dereference it on Cancel.
        picker.cancelButton.performClick();
        assertNull(got.get(3)[0]);
        assertEquals(ResultAction.Cancel, got.get(3)[1]);
    }

    @Test
    public void counterRowStaysInItsRangeAndReportsTheStepOrTheError() {
        final List<ClickType> got = new ArrayList<>();
        // Starts at 49 in the range 1..50: the first add reaches 50 and reports AddBtn, the second
        // is refused at the maximum with AddErr and the value stays 50.
        lxTbtbView row = lxTbtbView.create(ctx, null, "Pods", true, 49, 1, 50, new ClickListener() {
            @Override public void onClickType(lxTbtbView v, ClickType t) { got.add(t); }
        });
        row.addButton.performClick();
        row.addButton.performClick();
        assertEquals(50, row.getValue());
        assertEquals(Arrays.asList(ClickType.AddBtn, ClickType.AddErr), got);

        row.setup("Pods", 1, 50, 1);                  // bounds in either order
        // After setup the value sits on the lower bound 1, so subtracting reports SubErr and keeps
        // 1.
        row.subButton.performClick();
        assertEquals(1, row.getValue());
        assertEquals(ClickType.SubErr, got.get(2));
    }

    @Test
    public void colourPickerReportsTheTappedColourOrTheCancel() {
        final List<Object> got = new ArrayList<>();
        lxSelColorView picker = new lxSelColorView(ctx);
        picker.show(new ColorSelectListener() {
            @Override public void onColorSelected(lxSelColorView v, GameConfigs.ColorOption c) { got.add(c); }
            @Override public void onCancel(lxSelColorView v) { got.add("cancel"); }
        });
        picker.ringLeds.get(2).performClick();
        // Compares the colour field rather than the object, so the check holds whether the
        // callback passes the table's entry or a copy.
        assertEquals(GameConfigs.colorOptions.get(2).color, ((GameConfigs.ColorOption) got.get(0)).color);
        // A click on the picker view itself, outside any LED, is treated as cancel.
        picker.performClick();                        // the dimmed backdrop
        assertEquals("cancel", got.get(1));
    }

    @Test
    public void anUnclickableRowButtonFiresNoClick() {
        lxRlTextBtn button = new lxRlTextBtn(ctx);
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(button);   // clicks run once attached
        // Gives the button a 200×50 area, so the touch at (1,1) falls inside it.
        button.layout(0, 0, 200, 50);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        // The same tap is sent once while clickable and once while not; only the first may count,
        // hence a total of 1.
        for (boolean clickable : new boolean[] {true, false}) {
            button.clickable = clickable;
            // Down at 0 ms and up at 10 ms form a short tap, not a long press.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
            // Runs the posted click so it is counted before the next pass changes the flag.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, clicks[0]);
    }

    @Test
    public void pickerTakesAChildWithoutLayoutParams() {
        lgNbPicker picker = new lgNbPicker(ctx);
        View child = new View(ctx);
        // Adding a child with no LayoutParams must not throw, and it keeps index 0.
        picker.addView(child);
        assertSame(child, picker.getChildAt(0));
    }

    @Test
    public void fixedWindowKeepsAHalfStepDelay() {
        lxFixedTmsView v = lxFixedTmsView.create(ctx, new FrameLayout(ctx), "Delay", 2.5f, null);
        // 2.5 survives creation unrounded, so this window does not force whole-number delays.
        assertEquals(2.5f, v.getFixedVl(), 0f);
    }

    @Test
    public void inputKeepsTypedTextWhenResizedAndEmailIsATextField() {
        lxInputView in = unnamed.ViewFactory.createInputView(ctx, new FrameLayout(ctx), InputType.EMAIL, null, "Email");
        in.setLayoutParams(new FrameLayout.LayoutParams(400, 100));
        in.getEditView().setText("a@b.c");
        // Replacing the layout params, as a size change does, must not recreate or clear the edit
        // field.
        in.setLayoutParams(new FrameLayout.LayoutParams(500, 100));   // e.g. after a rotation
        assertEquals("a@b.c", in.getText());
        // Masks to the class bits only: an email variation still counts as a text field.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT,
                in.getEditView().getInputType() & android.text.InputType.TYPE_MASK_CLASS);
    }
}
