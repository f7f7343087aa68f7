/*
 * Adapts a JSONArray of orders into list rows inflated from orderlistitem, with one row per array
 * element. getView reuses rows through a ViewHolder stored as the view tag and fills the text
 * fields from each order's keys. It makes the phone field dial the customer, and shows the
 * complete action only when the status equals the cwostas string resource. Tapping complete sends
 * the order's orderId and version, with tag 101, to sendMsg on the context, so the context must be
 * an OrderList or the cast fails.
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

public class WaitPayOrderListAdapter extends BaseAdapter {
	Context context;
	JSONArray jarr;
	LayoutInflater inflater;
	/**
	 * Request tag handed to OrderList.sendMsg with every completion request.
	 */
	int carWashFinishTAG = 101;
	/**
	 * Holds a row's TextViews so that findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		TextView tv_ordercode_orderlistitem, tv_cname_orderlistitem,
				tv_carnumber_orderlistitem, tv_ordertime_orderlistitem,
				tv_tel_orderlistitem, tv_cmlt_orderlistitem;
	}

	public WaitPayOrderListAdapter(Context context, JSONArray jarr) {
		this.context = context;
		this.jarr = jarr;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count is the array length, so jarr must not be null.
		return jarr.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null, after printing the stack trace, when the element at position is not a
		// JSONObject.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int nowpsi = position;
		ViewHolder viewHolder = null;
		// New rows are inflated and their views looked up once; recycled rows take the holder
		// saved in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.orderlistitem, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_ordercode_orderlistitem = (TextView) convertView
					.findViewById(R.id.tv_ordercode_orderlistitem);
			viewHolder.tv_cname_orderlistitem = (TextView) convertView
					.findViewById(R.id.tv_cname_orderlistitem);
			viewHolder.tv_carnumber_orderlistitem = (TextView) convertView
					.findViewById(R.id.tv_carnumber_orderlistitem);
			viewHolder.tv_ordertime_orderlistitem = (TextView) convertView
					.findViewById(R.id.tv_ordertime_orderlistitem);
			viewHolder.tv_tel_orderlistitem = (TextView) convertView
					.findViewById(R.id.tv_tel_orderlistitem);
			viewHolder.tv_cmlt_orderlistitem = (TextView) convertView
					.findViewById(R.id.tv_cmlt_orderlistitem);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A missing key throws and skips every later binding in this block, so a recycled row
		// keeps those fields from its previous order.
		try {
			viewHolder.tv_ordercode_orderlistitem.setText(jarr
					.getJSONObject(position).getString("orderNo"));
			viewHolder.tv_cname_orderlistitem.setText(jarr.getJSONObject(
					position).getString("customerName"));

			viewHolder.tv_ordertime_orderlistitem.setText(jarr.getJSONObject(
					position).getString("created"));
			viewHolder.tv_carnumber_orderlistitem.setText(jarr.getJSONObject(
					position).getString("carLicensePlate"));
			final String customerTel = jarr.getJSONObject(position).getString(
					"customerTel");
			// The listener is replaced on each bind so that a recycled row dials the current
			// order's number.
			viewHolder.tv_tel_orderlistitem
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PublicComm.makePhoneCall(context, customerTel);
						}
					});
			String status = jarr.getJSONObject(position).getString("status");
			// Only orders in the car-wash status get the "complete" action
			if (status.equals(context.getString(R.string.cwostas))) {
				viewHolder.tv_cmlt_orderlistitem.setVisibility(View.VISIBLE);
				viewHolder.tv_cmlt_orderlistitem
						.setOnClickListener(new View.OnClickListener() {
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
				// Reset on every bind because a recycled row may still show the button from an
				// earlier order.
				viewHolder.tv_cmlt_orderlistitem.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * For example, {"orderId":7,"version":3} gives params {orderId=7, version=3}. If either key is
	 * missing, the map lacks it but the request is still sent.
	 */
	private void carWashFinish(JSONObject jobj_tmp) {
		Map<String, Integer> params = new HashMap<String, Integer>();
		try {
			params.put("orderId", jobj_tmp.getInt("orderId"));
			params.put("version", jobj_tmp.getInt("version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((OrderList) context).sendMsg(carWashFinishTAG, params);
	}
}
