/*
 * Robolectric tests of start-up and navigation: the launcher and splash hand-off, the side menu,
 * opening push notifications through MyNotificationOpenedHandler, and the night-mode restart.
 * Intents the app starts are caught with getNextStartedActivity and replayed through
 * AppDriver.start or ActivityController.newIntent, so each step runs the activity the app itself
 * asked for. The notification test reuses one OSNotificationOpenResult and changes its payload and
 * action type between calls to reach each branch of the handler.
 */
package com.jaltanex.multibible;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.utils.Constants;
import com.jaltanex.multibible.utils.MyNotificationOpenedHandler;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenBooks() throws Exception {
        // Called first so the splash runs from fresh preferences, as on a first launch.
        AppDriver.freshPreferences();
        // Asks the package manager which activity answers a launcher intent limited to this app's
        // package; the answer must be SplashActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        // setup() takes the splash through create, start and resume, so its version text is
        // already bound when it is read.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals("Holy Bible Multi Version Version 2.3.1",
                ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        // Polls until the splash finishes itself; by then the UserData.db file must exist.
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        assertTrue(splash.getDatabasePath("UserData.db").exists());
        // The activity the splash started is launched and must open on Books, with 39 books in the
        // first list and 27 in the second.
        Intent next = shadowOf(splash).getNextStartedActivity();
        SlideActivity activity = AppDriver.start(next);
        GridBookFragment books = AppDriver.screen(activity);
        assertEquals("Books", activity.getTitle());
        assertEquals(39, books.lvBookO.getCount());
        assertEquals("Malachi", books.lvBookO.getItemAtPosition(38));
        assertEquals(27, books.lvBookN.getCount());
    }

    @Test
    public void sideMenuReachesEveryScreen() throws Exception {
        SlideActivity activity = AppDriver.start();
        ListView menu = (ListView) activity.findViewById(R.id.lv_menu);
        Class<?>[] screens = {GridBookFragment.class, SearchFragment.class, BookmarkFragment.class, FavFragment.class,
                NotesFragment.class, BibleVersionsFragment.class, SettingFragment.class, AboutFragment.class};
        String[] titles = {"Books", "Search", "Bookmarks", "Favourites", "Notes", "Bible Versions", "Settings", "About"};
        // Walks the menu from the last entry down to 0. That way no screen is opened while it is
        // already showing, including Books, the start screen, which comes last after Search. Each
        // step checks the fragment class, the title and the checked menu row.
        for (int i = screens.length - 1; i >= 0; i--) {
            assertEquals(screens[i], AppDriver.open(activity, i).getClass());
            assertEquals(titles[i], activity.getTitle());
            assertEquals(i, menu.getCheckedItemPosition());
        }
    }

    @Test
    public void notificationOpensItsVerse() throws Exception {
        // Launched through a controller that is kept, because it later delivers the notification
        // intents with newIntent.
        ActivityController<SlideActivity> controller = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SlideActivity.class));
        SlideActivity activity = controller.get();
        AppDriver.download(activity, "KJV");

        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        // Book, chapter and verse arrive as strings in additionalData: book 43, chapter 3, verse
        // 16.
        result.notification.payload.additionalData = new JSONObject("{\"BOOKID\":\"43\",\"CHAPTERID\":\"3\",\"VERSEID\":\"16\"}");
        new MyNotificationOpenedHandler().notificationOpened(result);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // FLAG_ACTIVITY_SINGLE_TOP lets the running SlideActivity take the intent as a new intent,
        // which controller.newIntent reproduces.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        controller.newIntent(intent);
        AppDriver.idle();
        final ListVerseFragment verses = AppDriver.screen(activity);
        // John 3 is expected to fill to 36 verses.
        AppDriver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return verses.lv.getCount() == 36;
            }
        });
        assertEquals("John - 3", activity.getTitle());
        // Idles again so the scroll to the verse takes effect; verse 16 sits at list position 15
        // because positions count from 0.
        AppDriver.idle();
        assertEquals(15, verses.lv.getFirstVisiblePosition());
        assertTrue(verses.verseEntities.get(15).get(0).getVerse().startsWith("For God so loved the world"));

        // A BOOKID of 0 is expected to open the book list instead of a chapter.
        result.notification.payload.additionalData = new JSONObject("{\"BOOKID\":\"0\"}");
        new MyNotificationOpenedHandler().notificationOpened(result);
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppDriver.idle();
        assertEquals(GridBookFragment.class, AppDriver.screen(activity).getClass());

        // Registers an activity for the store URI so the intent can resolve. With ActionTaken and
        // actionID updateApp, the handler must start an intent with that same URI.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jaltanex.HolyBibleMulti"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        result.action.type = OSNotificationAction.ActionType.ActionTaken;
        result.action.actionID = "updateApp";
        new MyNotificationOpenedHandler().notificationOpened(result);
        assertEquals(market.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // Back to Opened, now with a launchURL: the handler is expected to start ACTION_VIEW on
        // that URL instead of a verse.
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification.payload.launchURL = "http://localhost:8765/news.html";
        new MyNotificationOpenedHandler().notificationOpened(result);
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost:8765/news.html", intent.getDataString());
    }

    @Test
    public void nightModeComesBackDarkOnSettings() throws Exception {
        SlideActivity activity = AppDriver.start();
        SettingFragment settings = AppDriver.open(activity, AppDriver.SETTINGS);
        // off_btn is expected to restart the activity; the intent it started is replayed to get
        // the new instance.
        AppDriver.tap(settings, R.id.off_btn);

        Intent restart = shadowOf(activity).getNextStartedActivity();
        SlideActivity dark = AppDriver.start(restart);
        // NIGHT_MODE is a static field, so its value is shared across activity instances. A value
        // of 1 goes with the black theme background and the return to Settings checked below;
        // on_btn sets it back to 0.
        assertEquals(1, Constants.NIGHT_MODE);
        assertEquals(SettingFragment.class, AppDriver.screen(dark).getClass());
        TypedValue background = new TypedValue();
        dark.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertEquals(Color.BLACK, background.data);

        AppDriver.tap(AppDriver.<SettingFragment>screen(dark), R.id.on_btn);
        AppDriver.start(shadowOf(dark).getNextStartedActivity());
        assertEquals(0, Constants.NIGHT_MODE);
    }
}
