/*
 * Lists Bible versions with a status icon and label chosen from each entry's downloaded and update
 * flags, and forwards clicks to an OnClickDownload listener set by the host. Tapping the icon can
 * download, update or delete; tapping the row can only download or update. Rows are recycled
 * through a ViewHolder stored in the view's tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltanex.HolyBibleMulti.R;
import com.jaltanex.multibible.data.entity.DataListEntity;
import com.jaltanex.multibible.utils.Constants;

import java.util.ArrayList;

public class BiblesVersionAdapter extends BaseAdapter {
	private LayoutInflater l_inflater;
	Context mContext;
	ArrayList<DataListEntity> datas;
	/**
	 * May be null, in which case both icon and row taps are ignored.
	 */
	OnClickDownload onClickDownload;

	public BiblesVersionAdapter(Context context, ArrayList<DataListEntity> datas) {
		this.mContext = context;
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
		final DataListEntity entity = datas.get(i);

		ViewHolder holder;
		if (view == null) {
			view = l_inflater.inflate(R.layout.item_bible_version, null);
			holder = new ViewHolder();
			holder.root = (LinearLayout) view.findViewById(R.id.root_version);
			holder.tvName = (TextView) view.findViewById(R.id.tv_bible_name);
			// Text colour is fixed when a row is inflated, so a change in Constants.NIGHT_MODE
			// reaches only rows inflated afterwards.
			if (Constants.NIGHT_MODE == 0) {
				holder.tvName.setTextColor(Color.BLACK);
			} else {
				holder.tvName.setTextColor(Color.WHITE);
			}
			holder.img = (ImageView) view.findViewById(R.id.img_status);
			holder.tvStatus = (TextView) view.findViewById(R.id.tv_status);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Three states: not downloaded shows download, downloaded shows delete, and downloaded
		// with an update overrides that with upgrade.
		if (entity.isDownloaded()) {
			holder.img.setImageResource(R.drawable.ic_delete);
			holder.tvStatus.setText(R.string.text_delete);

			if (entity.isUpdate()) {
				holder.img.setImageResource(R.drawable.ic_icon_upgrade);
				holder.tvStatus.setText(R.string.update);
			}
		} else {
			holder.img.setImageResource(R.drawable.ic_file_download);
			holder.tvStatus.setText(R.string.download);
		}
		// Listeners are replaced on every bind so a recycled row acts on its current entity, not
		// the one it first showed.
		holder.img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onClickDownload != null) {
					if (entity.isDownloaded()) {
						if (entity.isUpdate()) {
							onClickDownload.OnUpdate(entity);
						} else {
							onClickDownload.OnDelete(entity);
						}
					} else {
						onClickDownload.OnDownload(entity);
					}
				}
			}
		});
		holder.tvName.setText(entity.getName() + " - " + entity.getFullName());
		// Unlike the icon, a row tap on a downloaded entry without an update does nothing, so
		// delete is reachable only through the icon.
		holder.root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onClickDownload != null) {
					if (entity.isDownloaded()) {
						if (entity.isUpdate()) {
							onClickDownload.OnUpdate(entity);
						}
					} else {
						onClickDownload.OnDownload(entity);
					}
				}
			}
		});
		return view;
	}

	private class ViewHolder {
		TextView tvName;
		ImageView img;
		TextView tvStatus;
		LinearLayout root;
	}

	public void setOnClickDownload(OnClickDownload onClickDownload) {
		this.onClickDownload = onClickDownload;
	}

	/**
	 * Implemented by the host to act on the entity chosen in a row.
	 */
	public interface OnClickDownload {
		public void OnDownload(DataListEntity entity);

		public void OnUpdate(DataListEntity entity);

		public void OnDelete(DataListEntity entity);
	}

}
