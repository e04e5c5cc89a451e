/*
 * Keeps the last toast it made so that each new message cancels the one still showing, then shows
 * a short toast either near the bottom, 64dp up, or in the centre.
 */
package com.zaldemex.beautician.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.zaldemex.beautician.support.Global;

/**
 * 同一时间只显示一个Toast，新的提示会替换上一个。
 */
public class SingleToast {
    private Context mContext;
    private Toast mToast;

    public SingleToast(Context context) {
        // Holding the application context stops a long-lived instance from keeping an activity
        // alive.
        mContext = context.getApplicationContext();
    }

    // 底部显示
    public void showButtomToast(String msg) {
        show(msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Global.dpToPx(64));
    }

    // 居中显示
    public void showMiddleToast(String msg) {
        show(msg, Gravity.CENTER, 0);
    }

    private void show(String msg, int gravity, int yOffset) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(gravity, 0, yOffset);
        mToast.show();
    }
}
