/*
 * Tests the screens reached from the More tab. It covers the balance and its trade lists, the shop
 * description, the password change with its checks, and the version check with its download and
 * install handoff. The download cases include one sent without a length, a partly downloaded file,
 * and no newer version. Each test starts from the stub's seeded data, which some tests change in
 * server.data first.
 */
package com.mivotia.cyy.merchant.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivotia.cyy.merchant.AppTest;
import com.mivotia.cyy.merchant.Main;
import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.Config;
import com.mivotia.cyy.merchant.common.PublicComm;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class MoreTest extends AppTest {

	@Test
	public void balanceOpensIncomingThenOutgoingTrades() throws Exception {
		More more = more(login());
		// The stub's balance of 75 is shown through the app's own money formatting.
		assertEquals(PublicComm.getCompleteMoneyString(75, more), text(more.getWindow().getDecorView(), R.id.tv_amount));
		more.findViewById(R.id.tv_amount).performClick();
		AccountDetail detail = next(more, AccountDetail.class);
		// Tapping the balance opens AccountDetail with two incoming trades, the first being a car
		// wash income of 100.
		ListView lv = loaded(detail.findViewById(R.id.lv_account_amountdetail), 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("洗车收入", text(row, R.id.tv_tradetype_orderlistitem));
		assertEquals(PublicComm.getCompleteMoneyString(100, more), text(row, R.id.tv_accountmoney_orderlistitem));
		// The outgoing button reloads the same list with the single withdrawal.
		detail.findViewById(R.id.btn_accountout_amountdetail).performClick();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1
				&& ((JSONObject) lv.getAdapter().getItem(0)).getString("tradeType").equals("提现"));
	}

	@Test
	public void shopDescriptionIsSavedAndShownAgain() throws Exception {
		Main main = login();
		More more = more(main);
		MercIntroduce intro = open(more, R.id.more_list_more1, 0, MercIntroduce.class);
		assertEquals("专业洗车，精洗打蜡。", text(intro.getWindow().getDecorView(), R.id.et_mercintro_mercintroduce));
		text(intro, R.id.et_mercintro_mercintroduce, "南门新店开业");
		intro.findViewById(R.id.btn_mercintro_mercintroduce).performClick();
		waitForToast(intro.getString(R.string.updatesuc));
		assertTrue(intro.isFinishing());
		// More is embedded in Main, so resuming Main is what brings More back and lets it reload
		// merchantDesc.
		comeBackTo(main);
		waitFor(() -> "南门新店开业".equals(more.merchantDesc));
		// Reopening the editor shows the saved text.
		intro = open(more, R.id.more_list_more1, 0, MercIntroduce.class);
		assertEquals("南门新店开业", text(intro.getWindow().getDecorView(), R.id.et_mercintro_mercintroduce));
	}

	void password(UpdatePassword up, String old, String pwd, String repeat, String shown) throws Exception {
		text(up, R.id.et_oldpwd_upwd, old);
		text(up, R.id.et_newpwd_upwd, pwd);
		text(up, R.id.et_newpwdrepeat_upwd, repeat);
		up.findViewById(R.id.btn_douppwd_upwd).performClick();
		waitForToast(shown);
	}

	@Test
	public void passwordChecksThenChangesAndTheNewOneLogsIn() throws Exception {
		UpdatePassword up = open(more(login()), R.id.more_list_more1, 2, UpdatePassword.class);
		// The checks come in order: empty fields, old password length, new password and repeat
		// lengths, a repeat that does not match, and a new password equal to the old one.
		password(up, "", "", "", up.getString(R.string.oldpwdnull));
		password(up, "123456", "", "", up.getString(R.string.newpwdnull));
		password(up, "123456", "654321", "", up.getString(R.string.newpwdrptnull));
		password(up, "12345", "654321", "654321", up.getString(R.string.oldpwdlength));
		password(up, "123456", "123456789012345678901", "654321", up.getString(R.string.newpwdlength));
		password(up, "123456", "654321", "65432", up.getString(R.string.newpwdrptlength));
		password(up, "123456", "654321", "654322", up.getString(R.string.newrptpwdnotthesame));
		password(up, "123456", "123456", "123456", up.getString(R.string.oldnewepwdthesame));
		// A wrong old password is refused with the server's text, and the stub still stores the
		// MD5 of the old password.
		password(up, "000000", "654321", "654321", "旧密码错误");
		assertEquals(PublicComm.stringToMD5("123456"), server.data.getJSONArray("merchants").getJSONObject(0).getString("password"));
		password(up, "123456", "654321", "654321", up.getString(R.string.updatepwdsuc));
		assertTrue(up.isFinishing());

		// Clearing the stored user makes the next launch show the login form, where the new
		// password must work; Login finishes once it starts Main.
		PublicComm.updateUserInfo("");
		Activity login = launch();
		text(login, R.id.et_username_login, "shop01");
		text(login, R.id.et_pwd_login, "654321");
		login.findViewById(R.id.btn_login_login).performClick();
		waitFor(() -> login.isFinishing());
	}

	/** Version check, then the update downloaded with its progress and handed to the installer. */
	void update(More more) throws Exception {
		confirmUpdate(more);
		// The downloaded file must match the stub's file byte for byte, the progress text ends at
		// 2 KB of 2 KB, and an ACTION_VIEW intent hands the file to the package installer.
		waitForToast(more.getString(R.string.checkdata_downloaddone));
		File apk = new File(Config.SOFT_PATH, "merchant-1.1.0.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/merchant-1.1.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals("2 KB/2 KB", text(more.getWindow().getDecorView(), R.id.tv_more_download));
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	void confirmUpdate(More more) throws Exception {
		// Entry 0 of the second list checks the version; the test waits for the new-version dialog
		// and confirms it.
		click((AdapterView<?>) more.findViewById(R.id.more_list_more2), 0);
		waitFor(() -> more.getString(R.string.checkdata_foundnewversion).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aDownloadSentWithNoLengthIsReported() throws Exception {
		More more = more(login());
		HttpServer http = ReflectionHelpers.getField(server, "server");
		String path = URI.create(more.getString(R.string.interfacebase)).getPath() + "files/merchant-1.1.0.apk";
		// This handler takes over the file's path. Length 0 in sendResponseHeaders makes
		// HttpServer send the body chunked, with no Content-Length, so the app cannot learn the
		// size.
		http.createContext(path, ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[100]);
			ex.close();
		});
		try {
			confirmUpdate(more);
			waitForToast(more.getString(R.string.checkdata_cannotgetfilesize));
			// The download popup is hidden again after the size error.
			assertEquals(View.GONE, more.findViewById(R.id.pop_layout_more).getVisibility());
		} finally {
			http.removeContext(path);
		}
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		update(more(login()));
	}

	@Test
	public void interruptedDownloadGoesOnFromWhereItStopped() throws Exception {
		More more = more(login());
		// A .tmp file holding the first 1000 bytes is left as a stopped download would leave it;
		// the finished file must still match the stub's file in full.
		FileOutputStream part = new FileOutputStream(Config.SOFT_PATH + "merchant-1.1.0.apk.tmp");
		part.write(Files.readAllBytes(new File("stubs/backend/files/merchant-1.1.0.apk").toPath()), 0, 1000);
		part.close();
		update(more);
	}

	@Test
	public void noNewerVersionShowsTheServersInfo() throws Exception {
		// Lowering the stub's app version to 1.0.0 leaves nothing newer, so the check shows the
		// server's info instead of the dialog.
		server.data.getJSONObject("app").put("version", "1.0.0");
		More more = more(login());
		click((AdapterView<?>) more.findViewById(R.id.more_list_more2), 0);
		waitForToast("已是最新版本");
	}
}
