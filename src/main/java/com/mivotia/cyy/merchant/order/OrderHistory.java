/*
 * Lists the merchant's history car-wash orders with status PAY, C or R for one day, and opens
 * OrderDetail for a tapped row. The day starts as today and is shown in the title bar's next-text
 * view. Tapping that view opens a date picker, and saving a date reloads the list. A worker thread
 * posts the query, stores the reply or a message in rv, and posts a code. MyHandler builds the
 * adapter on 0 and toasts rv for any other code.
 */
package com.mivotia.cyy.merchant.order;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseSubmitActivity;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.TitleCommon;
import com.mivotia.cyy.merchant.common.ToastUtil;
import com.summerxia.dateselector.widget.DateTimeSelectorDialogBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史订单List
 */
public class OrderHistory extends BaseSubmitActivity implements DateTimeSelectorDialogBuilder.OnSaveListener {

	// 请求结果文本
	String rv;
	// 处理器
	MyHandler handler;
	// List对象
	ListView lv_orderhistory_orderhistory;

	// 日期
	String date;
	/**
	 * Replaced on each successful load; the item click listener reads this field, so tapped
	 * positions match the adapter built from the same array.
	 */
	JSONArray jarr_orderList;

	/**
	 * Built on the first tap of the date text and reused afterwards.
	 */
	private DateTimeSelectorDialogBuilder dialogBuilder;

	// 查询订单状态
	String[] statuses = { "PAY", "C", "R" };

	/**
	 * 页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.orderhistory,
				R.string.orderhistory);
		// This yyyy-MM-dd text is what gets sent as startDate and endDate.
		date = PublicComm.getStringDate("yyyy-MM-dd");
		TitleCommon.th.getTv_next_text().setText(date);
		TitleCommon.th.getTv_next_text().setOnClickListener(this);
		// initOrderList uses the list view and handler set in initControl, so initControl must
		// already have run.
		initOrderList();
	}

	/**
	 * 加载订单列表
	 */
	private void initOrderList() {
		// 清空List对象
		lv_orderhistory_orderhistory.setAdapter(null);
		// The list is cleared on the UI thread before the request, so a failed request leaves it
		// empty and shows the generic error text.
		Thread tr = new Thread() {
			public void run() {
				// 获取资源对象
				Resources r = getResources();
				// 地址
				String url = r.getString(R.string.interfacebase)
						+ "carWashOrderHisList";
				// 内容
				Map<String, String> params = new HashMap<String, String>();
				params.put("merchantId", PublicComm.appUserId + "");
				//默认开始日期和结束日期均为当前日期
				params.put("startDate", date);
				// Both ends get the same date, so exactly one calendar day is queried.
				params.put("endDate", date);
				//拼状态列表
				JSONArray jarr_statuses = new JSONArray();
				for (String statusItem : statuses) {
					jarr_statuses.put(statusItem);
				}

				// The statuses go as JSON text, e.g. ["PAY","C","R"].
				params.put("status", jarr_statuses.toString());
				params.put("page", "1");
				// One page of up to 999 rows, sorted by finish_Time ascending; orderBy and
				// orderType are sent as one-element JSON arrays.
				params.put("rows", "999");
				JSONArray jarr_orderBy = new JSONArray();

				jarr_orderBy.put("finish_Time");
				JSONArray jarr_orderType = new JSONArray();

				jarr_orderType.put("asc");
				params.put("orderBy", jarr_orderBy.toString());
				params.put("orderType", jarr_orderType.toString());
				try {
					// 获取返回内容
					rv = RequestByHttpPost.doPost(params, url, OrderHistory.this);
					JSONObject jso = new JSONObject(rv);
					if (jso.getInt("code") != 0) {
						rv = jso.getString("info");
						sendMsg(-1);
					} else {
						sendMsg(jso.getInt("code"));
					}
				} catch (Exception e) {
					// Exceptions show the generic error text, and the list stays cleared.
					e.printStackTrace();
					rv = getString(R.string.error);
					sendMsg(-1);
				}
			}
		};
		tr.start();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initControl() {
		// Created here because every sendMsg call posts to it.
		handler = new MyHandler();

		lv_orderhistory_orderhistory = (ListView) findViewById(R.id.lv_orderhistory_orderhistory);
	}

	/**
	 * 发送消息到handler里面进行异常捕获
	 * 
	 * @param flag
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		// 日期选择
		case R.id.tv_next_text:
			if (dialogBuilder == null) {
				dialogBuilder = DateTimeSelectorDialogBuilder.getInstance(OrderHistory.this);
				dialogBuilder.setOnSaveListener(OrderHistory.this);
			}
			dialogBuilder.show();
			break;
		}
	}

	/**
	 * 选择事件
	 */
	@Override
	public void onSaveSelectedDate(String selectedDate) {
		TitleCommon.th.getTv_next_text().setText(selectedDate);// 重新设置时间文本
		date = selectedDate;// 取回值，赋给date变量
		// Each save reloads the whole list for the new date, clearing the old rows first.
		initOrderList(); //调用方法，重新刷新订单列表
	}

	/**
	 * 接收消息处理器
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {

			// 如果当前线程没有被中断
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// -1用于默认的异常情况
				case -1:
				// Both -1 and any code not listed show rv as a toast.
				default:
					// 显示文本
					ToastUtil.show(OrderHistory.this, rv);
					break;
				// 成功情况处理
				case 0:
					JSONObject json;
					try {
						json = new JSONObject(rv);
						jarr_orderList = json.getJSONObject("data").getJSONArray("list");
						// 缓存器
						OrderListAdapter pa_orderList = new OrderListAdapter(OrderHistory.this,
								jarr_orderList, "finishTime");
						lv_orderhistory_orderhistory.setAdapter(pa_orderList);
						// 设置点击事件
						lv_orderhistory_orderhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							/**
							 * 执行方法
							 */
							@Override
							public void onItemClick(AdapterView<?> parent,
													View v, int position, long id) {
								// OrderDetail.initControl reads these extras; with PAY, C or R it
								// uses the history detail endpoint and hides its service button.
								Intent it_orderdetail = new Intent(OrderHistory.this, OrderDetail.class);
								JSONObject jobj_tmp;
								try {
									jobj_tmp = jarr_orderList.getJSONObject(position);
									//订单Id
									it_orderdetail.putExtra("orderId", jobj_tmp.getInt("orderId"));
									//订单状态
									it_orderdetail.putExtra("status", jobj_tmp.getString("status"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								startActivity(it_orderdetail);
							}
						});
					} catch (JSONException e) {
						// A reply without data.list leaves the list cleared, and no message is
						// shown.
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
