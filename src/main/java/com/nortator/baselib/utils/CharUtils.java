/*
 * Static helpers with no shared state: format checks on names, phones, e-mail and links, dp to
 * pixel conversion from the context's display metrics, system bar sizes looked up by resource
 * name, an MD5 text key, and text formatting for display. The regular expressions are compiled
 * once into constants and reused by every call.
 */
package com.nortator.baselib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串与尺寸工具类
 */
public class CharUtils {
    /**
     * Eleven digits: a 1, then 3 to 9, then nine more; e.g. 13812345678 matches, 12812345678 does
     * not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Either runs of CJK ideographs joined by single '·', or Latin words separated by single
     * spaces; digits and other punctuation never pass.
     */
    private static final Pattern REAL_NAME = Pattern.compile("^([\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*|[A-Za-z]+( [A-Za-z]+)*)$");
    private static final Pattern LINK = Pattern.compile("https?://[^\\s]+");

    /** 是否是真实姓名: 2到15个汉字(可用·分隔), 或英文姓名 */
    public static boolean isRealName(String name) {
        // The 2 to 15 length check counts characters and applies to the Latin form too, so "Li
        // Lei" (6) passes and a single letter fails.
        return name != null && name.length() >= 2 && name.length() <= 15 && REAL_NAME.matcher(name).matches();
    }

    public static void copyToClipboard(Context context, String text) {
        SoftinputUtils.copyToClipboard(context, text);
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies dp by the screen density and the result is rounded: 10dp at
        // density 2.75 gives 27.5, returned as 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /** 屏幕的实际高度(或宽度)大于应用可用的高度(或宽度)时, 有导航栏 */
    public static boolean hasNavigationBar(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(real);
        wm.getDefaultDisplay().getMetrics(usable);
        // getRealMetrics covers the whole display while getMetrics leaves out system decorations,
        // so a difference in either direction counts as a navigation bar; a missing WindowManager
        // gives false.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** 文字的MD5, 用作文件名 */
    public static String encode(String text) {
        try {
            // String.valueOf turns null into "null", so null text still gets a key; BigInteger
            // with signum 1 keeps the digest positive, and %032x pads it to exactly 32 hex
            // characters.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // If hashing fails the key falls back to the decimal hash code, which is shorter and
            // can be negative.
            return String.valueOf(String.valueOf(text).hashCode());
        }
    }

    /** 文字中的第一个链接, 没有时为"" */
    public static String extractLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Matcher m = LINK.matcher(text);
        return m.find() ? m.group() : "";
    }

    /** 去掉首尾空白, 连续的空行只留一行 */
    public static String formatContent(String content) {
        if (content == null) {
            return "";
        }
        // Three or more line breaks, with any whitespace between them, become one blank line: a,
        // four line breaks, b becomes a, one blank line, b; a single blank line is left as it is.
        return content.trim().replaceAll("(\\s*\\n){3,}", "\n\n");
    }

    /** 链接的域名作标题 */
    public static String linkToTitle(String link) {
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        String host = Uri.parse(link).getHost();
        return TextUtils.isEmpty(host) ? link : host;
    }

    /** 人数: 一万以上写作"1.2万" */
    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "0";
        }
        long n;
        try {
            n = Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return number;
        }
        if (n < 10000) {
            return String.valueOf(n);
        }
        // One decimal, rounded: 12345 gives "1.2" and so "1.2万"; 10000 gives "1.0", trimmed to
        // "1万"; 99999 rounds to "10.0" and gives "10万".
        String s = String.format("%.1f", n / 10000.0);
        return (s.endsWith(".0") ? s.substring(0, s.length() - 2) : s) + "万";
    }

    public static String formatCount(String number) {
        return formatNumber(number);
    }

    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isUrl(String link) {
        return link != null && Patterns.WEB_URL.matcher(link).matches();
    }

    /** version是否高于current, 按点分的数字逐段比较, 如"2.1.0" > "2.0.1" */
    public static boolean isVersionGreater(String version, String current) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(current)) {
            return false;
        }
        String[] v = version.trim().split("\\.");
        String[] c = current.trim().split("\\.");
        // Missing segments and non-numeric ones count as 0, so "1.2" equals "1.2.0" (false) and
        // "1.10" beats "1.9" because 10 > 9.
        for (int k = 0; k < Math.max(v.length, c.length); k++) {
            int a = k < v.length ? toInt(v[k]) : 0;
            int b = k < c.length ? toInt(c[k]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 说明文字转为文件名: 去掉文件名中不能用的字符 */
    public static String toFileName(String describe) {
        if (describe == null) {
            return "";
        }
        // Backslash, slash, colon, asterisk, question mark, quote, angle brackets, bar and line
        // breaks each become '_', then the ends are trimmed: "a/b:c" gives "a_b_c".
        return describe.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_").trim();
    }
}
