/*
 * Adds a full-width view as tall as the status bar, pinned to the top of the activity's decor
 * view, where it stays hidden until it is enabled. The tint comes from that view's background
 * resource.
 */
package com.zaldemex.beautician.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaldemex.beautician.support.Global;

/**
 * 沉浸式状态栏（API 19-20 透明状态栏）：在窗口顶部放一个状态栏高度的着色视图。
 */
public class SystemBarTintManager {
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Global.getStatusHeight(activity));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // Hidden at first so that nothing covers the top of the content until
        // setStatusBarTintEnabled(true) is called.
        mStatusBarTintView.setVisibility(View.GONE);
        // Added as the decor view's last child, so it is drawn above the content.
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        mStatusBarTintView.setBackgroundResource(res);
    }
}
