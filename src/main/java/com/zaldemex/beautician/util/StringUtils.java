/*
 * Text helpers for lists, hashes, phone and ID checks, and dates. Server times arrive as
 * second-based timestamp strings and are multiplied by 1000 before formatting. Dates use
 * Locale.CHINA and the device's current time zone. Empty timestamps format as an empty string, but
 * a timestamp that is not a number throws.
 */
package com.zaldemex.beautician.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 字符串、日期相关的工具方法；服务器时间均为秒级时间戳字符串。
 */
public class StringUtils {

    // 身份证前17位的加权因子与校验码
    private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11. For example, a remainder of 2 requires 'X' as the last
     * character.
     */
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 把服务器返回的数组文本（如 ["a\/b.jpg","c.jpg"]）或逗号分隔的文本拆成列表
     */
    public static ArrayList<String> getUrl(String str) {
        ArrayList<String> list = new ArrayList<>();
        if (isEmpty(str)) {
            return list;
        }
        // Stripping brackets and quotes and unescaping "\/" turns ["a\/b.jpg","c.jpg"] into
        // a,b.jpg... style text; splitting on commas then gives "a/b.jpg" and "c.jpg". Blank items
        // are dropped.
        String text = str.replace("[", "").replace("]", "").replace("\"", "").replace("\\/", "/");
        for (String item : text.split(",")) {
            if (item.trim().length() > 0) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /**
     * 把 "[3,2,1,0,0]" 或 "3,2,1,0,0" 形式的文本转成整数列表
     */
    public static List<Integer> getIntegerList(String str) {
        List<Integer> list = new ArrayList<>();
        for (String item : getUrl(str)) {
            // Any item that is not an integer makes parseInt throw NumberFormatException. Empty
            // input gives an empty list.
            list.add(Integer.parseInt(item));
        }
        return list;
    }

    public static String[] convertStrToArray(String str) {
        // Unlike getUrl, this keeps blank items and whitespace, and throws on null.
        return str.split(",");
    }

    public static String md5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff treats each signed byte as 0..255, giving two lowercase hex
                // digits per byte, so the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isPhoneNumber(String mobile) {
        // Matches 11 digits that start with 1 and then 3 to 9.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 18位身份证号：格式、出生日期和末位校验码都要正确
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null || !idCard.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible birth dates, such as month 13 or day 32, instead
        // of rolling them over.
        format.setLenient(false);
        try {
            format.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Only the first 17 characters are weighted, and the regex has already made them
            // digits, so charAt - '0' is their value.
            sum += (idCard.charAt(i) - '0') * ID_WEIGHT[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK[sum % 11];
    }

    // 时间戳转 月-日 时:分
    public static String timestamp2Date(String timestamp) {
        return formatTimestamp(timestamp, "MM-dd HH:mm");
    }

    // 时间戳转 年-月-日
    public static String timestamp2Date2Year(String timestamp) {
        return formatTimestamp(timestamp, "yyyy-MM-dd");
    }

    /**
     * 聊天列表的时间：当天只显示时:分，其它日期显示月-日
     */
    public static String timestamp2DateChart(String timestamp) {
        Calendar time = Calendar.getInstance();
        // Both times are taken in the same calendar, so "today" means the same year and day of
        // year in the device's time zone.
        time.setTimeInMillis(Long.parseLong(timestamp) * 1000);
        Calendar now = Calendar.getInstance();
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return formatTimestamp(timestamp, "HH:mm");
        }
        return formatTimestamp(timestamp, "MM-dd");
    }

    // 没有时间（如未招募的项目）时为空字符串
    private static String formatTimestamp(String timestamp, String pattern) {
        if (isEmpty(timestamp)) {
            return "";
        }
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(timestamp) * 1000));
    }

    // 当前时间的秒级时间戳
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    // 当前季度 1-4
    public static int getCurrentJidu() {
        // Calendar.MONTH counts from 0, so months 0-2 give 1 and months 9-11 give 4.
        return Calendar.getInstance().get(Calendar.MONTH) / 3 + 1;
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    // 今天起第 day 天的 月-日
    public static String getData(int day) {
        return formatDay(day, "MM-dd");
    }

    // 今天起第 day 天的 年-月-日
    public static String getDataAndYear(int day) {
        return formatDay(day, "yyyy-MM-dd");
    }

    private static String formatDay(int day, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // day may be negative, and adding across a month or year end rolls the date over.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    public static String getPrice(float price) {
        return String.format(Locale.CHINA, "%.2f", price);
    }

    /**
     * 结束日期不早于开始日期（日期格式 年-月-日）
     */
    public static boolean isEndTimeVailued(String startTime, String endTime) {
        // The single-letter pattern accepts months and days with or without a leading zero.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        try {
            // Equal dates pass, because only an end date strictly before the start fails.
            // Unparsable text gives false.
            return !format.parse(endTime).before(format.parse(startTime));
        } catch (ParseException e) {
            return false;
        }
    }
}
