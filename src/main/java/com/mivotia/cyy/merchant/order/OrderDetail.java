/*
 * Shows one car-wash order and lets the merchant start or finish its service. The steps are
 * chained through MyHandler message codes. The employee list is fetched first, and its 0 reply
 * becomes code 100. Case 100 fills the selector and sends 200, which fetches the order, and a 0
 * reply binds the page. Worker threads do the blocking HTTP posts, leave the raw reply or a text
 * to show in the shared rv field, then post a code that the handler acts on. The order's version,
 * read when it binds, is sent back with both the start and the finish requests.
 */
package com.mivotia.cyy.merchant.order;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseSubmitActivity;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;
import com.mivotia.cyy.merchant.controls.MyDialog;
import com.mivotia.cyy.merchant.controls.SpinnerTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详细页
 */
public class OrderDetail extends BaseSubmitActivity {

	/**
	 * Read from the intent in initControl, defaulting to -1 when the extra is absent, and sent as
	 * orderId with every order request.
	 */
	int orderId;

	/**
	 * initControl switches this to the history endpoint for the PAY, C and R statuses, so it must
	 * be set before initOrderDetail runs.
	 */
	String interfacename = "getCarWashOrderInfo";// 接口名称

	/**
	 * Hand-off between worker threads and MyHandler: a thread stores the raw JSON reply or a text
	 * to show, then posts a code, and the case that runs parses or toasts whatever rv holds at
	 * that moment.
	 */
	String rv;
	/**
	 * Status from the intent; it picks the button label or visibility, whether the selector is
	 * locked, the detail endpoint, and whether a click starts or finishes the service.
	 */
	String status;

	TextView tv_ordercode_orderdetail;//订单编号
	TextView tv_customercontent_orderdetail;//客户名字
	TextView tv_carnocontent_orderdetail;//车牌号码
	TextView tv_cartypecontent_orderdetail;//车型
	TextView tv_packingcontent_orderdetail;//停放位置
	TextView tv_servicescontent_orderdetail;//服务
	TextView tv_totalprice_orderdetail;//总金额
	TextView tv_orderdate_orderdetail;//订单日期
	SpinnerTextView tv_employeecontent_orderdetail;//施工人员
	Button btn_startservice_orderdetail;//开始施工
	MyHandler handler;
	LinearLayout ll_pausepayreson_orderdetail;
	TextView tv_pausepayreson_orderdetail;

	/**
	 * Set from data.version when case 0 binds the order and passed back by carWashStart and
	 * carWashFinish; it stays 0 if the order never loads.
	 */
	int version;

