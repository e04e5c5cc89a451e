/*
 * Runs the account-and-password login screen and pre-fills it with the most recently used phone
 * number and that user's stored avatar. onCreate runs before the views are bound: it drops any
 * saved session and reads the remembered account. init then wires the listeners. Every edit in
 * either field re-runs updateLoginButton, which swaps the avatar and gates the login button.
 * startLogin posts the credentials; onSuccess or onFailure sets errorCode, and onFinish reads it
 * to show a toast, save the derived key through saveFiles and open the home screen. Back must be
 * pressed twice within two seconds to exit.
 */
package com.zaldemex.beautician.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.UserObject;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.login.get_password.GetPasswordActivity_;
import com.zaldemex.beautician.ui.view.LoginEditText;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.SharedPreferencesUtil;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_login)
public class LoginActivity extends BaseActivity {
    // 当前实例
    public static LoginActivity instance = null;

    /**
     * Time of the last back press in milliseconds since the epoch; starting at 0 makes the first
     * press always show the toast instead of exiting.
     */
    private long                mExitTime        = 0;
    /**
     * login_uid and login_random_key are filled only by a response with error 0; loginKey is
     * derived from them and written by saveFiles.
     */
    private String              login_uid;
    private String              login_random_key;
    private String              loginKey;
    /**
     * Account read from RECENT_LOGIN_USER in onCreate, or "" when none is saved; updateLoginButton
     * shows mTmpFace only while the typed account equals this value.
     */
    protected String            mTmpMobile        = "";
    /**
     * Avatar URL stored under a key built from mTmpMobile; an empty value means the default logo
     * is shown.
     */
    protected String            mTmpFace          = "";

    @ViewById
    TextView                    mRegister;
    @ViewById
    TextView                    mRetrievePassword;
    @ViewById
    LoginEditText               mAccount, mPassword;
    @ViewById
    Button                      mLogin;
    @ViewById
    CircleImageView             mUserImg;
    @ViewById
    View                        mView;

