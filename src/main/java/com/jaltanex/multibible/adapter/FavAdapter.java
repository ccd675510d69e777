/*
 * Shows favourite entries as "book - chapter:verse : note" in rows with a delete icon, and
 * forwards delete taps to an OnClickDelete listener set by the host. It binds the same
 * BookMarkEntity data and item_fav layout as BookmarkAdapter, but without per-type background
 * colours.
 */
package com.jaltanex.multibible.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.entity.BookMarkEntity;
import com.jaltanex.multibible.utils.Constants;

import java.util.ArrayList;

public class FavAdapter extends BaseAdapter {
	private String[] books;
	private ArrayList<BookMarkEntity> datas;
	private LayoutInflater l_inflater;
	/**
	 * May be null, in which case taps on the delete icon are ignored.
	 */
	OnClickDelete onClickDelete;

	public FavAdapter(Context context, ArrayList<BookMarkEntity> bookMarks,
			String[] books) {
		this.datas = bookMarks;
		l_inflater = LayoutInflater.from(context);
		this.books = books;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		final BookMarkEntity entity = datas.get(i);

		ViewHolder holder;
		if (view == null) {
			view = l_inflater.inflate(R.layout.item_fav, null);
			holder = new ViewHolder();
			holder.tv = (TextView) view.findViewById(R.id.tv_fav);
			if(Constants.NIGHT_MODE == 0){
				holder.tv.setTextColor(Color.BLACK);
			}else{
				holder.tv.setTextColor(Color.WHITE);
			}
			holder.imgDelete = (ImageView) view.findViewById(R.id.img_dekete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Book ids are 1-based: id 1 gives books[0], ids of 0 or less are clamped to books[0], and
		// ids beyond books.length throw.
		int index = entity.getBookId() - 1;
		if(index < 0){
			index = 0;
		}
		// The " : " separator and the note are always appended; book 1, chapter 2, verse 3 and
		// note "n" give books[0] + " - 2:3 : n".
		String text = books[index] + " - " + entity.getChapterId() + ":"
				+ entity.getVerseId() + " : " + entity.getNote();
		holder.tv.setText(text);
		// Rebound on each call so a recycled row deletes the entity it currently shows.
		holder.imgDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(onClickDelete != null){
					onClickDelete.OnClick(entity);
				}
			}
		});
		return view;
	}
	
	public void setOnClickDelete(OnClickDelete onClickDelete){
		this.onClickDelete = onClickDelete;
	}
		
	public interface OnClickDelete {
		public void OnClick(BookMarkEntity entity);
	}
	
	private class ViewHolder {
		TextView tv;
		ImageView imgDelete;
	}
}
