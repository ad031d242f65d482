/*
 * Drives the language screen under Robolectric: it taps the German entry, checks the activity's
 * own configuration, title and result, then starts a new screen to see the choice restored. A last
 * test loops over every offered language, saving it and wrapping the application context, to check
 * that language's texts and layout direction. start() builds each screen with the return flag. The
 * shared LANGUAGE_OPTIONS items carry a selected flag, which one test clears before the second
 * start so that screen can only learn German from what was stored.
 */
package com.sys.lummic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.sys.lummic.R;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.LocaleUtils;
import unnamed.PrefsUtil;

/** ActLanguage: a tapped language applies at once and is the one in use at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ActLanguageTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Index of the German entry in the offered list, used as the list position to click; if German
     * were not offered, findItem gives null and indexOf gives -1.
     */
    final int german = LocaleUtils.LANGUAGE_OPTIONS.indexOf(findItem(Locale.GERMAN));

    /**
     * Linear search by Locale.equals that returns the first matching item, or null when no item
     * has that locale.
     */
    static LocaleUtils.LanguageItem findItem(Locale locale) {
        for (LocaleUtils.LanguageItem item : LocaleUtils.LANGUAGE_OPTIONS) if (item.locale.equals(locale)) return item;
        return null;
    }

    /**
     * setup() runs the activity through create, start and resume, so the returned screen already
     * shows its list. Tests pass true to check the result code and false to check the first-run
     * path on to ActLogin.
     */
    ActLanguage start(boolean isReturn) {
        Intent i = new Intent(ctx, ActLanguage.class).putExtra(ActLanguage.EXTRA_IS_RETURN, isReturn);
        return Robolectric.buildActivity(ActLanguage.class, i).setup().get();
    }

    /**
     * Reads the first locale of the activity's own resources, so it shows what the activity
     * applied to itself rather than the application context.
     */
    static String language(Activity a) {
        return a.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void pickedLanguageAppliesAtOnceAndIsKept() {
        ActLanguage a = start(true);
        // white texts on the screen's own dark window
        assertEquals(ctx.getColor(R.color.language_bg), ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor());
        // Only the position chooses German here; the view is null and the id is 0.
        a.listView.performItemClick(null, german, 0);
        assertEquals("de", language(a));
        assertEquals("Sprache", a.titleView.getText().toString());
        a.okButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Clears the in-memory selection on the shared items, so the next screen cannot get German
        // from a flag left by this one.
        for (LocaleUtils.LanguageItem item : LocaleUtils.LANGUAGE_OPTIONS) item.selected = false;
        ActLanguage next = start(true);
        assertEquals("de", language(next));
        // assertSame requires the very item instance in the shared list to be marked, not an equal
        // copy.
        assertSame(LocaleUtils.LANGUAGE_OPTIONS.get(german), next.adapter.findSelectedItem());
    }

    @Test
    public void firstRunOkMarksLanguageSetAndOpensLogin() {
        ActLanguage a = start(false);
        a.listView.performItemClick(null, german, 0);
        a.okButton.performClick();
        assertTrue((Boolean) PrefsUtil.get(ctx, ActLanguage.KEY_LANGUAGE_SET, false));
        assertEquals(ActLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyOfferedLanguageHasItsTexts() {
        // The English text of one string, compared with each language's version to tell which
        // entries are translated.
        String english = ctx.getString(R.string.home_more_txt);
        Set<String> nameKeys = new HashSet<>();
        for (LocaleUtils.LanguageItem item : LocaleUtils.LANGUAGE_OPTIONS) {
            LocaleUtils.saveLocale(ctx, item.locale);   // "in" (Hindi here) is read back as "id"
            Context c = LocaleUtils.wrapContext(ctx);
            // The == test compares against the Locale.ENGLISH constant itself, so only the entry
            // holding that instance may give the English text.
            assertEquals(item.name, item.locale == Locale.ENGLISH, english.equals(c.getString(R.string.home_more_txt)));
            // Arabic is the only language expected to lay out right to left; every other one must
            // be left to right.
            int dir = item.locale.getLanguage().equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
            assertEquals(item.name, dir, c.getResources().getConfiguration().getLayoutDirection());
            // Collects each language's own app_language value; two languages with the same value
            // would shrink the set below the option count.
            nameKeys.add(c.getString(R.string.app_language));
        }
        assertEquals(LocaleUtils.LANGUAGE_OPTIONS.size(), nameKeys.size());   // each picks a game's name in its own language
    }
}
