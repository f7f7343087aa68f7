/*
 * Static app paths. SOFT_PATH is built once, at class load, from the external storage root and
 * SOFT_DIR, so changing SOFT_DIR later leaves it stale.
 */
package com.mivotia.cyy.merchant.common;

import android.os.Environment;

public class Config {
	/** 软件在SD卡上的目录 */
	public static String SOFT_DIR = "mivotia/merchant";
	/** 登录用户信息文件 */
	public static String MERCNFO_FILENAME = "mercinfo.dat";
	/** 软件下载目录，以/结尾 */
	public static String SOFT_PATH = Environment.getExternalStorageDirectory() + "/" + SOFT_DIR + "/";
	/** 本地数据库位置，退出登录时清空 */
	public static String DATABASE_PATH;
	public static String DATABASE_FULL_NAME;
}
