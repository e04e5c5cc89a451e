/*
 * Collects a typed reason for cancelling an order and posts it, together with the order id from
 * the launching intent, to the cancel endpoint. onCreate reads order_id before the @AfterViews
 * init wires the views. A text watcher keeps the commit button enabled only while the field has
 * text. Committing shows a progress bar and posts the request. onFinish hides the progress bar,
 * then closes the screen on code 0, shows a connection message on code 1, or passes other codes to
 * showErrorMsg.
 */
package com.zaldemex.beautician.ui.home.project;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_suggestion)
public class BeauticianOrderCancelActivity extends BaseStatusBarActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    Button mCommitBtn;
    @ViewById
    TextView mTitle;
    @ViewById
    EditText mEdit;
    /**
     * Replaced in onCreate; getStringExtra gives null if the intent has no "order_id" extra.
     */
    private String order_id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the @AfterViews init, so order_id is set before any commit can
        // happen.
        order_id = getIntent().getStringExtra("order_id");
    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.cancel_reason));
        mEdit.setHint("请输入取消原因");
        mBack.setOnClickListener(onClickBack);
        mCommitBtn.setOnClickListener(onClickCommit);
        mEdit.addTextChangedListener(textWatcher);
        // The initial call disables commit while the field starts out empty.
        updateButton();
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            updateButton();
        }

    };

    private void updateButton() {
        // Any text, even spaces only, enables the button.
        if (mEdit.getText().length() == 0) {
            mCommitBtn.setEnabled(false);
        } else {
            mCommitBtn.setEnabled(true);
        }
    }

    protected View.OnClickListener onClickCommit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress bar shown here is hidden in onFinish after success or failure.
            showProgressBar(true, "正在取消订单");
            startUpLoadData();
        }
    };

    private void startUpLoadData() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        params.put("uid", uid);
        params.put("key", key);
        params.put("app_type", "3");
        params.put("order_id", order_id);
        // The reason is sent exactly as typed, without trimming.
        params.put("reason", mEdit.getText().toString());
        asyncHttpClient.post("https://service.example/v2/Consume/cancel", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("取消耗材申请订单的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // A non-zero code also reads "msg" into the activity's msg field.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed body is reported as a connection failure (code 1).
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
                showProgressBar(false);
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("取消成功");
                    // Only success closes the screen; on other codes the user stays and can
                    // resubmit.
                    finish();
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }
}
