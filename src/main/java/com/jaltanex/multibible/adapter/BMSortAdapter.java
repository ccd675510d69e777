/*
 * Binds a list of colour ints to menu rows, painting each row's text view with its colour. The
 * value 0 is the "All" entry, drawn white with a label. Recycled rows are reused without a view
 * holder, so the background and text are both set on every bind.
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

import java.util.ArrayList;

public class BMSortAdapter extends BaseAdapter {
    private LayoutInflater l_inflater;
    ArrayList<Integer> listColor;

    public BMSortAdapter(Context context, ArrayList<Integer> listColor) {
        this.listColor = listColor;
        l_inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listColor.size();
    }

    @Override
    public Object getItem(int position) {
        return listColor.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int color = listColor.get(position);

        if (convertView == null) {
            convertView = l_inflater.inflate(R.layout.custome_bm_menuitem,
                    null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tvColor);
        // Zero serves as the "All" marker, so a colour value of 0 is never painted as a colour.
        if (color == 0) {
            tv.setBackgroundColor(Color.WHITE);
            tv.setText("All");
        } else {
            tv.setBackgroundColor(color);
            // The text is cleared because a recycled row may have shown "All".
            tv.setText("");
        }

        return convertView;
    }
}
