/*
 * Runs the last step of password recovery: it takes the mobile and verification code passed from
 * GetPasswordActivity and lets the user type a new password twice. The submit button is enabled
 * only when both entries are non-empty and equal. The post carries the device fields, the mobile,
 * the code and the password. onFinish then reads the inherited errorCode set by onSuccess or
 * onFailure: 0 shows a success toast and returns to the login screen, 1 shows a connection
 * failure, and other codes show the server's msg.
 */
package com.zaldemex.beautician.ui.login.get_password;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.view.LoginEditText;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_set_login_password)
public class SetNewPasswordActivity extends BaseStatusBarActivity {

    @ViewById
    TextView mTitle;
    @ViewById
    ImageView mBack;
    @ViewById
    LoginEditText mLoginPassword;
    @ViewById
    LoginEditText mLoginPasswordAgain;
    @ViewById
    Button mToHome;

    /**
     * Both values are replaced in onCreate by getStringExtra, which yields null if the extra was
     * not supplied.
     */
    private String mobile="";
    private String verify="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile=getIntent().getStringExtra("mobile");
        verify=getIntent().getStringExtra("verify");
    }

    @AfterViews
    protected void init(){
        mBack.setOnClickListener(onClickBack);
        mTitle.setText(getString(R.string.set_login_password));
        mLoginPassword.addTextChangedListener(textWatcherHome);
        mLoginPasswordAgain.addTextChangedListener(textWatcherHome);
        mToHome.setOnClickListener(onClickToHome);
    }

    protected View.OnClickListener onClickToHome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No connectivity check is made here; an offline attempt ends in onFailure, which sets
            // errorCode to 1 and leads to the connection-failure toast.
            showProgressBar(true,getString(R.string.set_password_ing));
            startSetNewPass();
        }
    };

    private void startSetNewPass(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", (Global.screenRate(activity)) + "");
        params.put("app_type","3");
        params.put("mobile",mobile);
        params.put("verify",verify);
        // Only the first field is sent, because the button can be pressed only when both fields
        // match.
        params.put("password",mLoginPassword.getText().toString());

        client.post("https://api.salon.example/v2/Password", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.e("设置密码返回的数据：" + new String(bytes));
                try {
                    jsonObject = new JSONObject(new String(bytes));
                    // A missing or non-numeric "error" throws a JSONException, which becomes 1,
                    // the same code used for a failed request.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = 1;
                }
            }

            /**
             * 设置密码请求失败
             */
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                errorCode = 1;
            }

            /**
             * 结束
             */
            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                // Code 1 is checked first, so a server error of 1 shows the connection message
                // rather than msg.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("设置成功");
                    // Unlike the registration flow, nothing is saved locally; the user is sent
                    // back to log in with the new password.
                    toLoginActivity();
                }else{
                    showBottomToast(msg);
                }
            }
        });
    }

     /**
     * 更新登录按钮状态
     */
    private void updateToHomeButton() {
        // For example, "pass1" and "pass2" disable the button, and an empty first field disables
        // it regardless of the second.
        if (mLoginPassword.getText().length() == 0) {
            mToHome.setEnabled(false);
        } else {
            if (mLoginPasswordAgain.getText().length() == 0) {
                mToHome.setEnabled(false);
            } else {
                if (!mLoginPasswordAgain.getText().toString().equals(mLoginPassword.getText().toString())) {
                    mToHome.setEnabled(false);
                } else {
                    mToHome.setEnabled(true);
                }
            }
        }
    }

      /**
     * 文本更改监听事件
     */
    TextWatcher textWatcherHome = new SimpleTextWatcher() {
        // The same watcher instance is attached to both password fields in init, so an edit to
        // either one rechecks the pair.
        @Override
        public void afterTextChanged(Editable s) {
            updateToHomeButton();
        }
    };
}
