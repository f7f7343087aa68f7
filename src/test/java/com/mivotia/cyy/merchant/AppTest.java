/*
 * Base of the app tests. Each test starts the stub back end, resets static state that a new
 * process would not have, and drives real activities from the launcher through Robolectric. The
 * app's worker threads post their results to the main looper, so helpers such as waitFor idle that
 * looper in a loop until a condition holds or ten seconds pass. next takes the intents an activity
 * started, in order, and builds the wanted activity from one of them. The After hook drains new
 * worker threads so that late messages do not land in the next test.
 */
package com.mivotia.cyy.merchant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivotia.cyy.merchant.common.Config;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.TitleCommon;
import com.mivotia.cyy.merchant.more.More;

import backend.MerchantServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs the app from its launcher activity against the stub back end, with fresh data each test.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
	/** Loads org.apache.http from httpclient, not the few old classes left in android-all. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes under this prefix are loaded by the parent of the instrumenting loader, from
			// the test classpath, rather than by the instrumenting loader itself.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/**
	 * Started anew before each test; its data field is the stub's live store, which tests read and
	 * change.
	 */
	protected MerchantServer server;

	@Before
	public void freshProcess() throws Exception {
		// The base URL is the app's own interfacebase string, so the app and the stub use the same
		// address.
		server = MerchantServer.start(RuntimeEnvironment.getApplication().getString(R.string.interfacebase));
		// what a new process starts with; Robolectric gives each test a new external storage
		PublicComm.appUserId = -1;
		PublicComm.la = null;
		TitleCommon.th = null;
		// Config computed this value once, at class load, against an earlier test's storage, so it
		// is rebuilt for this test's storage.
		Config.SOFT_PATH = Environment.getExternalStorageDirectory() + "/" + Config.SOFT_DIR + "/";
		// Threads alive at this point are left out when letWorkersFinish looks for the app's new
		// workers.
		before = Thread.getAllStackTraces().keySet();
	}

	Set<Thread> before;

	/**
	 * Lets the app's worker threads of this test deliver their messages, so that none reach the
	 * next test; those that only sleep (countdowns, the back-press timer) are left.
	 */
	@After
	public void letWorkersFinish() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// A thread counts as a busy worker if it is new, carries the default Thread-N name and is
		// not in a timed wait.
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> !before.contains(t) && t.getName().matches("Thread-\\d+") && t.getState() != Thread.State.TIMED_WAITING)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more pass delivers whatever the last worker posted just before it ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher activity of the manifest, started as the system starts it. */
	protected Activity launch() throws Exception {
		Intent it = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup drives the activity through create, start and resume, so it is ready as it would
		// be on a device.
		return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
				.setup().get();
	}

	/** Builds the activity that from started last, from its intent. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// Each call takes the next intent off the queue, so the recursion skips starts of other
		// classes; running out of intents fails the assertion.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", it);
		if (!it.getComponent().getClassName().equals(cls.getName())) {
			return next(from, cls);
		}
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Logs in with the seeded account and gives Main with its tabs. */
	protected Main login() throws Exception {
		return login(launch());
	}

	protected Main login(Activity login) throws Exception {
		text(login, R.id.et_username_login, "shop01");
		text(login, R.id.et_pwd_login, "123456");
		login.findViewById(R.id.btn_login_login).performClick();
		// peek leaves the intent queued, so next can still take it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, Main.class);
	}

	/** The More tab of main, once it shows the merchant's details. */
	protected static More more(Main main) throws Exception {
		main.getTabHost().setCurrentTabByTag("More");
		More more = (More) main.getLocalActivityManager().getActivity("More");
		// The balance text is filled only once the reply with the merchant's details reaches the
		// main looper.
		waitFor(() -> text(more.getWindow().getDecorView(), R.id.tv_amount).length() > 0);
		return more;
	}

	/** Opens an entry of one of More's lists, as a tap on it does. */
	protected <T extends Activity> T open(More more, int list, int position, Class<T> cls) {
		click((AdapterView<?>) more.findViewById(list), position);
		return next(more, cls);
	}

	/** The list, once it shows that many rows. */
	protected static ListView loaded(ListView lv, int rows) throws Exception {
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/** Back on an activity that another one covered: the system pauses and resumes it. */
	protected static void comeBackTo(Activity a) {
		// Tests call this after a child screen finishes, so the resumed screen can reload its
		// data.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
	}

	/** The order as the stub back end holds it now. */
	protected JSONObject serverOrder(int orderId) throws Exception {
		JSONArray orders = server.data.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getInt("orderId") == orderId) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	protected static void click(AdapterView<?> list, int position) {
		// No row view is passed, and the position doubles as the item id.
		list.performItemClick(null, position, position);
	}

	protected static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the app's worker threads have delivered what is waited for. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling first delivers pending messages, so the check sees the latest state; after
			// ten seconds the test fails.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}
}
