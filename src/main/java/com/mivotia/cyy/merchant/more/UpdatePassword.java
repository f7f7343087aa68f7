/*
 * Changes the merchant's login password. The three fields are checked on a worker thread in a
 * fixed order. Only when all checks pass are both passwords MD5-hashed, lowercased and posted
 * together with the merchant id and the record version received from More. Each outcome posts a
 * code to MyHandler with its text in rv: -100 for a local or network failure, otherwise the
 * server's code.
 */
package com.mivotia.cyy.merchant.more;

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

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassword extends BaseSubmitActivity {
	EditText et_oldpwd_upwd, et_newpwd_upwd, et_newpwdrepeat_upwd;
	Button btn_douppwd_upwd;
	MyHandler handler;
	String rv;
	/**
	 * Supplied by More from the merchantDetail reply; -1 when the extra is absent.
	 */
	int version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.updatepassword, R.string.updatepwd);
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_douppwd_upwd: // 修改密码
			updateMercPassword();
			break;
		}
	}

	private void updateMercPassword() {
		// The field texts are read on the UI thread before the worker starts, and the thread uses
		// only these final copies.
		final String oldpwd = et_oldpwd_upwd.getText().toString();
		final String newpwd = et_newpwd_upwd.getText().toString();
		final String newpwdrepeat = et_newpwdrepeat_upwd.getText().toString();
		Thread tr = new Thread() {
			@Override
			public void run() {
				// Only the first failing check is reported, in this order: empty fields, then
				// lengths of 6 to 20, then a mismatched repeat, then old equal to new. For
				// example, a 5-character old password with an empty new field reports the empty
				// new field.
				if (oldpwd.length() == 0) {
					rv = getString(R.string.oldpwdnull);
					sendMsg(-100);
				} else if (newpwd.length() == 0) {
					rv = getString(R.string.newpwdnull);
					sendMsg(-100);
				} else if (newpwdrepeat.length() == 0) {
					rv = getString(R.string.newpwdrptnull);
					sendMsg(-100);
				} else if (oldpwd.length() < 6 || oldpwd.length() > 20) {
					rv = getString(R.string.oldpwdlength);
					sendMsg(-100);
				} else if (newpwd.length() < 6 || newpwd.length() > 20) {
					rv = getString(R.string.newpwdlength);
					sendMsg(-100);
				} else if (newpwdrepeat.length() < 6
						|| newpwdrepeat.length() > 20) {
					rv = getString(R.string.newpwdrptlength);
					sendMsg(-100);
				} else if (!newpwd.equals(newpwdrepeat)) {
					rv = getString(R.string.newrptpwdnotthesame);
					sendMsg(-100);
				} else if (oldpwd.equals(newpwd)) {
					rv = getString(R.string.oldnewepwdthesame);
					sendMsg(-100);
				} else {
					String url = getResources().getString(
							R.string.interfacebase)
							+ "updateMercPassword";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("merchantId", "" + PublicComm.appUserId);
					// Both passwords are sent only as lowercase MD5 hex.
					params.put("oldPassword", PublicComm.stringToMD5(oldpwd)
							.toLowerCase());
					params.put("password", PublicComm.stringToMD5(newpwd)
							.toLowerCase());
					params.put("version", "" + version);
					try {
						rv = RequestByHttpPost.doPost(params, url,
								UpdatePassword.this);
						JSONObject jso = new JSONObject(rv);
						sendMsg(jso.getInt("code"));
					} catch (Exception e) {
						e.printStackTrace();
						// Network and parse failures reuse -100, so they show as a plain toast of
						// the error text.
						rv = getString(R.string.error);
						sendMsg(-100);
					}
				}
			}
		};
		tr.start();
	}

	@Override
	public void initControl() {
		et_oldpwd_upwd = (EditText) findViewById(R.id.et_oldpwd_upwd);
		et_newpwd_upwd = (EditText) findViewById(R.id.et_newpwd_upwd);
		et_newpwdrepeat_upwd = (EditText) findViewById(R.id.et_newpwdrepeat_upwd);
		btn_douppwd_upwd = (Button) findViewById(R.id.btn_douppwd_upwd);
		btn_douppwd_upwd.setOnClickListener(this);
		version = getIntent().getIntExtra("version", -1);
		handler = new MyHandler();
	}

	/**
	 * Code 0 confirms the change and closes the screen; any other server code toasts the info
	 * field of the reply still held in rv.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case -100:
					ToastUtil.show(UpdatePassword.this, rv);
					break;
				case 0:
					ToastUtil.show(UpdatePassword.this, getString(R.string.updatepwdsuc));
					finish();
					break;
				default:
					try {
						JSONObject jso = new JSONObject(rv);
						if (jso != null)
							ToastUtil.show(UpdatePassword.this, jso.getString("info"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
