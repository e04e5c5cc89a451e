/*
 * Lets a user sign in or register with a phone number and an SMS code. startGetVerifyCode sends a
 * GET request for the code. Only when the server confirms does it set counting and start a
 * 60-second TimeCount, which keeps the code button disabled. startCheckVerifyCode then posts the
 * number and code. If is_new is "1", the uid, random_key and mobile are passed to
 * SetPasswordActivity. Otherwise a session key is derived and saved as LoginActivity does, the
 * home screen opens, and both the login and register screens finish. The next button needs a valid
 * number, a non-empty code and the agreement box checked.
 */
package com.zaldemex.beautician.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.UserObject;
import com.zaldemex.beautician.ui.WebViewActivity_;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.view.LoginEditText;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.NetWorkUtils;
import com.zaldemex.beautician.util.SharedPreferencesUtil;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_register)
public class RegisterActivity extends BaseStatusBarActivity {
    // 当前实例
    public static RegisterActivity instance         = null;
    @ViewById
    LoginEditText                  mMobileNumber, mMobileCode;
    @ViewById
    CheckBox                       mBoxStation;
    @ViewById
    Button                         mLogin, mTimeBtn;
    @ViewById
    ImageView                      mBack;
    @ViewById
    TextView                       mTitle, mUserArgument;

    /**
     * Passed as the "url" extra to the web view opened by tapping the agreement text.
     */
    protected String               user_argument_url = "http://api.salon-app.example//Single/user_agreement";

    /**
     * Filled only by a vlogin response with error 0; is_new starts as "1" and falls back to it
     * when the response lacks the field.
     */
    protected String               random_key        = "";
    protected String               uid               = "";
    protected String               is_new            = "1";
    protected TimeCount            time;
    // 倒计时中，改手机号也不能再获取验证码
    private boolean                counting          = false;
    protected String               userArgumentTv;

