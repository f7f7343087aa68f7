/*
 * Turns a string into Base64 of its UTF-8 bytes on a single line, and back again. On failure, such
 * as malformed Base64 when decoding, each method returns an empty string.
 */
package com.mivotia.cyy.merchant.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 本地保存的用户信息的编码与解码
 */
public class MixCenter {

	public static String EnData(String data) {
		try {
			return Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String DecodeData(String data) {
		try {
			return new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
