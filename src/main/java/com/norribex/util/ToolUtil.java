/*
 * Groups stateless helpers for screen metrics, unit conversion, text checks, MD5 hashing and date
 * formatting. The date helpers convert between formatted text and both milliseconds and seconds,
 * so callers must pass the unit each method expects. The screen size fields stay 0 until setScreen
 * is called.
 */
package com.norribex.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 工具类: screen size, unit conversion, text checks, md5 and the app's time formats. Reading
 * times (time_created) are in seconds.
 */
public class ToolUtil {

    /** 登录类型: account (e-mail or number) and password. */
    public static final int TYPE_MOBILE = 1;

    /** RegisterOrForgetActivity types; 3 and 8 are its own states. */
    public static final int REGISTER = 1;
    public static final int FORGET = 2;
    public static final int NICKNAME = 4;
    public static final int PASSWORD = 5;
    public static final int MOBILE = 6;

    /** Extra key that marks a camera request. */
    public static final String Camera = "camera";

    /**
     * These stay 0 until setScreen runs, and they are overwritten by each later call.
     */
    public static int SCREENWIDTH;
    public static int SCREENHEIGHT;

    /**
     * Needs one or more characters before the @, then a domain with at least one dot-separated
     * part.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static void setScreen(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        SCREENWIDTH = dm.widthPixels;
        SCREENHEIGHT = dm.heightPixels;
    }

    public static boolean checkString(String s) {
        // Blank text and the literal text null are both rejected.
        return s != null && s.trim().length() > 0 && !"null".equals(s);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static String md5Encode(String s) {
        try {
            // The input is hashed as UTF-8, and any failure, such as a null input, is rethrown
            // unchecked.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so -1 prints as ff, and two
                // lowercase hex digits per byte give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel, for example 3 dp at density 1.5 gives 4.5 + 0.5,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // The system dimension is looked up by name, and 0 is returned when it is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 毫秒 -> "yyyy-MM-dd HH:mm".
     */
    public static String getCurrentTime(long millis) {
        // A new formatter per call, in the default time zone, so no formatter is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * 秒 -> "yyyy-MM-dd".
     */
    public static String getShowTime(long seconds) {
        // Seconds become milliseconds, the unit Date expects.
        return getShowTime(new Date(seconds * 1000));
    }

    public static String getShowTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm" -> 秒; 0 when the text is not such a time.
     */
    public static long getLongTime(String date) {
        try {
            // Dividing by 1000 turns milliseconds into seconds, and unparsable text gives 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
