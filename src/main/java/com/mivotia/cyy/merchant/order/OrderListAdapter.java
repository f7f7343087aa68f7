/*
 * Binds each JSON order object of the array to a row of orderlistitem, showing the order number,
 * the customer name, the car plate and the time field named by timeTAG. Tapping the phone view
 * dials customerTel through PublicComm. When the row's status equals the string resource cwostas,
 * a finish button is shown, and its click sends message 101 with orderId and version to the
 * hosting activity. The context must be an OrderList, because carWashFinish casts it to that type.
 */
package com.mivotia.cyy.merchant.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.PublicComm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	JSONArray jarr;
	/**
	 * Key of the JSON field shown in the time column. OrderList passes "created".
	 */
	String timeTAG;
	/**
	 * Message code that OrderList's handler treats as a request to confirm a finish.
	 */
	int carWashFinishTAG = 101;
	
	
	public OrderListAdapter(Context context,JSONArray jarr,String timeTAG) {
		super();
		this.context = context;
		this.jarr = jarr;
		this.timeTAG = timeTAG;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return jarr.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// After logging, it returns null when the position does not hold a JSON object.
		JSONObject obj = null;
		try {
			obj = jarr.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class  ViewHolder {
		TextView tv_ordercode_orderlistitem;
		TextView tv_cname_orderlistitem;
		TextView tv_carnumber_orderlistitem;
		TextView tv_ordertime_orderlistitem;
		TextView tv_tel_orderlistitem;
		TextView tv_cmlt_orderlistitem;  //完成
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int nowpsi = position;
		final ViewHolder viewHolder;
		final String customerTel;
		String status;
        // A view is inflated and its holder filled only when no recycled view is given. A recycled
        // view carries its holder as the tag set at the end of this method.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.orderlistitem,null);
            viewHolder = new ViewHolder();
            viewHolder.tv_ordercode_orderlistitem = (TextView)convertView.findViewById(R.id.tv_ordercode_orderlistitem);
            viewHolder.tv_cname_orderlistitem = (TextView)convertView.findViewById(R.id.tv_cname_orderlistitem);
            viewHolder.tv_carnumber_orderlistitem = (TextView)convertView.findViewById(R.id.tv_carnumber_orderlistitem);
            viewHolder.tv_ordertime_orderlistitem = (TextView)convertView.findViewById(R.id.tv_ordertime_orderlistitem);
            viewHolder.tv_tel_orderlistitem = (TextView)convertView.findViewById(R.id.tv_tel_orderlistitem);
            viewHolder.tv_cmlt_orderlistitem = (TextView)convertView.findViewById(R.id.tv_cmlt_orderlistitem);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        try {
        	viewHolder.tv_ordercode_orderlistitem.setText(jarr.getJSONObject(position).getString("orderNo"));
            viewHolder.tv_cname_orderlistitem.setText(jarr.getJSONObject(position).getString("customerName"));
            viewHolder.tv_ordertime_orderlistitem.setText(jarr.getJSONObject(position).getString(timeTAG));
            viewHolder.tv_carnumber_orderlistitem.setText(jarr.getJSONObject(position).getString("carLicensePlate"));
			customerTel = jarr.getJSONObject(position).getString("customerTel");
			// The listener is set again on every bind, because a recycled row may have shown a
			// different customer.
			viewHolder.tv_tel_orderlistitem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublicComm.makePhoneCall(context,customerTel);
				}
			});
			
			status = jarr.getJSONObject(position).getString("status");
			// Visibility is set in both branches so that a recycled row never keeps the button
			// from a different order.
			if(status.equals(context.getString(R.string.cwostas))){
				//如果是待洗车状态则显示洗车完成按钮
				viewHolder.tv_cmlt_orderlistitem.setVisibility(View.VISIBLE);
				viewHolder.tv_cmlt_orderlistitem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							carWashFinish(jarr.getJSONObject(nowpsi));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				viewHolder.tv_cmlt_orderlistitem.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        convertView.setTag(viewHolder);
		return convertView;
	}
	
	/**
	 * If either field is missing, its key is left out of the map, and OrderList's bundle.getInt
	 * then reads 0 for it. The context is cast to OrderList to reach its public sendMsg.
	 */
	private void carWashFinish(JSONObject jobj_tmp) {
		Map<String,Integer> params = new HashMap<String, Integer>();
		try {
			params.put("orderId", jobj_tmp.getInt("orderId"));
			params.put("version", jobj_tmp.getInt("version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((OrderList)context).sendMsg(carWashFinishTAG,params);
	}
	

}
