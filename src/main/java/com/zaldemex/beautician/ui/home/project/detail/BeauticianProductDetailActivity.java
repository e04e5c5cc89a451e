/*
 * Shows a product detail screen with the product name, an attribute list and product images, all
 * loaded from a remote API. onCreate reads the product id from the launching intent, and init
 * wires the back button, hides the content and attaches the attribute adapter. Each onResume calls
 * onRefresh, which sends a GET request. onSuccess parses the "detail" object into the shared
 * fields and sets errorCode. onFinish stops the refresh indicator and either calls setView to fill
 * and reveal the views or shows a message chosen by errorCode.
 */
package com.zaldemex.beautician.ui.home.project.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ProductIntroduce;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.view.AutoGridView;
import com.zaldemex.beautician.ui.view.AutoListView;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 <技师端产品详情>
 */
@EActivity(R.layout.ui_beautician_product_details)
public class BeauticianProductDetailActivity extends RefreshBaseActivity {

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;

    @ViewById
    LinearLayout mRootLayout;
    @ViewById
    TextView mProductName;
    @ViewById
    AutoListView mProductIntroduceListView;
    @ViewById
    LinearLayout mProductIntroduceLayout;
    @ViewById
    ImageView mProductImg;
    @ViewById
    LinearLayout mProductImgLayout;
    @ViewById
    AutoGridView mGridView;

    //-------------------产品介绍-------------------
    private ProductIntroduceAdapter mProductIntroduceAdapter;
    //-------------------产品介绍-------------------
    //-------------------产品图-------------------
    private ProductImgAdapter mProductImgAdapter;
    //-------------------产品图-------------------

    private List<ProductIntroduce> productIntroduceList = new ArrayList<>();
    /**
     * Replaced as a whole on each parse by the list that StringUtils.getUrl builds from the
     * response.
     */
    private List<String> product_img = new ArrayList<>();
    private String product_id = "";
    private String product_title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extra is read before the views are bound and ends up in the request URL.
        product_id = getIntent().getStringExtra("product_id");
    }

    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        mTitle.setText(getString(R.string.beautician_product_detail));
        initView();
    }

    private void initView() {
        initRefreshLayout();
        // The content stays hidden until a response with error 0 reaches setView.
        mRootLayout.setVisibility(View.GONE);
        mProductIntroduceAdapter = new ProductIntroduceAdapter(activity, productIntroduceList);
        mProductIntroduceListView.setAdapter(mProductIntroduceAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because a refresh runs on every resume, coming back to this screen reloads the product.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Setting this flag makes parseProductObject clear the old data instead of appending to
        // it.
        isRefreshed = true;
        openRefresh(true);
        upLoadData();
    }

    private void upLoadData() {
        String requestUrl = "https://api.service.example/v2/ReserveItem/getProductDetail" + getConstant() + "product_id=" + product_id;
        Logger.e("获取使用产品详情请求地址:" + requestUrl);
        AsyncHttpClient mClient = new AsyncHttpClient();
        mClient.get(requestUrl, null, new AsyncHttpResponseHandler() {

            // Kept as a handler field so onFinish can pass the parsed response to showErrorMsg.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Logger.e("获取使用产品详情数据：" + new String(bytes));
                try {
                    jsonObject = new JSONObject(new String(bytes));
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    // The detail object is parsed only when the error code is 0, and any other
                    // code is left for onFinish to report.
                    if (errorCode == 0) {
                        parseProductObject(jsonObject.getJSONObject("detail"));
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A parse failure is set to 1, the same as a network failure, so the user sees
                    // the connection failure toast.
                    errorCode = 1;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                openRefresh(false);
                // Code 0 shows the data, 1 shows the connection toast and -1 shows the parameter
                // toast. Any other server code goes to showErrorMsg together with the parsed
                // response.
                if (errorCode == 0) {
                    setView();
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


    private void setView() {
        mProductName.setText(product_title);

        // The attribute section is hidden when the response had no attributes.
        if (productIntroduceList.size() > 0) {
            mProductIntroduceLayout.setVisibility(View.VISIBLE);
            mProductIntroduceAdapter.notifyDataSetChanged();
        } else {
            mProductIntroduceLayout.setVisibility(View.GONE);
        }

        Logger.e("product_img---->" + product_img.size());
        if (product_img.size() > 0) {
            // The first image is shown large, and the grid shows the full list including that
            // first image. The grid's adapter is rebuilt on each call because product_img is a new
            // list after every parse.
            iconMidfromNetwork(mProductImg, product_img.get(0));
            mProductImgLayout.setVisibility(View.VISIBLE);
            mProductImgAdapter = new ProductImgAdapter(activity, product_img);
            mGridView.setAdapter(mProductImgAdapter);
            mProductImgAdapter.notifyDataSetChanged();
        } else {
            mProductImgLayout.setVisibility(View.GONE);
        }

        mRootLayout.setVisibility(View.VISIBLE);
    }

    private void parseProductObject(JSONObject detail) throws JSONException {

        // productIntroduceList is cleared in place and not reassigned because the attribute
        // adapter holds this same list instance.
        if (isRefreshed) {
            product_img.clear();
            productIntroduceList.clear();
        }

        // The server's product_id overwrites the intent value and is used by the next refresh.
        product_id = detail.getString("product_id");
        product_title = detail.getString("product_title");
        product_img = StringUtils.getUrl(detail.getString("product_img"));

        // Each element's "name" and "value" becomes one row, so two attributes give two rows. A
        // missing key throws a JSONException, which onSuccess turns into error 1.
        JSONArray product_attr = detail.getJSONArray("product_attr");
        for (int i = 0; i < product_attr.length(); i++) {
            JSONObject jsonObject = product_attr.getJSONObject(i);
            ProductIntroduce productIntroduce = new ProductIntroduce();
            productIntroduce.setName(jsonObject.getString("name"));
            productIntroduce.setValue(jsonObject.getString("value"));
            productIntroduceList.add(productIntroduce);
        }
    }
}
