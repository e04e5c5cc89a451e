/*
 * Shows one customer evaluation for the order whose id arrives in the orderId extra. init hides
 * the content layout and calls onRefresh, which requests the evaluation for that order. The
 * response handler stores the parsed fields in the activity, and onFinish either fills the views
 * through setView or shows a toast or message chosen by errorCode. The content layout becomes
 * visible only after a successful load.
 */
package com.zaldemex.beautician.ui.home.customer_comment;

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
import com.zaldemex.beautician.ui.view.AutoGridView;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_order_comment_details)
public class OrderCommentDetailActivity extends RefreshBaseActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle, mScoreEffect, mUserName ,mUserCommentTime,mScorePunctuality;
    @ViewById
    TextView mScoreCommunication;
    @ViewById
    TextView mUserCommentContent;
    @ViewById
    CircleImageView mUserImg;
    @ViewById
    AutoGridView mAutoGridView;
    @ViewById
    LinearLayout mLayout;
    /**
     * Read in onCreate, before init starts the request, because the request URL is built from it.
     */
    protected String orderId="";
    private String evalKey;
    private String evalUid;
    private String evalUserName;
    private String evalUserFace;
    private String evalTime;
    private String skillScore;
    private String timeScore;
    private List<String> evaluateImg = new ArrayList<>();
    private String communicationScore;
    private String evaluateContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, getStringExtra returns null and the URL ends with
        // "orderId=null".
        orderId = getIntent().getStringExtra("orderId");
    }

    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        mTitle.setText("用户评价");
        initRefreshLayout();
        // Hidden so the empty views are not shown before data arrives; setView makes it visible.
        mLayout.setVisibility(View.INVISIBLE);
        onRefresh();
    }


    @Override
    public void onRefresh() {
        openRefresh(true);
        // Each refresh issues one request; the fields are overwritten only when it succeeds.
        upLoadData();
    }

    private void upLoadData() {
        final String requestUrl = "https://api.beauty-service.example/v2/Eval/order" + getConstant() + "orderId=" + orderId;
        Logger.e("获取美容师的评价请求地址:"+requestUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, null, new AsyncHttpResponseHandler() {
            JSONObject jsonObject = null;
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取美容师的评价数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    // A non-zero server code leaves the fields from any earlier load unchanged,
                    // and onFinish reports the code through showErrorMsg.
                    if (errorCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        evalKey = data.getString("evalKey");
                        evalUid = data.getString("evalUid");
                        evalUserName = data.getString("evalUserName");
                        evalUserFace = data.getString("evalUserFace");
                        evalTime = data.getString("evalTime");
                        skillScore = data.getString("skillScore");
                        timeScore = data.getString("timeScore");
                        // The image field is turned into a list of URLs; setView shows the grid
                        // only when it is non-empty.
                        evaluateImg = StringUtils.getUrl(data.getString("evaluateImg"));
                        communicationScore = data.getString("communicationScore");
                        evaluateContent = data.getString("evaluateContent");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // -1 marks a parse failure and leads onFinish to the params_fail toast;
                    // onFailure uses 1 for a network failure.
                    errorCode = -1;
                    mNoMore = true;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                openRefresh(false);
                // setView runs only after a successful parse; otherwise the layout keeps its
                // current state, which is hidden on a first load.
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
    private void setView(){
        // The avatar is loaded through the inherited iconfromNetwork; the other fields are plain
        // text.
        iconfromNetwork(mUserImg, evalUserFace);
        mUserName.setText(evalUserName);
        mUserCommentTime.setText(evalTime);
        mScoreEffect.setText(skillScore);
        mScorePunctuality.setText(timeScore);
        mScoreCommunication.setText(communicationScore);
        mUserCommentContent.setText(evaluateContent);
        // With no images the grid is set to GONE, so it takes no space in the layout.
        if(evaluateImg.size()>0){
            NetImageViewAdapter netImageViewAdapter = new NetImageViewAdapter(activity, evaluateImg);
            mAutoGridView.setAdapter(netImageViewAdapter);
            mAutoGridView.setVisibility(View.VISIBLE);
        }else{
            mAutoGridView.setVisibility(View.GONE);
        }
        // The content is revealed only after all views have been filled.
        mLayout.setVisibility(View.VISIBLE);
    }

}