    //忘记密码
    protected View.OnClickListener onClickGetPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startNewActivity(new Intent(activity, GetPasswordActivity_.class));
        }
    };

    //注册
    protected View.OnClickListener onClickRegister    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startNewActivity(new Intent(activity, RegisterActivity_.class));
        }
    };

    //登录判断
    protected View.OnClickListener onClickLogin       = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startLogin();
        }
    };

    /**
     * One watcher is shared by both fields, so an edit to either re-evaluates both the avatar and
     * the button.
     */
    TextWatcher                 textWatcher        = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPadding();
        // Static reference that RegisterActivity uses to finish this screen after an existing user
        // logs in by code.
        instance = this;

        SharedPreferencesUtil.put(activity, "IS_FIRST_LOAD", false);

        // This screen is taken out of appContext's list before closeOtherActivity runs. The object
        // saved under USEROBJECT, which saveFiles writes, and the static uid are then cleared, so
        // arriving here ends any previous session.
        appContext.removeActivity(this);
        appContext.closeOtherActivity(activity);
        appContext.cleanCookie("USEROBJECT");
        AppContext.uid = "";

        // Both reads happen before init, which calls isEmpty and setText on these values; the ""
        // defaults keep them non-null.
        mTmpMobile = (String) SharedPreferencesUtil.get(activity, "RECENT_LOGIN_USER", "");
        mTmpFace = (String) SharedPreferencesUtil.get(activity,
                                                      Constants.getBeauticianFace(mTmpMobile),
                                                      "");

    }

    @AfterViews
    protected void init() {
        // 改变状态栏高度
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mView.getLayoutParams();
        // 获取状态栏高度
        mParams.height = Global.getStatusHeight(activity);
        // The spacer view is sized to the status bar height and the full screen width.
        mParams.width = appContext.sWidthPix;
        // 赋值
        mView.setLayoutParams(mParams);

        if (!mTmpFace.isEmpty()) {
            iconfromNetwork(mUserImg, mTmpFace);
        } else {
            mUserImg.setImageResource(R.mipmap.icon_login_logo);
        }
        // 注册
        mRegister.setOnClickListener(onClickRegister);

        // The account text is set before the watchers are attached, so it triggers nothing; the
        // updateLoginButton call at the end of init sets the initial state.
        mAccount.setText(mTmpMobile);
        mAccount.addTextChangedListener(textWatcher);
        mPassword.addTextChangedListener(textWatcher);

        // 登录点击事件
        mLogin.setOnClickListener(onClickLogin);
        // 忘记密码
        mRetrievePassword.setOnClickListener(onClickGetPassword);
        updateLoginButton();
    }

    @SuppressWarnings("deprecation")
    // 网络请求 - 登录
    private void startLogin() {
        // The button is enabled only for a non-empty password and a valid phone number, so these
        // values have already passed updateLoginButton's checks.
        final String mTmpMobileNumber = mAccount.getText().toString();
        final String mTmpPassword = mPassword.getText().toString();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());// 客户端类型
        params.put("unique_id", Global.getDriverId(activity));// 设备号
        params.put("client", Global.getDriverName());// model
        params.put("rate", Global.screenRate(activity) + "");// 分辨率
        params.put("account", mTmpMobileNumber);// 账号
        params.put("password", mTmpPassword);// 密码
        params.put("app_type", "3");
        client.post("https://api.salon-app.example/v2/Beautician/login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, getString(R.string.login_ing));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Error 0 means success and carries uid and random_key; any other value
                    // carries a msg that onFinish shows.
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    } else {
                        login_uid = jsonObject.getString("uid");
                        login_random_key = jsonObject.getString("random_key");
                        // The key is md5(md5(uid) + md5(uid + deviceId) + md5(uid + deviceId +
                        // random_key)). RegisterActivity uses the same formula for existing users.
                        loginKey = StringUtils.md5(StringUtils.md5(login_uid)
                                                   + StringUtils.md5(login_uid
                                                                     + Global.getDriverId(activity))
                                                   + StringUtils.md5(login_uid
                                                                     + Global.getDriverId(activity)
                                                                     + login_random_key));
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A parse failure sets errorCode to 1 and is reported the same way as a failed
                    // connection.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                // onFinish runs after either onSuccess or onFailure, so all the user feedback is
                // chosen here from errorCode: 1 means a connection or parse failure, 0 means
                // success, and anything else shows the server's msg.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast(getString(R.string.login_success));
                    // saveFiles reads mAccount, so it runs before finish.
                    saveFiles();
                    startNewActivity(new Intent(activity, MainActivity_.class));
                    finish();
                } else {
                    showBottomToast(msg);
                }
            }
        });
    }

    // 保存文件到本地
    private void saveFiles() {
        UserObject userObject = new UserObject();
        userObject.setKey(loginKey);
        userObject.setUid(login_uid);
        appContext.saveObject(userObject, "USEROBJECT");
        // 保存之前登录信息
        SharedPreferencesUtil.put(activity, "RECENT_LOGIN_USER", mAccount.getText().toString());
    }

    // 判断登录按钮颜色是否要改变
    private void updateLoginButton() {
        String mTmpMobileNumber = mAccount.getText().toString();
        // Suppose the saved account is 13800000000. Typing one more digit shows the default logo,
        // and deleting it again brings back the stored face.
        if (!mTmpMobileNumber.equals(mTmpMobile)) {
            mUserImg.setImageResource(R.mipmap.icon_login_logo);
        } else {
            if (!mTmpFace.isEmpty()) {
                iconfromNetwork(mUserImg, mTmpFace);
            } else {
                mUserImg.setImageResource(R.mipmap.icon_login_logo);
            }
        }

        // The checks run in order, and the first one that fails disables the button: empty
        // account, then empty password, then an invalid phone number.
        if (mAccount.getText().length() == 0) {
            mLogin.setEnabled(false);
        } else if (mPassword.getText().length() == 0) {
            mLogin.setEnabled(false);
        } else if (!StringUtils.isPhoneNumber(mAccount.getText().toString())) {
            mLogin.setEnabled(false);
        } else {
            mLogin.setEnabled(true);
        }
    }

    // 添加手机的返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: with mExitTime 0, a press at 10000 shows the toast and stores 10000. A
            // press at 11500 differs by 1500, which is not over 2000, so the app exits.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showBottomToast(getString(R.string.click_again_to_exit));
                mExitTime = System.currentTimeMillis();
            } else {
                // This screen is added back to appContext's list because onCreate removed it, and
                // it is then passed to exitApp.
                appContext.addActivity(activity);
                appContext.exitApp(activity);
            }
            // Returning true consumes the back key, so the activity is never finished by the
            // default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
