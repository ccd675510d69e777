/*
 * Feeds a list view with one row per string in the given array. Row views are reused through a
 * holder stored in the view's tag, so each bind only replaces the text. The text color is fixed
 * from the global night-mode flag when a row is first inflated.
 */
package com.jaltanex.multibible.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.utils.Constants;

public class ListBookAdapter extends BaseAdapter {
    private String[] books;
    private LayoutInflater l_inflater;

    public ListBookAdapter(Context context, String[] books) {
        this.books = books;
        l_inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return books.length;
    }

    public Object getItem(int position) {
        return books[position];
    }

    public long getItemId(int position) {
        // The array position doubles as the id, so ids stay meaningful only while the array is
        // unchanged.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String data = books[position];
        if (convertView == null) {
            convertView = l_inflater.inflate(R.layout.item_book_list, null);
            holder = new ViewHolder();
            holder.tvBook = (TextView) convertView
                    .findViewById(R.id.tv_book_name);
            // The color is chosen only at inflation, so a recycled row keeps the color picked for
            // the flag value at that time.
            if(Constants.NIGHT_MODE==0)
                holder.tvBook.setTextColor(Color.BLACK);
            else
                holder.tvBook.setTextColor(Color.WHITE);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvBook.setText(data);
        return convertView;
    }

    private class ViewHolder {
        TextView tvBook;
    }
}
