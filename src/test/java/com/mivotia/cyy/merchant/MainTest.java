/*
 * Tests Main's tab host after login. It covers titles, icons and text colours that follow the
 * selected tab, the splash shown over Main, the double back press that closes it, and logout from
 * the More tab.
 */
package com.mivotia.cyy.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.TitleCommon;
import com.mivotia.cyy.merchant.more.More;

import java.time.Duration;

import org.junit.Test;

public class MainTest extends AppTest {

	static View tab(Main main, int i) {
		return main.getTabHost().getTabWidget().getChildAt(i);
	}

	/**
	 * Reads which drawable resource the tab image's background was created from.
	 */
	static int icon(Main main, int i) {
		return shadowOf(((ImageView) tab(main, i).findViewById(R.id.main_activity_tab_image)).getBackground()).getCreatedFromResId();
	}

	static int color(Main main, int i) {
		return ((TextView) tab(main, i).findViewById(R.id.main_activity_tab_text)).getCurrentTextColor();
	}

	@Test
	public void changingTabChangesTitleIconAndColour() throws Exception {
		Main main = login();
		assertEquals(main.getString(R.string.orderyuyue), TitleCommon.th.getTv_title().getText().toString());
		assertEquals(main.getString(R.string.waitpayorder), text(tab(main, 2), R.id.main_activity_tab_text));
		// The third tab swaps the normal title bar for the submit one, which has its own back and
		// next texts.
		main.getTabHost().setCurrentTab(2);
		assertEquals(View.VISIBLE, main.getWindow().findViewById(R.id.ll_submit_main).getVisibility());
		assertEquals(View.GONE, main.getWindow().findViewById(R.id.ll_normal).getVisibility());
		assertEquals(main.getString(R.string.waitpayorder), TitleCommon.th.getTv_back_title_main().getText().toString());
		assertEquals(main.getString(R.string.haspauseorder), TitleCommon.th.getTv_next_text_main().getText().toString());
		// Only the selected tab shows its _sel icon and the tabtext colour; the other tabs keep
		// the plain icon and the tabnormaltext colour.
		assertEquals(R.drawable.orderonpay_sel, icon(main, 2));
		assertEquals(R.drawable.order, icon(main, 0));
		assertEquals(main.getColor(R.color.tabtext), color(main, 2));
		assertEquals(main.getColor(R.color.tabnormaltext), color(main, 0));
		// Leaving the third tab puts its plain icon back.
		main.getTabHost().setCurrentTab(3);
		assertEquals(main.getString(R.string.more), TitleCommon.th.getTv_title().getText().toString());
		assertEquals(R.drawable.orderonpay, icon(main, 2));
	}

	@Test
	public void splashScreenShowsOverMainAndCloses() throws Exception {
		Main main = login();
		// Main starts SplashScreen after login, and next skips any other starts queued before it.
		Activity splash = next(main, SplashScreen.class);
		assertFalse(splash.isFinishing());
		// Three seconds of looper time pass the 2000 ms delay that SplashScreen queues, so its
		// handler has finished it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void secondBackWithinThreeSecondsCloses() throws Exception {
		Main main = login();
		// The first back press only shows the toast; a second press within the time window
		// finishes Main.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.pressbackagain), toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutClosesAllAndForgetsTheUser() throws Exception {
		Main main = login();
		More more = more(main);
		// Entry 1 of the second list logs out: Main and its More child both finish, the stored
		// user becomes empty, and Login starts.
		click((AdapterView<?>) more.findViewById(R.id.more_list_more2), 1);
		assertTrue(main.isFinishing());
		assertTrue(more.isFinishing());
		assertEquals("", PublicComm.getUserInfo());
		assertFalse(next(more, Login.class).isFinishing());
	}
}
