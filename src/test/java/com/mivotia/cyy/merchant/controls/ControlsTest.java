/*
 * Tests two custom controls outside their screens. ReciprocalButton asks the stub to send a
 * verification code and counts down while disabled. SpinnerTextView offers items from a JSON array
 * or an asset file in a dialog list, and keeps the picked text and value.
 */
package com.mivotia.cyy.merchant.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.mivotia.cyy.merchant.AppTest;
import com.mivotia.cyy.merchant.R;

import backend.MerchantServer;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

public class ControlsTest extends AppTest {

	@Test
	public void codeButtonCountsDownWhileACodeIsSent() throws Exception {
		Activity a = launch();
		ReciprocalButton button = new ReciprocalButton(a, null, 0);
		// An empty number sends nothing: the button stays enabled and its text stays blank.
		button.sendMsg(2, "", a);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(button.isEnabled());
		assertEquals("", button.getText().toString());
		button.sendMsg(2, "13812345678", a);
		// Once the stub has recorded a code for the number, the button is disabled and shows 59
		// before the getvcodeagain text.
		waitFor(() -> server.codes.containsKey("13812345678"));
		assertFalse(button.isEnabled());
		assertEquals("59" + a.getString(R.string.getvcodeagain), button.getText().toString());
	}

	@Test
	public void codeButtonStopsCountingWithNoServer() throws Exception {
		Activity a = launch();
		ReciprocalButton button = new ReciprocalButton(a);
		// With the stub stopped, the request fails, a network error toast appears and the button
		// returns to its getvcode text.
		MerchantServer.stop();
		button.sendMsg(2, "13812345678", a);
		waitForToast(a.getString(R.string.networkerror));
		waitFor(() -> button.isEnabled() && button.getText().toString().equals(a.getString(R.string.getvcode)));
	}

	@Test
	public void codeButtonStopsCountingWhenTheNumberIsRefused() throws Exception {
		Activity a = launch();
		ReciprocalButton button = new ReciprocalButton(a);
		button.sendMsg(2, "12345", a);
		waitFor(() -> button.isEnabled() && button.getText().toString().equals(a.getString(R.string.getvcode)));
		// Waiting past a countdown tick shows that no leftover timer disables the button again.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(button.isEnabled());
	}

	/**
	 * A tap opens the picker dialog; clicking a row of its list picks that item.
	 */
	SpinnerTextView pick(SpinnerTextView spinner, int position) {
		spinner.performClick();
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lv_weekselecter);
		click(items, position);
		return spinner;
	}

	@Test
	public void listPickerSetsThePickedItem() throws Exception {
		Activity a = launch();
		SpinnerTextView spinner = (SpinnerTextView) LayoutInflater.from(a).inflate(R.layout.orderdetail, null)
				.findViewById(R.id.tv_employeecontent_orderdetail);
		// With an empty array, a tap only toasts the given message.
		spinner.setSelectedJSON(new JSONArray(), "name", "id", "nothing");
		spinner.performClick();
		assertEquals("nothing", toast());
		spinner.setSelectedJSON(new JSONArray("[{\"name\":\"甲\",\"id\":\"7\"},{\"name\":\"乙\",\"id\":\"8\"}]"), "name", "id", "nothing");
		// Picking the second item sets its name as the text and its id as the return value.
		pick(spinner, 1);
		assertEquals("乙", spinner.getText().toString());
		assertEquals("8", spinner.getReturnvalue());
		SpinnerTextView built = new SpinnerTextView(a);
		// The three-argument form also works on a spinner built in code.
		built.setSelectedJSON(new JSONArray("[{\"name\":\"甲\",\"id\":\"7\"}]"), "name", "id");
		assertEquals("甲", pick(built, 0).getText().toString());
	}

	@Test
	public void listPickerLoadsItsAssetFile() throws Exception {
		Activity a = launch();
		// The attributes name an asset file of items; item 1 yields its text and its value.
		SpinnerTextView spinner = new SpinnerTextView(a, testXml(a, "carcolor"));
		pick(spinner, 1);
		assertEquals("黑色", spinner.getReturntext());
		assertEquals("B", spinner.getReturnvalue());
	}

	/** The attributes of the root of a test's own XML, from the split that aapt made of src/test. */
	static AttributeSet testXml(Activity a, String name) throws Exception {
		// addAssetPath is called by reflection to add the test resource package, so that
		// getIdentifier can find the test's XML.
		ReflectionHelpers.callInstanceMethod(a.getAssets(), "addAssetPath",
				ClassParameter.from(String.class, new File("target/test-res.ap_").getAbsolutePath()));
		XmlResourceParser parser = a.getResources().getXml(a.getResources().getIdentifier(name, "xml", a.getPackageName()));
		// Advancing to the first start tag leaves the parser on the root, whose attributes it then
		// serves as an AttributeSet.
		while (parser.next() != XmlPullParser.START_TAG) {
		}
		return parser;
	}
}
