/*
 * Tab-host base whose plain onCreate, like BaseActivity, adds the instance to PublicComm.la and
 * then calls initControl. The four-argument form instead installs the titlestyle layout as a
 * custom title, shows the title string in it and calls initControl, without adding to the list.
 */
package com.mivotia.cyy.merchant.common;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.Window;

import com.mivotia.cyy.merchant.R;

import java.util.ArrayList;

public abstract class BaseTabActivity extends TabActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PublicComm.la == null) {
			PublicComm.la = new ArrayList<Activity>();
		}
		PublicComm.la.add(this);
		initControl();
	};

	protected void onCreate(Bundle savedInstanceState, int layouts,
			int titlestyle, int title) {
		super.onCreate(savedInstanceState);
		// The feature request has to come before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layouts);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titlestyle);

		TitleCommon.titleExChange(getWindow(), R.id.ll_normal);
		TitleCommon.th.getTv_title().setText(getString(title));
		initControl();
	}

	/**
	 * 初始化控件，添加代码写在这里
	 */
	public abstract void initControl();

}
