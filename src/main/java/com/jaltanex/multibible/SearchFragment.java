/*
 * Runs a verse search across the Bible databases installed on the device. The user types a query,
 * limits scope to the Old and/or New Testament with two checkboxes, and picks which databases to
 * search in a grid; all three choices persist in CSP. performSearch hands the trimmed query to
 * SearchVerse, which queries each enabled database using the book list built by refreshSearchList,
 * then refills verseSearchList behind the result list. Tapping a result opens ListVerseFragment at
 * that verse. sSearch keeps the last query, so a recreated view on the same fragment reruns it.
 */
package com.jaltanex.multibible;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.adapter.GridDataAdapter;
import com.jaltanex.multibible.adapter.SearchAdapter;
import com.jaltanex.multibible.adapter.SearchResultAdapter;
import com.jaltanex.multibible.data.DatabaseHelper;
import com.jaltanex.multibible.data.VerseEntity;
import com.jaltanex.multibible.data.entity.DataNameEntity;
import com.jaltanex.multibible.data.entity.SearchEntity;
import com.jaltanex.multibible.utils.AppUtils;
import com.jaltanex.multibible.utils.CSP;
import com.jaltanex.multibible.utils.CustomAlertDialog;
import com.jaltanex.multibible.utils.MyTask;

import java.util.ArrayList;

public class SearchFragment extends ParentFragment implements View.OnClickListener {

    EditText edtSearch;
    CheckBox chkOld, chkNew;
    Button btnSelect;
    ListView lvSearchResult;
    ImageView imgSearch, imgSearchShow, imgSearchHide;
    CSP csp;
    /**
     * Mirror the persisted "old" and "new" settings, where 1 includes that testament and 0
     * excludes it; refreshSearchList rereads them from CSP each time.
     */
    int oldFlag, newFlag;
    /**
     * Book ids and names in scope; the select dialog's adapter shows this list and every database
     * search receives it, so it is cleared and refilled in place, never replaced.
     */
    ArrayList<SearchEntity> searchList;
    SearchResultAdapter searchResultAdapter;
    /**
     * Built lazily on the first tap of the select-book button.
     */
    SearchAdapter adapter = null;
    /**
     * Old Testament names followed by New ones, so a 1-based book id N maps to index N - 1.
     */
    String[] bookShortFull, bookFull;
    /**
     * Results of the latest search, backing the result adapter and indexed by list position when a
     * row is tapped.
     */
    ArrayList<VerseEntity> verseSearchList;
    ProgressDialog progressDialogLoading;
    /**
     * Last trimmed query, restored into the field when the view is rebuilt.
     */
    String sSearch = "";
    LinearLayout viewSearchShow, viewSearchOption;
    /**
     * dataList holds database file names found on the device; dataSaves holds each shown
     * database's enabled flag.
     */
    ArrayList<String> dataList;
    ArrayList<DataNameEntity> dataSaves;
    GridView gridData;
    GridDataAdapter adapterData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        activity.setCusTitle(getString(R.string.search_title));
        activity.setCurScreen(201);
        csp = CSP.getInstant(activity.getApplicationContext());
        searchList = new ArrayList<>();
        bookShortFull = AppUtils.concat(getResources().getStringArray(R.array.booksShortNameEn), getResources().getStringArray(R.array.booksShortNameEnNew));
        bookFull = AppUtils.concat(getResources().getStringArray(R.array.booksNameEn), getResources().getStringArray(R.array.booksNameEnNew));

        edtSearch = (EditText) v.findViewById(R.id.edt_search);
        chkOld = (CheckBox) v.findViewById(R.id.chk_old);
        chkNew = (CheckBox) v.findViewById(R.id.chk_new);
        btnSelect = (Button) v.findViewById(R.id.btn_select_book);
        lvSearchResult = (ListView) v.findViewById(R.id.lv_search_result);
        gridData = (GridView) v.findViewById(R.id.grid_data);
        imgSearch = (ImageView) v.findViewById(R.id.img_search);
        imgSearchShow = (ImageView) v.findViewById(R.id.img_search_show);
        imgSearchHide = (ImageView) v.findViewById(R.id.img_search_hide);
        viewSearchOption = (LinearLayout) v.findViewById(R.id.view_search_option);
        viewSearchShow = (LinearLayout) v.findViewById(R.id.view_search_show);

