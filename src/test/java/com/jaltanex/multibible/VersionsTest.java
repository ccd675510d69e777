/*
 * Robolectric tests that drive the Bible versions screen through AppDriver and check, by the list
 * rows, the chapter grid and the app's database files, what a download, an update, a delete, a
 * failed download and a lost connection leave behind. Tests that change the served data first
 * build an altered copy in the JUnit temporary folder and hand it to AppDriver.serve. They point
 * serve back at stubs/data in a finally block. The loaded and toast helpers build the conditions
 * that AppDriver.waitFor is given. chaptersOfGenesis reaches the chapter screen through the first
 * row of the books list.
 */
package com.jaltanex.multibible;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.entity.DataListEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionsTest {
    /**
     * A fresh folder for each test, removed afterwards; each test makes its "data" folder in it at
     * most once.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadShowsChaptersAndDeleteRemovesThem() throws Exception {
        SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "WEB");
        BibleVersionsFragment versions = AppDriver.screen(activity);
        // After downloading only WEB, the list has two rows: KJV in row 0, not downloaded, and WEB
        // in row 1, downloaded.
        assertEquals(2, versions.lv.getCount());
        assertEquals("KJV", versions.dataListEntities.get(0).getName());
        assertFalse(versions.dataListEntities.get(0).isDownloaded());
        assertTrue(versions.dataListEntities.get(1).isDownloaded());

        ChapterFragment chapters = chaptersOfGenesis(activity);
        // With WEB installed, the first book shows 3 chapters and the empty-content view is
        // hidden.
        assertEquals(3, chapters.gridBook.getCount());
        assertEquals(View.GONE, chapters.getView().findViewById(R.id.content_empty).getVisibility());

        versions = AppDriver.open(activity, AppDriver.VERSIONS);
        AppDriver.waitFor(loaded(versions));
        AppDriver.tapInRow(versions.lv, 1, R.id.img_status);
        // Tapping the status icon of row 1 opens a confirm dialog, and its positive button
        // confirms the delete; idle lets the delete finish before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(versions.dataListEntities.get(1).isDownloaded());
        // Only UserData.db is left in the app's database list, so WEB's database is gone along
        // with its downloaded flag.
        assertEquals("[UserData.db]", java.util.Arrays.toString(activity.databaseList()));

        chapters = chaptersOfGenesis(activity);
        // With no version installed the grid is empty and the empty view shows; its download
        // button must lead back to the versions screen.
        assertEquals(0, chapters.gridBook.getCount());
        assertEquals(View.VISIBLE, chapters.getView().findViewById(R.id.content_empty).getVisibility());
        AppDriver.tap(chapters, R.id.btn_download_ac);
        assertEquals(BibleVersionsFragment.class, AppDriver.screen(activity).getClass());
    }

    @Test
    public void higherVersionOnServerMarksUpdate() throws Exception {
        SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV");
        AppDriver.serve(dataWithNewKjv());
        try {
            BibleVersionsFragment versions = AppDriver.open(activity, AppDriver.VERSIONS);
            AppDriver.waitFor(loaded(versions));
            DataListEntity kjv = versions.dataListEntities.get(0);
            // The served list now gives KJV version 2, so the installed KJV is marked for update
            // while row 1 is not.
            assertTrue(kjv.isDownloaded() && kjv.isUpdate());
            assertFalse(versions.dataListEntities.get(1).isUpdate());

            AppDriver.tapInRow(versions.lv, 0, R.id.root_version);
            final DataListEntity updating = kjv;
            // Tapping the KJV row starts the update, and the wait ends once its update flag
            // clears.
            AppDriver.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !updating.isUpdate();
                }
            });
            AppDriver.idle();
            // The version stored for KJV's database rises to 2, matching the served list, and the
            // updated KJV still shows 3 chapters.
            assertEquals(2, versions.csp.getInt("MultiVersionsBible_KJV.db_Version"));
            assertEquals(3, chaptersOfGenesis(activity).gridBook.getCount());
        } finally {
            AppDriver.serve(new File("stubs/data"));
        }
    }

    @Test
    public void theBackupListServesWhenTheMainOneFails() throws Exception {
        SlideActivity activity = AppDriver.start();
        // Only data/backup/datalist.json exists, so the list at the top of the served folder
        // cannot be fetched and row 1 can only be WEB if the backup list was read.
        File backup = folder.newFolder("data", "backup");
        Files.copy(new File("stubs/data/backup/datalist.json").toPath(), new File(backup, "datalist.json").toPath());
        AppDriver.serve(backup.getParentFile());
        try {
            BibleVersionsFragment versions = AppDriver.open(activity, AppDriver.VERSIONS);
            AppDriver.waitFor(loaded(versions));
            assertEquals("WEB", versions.dataListEntities.get(1).getName());
        } finally {
            AppDriver.serve(new File("stubs/data"));
        }
    }

    @Test
    public void offlineTheLastListIsShownAndDownloadsWait() throws Exception {
        SlideActivity activity = AppDriver.start();
        // Loads the list once while online, so there is a last list to show after every network is
        // set to disconnected.
        AppDriver.waitFor(loaded(AppDriver.<BibleVersionsFragment>open(activity, AppDriver.VERSIONS)));
        for (NetworkInfo network : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }

        BibleVersionsFragment versions = AppDriver.open(activity, AppDriver.VERSIONS);
        // Offline the earlier list still shows both rows, but tapping a row gives the
        // no-connection dialog and adds no database.
        assertEquals(2, versions.lv.getCount());
        AppDriver.tapInRow(versions.lv, 0, R.id.root_version);
        assertEquals(activity.getString(R.string.no_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("[UserData.db]", java.util.Arrays.toString(activity.databaseList()));
    }

    @Test
    public void failedDownloadsLeaveTheInstalledVersions() throws Exception {
        final SlideActivity activity = AppDriver.start();
        AppDriver.download(activity, "KJV");
        File data = dataWithNewKjv();
        // The served KJV zip is removed and the WEB zip is cut to half its bytes (a 1000-byte file
        // becomes 500), so both downloads fail in different ways.
        Files.delete(new File(data, "MultiVersionsBible_KJV.zip").toPath());
        File web = new File(data, "MultiVersionsBible_WEB.zip");
        byte[] zip = Files.readAllBytes(web.toPath());
        Files.write(web.toPath(), java.util.Arrays.copyOf(zip, zip.length / 2));
        AppDriver.serve(data);
        try {
            BibleVersionsFragment versions = AppDriver.open(activity, AppDriver.VERSIONS);
            AppDriver.waitFor(loaded(versions));
            AppDriver.tapInRow(versions.lv, 0, R.id.root_version);
            AppDriver.waitFor(toast("Download King James Version fail."));
            AppDriver.idle();
            // After the failed KJV update the installed KJV still shows its 3 chapters.
            assertEquals(3, chaptersOfGenesis(activity).gridBook.getCount());

            versions = AppDriver.open(activity, AppDriver.VERSIONS);
            AppDriver.waitFor(loaded(versions));
            AppDriver.tapInRow(versions.lv, 1, R.id.root_version);
            AppDriver.waitFor(toast("Download World English Bible fail."));
            AppDriver.idle();
            // The truncated WEB zip leaves WEB not downloaded and no WEB database behind.
            assertFalse(versions.dataListEntities.get(1).isDownloaded());
            assertFalse(java.util.Arrays.asList(activity.databaseList()).contains("MultiVersionsBible_WEB.db"));
        } finally {
            AppDriver.serve(new File("stubs/data"));
        }
    }

    /** A copy of the data server's files whose list offers KJV at version 2. */
    private File dataWithNewKjv() throws Exception {
        File data = folder.newFolder("data");
        // Copies only regular files, so subfolders such as backup are not copied, but
        // datalist.json and the zips are.
        for (File file : new File("stubs/data").listFiles()) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File list = new File(data, "datalist.json");
        String json = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
        // Only the first match is changed, so the spacing must match the list file exactly and KJV
        // must come first in it, as row 0 does in the tests.
        Files.write(list.toPath(), json.replaceFirst("\"version\": 1", "\"version\": 2").getBytes(StandardCharsets.UTF_8));
        return data;
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Checks only the latest toast, so a matching toast that another one has replaced
                // does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static Callable<Boolean> loaded(final BibleVersionsFragment versions) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The list counts as loaded once it has at least one row.
                return versions.lv.getCount() > 0;
            }
        };
    }

    private static ChapterFragment chaptersOfGenesis(SlideActivity activity) {
        GridBookFragment books = AppDriver.open(activity, AppDriver.BOOKS);
        AppDriver.tapRow(books.lvBookO, 0);
        return AppDriver.screen(activity);
    }
}
