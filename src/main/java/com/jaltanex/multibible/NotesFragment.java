/*
 * Lists the user's verse notes and lets the user open, edit or delete one. Signed-in users get
 * their notes from the Firestore "notes" collection through reloadData, with soft-deleted entries
 * left out. Signed-out users get notes from the local database and see a button that starts Google
 * sign-in. Tapping a note opens ListVerseFragment at that verse, and a long press offers edit and
 * delete, each applied to the local database, the remote copy and the shown list. noteList is the
 * list the adapter reads, so it is changed in place and the adapter is notified after each change.
 */
package com.jaltanex.multibible;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.QuerySnapshot;
import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.adapter.NotesAdapter;
import com.jaltanex.multibible.data.UserDatabaseHelper;
import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.jaltanex.multibible.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends ParentFragment implements View.OnClickListener {
    UserDatabaseHelper userDatabaseHelper;

    ListView lv;
    NotesAdapter adapter;
    String[] bookFull;
    /**
     * Backing list of the adapter. reloadData clears and refills this same object instead of
     * replacing it, so the adapter keeps seeing the current data.
     */
    ArrayList<BookMarkEntity> noteList;
    TextView tvEmpty;

    public NotesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_list, container, false);

        Button btnSyncData = (Button) view.findViewById(R.id.btn_syncdata);
        btnSyncData.setOnClickListener(this);
        // A user who is already signed in has no need to sign in, so the sync button is hidden.
        if (onUserLoged() != null) {
            btnSyncData.setVisibility(View.GONE);
        }

        lv = (ListView) view.findViewById(R.id.lv);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        tvEmpty.setVisibility(View.GONE);

        userDatabaseHelper = new UserDatabaseHelper(activity.getApplicationContext());
        // Older book names come first, then newer ones, so a book ID N maps to index N-1 under the
        // numbering GridBookFragment uses.
        bookFull = AppUtils.concat(getResources().getStringArray(R.array.booksNameEn), getResources().getStringArray(R.array.booksNameEnNew));

        activity.setCusTitle(getString(R.string.note_title));
        activity.setCurScreen(207);

        noteList = new ArrayList<>();
        // Signed in: the list stays empty here, and reloadData fills it when the Firestore query
        // succeeds, which is after the adapter below is attached. Signed out: the local notes
        // replace the empty list before the adapter is built.
        if (onUserLoged() != null) {
            reloadData();
        } else {
            noteList = userDatabaseHelper.getNote();
            // Here the empty message is set only for local data; for remote data reloadData sets
            // it.
            if (noteList.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }

        adapter = new NotesAdapter(activity.getApplicationContext(), noteList, bookFull);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                BookMarkEntity entity = noteList.get(pos);
                // A book ID of 0 or less is clamped to index 0 so the name lookup stays in range
                // on the low side; the unclamped ID is still the one passed on.
                int bookIndex = (entity.getBookId() - 1) < 0 ? 0 : (entity.getBookId() - 1);
                ListVerseFragment fragment = new ListVerseFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BOOKID", entity.getBookId());
                bundle.putSerializable("BOOKNAME", bookFull[bookIndex]);
                bundle.putSerializable("CHAPTERID", entity.getChapterId());
                // Chapter and verse let ListVerseFragment open at the noted verse.
                bundle.putSerializable("VERSEID", entity.getVerseId());

                fragment.setArguments(bundle);

                activity.replaceFragment(fragment, true);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                final BookMarkEntity entity = noteList.get(pos);
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.note_title);
                builder.setMessage(R.string.dialog_note_message);
                // Edit is on the negative button, Delete on the neutral one, and Cancel on the
                // positive one.
                builder.setNegativeButton(R.string.text_edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                        builder2.setTitle(R.string.text_edit_note);

                        final EditText edt = new EditText(activity);
                        edt.setText(entity.getNote());

                        builder2.setView(edt);
                        // OK is on the negative button. It saves the trimmed text on the same
                        // entity object held in noteList, so the list shows the change after
                        // notify without reloading.
                        builder2.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                entity.setNote(edt.getText().toString().trim());
                                userDatabaseHelper.updateNote(entity);
                                // Writes remotely only when a user is signed in; the local update
                                // above happens either way.
                                editBookMarkEntity(entity, "notes");
                                adapter.notifyDataSetChanged();
                            }
                        });
                        builder2.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder2.show();
                    }
                });
                builder.setNeutralButton(R.string.text_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same entity object taken from noteList is removed from it.
                        // removeBookmark marks the entity deleted and, when signed in, writes it
                        // back, so reloadData filters it out afterwards.
                        userDatabaseHelper.deleteNote(entity);
                        noteList.remove(entity);
                        removeBookmark(entity, "notes");
                        adapter.notifyDataSetChanged();
                    }
                });
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();

                return true;
            }
        });

        return view;
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // reloadData can be called while the fragment is detached, so it stops here in that case.
        // getView() may still be null, and the try below absorbs that.
        if (!isAdded()) return;
        FirebaseUser currentUser = onUserLoged();
        if (currentUser != null) {
            try {
                getView().findViewById(R.id.btn_syncdata).setVisibility(View.GONE);
            } catch (Exception e) {
                // the view may not be created yet
            }

            // Reads every document in cu_bk/{uid}/notes; the results arrive asynchronously.
            dbFirebase.collection("cu_bk")
                    .document(currentUser.getUid())
                    .collection("notes")
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // The list is cleared only on success, so a failed query leaves the
                            // current list on screen.
                            noteList.clear();
                            List<BookMarkEntity> list = queryDocumentSnapshots.toObjects(BookMarkEntity.class);
                            for (BookMarkEntity entity : list) {
                                // Deleted entries stay remote with deleted set to 1 and are only
                                // skipped here.
                                if (entity.getDeleted() == 0) {
                                    noteList.add(entity);
                                }
                            }
                            tvEmpty.setVisibility(noteList.size() == 0 ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_syncdata:
                // Starts Google sign-in through the host activity.
                actSignInGoogle();
                break;
        }
    }

    @Override
    public void handleSignInResult(FirebaseUser currentUser) {
        // Adds nothing to the parent, which saves the user document and uploads local data.
        super.handleSignInResult(currentUser);
    }
}
