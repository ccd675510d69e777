/*
 * Shows each search hit as one colored line of version label, book name, chapter:verse and verse
 * text. Span offsets are derived from the lengths of those parts. The first case-insensitive match
 * of the search term is highlighted, and setsSearch changes the term used by later binds.
 */
package com.jaltanex.multibible.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.VerseEntity;
import com.jaltanex.multibible.utils.Constants;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater l_inflater;

    private ArrayList<VerseEntity> datas;
    private String[] books;
    private String sSearch;
    private Context mContext;

    public SearchResultAdapter(Context context, ArrayList<VerseEntity> datas, String[] books, String s) {
        this.datas = datas;
        l_inflater = LayoutInflater.from(context);
        this.books = books;
        sSearch = s;
        mContext = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int arg0) {
        return datas.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VerseEntity data = datas.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = l_inflater.inflate(R.layout.item_verse_search, null);
            holder = new ViewHolder();
            holder.tvVerse = (TextView) convertView.findViewById(R.id.tv_verse);
            if (Constants.NIGHT_MODE == 0)
                holder.tvVerse.setTextColor(Color.BLACK);
            else
                holder.tvVerse.setTextColor(Color.WHITE);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        String book = "";
        // A book id outside the array leaves the name empty instead of failing; the blue span then
        // has zero length and the text has two spaces in a row.
        try {
            book = books[data.getBookId() - 1];
        } catch (Exception e) {
        }
        String chapten = data.getChapterId() + ":" + data.getVerseId();
        String text = data.getVersion() + " " + book + " " + chapten + " " + data.getVerse();
        SpannableString ss = new SpannableString(text);
        // Trace with version "ABC", book "Book" and "3:16": the text is "ABC Book 3:16 ...", red
        // covers 0..3, blue 4..8 and orange 9..13, each start skipping one separating space.
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, data.getVersion().length(), 0);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), data.getVersion().length() + 1, data.getVersion().length() + 1 + book.length(), 0);
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bm_orange)), data.getVersion().length() + 1 + book.length() + 1, data.getVersion().length() + 1 + book.length() + chapten.length() + 1, 0);

        // Only the first occurrence is marked; if the term is absent pos is -1 and no highlight is
        // added, and an empty term matches at 0 with a zero-length span.
        int pos = text.toLowerCase().indexOf(sSearch.toLowerCase());
        if (pos >= 0) {
            ss.setSpan(new ForegroundColorSpan(Color.MAGENTA), pos, pos + sSearch.length(), 0);

        }
        holder.tvVerse.setText(ss, TextView.BufferType.SPANNABLE);

        return convertView;
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their highlight until
     * the list redraws them.
     */
    public void setsSearch(String ss) {
        sSearch = ss;
    }

    private class ViewHolder {
        TextView tvVerse;
    }
}
