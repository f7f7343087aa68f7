package com.mivotia.cyy.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void emptyUserNameIsAskedFor() throws Exception {
		Activity login = launch();
		assertTrue(login instanceof Login);
		login.findViewById(R.id.btn_login_login).performClick();
		waitForToast(login.getString(R.string.warningtel));
	}
}
