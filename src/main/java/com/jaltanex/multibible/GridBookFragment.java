/*
 * Shows the book index in two sections, newer and older books, each as a grid of short names or a
 * list of full names, and opens a ChapterFragment for the tapped book. The stored "isShowList"
 * preference decides which layout container is visible when the view is built. The options-menu
 * toggle flips both that preference and the visible container. Book IDs run across both sections:
 * older books start at 1 and newer books continue after the last older one. The ID and the full
 * name are passed to the chapter screen as arguments.
 */
package com.jaltanex.multibible;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.adapter.GridBookAdapter;
import com.jaltanex.multibible.adapter.ListBookAdapter;

public class GridBookFragment extends ParentFragment {

    String[] books = null;
    /**
     * Short names of the older books; their count is also the offset added to every newer-book ID.
     */
    String[] booksOld = null;
    /**
     * Full names by position, used by the list adapters and by every click handler. A position
     * from a short-name grid also indexes these arrays, so each section's short and full arrays
     * must line up entry for entry.
     */
    String[] bookFullNew;
    String[] bookFullOld;
    GridView gridBookN;
    GridView gridBookO;
    ListView lvBookN;
    ListView lvBookO;
    /**
     * Containers for the list and grid layouts; showGrid makes exactly one of them visible.
     */
    LinearLayout llList, llGrid;

    GridBookAdapter adapterN;
    GridBookAdapter adapterO;

    ListBookAdapter adapterlvN;
    ListBookAdapter adapterlvO;

    public GridBookFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book, container, false);
        activity.setCusTitle("Books");

        activity.setCurScreen(101);

        llGrid = (LinearLayout) view.findViewById(R.id.ll_content_grid);
        llList = (LinearLayout) view.findViewById(R.id.ll_content_list);

        gridBookN = (GridView) view.findViewById(R.id.grid_book_new);
        gridBookO = (GridView) view.findViewById(R.id.grid_book_old);

        lvBookN = (ListView) view.findViewById(R.id.lv_book_new);
        lvBookO = (ListView) view.findViewById(R.id.lv_book_old);

        books = getResources().getStringArray(R.array.booksShortNameEnNew);
        booksOld = getResources().getStringArray(R.array.booksShortNameEn);

        bookFullOld = getResources().getStringArray(R.array.booksNameEn);
        bookFullNew = getResources().getStringArray(R.array.booksNameEnNew);

        adapterN = new GridBookAdapter(activity.getApplicationContext(), books);
        adapterO = new GridBookAdapter(activity.getApplicationContext(), booksOld);

        adapterlvN = new ListBookAdapter(activity.getApplicationContext(), bookFullNew);
        adapterlvO = new ListBookAdapter(activity.getApplicationContext(), bookFullOld);

        gridBookN.setAdapter(adapterN);
        gridBookN.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> gridView, View viewList,
                                    int position, long idView) {

                ChapterFragment fragment = new ChapterFragment();
                Bundle bundle = new Bundle();
                // Newer books are numbered after all older ones: with 39 older names, for example,
                // position 0 gives ID 40 and position 2 gives ID 42.
                bundle.putSerializable("BOOKID", (booksOld.length + position + 1));
                bundle.putSerializable("BOOKNAME", bookFullNew[position]);
                fragment.setArguments(bundle);

                activity.replaceFragment(fragment, true);
            }
        });

        gridBookO.setAdapter(adapterO);
        gridBookO.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> gridView, View viewList,
                                    int position, long idView) {

                ChapterFragment fragment = new ChapterFragment();
                Bundle bundle = new Bundle();
                // Older books are numbered from 1, so position 0 gives ID 1.
                bundle.putSerializable("BOOKID", (position + 1));
                bundle.putSerializable("BOOKNAME", bookFullOld[position]);
                fragment.setArguments(bundle);

                activity.replaceFragment(fragment, true);
            }
        });

        lvBookN.setAdapter(adapterlvN);
        lvBookO.setAdapter(adapterlvO);

        lvBookN.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> gridView, View viewList,
                                    int position, long idView) {

                ChapterFragment fragment = new ChapterFragment();
                Bundle bundle = new Bundle();
                // Uses the same numbering as the newer-book grid, so a book gets the same ID from
                // either layout.
                bundle.putSerializable("BOOKID", (booksOld.length + position + 1));
                bundle.putSerializable("BOOKNAME", bookFullNew[position]);
                fragment.setArguments(bundle);

                activity.replaceFragment(fragment, true);
            }
        });

        lvBookO.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> gridView, View viewList,
                                    int position, long idView) {

                ChapterFragment fragment = new ChapterFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("BOOKID", (position + 1));
                bundle.putSerializable("BOOKNAME", bookFullOld[position]);
                fragment.setArguments(bundle);

                activity.replaceFragment(fragment, true);
            }
        });

        // A stored 0 shows the list container and any other value shows the grid; the menu toggle
        // writes only 0 or 1.
        if (activity.csp.getInt("isShowList") == 0) {
            showGrid(false);
        } else {
            showGrid(true);
        }

        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are not called for
        // this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Switches the two containers as a pair: true shows the grid and hides the list, and false
     * does the reverse, so exactly one is ever visible.
     */
    private void showGrid(boolean isShow) {
        if (isShow) {
            llGrid.setVisibility(View.VISIBLE);
            llList.setVisibility(View.GONE);
        } else {
            llGrid.setVisibility(View.GONE);
            llList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_book, menu);
        // The icon shows the layout a tap switches to: the grid icon while the list is shown, the
        // list icon while the grid is shown.
        if (activity.csp.getInt("isShowList") == 0) {
            menu.findItem(R.id.action_grid).setIcon(R.drawable.ic_menu_grid);
        } else {
            menu.findItem(R.id.action_grid).setIcon(R.drawable.ic_menu_list);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_grid) {

            // Flips the preference, the visible layout and the icon together, so the next tap
            // reverses all three. Returning true marks the item as handled.
            if (activity.csp.getInt("isShowList") == 0) {
                item.setIcon(R.drawable.ic_menu_list);
                activity.csp.setInt("isShowList", 1);
                showGrid(true);
            } else {
                item.setIcon(R.drawable.ic_menu_grid);
                activity.csp.setInt("isShowList", 0);
                showGrid(false);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
