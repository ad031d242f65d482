/*
 * Checks the help screen's web line: its shown text, the ACTION_VIEW intent its tap starts, and
 * that the back button finishes the activity.
 */
package com.sys.lummic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActHelpTest {
    @Test
    public void theWebLineOpensTheAddressAndBackFinishes() {
        ActHelp act = Robolectric.buildActivity(ActHelp.class).setup().get();
        assertEquals("Visit www.vendor.example", act.webTxt.getText().toString());

        // The tap starts ACTION_VIEW with the https form of the address shown in the text line.
        act.webTxt.performClick();
        Intent browse = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.vendor.example", browse.getDataString());

        act.backBtn.performClick();
        assertTrue(act.isFinishing());
    }
}
