/*
 * Static app-wide state and helpers, shared by all screens for the life of the process. It holds
 * the user fields and the activity list that base activities append to. Helpers cover input checks
 * through regexes and MyTextWatcher, money and date formatting, MD5 hex and reading JSON arrays
 * from streams. User info is saved on external storage after MixCenter.EnData and read back
 * through DecodeData.
 */
package com.mivotia.cyy.merchant.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.InputFilter;
import android.widget.EditText;

import com.mivotia.cyy.merchant.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class PublicComm {

    /**
     * -1 until assigned.
     */
    public static int appUserId = -1;
    public static String nickName = "";
    public static String tel = "";

    public static Activity mainactivity;

    /**
     * Null until the first base activity creates it; BaseActivity and BaseTabActivity append to
     * it, and nothing here removes entries.
     */
    public static List<Activity> la;

    /**
     * 判断字符串是否符合规则
     *
     * @param text
     * @param strPattern
     * @return
     */
    public static boolean isValRegex(String text, String strPattern) {

        // Compiled on each call; matches() needs the whole text to match, and a bad pattern throws
        // PatternSyntaxException.
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(text);
        return m.matches();
    }

    public static boolean isValName(String text) {
        String strPattern = "^[_A-Za-z0-9\u4e00-\u9fa5]+$";

        return isValRegex(text, strPattern);
    }

    public static boolean isValText(String text) {
        // Same set as isValName plus +, - and *.
        String strPattern = "^[_A-Za-z0-9\u4e00-\u9fa5" + "\\+\\-\\*]+$";

        return isValRegex(text, strPattern);
    }

    /**
     * 控制输入框只允许输入汉字字母数字、+ - * 及常用标点
     *
     * @param et
     * @param maxlength
     */
    public static void setValTextET(EditText et, int maxlength) {
        // setFilters replaces any filters already on the field. The watcher adds CJK symbol and
        // full-width form ranges and . , " ? ! : ' to the allowed set.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxlength)};
        et.setFilters(filters);
        String strPattern = "^[_A-Za-z0-9\u4e00-\u9fa5\u3000-\u301e\ufe10-\ufe19\ufe30-\ufe44\ufe50-\ufe6b\uff01-\uffee"
                + "\\+\\-\\*.,\"\\?!:']+$";
        et.addTextChangedListener(new MyTextWatcher(et, strPattern));
    }

    /**
     * 控制输入框只允许输入汉字字母数字和下划线，最长10个字符
     *
     * @param et
     */
    public static void setValNameET(EditText et) {
        // Same pattern as isValName, capped at 10 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        et.setFilters(filters);
        String strPattern = "^[_A-Za-z0-9\u4e00-\u9fa5]+$";
        et.addTextChangedListener(new MyTextWatcher(et, strPattern));
    }

    public static void makePhoneCall(Context context, String tel) {
        // 调用手机自带的拨打程序
        Intent it = new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is needed.
        it.setAction(Intent.ACTION_DIAL);
        it.setData(Uri.parse("tel:" + tel));
        context.startActivity(it);
    }

    /**
     * 保留两位小数,并加入千位分割号
     *
     * @param d
     * @return [1,234,456.96]
     */
    public static String getMoneyString(double d) {
        // The 0 before the point keeps a leading zero: 1234.5 gives "1,234.50", 0.5 gives "0.50",
        // -1234.5 gives "-1,234.50".
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(d);
    }

    /**
     * 保留两位小数,加入千位分割号,并在前后加上货币符号和单位
     *
     * @param d
     * @return rmbicon + 1,234,456.96 + rmbcontent
     */
    public static String getCompleteMoneyString(double d, Context context) {
        DecimalFormat df = new DecimalFormat("#,##0.00");
        String st = df.format(d);
        // Same formatting as getMoneyString, wrapped in the two string resources.
        return context.getString(R.string.rmbicon) + st + context.getString(R.string.rmbcontent);
    }

    /**
     * 判断手机号
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        // Exactly 11 digits with a leading 1: "12345678901" matches, "2345678901" and
        // "1234567890a" do not.
        String telRegex = "[1]\\d{10}";// "[1]"代表第1位为数字1，"\\d{10}"代表后面是0～9的数字，有10位。

        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

    /**
     * MD5加密
     *
     * @param string
     * @return
     */
    public static String stringToMD5(String string) {
        String md5 = null;

        byte[] hash;

        try {
            // Returns null rather than throwing when MD5 or UTF-8 is unavailable.
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        // Each byte becomes two lowercase hex chars, so a 16-byte digest gives 32 chars.
        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {

            // b & 0xFF maps the signed byte to 0..255. toHexString drops leading zeros, so 0x0a
            // needs the added "0" to give "0a".
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(b & 0xFF));

        }

        md5 = hex.toString();

        return md5;

    }

    /**
     * @param is InputStream
     * @return returnValue
     */

    public static String streamToString(InputStream is) {

        // Decodes with the default charset; readLine strips line breaks, so lines are joined with
        // no separator. On a read error the text read so far is returned.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();

        String line = null;

        try {

            while ((line = reader.readLine()) != null) {

                sb.append(line);

            }

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            try {
                // The stream is always closed, so callers cannot reuse it.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();

    }

    public static String getGenderKey(InputStream is, boolean gender) {
        String returnv = "";
        try {
            // Element 0 is read for true and element 1 for false; any JSON error, including a
            // short array, returns "".
            JSONArray jarr = new JSONArray(streamToString(is));
            if (gender)
                returnv = jarr.getJSONObject(0).getString("itemNo");
            else
                returnv = jarr.getJSONObject(1).getString("itemNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnv;
    }

    /**
     * Same layout as getGenderKey but reads itemCm.
     */
    public static String getGenderValue(InputStream is, boolean gender) {
        String returnv = "";
        try {
            JSONArray jarr = new JSONArray(streamToString(is));
            if (gender)
                returnv = jarr.getJSONObject(0).getString("itemCm");
            else
                returnv = jarr.getJSONObject(1).getString("itemCm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnv;
    }

    public static JSONArray getJSON(InputStream is) {
        // On a parse failure this returns an empty array, never null.
        JSONArray returnv = new JSONArray();
        try {
            JSONArray jarr = new JSONArray(streamToString(is));
            returnv = jarr;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnv;
    }

    /**
     * 设置输入框是否可编辑
     *
     * @param et
     * @param isedatable
     */
    public static void setEditable(EditText et, boolean isedatable) {
        // Turning off all three stops focus and typing without disabling the view.
        et.setCursorVisible(isedatable);
        et.setFocusable(isedatable);
        et.setFocusableInTouchMode(isedatable);
    }

    public static String getJJRStatusValue(InputStream is, String status) {
        String returnv = "";
        try {
            JSONArray jarr = new JSONArray(streamToString(is));
            // Reads the key named by status from the last object. An empty array makes
            // getJSONObject(-1) throw, which yields "".
            returnv = jarr.getJSONObject(jarr.length() - 1).getString(status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnv;
    }

    /**
     * 获取格式化的当前日期
     *
     * @param format
     * @return
     */
    public static String getStringDate(String format) {
        Date currentTime = new Date();
        // Uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateString = formatter.format(currentTime);
        return dateString;
    }


    /**
     * 根据日期获取指定格式化字符串
     *
     * @param d       date
     * @param formart 格式化公式
     * @return
     */
    public static String getDateFormatString(Date d, String formart) {
        SimpleDateFormat formatter = new SimpleDateFormat(formart);
        String dateString = formatter.format(d);
        return dateString;
    }

    public static long getDatePoor(Date endDate, Date nowDate) {
        if (endDate == null)
            return -1;
        // 86,400,000 ms per day; this fits in int before it is widened to long.
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long diff = endDate.getTime() - nowDate.getTime();
        // Division truncates toward zero: 36 hours ahead gives 1 and 36 hours behind gives -1, the
        // same value as a null endDate. A null nowDate throws NullPointerException.
        return diff / nd;// 相差天数

    }

    /**
     * 覆盖数据
     *
     * @param dir
     * @param filename
     * @param content
     */
    private static void writeFileWithEncode(String dir, String filename, String content) {
        // The whole file is replaced with the EnData output.
        FileUtils.writeSDFile(dir, filename, MixCenter.EnData(content));
    }

    public static void updateUserInfo(String userinfo) {
        writeFileWithEncode(Config.SOFT_DIR, Config.MERCNFO_FILENAME, userinfo);
    }

    private static String readFileWithDecode(String dir, String filename) {
        // Reads the same folder and file that writeFileWithEncode writes, then passes the text
        // through DecodeData.
        return MixCenter.DecodeData(FileUtils.readSDFile(dir, filename));
    }


    public static String getUserInfo () {
        return readFileWithDecode(Config.SOFT_DIR, Config.MERCNFO_FILENAME);
    }

    public static String getVersion(Context context) {
        String ret="";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            ret = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ret="1.0.0.0";
            return ret;
        }
        return ret;
    }
}