	/**
	 * Entries from the employee list reply; case 100 hands them to the selector using their name
	 * and employeeId fields.
	 */
	JSONArray jarr_merchantEmployeeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.orderdetail,
				R.string.orderdetail);

		// Only the employee list is requested here; the order itself is requested by case 200 once
		// the selector has its options, so the employee preset by bindData is applied after the
		// options exist.
		initMerchantEmployeeList();
	}

	/**
	 * 初始化订单详情
	 */
	private void initOrderDetail() {
		// Posts orderId to the endpoint named in interfacename; all binding happens later in the
		// handler's case 0.
		Thread tr = new Thread() {
			public void run() {
				// 获取资源对象
				Resources r = getResources();
				// 地址
				String url = r.getString(R.string.interfacebase) + interfacename;
				// 内容
				Map<String, String> params = new HashMap<String, String>();
				//订单ID
				params.put("orderId", orderId + "");
				try {
					// 获取返回内容
					rv = RequestByHttpPost.doPost(params, url, OrderDetail.this);
					JSONObject jso = new JSONObject(rv);
					// 0 binds the page. Other codes show the server's info text through case -1.
					if (jso.getInt("code") != 0) {
						rv = jso.getString("info");
						sendMsg(-1);
					} else {
						sendMsg(jso.getInt("code"));
					}
				} catch (Exception e) {
					// A failed request or unreadable reply shows the generic error text through case
					// -1, and the page keeps its layout defaults.
					e.printStackTrace();
					rv = getString(R.string.error);
					sendMsg(-1);
				}
			}
		};
		tr.start();
	}
	/**
	 * 初始化工作人员列表
	 */
	private void initMerchantEmployeeList() {
		// Requests the employees of the merchant held in PublicComm.appUserId.
		Thread tr = new Thread() {
			public void run() {
				// 获取资源对象
				Resources r = getResources();
				// 地址
				String url = r.getString(R.string.interfacebase) + "merchantEmployeeList";
				// 内容
				Map<String, String> params = new HashMap<String, String>();
				//获取商户ID
				params.put("merchantId", PublicComm.appUserId + "");
				try {
					// 获取返回内容
					rv = RequestByHttpPost.doPost(params, url, OrderDetail.this);
					JSONObject jso = new JSONObject(rv);
					// Offset by 100 so that a 0 reply reaches case 100; any other code, e.g. 3
					// becoming 103, falls to the default branch, which shows rv, here the raw
					// reply text.
					sendMsg(jso.getInt("code") + 100);
				} catch (Exception e) {
					e.printStackTrace();
					rv = getString(R.string.error);
					sendMsg(-1);
				}
			}
		};
		tr.start();
	}

	/**
	 * 发送消息到handler里面进行异常捕获
	 * 
	 * @param flag
	 */
	private void sendMsg(int flag) {
		// Callable from any thread; the matching case runs on the looper handler was created on,
		// and it reads rv as it stands when the message is handled.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 洗车完成
	 */
	private void carWashFinish() {
		// Reached only from the confirm button of the dialog opened by case 601.
		Thread tr = new Thread() {
			public void run() {
				// 获取资源对象
				Resources r = getResources();
				// 地址
				String url = r.getString(R.string.interfacebase)
						+ "carWashFinish";
				// 内容
				Map<String, String> params = new HashMap<String, String>();
				//订单ID
				params.put("orderId", orderId + "");
				// Sends the version read when the order was last bound.
				params.put("version", version + "");

				try {
					// 获取返回内容
					rv = RequestByHttpPost
							.doPost(params, url, OrderDetail.this);
					JSONObject jso = new JSONObject(rv);
					// 0 plus 600 reaches the success branch. On other codes rv holds the server's
					// info text for case -1 to show.
					int carWashFinishreturncode = jso.getInt("code");
					if (carWashFinishreturncode != 0) {
						rv = jso.getString("info");
						sendMsg(-1);
					} else {
						sendMsg(carWashFinishreturncode + 600);
					}
				} catch (Exception e) {
					e.printStackTrace();
					rv = getString(R.string.error);
					sendMsg(-1);
				}
			}
		};
		tr.start();
	}

	/**
	 * 开始施工
	 */
	private void carWashStart() {
		Thread tr = new Thread() {
			public void run() {
				// The selected id is checked before any request: empty, "0" or "null" counts as no
				// employee chosen, and 399 shows the nochooseemployee text.
				if (tv_employeecontent_orderdetail.getReturnvalue().length() == 0
						|| tv_employeecontent_orderdetail.getReturnvalue()
								.equals("0")
						|| tv_employeecontent_orderdetail.getReturnvalue()
								.equals("null")) {
					rv = getString(R.string.nochooseemployee);
					sendMsg(399);
				} else {
					// 获取资源对象
					Resources r = getResources();
					// 地址
					String url = r.getString(R.string.interfacebase) + "carWashStart";
					// 内容
					Map<String, String> params = new HashMap<String, String>();
					params.put("orderId", orderId + "");
					// Id and display name both come from the selector, as set by the user or
					// preset by bindData.
					params.put("serviceEmployeeId", tv_employeecontent_orderdetail.getReturnvalue());
					params.put("serviceEmployee", tv_employeecontent_orderdetail.getReturntext());
					params.put("version", version + "");

					try {
						// 获取返回内容
						rv = RequestByHttpPost.doPost(params, url, OrderDetail.this);
						JSONObject jso = new JSONObject(rv);
						if (jso.getInt("code") != 0) {
							rv = jso.getString("info");
							// Server refusals also use 399, which the default branch shows as the
							// server's info text.
							sendMsg(399);
						} else {
							// A 0 reply gives 400, where rv still holds this reply and is parsed
							// again.
							sendMsg(jso.getInt("code") + 400);
						}
					} catch (Exception e) {
						rv = getString(R.string.error);
						sendMsg(-1);
						e.printStackTrace();
					}
				}
			}
		};
		tr.start();
	}

	/**
	 * 绑定数据到页面控件
	 * @param jobj 对象
	 * @throws JSONException
	 */
	private void bindData(JSONObject jobj) throws JSONException {
		// Each field is read with getString, so a missing key throws JSONException; case 0 catches
		// it, and binding stops at that field.
		tv_ordercode_orderdetail.setText(getString(R.string.ordernohead) + jobj.getString("orderNo"));
		tv_customercontent_orderdetail.setText(jobj.getString("customerName"));// 客户名字
		tv_carnocontent_orderdetail.setText(jobj.getString("carLicensePlate"));// 车牌号
		tv_cartypecontent_orderdetail.setText(jobj.getString("carModel"));// 车辆类型
		tv_packingcontent_orderdetail.setText(jobj.getString("carPosition"));// 停车位置
		String services = jobj.getString("itemNames");// 服务
		tv_servicescontent_orderdetail.setText(services);
		// Kept only for statuses with no branch below; the S, F, P and history branches replace it
		// with serviceEmployee.
		String assignEmployee = jobj.getString("assignEmployee");// 分配员工
		tv_orderdate_orderdetail.setText(getString(R.string.createdcontenttitle) + jobj.getString("created"));// 创建时间
		// Repeats the status split from initControl using the loaded data; P is handled only here,
		// where the pause reason is shown and the button is hidden.
		if (status.equals("S")) {
			btn_startservice_orderdetail.setText(getString(R.string.order_servicecomplete));
			assignEmployee = jobj.getString("serviceEmployee");
			disableEmployeeSelecter();

		} else if (status.equals("F")) {
			btn_startservice_orderdetail.setVisibility(View.GONE);
			assignEmployee = jobj.getString("serviceEmployee");
			disableEmployeeSelecter();

		} else if (status.equals("P")) {
			ll_pausepayreson_orderdetail.setVisibility(View.VISIBLE);
			tv_pausepayreson_orderdetail.setText(jobj.getString("pausePayReason"));
			btn_startservice_orderdetail.setVisibility(View.GONE);
			assignEmployee = jobj.getString("serviceEmployee");
			disableEmployeeSelecter();

		} else if (status.equals("PAY") || status.equals("C")
				|| status.equals("R")) {
			btn_startservice_orderdetail.setVisibility(View.GONE);
			assignEmployee = jobj.getString("serviceEmployee");
			disableEmployeeSelecter();
			// History orders show the finish time in place of the created date.
			tv_orderdate_orderdetail.setText(getString(R.string.finishtimecontenttitle) + jobj.getString("finishTime"));// 完成时间
		}
		// Fallback id when the reply has no assignEmployeeId.
		String employeeId = "-1";
		if (jobj.has("assignEmployeeId")) {
			employeeId = jobj.getString("assignEmployeeId");
		}
		// Presets the selector to the bound employee: the name becomes its text and return text,
		// and the id becomes the return value that carWashStart checks and sends.
		tv_employeecontent_orderdetail.setText(assignEmployee);
		tv_employeecontent_orderdetail.setReturntext(assignEmployee);
		tv_employeecontent_orderdetail.setReturnvalue(employeeId);
		tv_totalprice_orderdetail.setText(getString(R.string.totalamt)
				+ PublicComm.getCompleteMoneyString(jobj.getDouble("totalAmt"),
						this));// 总价格
	}

	/**
	 * 禁用施工员工选择
	 */
	private void disableEmployeeSelecter() {
		tv_employeecontent_orderdetail.setClickable(false);
		tv_employeecontent_orderdetail.setEnabled(false);
		// Besides blocking clicks, as initControl also does, this clears the selector's
		// background.
		tv_employeecontent_orderdetail.setBackgroundColor(getResources().getColor(R.color.transparent));
	}

	/**
	 * 按钮点击方法
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_startservice_orderdetail:
			// Matches the button label set in initControl and bindData: status S opens the finish
			// confirmation through 601, and any other status starts the service through 300.
			if (status.equals("S")) {
				sendMsg(601);
			} else {
				sendMsg(300);
			}
			break;
		}
	}

	/**
	 * 页面初始化方法
	 */
	@Override
	public void initControl() {
		// Both extras come from the launching screen; OrderHistory, for example, passes the tapped
		// row's orderId and status.
		orderId = getIntent().getIntExtra("orderId", -1);
		status = getIntent().getStringExtra("status");
		// 实例化页面对象
		tv_customercontent_orderdetail = (TextView) findViewById(R.id.tv_customercontent_orderdetail);
		tv_carnocontent_orderdetail = (TextView) findViewById(R.id.tv_carnocontent_orderdetail);
		tv_cartypecontent_orderdetail = (TextView) findViewById(R.id.tv_cartypecontent_orderdetail);
		tv_packingcontent_orderdetail = (TextView) findViewById(R.id.tv_packingcontent_orderdetail);
		tv_servicescontent_orderdetail = (TextView) findViewById(R.id.tv_servicescontent_orderdetail);
		tv_totalprice_orderdetail = (TextView) findViewById(R.id.tv_totalprice_orderdetail);
		tv_orderdate_orderdetail = (TextView) findViewById(R.id.tv_orderdate_orderdetail);
		btn_startservice_orderdetail = (Button) findViewById(R.id.btn_startservice_orderdetail);
		tv_employeecontent_orderdetail = (SpinnerTextView) findViewById(R.id.tv_employeecontent_orderdetail);
		tv_ordercode_orderdetail = (TextView) findViewById(R.id.tv_ordercode_orderdetail);
		ll_pausepayreson_orderdetail = (LinearLayout) findViewById(R.id.ll_pausepayreson_orderdetail);
		tv_pausepayreson_orderdetail = (TextView) findViewById(R.id.tv_pausepayreson_orderdetail);

		// 如果状态是施工中，则显示完成施工按钮
		if (status.equals("S")) {
			btn_startservice_orderdetail.setText(getString(R.string.order_servicecomplete));
			tv_employeecontent_orderdetail.setClickable(false);
			tv_employeecontent_orderdetail.setEnabled(false);
			//如果状态是完成，则隐藏施工按钮
		} else if (status.equals("F")) {
			btn_startservice_orderdetail.setVisibility(View.GONE);
			tv_employeecontent_orderdetail.setClickable(false);
			tv_employeecontent_orderdetail.setEnabled(false);
			//历史订单只能查看
		} else if (status.equals("PAY") || status.equals("C") || status.equals("R")) {
			btn_startservice_orderdetail.setVisibility(View.GONE);
			tv_employeecontent_orderdetail.setClickable(false);
			tv_employeecontent_orderdetail.setEnabled(false);
			// Orders with PAY, C or R are read from getCarWashOrderHisInfo.
			interfacename = "getCarWashOrderHisInfo";
		}

		// 新建点击事件
		btn_startservice_orderdetail.setOnClickListener(this);
		// 实例化handler
		handler = new MyHandler();
	}

	/**
	 * Runs the codes posted by sendMsg one at a time and does all view updates and follow-up
	 * requests; cases 500 and 600 end the page with finish().
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {

			// 如果当前线程没有被中断
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// -1用于默认的异常情况
				case -1:
				// Catches -1 and every code not listed below, including 399 and the employee list's
				// non-zero server codes after their offset.
				default:
					// 显示文本
					ToastUtil.show(OrderDetail.this, rv);
					break;
				case 0:
					try {
						// A reply without data or version skips the bind, leaving the layout
						// defaults with no message shown.
						JSONObject jobj = new JSONObject(rv).getJSONObject("data");
						version = jobj.getInt("version");
						bindData(jobj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 100:
					try {
						JSONObject jobj = new JSONObject(rv).getJSONObject("data");
						jarr_merchantEmployeeList = jobj.getJSONArray("list");
						tv_employeecontent_orderdetail.setSelectedJSON(jarr_merchantEmployeeList, "name", "employeeId",
								getString(R.string.noemployee));
						// The order is requested only after the selector has its options; a parse
						// error here stops the chain, so the order is never loaded.
						sendMsg(200);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 200:
					initOrderDetail();
					break;
				// 开始施工
				case 300:
					carWashStart();
					break;
				// 开始施工
				case 400:
					// 判断返回值，有问题提示，无问题继续
					JSONObject json;
					try {
						json = new JSONObject(rv);
						// rv is replaced with the success text before posting because case 500
						// toasts rv; the reply's code is 0 here, so 0 + 500 gives 500.
						rv = getString(R.string.orderstartservice);
						sendMsg(json.getInt("code") + 500);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 开始施工
				case 500:
					// 显示成功信息，finish页面
					ToastUtil.show(OrderDetail.this, rv);
					finish();
					break;
				// 完成施工
				case 600:
					rv = getString(R.string.success);
					// 显示成功信息
					ToastUtil.show(OrderDetail.this, rv);
					finish();
					break;
				// 确认完成提示框
				case 601:
					// 弹出对话框
					MyDialog dig_confirm = new MyDialog(OrderDetail.this);
					// Only the confirm button sends the finish request; both buttons close the
					// dialog.
					dig_confirm.newDialog(getString(R.string.tips),
							getString(R.string.carwashfinishconfirm),
							getString(R.string.confirm),
							getString(R.string.cancel));
					dig_confirm.setDialogButtonPressed(new MyDialog.IDialogButtonPressedCallBack() {

						@Override
						public void confirmPressed(DialogInterface dialog) {
							// 完成洗车
							carWashFinish();
							dialog.dismiss();
						}

						@Override
						public void cancelPressed(DialogInterface dialog) {
							dialog.dismiss();
						}
					});

					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
