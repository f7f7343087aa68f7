/*
 * Hosts the merchant's four tabs and the back-to-exit behaviour. onCreate lets the base class
 * build the tab layout, then starts SplashScreen on top. initControl reads an optional push
 * payload to badge tab icons, adds the tabs in a fixed order and installs a listener. Keyed on tab
 * index, that listener switches the TitleCommon title bar and swaps each tab between its normal
 * and selected icon and colour. A back press arms a three-second window in which a second press
 * exits, and results from child activities are kept in contactname.
 */
package com.mivotia.cyy.merchant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivotia.cyy.merchant.common.BaseTabActivity;
import com.mivotia.cyy.merchant.common.TitleCommon;
import com.mivotia.cyy.merchant.common.ToastUtil;
import com.mivotia.cyy.merchant.more.More;
import com.mivotia.cyy.merchant.order.OrderList;
import com.mivotia.cyy.merchant.order.WaitPayOrderList;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends BaseTabActivity {
	private TabHost tabHost;
	Thread tr;
	MyHandler handler;
	ProgressDialog progressDialog;
	/**
	 * True for three seconds after a first back press; a background thread clears it.
	 */
	private boolean isexiting = false;
	/**
	 * Row 0 holds normal icons and row 1 selected ones, indexed by tab position 0 to 3; a push
	 * payload may swap row 0 entries for tip variants.
	 */
	int[][] icons;
	int module;
	/**
	 * Static, so it outlives this activity; set from the returnvalue extra of any result other
	 * than RESULT_CANCELED (0).
	 */
	public static String contactname="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.main,R.layout.yct_title,R.string.orderyuyue);
		Intent it_splashscreen = new Intent(this, SplashScreen.class);
		startActivity(it_splashscreen);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is taken here. A second press inside the window finishes;
		// otherwise the window is armed and a hint is shown. Returning false without calling super
		// keeps the event from normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isexiting) {
				finish();
				return false;
			}
			Thread tr = new Thread(){
				public void run(){
					try {
						sleep(3000);
						isexiting=false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			tr.start();
			isexiting = true;
			ToastUtil.show(this,getString(R.string.pressbackagain));
			return false;
		} else{
			return super.dispatchKeyEvent(event);
		}
	}
	@Override
	public void onBackPressed() {
		// Same two-press rule as dispatchKeyEvent, but it exits through the default back handling.
		if (isexiting) {
			super.onBackPressed();
		} else {
			Thread tr = new Thread(){
				public void run(){
					try {
						sleep(3000);
						isexiting=false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			tr.start();
			isexiting = true;
			ToastUtil.show(this,getString(R.string.pressbackagain));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!=0){
			contactname=data.getStringExtra("returnvalue");
		}
	}

	/**
	 * The status extra lets one list activity serve several tabs, such as OrderList with cwostao
	 * for Order and cwostas for OrderOnServices.
	 */
	public void addTab(Class<?> cls,String specName,int tabLayout,int iconControl,String iconText,String status)
	{
		Intent intent = new Intent();
		intent.setClass(this, cls);	
		intent.putExtra("status", status);
		TabHost.TabSpec spec = tabHost.newTabSpec(specName);
		View localView = LayoutInflater.from(tabHost.getContext()).inflate(tabLayout, null);
		((ImageView) localView.findViewById(R.id.main_activity_tab_image)).setBackgroundResource(iconControl); 
		TextView tv_tmp=((TextView) localView.findViewById(R.id.main_activity_tab_text));
		tv_tmp.setText(iconText);
		tv_tmp.setTextColor(this.getResources().getColor(R.color.tabnormaltext));   
		spec.setIndicator(localView);
		spec.setContent(intent);
		tabHost.addTab(spec);	
	}

	/**
	 * Same as above but with no status extra.
	 */
	public void addTab(Class<?> cls,String specName,int tabLayout,int iconControl,String iconText)
	{
		Intent intent = new Intent();
		intent.setClass(this, cls);
		TabHost.TabSpec spec = tabHost.newTabSpec(specName);
		View localView = LayoutInflater.from(tabHost.getContext()).inflate(tabLayout, null);
		((ImageView) localView.findViewById(R.id.main_activity_tab_image)).setBackgroundResource(iconControl); 
		TextView tv_tmp=((TextView) localView.findViewById(R.id.main_activity_tab_text));
		tv_tmp.setText(iconText);
		tv_tmp.setTextColor(this.getResources().getColor(R.color.tabnormaltext));   
		spec.setIndicator(localView);
		spec.setContent(intent);
		tabHost.addTab(spec);	
	}

	private void sendMsg(int flag) { 
		Message msg = new Message(); 
		msg.what = flag; 
		handler.sendMessage(msg); 
	}

	@Override
	public void initControl()
	{		
		handler = new MyHandler();
		icons=new int[][]{
				{
					R.drawable.order,R.drawable.orderonservice,R.drawable.orderonpay,R.drawable.more
				},
				{
					R.drawable.order_sel,R.drawable.orderonservice_sel,R.drawable.orderonpay_sel,R.drawable.more_sel
				}
		};
		Bundle bdl=getIntent().getExtras();
		if(bdl!=null)
		{
			// The push payload is JSON whose module field is a numeric string. Module 20 badges
			// tab 0 when status equals cwostao and tab 2 otherwise; 21 and 22 badge tab 3, and
			// other values change nothing.
			String params=bdl.getString("cn.jpush.android.EXTRA")  ;
			if(params!=null)
			{
				try {
					JSONObject jobj=new JSONObject(params);
					module=Integer.parseInt(jobj.getString("module"));
					switch(module)
					{
					case 20:
						String status=jobj.getString("status");
						if(status.equals(getString(R.string.cwostao)))
						{
							icons[0][0]=R.drawable.order_tips;
						}
						else
						{
							icons[0][2]=R.drawable.orderonpay_tips;
						}
						break;
					case 21:
						icons[0][3]=R.drawable.more_tips;
						break;
					case 22:
						icons[0][3]=R.drawable.more_tips;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Tabs must be added in this order and with these tags, since the listener maps index 0 to
		// Order through 3 to More.
		tabHost = getTabHost();
		// Tab 0 starts with its selected icon because it is made current below, so a badge in
		// icons[0][0] only shows once another tab is selected.
		addTab(OrderList.class, "Order",R.layout.main_activity_tab,icons[1][0],getString(R.string.orderyuyue),getString(R.string.cwostao));
		addTab(OrderList.class, "OrderOnServices",R.layout.main_activity_tab,icons[0][1],getString(R.string.orderonservice),getString(R.string.cwostas));
		addTab(WaitPayOrderList.class, "OrderOnPay",R.layout.main_activity_tab,icons[0][2],getString(R.string.waitpayorder));
		addTab(More.class, "More",R.layout.main_activity_tab,icons[0][3],getString(R.string.more));
		tabHost.setCurrentTabByTag("Order");
		// The listener is installed afterwards and does not fire for this first selection, so the
		// first tab's text colour is set by hand.
		TextView txtView1 =((TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.main_activity_tab_text)); 
		txtView1.setTextColor(this.getResources().getColor(R.color.tabtext));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Selecting tab 0, 2 or 3 resets its row 0 icon to the plain one, so a tip badge
				// clears once that tab has been visited; tab 1 never gets a badge.
				int tabcount=tabHost.getTabWidget().getChildCount();
				int currentTabId=tabHost.getCurrentTab();
				String modulename="";
				switch(currentTabId)
				{
				case 0:
					modulename="Order";
					icons[0][currentTabId]=R.drawable.order;
					TitleCommon.titleExChange(getWindow(),R.id.ll_normal);
					TitleCommon.th.getTv_title().setText(getString(R.string.orderyuyue));
					break;
				case 1:
					modulename="OrderOnServices";
					TitleCommon.titleExChange(getWindow(),R.id.ll_normal);
					TitleCommon.th.getTv_title().setText(getString(R.string.orderonservice));
					break;
				case 2:
					modulename="OrderOnPay";
					icons[0][currentTabId]=R.drawable.orderonpay;
					// The pending-payment tab uses a different title layout, with the back view
					// hidden and its next text set.
					TitleCommon.titleExChange(getWindow(),R.id.ll_submit_main);
					TitleCommon.th.getTv_back_main().setVisibility(View.GONE);
					TitleCommon.th.getTv_back_title_main().setText(getString(R.string.waitpayorder));
					TitleCommon.th.getTv_next_text_main().setText(getString(R.string.haspauseorder));
					break;
				case 3:
					modulename="More";
					icons[0][currentTabId]=R.drawable.more;
					TitleCommon.titleExChange(getWindow(),R.id.ll_normal);
					TitleCommon.th.getTv_title().setText(getResources().getString(R.string.more));
					break;
				}
				// Every tab is repainted: the current one with its row 1 icon and selected colour,
				// the others with row 0 and the normal colour.
				for (int i = 0; i < tabcount; i++) {
					View vi=tabHost.getTabWidget().getChildAt(i);
					TextView tv_tmp=(TextView)vi.findViewById(R.id.main_activity_tab_text);
					ImageView img_tmp=(ImageView)vi.findViewById(R.id.main_activity_tab_image);
					if(i==currentTabId)
					{
						tabHost.setCurrentTabByTag(modulename);
						img_tmp.setBackgroundResource(icons[1][i]);
						tv_tmp.setTextColor(Main.this.getResources().getColor(R.color.tabtext));   
					}
					else
					{
						tv_tmp.setTextColor(Main.this.getResources().getColor(R.color.tabnormaltext));   
						img_tmp.setBackgroundResource(icons[0][i]);
					}
				}	
			}
		});
	}

	/**
	 * Every message falls to the default branch and is dropped.
	 */
	class MyHandler extends  Handler
	{
		@Override 
		public void handleMessage (Message msg) 
		{ 
			switch(msg.what)
			{
			default:
				return;
			}
		}
	}
}
