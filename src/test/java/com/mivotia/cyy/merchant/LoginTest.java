/*
 * Tests the Login screen. It covers field checks that stop before any request, a successful login
 * that stores the user and opens Main, a refused login that shows the server's text, a stored user
 * that skips the form, and a push extra that marks a tab.
 */
package com.mivotia.cyy.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.mivotia.cyy.merchant.common.PublicComm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

	@Test
	public void emptyFieldsAreAskedForBeforeAnyPost() throws Exception {
		Activity login = launch();
		assertTrue(login instanceof Login);
		login.findViewById(R.id.btn_login_login).performClick();
		// With the user name empty, the first prompt asks for it; the password prompt follows once
		// a name is entered.
		waitForToast(login.getString(R.string.warningtel));
		text(login, R.id.et_username_login, "shop01");
		login.findViewById(R.id.btn_login_login).performClick();
		waitForToast(login.getString(R.string.warningpwd));
	}

	@Test
	public void loginStoresTheUserAndOpensMain() throws Exception {
		Main main = login();
		assertEquals(1, PublicComm.appUserId);
		// The stored user info is a JSON string that holds the user name.
		assertEquals("shop01", new JSONObject(PublicComm.getUserInfo()).getString("userName"));
		assertEquals(4, main.getTabHost().getTabWidget().getChildCount());
	}

	@Test
	public void wrongPasswordShowsTheServersInfo() throws Exception {
		Activity login = launch();
		text(login, R.id.et_username_login, "shop01");
		text(login, R.id.et_pwd_login, "000000");
		login.findViewById(R.id.btn_login_login).performClick();
		waitForToast("用户名或密码错误");
	}

	@Test
	public void storedUserGoesStraightToMain() throws Exception {
		// Finishing Main leaves the stored user in place, so the next launch of Login starts Main
		// and finishes itself without showing the form.
		login().finish();
		Activity login = launch();
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void pushMessageMarksItsTab() throws Exception {
		Intent it = new Intent(Intent.ACTION_MAIN).putExtra("cn.jpush.android.EXTRA", "{\"module\":\"20\",\"status\":\"F\"}");
		Main main = login(Robolectric.buildActivity(Login.class, it).setup().get());
		// The extra on the launch intent is expected to swap the third tab's icon for its tips
		// drawable.
		ImageView icon = main.getTabHost().getTabWidget().getChildAt(2).findViewById(R.id.main_activity_tab_image);
		assertEquals(R.drawable.orderonpay_tips, shadowOf(icon.getBackground()).getCreatedFromResId());
	}
}
