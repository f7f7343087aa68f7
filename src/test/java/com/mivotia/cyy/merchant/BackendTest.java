/*
 * Calls the stub's mercLogin endpoint directly through RequestByHttpPost, without any screen, and
 * checks the reply codes it returns.
 */
package com.mivotia.cyy.merchant;

import static org.junit.Assert.assertEquals;

import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BackendTest extends AppTest {

	JSONObject login(String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", "shop01");
		// The password travels as its MD5 string, just as the app sends it.
		params.put("password", PublicComm.stringToMD5(password));
		return new JSONObject(RequestByHttpPost.doPost(params,
				RuntimeEnvironment.getApplication().getString(R.string.interfacebase) + "mercLogin", null));
	}

	@Test
	public void seededAccountLogsInAndWrongPasswordIsRefused() throws Exception {
		JSONObject ok = login("123456");
		// A code of 0 comes with the merchant id; a code of -1 comes with the refusal text in
		// info.
		assertEquals(0, ok.getInt("code"));
		assertEquals(1, ok.getJSONObject("data").getInt("merchantId"));
		JSONObject refused = login("12345678");
		assertEquals(-1, refused.getInt("code"));
		assertEquals("用户名或密码错误", refused.getString("info"));
	}
}
