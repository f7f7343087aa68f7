package com.mivotia.cyy.merchant.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivotia.cyy.merchant.AppTest;
import com.mivotia.cyy.merchant.Main;
import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.TitleCommon;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTest {

	/** The list of tab tag, once it has loaded rows rows. */
	static ListView list(Main main, String tag, int rows) throws Exception {
		main.getTabHost().setCurrentTabByTag(tag);
		ListView lv = main.getLocalActivityManager().getActivity(tag).findViewById(R.id.lv_orderlist_orderlist);
		return loaded(lv, rows);
	}

	static String orderNo(ListView lv, int i) throws Exception {
		return ((JSONObject) lv.getAdapter().getItem(i)).getString("orderNo");
	}

	/** The detail that a tap on row i opens, once its order is shown. */
	OrderDetail detail(ListView lv, int i) throws Exception {
		click(lv, i);
		OrderDetail detail = next((Activity) lv.getContext(), OrderDetail.class);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_ordercode_orderdetail).endsWith(orderNo(lv, i)));
		return detail;
	}

	static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	}

	@Test
	public void bookedOrdersListAndOpenTheirDetail() throws Exception {
		ListView lv = list(login(), "Order", 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("CW2026121601", text(row, R.id.tv_ordercode_orderlistitem));
		assertEquals("陈先生", text(row, R.id.tv_cname_orderlistitem));
		assertEquals("粤A12345", text(row, R.id.tv_carnumber_orderlistitem));
		assertEquals("2026-12-16 09:00:00", text(row, R.id.tv_ordertime_orderlistitem));
		assertEquals(View.GONE, row.findViewById(R.id.tv_cmlt_orderlistitem).getVisibility());
		click(lv, 0);
		Intent it = shadowOf((OrderList) lv.getContext()).getNextStartedActivity();
		assertEquals(OrderDetail.class.getName(), it.getComponent().getClassName());
		assertEquals(1, it.getIntExtra("orderId", -1));
		assertEquals("O", it.getStringExtra("status"));
	}

	@Test
	public void tappingTheTelephoneDialsTheCustomer() throws Exception {
		ListView lv = list(login(), "Order", 2);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_tel_orderlistitem).performClick();
		Intent it = shadowOf((OrderList) lv.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		assertEquals("tel:13900000003", it.getDataString());
	}

	@Test
	public void startingAWashNeedsAnEmployeeThenListsTheOrderInService() throws Exception {
		Main main = login();
		OrderDetail detail = detail(list(main, "Order", 2), 1);
		detail.findViewById(R.id.btn_startservice_orderdetail).performClick();
		waitForToast(detail.getString(R.string.nochooseemployee));
		assertEquals("O", serverOrder(3).getString("status"));

		detail.findViewById(R.id.tv_employeecontent_orderdetail).performClick();
		ListView employees = ShadowDialog.getLatestDialog().findViewById(R.id.lv_weekselecter);
		assertEquals(2, employees.getAdapter().getCount());
		click(employees, 1);
		assertEquals("李师傅", text(detail.getWindow().getDecorView(), R.id.tv_employeecontent_orderdetail));
		detail.findViewById(R.id.btn_startservice_orderdetail).performClick();
		waitForToast(detail.getString(R.string.orderstartservice));
		assertTrue(detail.isFinishing());
		assertEquals("李师傅", serverOrder(3).getString("serviceEmployee"));

		ListView inService = list(main, "OrderOnServices", 2);
		assertEquals("CW2026121603", orderNo(inService, 1));
	}

	@Test
	public void finishingFromTheInServiceListAsksFirst() throws Exception {
		ListView lv = list(login(), "OrderOnServices", 1);
		View finish = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_cmlt_orderlistitem);
		assertEquals(View.VISIBLE, finish.getVisibility());
		finish.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lv.getContext().getString(R.string.carwashfinishconfirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("S", serverOrder(2).getString("status"));

		finish.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForToast(lv.getContext().getString(R.string.success));
		loaded(lv, 0);
		assertEquals("F", serverOrder(2).getString("status"));
	}

	@Test
	public void finishingFromTheDetailOfAnOrderInService() throws Exception {
		OrderDetail detail = detail(list(login(), "OrderOnServices", 1), 0);
		assertEquals(detail.getString(R.string.order_servicecomplete), text(detail.getWindow().getDecorView(), R.id.btn_startservice_orderdetail));
		assertEquals("张师傅", text(detail.getWindow().getDecorView(), R.id.tv_employeecontent_orderdetail));
		detail.findViewById(R.id.btn_startservice_orderdetail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForToast(detail.getString(R.string.success));
		assertTrue(detail.isFinishing());
		assertEquals("F", serverOrder(2).getString("status"));
	}

	@Test
	public void aStaleOrderIsRefusedWithTheServersInfo() throws Exception {
		OrderDetail detail = detail(list(login(), "OrderOnServices", 1), 0);
		serverOrder(2).put("version", 5);
		detail.findViewById(R.id.btn_startservice_orderdetail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForToast("数据已被修改，请刷新后重试");
		assertFalse(detail.isFinishing());
		assertEquals("S", serverOrder(2).getString("status"));
	}

	@Test
	public void unpaidOrdersSwitchToPausedOnlyAndBack() throws Exception {
		Main main = login();
		ListView lv = list(main, "OrderOnPay", 2);
		assertEquals("CW2026121405", orderNo(lv, 0));
		View button = TitleCommon.th.getTv_next_text_main();
		waitFor(() -> button.hasOnClickListeners());
		button.performClick();
		loaded(lv, 1);
		assertEquals(main.getString(R.string.allcmltorder), text(main.getWindow().getDecorView(), R.id.tv_next_text_main));
		button.performClick();
		loaded(lv, 2);
		assertEquals(main.getString(R.string.haspauseorder), text(main.getWindow().getDecorView(), R.id.tv_next_text_main));

		OrderDetail paused = detail(lv, 0);
		assertEquals(View.VISIBLE, paused.findViewById(R.id.ll_pausepayreson_orderdetail).getVisibility());
		assertEquals("客户月底统一结算", text(paused.getWindow().getDecorView(), R.id.tv_pausepayreson_orderdetail));
		assertEquals(View.GONE, paused.findViewById(R.id.btn_startservice_orderdetail).getVisibility());
		assertEquals(View.GONE, detail(lv, 1).findViewById(R.id.btn_startservice_orderdetail).getVisibility());
	}

	@Test
	public void historyListsThePickedDaysSettledOrders() throws Exception {
		Main main = login();
		OrderHistory history = open(more(main), R.id.more_list_more, 0, OrderHistory.class);
		View date = TitleCommon.th.getTv_next_text();
		assertEquals(PublicComm.getStringDate("yyyy-MM-dd"), ((TextView) date).getText().toString());
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-12-10", ((TextView) date).getText().toString());
		ListView lv = loaded(history.findViewById(R.id.lv_orderhistory_orderhistory), 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("CW2026121007", text(row, R.id.tv_ordercode_orderlistitem));
		assertEquals("2026-12-10 09:00:00", text(row, R.id.tv_ordertime_orderlistitem));
		OrderDetail detail = detail(lv, 0);
		assertEquals(detail.getString(R.string.finishtimecontenttitle) + "2026-12-10 09:00:00",
				text(detail.getWindow().getDecorView(), R.id.tv_orderdate_orderdetail));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_startservice_orderdetail).getVisibility());
	}
}
