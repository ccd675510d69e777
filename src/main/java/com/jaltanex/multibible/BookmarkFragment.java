/*
 * Shows the user's bookmarks in a list. When nobody is signed in it loads them from the local user
 * database, and when a user is signed in it loads them from the Firestore path
 * cu_bk/<uid>/bookmark. Two lists share the data: datas holds every loaded bookmark, and favList
 * holds the subset on screen, which the options-menu spinner rebuilds from datas by bookmark type.
 * Deleting a row updates the local database, both lists and removeBookmark together. Tapping a row
 * opens ListVerseFragment at that bookmark's book, chapter and verse.
 */
package com.jaltanex.multibible;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.QuerySnapshot;
import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.adapter.BMSortAdapter;
import com.jaltanex.multibible.adapter.BookmarkAdapter;
import com.jaltanex.multibible.data.UserDatabaseHelper;
import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.jaltanex.multibible.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends ParentFragment implements View.OnClickListener {
    ListView lv;
    UserDatabaseHelper userDatabaseHelper;
    /**
     * Full unfiltered set of live bookmarks. The spinner filter reads only this list, so it must
     * stay in step with every load and delete.
     */
    ArrayList<BookMarkEntity> datas = new ArrayList<>();
    String[] bookFull;
    TextView tvEmpty;
    ArrayList<String> dataList;
    /**
     * Rows currently displayed. The adapter holds this same list object, so after the adapter is
     * created the list must be changed in place and never reassigned.
     */
    ArrayList<BookMarkEntity> favList;
    BookmarkAdapter adapter;
    BMSortAdapter bmSortAdapter;
    Button btnSyncData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index i of this list is the colour for spinner position i. Position 0 has no colour (0)
        // and stands for showing every bookmark; positions 1 to 7 match bookmark type values in
        // the filter in onCreateOptionsMenu.
        ArrayList<Integer> lbm = new ArrayList<>();
        lbm.add(0);
        lbm.add(getResources().getColor(R.color.bm_yellow));
        lbm.add(getResources().getColor(R.color.bm_orange));
        lbm.add(getResources().getColor(R.color.bm_green));
        lbm.add(getResources().getColor(R.color.bm_blue));
        lbm.add(getResources().getColor(R.color.bm_orange2));
        lbm.add(getResources().getColor(R.color.bm_lavender));
        lbm.add(getResources().getColor(R.color.bm_cur_blue));
        // Built in onCreate so it already exists when onCreateOptionsMenu attaches it to the
        // spinner.
        bmSortAdapter = new BMSortAdapter(activity.getApplicationContext(), lbm);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_fav_list, container, false);
        btnSyncData = view.findViewById(R.id.btn_syncdata);
        btnSyncData.setOnClickListener(this);

        lv = (ListView) view.findViewById(R.id.lv);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        tvEmpty.setVisibility(View.GONE);
        userDatabaseHelper = new UserDatabaseHelper(activity.getApplicationContext());
        bookFull = AppUtils.concat(getResources().getStringArray(R.array.booksNameEn), getResources().getStringArray(R.array.booksNameEnNew));
        activity.setCusTitle(getString(R.string.bookmarks_title));
        activity.setCurScreen(202);
        dataList = new ArrayList<>();
        favList = new ArrayList<>();
        // When signed in, favList stays empty until the Firestore success callback fills it. That
        // listener runs on the main thread after this method returns, so the adapter assigned
        // below is already set when it calls notifyDataSetChanged.
        if (onUserLoged() != null) {
            reloadData();
        } else {
            // datas takes the local result and favList copies it, so the spinner filter can later
            // rebuild favList from datas.
            datas = userDatabaseHelper.getBookmark();
            favList.addAll(datas);
            if (favList.size() == 0)
                tvEmpty.setVisibility(View.VISIBLE);
        }
        adapter = new BookmarkAdapter(activity.getApplicationContext(), favList, bookFull);
        adapter.setOnClickDelete(new BookmarkAdapter.OnClickDelete() {
            @Override
            public void OnClick(BookMarkEntity item) {
                // Removes the item from the local store, both lists and removeBookmark, tagged
                // "bookmark", before redrawing. If datas kept the item, a later spinner change
                // would bring it back.
                userDatabaseHelper.deleteBookmark(item);
                datas.remove(item);
                favList.remove(item);
                removeBookmark(item, "bookmark");
                adapter.notifyDataSetChanged();
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookMarkEntity bookMarkEntity = favList.get(position);
                // Book ids are treated as 1-based positions into bookFull: id 40 reads
                // bookFull[39]. An id of 0 or below is clamped to index 0.
                int bookId = (bookMarkEntity.getBookId() - 1) < 0 ? 0 : bookMarkEntity.getBookId() - 1;
                ListVerseFragment verseFragment = new ListVerseFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BOOKID", bookMarkEntity.getBookId());
                bundle.putSerializable("BOOKNAME", bookFull[bookId]);
                bundle.putSerializable("CHAPTERID", bookMarkEntity.getChapterId());
                bundle.putSerializable("VERSEID", bookMarkEntity.getVerseId());
                verseFragment.setArguments(bundle);
                activity.replaceFragment(verseFragment, true);
            }
        });
        return view;
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Returns early when the fragment is not attached, because the code below needs the
        // created views and the adapter.
        if (!isAdded()) return;
        FirebaseUser currentUser = onUserLoged();
        // Sync is only offered to signed-out users, so the button is hidden here. This relies on
        // onCreateView having already assigned btnSyncData.
        btnSyncData.setVisibility(View.GONE);
        dbFirebase.collection("cu_bk").document(currentUser.getUid()).collection("bookmark")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        // Both lists are cleared before refilling, so repeated reloads do not
                        // duplicate rows.
                        datas.clear();
                        favList.clear();
                        List<BookMarkEntity> data = documentSnapshots.toObjects(BookMarkEntity.class);
                        for (BookMarkEntity entity : data) {
                            // Entries whose deleted flag is non-zero are skipped, so only live
                            // bookmarks reach either list.
                            if (entity.getDeleted() == 0) {
                                favList.add(entity);
                                datas.add(entity);
                            }
                        }
                        // favList is refilled with every live bookmark, whatever type the spinner
                        // currently shows.
                        tvEmpty.setVisibility(favList.size() == 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bookmark, menu);
        Spinner spinner;
        // Below Honeycomb the action view is read through MenuItemCompat; newer versions use
        // MenuItem.getActionView directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.action_bm));
        } else {
            spinner = (Spinner) menu.findItem(R.id.action_bm).getActionView();
        }
        spinner.setAdapter(bmSortAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With nothing loaded yet the filter does nothing, and favList is left unchanged.
                if (datas.isEmpty()) return;
                favList.clear();
                // Position 0 shows everything. Any other position keeps bookmarks whose type
                // equals the position: selecting position 3 keeps type-3 bookmarks, the entry
                // shown with the bm_green colour.
                if (position == 0) {
                    favList.addAll(datas);
                } else {
                    for (BookMarkEntity bk : datas) {
                        if (bk.getType() == position) favList.add(bk);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The sync button starts Google sign-in; the result comes back through handleSignInResult.
        if (v.getId() == R.id.btn_syncdata) {
            actSignInGoogle();
        }
    }

    /**
     * Passes the result straight to ParentFragment and adds no handling of its own.
     */
    @Override
    public void handleSignInResult(FirebaseUser currentUser) {
        super.handleSignInResult(currentUser);
    }


}
