/*
 * Loads the user's coupons and lists them, usable ones first. Each onResume calls onRefresh, which
 * turns on the refresh indicator and sends a GET request. On success, the handler parses the
 * "normal" array and then the "abnormal" array into a new list and records how many normal entries
 * there are. onFinish turns the indicator off and chooses a path from errorCode: 1 shows a
 * connection toast, 0 rebuilds the adapter and toggles the empty view, and any other value goes to
 * showErrorMsg. errorCode, jsonObject and msg are not declared here, but this class and its
 * handler both read and write them.
 */
package com.zaldemex.beautician.ui.home.coupons;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_main_beautician_coupons)
public class BeauticianCouponsActivity extends RefreshBaseActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    ListView listView;
    /**
     * Made visible only after a successful load that returns no coupons, and hidden again once a
     * load returns some.
     */
    @ViewById
    TextView mNullDataView;

    private BeauticianCouponsAdapter beauticianCouponsAdapter;
    /**
     * Each successful response replaces this with a new list rather than clearing it, and initView
     * then hands that list to a new adapter.
     */
    private List<CouponsObject> couponsObjectList = new ArrayList<CouponsObject>();
    private View mHeadView;
    /**
     * Number of usable ("normal") coupons, which are the first entries in the list. The adapter
     * treats positions below this value as usable.
     */
    protected int flagSize = 0;

    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        mTitle.setText(getString(R.string.beautician_my_coupons));
        // Nothing is loaded here; the first fetch comes from onResume.
        initRefreshLayout();
    }

    protected void initView() {
        // initView runs after every successful fetch. The null check adds the header only once, so
        // headers don't stack.
        if (mHeadView == null) {
            mHeadView = activity.getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
            listView.addHeaderView(mHeadView);
        }
        // The adapter takes the list and flagSize only in its constructor, so a new one is built
        // to show new data.
        beauticianCouponsAdapter = new BeauticianCouponsAdapter(activity, couponsObjectList, flagSize);
        listView.setAdapter(beauticianCouponsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        //初始化获取数据
        onRefresh();
    }

    @Override
    public void onRefresh() {
        openRefresh(true);
        up_load_data();
    }

    private void up_load_data() {
        // String.format gets no arguments here, so the result is the joined URL with the suffix
        // from getConstant.
        String requestUrl = String.format("https://api.example/v2/Finance/coupons" + getConstant());
        Logger.e("获取优惠券请求地址:" + requestUrl);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Logger.e("获取优惠券返回的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // An "error" of 0 means success. Any other value skips parsing; a value of 1
                    // takes the same toast path in onFinish as a network failure.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        // getString throws if "msg" is missing, which sends control to the catch
                        // and sets errorCode to -1.
                        msg = jsonObject.getString("msg");
                    } else {
                        // A new list is filled after a successful response; the adapter keeps the
                        // one it shows until onFinish gives it the new one, so on an error or a
                        // failed parse the items shown before stay in place.
                        couponsObjectList = new ArrayList<CouponsObject>();

                        JSONArray normal = jsonObject.getJSONArray("normal");
                        JSONArray abnormal = jsonObject.getJSONArray("abnormal");
                        // Example: 3 normal and 2 abnormal entries give a list of 5, where
                        // positions 0 to 2 are usable and position 3 is the first unusable one.
                        flagSize = normal.length();//记录可用优惠券的数量
                        if (normal.length() > 0) {
                            for (int i = 0; i < normal.length(); i++) {
                                JSONObject couponJson = normal.getJSONObject(i);
                                CouponsObject couponsObject = new CouponsObject();
                                // Each getString throws JSONException if its key is missing, which
                                // ends the parse for the whole response.
                                couponsObject.setVoucherId(couponJson.getString("voucherId"));
                                couponsObject.setDenomination(couponJson.getString("denomination"));
                                couponsObject.setMoneyTxt(couponJson.getString("moneyTxt"));
                                couponsObject.setDescTitle(couponJson.getString("descTitle"));
                                couponsObject.setDescIntro(couponJson.getString("descIntro"));
                                couponsObject.setQrcode(couponJson.getString("qrcode"));
                                couponsObject.setIs_receive(couponJson.getString("is_receive"));
                                couponsObject.setReceiver(couponJson.getString("receiver"));
                                couponsObject.setReceiveTime(couponJson.getString("receiveTime"));
                                couponsObjectList.add(couponsObject);
                            }
                        }

                        // Abnormal entries are added after all normal ones; the adapter depends on
                        // this order to find the boundary at flagSize.
                        if (abnormal.length() > 0) {
                            for (int i = 0; i < abnormal.length(); i++) {
                                JSONObject couponJson = abnormal.getJSONObject(i);
                                CouponsObject couponsObject = new CouponsObject();
                                couponsObject.setVoucherId(couponJson.getString("voucherId"));
                                couponsObject.setDenomination(couponJson.getString("denomination"));
                                couponsObject.setMoneyTxt(couponJson.getString("moneyTxt"));
                                couponsObject.setDescTitle(couponJson.getString("descTitle"));
                                couponsObject.setDescIntro(couponJson.getString("descIntro"));
                                couponsObject.setQrcode(couponJson.getString("qrcode"));
                                couponsObject.setIs_receive(couponJson.getString("is_receive"));
                                couponsObject.setReceiver(couponJson.getString("receiver"));
                                couponsObject.setReceiveTime(couponJson.getString("receiveTime"));
                                couponsObjectList.add(couponsObject);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A parse failure is set to -1 so that onFinish sends it to showErrorMsg and
                    // not to the network-failure toast. Part of the new list may already be filled
                    // in by then; it is not shown.
                    errorCode = -1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Any transport or HTTP failure is marked 1, which onFinish turns into the
                // connection-failure toast.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure, so the refresh indicator is
                // turned off on every path.
                super.onFinish();
                openRefresh(false);
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    // Rebuilds the adapter with the new list and the new flagSize.
                    initView();
                    if (couponsObjectList.size() > 0) {
                        mNullDataView.setVisibility(View.GONE);
                    } else {
                        mNullDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // jsonObject holds the response parsed by this request, unless parsing its
                    // text failed.
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }
}
