package com.zaldemex.beautician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.guide.GuideActivity;
import com.zaldemex.beautician.ui.login.LoginActivity_;
import com.zaldemex.beautician.util.SharedPreferencesUtil;

/**
 * 启动页：首次启动进入引导页，之后进入登录页
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginActivity writes false here, so the guide shows until the login screen has opened once.
        Boolean mIsFirstLoad = (Boolean) SharedPreferencesUtil.get(this, Constants.IS_FIRST_LOAD, true);
        // The default of true means a fresh install with no stored key sees the guide; a stored
        // non-Boolean would make the cast throw.
        startActivity(new Intent(this, mIsFirstLoad ? GuideActivity.class : LoginActivity_.class));
        // Finished so Back from the next screen does not return to this empty launcher.
        finish();
    }
}
