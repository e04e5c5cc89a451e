/*
 * Form for adding a delivery address. Each edit re-runs a check that enables the save button only
 * when the name, area and address are non-blank and the contact is a phone number. Saving posts
 * the fields together with the common device and account parameters, then parses the error code
 * from the reply. On code 0 the screen closes.
 */
package com.zaldemex.beautician.ui.home.project;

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
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址，保存后回到地址列表（列表在onResume时重新加载）
 */
@EActivity(R.layout.ui_beautician_add_address)
public class BeauticianAddAddressActivity extends BaseStatusBarActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    EditText mUserName, mContactWay, mArea, mAddress;
    @ViewById
    Button mSaveBtn;

    /**
     * Runs after the views are bound; the same watcher is attached to all four inputs, so any edit
     * re-checks the form.
     */
    @AfterViews
    protected void init() {
        mTitle.setText("新增收货地址");
        mBack.setOnClickListener(onClickBack);
        mUserName.addTextChangedListener(textWatcher);
        mContactWay.addTextChangedListener(textWatcher);
        mArea.addTextChangedListener(textWatcher);
        mAddress.addTextChangedListener(textWatcher);
        mSaveBtn.setOnClickListener(onClickSave);
        // Sets the initial state, which is disabled while the fields are empty.
        updateButton();
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateButton();
        }
    };

    private void updateButton() {
        // Name, area and address are trimmed before the emptiness check, so spaces alone do not
        // count; the phone is checked untrimmed, matching what is sent.
        mSaveBtn.setEnabled(!StringUtils.isEmpty(mUserName.getText().toString().trim())
                && StringUtils.isPhoneNumber(mContactWay.getText().toString())
                && !StringUtils.isEmpty(mArea.getText().toString().trim())
                && !StringUtils.isEmpty(mAddress.getText().toString().trim()));
    }

    protected View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress bar stays up until onFinish hides it.
            showProgressBar(true, "正在保存");
            startSave();
        }
    };

    private void startSave() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Device and client fields go with every request, together with uid and key inherited from
        // the base activity.
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        params.put("app_type", "3");
        params.put("uid", uid);
        params.put("key", key);
        params.put("userName", mUserName.getText().toString().trim());
        params.put("contactWay", mContactWay.getText().toString());
        params.put("area", mArea.getText().toString().trim());
        params.put("address", mAddress.getText().toString().trim());

        asyncHttpClient.post("https://service.example/v2/Address/add", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("新增地址的数据：" + new String(responseBody));
                try {
                    // jsonObject and errorCode are inherited fields; onFinish reads them after
                    // this method returns.
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = jsonObject.getInt("error");
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // An unparseable reply is treated like a network failure, with code 1.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
            }

            // Called after either onSuccess or onFailure, so the outcome is decided here: 1 means
            // a network or parse failure, 0 means success, and any other code is shown from the
            // server reply.
            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("添加成功");
                    finish();
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }
}
