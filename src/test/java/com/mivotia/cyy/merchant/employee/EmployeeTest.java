/*
 * Tests the employee list opened from More's second list. It covers rows showing each employee's
 * car and waiting count, adding and editing with their field and server checks, and deleting,
 * which the stub refuses when the row's version is stale.
 */
package com.mivotia.cyy.merchant.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mivotia.cyy.merchant.AppTest;
import com.mivotia.cyy.merchant.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EmployeeTest extends AppTest {
	EmployeeList list;
	ListView lv;

	void open() throws Exception {
		// Entry 1 of More's second list opens EmployeeList, and the stub seeds two employees.
		list = open(more(login()), R.id.more_list_more1, 1, EmployeeList.class);
		lv = loaded(list.findViewById(R.id.lv_employeelist_employeelist), 2);
	}

	View row(int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Fills in name and tel, taps save, and waits for the toast that follows.
	 */
	void save(EmployeeEdit edit, String name, String tel, String shown) throws Exception {
		text(edit, R.id.et_employeename_employeeedit, name);
		text(edit, R.id.et_employeetel_employeeedit, tel);
		edit.findViewById(R.id.btn_employeeadd_employeeedit).performClick();
		waitForToast(shown);
	}

	@Test
	public void listShowsEachEmployeesCarsAndOnlyFreeOnesCanBeDeleted() throws Exception {
		open();
		assertEquals("张师傅", text(row(0), R.id.tv_empname_elistitem));
		assertEquals("粤B23456", text(row(0), R.id.tv_carno_elistitem));
		assertEquals("1", text(row(0), R.id.tv_waitservice_elistitem));
		// An employee with a waiting car gets no delete listener; a free employee shows the free
		// label and can be deleted.
		assertFalse(row(0).findViewById(R.id.tv_edit_elistitem).hasOnClickListeners());
		assertEquals(list.getString(R.string.free), text(row(1), R.id.tv_carno_elistitem));
		assertEquals("0", text(row(1), R.id.tv_waitservice_elistitem));
		assertTrue(row(1).findViewById(R.id.tv_edit_elistitem).hasOnClickListeners());
	}

	@Test
	public void addingChecksNameAndTelThenListsTheNewOne() throws Exception {
		open();
		list.findViewById(R.id.btn_employeeadd_employeelist).performClick();
		EmployeeEdit edit = next(list, EmployeeEdit.class);
		// The checks come in order: empty name, empty tel, then the server's texts for a bad
		// format and for a number already in use.
		save(edit, "", "", list.getString(R.string.empnamenull));
		save(edit, "王师傅", "", list.getString(R.string.telnull));
		save(edit, "王师傅", "12345", "手机号码格式不正确");
		save(edit, "王师傅", "13800000001", "该手机号码已被使用");
		save(edit, "王师傅", "13800000009", list.getString(R.string.addsuc));
		// A successful add closes the edit screen; back on the list, the reload shows three rows
		// with the new one last.
		assertTrue(edit.isFinishing());
		comeBackTo(list);
		loaded(lv, 3);
		assertEquals("王师傅", text(row(2), R.id.tv_empname_elistitem));
	}

	@Test
	public void deletingAFreeEmployeeAsksFirstAndSaysWhyAStaleRowIsRefused() throws Exception {
		open();
		JSONObject stored = server.data.getJSONArray("employees").getJSONObject(1);
		// Raising the stub's stored version makes the list's copy stale, so the first delete is
		// refused with the server's text.
		stored.put("version", 2);
		row(1).findViewById(R.id.tv_edit_elistitem).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("数据已被修改，请刷新后重试");
		comeBackTo(list);
		// After the reload the row carries version 2, so a confirmed delete now succeeds and one
		// row is left.
		waitFor(() -> lv.getAdapter() != null && ((JSONObject) lv.getAdapter().getItem(1)).getInt("version") == 2);
		row(1).findViewById(R.id.tv_edit_elistitem).performClick();
		assertEquals(list.getString(R.string.confirmdelete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		loaded(lv, 1);
		assertEquals("张师傅", ((JSONObject) lv.getAdapter().getItem(0)).getString("name"));
	}

	@Test
	public void aRowOpensItsEmployeeForEditing() throws Exception {
		open();
		click(lv, 1);
		EmployeeEdit edit = next(list, EmployeeEdit.class);
		assertEquals("13800000002", text(edit.getWindow().getDecorView(), R.id.et_employeetel_employeeedit));
		// Another employee's number is refused, while keeping the row's own number lets the update
		// through.
		save(edit, "李大师", "13800000001", "该手机号码已被使用");
		save(edit, "李大师", "13800000002", list.getString(R.string.updatesuc));
		assertTrue(edit.isFinishing());
		comeBackTo(list);
		waitFor(() -> lv.getAdapter() != null && text(row(1), R.id.tv_empname_elistitem).equals("李大师"));
	}
}