        viewSearchShow.setOnClickListener(this);
        imgSearchHide.setOnClickListener(this);
        // The keyboard's search action runs the same search as the search icon; returning true
        // consumes it, while other actions fall through.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later taps only notify, because searchList may have been refilled in place by a
                // checkbox change.
                if (adapter == null) {
                    adapter = new SearchAdapter(activity.getApplicationContext(), searchList);
                } else
                    adapter.notifyDataSetChanged();
                CustomAlertDialog.showSelect(activity, R.mipmap.ic_launcher, adapter, null);
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        //load saved settings
        oldFlag = csp.getInt("old", 1);
        newFlag = csp.getInt("new", 1);
        // Both keys default to 1, so with nothing saved every book is in scope. The boxes are
        // checked before their listeners are attached, so restoring them writes nothing and
        // triggers no refresh.
        if (oldFlag == 1)
            chkOld.setChecked(true);
        if (newFlag == 1)
            chkNew.setChecked(true);

        chkOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting must be written before refreshSearchList, since that method reads
                // the flags back from CSP rather than from the checkbox.
                if (isChecked)
                    csp.setInt("old", 1);
                else
                    csp.setInt("old", 0);
                refreshSearchList();
            }
        });


        chkNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    csp.setInt("new", 1);
                else
                    csp.setInt("new", 0);
                refreshSearchList();
            }
        });

        // Builds the initial scope so the search at the end of this method already has a book
        // list.
        refreshSearchList();

        dataList = new ArrayList<>();
        ContextWrapper cw;
        cw = new ContextWrapper(activity.getApplicationContext());
        // Keeps names containing "MultiVersionsBible" but drops any containing "UserData" or
        // "journal", which also excludes SQLite's "-journal" side files.
        String[] dbList = cw.databaseList();
        for (int i = 0; i < dbList.length; i++) {
            if (!dbList[i].contains("UserData") && !dbList[i].contains("journal") && dbList[i].contains("MultiVersionsBible")) {
                dataList.add(dbList[i]);
            }
        }
        // Must follow the scan above, because initGridData falls back to dataList when no saved
        // state exists.
        initGridData();

        verseSearchList = new ArrayList<>();
        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes verseSearchList directly, since the result adapter is built
                // over that same list object.
                VerseEntity verse = verseSearchList.get(position);
                ListVerseFragment fragment = new ListVerseFragment();
                Bundle args = new Bundle();
                args.putSerializable("BOOKID", verse.getBookId());
                // Book ids are 1-based: book id 1 reads bookShortFull[0].
                args.putSerializable("BOOKNAME", bookShortFull[verse.getBookId() - 1]);
                args.putSerializable("CHAPTERID", verse.getChapterId());
                args.putSerializable("VERSEID", verse.getVerseId());
                fragment.setArguments(args);
                activity.replaceFragment(fragment, true);
            }
        });
        // A non-empty earlier query is put back into the field; performSearch then reruns it, and
        // with an empty field it does nothing.
        if (!sSearch.equals("")) {
            edtSearch.setText(sSearch);
        }
        performSearch();
        return v;
    }

    /**
     * Restores the enabled flags from the "datalist" string when one is stored; otherwise every
     * found database starts enabled. A stored list is not merged with dataList, so a database
     * missing from it never matches in SearchVerse and is not searched.
     */
    private void initGridData() {
        dataSaves = new ArrayList<>();
        String str = csp.getString("datalist");
        if (!str.equals("")) {
            dataSaves = AppUtils.StringToList(str);
        } else {
            for (String dB : dataList) {
                DataNameEntity item = new DataNameEntity(dB, true);
                dataSaves.add(item);
            }
        }
        adapterData = new GridDataAdapter(activity.getApplicationContext(), dataSaves);
        adapterData.setOnCheckData(new GridDataAdapter.OnCheckData() {
            @Override
            public void OnCheck(DataNameEntity dataInfo, boolean isChecked) {
                // Each toggle rewrites the whole list to "datalist", so the saved string always
                // matches the grid.
                dataInfo.setIsShow(isChecked);
                adapterData.notifyDataSetChanged();
                csp.setString("datalist", AppUtils.ListToString(dataSaves));
            }
        });
        gridData.setAdapter(adapterData);
    }

    private void performSearch() {
        // Also saved into sSearch, which onCreateView uses to restore the query.
        sSearch = edtSearch.getText().toString().trim();
        hideKeyboard();
        if (!sSearch.equals("")) {
            new SearchVerse(sSearch).executeMyTask();
        }
    }

    public void hideKeyboard() {
        // Only possible when some view has focus
        View view = activity.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to hide the keyboard from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows a progress dialog, collects matches from every enabled database in doInBackground,
     * then publishes them in onPostExecute.
     */
    private class SearchVerse extends MyTask {

        /**
         * Query captured at creation, so later edits to the field do not affect this run.
         */
        String search;

        public SearchVerse(String search) {
            this.search = search;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogLoading = ProgressDialog.show(activity, getString(R.string.wait), getString(R.string.loading_data), true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ArrayList<VerseEntity> found = new ArrayList<>();
            // A database is searched only if its name is in both dataList and dataSaves and its
            // entry is enabled. Its schema version comes from CSP key name + "_Version",
            // defaulting to 1, and results are appended in dataList order.
            for (int j = 0; j < dataList.size(); j++) {
                for (DataNameEntity dataInfo : dataSaves) {
                    if (dataInfo.getName().equals(dataList.get(j))){
                        if(dataInfo.isShow()){
                            String dbname = dataList.get(j);
                            int version = csp.getInt(dbname+"_Version",1);
                            DatabaseHelper dbHelper = new DatabaseHelper(activity.getApplicationContext(), dbname, version);
                            found.addAll(dbHelper.searchVerse(search, searchList));
                        }
                    }
                }

            }
            return found;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Cleared and refilled in place so an adapter already bound to this list sees the new
            // rows after notifyDataSetChanged.
            verseSearchList.clear();
            verseSearchList.addAll((ArrayList<VerseEntity>) result);
            if (progressDialogLoading != null && progressDialogLoading.isShowing()) {
                progressDialogLoading.dismiss();
            }
            // Skips touching views when the fragment has been detached while the search ran; the
            // dialog above is still dismissed.
            if (isAdded()) {
                // Reuses the existing adapter while it is still set on the list and only updates
                // its highlight term; otherwise a new adapter is bound.
                if (searchResultAdapter != null && lvSearchResult.getAdapter() != null) {
                    searchResultAdapter.setsSearch(search);
                    searchResultAdapter.notifyDataSetChanged();
                } else {
                    searchResultAdapter = new SearchResultAdapter(activity.getApplicationContext(), verseSearchList, bookFull, search);
                    searchResultAdapter.setsSearch(search);
                    lvSearchResult.setAdapter(searchResultAdapter);
                }
            }
        }
    }

    /**
     * Ids count across both testaments, so they stay stable whatever the scope. With only the New
     * Testament selected, the Old loop still advances count: if the Old array holds N names, the
     * first New book gets id N + 1. With both flags 0, the list stays empty.
     */
    private void refreshSearchList() {
        searchList.clear();
        oldFlag = csp.getInt("old", 1);
        newFlag = csp.getInt("new", 1);
        int count = 0;

        String[] bkOld = getResources().getStringArray(R.array.booksNameEn);
        String[] bkNew = getResources().getStringArray(R.array.booksNameEnNew);
        if (oldFlag == 1 && newFlag == 1) {

            for (String bk : bkOld) {
                count++;
                searchList.add(new SearchEntity(count, bk));
            }
            for (String bk : bkNew) {
                count++;
                searchList.add(new SearchEntity(count, bk));
            }
        } else if (oldFlag == 1 && newFlag == 0) {
            for (String bk : bkOld) {
                count++;
                searchList.add(new SearchEntity(count, bk));
            }
        } else if (oldFlag == 0 && newFlag == 1) {
            for (String bk : bkOld) {
                count++;
            }
            for (String bk : bkNew) {
                count++;
                searchList.add(new SearchEntity(count, bk));
            }
        }
        // Only the select dialog's adapter needs notifying; it exists only after the first select
        // tap.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Expands or collapses the options panel; the two handlers set the three views to opposite
        // visibilities.
        switch (v.getId()) {
            case R.id.view_search_show:
                viewSearchOption.setVisibility(View.VISIBLE);
                viewSearchShow.setVisibility(View.GONE);
                imgSearchHide.setVisibility(View.VISIBLE);
                break;
            case R.id.img_search_hide:
                viewSearchOption.setVisibility(View.GONE);
                viewSearchShow.setVisibility(View.VISIBLE);
                imgSearchHide.setVisibility(View.GONE);
                break;
        }
    }
}
