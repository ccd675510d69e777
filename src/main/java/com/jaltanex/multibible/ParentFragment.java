/*
 * Base class for the app's fragments. It holds the host activity, a local database helper and a
 * Firestore handle, plus the sign-in and cloud-sync helpers they share. Cloud data lives under
 * cu_bk/{uid}: that document holds account fields, and its subcollections notes, fav and bookmark
 * hold BookMarkEntity documents keyed by each entity's GID. A write for an entity with the same
 * GID overwrites the earlier copy. Every write helper checks for a signed-in user and skips the
 * remote write when there is none. Deletion is soft: entities are written back with deleted set to
 * 1, and readers filter them out.
 */
package com.jaltanex.multibible;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.jaltanex.multibible.data.UserDatabaseHelper;
import com.jaltanex.multibible.data.VerseEntity;
import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.jaltanex.multibible.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ParentFragment extends Fragment {
    /**
     * Set in onCreate by casting the host activity; null before onCreate runs.
     */
    SlideActivity activity;
    UserDatabaseHelper userDatabaseHelper;

    public FirebaseFirestore dbFirebase;

    public ParentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a SlideActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (SlideActivity) getActivity();
        // Each new fragment starts with back and next hidden and the verse-view flag cleared.
        activity.ShowBack(false);
        activity.ShowNext(false);
        activity.setIsVersesView(false);

        userDatabaseHelper = new UserDatabaseHelper(activity.getApplicationContext());
        dbFirebase = FirebaseFirestore.getInstance();

        // Offline persistence lets Firestore reads and writes also be served from its local cache.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .setTimestampsInSnapshotsEnabled(true)
                .build();
        dbFirebase.setFirestoreSettings(settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * No-op hook; fragments that show remote data override it to fetch that data again.
     */
    public void reloadData() {
        // overridden by fragments that load remote data
    }

    /**
     * Returns the current Firebase user, or null when nobody is signed in; each cloud helper below
     * depends on this check.
     */
    public FirebaseUser onUserLoged() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        return firebaseAuth.getCurrentUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void actSignInGoogle() {
        activity.actSignInGoogle();
    }

    /**
     * currentUser must be non-null: saveUser checks for null, but its UID is read directly for
     * syncData.
     */
    public void handleSignInResult(FirebaseUser currentUser) {
        MLog.d("AppSync", "handleSignInResult");
        saveUser(currentUser);
        syncData(currentUser.getUid());
    }

    public void saveUser(FirebaseUser currentUser) {
        if (currentUser != null) {
            Map<String, Object> userData = new HashMap<>();
            // set below replaces the whole user document with this map, so any field not put here
            // is dropped from it.
            userData.put("mail", currentUser.getEmail());

            // Purchase fields are added only when the local preference says ads were removed.
            if (activity.csp.getBoolean("remove_ads", false)) {
                userData.put("remove_ads", 1);
                userData.put("orderid_remove_ads", activity.csp.getString("orderid_remove_ads", ""));
            }

            dbFirebase.collection("cu_bk").document(currentUser.getUid())
                    .set(userData);
        }
    }

    /**
     * Uploads every local note, favourite and bookmark into the matching subcollection, one set
     * call per entity keyed by GID. Remote documents with no local counterpart are left as they
     * are, and nothing is read back.
     */
    public void syncData(String user_uid) {
        MLog.d("AppSync", "syncData");
        ArrayList<BookMarkEntity> noteList, favList, bookmarkList;
        noteList = userDatabaseHelper.getNote();
        for (BookMarkEntity entity : noteList) {
            dbFirebase.collection("cu_bk")
                    .document(user_uid)
                    .collection("notes")
                    .document(entity.getGID())
                    .set(entity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });
        }

        favList = userDatabaseHelper.getFav();
        for (BookMarkEntity entity : favList) {
            dbFirebase.collection("cu_bk")
                    .document(user_uid)
                    .collection("fav")
                    .document(entity.getGID())
                    .set(entity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });
        }

        bookmarkList = userDatabaseHelper.getBookmark();
        for (BookMarkEntity entity : bookmarkList) {
            dbFirebase.collection("cu_bk")
                    .document(user_uid)
                    .collection("bookmark")
                    .document(entity.getGID())
                    .set(entity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });
        }
    }

    public void addBookMarkEntity(VerseEntity verse, String collectionName, int bookmark) {
        FirebaseUser currentUser = this.onUserLoged();
        if (currentUser != null) {
            BookMarkEntity bookMarkEntity = new BookMarkEntity();
            bookMarkEntity.setBookId(verse.getBookId());
            bookMarkEntity.setChapterId(verse.getChapterId());
            bookMarkEntity.setVerseId(verse.getVerseId());
            bookMarkEntity.setVersion(verse.getVersion());
            bookMarkEntity.setNote(verse.getVerse());
            bookMarkEntity.setDeleted(0);
            // The note field holds the verse text for every collection except notes, where it
            // holds the user's note instead.
            if (collectionName.equals("notes")) {
                bookMarkEntity.setNote(verse.getNote());
            }
            // The bookmark argument is stored as the entity's type.
            bookMarkEntity.setType(bookmark);

            dbFirebase.collection("cu_bk")
                    .document(currentUser.getUid())
                    .collection(collectionName)
                    .document(bookMarkEntity.getGID())
                    .set(bookMarkEntity);
        }
    }

    /**
     * Same body as addBookMarkEntity: the entity is rebuilt from the verse and written with set,
     * overwriting the document under its GID.
     */
    public void editBookMarkEntity(VerseEntity verse, String collectionName, int bookmark) {
        FirebaseUser currentUser = this.onUserLoged();
        if (currentUser != null) {
            BookMarkEntity bookMarkEntity = new BookMarkEntity();
            bookMarkEntity.setBookId(verse.getBookId());
            bookMarkEntity.setChapterId(verse.getChapterId());
            bookMarkEntity.setVerseId(verse.getVerseId());
            bookMarkEntity.setVersion(verse.getVersion());
            bookMarkEntity.setNote(verse.getVerse());
            bookMarkEntity.setDeleted(0);
            if (collectionName.equals("notes")) {
                bookMarkEntity.setNote(verse.getNote());
            }
            bookMarkEntity.setType(bookmark);

            dbFirebase.collection("cu_bk")
                    .document(currentUser.getUid())
                    .collection(collectionName)
                    .document(bookMarkEntity.getGID())
                    .set(bookMarkEntity);
        }
    }

    /**
     * Writes an entity that is already built, unchanged; NotesFragment uses this after a note
     * edit.
     */
    public void editBookMarkEntity(BookMarkEntity bookMarkEntity, String collectionName) {
        FirebaseUser currentUser = this.onUserLoged();
        if (currentUser != null) {
            dbFirebase.collection("cu_bk")
                    .document(currentUser.getUid())
                    .collection(collectionName)
                    .document(bookMarkEntity.getGID())
                    .set(bookMarkEntity);
        }
    }

    public void removeBookmark(BookMarkEntity entity, String collectionName) {
        // The deleted flag is set on the caller's object even when nobody is signed in, before any
        // remote write.
        entity.setDeleted(1);
        FirebaseUser currentUser = this.onUserLoged();
        if (currentUser != null) {
            dbFirebase.collection("cu_bk")
                    .document(currentUser.getUid())
                    .collection(collectionName)
                    .document(entity.getGID())
                    .set(entity);
        }
    }
}
