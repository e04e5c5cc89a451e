/*
 * Shows the earnings home page as three rankings loaded by one HTTP request. onResume and
 * pull-to-refresh both call onRefresh, which starts the refresh indicator and sends a GET. On
 * success the JSON goes through parseObject into three lists, and when the request finishes,
 * onFinish either calls upDataView or shows a toast. The lists are shared by reference with the
 * two adapters built in initView, so they are refilled in place rather than replaced. The content
 * layout is hidden at start and is shown by upDataView only after a response with error 0 has
 * parsed.
 */
package com.zaldemex.beautician.ui.home.income;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.income.bean.CurrentData;
import com.zaldemex.beautician.ui.home.income.bean.PreData;
import com.zaldemex.beautician.ui.home.income.bean.TradeData;
import com.zaldemex.beautician.ui.home.income.details.BeauticianNewCustomerDevelopmentActivity_;
import com.zaldemex.beautician.ui.home.income.details.BeauticianTradeActivity_;
import com.zaldemex.beautician.ui.view.AutoListView;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:我的收益-主页
 */
@EActivity(R.layout.ui_beautician_in_come)
public class BeauticianInComeActivity extends RefreshBaseActivity {

    /**
     * Built once in initView over currentDataList and tradeDataList; upDataView calls
     * notifyDataSetChanged on them after a successful parse.
     */
    private BeauticianInComeAdapter1 mBeauticianInComeAdapter1;
    private BeauticianInComeAdapter2 mBeauticianInComeAdapter2;

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    Button mLookDetails1;
    @ViewById
    Button mLookDetails2;
    @ViewById
    AutoListView mListView1;
    @ViewById
    AutoListView mListView2;
    @ViewById
    TextView mQuarterRanking;
    @ViewById
    LinearLayout mLayout;
    @ViewById
    ImageView mEndNullDataLayout;
    @ViewById
    ImageView mFirstNullDataLayout;
    @ViewById
    LinearLayout mFirstDataLayout;
    @ViewById
    ImageView mSecondNullDataLayout;
    @ViewById
    CircleImageView mSecondUser;
    @ViewById
    TextView mSecondNum;
    @ViewById
    CircleImageView mFirstUser;
    @ViewById
    TextView mFirstNum;
    @ViewById
    CircleImageView mThirdUser;
    @ViewById
    TextView mThirdNum;

