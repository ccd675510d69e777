/*
 * Robolectric tests of reading: each starts SlideActivity through AppDriver, sets up one or two
 * versions with AppDriver.download, then clicks the chapter arrows, the version checkboxes and the
 * search controls, and checks titles, list counts and verse text. Chapters and searches load
 * asynchronously. The tests therefore wait for them, either by polling a Callable with
 * AppDriver.waitFor or by running the paused main looper for a set time. Only then do the
 * assertions read the lists. The private search helper fires a query and returns the result list
 * once loading has finished.
 */
package com.jaltanex.multibible;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.VerseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    @Test
    public void arrowsPageThroughChaptersWithinTheBook() throws Exception {
        // A fresh activity per test, so no chapter position or version choice carries over from
        // another test.
        SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV");
        final ListVerseFragment verses = AppDriver.readChapter(activity, 1, 0);
        assertEquals("Genesis - 1", activity.getTitle());
        // On a chapter screen the next arrow is shown; it is expected to be GONE again once the
        // book list is opened at the end.
        assertEquals(View.VISIBLE, activity.imgNext.getVisibility());

        // Back on chapter 1 must leave chapterId at 1, so paging does not go below the first
        // chapter.
        activity.imgBack.performClick();
        assertEquals(1, verses.chapterId);
        // The verse counts expected after the first and second next click are 25 and 24; each
        // click waits for its count before the next one fires.
        for (final int verseCount : new int[]{25, 24}) {
            activity.imgNext.performClick();
            // Runs the paused main looper 300 ms ahead so the work posted by the click runs before
            // the count is compared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // the verses behind the list change only when the list is told
            assertEquals(verses.lv.getCount(), verses.lv.getAdapter().getCount());
            // Polls until the list shows the expected number of rows, since the chapter fills in
            // after the click returns.
            AppDriver.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return verses.lv.getCount() == verseCount;
                }
            });
        }
        // The third next click is expected to land on Genesis 3, whose first verse begins with the
        // serpent text.
        activity.imgNext.performClick();
        assertEquals("Genesis - 3", activity.getTitle());
        assertTrue(verses.verseEntities.get(0).get(0).getVerse().startsWith("Now the serpent was more subtil"));

        AppDriver.open(activity, AppDriver.BOOKS);
        assertEquals(View.GONE, activity.imgNext.getVisibility());
    }

    @Test
    public void showcaseOnlyOnTheFirstVisit() throws Exception {
        SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV");
        ListVerseFragment first = AppDriver.readChapter(activity, 43, 0);
        // On the first visit sv exists but stays hidden, with the verse list shown in its place.
        assertNotNull(first.sv);
        assertEquals(View.GONE, first.sv.getVisibility());
        assertEquals(View.VISIBLE, first.lv.getVisibility());

        // A second readChapter in the same activity counts as a later visit, so the fragment never
        // creates sv and the field stays null.
        ListVerseFragment second = AppDriver.readChapter(activity, 43, 1);
        assertNull(second.sv);
    }

    @Test
    public void versionsReadSideBySide() throws Exception {
        SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV", "WEB");
        final ListVerseFragment verses = AppDriver.readChapter(activity, 43, 0);
        // With only KJV chosen, each verse row holds exactly one VerseEntity.
        assertEquals(1, verses.verseEntities.get(0).size());

        // Ticking row 1 in gridData adds the second version, and each row then becomes two entries
        // wide once the chapter reloads.
        AppDriver.tapInRow(verses.gridData, 1, R.id.chk_data);
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The isEmpty check guards get(0) while the list is being rebuilt.
                return !verses.verseEntities.isEmpty() && verses.verseEntities.get(0).size() == 2;
            }
        });
        ArrayList<VerseEntity> row = verses.verseEntities.get(0);
        // Entries in a row are expected in version order, KJV at index 0 and WEB at index 1.
        assertEquals("KJV", row.get(0).getVersion());
        assertEquals("In the beginning was the Word, and the Word was with God, and the Word was God.", row.get(0).getVerse());
        assertEquals("WEB", row.get(1).getVersion());
        assertTrue(row.get(1).getVerse().startsWith("In the beginning was the Word"));
    }

    @Test
    public void searchFindsVersesInTheCheckedBooks() throws Exception {
        SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV", "WEB");
        SearchFragment search = AppDriver.open(activity, AppDriver.SEARCH);
        // A search with an empty box is expected to leave the result list with no adapter at all.
        search.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(search.lvSearchResult.getAdapter());
        ((EditText) search.getView().findViewById(R.id.edt_search)).setText("beginning");
        // The query "beginning" gives 5 hits with one version; after ticking row 1 in gridData the
        // same query gives 9.
        assertEquals(5, search(search).getCount());
        AppDriver.tapInRow(search.gridData, 1, R.id.chk_data);
        search.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The sleep gives the search time to start without running the main looper, so the old
        // adapter stays attached.
        Thread.sleep(300);
        // the results shown stay behind the list until the new ones are shown
        assertEquals(5, search.lvSearchResult.getAdapter().getCount());
        assertEquals(9, search(search).getCount());
        AppDriver.tapInRow(search.gridData, 1, R.id.chk_data);

        // After the chk_old tap, the same query is expected to return 4 results.
        AppDriver.tap(search, R.id.chk_old);
        assertEquals(4, search(search).getCount());

        // The book picker lists 27 books; ticking row 3 and confirming with the positive button is
        // expected to leave no results.
        AppDriver.tap(search, R.id.btn_select_book);
        ListView books = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv);
        assertEquals(27, books.getCount());
        AppDriver.tapInRow(books, 3, R.id.chk_search_item);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, search(search).getCount());

        // A second chk_old tap brings the count to 5. Tapping the first result opens a chapter
        // whose list fills to 31 verses, titled "Gen - 1".
        AppDriver.tap(search, R.id.chk_old);
        ListView results = search(search);
        assertEquals(5, results.getCount());
        AppDriver.tapRow(results, 0);
        final ListVerseFragment verses = AppDriver.screen(activity);
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return verses.lv.getCount() == 31;
            }
        });
        assertEquals("Gen - 1", activity.getTitle());
    }

    /**
     * Fires the IME search action and polls until an adapter is set and the loading dialog has
     * closed, so callers read counts only from finished results. Every call returns the same
     * lvSearchResult view.
     */
    private static ListView search(final SearchFragment search) throws Exception {
        search.edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.lvSearchResult.getAdapter() != null && !search.progressDialogLoading.isShowing();
            }
        });
        return search.lvSearchResult;
    }
}
