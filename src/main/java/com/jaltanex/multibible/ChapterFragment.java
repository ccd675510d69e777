/*
 * Shows a grid of chapter labels for one book, taken from the BOOKID and BOOKNAME arguments. The
 * chapters come from the first app database whose name contains "MultiVersionsBible". If there is
 * no such database, it fails checkDataBase, or it has no chapters for the book, an empty panel
 * appears whose button opens BibleVersionsFragment. Tapping a chapter opens ListVerseFragment with
 * the book id, the book name and the chapter number parsed from its label.
 */
package com.jaltanex.multibible;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.adapter.ChapterAdapter;
import com.jaltanex.multibible.data.DatabaseHelper;
import com.jaltanex.multibible.utils.CSP;

import java.util.ArrayList;
import java.util.List;

public class ChapterFragment extends ParentFragment {
    GridView gridBook;
    ChapterAdapter adapter;
    String[] chapters = null;
    /**
     * Book 1 is used when the arguments carry no BOOKID.
     */
    int bookId = 1;
    String bookName = "";
    private LinearLayout llEmpty;
    DatabaseHelper databaseHelper;
    CSP csp;
    private Button btnDownload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        csp = CSP.getInstant(activity.getApplicationContext());
        View v = inflater.inflate(R.layout.fragment_chapter, container, false);
        gridBook = v.findViewById(R.id.grid_book);
        llEmpty = v.findViewById(R.id.content_empty);
        btnDownload = v.findViewById(R.id.btn_download_ac);
        llEmpty.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("BOOKID")) {
            // The cast unboxes the stored Integer, so BOOKID must have been put as an int.
            bookId = (int) bundle.get("BOOKID");
        }
        if (bundle != null && bundle.containsKey("BOOKNAME")) {
            bookName = "" + bundle.get("BOOKNAME");
        }
        activity.setCusTitle(bookName);
        activity.setCurScreen(205);

        // Starts empty so the length check and the adapter below still work when no database is
        // found.
        chapters = new String[]{};
        List<String> listDb = new ArrayList<>();

        // Collect the downloaded Bible databases, skipping user data and journal files
        ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
        String[] dbfiles = cw.databaseList();
        for (int i = 0; i < dbfiles.length; i++) {
            // The exclusions are checked first, so a name such as "MultiVersionsBible.db-journal"
            // is skipped even though it contains the Bible marker.
            if (dbfiles[i].contains("UserData") || dbfiles[i].contains("journal")) continue;
            if (dbfiles[i].contains("MultiVersionsBible")) {
                listDb.add(dbfiles[i]);
            }
        }

        if (listDb.size() > 0) {
            // Only the first match is used, in the order returned by databaseList().
            String dbName = listDb.get(0);
            // The schema version comes from preferences under "<dbName>_Version" and defaults to 1
            // when unset.
            databaseHelper = new DatabaseHelper(activity.getApplicationContext(), dbName, csp.getInt(dbName + "_Version", 1));
            if (databaseHelper.checkDataBase()) {
                chapters = databaseHelper.getChapter(bookId);
            }
        }

        if (chapters.length == 0) {
            llEmpty.setVisibility(View.VISIBLE);
        }
        adapter = new ChapterAdapter(getActivity().getApplicationContext(), chapters);
        gridBook.setAdapter(adapter);
        gridBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListVerseFragment verseFragment = new ListVerseFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BOOKID", bookId);
                bundle.putSerializable("BOOKNAME", bookName);
                // Chapter labels must be numeric strings: "12" becomes 12. Any other text makes
                // Integer.valueOf throw NumberFormatException.
                bundle.putSerializable("CHAPTERID", Integer.valueOf(chapters[position]));
                verseFragment.setArguments(bundle);
                activity.replaceFragment(verseFragment, true);
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BibleVersionsFragment fragment = new BibleVersionsFragment();
                activity.replaceFragment(fragment, true);
            }
        });
        return v;
    }
}
