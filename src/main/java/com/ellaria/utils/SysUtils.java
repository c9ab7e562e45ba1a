/*
 * Stateless helpers for toggling views, lenient number parsing, hex output, converting between
 * dates, second-based timestamps and strings, splitting and hashing strings, setting a field by
 * reflection, file extensions, xUtils downloads and the app version name. Timestamps are int
 * seconds since the epoch, formatted and parsed in the device's default time zone and locale.
 */
package com.ellaria.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 常用工具：视图切换、数值与时间转换、反射赋值、文件下载
 */
public final class SysUtils {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static void toggleView(View view) {
        // VISIBLE becomes GONE, and any other state, INVISIBLE included, becomes VISIBLE.
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * 空白或无法识别的文本返回0
     */
    public static float parseFloat(String text) {
        // Null text throws inside the try and also gives 0, as does " 3.5x"; " 3.5 " gives 3.5.
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseInt(String text) {
        // Same rules as parseFloat: null, blank, decimals such as "2.5" and values outside the int
        // range all give 0.
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        // Null and empty arrays both return null.
        if (bytes == null || bytes.length == 0)
            return null;
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed as FF, so each
            // byte yields exactly two digits.
            builder.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * 按pattern写出日期，再按 yyyy-MM-dd HH:mm:ss 读回，得到秒级时间戳
     */
    public static int dateTime2TimeStamp(Date date, String pattern) {
        // The pattern must produce text in the yyyy-MM-dd HH:mm:ss layout, for example yyyy-MM-dd
        // HH:mm:00 to drop the seconds or yyyy-MM-dd 00:00:00 for midnight. A plain yyyy-MM-dd
        // output fails to parse and returns 0.
        String text = new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        try {
            return (int) (new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).parse(text).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getCurrentTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String timeStamp2DateTime(int timeStamp, String pattern) {
        // 1000L makes the multiplication long, so the int seconds are widened before becoming
        // milliseconds and cannot overflow.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeStamp * 1000L));
    }

    public static String timeStamp2MonthDayTime(int timeStamp) {
        return timeStamp2DateTime(timeStamp, "MM-dd HH:mm");
    }

    public static String timeStamp2Date(int timeStamp) {
        return timeStamp2DateTime(timeStamp, "yyyy-MM-dd");
    }

    /**
     * 秒数转成 HH:mm:ss
     */
    public static String secondToTime(int seconds) {
        // Hours do not wrap at 24: 90061 seconds gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public static List<String> stringToList(String text, String separator) {
        // Null or empty text returns a new modifiable list, while non-empty text returns a
        // fixed-size list backed by the split array.
        if (TextUtils.isEmpty(text))
            return new ArrayList<String>();
        // Pattern.quote makes the separator literal, so "|" or "." split as plain characters.
        // split drops trailing empty pieces, so "a,b,," gives [a, b].
        return Arrays.asList(text.split(Pattern.quote(separator)));
    }

    /**
     * 按顺序连接各字符串后的哈希值，同样的输入总得到同样的结果
     */
    public static int getStringsHashCode(String... strings) {
        // The strings are joined with commas before hashing, so the single input "a,b" and the
        // inputs "a", "b" give the same value.
        return TextUtils.join(",", strings).hashCode();
    }

    /**
     * 按字段名反射赋值，类中没有该字段时跳过
     */
    public static void setFieldValue(Object object, String fieldName, String value) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is skipped like a missing one.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            // The field must accept a String; any other field type makes set throw
            // IllegalArgumentException, which reaches the caller.
            field.set(object, value);
        } catch (NoSuchFieldException e) {
            // 忽略不存在的字段
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 路径或网址最后一段中点号后的部分，没有时返回空串
     */
    public static String getExtensionName(String path) {
        // Taking only the text after the last slash keeps dots in directory names out: "a.b/file"
        // gives "" and "x/y.tar.gz" gives "gz".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static Callback.Cancelable downloadFile(String url, File target, Callback.CommonCallback<File> callback) {
        RequestParams params = new RequestParams(url);
        // xUtils saves the response body at this path and passes the file to callback.onSuccess;
        // the returned handle can cancel the download.
        params.setSaveFilePath(target.getAbsolutePath());
        return x.http().get(params, callback);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
