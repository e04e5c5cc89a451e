/*
 * Screen for binding an Alipay account: the user enters an account and a real name, and the pair
 * is posted to the server. Values passed in by the launching screen prefill both fields. A shared
 * text watcher re-runs updateButton on each edit, so the submit button is enabled only while both
 * fields hold text. Pressing it runs upLoadData. Its response handler stores an error code in
 * onSuccess or onFailure, and onFinish acts on that code, closing the screen when it is 0.
 */
package com.zaldemex.beautician.ui.home.commission;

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
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_bind_alipay)
public class BeauticianBindAliPayActivity extends BaseStatusBarActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    LoginEditText mAlipayAccount, mUserName;
    @ViewById
    Button mSure;

    /**
     * Both values start as whatever the launching screen put in the intent extras. upLoadData
     * overwrites them with the current field text before posting.
     */
    private String alipay_account = "";
    private String alipay_truename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the extras set by the caller; BeauticianCommissionActivity sends
        // its last fetched values under the same names.
        alipay_account = getIntent().getStringExtra("alipay_account");
        alipay_truename = getIntent().getStringExtra("alipay_truename");
    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.bind_alipay));
        mBack.setOnClickListener(onClickBack);
        // Both fields share one watcher, so an edit in either field re-checks the pair.
        mUserName.addTextChangedListener(textWatcher);
        mAlipayAccount.addTextChangedListener(textWatcher);
        mSure.setOnClickListener(onClickSureBtn);
        // The listeners are attached before the prefill, so the watcher sees the prefilled text.
        // The explicit updateButton call below sets the initial button state whether or not
        // setText fired the watcher.
        mUserName.setText(alipay_truename);
        mAlipayAccount.setText(alipay_account);
        updateButton();
    }


    /**
     * Recomputes the button state after every change to either field.
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateButton();
        }
    };

    // 姓名和账号都填写后才能提交
    private void updateButton() {
        // Example: name "A" with an empty account leaves the button disabled; once both lengths
        // are above 0 it is enabled.
        if (mUserName.getText().length() == 0) {
            mSure.setEnabled(false);
        } else if (mAlipayAccount.getText().length() == 0) {
            mSure.setEnabled(false);
        } else {
            mSure.setEnabled(true);
        }
    }

    protected View.OnClickListener onClickSureBtn = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            upLoadData();
        }
    };

    // 绑定支付宝提交数据
    private void upLoadData() {

        // The current field text replaces the values received from the intent, so edits made on
        // this screen are what gets sent.
        alipay_account = mAlipayAccount.getText().toString();
        alipay_truename = mUserName.getText().toString();

        // A second emptiness check done at submit time, independent of the button state.
        if (StringUtils.isEmpty(alipay_account) || StringUtils.isEmpty(alipay_truename)) {
            showBottomToast("账号或真实姓名不能为空");
            return;
        }

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Client and login parameters are sent along with the two Alipay values; all are posted as
        // form parameters.
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        params.put("uid", uid);
        params.put("key", key);
        params.put("app_type", "3");
        params.put("alipay_account", alipay_account);
        params.put("alipay_truename", alipay_truename);


        asyncHttpClient.post("https://api.beauty-app.example/v2/Finance/setAlipayInfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The reset to 100, which is neither 0 nor 1, keeps a code left from an earlier
                // request from deciding this request's outcome. onSuccess or onFailure overwrite
                // it before onFinish runs.
                showProgressBar(true, "正在绑定支付宝账号");
                errorCode = 100;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("绑定支付宝账号的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The server's "error" value becomes the outcome code. "msg" is read only for
                    // a non-zero code, since only the error path needs it.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }

                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A body that fails to parse as JSON is handled the same way as a network
                    // failure.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The progress bar is hidden first on every outcome. A code of 1 from any source,
                // including a server-sent 1, shows the connection-failure toast. A code of 0
                // closes the screen. Any other code goes to showErrorMsg with the parsed response.
                showProgressBar(false);
                if (errorCode == 1) {
                    showBottomToast(activity.getString(R.string.connect_service_fail));
                } else {
                    if (errorCode == 0) {
                        finish();
                    } else {
                        showErrorMsg(errorCode,jsonObject);
                    }
                }
            }
        });

    }

}
