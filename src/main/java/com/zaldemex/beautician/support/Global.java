/*
 * Static helpers whose only shared state is a device id kept in SharedPreferences. They cover
 * device and app information, screen-size conversion, activity launching with a slide transition,
 * sized money text and completion of image addresses. Several return a fallback instead of
 * failing: an empty version name, a zero status-bar height, or a generated device id.
 */
package com.zaldemex.beautician.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.SharedPreferencesUtil;
import com.zaldemex.beautician.util.StringUtils;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 全局工具：设备信息、界面跳转、尺寸换算等
 */
public class Global {
    // 服务器返回的图片相对路径以此为根地址
    private static final String IMAGE_HOST = "https://api.service.example/";
    private static final String DEVICE_ID = "DEVICE_ID";

    // 客户端类型
    public static String getClientType() {
        return "android";
    }

    /**
     * 设备唯一标识：ANDROID_ID；取不到时生成一个并保存，之后一直使用它
     */
    public static String getDriverId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        // Reached only when ANDROID_ID is empty. A previously generated id is reused, so the value
        // stays the same across launches.
        id = (String) SharedPreferencesUtil.get(context, DEVICE_ID, "");
        if (StringUtils.isEmpty(id)) {
            // A random UUID with its four hyphens removed, which leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.put(context, DEVICE_ID, id);
        }
        return id;
    }

    // 设备型号
    public static String getDriverName() {
        return Build.MODEL;
    }

    // 屏幕密度比（1dp 对应的像素数）
    public static float screenRate(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics rather than a Context's and rounds to the nearest pixel:
        // 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            errorLog(e);
            return "";
        }
    }

    public static void errorLog(Throwable e) {
        Logger.e(Log.getStackTraceString(e));
    }

    // 接口返回的错误提示
    public static String getErrorMsg(JSONObject jsonObject) {
        // optString returns an empty string, not an exception, when msg is missing.
        return jsonObject.optString("msg");
    }

    public static void startNewActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Must come right after startActivity so the slide-in-from-right transition applies to
        // that launch.
        activity.overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
    }

    /**
     * 金额显示：整数部分用 bigSize，小数点及之后（如 ".00元"）用 smallSize，单位 sp
     */
    public static void setTextSize(TextView textView, Context context, float bigSize, float smallSize) {
        String text = textView.getText().toString();
        // The split point is the first dot. Text without a dot is treated as all integer part.
        int dot = text.indexOf(".");
        if (dot < 0) {
            dot = text.length();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SpannableString span = new SpannableString(text);
        // For "12.00元", dot is 2, so "12" gets bigSize and ".00元" gets smallSize. "12元" has no dot
        // and gets only the big span, and empty text gets no span at all.
        if (dot > 0) {
            span.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, bigSize, dm)),
                    0, dot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (dot < text.length()) {
            span.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, smallSize, dm)),
                    dot, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    /**
     * 图片地址：服务器给的相对路径补全为完整地址，已是完整地址（http、file 等）的原样返回
     */
    public static String makeLargeUrl(String url) {
        if (StringUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        // One leading slash is dropped so the host's trailing slash is not doubled: "/a/b.jpg"
        // becomes the host plus "a/b.jpg". Null or empty input is returned unchanged.
        return IMAGE_HOST + (url.startsWith("/") ? url.substring(1) : url);
    }
}
