/*
 * Supplies book names from a string array to a grid, one text cell per name, reusing cells through
 * a ViewHolder kept in the view's tag. The position serves as the item id.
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

public class GridBookAdapter extends BaseAdapter {
	private String[] books;
	private LayoutInflater l_inflater;

	public GridBookAdapter(Context context, String[] books) {
		this.books = books;
		l_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return books.length;
	}

	@Override
	public Object getItem(int i) {
		return books[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		String book = books[i];

		ViewHolder holder;
		if (view == null) {
			view = l_inflater.inflate(R.layout.item_book, null);
			holder = new ViewHolder();
			holder.tvBook = (TextView) view.findViewById(R.id.tv_book_name);
			// The colour is chosen from Constants.NIGHT_MODE only when a cell is inflated, so
			// recycled cells keep the mode they were created in.
			if(Constants.NIGHT_MODE == 0){
				holder.tvBook.setTextColor(Color.BLACK);
			}else{
				holder.tvBook.setTextColor(Color.WHITE);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.tvBook.setText(book);
		
		return view;
	}

	private class ViewHolder {
		TextView tvBook;
	}
}
