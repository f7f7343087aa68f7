/*
 * Base screen that adds each instance to the shared PublicComm.la list, sets its layout and then
 * calls the subclass hook initControl. Work on other threads calls sendProgress to post a message
 * to the handler. The handler runs on the thread that built the activity, which is the main
 * thread. It opens or closes a progress dialog kept in param under a uuid string, or shows an
 * error toast.
 */
package com.mivotia.cyy.merchant.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.mivotia.cyy.merchant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
	/**
	 * Created along with the instance, so it is bound to the creating thread's looper and handles
	 * messages sent from any thread there.
	 */
	BaseHandler handler = new BaseHandler();
	/**
	 * Flag 100 adds an entry and flag 101 removes it.
	 */
	Map<String, ProgressDialog> param = new HashMap<String, ProgressDialog>();

	protected void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
	};

	protected void onCreate(Bundle savedInstanceState, int layouts) {
		super.onCreate(savedInstanceState);
		if (PublicComm.la == null) {
			PublicComm.la = new ArrayList<Activity>();
		}
		PublicComm.la.add(this);
		// The layout is set before initControl so subclasses can look up their views in it.
		setContentView(layouts);
		initControl();
	}

	/**
	 * flag selects the handler branch: 100 shows, 101 dismisses and -1 toasts. For -1 the uuid
	 * argument is the message text, so sendProgress(-1, "timeout") toasts "timeout".
	 */
	public void sendProgress(int flag, String uuid) {
		Message msg = new Message();
		msg.what = flag;
		Bundle bdl = new Bundle();
		bdl.putString("uuid", uuid);
		if (flag == -1) {
			bdl.putString("error", uuid);
		}
		msg.setData(bdl);
		handler.sendMessage(msg);
	}

	/**
	 * 
	 * @param savedInstanceState
	 * @param layouts
	 * @param isnotitle
	 *            false 有带title的 true 不带title
	 */
	protected void onCreate(Bundle savedInstanceState, int layouts,
			boolean isnotitle) {
		// False delegates to the two-argument overload, the path that adds the activity to
		// PublicComm.la.
		if (!isnotitle) {
			onCreate(savedInstanceState, layouts);
		} else {
			super.onCreate(savedInstanceState);
			// requestWindowFeature must come before setContentView or the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(layouts);
			initControl();
		}
	}

	/**
	 * titlestyle is not used here; subclasses read it and then call this.
	 */
	protected void onCreate(Bundle savedInstanceState, int layouts,
			int titlestyle) {
		onCreate(savedInstanceState, layouts);
	}

	/**
	 * 初始化控件，添加代码写在这里
	 */
	public abstract void initControl();

	/**
	 * 100：按uuid显示progressDialog；101：关闭该uuid对应的progressDialog；-1：显示错误提示
	 */
	class BaseHandler extends Handler {
		BaseHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 100:
					ProgressDialog progressDialog = ProgressDialog.show(
							BaseActivity.this,
							getString(R.string.atoperation),
							getString(R.string.pleasewait), true, false);
					String uuid = msg.getData().getString("uuid");
					param.put(uuid, progressDialog);
					break;
				case 101:
					String uuid_remove = msg.getData().getString("uuid");
					// get returns null for a uuid with no open dialog, so a 101 must follow a 100
					// with the same uuid.
					param.get(uuid_remove).dismiss();
					param.remove(uuid_remove);
					break;
				case -1:
					String error = msg.getData().getString("error");
					ToastUtil.show(BaseActivity.this, error);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
}