    // 验证手机验证码
    protected View.OnClickListener onClickToLogin    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress bar is shown before the connectivity check, so the offline branch must
            // hide it again.
            showProgressBar(true, getString(R.string.register_ing));
            if (NetWorkUtils.isNetworkConnected(activity)) {
                startCheckVerifyCode();
            } else {
                showProgressBar(false);
                showBottomToast(getString(R.string.connect_service_fail));
            }
        }
    };

    // 获取验证码
    protected View.OnClickListener onClickGetMobileCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 点击获取按钮之后，开始发验证码
            showProgressBar(true, getString(R.string.register_get_verify_code_ing));
            if (NetWorkUtils.isNetworkConnected(activity)) {
                startGetVerifyCode();
            } else {
                showProgressBar(false);
                showBottomToast(getString(R.string.connect_service_fail));
            }
        }
    };

    // 监听登录按钮是否改变颜色
    TextWatcher                    textWatcherLogin     = new SimpleTextWatcher() {
        // Attached to both the number and code fields, because the next button depends on both.
        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButton();
        }
    };
    // 监听获取按钮是否改变颜色
    TextWatcher                    textWatcherCode      = new SimpleTextWatcher() {
        // Attached only to the number field, because the code button depends only on the number
        // and on counting.
        @Override
        public void afterTextChanged(Editable s) {
            updateGetCodeButton();
        }
    };

    // 计时器
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            counting = false;
            mTimeBtn.setText(getString(R.string.register_get_mobile_code));
            mTimeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mTimeBtn.setEnabled(false);
            // Integer division gives whole seconds: 45999 ms left shows 45 followed by the suffix
            // string.
            mTimeBtn.setText(millisUntilFinished / 1000
                             + getString(R.string.register_get_mobile_code_again));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @AfterViews
    protected void init() {
        // A 60000 ms countdown with a tick every 1000 ms; it is started only after a successful
        // send.
        time = new TimeCount(60000, 1000);
        mTitle.setText(getString(R.string.register));
        mBack.setOnClickListener(onClickBack);

        // 监听获取验证码按钮
        mTimeBtn.setOnClickListener(onClickGetMobileCode);
        mMobileNumber.addTextChangedListener(textWatcherLogin);
        mMobileNumber.addTextChangedListener(textWatcherCode);
        mMobileCode.addTextChangedListener(textWatcherLogin);
        // 点击下一步事件
        mLogin.setOnClickListener(onClickToLogin);
        // 监听点击事件
        mBoxStation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking disables the button directly. Checking re-runs the full test, so an
                // invalid number or an empty code still keeps it disabled.
                if (isChecked) {
                    updateLoginButton();
                } else {
                    mLogin.setEnabled(false);
                }
            }
        });
        // 默认监听
        updateLoginButton();
        // Sets the initial state of both buttons before any text is entered.
        updateGetCodeButton();

        //设置用户协议
        setUserArgument();
    }

    //设置用户协议
    private void setUserArgument() {
        userArgumentTv = getString(R.string.register_user_argument_toast_2);
        // The plain prefix is set first, and the clickable part is then appended after it as a
        // separate span.
        mUserArgument.setText(getString(R.string.register_user_argument_toast_1));

        SpannableString spStr = new SpannableString(userArgumentTv);
        spStr.setSpan(new ClickableSpan() {
            public void updateDrawState(TextPaint ds) {// 改变文字颜色
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff3693db"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Logger.e("", "onTextClick........");
                Intent intent = new Intent(activity, WebViewActivity_.class);
                intent.putExtra("url", user_argument_url);
                startNewActivity(intent);
            }
        }, 0, userArgumentTv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps a tap from tinting the link text.
        mUserArgument.setHighlightColor(Color.TRANSPARENT);
        mUserArgument.append(spStr);
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        mUserArgument.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // 网络请求 - 验证手机验证码信息
    @SuppressWarnings("deprecation")
    private void startCheckVerifyCode() {
        final String mTmpMobileNumber = mMobileNumber.getText().toString();
        String mTmpVerifyCode = mMobileCode.getText().toString();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());// 客户端类型
        params.put("unique_id", Global.getDriverId(activity));// 设备号
        params.put("client", Global.getDriverName());// model
        params.put("rate", Global.screenRate(activity) + "");// 分辨率
        params.put("mobile", mTmpMobileNumber);// 手机号码
        // The code is sent with the number as it reads at click time, which may differ from the
        // number the code was requested for.
        params.put("verify", mTmpVerifyCode);// 手机验证码
        params.put("app_type", "3");

        client.post("https://api.salon-app.example/v2/Beautician/vlogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    } else {
                        random_key = jsonObject.getString("random_key");
                        uid = jsonObject.getString("uid");
                        try {
                            // If is_new cannot be read, it is set to "1" and the user is treated
                            // as new.
                            is_new = jsonObject.getString("is_new");
                        } catch (Exception e) {
                            is_new = "1";
                        }
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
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
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    // is_new "1" goes to password setup and keeps this screen open; any other
                    // value logs the user in directly.
                    if (is_new.equals("1")) {// 新用户
                        showBottomToast(getString(R.string.register_verify_success));
                        Intent mIntent = new Intent(activity, SetPasswordActivity_.class);
                        mIntent.putExtra("random_key", random_key);
                        mIntent.putExtra("uid", uid);
                        mIntent.putExtra("mobile", mMobileNumber.getText().toString());
                        startNewActivity(mIntent);
                    } else {// 老用户
                        showBottomToast("您已注册账号,将直接登录");
                        // Same derivation as LoginActivity: md5(md5(uid) + md5(uid + deviceId) +
                        // md5(uid + deviceId + random_key)).
                        key = StringUtils.md5(StringUtils.md5(uid)
                                              + StringUtils.md5(uid
                                                                + Global.getDriverId(activity))
                                              + StringUtils.md5(uid
                                                                + Global.getDriverId(activity)
                                                                + random_key));
                        UserObject userObject = new UserObject();
                        userObject.setKey(key);
                        userObject.setUid(uid);
                        appContext.saveObject(userObject, "USEROBJECT");
                        // 保存之前登录信息
                        SharedPreferencesUtil.put(activity,
                                                  "RECENT_LOGIN_USER",
                                                  mMobileNumber.getText().toString());

                        startNewActivity(new Intent(activity, MainActivity_.class));
                        // LoginActivity.instance is assigned in LoginActivity.onCreate; both
                        // screens are finished so back from the home screen does not return to
                        // either.
                        LoginActivity.instance.finish();
                        RegisterActivity.instance.finish();
                    }
                } else {
                    showBottomToast(msg);
                }
            }
        });
    }

    // 网络请求 - 发送手机验证码
    private void startGetVerifyCode() {
        final String mTmpMobileNumber = mMobileNumber.getText().toString();

        // All parameters go into the query string, so the GET below passes null for its params.
        String mVerifyCode = "https://api.salon-app.example/v2/Beautician/getVerify"
                             + String.format("?visitor=%s&unique_id=%s&client=%s&rate=%s&mobile=%s",
                                             Global.getClientType(),
                                             Global.getDriverId(activity),
                                             Global.getDriverName(),
                                             Global.screenRate(appContext),
                                             mTmpMobileNumber);
        Logger.e("获取手机验证码：" + mVerifyCode);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(mVerifyCode, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The raw response is logged before it is parsed.
                Logger.e("获取手机验证码的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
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
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast(getString(R.string.register_verify_send_success));
                    // counting is set before the timer starts, so updateGetCodeButton keeps the
                    // button disabled for the full 60 seconds even if the number is edited.
                    counting = true;
                    time.start();
                } else {
                    showBottomToast(msg);
                }
            }
        });
    }

    // 判断登录按钮颜色是否要改变
    private void updateLoginButton() {
        // The first failing check disables the button: invalid number, then empty code, then
        // unchecked agreement box.
        if (!StringUtils.isPhoneNumber(mMobileNumber.getText().toString())) {
            mLogin.setEnabled(false);
        } else if (mMobileCode.getText().length() == 0) {
            mLogin.setEnabled(false);
        } else if (!mBoxStation.isChecked()) {
            mLogin.setEnabled(false);
        } else {
            mLogin.setEnabled(true);
        }
    }

    // 判断获取验证码按钮颜色是否要改变
    private void updateGetCodeButton() {
        if (!StringUtils.isPhoneNumber(mMobileNumber.getText().toString())) {
            mTimeBtn.setEnabled(false);
        } else {
            // With a valid number the button is enabled only while no countdown is running.
            mTimeBtn.setEnabled(!counting);
        }
    }

}
