/*
 * Shows the splash layout, then closes itself. onCreate queues an empty message with what 0 on a
 * main-thread handler, delayed 2000 ms, and handling that message calls finish.
 */
package com.mivotia.cyy.merchant;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 启动画面，显示片刻后自动关闭
 */
public class SplashScreen extends Activity {
	MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		handler = new MyHandler();
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
