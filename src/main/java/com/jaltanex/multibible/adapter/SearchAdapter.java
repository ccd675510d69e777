/*
 * Lists search entities as checkboxes and reports taps to a registered OnClickCheckBox listener
 * without changing the entities itself. Each bind sets the label and checked state from the
 * entity. It also installs a click handler that passes the listener the opposite of the stored
 * state.
 */
package com.jaltanex.multibible.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.entity.SearchEntity;
import com.jaltanex.multibible.utils.Constants;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
	OnClickCheckBox onClickCheckBox;

	public interface OnClickCheckBox {
		public void OnClickCheck(SearchEntity p, boolean isCheck);
	}

	private LayoutInflater l_inflater;

	private ArrayList<SearchEntity> datas;

	public SearchAdapter(Context context, ArrayList<SearchEntity> datas) {
		this.datas = datas;
		l_inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SearchEntity data = datas.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = l_inflater.inflate(R.layout.item_search, null);
			holder = new ViewHolder();
			holder.chk = (CheckBox) convertView
					.findViewById(R.id.chk_search_item);
			if(Constants.NIGHT_MODE==0)
				holder.chk.setTextColor(Color.BLACK);
			else
				holder.chk.setTextColor(Color.WHITE);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.chk.setText(data.getName());
		// Reapplied from the entity on each bind, because a recycled CheckBox keeps the state left
		// by its previous row or by a tap.
		holder.chk.setChecked(data.isChecked());
		// A fresh listener is attached on every bind so it captures the entity this recycled view
		// now shows.
		holder.chk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The choice uses the entity's stored flag, not the CheckBox, which has already
				// toggled itself: a checked entity yields false, an unchecked one true. With no
				// listener set, nothing happens.
				if (data.isChecked()) {
					if (onClickCheckBox != null) {
						onClickCheckBox.OnClickCheck(data, false);
					}
				} else {
					if (onClickCheckBox != null) {
						onClickCheckBox.OnClickCheck(data, true);
					}
				}
			}
		});

		return convertView;
	}

	public void setOnClickCheckBox(OnClickCheckBox l) {
		onClickCheckBox = l;
	}

	private class ViewHolder {
		CheckBox chk;
	}
}
