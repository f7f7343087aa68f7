/*
 * Shows the merchant's employees and handles deleting them. onResume clears the list and starts a
 * background fetch whose worker stores the response in rv and posts the server code. On 0,
 * MyHandler parses rv into jarr_employeelist and a new EmployeeListAdapter. A delete confirmed in
 * the adapter's dialog arrives as message 107 carrying employeeId and version. The handler then
 * runs deleteEmployee, whose success posts 200 and re-runs the fetch. Row taps open EmployeeEdit
 * prefilled, and the add button opens it empty.
 */
package com.mivotia.cyy.merchant.employee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseSubmitActivity;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeList extends BaseSubmitActivity {

    ListView lv_employeelist_employeelist;
    Button btn_employeeadd_employeelist;
    /**
     * Row clicks index into this by position, so it must be the same array the current adapter was
     * built from; it is assigned only on the handler thread.
     */
    JSONArray jarr_employeelist;
    MyHandler handler;
    /**
     * Shared between worker threads and the handler: the raw response on success, otherwise the
     * server "info" or the generic error text shown by the default case.
     */
    String rv;

    @Override
    protected void onResume() {
	super.onResume();
	// Clearing the adapter first means no stale row is shown or clickable while the new fetch is
	// in flight.
	lv_employeelist_employeelist.setAdapter(null);
	initEmployeeList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState, R.layout.employeelist,
		R.string.employeelist);
	
    }

    /**
     * The server code is posted unchanged. Code 0 leaves the full body in rv for the handler to
     * parse, codes 1 and 1000 show nothing, and most other codes toast "info" through the default
     * case.
     */
    private void initEmployeeList() {
	Thread tr = new Thread() {
	    public void run() {
		String url = getResources().getString(R.string.interfacebase)
			+ "merchantEmployeeList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("merchantId", PublicComm.appUserId + "");

		try {
		    rv = RequestByHttpPost.doPost(params, url,
			    EmployeeList.this);
		    JSONObject jso = new JSONObject(rv);
		    if (jso.getInt("code") != 0) {
			rv = jso.getString("info");
		    }
		    sendMsg(jso.getInt("code"));
		} catch (Exception e) {
		    e.printStackTrace();
		    rv = getString(R.string.error);
		    sendMsg(-1);
		}
	    }
	};
	tr.start();
    }

    /**
     * Copies each entry into the message's Bundle as an int. It is public so the adapter's confirm
     * dialog can reach it through its context.
     */
    public void sendMsg(int flag, Map<String, Integer> params) {
	Message msg = new Message();

	msg.what = flag;
	Bundle bdl = new Bundle();
	for (Map.Entry<String, Integer> entry : params.entrySet()) {
	    bdl.putInt(entry.getKey(), entry.getValue());
	}
	msg.setData(bdl);
	handler.sendMessage(msg);
    }

    protected void sendMsg(int flag) {
	Message msg = new Message();
	msg.what = flag;
	handler.sendMessage(msg);
    }

    /**
     * params1 rides along on the success message so the ids travel with it; a success code 0
     * becomes 200, which reloads the list.
     */
    private void deleteEmployee(final int employeeId, final int version) {

	Thread tr = new Thread() {
	    public void run() {
		String url = getResources().getString(R.string.interfacebase)
			+ "deleteEmployee";
		Map<String, String> params = new HashMap<String, String>();
		params.put("employeeId", employeeId + "");
		params.put("version", version + "");
		Map<String, Integer> params1 = new HashMap<String, Integer>();
		params1.put("employeeId", employeeId);
		params1.put("version", version);

		try {
		    rv = RequestByHttpPost.doPost(params, url,
			    EmployeeList.this);
		    JSONObject jso = new JSONObject(rv);
		    // On a non-zero code, rv gets the server's info and -1 shows it.
		    if (jso.getInt("code") != 0) {
			rv = jso.getString("info");
			sendMsg(-1);
		    } else {

			// delete results are offset by 200
			sendMsg(jso.getInt("code") + 200, params1);
		    }
		} catch (Exception e) {
		    // Any request or parse failure becomes -1, which the handler's default case toasts.
		    e.printStackTrace();
		    rv = getString(R.string.error);
		    sendMsg(-1);
		}
	    }
	};
	tr.start();
    }

    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	case R.id.btn_employeeadd_employeelist:
	    Intent it_add = new Intent(this, EmployeeEdit.class);
	    startActivity(it_add);
	    break;
	default:
	    break;
	}
    }

    @Override
    public void initControl() {

	lv_employeelist_employeelist = (ListView) findViewById(R.id.lv_employeelist_employeelist);
	btn_employeeadd_employeelist = (Button) findViewById(R.id.btn_employeeadd_employeelist);
	btn_employeeadd_employeelist.setOnClickListener(this);
	// a row opens EmployeeEdit in edit mode with that employee's values
	lv_employeelist_employeelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		Intent it_edit = new Intent(EmployeeList.this, EmployeeEdit.class);
		try {
		    // If a key is missing, the exception is printed and EmployeeEdit still starts with the
		    // extras set so far; without "employeeId" it opens in add mode.
		    JSONObject jobj_tmp = jarr_employeelist.getJSONObject(position);
		    it_edit.putExtra("employeeId", jobj_tmp.getInt("employeeId"));
		    it_edit.putExtra("name", jobj_tmp.getString("name"));
		    it_edit.putExtra("tel", jobj_tmp.getString("tel"));
		    it_edit.putExtra("version", jobj_tmp.getInt("version"));
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		startActivity(it_edit);
	    }
	});

	handler = new MyHandler();

    }

    /**
     * Message sources are 0 from the list fetch, 107 from the adapter dialog and 200 from a
     * successful delete. Any unlisted value, including -1, toasts rv.
     */
    class MyHandler extends Handler {
	public void handleMessage(Message msg) {
	    if (!Thread.currentThread().isInterrupted()) {

		switch (msg.what) {
		case 0:
		    try {
			// rv still holds the raw body here because the fetch worker overwrites it only on
			// non-zero codes. The expected shape is data.list.
			JSONObject json = new JSONObject(rv);
			jarr_employeelist = json.getJSONObject("data")
				.getJSONArray("list");
			EmployeeListAdapter ead = new EmployeeListAdapter(
				EmployeeList.this, jarr_employeelist);
			lv_employeelist_employeelist.setAdapter(ead);
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		    break;
		case 107:
		    // delete confirmed in the list adapter's dialog
		    Bundle bdl = msg.getData();
		    // Bundle.getInt yields 0 for an absent key.
		    int employeeId = bdl.getInt("employeeId");
		    int version = bdl.getInt("version");
		    deleteEmployee(employeeId, version);

		    break;
		case 200:
		    initEmployeeList();
		    break;
		// Codes 1000 and 1 are consumed silently, without a toast.
		case 1000:
		    break;
		case 1:

		    break;
		default:
		    ToastUtil.show(EmployeeList.this, rv);
		    break;
		}
		super.handleMessage(msg);
	    }
	}
    }
}
