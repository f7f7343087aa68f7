/*
 * Adds a custom title bar to BaseActivity, with a back text view that finishes the screen and a
 * title from the titlestyle string resource. It builds the title first, then falls through to
 * BaseActivity's two-argument onCreate, which adds the activity to the list and calls initControl.
 */
package com.mivotia.cyy.merchant.common;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mivotia.cyy.merchant.R;

public abstract class BaseSubmitActivity extends BaseActivity implements
		View.OnClickListener {

	protected void onCreate(Bundle savedInstanceState, int layouts,
			int titlestyle) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layouts);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.yct_title);

		TitleCommon.titleExChange(getWindow(), R.id.ll_submit);
		TitleCommon.th.getTv_back().setOnClickListener(this);
		TitleCommon.th.getTv_back_title().setText(getString(titlestyle));
		TitleCommon.th.getTv_next_text().setText("");

		// setContentView runs again there with the same layout, after the title is already in
		// place.
		super.onCreate(savedInstanceState, layouts, titlestyle);
	}

	/**
	 * 点击事件的监听方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
