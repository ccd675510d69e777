/*
 * Robolectric tests of syncing bookmarks, favourites and notes through FirebaseAuth and
 * FirebaseFirestore; the cloud helper reads back the documents under cu_bk/uid/collection.
 * completeSignIn stands in for the sign-in screen. It must follow a tap that started an activity
 * for result, since it answers that pending request with RESULT_OK after signing the user in. Auth
 * and store are singletons shared across tests. signOut runs after each test to clear the user,
 * and each test uses its own uid, from u1 to u4, which keeps their documents apart.
 */
package com.jaltanex.multibible;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @After
    public void signOut() {
        // Clears the signed-in user so the next test does not start already signed in.
        FirebaseAuth.getInstance().signOut();
    }

    /** Does what the sign-in screen does: signs the user in and reports OK to the activity. */
    static void completeSignIn(SlideActivity activity, String uid) {
        // Fails here if the preceding tap did not start an activity for result.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(signIn);
        // The display name is "Reader " plus the uid, so uid u3 is shown as "Reader u3" on the
        // settings screen.
        FirebaseAuth.getInstance().signIn(new FirebaseUser(uid, uid + "@mail.example", "Reader " + uid,
                Uri.parse("http://localhost:8765/avatar.png")));
        // Delivers RESULT_OK for the recorded request intent; idling then lets the work the
        // activity posts on that result run.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        AppDriver.idle();
    }

    /**
     * Reads every document in cu_bk/uid/collection and maps each to a BookMarkEntity.
     */
    static List<BookMarkEntity> cloud(String uid, String collection) {
        QuerySnapshot snapshot = FirebaseFirestore.getInstance().collection("cu_bk")
                .document(uid).collection(collection).get().getResult();
        return snapshot.toObjects(BookMarkEntity.class);
    }

    @Test
    public void signInUploadsWhatWasSavedOnTheDevice() throws Exception {
        SlideActivity activity = AppDriver.start();
        // While signed out, saves a favourite on row 0, a bm_1 bookmark on row 2 and a note on row
        // 3, so all three exist before sign-in.
        ListVerseFragment verses = VerseToolsTest.genesis(activity);
        AppDriver.tapVerse(verses, 0, 0);
        AppDriver.tap(verses, R.id.tool_fav);
        AppDriver.tapVerse(verses, 2, 0);
        AppDriver.tap(verses, R.id.bm_1);
        AppDriver.tapVerse(verses, 3, 0);
        AppDriver.tap(verses, R.id.tool_note);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_note)).setText("Light");
        dialog.findViewById(R.id.btn_note).performClick();

        FavFragment favourites = AppDriver.open(activity, AppDriver.FAVOURITES);
        AppDriver.tap(favourites, R.id.btn_syncdata);
        // Signing in from the favourites screen is expected to upload all three kinds and hide
        // btn_syncdata.
        completeSignIn(activity, "u1");

        assertEquals(View.GONE, favourites.getView().findViewById(R.id.btn_syncdata).getVisibility());
        assertEquals(1, favourites.lv.getCount());
        assertEquals(1, cloud("u1", "fav").get(0).getVerseId());
        assertEquals("Light", cloud("u1", "notes").get(0).getNote());
        BookMarkEntity bookmark = cloud("u1", "bookmark").get(0);
        // Row index 2 is verse 3. bm_1 is stored as type 1, and the GID joins version, book,
        // chapter and verse as KJV_1_1_3.
        assertEquals(3, bookmark.getVerseId());
        assertEquals(1, bookmark.getType());
        assertEquals("KJV_1_1_3", bookmark.getGID());

        BookmarkFragment bookmarks = AppDriver.open(activity, AppDriver.BOOKMARKS);
        AppDriver.idle();
        assertEquals(1, bookmarks.lv.getCount());
        // Deleting is expected to keep the cloud document and set its deleted flag to 1 rather
        // than remove it.
        AppDriver.tapInRow(bookmarks.lv, 0, R.id.img_dekete);
        List<BookMarkEntity> stored = cloud("u1", "bookmark");
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getDeleted());
    }

    @Test
    public void cloudDataLoadedAtSignInHidesTheEmptyNotice() throws Exception {
        // Seeds the cloud first: a KJV bookmark for book 43, chapter 3, verse 16 under u4, stored
        // in both the bookmark and fav collections and keyed by its GID.
        BookMarkEntity saved = new BookMarkEntity();
        saved.setBookId(43);
        saved.setChapterId(3);
        saved.setVerseId(16);
        saved.setVersion("KJV");
        saved.setType(1);
        FirebaseFirestore.getInstance().collection("cu_bk").document("u4").collection("bookmark").document(saved.getGID()).set(saved);
        FirebaseFirestore.getInstance().collection("cu_bk").document("u4").collection("fav").document(saved.getGID()).set(saved);
        // Started after seeding with no user signed in, so both screens show their empty notice
        // until sign-in.
        SlideActivity activity = AppDriver.start();

        BookmarkFragment bookmarks = AppDriver.open(activity, AppDriver.BOOKMARKS);
        assertEquals(View.VISIBLE, bookmarks.tvEmpty.getVisibility());
        AppDriver.tap(bookmarks, R.id.btn_syncdata);
        completeSignIn(activity, "u4");
        assertEquals(1, bookmarks.lv.getCount());
        assertEquals(View.GONE, bookmarks.tvEmpty.getVisibility());

        // Signing out between the two checks makes the favourites screen offer sync again; the
        // same uid then loads the fav collection.
        FirebaseAuth.getInstance().signOut();
        FavFragment favourites = AppDriver.open(activity, AppDriver.FAVOURITES);
        assertEquals(View.VISIBLE, favourites.tvEmpty.getVisibility());
        AppDriver.tap(favourites, R.id.btn_syncdata);
        completeSignIn(activity, "u4");
        assertEquals(1, favourites.lv.getCount());
        assertEquals(View.GONE, favourites.tvEmpty.getVisibility());
    }

    @Test
    public void noteAddedWhileSignedInIsReadBackFromTheCloud() throws Exception {
        // Signed in before the activity starts, so the note goes to the cloud as soon as it is
        // added.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("u2", "u2@mail.example", "Reader", null));
        SlideActivity activity = AppDriver.start();
        ListVerseFragment verses = VerseToolsTest.genesis(activity);
        AppDriver.tapVerse(verses, 0, 0);
        AppDriver.tap(verses, R.id.tool_note);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_note)).setText("Creation");
        dialog.findViewById(R.id.btn_note).performClick();

        BookMarkEntity note = cloud("u2", "notes").get(0);
        assertEquals("Creation", note.getNote());
        assertEquals("KJV", note.getVersion());

        NotesFragment notes = AppDriver.open(activity, AppDriver.NOTES);
        AppDriver.idle();
        assertEquals(1, notes.lv.getCount());
        // Long press and then NEUTRAL deletes the note. The cloud still holds one notes document,
        // while the reopened list shows none and its empty notice.
        notes.lv.getOnItemLongClickListener().onItemLongClick(notes.lv, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        assertEquals(1, cloud("u2", "notes").size());

        notes = AppDriver.open(activity, AppDriver.NOTES);
        AppDriver.idle();
        assertEquals(0, notes.lv.getCount());
        assertEquals(View.VISIBLE, notes.tvEmpty.getVisibility());
    }

    @Test
    public void settingsShowTheSignedInUserUntilSignOut() throws Exception {
        // Picasso takes its context from PicassoProvider, so the provider is set up before the
        // settings screen runs.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SlideActivity activity = AppDriver.start();
        SettingFragment settings = AppDriver.open(activity, AppDriver.SETTINGS);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.content_login).getVisibility());

        // a touch lands on the button inside the SignInButton
        ((android.view.ViewGroup) settings.getView().findViewById(R.id.btn_signin)).getChildAt(0).performClick();
        completeSignIn(activity, "u3");
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.content_info).getVisibility());
        assertEquals("Reader u3", ((TextView) settings.getView().findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("u3@mail.example", ((TextView) settings.getView().findViewById(R.id.tv_user_mail)).getText().toString());

        // Logging out must clear the FirebaseAuth user and swap content_info back to
        // content_login.
        AppDriver.tap(settings, R.id.btn_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.content_login).getVisibility());
        assertEquals(View.GONE, settings.getView().findViewById(R.id.content_info).getVisibility());
    }
}
