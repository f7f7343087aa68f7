/*
 * Shadows with empty bodies let calls reach the framework's own TabHost, TabSpec, TabActivity and
 * ActivityGroup code. ChildFinishesParent adds the parent link that an embedded activity needs,
 * and NoSdkSandbox answers one framework check.
 */
package com.mivotia.cyy.merchant;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pass-through shadows (robolectric.properties) that put back the framework's own TabActivity, so
 * Main's tabs and their activities run as on a device.
 */
public class TabShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ChildFinishesParent {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ChildFinishesParent {
	}

	/** As on a device, an embedded activity has its ActivityGroup as parent, and finishes it. */
	@Implements(Activity.class)
	public static class ChildFinishesParent extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// mParent is the framework field that holds the embedding activity; it stays null for
			// an activity started on its own.
			return ReflectionHelpers.getField(real, "mParent");
		}

		@Implementation
		protected void finish() {
			// The parent is told first, so finishing an embedded tab activity such as More also
			// finishes Main, as logoutClosesAllAndForgetsTheUser expects.
			if (getParent() != null) {
				getParent().finishFromChild(real);
			}
			super.finish();
		}
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Always false, so no intent is handled as an SDK sandbox activity intent.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
