/*
 * Gives subclasses a status bar in the app theme colour. On API 19 and 20 it makes the status bar
 * translucent, tints it with SystemBarTintManager, and after layout pads the content view down by
 * the status bar height. On API 21 and above it paints the window background in the theme colour
 * and makes the status bar transparent, so that colour shows through.
 */
package com.zaldemex.beautician.ui.base.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.util.SystemBarTintManager;

/**
 * 状态栏为主题色的Activity：4.4上半透明状态栏加着色，5.0以上透明状态栏露出主题色的窗口背景
 */
public class BaseStatusBarActivity extends BaseActivity {
    /**
     * Non-null only on API 19 and 20; on other versions it stays null.
     */
    protected SystemBarTintManager tintManager;
    /**
     * 4.4及以上，状态栏是透明的
     */
    protected boolean mIsLagerKitkat = Build.VERSION.SDK_INT >= 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.app_theme_color);// 通知栏所需颜色
        }
        // The transparent bar shows the window background, which is set to the theme colour just
        // before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // setContentView has run by this point, so android.R.id.content has its child and the
        // padding applies to the laid-out screen.
        super.onPostCreate(savedInstanceState);
        // 布局已经设置好
        setPadding();
    }

    /**
     * 4.4上内容在半透明状态栏下面，空出状态栏的高度
     */
    @Override
    protected void setPadding() {
        // Replaces the base version, which would only set the translucent flag that onCreate
        // already set. On API 21 and above it does nothing, since the window background fills the
        // bar.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            findViewById(android.R.id.content).setPadding(0, Global.getStatusHeight(this), 0, 0);
        }
    }
}
