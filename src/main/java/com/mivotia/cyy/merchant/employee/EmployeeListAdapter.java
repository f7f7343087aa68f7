/*
 * Binds each employee JSON object to a freshly inflated row showing the name, the phone, the car
 * being served and the count of waiting cars, plus a delete control. An employee with an empty
 * servingList gets a clickable delete that opens a confirmation dialog. On confirm, the dialog
 * reads employeeId and version from the same array element and passes them to the host through
 * sendMsg(107, ...), so the context must be an EmployeeList. Busy employees get the control greyed
 * out.
 */
package com.mivotia.cyy.merchant.employee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;

    /**
     * The same array object EmployeeList holds in jarr_employeelist, so adapter positions and
     * row-click positions refer to the same elements.
     */
    JSONArray jarr;

    public EmployeeListAdapter(Context context, JSONArray jarr) {

	this.context = context;
	this.jarr = jarr;
	inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
	return jarr.length();
    }

    /**
     * Returns null, after printing the exception, when the element at position is not a JSON
     * object.
     */
    @Override
    public JSONObject getItem(int position) {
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

    /**
     * Built anew on every getView call and never attached to the row, because each call inflates a
     * new view and ignores convertView.
     */
    public class ViewHolder {
	TextView tv_empname_elistitem;
	TextView tv_carno_elistitem;
	TextView tv_waitservice_elistitem;
	TextView tv_tel_elistitem;
	TextView tv_edit_elistitem;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	final int nowpsi = position;
	View view = inflater.inflate(R.layout.employeelistitem, null);
	ViewHolder viewHolder = new ViewHolder();
	
	    viewHolder.tv_empname_elistitem = (TextView) view
		    .findViewById(R.id.tv_empname_elistitem);
	    viewHolder.tv_carno_elistitem = (TextView) view
		    .findViewById(R.id.tv_carno_elistitem);
	    viewHolder.tv_waitservice_elistitem = (TextView) view
		    .findViewById(R.id.tv_waitservice_elistitem);
	    viewHolder.tv_tel_elistitem = (TextView) view
		    .findViewById(R.id.tv_tel_elistitem);

	    viewHolder.tv_edit_elistitem = (TextView) view
		    .findViewById(R.id.tv_edit_elistitem);

	// A missing key stops binding at that point, and views not yet set keep their layout defaults.
	try {
	    viewHolder.tv_empname_elistitem.setText(jarr.getJSONObject(
		    position).getString("name"));
	    JSONArray jarr_tmp = jarr.getJSONObject(position).getJSONArray(
		    "servingList");

	    // Entry 0 is shown as the car being served now, and the remaining entries count as
	    // waiting.
	    int servingListCount = jarr_tmp.length();

	    viewHolder.tv_tel_elistitem.setText(jarr.getJSONObject(position)
		    .getString("tel"));

	    // With an empty list, the row shows the "free" text, 0 waiting and an active delete
	    // control.
	    if (servingListCount == 0) {

		viewHolder.tv_carno_elistitem.setText(context
			.getString(R.string.free));

		viewHolder.tv_waitservice_elistitem.setText(servingListCount
			+ "");

		viewHolder.tv_edit_elistitem.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			dialog(nowpsi);
		    }

		});
	    } else {
		// employee is busy: show the current car and disable deleting
		viewHolder.tv_carno_elistitem.setText(jarr_tmp.getJSONObject(0)
			.getString("carLicensePlate"));

		// For example, three entries show entry 0's plate and "2" waiting.
		viewHolder.tv_waitservice_elistitem
			.setText((servingListCount - 1) + "");

		// Deleting a busy employee is blocked by greying the text and background and removing the
		// click listener.
		viewHolder.tv_edit_elistitem.setClickable(false);
		viewHolder.tv_edit_elistitem.setTextColor(context
			.getResources().getColor(R.color.buttondisablecolor));
		viewHolder.tv_edit_elistitem
			.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.yuanbian_gray));
		viewHolder.tv_edit_elistitem.setOnClickListener(null);

	    }

	} catch (JSONException e) {
	    e.printStackTrace();
	}

	return view;
    }

    /**
     * employeeId and version are read from jarr when the user confirms, not when the dialog opens.
     * The context cast assumes the adapter was built by EmployeeList.
     */
    protected void dialog(final int nowpsi) {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	builder.setIcon(android.R.drawable.ic_dialog_alert);
	builder.setTitle(context.getString(R.string.confirmdelete));
	builder.setPositiveButton(R.string.confirm,
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {

			Map<String, Integer> params = new HashMap<String, Integer>();
			try {
		        params.put("employeeId", jarr.getJSONObject(nowpsi)
		        	.getInt("employeeId"));
		            params.put("version", jarr.getJSONObject(nowpsi)
		        	.getInt("version"));
		        } catch (JSONException e) {
			    e.printStackTrace();
			}
			((EmployeeList) context).sendMsg(
				107,params);

		    }
		});
	builder.setNegativeButton(R.string.cancel,
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
			// Cancelling sends nothing, so the employee list stays unchanged.
			dialog.dismiss();

		    }
		});
	builder.create().show();
    }
}
