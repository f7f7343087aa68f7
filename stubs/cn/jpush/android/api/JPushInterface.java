/*
 * Stand-in for the push service's client (not served by any registry): it only keeps the alias and
 * tags that the app registers, and receives no pushes.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static String alias;
	public static Set<String> tags;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** A null alias or tag set leaves that value as it was, as the app's two calls expect. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, Object callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
	}
}
