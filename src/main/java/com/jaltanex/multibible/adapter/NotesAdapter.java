/*
 * Shows each BookMarkEntity as one text line made of book name, chapter:verse and note. Recycled
 * rows are reused through a holder stored in the tag, and the text color is chosen from the
 * night-mode flag when a row is inflated.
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
import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.jaltanex.multibible.utils.Constants;

import java.util.ArrayList;

public class NotesAdapter extends BaseAdapter {

	private LayoutInflater l_inflater;
	private ArrayList<BookMarkEntity> datas;
	private String[] books;
	public NotesAdapter(Context context, ArrayList<BookMarkEntity> datas,String[] books) {
		this.datas = datas;
		l_inflater = LayoutInflater.from(context);
		this.books = books;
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
		final BookMarkEntity data = datas.get(position);
		ViewHolder holder;
		
		if(convertView == null){
			convertView = l_inflater.inflate(R.layout.item_note, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv_fav);
			if(Constants.NIGHT_MODE==0)
				holder.tv.setTextColor(Color.BLACK);
			else
				holder.tv.setTextColor(Color.WHITE);
			convertView.setTag(holder);

		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Book ids are 1-based against the books array, and anything below 1 is clamped to index
		// 0: id 5 reads books[4], and ids 0 and 1 both read books[0].
		int indexOfBook = data.getBookId()-1<0?0:data.getBookId()-1;
		// Produces text such as "Book - 3:16 : note text".
		holder.tv.setText(books[indexOfBook]+" - "+data.getChapterId()+":"+data.getVerseId()+" : "+data.getNote());
		
		return convertView;
	}

	private class ViewHolder{
		TextView tv;
	}
}
