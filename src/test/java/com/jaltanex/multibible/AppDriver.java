package com.jaltanex.multibible;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.utils.CSP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import dataserver.DataServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: side menu, list taps, and waiting for its background work. */
final class AppDriver {
    // Side menu entries, in the order of R.array.slide_menu
    static final int BOOKS = 0, SEARCH = 1, BOOKMARKS = 2, FAVOURITES = 3, NOTES = 4, VERSIONS = 5, SETTINGS = 6, ABOUT = 7;

    private AppDriver() {
    }

    static DataServer server;

    /** Serves a folder as the Bible data server; the server then runs until another folder is served. */
    static void serve(File folder) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = DataServer.start(DataServer.DEFAULT_PORT, folder);
    }

    /** Each test is a new install: CSP must not keep the preferences of the one before. */
    static void freshPreferences() throws Exception {
        Field preferences = CSP.class.getDeclaredField("mSharedPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    static ActivityController<SlideActivity> launch(Intent intent) throws Exception {
        freshPreferences();
        if (server == null) {
            serve(new File(DataServer.DEFAULT_FOLDER));
        }
        ActivityController<SlideActivity> controller = Robolectric.buildActivity(SlideActivity.class, intent).setup();
        idle();
        return controller;
    }

    static SlideActivity start(Intent intent) throws Exception {
        return launch(intent).get();
    }

    static SlideActivity start() throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), SlideActivity.class));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background tasks run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(SlideActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static <T extends Fragment> T open(SlideActivity activity, int menuEntry) {
        ListView menu = (ListView) activity.findViewById(R.id.lv_menu);
        menu.performItemClick(null, menuEntry, menuEntry);
        idle();
        return screen(activity);
    }

    /** Taps a row of a list, as the list itself would on a touch. */
    static void tapRow(android.widget.AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps the view with the given id inside a freshly bound row of a list. */
    static void tapInRow(android.widget.AdapterView<?> list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(viewId).performClick();
        idle();
    }

    /** Downloads Bible versions from the data server through the versions screen. */
    static void download(SlideActivity activity, String... names) throws Exception {
        final BibleVersionsFragment versions = open(activity, VERSIONS);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return versions.lv.getCount() > 0;
            }
        });
        for (String name : names) {
            for (int i = 0; i < versions.lv.getCount(); i++) {
                if (versions.dataListEntities.get(i).getName().equals(name)) {
                    tapInRow(versions.lv, i, R.id.root_version);
                    final String finished = "Download " + versions.dataListEntities.get(i).getFullName() + " finished.";
                    waitFor(new Callable<Boolean>() {
                        public Boolean call() {
                            return finished.equals(ShadowToast.getTextOfLatestToast());
                        }
                    });
                }
            }
        }
    }

    /** Opens a chapter from the books screen and waits for its verses; hides the first-visit showcase. */
    static ListVerseFragment readChapter(SlideActivity activity, int bookId, int chapterPosition) throws Exception {
        GridBookFragment books = open(activity, BOOKS);
        if (bookId <= books.booksOld.length) {
            tapRow(books.lvBookO, bookId - 1);
        } else {
            tapRow(books.lvBookN, bookId - 1 - books.booksOld.length);
        }
        ChapterFragment chapters = screen(activity);
        tapRow(chapters.gridBook, chapterPosition);
        final ListVerseFragment verses = screen(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return verses.lv.getAdapter() != null && verses.lv.getCount() > 0;
            }
        });
        if (verses.sv != null && verses.sv.getVisibility() == View.VISIBLE) {
            verses.sv.performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return verses.lv.getVisibility() == View.VISIBLE;
                }
            });
        }
        return verses;
    }

    /** Taps the text of one version of a verse row. */
    static void tapVerse(ListVerseFragment verses, int row, int version) {
        View item = verses.lv.getAdapter().getView(row, null, verses.lv);
        ((android.view.ViewGroup) item.findViewById(R.id.ll_content_ver)).getChildAt(version).performClick();
        idle();
    }

    /** Taps a view of the current screen by id. */
    static void tap(Fragment screen, int viewId) {
        screen.getView().findViewById(viewId).performClick();
        idle();
    }
}
