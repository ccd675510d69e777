/*
 * Shows the user's favourite verses in a list. It reads the local user database when nobody is
 * signed in, and the Firestore path cu_bk/<uid>/fav when a user is. Unlike the bookmark screen it
 * keeps one list with no type filter, and favList is both the loaded data and what the adapter
 * shows. Deleting a row updates the local database, the list and removeBookmark with the "fav"
 * tag. Tapping a row opens ListVerseFragment at that verse.
 */
package com.jaltanex.multibible;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.QuerySnapshot;
import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.adapter.FavAdapter;
import com.jaltanex.multibible.data.UserDatabaseHelper;
import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.jaltanex.multibible.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FavFragment extends ParentFragment implements View.OnClickListener {
    ListView lv;
    UserDatabaseHelper userDatabaseHelper;
    String[] bookFull;
    TextView tvEmpty;
    ArrayList<String> dataList;
    ArrayList<BookMarkEntity> favList;
    FavAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fav_list, container, false);
        Button btnSyncData = v.findViewById(R.id.btn_syncdata);
        btnSyncData.setOnClickListener(this);
        // Sync is offered only to signed-out users.
        if (onUserLoged() != null) btnSyncData.setVisibility(View.GONE);
        lv = (ListView) v.findViewById(R.id.lv);
        tvEmpty = (TextView) v.findViewById(R.id.tv_empty);
        tvEmpty.setVisibility(View.GONE);
        userDatabaseHelper = new UserDatabaseHelper(activity.getApplicationContext());
        bookFull = AppUtils.concat(getResources().getStringArray(R.array.booksNameEn), getResources().getStringArray(R.array.booksNameEnNew));
        activity.setCusTitle(getString(R.string.favourite_title));
        activity.setCurScreen(203);
        dataList = new ArrayList<>();
        favList = new ArrayList<>();
        // When signed in, the list fills asynchronously in reloadData's success callback. That
        // callback runs after this method has assigned the adapter below.
        if (onUserLoged() != null) {
            reloadData();
        } else {
            // favList is replaced here, before the adapter is built, so the adapter receives this
            // list. After that point it must only be changed in place.
            favList = userDatabaseHelper.getFav();
            if (favList.size() == 0)
                tvEmpty.setVisibility(View.VISIBLE);
        }
        adapter = new FavAdapter(activity.getApplicationContext(), favList, bookFull);
        adapter.setOnClickDelete(new FavAdapter.OnClickDelete() {
            @Override
            public void OnClick(BookMarkEntity item) {
                // The item is removed locally, from the displayed list and through removeBookmark
                // under the "fav" tag, and then the list is redrawn.
                userDatabaseHelper.deleteFav(item);
                favList.remove(item);
                removeBookmark(item, "fav");
                adapter.notifyDataSetChanged();
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookMarkEntity bookMarkEntity = favList.get(position);
                // Book ids are treated as 1-based indexes into bookFull: id 1 reads bookFull[0].
                // Ids of 0 or below clamp to 0.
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
        return v;
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Returns early when the fragment is not attached, because the code below needs the view
        // and the adapter.
        if (!isAdded()) return;
        FirebaseUser currentUser = onUserLoged();
        if (currentUser != null) {
            try {
                // Hides the sync button through the current view. Any exception here is ignored,
                // so the fetch below still runs.
                getView().findViewById(R.id.btn_syncdata).setVisibility(View.GONE);
            } catch (Exception ex) {
            }
            dbFirebase.collection("cu_bk").document(currentUser.getUid()).collection("fav")
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot documentSnapshots) {
                            // Cleared before refilling so that repeated reloads do not duplicate
                            // rows.
                            favList.clear();
                            List<BookMarkEntity> data = documentSnapshots.toObjects(BookMarkEntity.class);
                            for (BookMarkEntity entity : data) {
                                // Entries with a non-zero deleted flag are left out of the list.
                                if (entity.getDeleted() == 0) favList.add(entity);
                            }
                            tvEmpty.setVisibility(favList.size() == 0 ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Starts Google sign-in; handleSignInResult receives the result and passes it to
        // ParentFragment unchanged.
        if (v.getId() == R.id.btn_syncdata) {
            actSignInGoogle();
        }
    }

    @Override
    public void handleSignInResult(FirebaseUser currentUser) {
        super.handleSignInResult(currentUser);
    }
}
