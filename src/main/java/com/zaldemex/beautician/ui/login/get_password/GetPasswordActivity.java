/*
 * Runs the first step of password recovery: it requests an SMS verification code for a phone
 * number, then checks the typed code with the server. If the code is accepted, it opens
 * SetNewPasswordActivity_ with the mobile and code. Both requests share the inherited errorCode
 * and msg fields: onSuccess or onFailure sets them, and onFinish chooses the toast or next step.
 * The counting flag links the get-code request, the 60-second TimeCount and updateGetCodeButton,
 * so a new code cannot be requested while the countdown runs, even after the number is edited. A
 * static instance lets other code reach the live screen.
 */
package com.zaldemex.beautician.ui.login.get_password;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.view.LoginEditText;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_get_password)
public class GetPasswordActivity extends BaseStatusBarActivity {

    /**
     * This is set in onCreate and cleared in onDestroy, so it is non-null only while a screen is
     * alive.
     */
    public static GetPasswordActivity instance = null;

    @ViewById
    TextView mTitle;
    @ViewById
    ImageView mBack;
    @ViewById
    LoginEditText mMobileNumber;
    @ViewById
    LoginEditText mMobileCode;
    @ViewById
    Button mTimeBtn;
    @ViewById
    Button mNextBtn;
    /**
     * 计时器
     */
    protected TimeCount time;
    /**
     * 倒计时中，改手机号也不能再获取验证码
     */
    private boolean counting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer screen's reference when an older screen is destroyed
        // after the newer one was created.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @AfterViews
    protected void init() {
        // The timer is built once per screen with 60 one-second ticks, and it is started only
        // after a code is sent successfully.
        time = new TimeCount(60 * 1000, 1000);

        mTitle.setText(getString(R.string.get_login_password));
        mBack.setOnClickListener(onClickBack);

        mTimeBtn.setOnClickListener(onClickGetMobileCode);

        mMobileNumber.addTextChangedListener(textWatcherLogin);
        // The mobile field carries both watchers because it controls both buttons; the code field
        // affects only the next button.
        mMobileNumber.addTextChangedListener(textWatcherCode);
        mMobileCode.addTextChangedListener(textWatcherLogin);
        mNextBtn.setOnClickListener(onClickToNext);

        // Both buttons are set from the current field contents before any watcher has fired.
        updateLoginButton();
        updateGetCodeButton();
    }

    /**
     * 下一步：验证验证码
     */
    protected View.OnClickListener onClickToNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressBar(true, getString(R.string.register_ing));
            startCheckInoutCode();
        }
    };

    /**
     * 获取验证码按钮
     */
    protected View.OnClickListener onClickGetMobileCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressBar(true, getString(R.string.register_get_verify_code_ing));
            startGetCode();
        }
    };

       /**
     * 验证验证码
     */
    private void startCheckInoutCode() {

        // getConstant() is joined directly before "mobile=", so its output has to end where a new
        // query parameter can begin. Only the code is URI-encoded. The mobile is appended as
        // typed, and the next button is enabled only when it passes StringUtils.isPhoneNumber.
        String requestUrl = "https://api.salon.example/v2/Password/checkVeiry" + getConstant() + "mobile=" + mMobileNumber.getText().toString()
                + "&verify=" + Uri.encode(mMobileCode.getText().toString());
        Logger.e("验证验证码请求地址:" + requestUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // This handler-local field shadows the inherited jsonObject, and onFinish hands it to
            // showErrorMsg for unlisted error codes.
            JSONObject jsonObject = null;

            /**
             * 验证验证码成功
             */
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.e("验证验证码数据：" + new String(bytes));
                try {
                    jsonObject = new JSONObject(new String(bytes));
                    // Reading "error" through getString accepts both a numeric 0 and a string "0",
                    // because the value is coerced to text before it is parsed.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = 1;
                }
            }

            /**
             * 验证验证码失败
             */
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                // Results map as follows: 0 moves on, 1 (also set locally on a failed request or
                // unparsable JSON) shows a connection failure, -1 shows params_fail, and any other
                // code goes to showErrorMsg.
                if (errorCode == 0) {
                    Intent mIntent=new Intent(activity,SetNewPasswordActivity_.class);
                    // The mobile and code are forwarded as typed, because the next screen posts
                    // them as form parameters together with the new password.
                    mIntent.putExtra("mobile",mMobileNumber.getText().toString());
                    mIntent.putExtra("verify",mMobileCode.getText().toString());
                    startNewActivity(mIntent);

                } else if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }


        /**
     * 获取验证码
     */
    private void startGetCode() {
        String requestUrl = "https://api.salon.example/v2/Password/getVerify" + getConstant() + "mobile=" + mMobileNumber.getText().toString();
        Logger.e("获取验证码请求地址:" + requestUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, null, new AsyncHttpResponseHandler() {
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.e("获取验证码数据：" + new String(bytes));
                try {
                    jsonObject = new JSONObject(new String(bytes));
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = 1;
                }
            }


            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                if (errorCode == 0) {
                    showBottomToast(getString(R.string.register_verify_send_success));
                    // The flag is set before the timer starts, so a text change during the
                    // countdown keeps the get-code button disabled.
                    counting = true;
                    time.start();
                } else if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }

    /**
     * 更新登录按钮状态
     */
    private void updateLoginButton() {
        // The next button needs a valid phone number and a non-empty code. For example, a valid
        // number with an empty code leaves it disabled.
        if (!StringUtils.isPhoneNumber(mMobileNumber.getText().toString())) {
            mNextBtn.setEnabled(false);
        } else {
            if (mMobileCode.getText().length() == 0) {
                mNextBtn.setEnabled(false);
            } else {
                mNextBtn.setEnabled(true);
            }
        }
    }

      /**
     * 更新验证码按钮状态
     */
    private void updateGetCodeButton() {
        if (!StringUtils.isPhoneNumber(mMobileNumber.getText().toString())) {
            mTimeBtn.setEnabled(false);
        } else {
            // With a valid number, the button is enabled only when no countdown is running.
            mTimeBtn.setEnabled(!counting);
        }
    }

      /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing the flag here is the only place counting returns to false, and it restores
            // the original label.
            counting = false;
            mTimeBtn.setText(getString(R.string.register_get_mobile_code));
            mTimeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTimeBtn.setEnabled(false);
            // For example, 59500 ms left gives 59500 / 1000 = 59, which is shown in front of the
            // "again" text.
            mTimeBtn.setText(millisUntilFinished / 1000 + getString(R.string.register_get_mobile_code_again));
        }
    }

    /**
     * 文本更改监听事件
     */
    TextWatcher textWatcherLogin = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButton();
        }
    };

    /**
     * This watcher is attached only to the mobile field, because the get-code button depends on
     * the number and the countdown alone.
     */
    TextWatcher textWatcherCode = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateGetCodeButton();
        }
    };
}
