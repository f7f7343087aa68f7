/*
 * Shows the merchant's car-wash orders for one status, taken from the launching intent, and lets
 * an order be marked finished. Worker threads post to carWashOrderList or carWashFinish, store the
 * reply text in the shared field rv, and send a numeric code to MyHandler on the main thread,
 * which reads rv back. Code 0 builds the list adapter, 100 toasts success and reloads, 101 (sent
 * by OrderListAdapter with orderId and version in the bundle) asks for confirmation, and any other
 * code toasts rv. The handler, the list view and status are set in initControl, and onResume
 * relies on them.
 */
package com.mivotia.cyy.merchant.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseActivity;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;
import com.mivotia.cyy.merchant.controls.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单列表
public class OrderList extends BaseActivity{
	ListView lv_orderlist_orderlist;
	/**
	 * Last raw server reply, or the text to toast. Worker threads write it just before posting a
	 * message, and MyHandler reads it when handling that message.
	 */
	String rv;
	MyHandler handler;
	/**
	 * Kept so that item clicks can look up the orderId at the tapped position.
	 */
	JSONArray jarr_orderList;
	/**
	 * A finish success code of 0 is added to this base before posting, so it becomes 100. Other
	 * codes post -1, which the handler's default case shows as a toast.
	 */
	int carWashFinishSUCTAG = 100;
	/**
	 * The single status from the launching intent. It is sent to the server as a one-element JSON
	 * array and passed on to OrderDetail.
	 */
	String status;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the old rows so the list stays empty until the new reply arrives. Every resume
		// refetches, including a return from OrderDetail.
		lv_orderlist_orderlist.setAdapter(null);
		initOrderList();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.orderlist);
		
	}
	
	
	//初始化订单列表
	private void initOrderList() {
		// Network work runs off the main thread, and its results reach the UI only through
		// sendMsg.
		Thread tr = new Thread(){
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				String url = getResources().getString(R.string.interfacebase) + "carWashOrderList";
				Map<String,String> params = new HashMap<String,String>();
				params.put("merchantId",PublicComm.appUserId + "");
				JSONArray jarr_statuses = new JSONArray();
				jarr_statuses.put(status);
				params.put("status", jarr_statuses.toString());
				// Asks for one page of up to 999 rows, sorted by created ascending, so the whole
				// list comes back in a single call.
				params.put("page", "1");
				params.put("rows", "999");
				JSONArray jarr_orderBy = new JSONArray();
				jarr_orderBy.put("created");
				JSONArray jarr_orderType = new JSONArray();
				jarr_orderType.put("asc");
				params.put("orderBy", jarr_orderBy.toString());
				params.put("orderType", jarr_orderType.toString());
				try {
					rv =  RequestByHttpPost.doPost(params, url,OrderList.this);
					JSONObject jso = new JSONObject(rv);
					// On code 0, message 0 is posted while rv still holds the full reply. On a
					// nonzero code, rv becomes the server's info text so that the default case can
					// toast it.
					if(jso.getInt("code") != 0){
						rv = jso.getString("info");
						sendMsg(-1);
					}
					else{
						sendMsg(jso.getInt("code"));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					rv = getString(R.string.error);
					sendMsg(-1);
				}
			}
		};
		tr.start();
	}
	
	
	//洗车完成
	private void carWashFinish(final int orderId,final int version) {
		Thread tr = new Thread(){
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				String url = getResources().getString(R.string.interfacebase) + "carWashFinish";
				Map<String,String> params = new HashMap<String,String>();
				params.put("orderId",orderId + "");
				params.put("version",version + "");
				try {
					rv =  RequestByHttpPost.doPost(params, url,OrderList.this);
					JSONObject jso = new JSONObject(rv);
					int carWashFinishreturncode = jso.getInt("code");
					// Success posts 100 plus the code. A nonzero code swaps rv for the server's
					// message and posts -1.
					if(carWashFinishreturncode != 0){
						rv = jso.getString("info");
						sendMsg(-1);
					}
					else{
						sendMsg(carWashFinishSUCTAG + carWashFinishreturncode);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					rv = getString(R.string.error);
					sendMsg(-1);
				}
			}
		};
		tr.start();
	}
	
	class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				final int orderId,version;
				Bundle bdl;
				MyDialog dig_confirm;
				switch(msg.what){
					case  0:
						JSONObject json;
						try {
							// rv must still be the list reply here. Its data.list array becomes
							// the adapter's data.
							json = new JSONObject(rv);
							jarr_orderList = json.getJSONObject("data").getJSONArray("list");
							// "created" names the JSON field the adapter shows in each row's time
							// column.
							OrderListAdapter pa_orderList = new OrderListAdapter(OrderList.this,jarr_orderList,"created");
							lv_orderlist_orderlist.setAdapter(pa_orderList);
							lv_orderlist_orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View v,
										int position, long arg3) {
									Intent it_orderdetail = new Intent(OrderList.this,OrderDetail.class);
									try {
										// The click position indexes jarr_orderList directly,
										// which matches the adapter because it reads the same
										// array at the same index.
										it_orderdetail.putExtra("orderId", jarr_orderList.getJSONObject(position).getInt("orderId"));
										it_orderdetail.putExtra("status", status);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									startActivity(it_orderdetail);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// Posted only by carWashFinish on success. It reloads the list so the finished
					// order's new state shows.
					case 100:
						rv = getString(R.string.success);
						ToastUtil.show(OrderList.this, rv);
						lv_orderlist_orderlist.setAdapter(null);
						initOrderList();
						break;
					// Confirming starts the finish request, whose outcome comes back as message
					// 100 or -1. Cancelling only closes the dialog.
					case 101:
						bdl = msg.getData();
						orderId = bdl.getInt("orderId");
						version = bdl.getInt("version");
						dig_confirm = new MyDialog(OrderList.this);
						dig_confirm.newDialog(getString(R.string.tips),getString(R.string.carwashfinishconfirm),getString(R.string.confirm),getString(R.string.cancel));
						dig_confirm.setDialogButtonPressed(new MyDialog.IDialogButtonPressedCallBack() {
							
							@Override
							public void confirmPressed(DialogInterface dialog) {
								carWashFinish(orderId, version);
								dialog.dismiss();
							}
							
							@Override
							public void cancelPressed(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						break;
					// Covers -1 from either request. rv already holds the message to show.
					default:
						ToastUtil.show(OrderList.this, rv);
						break;
				}
				super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Public so that OrderListAdapter can call it by casting its context. Each map entry becomes
	 * an int in the message's bundle.
	 */
	public void sendMsg(int flag,Map<String, Integer> params){
		Message msg = new Message();
		msg.what = flag;
		Bundle bdl = new Bundle();
		for(Map.Entry<String, Integer> entry : params.entrySet()){
			bdl.putInt(entry.getKey(), entry.getValue());
		}
		msg.setData(bdl);
		handler.sendMessage(msg);
	}
	private void sendMsg(int flag){
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public void initControl() {
		// A no-argument Handler binds to the looper of the thread that creates it. Creating it
		// here ties it to the main thread, so handleMessage can touch views.
		handler = new MyHandler();
		lv_orderlist_orderlist = (ListView)findViewById(R.id.lv_orderlist_orderlist);
		status = getIntent().getStringExtra("status");
	}
}