    /**
     * The adapters keep references to these same list instances, which is why parseObject clears
     * and refills them; assigning new lists here would leave the adapters showing old data.
     */
    private List<PreData> preDataList=new ArrayList<>();
    private List<CurrentData> currentDataList=new ArrayList<>();
    private List<TradeData> tradeDataList=new ArrayList<>();
    /**
     * Set in onCreate and written into mQuarterRanking by initView, which runs after onCreate.
     */
    private String quarterRankingTitle="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names the previous quarter: when getCurrentJidu() returns 1, the title uses the year
        // before and quarter 4, otherwise the current year and getCurrentJidu() minus 1; a return
        // of 3 in year Y gives Y and 2, and a return of 1 gives Y-1 and 4.
        if(StringUtils.getCurrentJidu()==1) {
            quarterRankingTitle=(Integer.parseInt(StringUtils.getCurrentYear())-1)+"年第4季度新客户拓展冠亚季排名";
        } else {
            quarterRankingTitle=StringUtils.getCurrentYear()+"年第"+(StringUtils.getCurrentJidu()-1)+"季度新客户拓展冠亚季排名";
        }
    }
    /**
     * 刷新数据
     */
    protected void upDataView() {
        // preData fills three fixed slots: index 0 the first, 1 the second, 2 the third. With a
        // list of size 1 or 2, the slots with no entry are not touched.
        if(preDataList.size() == 0) {
            mFirstNullDataLayout.setVisibility(View.VISIBLE);
            mFirstDataLayout.setVisibility(View.GONE);
        } else {
            mFirstNullDataLayout.setVisibility(View.GONE);
            mFirstDataLayout.setVisibility(View.VISIBLE);
            if(preDataList.size() > 1) {
                iconfromNetwork(mSecondUser,preDataList.get(1).getUserface());
                mSecondNum.setText(preDataList.get(1).getExpand_num());
            }
            iconfromNetwork(mFirstUser,preDataList.get(0).getUserface());
            mFirstNum.setText(preDataList.get(0).getExpand_num());
            if(preDataList.size() > 2) {
                iconfromNetwork(mThirdUser,preDataList.get(2).getUserface());
                mThirdNum.setText(preDataList.get(2).getExpand_num());
            }
        }
        // An empty list hides its list view and disables its details button, so
        // notifyDataSetChanged is only needed in the branch that shows the list.
        if(currentDataList.size() == 0) {
            mSecondNullDataLayout.setVisibility(View.VISIBLE);
            mListView1.setVisibility(View.GONE);
            mLookDetails1.setEnabled(false);
        } else {
            mBeauticianInComeAdapter1.notifyDataSetChanged();
            mSecondNullDataLayout.setVisibility(View.GONE);
            mListView1.setVisibility(View.VISIBLE);
            mLookDetails1.setEnabled(true);
        }
        if(tradeDataList.size() == 0) {
            mEndNullDataLayout.setVisibility(View.VISIBLE);
            mListView2.setVisibility(View.GONE);
            mLookDetails2.setEnabled(false);
        } else {
            mBeauticianInComeAdapter2.notifyDataSetChanged();
            mEndNullDataLayout.setVisibility(View.GONE);
            mListView2.setVisibility(View.VISIBLE);
            mLookDetails2.setEnabled(true);
        }
        // upDataView is only reached after a successful parse, so the content stays hidden until
        // the first response with error 0.
        mLayout.setVisibility(View.VISIBLE);
    }
    @AfterViews
    protected void init() {
        // initView must create the adapters here, before onResume starts the first refresh whose
        // upDataView calls notifyDataSetChanged on them.
        initRefreshLayout();
        initView();
        setListener();
    }
    private void setListener() {
        mLookDetails1.setOnClickListener(onClickLookDetails1);
        mLookDetails2.setOnClickListener(onClickLookDetails2);
        mBack.setOnClickListener(onClickBack);
    }

    //点击查看-本季度新客户拓展排名
    protected View.OnClickListener onClickLookDetails1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startNewActivity( new Intent(BaseActivity.activity, BeauticianNewCustomerDevelopmentActivity_.class) );
        }
    };

    //点击查看-进行中单子排名
    protected View.OnClickListener onClickLookDetails2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startNewActivity( new Intent(BaseActivity.activity, BeauticianTradeActivity_.class) );
        }
    };

    private void initView() {
        mTitle.setText(getString(R.string.beautician_my_income));
        mQuarterRanking.setText(quarterRankingTitle);
        // Kept hidden until upDataView runs, so empty placeholders do not show while the first
        // request is pending.
        mLayout.setVisibility(View.GONE);
        // uid goes to both adapters, but only Adapter1 compares it with each row's uid to mark the
        // current user; Adapter2 uses each row's is_self value instead.
        mBeauticianInComeAdapter1 = new BeauticianInComeAdapter1(activity,currentDataList,uid);
        mListView1.setAdapter(mBeauticianInComeAdapter1);
        mBeauticianInComeAdapter2 = new BeauticianInComeAdapter2(activity,tradeDataList,uid);
        mListView2.setAdapter(mBeauticianInComeAdapter2);
    }
    @Override
    public void onResume() {
        // Reloads on every resume, including the first one after creation.
        super.onResume();
        onRefresh();//刷新数据
    }
    /**
     * 调用刷新数据（下拉刷新）
     */
    @Override
    public void onRefresh() {
        openRefresh(true);
        upLoadData();//更新数据
    }

    /**
     * Function:获取我的收益主页数据
     */
    private void upLoadData() {
        String requestUrl="https://api.salon.example/v2/Earn"+getConstant();
        Logger.e("获取我的收益主页数据接口请求地址:"+requestUrl);
        AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // Kept as a handler field so that onFinish can pass the response to showErrorMsg; it
            // stays null if the body was not valid JSON.
            JSONObject jsonObject = null;
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取我的收益主页数据接口数据："+new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // Writes the base class errorCode that onFinish reads; a non-zero server code
                    // skips parsing and leaves the lists unchanged.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) { //连接成功
                        parseObject(jsonObject);//解析接口返回数据
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed body or a missing key inside parseObject becomes code 1, so
                    // onFinish shows the connection toast and does not call upDataView.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any HTTP failure maps to the same code as a parse error.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either onSuccess or onFailure, so the refresh indicator is
                // cleared on both paths before errorCode is read.
                openRefresh(false);
                if (errorCode == 0) {
                    upDataView();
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

    /**
     * Throws JSONException if any of the three arrays or any listed key is missing, because
     * getJSONArray and getString require them; every value, numeric ones included, is stored as a
     * string.
     */
    private void parseObject(JSONObject jsObject) throws JSONException {
        //整个返回解析完才替换列表，解析失败时保留原有数据
        List<PreData> pres = new ArrayList<>();
        List<CurrentData> currents = new ArrayList<>();
        List<TradeData> trades = new ArrayList<>();
        //解析上季度冠亚军数据
        JSONArray preDataJSONArray = jsObject.getJSONArray("preData");
        int i=0;
        for (i = 0; i < preDataJSONArray.length(); i++) {
            JSONObject mJSONObject = preDataJSONArray.getJSONObject(i);
            PreData preData = new PreData();
            preData.setUid(mJSONObject.getString("uid"));
            preData.setUsername(mJSONObject.getString("username"));
            preData.setUserface(mJSONObject.getString("userface"));
            preData.setExpand_num(mJSONObject.getString("expand_num"));
            preData.setRank(mJSONObject.getString("rank"));
            pres.add(preData);
        }
        //解析当前季度所有数据
        JSONArray currentDataJSONArray = jsObject.getJSONArray("currentData");
        for (i = 0; i < currentDataJSONArray.length(); i++) {
            JSONObject mJSONObject = currentDataJSONArray.getJSONObject(i);
            CurrentData currentData = new CurrentData();
            currentData.setUid(mJSONObject.getString("uid"));
            currentData.setUsername(mJSONObject.getString("username"));
            currentData.setUserface(mJSONObject.getString("userface"));
            currentData.setExpand_num(mJSONObject.getString("expand_num"));
            currentData.setRank(mJSONObject.getString("rank"));
            currentData.setIs_self(mJSONObject.getString("is_self"));
            currents.add(currentData);
        }
        //解析执行中的订单
        JSONArray tradeDataJSONArray = jsObject.getJSONArray("tradeData");
        for (i = 0; i < tradeDataJSONArray.length(); i++) {
            JSONObject mJSONObject = tradeDataJSONArray.getJSONObject(i);
            TradeData tradeData = new TradeData();
            tradeData.setUid(mJSONObject.getString("uid"));
            tradeData.setUsername(mJSONObject.getString("username"));
            tradeData.setUserface(mJSONObject.getString("userface"));
            tradeData.setTrade_num(mJSONObject.getString("trade_num"));
            tradeData.setRank(mJSONObject.getString("rank"));
            tradeData.setIs_self(mJSONObject.getString("is_self"));
            trades.add(tradeData);
        }
        // Clearing and then calling addAll on the existing lists, instead of assigning new ones,
        // keeps the adapters pointing at the data they display.
        preDataList.clear();
        currentDataList.clear();
        tradeDataList.clear();
        preDataList.addAll(pres);
        currentDataList.addAll(currents);
        tradeDataList.addAll(trades);
    }

}
