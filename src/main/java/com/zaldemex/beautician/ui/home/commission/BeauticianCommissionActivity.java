/*
 * Wallet screen: it shows the commission balance and the bound Alipay name, and links to the
 * revenue stream and the Alipay binding screen. The balance passed by the launching screen is
 * shown first. Each onResume calls onRefresh, which turns on the refresh indicator and fetches
 * wallet info, so the labels are refreshed again after the user returns from the binding screen.
 * The request handler's onSuccess fills the balance and the two Alipay fields, and onFinish turns
 * the indicator off and picks what to show from the error code.
 */
package com.zaldemex.beautician.ui.home.commission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.commission.revenue_stream.BeauticianRevenueStreamActivity_;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_commission)
public class BeauticianCommissionActivity extends RefreshBaseActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle, mRightTv, mCommissionTv, mAliPayStation;
    @ViewById
    LinearLayout mAlipayLayout;

    /**
     * The balance text is shown with a 元 suffix. The two Alipay fields stay empty until a fetch
     * finds them, and are forwarded to the binding screen as its prefill.
     */
    private String commission = "0";
    private String alipay_account = "";
    private String alipay_truename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commission = getIntent().getStringExtra("commission");
    }

    @AfterViews
    protected void init() {
        initRefreshLayout();
        mTitle.setText(getString(R.string.beautician_my_commission));
        mRightTv.setText(getString(R.string.the_income_of_the_water));
        mCommissionTv.setText(commission + "元");
        mBack.setOnClickListener(onClickBack);
        mRightTv.setOnClickListener(onClickRevenueStream);
        mAlipayLayout.setOnClickListener(onClickBindAliPay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means that data changed on the binding screen appears here as
        // soon as the user comes back.
        onRefresh();
    }

    protected View.OnClickListener onClickRevenueStream = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startNewActivity(new Intent(activity, BeauticianRevenueStreamActivity_.class));
        }
    };

    protected View.OnClickListener onClickBindAliPay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the last fetched values; before the first successful fetch both are empty
            // strings.
            Intent mIntent = new Intent(activity, BeauticianBindAliPayActivity_.class);
            mIntent.putExtra("alipay_account", alipay_account);
            mIntent.putExtra("alipay_truename", alipay_truename);
            startNewActivity(mIntent);
        }
    };

    @Override
    public void onRefresh() {
        // Turns the indicator on; onFinish of the request turns it off on every outcome.
        openRefresh(true);
        upLoadData();
    }

    private void upLoadData() {
        // The result of getConstant is appended straight onto the endpoint path to form the GET
        // URL.
        String requestUrl = "https://api.beauty-app.example/v2/Finance/getWalletInfo" + getConstant();
        Logger.e("获取钱包信息请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {

            // This field belongs to the handler, so onFinish can pass the parsed response to
            // showErrorMsg.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("钱包信息数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // Here "error" is read as a string and parsed to an int. Only a code of 0
                    // leads on to reading the wallet object.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        JSONObject wallet = jsonObject.getJSONObject("wallet");
                        commission = wallet.getString("remain");
                        // 未绑定支付宝时没有这两个字段
                        try {
                            // If either lookup throws, the catch below resets both to empty, so a
                            // half-filled pair is not kept.
                            alipay_account = wallet.getString("alipay_account");
                            alipay_truename = wallet.getString("alipay_truename");
                        } catch (Exception e) {
                            alipay_account = "";
                            alipay_truename = "";
                        }

                    }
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
                openRefresh(false);
                // On success, the name is shown only when both Alipay values are non-empty; for
                // example, an account with an empty name shows the not-bound text. A code of 1
                // means a network or parse failure, -1 shows the parameter-error toast, and any
                // other code goes to showErrorMsg.
                if (errorCode == 0) {
                    mCommissionTv.setText(commission + "元");
                    if (!StringUtils.isEmpty(alipay_account) && !StringUtils.isEmpty(alipay_truename)) {
                        mAliPayStation.setText(alipay_truename);
                    } else {
                        mAliPayStation.setText(getString(R.string.beautician_my_commission_alipay_account_not_bind));
                    }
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
}
