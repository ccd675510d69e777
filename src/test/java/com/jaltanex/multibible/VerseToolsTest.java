/*
 * Robolectric tests of the per-verse tools. Each test selects a verse with AppDriver.tapVerse,
 * taps a tool button, and checks the effect in several places: the verse list, the Bookmarks,
 * Favourites and Notes screens, the clipboard, and the started share intent. genesis is the common
 * setup, also called from SyncTest, and GENESIS_1_1 is the text expected for the first verse.
 * Reading the chapter again with readChapter checks that a change was stored, not just shown.
 */
package com.jaltanex.multibible;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.entity.BookMarkEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerseToolsTest {
    static final String GENESIS_1_1 = "In the beginning God created the heaven and the earth.";

    /**
     * Sets up KJV and opens Genesis 1, returning its verse fragment.
     */
    static ListVerseFragment genesis(SlideActivity activity) throws Exception {
        AppDriver.download(activity, "KJV");
        return AppDriver.readChapter(activity, 1, 0);
    }

    @Test
    public void bookmarkColoursAVerseAndListsIt() throws Exception {
        SlideActivity activity = AppDriver.start();
        ListVerseFragment verses = genesis(activity);
        AppDriver.tapVerse(verses, 0, 0);
        // Selecting a verse shows viewColor. After bm_3 the verse carries bookmark 3 and is no
        // longer selected.
        assertEquals(View.VISIBLE, verses.getView().findViewById(R.id.viewColor).getVisibility());
        AppDriver.tap(verses, R.id.bm_3);
        assertEquals(3, verses.verseEntities.get(0).get(0).getBookmark());
        assertFalse(verses.verseEntities.get(0).get(0).isSelected());

        // bm_none on row 1, which had no bookmark, must leave it at -1, the value read back for an
        // unmarked verse.
        AppDriver.tapVerse(verses, 1, 0);
        AppDriver.tap(verses, R.id.bm_none);

        // Reading the chapter again rebuilds the entities, so these values come from storage.
        verses = AppDriver.readChapter(activity, 1, 0);
        assertEquals(3, verses.verseEntities.get(0).get(0).getBookmark());
        assertEquals(-1, verses.verseEntities.get(1).get(0).getBookmark());

        BookmarkFragment bookmarks = AppDriver.open(activity, AppDriver.BOOKMARKS);
        assertEquals(1, bookmarks.lv.getCount());
        View row = bookmarks.lv.getAdapter().getView(0, null, bookmarks.lv);
        assertEquals("Genesis - 1:1 : " + GENESIS_1_1, ((TextView) row.findViewById(R.id.tv_fav)).getText().toString());
        // Bookmark 3 is drawn with the bm_green colour as the row background.
        assertEquals(activity.getResources().getColor(R.color.bm_green), ((ColorDrawable) row.getBackground()).getColor());

        AppDriver.tapRow(bookmarks.lv, 0);
        assertEquals("Genesis - 1", activity.getTitle());

        bookmarks = AppDriver.open(activity, AppDriver.BOOKMARKS);
        // The options menu is inflated by hand onto a RoboMenu to reach the filter Spinner in the
        // action_bm action view.
        RoboMenu menu = new RoboMenu(activity);
        bookmarks.onCreateOptionsMenu(menu, activity.getMenuInflater());
        Spinner filter = (Spinner) menu.findItem(R.id.action_bm).getActionView();
        // Filter position 2 hides the type-3 bookmark and position 3 shows it; after the delete,
        // even position 0 shows nothing.
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 2, 2);
        assertEquals(0, bookmarks.lv.getCount());
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 3, 3);
        assertEquals(1, bookmarks.lv.getCount());

        // img_dekete removes the row, and a freshly opened Bookmarks screen then shows tvEmpty.
        AppDriver.tapInRow(bookmarks.lv, 0, R.id.img_dekete);
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 0, 0);
        assertEquals(0, bookmarks.lv.getCount());
        bookmarks = AppDriver.open(activity, AppDriver.BOOKMARKS);
        assertEquals(View.VISIBLE, bookmarks.tvEmpty.getVisibility());
    }

    @Test
    public void favouriteIsListedUntilDeleted() throws Exception {
        SlideActivity activity = AppDriver.start();
        ListVerseFragment verses = genesis(activity);
        AppDriver.tapVerse(verses, 0, 0);
        AppDriver.tap(verses, R.id.tool_fav);
        // The favourite tool confirms with a toast.
        assertEquals("Added to Favourite !", ShadowToast.getTextOfLatestToast());

        FavFragment favourites = AppDriver.open(activity, AppDriver.FAVOURITES);
        assertEquals(1, favourites.lv.getCount());
        View row = favourites.lv.getAdapter().getView(0, null, favourites.lv);
        assertEquals("Genesis - 1:1 : " + GENESIS_1_1, ((TextView) row.findViewById(R.id.tv_fav)).getText().toString());

        // Tapping a saved row opens its chapter.
        AppDriver.tapRow(favourites.lv, 0);
        assertEquals("Genesis - 1", activity.getTitle());
        favourites = AppDriver.open(activity, AppDriver.FAVOURITES);
        AppDriver.tapInRow(favourites.lv, 0, R.id.img_dekete);
        favourites = AppDriver.open(activity, AppDriver.FAVOURITES);
        assertEquals(0, favourites.lv.getCount());
    }

    @Test
    public void noteIsAddedShownAndEdited() throws Exception {
        SlideActivity activity = AppDriver.start();
        ListVerseFragment verses = genesis(activity);
        AppDriver.tapVerse(verses, 1, 0);
        AppDriver.tap(verses, R.id.tool_note);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add", ((TextView) dialog.findViewById(R.id.btn_note)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_note)).setText(" Spirit over the waters ");
        dialog.findViewById(R.id.btn_note).performClick();
        AppDriver.idle();
        assertFalse(dialog.isShowing());
        assertEquals("Spirit over the waters", verses.verseEntities.get(1).get(0).getNote());

        verses = AppDriver.readChapter(activity, 1, 0);
        assertEquals("Spirit over the waters", verses.verseEntities.get(1).get(0).getNote());
        AppDriver.tapVerse(verses, 1, 0);
        AppDriver.tap(verses, R.id.tool_note);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With a note present, the dialog shows it in tv_note. The first btn_note click comes
        // before typing, and the second saves "The Spirit moved".
        assertEquals("Spirit over the waters", ((TextView) dialog.findViewById(R.id.tv_note)).getText().toString());
        dialog.findViewById(R.id.btn_note).performClick();
        ((EditText) dialog.findViewById(R.id.edt_note)).setText("The Spirit moved");
        dialog.findViewById(R.id.btn_note).performClick();
        AppDriver.idle();

        NotesFragment notes = AppDriver.open(activity, AppDriver.NOTES);
        assertEquals(1, notes.lv.getCount());
        View row = notes.lv.getAdapter().getView(0, null, notes.lv);
        // Row text is the book, then chapter:verse, then the note; row index 1 shows as 1:2.
        assertEquals("Genesis - 1:2 : The Spirit moved", ((TextView) row.findViewById(R.id.tv_fav)).getText().toString());
        AppDriver.tapRow(notes.lv, 0);
        assertEquals("Genesis - 1", activity.getTitle());

        notes = AppDriver.open(activity, AppDriver.NOTES);
        // Long press opens a dialog. Its NEGATIVE button leads to a second dialog whose view is an
        // EditText, and that dialog's NEGATIVE button saves the edit. NEUTRAL on the first dialog
        // deletes the note.
        notes.lv.getOnItemLongClickListener().onItemLongClick(notes.lv, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Over the face of the waters");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();

        notes = AppDriver.open(activity, AppDriver.NOTES);
        assertEquals("Over the face of the waters", ((BookMarkEntity) notes.lv.getItemAtPosition(0)).getNote());
        notes.lv.getOnItemLongClickListener().onItemLongClick(notes.lv, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        notes = AppDriver.open(activity, AppDriver.NOTES);
        assertEquals(0, notes.lv.getCount());
    }

    @Test
    public void verseIsCopiedAndShared() throws Exception {
        SlideActivity activity = AppDriver.start();
        ListVerseFragment verses = genesis(activity);
        AppDriver.tapVerse(verses, 0, 0);
        AppDriver.tap(verses, R.id.tool_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts only the verse text on the clipboard, with no reference before it.
        assertEquals(GENESIS_1_1, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The verse is selected again before the share tool is used.
        AppDriver.tapVerse(verses, 0, 0);
        AppDriver.tap(verses, R.id.tool_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is "[version] - Book chapter:verse" and a space, followed by the verse,
        // carried as EXTRA_INTENT inside a chooser.
        assertEquals("[KJV] - Genesis 1:1 " + GENESIS_1_1, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Intent.ACTION_SEND.equals(send.getAction()));
    }
}
