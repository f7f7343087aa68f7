/*
 * Holds the custom permission string for JPush push messages.
 */
package com.mivotia.cyy.merchant;

public final class Manifest
{
	public static final class permission
	{
		// 极光推送
		public static final String JPUSH_MESSAGE = "com.mivotia.cyy.merchant.permission.JPUSH_MESSAGE";
	}
}
