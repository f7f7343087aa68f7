/*
 * Adapts a JSON array to list rows, showing one string field of each object as the row title. The
 * keys to read come from the constructor, so the same adapter serves any array whose objects carry
 * those two keys.
 */
package com.mivotia.cyy.merchant.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;

import org.json.JSONArray;
import org.json.JSONException;

public class WeekSelecterAdapter extends BaseAdapter {

	Context context;
	JSONArray jarr;
	String itemCm,itemNo;
	LayoutInflater inflater;
	public WeekSelecterAdapter(Context context,JSONArray jarr,String itemCm,String itemNo){
		this.context = context;
		this.jarr=jarr;
		this.itemCm=itemCm; 
		this.itemNo=itemNo;
		inflater= LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return jarr.length();
	}

	@Override
	public String getItem(int position) {
		// Returns an empty string for every position; row data is read straight from jarr in
		// getView.
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.cityselecteritem, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_csitem_title=(TextView) view.findViewById(R.id.tv_csitem_title);
		viewHolder.tv_csitem_value=(TextView) view.findViewById(R.id.tv_csitem_value);
		viewHolder.iv_csitem_next=(ImageView) view.findViewById(R.id.iv_csitem_next);
		
		String itemCmvalue = "";
		String itemNovalue = "";
		try {
			// If a key is missing, the JSONException is caught and printed, and any value not yet
			// read stays empty. So a missing itemNo still shows the title.
			itemCmvalue=jarr.getJSONObject(position).getString(itemCm);
			itemNovalue=jarr.getJSONObject(position).getString(itemNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		viewHolder.tv_csitem_title.setText(itemCmvalue);
		viewHolder.tv_csitem_value.setVisibility(View.GONE);
		viewHolder.tv_csitem_value.setText(itemNovalue);
		viewHolder.iv_csitem_next.setVisibility(View.GONE);
		return view;
	}

	
	public class ViewHolder{
		TextView tv_csitem_title;
		TextView tv_csitem_value;
		ImageView iv_csitem_next;
	}
}
