/*
 * Lets the user pay a deposit for extra consumables and then raise their consumable base on the
 * server. onCreate works out how many are missing from the selected and remaining counts. The
 * minus and plus buttons adjust the count from 1 upward, and the total is the per-item deposit
 * times the count. A successful payment triggers the server call. The caller gets
 * RESULT_REQUEST_ADD_CARDINAL, with isSet telling whether the base was raised and mNum giving the
 * count.
 */
package com.zaldemex.beautician.ui.home.project;

import android.content.Intent;
import android.os.Bundle;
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
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentService;

/**
 * 补交保证金，增加耗材基数
 */
@EActivity(R.layout.ui_beautician_add_cardinal)
public class BeauticianAddCardinalActivity extends BaseStatusBarActivity {
    /**
     * Used as the result code for both outcomes, so callers read isSet rather than the code to
     * tell them apart.
     */
    public static final int RESULT_REQUEST_ADD_CARDINAL = 1000;
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle, mMissingNum, mReduce, mNum, mAdd, mTotalPrice;
    @ViewById
    Button mPayBtn;
    private String consume_price = "0";
    private int mMissing = 0;// 超出可申请数的个数
    private int mAddNum = 1;// 补交的个数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consume_price = getIntent().getStringExtra("consume_price");
        // Selected minus remaining. For example, 5 selected with "3" remaining gives 2 missing and
        // a starting count of 2. With 2 selected and "3" remaining the result is -1, so the count
        // starts at 1. Throws if consume_remain is not numeric text.
        mMissing = getIntent().getIntExtra("mCurrentSelectNum", 0)
                - Integer.parseInt(getIntent().getStringExtra("consume_remain"));
        mAddNum = Math.max(1, mMissing);
    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.beautician_project_add_apply_num));
        mBack.setOnClickListener(onClickBack);
        // A zero or negative shortfall shows a plain prompt instead of the missing count.
        mMissingNum.setText(mMissing > 0 ? "申请数超出" + mMissing + "个，需补交保证金" : "请选择补交保证金的耗材个数");
        mReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below 1; the plus button has no upper limit.
                if (mAddNum > 1) {
                    mAddNum--;
                    showTotal();
                }
            }
        });
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddNum++;
                showTotal();
            }
        });
        mPayBtn.setOnClickListener(onClickPay);
        showTotal();
    }

    private String getTotal() {
        // Multiplies the per-item deposit by the count in float, for example 2 × "50" = 100.0, and
        // then formats the result with StringUtils.getPrice.
        return StringUtils.getPrice(mAddNum * Float.parseFloat(consume_price));
    }

    private void showTotal() {
        mNum.setText("" + mAddNum);
        mTotalPrice.setText("保证金：" + consume_price + "元 × " + mAddNum + " = " + getTotal() + "元");
    }

    protected View.OnClickListener onClickPay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // pay returns its result directly; the server is asked to raise the base only after it
            // reports success.
            if (PaymentService.pay("补交" + mAddNum + "个耗材的保证金", getTotal())) {
                showProgressBar(true, "正在增加耗材基数");
                addCardinal();
            } else {
                showBottomToast("保证金未支付，耗材基数未增加");
                finishWithResult(false);
            }
        }
    };

    private void finishWithResult(boolean isSet) {
        Intent mIntent = new Intent();
        mIntent.putExtra("isSet", isSet);
        mIntent.putExtra("mNum", mAddNum);
        setResult(RESULT_REQUEST_ADD_CARDINAL, mIntent);
        finish();
    }

    /**
     * 保证金已支付，服务器上的耗材基数增加mAddNum个
     */
    private void addCardinal() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        params.put("app_type", "3");
        params.put("uid", uid);
        params.put("key", key);
        params.put("num", "" + mAddNum);

        asyncHttpClient.post("https://api.service.example/v2/Consume/addCardinal", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("增加耗材基数的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = jsonObject.getInt("error");
                } catch (JSONException e) {
                    Global.errorLog(e);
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
                // 1 covers network and parse failures; 0 returns isSet true; other codes show the
                // server's message and keep the screen open.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    finishWithResult(true);
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }
}
