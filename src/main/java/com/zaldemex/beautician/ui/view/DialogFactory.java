/*
 * Builds pre-styled dialogs that share the app_dialog_style theme, each inflating one layout and
 * giving its window attributes a width taken from AppContext.sWidthPix. None of these methods
 * calls show(), so callers receive the dialog unshown and must show and dismiss it themselves.
 */
package com.zaldemex.beautician.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.config.AppContext;

public class DialogFactory {
    
    /*拨打电话*/
    public static Dialog createMobileExchangeRequestDialog(Context context) {
        // The same four steps repeat in every method here (themed dialog, content layout, window
        // attributes, width); only the layout and the width differ.
        Dialog dialog = new Dialog(context,R.style.app_dialog_style);
        dialog.setContentView(R.layout.app_mobile_dialog_layout);
        Window widow = dialog.getWindow();
        WindowManager.LayoutParams params = widow.getAttributes();
        params.width = AppContext.sWidthPix;
        return dialog;
    }
    
    /*清除缓存*/
    public static Dialog createCacheRequestDialog(Context context) {
        Dialog dialog = new Dialog(context,R.style.app_dialog_style);
        dialog.setContentView(R.layout.ui_beautician_setting_clean_cache);
        Window widow = dialog.getWindow();
        WindowManager.LayoutParams params = widow.getAttributes();
        params.width = AppContext.sWidthPix;
        return dialog;
    }
    
    /*正在清除缓存*/
    public static Dialog createCleanCacheRequestDialog(Context context) {
        Dialog dialog = new Dialog(context,R.style.app_dialog_style);
        dialog.setContentView(R.layout.ui_beautician_setting_clean_cache_ing);
        Window widow = dialog.getWindow();
        WindowManager.LayoutParams params = widow.getAttributes();
        // This is the one dialog sized narrower than the screen: 80% of sWidthPix, truncated to
        // int, so a 1080 px width gives 864.
        params.width = (int) (AppContext.getInstance().sWidthPix *0.8);
        ImageView mImg = (ImageView) dialog.findViewById(R.id.mCleanCacheImg);
        // The cast needs the background of mCleanCacheImg in this layout to be an
        // AnimationDrawable, or it throws ClassCastException; the animation starts here, before
        // the caller shows the dialog.
        AnimationDrawable mCallAnim = (AnimationDrawable) mImg.getBackground();
        mCallAnim.start();
        return dialog;
    }
    
    /**
     * The update prompt takes the same full sWidthPix width as the phone and cache dialogs.
     */
    public static Dialog createUpDateRequestDialog(Context context) {
        Dialog dialog = new Dialog(context,R.style.app_dialog_style);
        dialog.setContentView(R.layout.ui_about_update);
        Window widow = dialog.getWindow();
        WindowManager.LayoutParams params = widow.getAttributes();
        params.width = AppContext.sWidthPix;
        return dialog;
    }
}
