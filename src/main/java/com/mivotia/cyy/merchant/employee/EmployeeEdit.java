/*
 * A form screen that either adds a new employee or updates an existing one, depending on whether
 * the launching intent carried an "employeeId" extra. initControl reads the extras, prefills both
 * fields in edit mode and creates the handler. A button click validates the fields, then posts
 * them from a background thread. Each worker leaves its text in the shared rv field and posts a
 * numeric code through sendMsg to MyHandler, which toasts and closes on 0 (add) or 100 (update),
 * or toasts rv on -1.
 */
package com.mivotia.cyy.merchant.employee;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseSubmitActivity;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmployeeEdit extends BaseSubmitActivity {

    EditText et_employeename_employeeedit;
    EditText et_employeetel_employeeedit;
    Button btn_employeeadd_employeeedit;

    /**
     * -1 is the fallback from initControl when the intent has no "employeeId" extra and selects
     * add mode; any other value selects update.
     */
    int employeeId;
    String name;
    String tel;
    /**
     * Echoed back to the server with an update; -1 when the intent supplied none.
     */
    int version;

    MyHandler handler;
    /**
     * Written on worker threads and read on the handler thread: the raw response, then the server
     * "info" or the generic error text that case -1 shows.
     */
    String rv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState, R.layout.employeeedit,
		R.string.empedit);
    }

    /**
     * Name is checked before phone, so with both empty only the name message appears. On failure
     * it sets rv and posts -1 itself, so callers just skip the request.
     */
    private boolean checkEmployeeInfo() {
	boolean rbl = false;
	if (et_employeename_employeeedit.getText().length() == 0) {
	    rv = getString(R.string.empnamenull);
	    sendMsg(-1);
	} else if (et_employeetel_employeeedit.getText().length() == 0) {
	    rv = getString(R.string.telnull);
	    sendMsg(-1);
	} else {
	    rbl = true;
	}
	return rbl;
    }

    /**
     * Validation runs on the caller's thread, while the POST and JSON parsing run on a new thread.
     * The result reaches the UI only through sendMsg, and a success code 0 maps to the add-success
     * toast.
     */
    private void addEmployee() {

	if (checkEmployeeInfo()) {
	    Thread tr = new Thread() {
		public void run() {
		    String url = getResources().getString(R.string.interfacebase)
			    + "addEmployee";
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("name", et_employeename_employeeedit.getText()
			    .toString());
		    params.put("tel", et_employeetel_employeeedit.getText()
			    .toString());

		    try {
			rv = RequestByHttpPost.doPost(params, url,
				EmployeeEdit.this);
			JSONObject jso = new JSONObject(rv);
			// For a non-zero code, the server's "info" replaces rv and -1 shows it.
			if (jso.getInt("code") != 0) {
			    rv = jso.getString("info");
			    sendMsg(-1);
			} else {
			    sendMsg(jso.getInt("code"));
			}

		    } catch (Exception e) {
			e.printStackTrace();
			rv = getString(R.string.error);
			sendMsg(-1);
		    }
		}
	    };
	    tr.start();
	}
    }

    /**
     * Same flow as addEmployee but also sends the intent's employeeId and version as decimal
     * strings.
     */
    private void updateEmployee() {

	if (checkEmployeeInfo()) {
	    Thread tr = new Thread() {
		public void run() {
		    String url = getResources().getString(R.string.interfacebase)
			    + "updateEmployee";
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("employeeId", employeeId + "");
		    params.put("name", et_employeename_employeeedit.getText()
			    .toString());
		    params.put("tel", et_employeetel_employeeedit.getText()
			    .toString());
		    params.put("version", version + "");
		    try {
			rv = RequestByHttpPost.doPost(params, url,
				EmployeeEdit.this);
			JSONObject jso = new JSONObject(rv);

			// update results are offset by 100 to tell them apart from add results; a non-zero
			// code shows the server's "info" through -1
			if (jso.getInt("code") != 0) {
			    rv = jso.getString("info");
			    sendMsg(-1);
			} else {
			    sendMsg(jso.getInt("code") + 100);
			}

		    } catch (Exception e) {
			e.printStackTrace();
			rv = getString(R.string.error);
			sendMsg(-1);
		    }
		}
	    };
	    tr.start();
	}
    }

    /**
     * The handler was created without a looper argument in initControl, so handleMessage runs on
     * that thread's looper whichever thread calls this.
     */
    private void sendMsg(int flag) {
	Message msg = new Message();
	msg.what = flag;
	handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
	super.onClick(v);

	switch (v.getId()) {
	case R.id.btn_employeeadd_employeeedit:
	    if (employeeId == -1) {
		addEmployee();
	    } else {
		updateEmployee();
	    }
	    break;
	default:
	    break;
	}

    }

    @Override
    public void initControl() {
	et_employeename_employeeedit = (EditText) findViewById(R.id.et_employeename_employeeedit);

	PublicComm.setValNameET(et_employeename_employeeedit);

	et_employeetel_employeeedit = (EditText) findViewById(R.id.et_employeetel_employeeedit);
	btn_employeeadd_employeeedit = (Button) findViewById(R.id.btn_employeeadd_employeeedit);
	btn_employeeadd_employeeedit.setOnClickListener(this);

	// A list row passes all four extras, while the add button passes none, which leaves employeeId
	// and version at -1 and name and tel null.
	employeeId = getIntent().getIntExtra("employeeId", -1);
	name = getIntent().getStringExtra("name");
	tel = getIntent().getStringExtra("tel");
	version = getIntent().getIntExtra("version", -1);
	if (employeeId != -1) {
	    et_employeename_employeeedit.setText(name);
	    et_employeetel_employeeedit.setText(tel);
	}
	handler = new MyHandler();

    }

    /**
     * Only 0, -1 and 100 are ever posted by this class, and any other value falls through the
     * switch with no effect.
     */
    class MyHandler extends Handler {
	public void handleMessage(Message msg) {
	    if (!Thread.currentThread().isInterrupted()) {

		switch (msg.what) {
		case 0:
		    ToastUtil.show(EmployeeEdit.this,
			    getString(R.string.addsuc));
		    // Returning to EmployeeList triggers its onResume, which reloads the list so the
		    // change shows.
		    finish();
		    break;
		case -1:
		    ToastUtil.show(EmployeeEdit.this, rv);
		    break;
		case 100:
		    ToastUtil.show(EmployeeEdit.this,
			    getString(R.string.updatesuc));
		    finish();
		    break;
		}
	    }
	    super.handleMessage(msg);
	}
    }
}
