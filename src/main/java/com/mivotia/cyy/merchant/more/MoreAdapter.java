/*
 * Adapts a fixed array of MoreEntity items to rows of the moreitem layout. Each row has an icon, a
 * title and an arrow that is shown only for entries that lead on.
 */
package com.mivotia.cyy.merchant.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.entity.MoreEntity;

/**
 * "更多"页面列表适配器
 */
public class MoreAdapter extends BaseAdapter {
	LayoutInflater inflater;
	MoreEntity[] entities;

	public MoreAdapter(Context context, MoreEntity[] entities) {
		this.entities = entities;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return entities.length;
	}

	@Override
	public MoreEntity getItem(int position) {
		return entities[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is recycled; with a null parent, the layout root's
		// layout_ attributes are ignored.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.moreitem, null);
		}
		// Each call sets the icon, title and arrow, since a recycled row still shows the previous
		// entry.
		MoreEntity entity = entities[position];
		((ImageView) convertView.findViewById(R.id.iv_icon_moreitem)).setImageResource(entity.getDrawableId());
		((TextView) convertView.findViewById(R.id.tv_title_moreitem)).setText(entity.getMoreTitle());
		// INVISIBLE keeps the arrow's space in the row, unlike GONE.
		convertView.findViewById(R.id.tv_next_moreitem).setVisibility(entity.isNext() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
