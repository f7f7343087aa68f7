package com.mivotia.cyy.merchant.controls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button that requests a verification code for a phone number, then stays disabled while counting
 * down before it can be used again.
 */
public class ReciprocalButton extends Button {
	private MyHandler handler = null;
	volatile boolean isstop = false;
	int secs;
	String tel;
	String url;
	Thread tr;
	Context context;
	public ReciprocalButton(Context context) {
		this(context, null);
	}

	public ReciprocalButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRButton();
	}

	public ReciprocalButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRButton();
	}

	void initRButton() {
		handler = new MyHandler();
		url = getResources().getString(R.string.interfacebase) + "code";
	}


	void RButtonClick() {
		// Cleared before each start so that a stop left by an earlier failure does not end this
		// countdown at once, and a stop from this request's failure is not lost.
		isstop = false;
		// 60-second countdown before the code can be requested again
		tr = new Thread() {
			public void run() {
				// Sends message 0 once a second for 59 down to 1, then message 1 to re-enable the
				// button.
				for (int i = 59; i >= 0; i--) {
					// Set on a failed or refused request, so the countdown ends within a second.
					if (isstop) {
						secs = 59;
						sendMsg(1);
						return;
					}
					if (i == 0) {
						secs = 59;
						sendMsg(1);
						break;
					} else {
						secs = i;
						sendMsg(0);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			};
		};
		tr.start();

		// request the verification code for the phone number
		Thread tr1 = new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				String returnv;
				boolean issuc = false;
				params.put("phone", tel);
				try {
					returnv = RequestByHttpPost.doPost(params, url, null);
				} catch (Exception e) {
					// An exception or an empty reply both go to message 3, which stops the
					// countdown and shows a network error toast.
					secs = 59;
					sendMsg(3);
					return;
				}
				if (returnv.length() == 0) {
					secs = 59;
					sendMsg(3);
				} else {
					try {
						JSONObject one = new JSONObject(returnv);
						// Any code other than 0, or a reply that fails to parse, leaves issuc
						// false, stops the countdown and sends message 1.
						if (one.getInt("code")==0) {
							issuc = true;
						}else{
							issuc = false;
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!issuc) {
						isstop = true;
						secs = 59;
						sendMsg(1);
						
					}
				}
			};
		};
		tr1.start();

	}

	/**
	 * Entry point: flag 2 with a non-empty tel starts a request. An empty tel does nothing. The
	 * context is kept for the error toast.
	 */
	public void sendMsg(int flag,String tel,Context context) {
		if (tel.length() != 0) {
			this.context=context;
			Message msg = new Message();
			msg.what = flag;
			Bundle bdl = new Bundle();
			bdl.putString("tel", tel);
			msg.setData(bdl);
			handler.sendMessage(msg);
		}

	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Created on the constructing thread, so view changes sent from the worker threads run on that
	 * thread.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			switch (msg.what) {
			case 0:
				setEnabled(false);
				setBackgroundDrawable(getResources().getDrawable(
						R.drawable.yuanjiao_pink));
				// For example, secs 42 shows "42" followed by the getvcodeagain text.
				setText(secs
						+ getResources().getString(
								R.string.getvcodeagain));
				break;
			case 1:
				setEnabled(true);
				setBackgroundDrawable(getResources().getDrawable(
						R.drawable.yuanjiao));
				setText(getResources().getString(
						R.string.getvcode));
				break;
			case 2:
				tel = msg.getData().getString("tel");
				RButtonClick();
				break;
			case 3:
				isstop = true;
				ToastUtil.show(context,
						context.getString(R.string.networkerror));
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	}
}
