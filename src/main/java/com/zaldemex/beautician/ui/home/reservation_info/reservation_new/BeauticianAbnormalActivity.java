/*
 * Sends an abnormal-situation notice for one reservation order, identified by the "order_id"
 * intent extra. The beautician can tick one of two preset reasons and can also type free text.
 * Ticking one preset clears the other, and the send button is enabled only when a preset is ticked
 * or the text is non-empty. On click, the chosen preset text and the typed text are joined into
 * one reason and posted with client and account fields. onFinish shows the result and closes the
 * screen when the server returns code 0.
 */
package com.zaldemex.beautician.ui.home.reservation_info.reservation_new;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_abnormal)
public class BeauticianAbnormalActivity extends BaseStatusBarActivity {
    @ViewById
    TextView mTitle;
    @ViewById
    ImageView mBack;
    @ViewById
    RelativeLayout mReasonFirst;
    @ViewById
    ImageView mReasonImg1;
    @ViewById
    ImageView mReasonImg2;
    @ViewById
    RelativeLayout mReasonTwo;
    @ViewById
    EditText mOtherReasonEdit;
    @ViewById
    Button mAbnormalBtn;

    /**
     * getStringExtra returns null when the extra is absent, so this default "" is then replaced by
     * null.
     */
    private String order_id = "";// 预约单id
    private String reason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order_id = getIntent().getStringExtra("order_id");
    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.beautician_reservation_abnormal_notice));
        mBack.setOnClickListener(onClickBack);
        mOtherReasonEdit.addTextChangedListener(textWatcherAbnormal);
        mReasonFirst.setOnClickListener(onClickFirst);
        mReasonTwo.setOnClickListener(onClickTwo);
        mAbnormalBtn.setOnClickListener(onClickAbnormalBtn);
        // Sets the button's enabled state from the current tick marks and text before the user
        // does anything.
        updateButton();
    }

    /**
     * Toggles the first tick. Turning it on hides the second, so at most one preset is shown;
     * INVISIBLE keeps the row's space in the layout.
     */
    protected View.OnClickListener onClickFirst = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mReasonImg1.getVisibility() == View.VISIBLE) {
                mReasonImg1.setVisibility(View.INVISIBLE);
            } else {
                if (mReasonImg2.getVisibility() == View.VISIBLE) {
                    mReasonImg2.setVisibility(View.INVISIBLE);
                }
                mReasonImg1.setVisibility(View.VISIBLE);
            }
            updateButton();
        }
    };
    protected View.OnClickListener onClickTwo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mReasonImg2.getVisibility() == View.VISIBLE) {
                mReasonImg2.setVisibility(View.INVISIBLE);
            } else {
                if (mReasonImg1.getVisibility() == View.VISIBLE) {
                    mReasonImg1.setVisibility(View.INVISIBLE);
                }
                mReasonImg2.setVisibility(View.VISIBLE);
            }
            updateButton();
        }
    };

    /**
     * Re-checks the button's enabled state after each edit to the free-text field.
     */
    TextWatcher textWatcherAbnormal = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateButton();
        }
    };
    private void updateButton() {
        // The button is disabled only when all three inputs are empty. Text made only of spaces
        // still counts as input.
        if(mOtherReasonEdit.getText().length() == 0 && mReasonImg1.getVisibility() != View.VISIBLE
                && mReasonImg2.getVisibility() != View.VISIBLE){
            mAbnormalBtn.setEnabled(false);
        }else {
            mAbnormalBtn.setEnabled(true);
        }
    }
    protected View.OnClickListener onClickAbnormalBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reset so that repeated taps do not keep adding to the previous reason. Example: with
            // preset one ticked and "late" typed, the reason is the preset string followed
            // directly by "late", with no separator.
            reason = "";
            if(mReasonImg1.getVisibility() == View.VISIBLE){
                reason += getString(R.string.beautician_reservation_abnormal_reason_one);
            }
            if(mReasonImg2.getVisibility() == View.VISIBLE){
                reason += getString(R.string.beautician_reservation_abnormal_reason_two);
            }
            reason += mOtherReasonEdit.getText().toString();
            if(!reason.isEmpty()){
                upLoadAbnormal();
            }
        }
    };
    // 异常通知数据
    private void upLoadAbnormal() {

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // 上传数据
        RequestParams params = new RequestParams();
        // uid, key, jsonObject, msg and errorCode are not declared in this class and are
        // inherited; app_type is sent as a fixed "3".
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", Global.screenRate(activity) + "");
        params.put("uid", uid);
        params.put("key", key);
        params.put("app_type", "3");
        params.put("order_id", order_id);
        params.put("reason", reason);

        String url = "https://api.salon-app.example/v2/Reserve/setAbnormal";

        asyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, "正在发送异常通知");
                // Setting errorCode to 100 at the start keeps a code left over from an earlier
                // request from deciding what onFinish shows.
                errorCode = 100;
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.e("异常通知的数据：" + new String(bytes));
                try {
                    jsonObject = new JSONObject(new String(bytes));
                    // For a non-zero code, "msg" must be present; if it is missing, getString
                    // throws and the error becomes code 1.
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
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                if (errorCode == 1) {
                    showBottomToast(BaseActivity.activity.getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("异常通知已发送给用户");
                    finish();
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }

        });
    }

}
