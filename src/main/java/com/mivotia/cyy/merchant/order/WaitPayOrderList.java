/*
 * Lists the merchant's car-wash orders in statuses "F" and "P", or only "P" once the title-bar
 * button sets isPause, and lets an order be marked finished. As in OrderList, worker threads post
 * to carWashOrderList or carWashFinish, keep the reply in rv and send a code to MyHandler on the
 * main thread. There, 0 builds a WaitPayOrderListAdapter, 100 toasts and reloads, 101 asks for
 * confirmation and any other code toasts rv. Each resume clears the list, reloads both statuses
 * and rebinds the title-bar click listener. Item taps open OrderDetail with the tapped order's own
 * status.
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
import com.mivotia.cyy.merchant.common.TitleCommon;
import com.mivotia.cyy.merchant.common.ToastUtil;
import com.mivotia.cyy.merchant.controls.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//等待支付
public class WaitPayOrderList extends BaseActivity implements View.OnClickListener{
	ListView lv_orderlist_orderlist;
	/**
	 * Last raw server reply, or the text to toast. Worker threads write it just before posting,
	 * and MyHandler reads it for that message.
	 */
	String rv;
	MyHandler handler;
	JSONArray jarr_orderList;
	/**
	 * Sent on resume and whenever isPause is false.
	 */
	String statusesboth[] = {"F","P"};
	/**
	 * Sent when isPause is true, both from the title-bar toggle and from the reload after a
	 * finish.
	 */
	String statusp[] = {"P"};
	int carWashFinishSUCTAG = 100;
	/**
	 * Flipped by the title-bar button in onClick. It decides which status set the reload after a
	 * finish uses.
	 */
	boolean isPause = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Empties the list so that stale rows do not show while the new fetch runs.
		lv_orderlist_orderlist.setAdapter(null);
		initOrderList(statusesboth);
		WaitForBindListener();
	}
	
	/**
	 * A worker thread polls until TitleCommon.th exposes the title-bar text view, then makes this
	 * activity its click listener, so that taps reach onClick.
	 */
	private void WaitForBindListener() {
		Thread tr = new Thread(){
			@Override
			public void run() {
				//等待标题栏按钮创建后再绑定点击事件
				while(TitleCommon.th.getTv_next_text_main() == null){
					
				}
				TitleCommon.th.getTv_next_text_main().setOnClickListener(WaitPayOrderList.this);
			}
		};
		tr.start();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.orderlist);
		
	}
	
	
	//初始化订单列表
	private void initOrderList(final String[] statuses) {
		// Each status becomes one element of a JSON array. For example, statusesboth is sent as
		// ["F","P"] and statusp as ["P"].
		Thread tr = new Thread(){
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				String url = getResources().getString(R.string.interfacebase) + "carWashOrderList";
				Map<String,String> params = new HashMap<String,String>();
				params.put("merchantId",PublicComm.appUserId + "");
				JSONArray jarr_statuses = new JSONArray();
				for (String status : statuses) {
					jarr_statuses.put(status);
				}
				params.put("status", jarr_statuses.toString());
				params.put("page", "1");
				// One page of up to 999 rows, oldest created first, so the whole list comes back
				// in one request.
				params.put("rows", "999");
				JSONArray jarr_orderBy = new JSONArray();
				jarr_orderBy.put("created");
				JSONArray jarr_orderType = new JSONArray();
				jarr_orderType.put("asc");
				params.put("orderBy", jarr_orderBy.toString());
				params.put("orderType", jarr_orderType.toString());
				try {
					rv =  RequestByHttpPost.doPost(params, url,WaitPayOrderList.this);
					JSONObject jso = new JSONObject(rv);
					// On code 0, message 0 is posted with rv still holding the full reply.
					// Otherwise rv becomes the server's info text for the toast.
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
		// Runs only after the dialog of message 101 is confirmed, with that row's orderId and
		// version.
		Thread tr = new Thread(){
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				String url = getResources().getString(R.string.interfacebase) + "carWashFinish";
				Map<String,String> params = new HashMap<String,String>();
				params.put("orderId",orderId + "");
				params.put("version",version + "");
				try {
					rv =  RequestByHttpPost.doPost(params, url,WaitPayOrderList.this);
					JSONObject jso = new JSONObject(rv);
					int carWashFinishreturncode = jso.getInt("code");
					// Success posts 100 plus the code. A nonzero code first replaces rv with the
					// server's "info" text and posts -1 for the default toast.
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
							json = new JSONObject(rv);
							// A reply whose data has no list returns early. The list stays
							// cleared, and super.handleMessage is skipped.
							if(json.getJSONObject("data").has("list")){
								jarr_orderList = json.getJSONObject("data").getJSONArray("list");
								WaitPayOrderListAdapter pa_orderList = new WaitPayOrderListAdapter(WaitPayOrderList.this,jarr_orderList);
								lv_orderlist_orderlist.setAdapter(pa_orderList);
								lv_orderlist_orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View v,
											int position, long arg3) {
										Intent it_orderdetail = new Intent(WaitPayOrderList.this,OrderDetail.class);
										try {
											JSONObject jobj_tmp = jarr_orderList.getJSONObject(position);
											it_orderdetail.putExtra("orderId", jobj_tmp.getInt("orderId"));
											// Passes each order's own status, because this list
											// can mix "F" and "P" orders.
											it_orderdetail.putExtra("status", jobj_tmp.getString("status"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										startActivity(it_orderdetail);
									}
								});
							}
							else{
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// A success reloads with the statuses that isPause selects.
					case 100:
						rv = getString(R.string.success);
						ToastUtil.show(WaitPayOrderList.this, rv);
						lv_orderlist_orderlist.setAdapter(null);
						initOrderList(isPause ? statusp : statusesboth);
						break;
					// The bundle carries orderId and version from the list adapter. Confirming
					// starts carWashFinish, whose result comes back as 100 or -1.
					case 101:
						bdl = msg.getData();
						orderId = bdl.getInt("orderId");
						version = bdl.getInt("version");
						dig_confirm = new MyDialog(WaitPayOrderList.this);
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
						ToastUtil.show(WaitPayOrderList.this, rv);
						break;
				}
				super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Public so that the list adapter can call it through its context. Each map entry becomes an
	 * int in the message bundle.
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
		// The Handler binds to the looper of the thread that creates it, here the main thread, so
		// handleMessage can update views.
		handler = new MyHandler();
		lv_orderlist_orderlist = (ListView)findViewById(R.id.lv_orderlist_orderlist);
	}

	@Override
	public void onClick(View v) {
		// Each tap flips isPause, clears the list and reloads with statusp or statusesboth. It
		// then sets the button text to allcmltorder or haspauseorder, to match the view the next
		// tap switches to.
		switch(v.getId()){
			case R.id.tv_next_text_main:
				isPause = !isPause;
				lv_orderlist_orderlist.setAdapter(null);
				if(isPause){
					initOrderList(statusp);
					TitleCommon.th.getTv_next_text_main().setText(getString(R.string.allcmltorder));
				}
				else{
					initOrderList(statusesboth);
					TitleCommon.th.getTv_next_text_main().setText(getString(R.string.haspauseorder));
				}
				break;
		}
	}
}
