/*
 * Robolectric tests of the settings, share, book layout and about screens. Each test reaches its
 * screen with AppDriver.open, taps a control, and checks what the app shows or saves afterward.
 * verseTextSize is the shared probe: it reopens Genesis 1 and measures the first verse text, so a
 * size choice can be compared with the medium size captured before it.
 */
package com.jaltanex.multibible;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds row 0 straight from the adapter, with no recycled view, and reads the text size of
     * the first child of ll_content_ver; it expects a version already set up.
     */
    static float verseTextSize(SlideActivity activity) throws Exception {
        ListVerseFragment verses = AppDriver.readChapter(activity, 1, 0);
        View row = verses.lv.getAdapter().getView(0, null, verses.lv);
        return ((TextView) ((ViewGroup) row.findViewById(R.id.ll_content_ver)).getChildAt(0)).getTextSize();
    }

    @Test
    public void textSizeAndNoteColourAreKept() throws Exception {
        SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV");
        // The default size, used as the baseline for both the larger and the smaller comparison.
        float medium = verseTextSize(activity);

        SettingFragment settings = AppDriver.open(activity, AppDriver.SETTINGS);
        AppDriver.tap(settings, R.id.rad_l);
        assertTrue(verseTextSize(activity) > medium);
        // Reopening settings must show rad_l still checked, so the chosen size is restored into
        // radioGroup.
        settings = AppDriver.open(activity, AppDriver.SETTINGS);
        assertTrue(settings.radioGroup.getCheckedRadioButtonId() == R.id.rad_l);
        AppDriver.tap(settings, R.id.rad_s);
        assertTrue(verseTextSize(activity) < medium);

        settings = AppDriver.open(activity, AppDriver.SETTINGS);
        // The swatch starts at Constants.NOTE_DEFAULT. Confirming the picker without a change must
        // store that same value under Note_Color; a missing key would read back as getInt's
        // default of 0 instead.
        assertEquals(Constants.NOTE_DEFAULT, ((ColorDrawable) settings.llNoteColor.getBackground()).getColor());
        AppDriver.tap(settings, R.id.llColor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so whatever the positive button posted has run before the
        // preference is read.
        AppDriver.idle();
        assertEquals(Constants.NOTE_DEFAULT, settings.csp.getInt("Note_Color", 0));
    }

    @Test
    public void shareNamesTheApp() throws Exception {
        SlideActivity activity = AppDriver.start();
        AppDriver.tap(AppDriver.open(activity, AppDriver.SETTINGS), R.id.tv_share);
        // Share is sent through a chooser, and the actual send intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Holy Bible Multi Version", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void booksSwitchBetweenListAndGrid() throws Exception {
        SlideActivity activity = AppDriver.start();
        // The book screen opens in list layout.
        GridBookFragment books = AppDriver.screen(activity);
        assertEquals(View.VISIBLE, books.llList.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_grid);
        assertEquals(View.VISIBLE, books.llGrid.getVisibility());
        assertEquals(View.GONE, books.llList.getVisibility());

        // Reopening the book screen keeps the grid, so the layout choice outlasts the fragment.
        // The grid starts at "Matt", and tapping position 3 opens John.
        books = AppDriver.open(activity, AppDriver.BOOKS);
        assertEquals(View.VISIBLE, books.llGrid.getVisibility());
        assertEquals("Matt", books.gridBookN.getItemAtPosition(0));
        AppDriver.tapRow(books.gridBookN, 3);
        assertEquals("John", activity.getTitle());
    }

    @Test
    public void aboutShowsTheVersionAndLinksTheSupportAddress() throws Exception {
        SlideActivity activity = AppDriver.start();
        AboutFragment about = AppDriver.open(activity, AppDriver.ABOUT);
        assertEquals("Version 2.3.1", ((TextView) about.getView().findViewById(R.id.tv_version)).getText().toString());
        Spanned contact = (Spanned) about.tvContact.getText();
        // Takes the first clickable span in tvContact and checks that the text it covers is
        // exactly the support address.
        ClickableSpan link = contact.getSpans(0, contact.length(), ClickableSpan.class)[0];
        assertEquals("support@mail.example",
                contact.subSequence(contact.getSpanStart(link), contact.getSpanEnd(link)).toString());
    }
}
