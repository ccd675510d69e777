/*
 * Shows each data entry as a checkbox, labelled from its name and checked according to its show
 * flag. Taps are reported to an OnCheckData listener with the entity and the new checked state.
 * Cells reuse a ViewHolder kept in the view's tag.
 */
package com.jaltanex.multibible.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.entity.DataNameEntity;
import com.jaltanex.multibible.utils.Constants;

import java.util.ArrayList;

public class GridDataAdapter extends BaseAdapter {
	private ArrayList<DataNameEntity> datas;
	private LayoutInflater l_inflater;
	OnCheckData onCheckData;

	public GridDataAdapter(Context context, ArrayList<DataNameEntity> datas) {
		this.datas = datas;
		l_inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		final DataNameEntity dataName = datas.get(i);

		// Final so the click listener below can read this row's checkbox.
		final ViewHolder holder;
		if (view == null) {
			view = l_inflater.inflate(R.layout.item_data, null);
			holder = new ViewHolder();
			holder.chkData = (CheckBox) view.findViewById(R.id.chk_data);
			if(Constants.NIGHT_MODE == 0){
				holder.chkData.setTextColor(Color.BLACK);
			}else{
				holder.chkData.setTextColor(Color.WHITE);
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// For example, "a_b_kjv.txt" gives start 4 and end 7, so the label is "kjv". A name with
		// no '_' starts at 0, and a name with no '.' runs to the end.
		String name = dataName.getName();
		// Label is the part after the last '_' and before the extension
		holder.chkData.setText(name.substring(name.lastIndexOf("_") + 1, (name.lastIndexOf(".") == -1) ? name.length():name.lastIndexOf(".")));
		// Both branches are needed because a recycled checkbox keeps the state of its previous
		// entry.
		if(dataName.isShow()){
			holder.chkData.setChecked(true);
		}else{
			holder.chkData.setChecked(false);
		}
		// The CheckBox has already toggled when onClick runs, so isChecked() is the state after
		// the tap.
		holder.chkData.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(onCheckData!= null){
					onCheckData.OnCheck(dataName, holder.chkData.isChecked());
				}
			}
		});

		return view;
	}

	private class ViewHolder {
		CheckBox chkData;
	}
	
	public void setOnCheckData(OnCheckData onCheckData){
		this.onCheckData = onCheckData;
	}
	
	/**
	 * Receives the tapped entity and its checked state after the tap.
	 */
	public interface OnCheckData{
		public void OnCheck(DataNameEntity entity, boolean checked);
	}
}
