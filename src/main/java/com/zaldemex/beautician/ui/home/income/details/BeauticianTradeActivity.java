/*
 * Shows a paged ranking of trade volume for one selected year, with pull-to-refresh and load-more
 * at the list bottom. onRefresh resets paging to page 1 and loadMore advances it; both go through
 * upLoadData, whose reply handler parses rows into tradeDataList and then updates the adapter,
 * header and footer. The shared fields p, pages, isRefreshed, errorCode and mNoMore carry paging
 * and result state between the request, the parser and the footer logic. The year sent to the
 * server is read from the mQuarter label, which the wheel picker popup rewrites before triggering
 * a refresh.
 */
package com.zaldemex.beautician.ui.home.income.details;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.WebViewActivity_;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.income.BeauticianInComeAdapter2;
import com.zaldemex.beautician.ui.home.income.bean.TradeData;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易量排行列表，按年份分页加载
 */
@EActivity(R.layout.ui_beautician_new_customer_development)
public class BeauticianTradeActivity extends RefreshBaseActivity implements
        FootUpdate.LoadMore {

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    TextView mHeadName;

    View mHeadView;
    @ViewById
    TextView mQuarter;
    @ViewById
    LinearLayout mQuarterSelectPop;
    @ViewById
    TextView mQuarterSelectPopCancel;
    @ViewById
    TextView mQuarterSelectPopCompleted;
    @ViewById
    WheelView mQuarterSelectWheelView;
    @ViewById
    ListView listView;

    private String[] mQuarterSelectDatas; // 年份选择器数据

    /**
     * The request takes its year from the mQuarter label text, not from this field.
     */
    private int year = 1;// 当前年
    /**
     * One-based page number of the most recent request; pages holds the page count from the last
     * parsed reply.
     */
    private int p = 1;// 分页
    private int pages = 0;// 总页数
    /**
     * Wheel index preselected when the picker is shown, i.e. the index of the current year within
     * mQuarterSelectDatas.
     */
    private int mInitPosition = 1;// 初始化滚轮位置
    private BeauticianInComeAdapter2 mBeauticianInComeAdapter2;

    private List<TradeData> tradeDataList = new ArrayList<TradeData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        年份选择，从2015年到今年
        int mThisYea = Integer.parseInt(StringUtils.getCurrentYear());
        // One entry per year from the base year through this year inclusive; three years after the
        // base year gives length 4, indexes 0 to 3, and the loop below sets mInitPosition to 3.
        mQuarterSelectDatas = new String[mThisYea + 1 - 2015];
//        当前年
        year = Integer.parseInt(StringUtils.getCurrentYear());

//        年
        for (int i = 0; i < mQuarterSelectDatas.length; i++) {
            mQuarterSelectDatas[i] = "" + (i + 2015);

//            选中当前年
            if ((i + 2015) == year)
                mInitPosition = i;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 every time the activity returns to the foreground, so the list is rebuilt
        // rather than resumed where it was.
        onRefresh();
    }

    @AfterViews
    protected void initView() {
        // 页头设置
        mBack.setOnClickListener(onClickBack);// 返回
        mQuarter.setText(StringUtils.getCurrentYear());// 年
        mTitle.setText("交易量排行");// 标题
        // The refresh layout and footer are set up before the list, so the footer can attach to
        // listView before the adapter and header are added.
        initRefreshLayout();// 初始化刷新
        mFootUpdate.init(listView, mInflater, this);
        // 初始化列表
        initListView();
        // Must follow initListView, because setListener attaches a click listener to mHeadName,
        // which initListView creates. It also relies on onCreate having filled mQuarterSelectDatas
        // and mInitPosition.
        setListener();
    }

    /**
     * 组件事件监听设置
     */
    private void setListener() {
        // 年份选择滚轮设置
        mQuarterSelectWheelView.setViewAdapter(new ArrayWheelAdapter<String>(
                activity, mQuarterSelectDatas));
        mQuarterSelectWheelView.setCurrentItem(mInitPosition);
        mHeadName.setOnClickListener(onClickHead);
//        选择年
        mQuarter.setOnClickListener(onClickQuarterSelect); // 年
        mQuarterSelectPop.setOnClickListener(onClickQuarterSelectCancelEvent); // 年，取消监听
        // 年份选择弹出框取消按钮
        mQuarterSelectPopCancel
                .setOnClickListener(onClickQuarterSelectCancelEvent); // 取消事件

        // 年份选择弹出框完成按钮
        mQuarterSelectPopCompleted
                .setOnClickListener(onClickQuarterSelectCompletedEvent); // 完成事件
    }

    /**
     * 点击头部区域，进入web
     */
    protected View.OnClickListener onClickHead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BaseActivity.activity,
                    WebViewActivity_.class);
            // The web page opens with this fixed address; the selected year is not passed along.
            intent.putExtra("url", "http://api.service.example/v2/Single/trade");
            startNewActivity(intent);
        }
    };

    /**
     * 年份选择点击事件
     */
    protected View.OnClickListener onClickQuarterSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mQuarterSelectPop.getVisibility() == View.VISIBLE)
                hidePop(mQuarterSelectPop);
            else
                showPop(mQuarterSelectPop);
        }
    };

    /**
     * 年份选择弹出框确认按钮监听事件
     */
    protected View.OnClickListener onClickQuarterSelectCompletedEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copies the wheel's chosen year into the label, which upLoadData later reads, so the
            // refresh below requests that year.
            mQuarter.setText(mQuarterSelectDatas[mQuarterSelectWheelView
                    .getCurrentItem()]);
            hidePop(mQuarterSelectPop);
            onRefresh();
        }
    };

    /**
     * 年份选择弹出框取消按钮监听事件
     */
    protected View.OnClickListener onClickQuarterSelectCancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePop(mQuarterSelectPop);

        }
    };

    /**
     * 隐藏弹出框
     *
     * @param mPop 弹出的组件
     */
    private void hidePop(final LinearLayout mPop) {
        Animation fadeOut = AnimationUtils.loadAnimation(activity,
                R.anim.view_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clears the dim backdrop at the start, so only the popup content fades out rather
                // than a dark overlay.
                mPop.setBackgroundColor(Color.parseColor("#00000000"));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding with GONE only after the animation lets the fade stay visible while it
                // runs.
                mPop.setVisibility(View.GONE);
            }
        });
        mPop.startAnimation(fadeOut);
    }

    /**
     * 显示弹出框
     *
     * @param mPop 弹出的组件
     */
    private void showPop(final LinearLayout mPop) {
        Animation fadeIn = AnimationUtils.loadAnimation(BeauticianTradeActivity.this,
                R.anim.view_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start so the fade-in can be seen; the backdrop stays
                // transparent until the end and is then set to semi-transparent black.
                mPop.setVisibility(View.VISIBLE);
                mPop.setBackgroundColor(Color.parseColor("#00000000"));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPop.setBackgroundColor(Color.parseColor("#BF000000"));
            }
        });
        mPop.startAnimation(fadeIn);
    }

    /**
     * 初始化列表数据
     */
    private void initListView() {
        mBeauticianInComeAdapter2 = new BeauticianInComeAdapter2(activity,
                tradeDataList, uid);
        listView.setAdapter(mBeauticianInComeAdapter2);
        listView.setOnScrollListener(new LvScrollEvent());
        // Plays a fade-in of the year popup followed at once by a fade-out ending in GONE, leaving
        // the popup hidden after setup.
        showAndHidePop();
        mHeadView = getLayoutInflater().inflate(
                R.layout.ui_beautician_new_customer_development_head, null);
        mHeadName = (TextView) mHeadView.findViewById(R.id.mHeadName);// 头名称
        mHeadName.setText("交易量排行");
        // Adding a header shifts adapter positions by one, and list counts seen by LvScrollEvent
        // include this view.
        listView.addHeaderView(mHeadView);
        // INVISIBLE keeps the header's space but hides it until the first successful load in
        // onFinish makes it visible.
        mHeadView.setVisibility(View.INVISIBLE);
    }

    /**
     * 年份选择框先淡入再淡出
     */
    private void showAndHidePop() {
        show();
    }

    /**
     * 年份选择框淡入，结束后接着隐藏
     */
    private void show() {
        Animation fadeIn = AnimationUtils.loadAnimation(BeauticianTradeActivity.this,
                R.anim.view_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the fade-out to the end of the fade-in, so the two run in sequence rather
                // than overlapping.
                hide();
            }
        });
        mQuarterSelectPop.startAnimation(fadeIn);
    }

    /**
     * 年份选择框淡出并隐藏
     */
    private void hide() {
        Animation fadeOut = AnimationUtils.loadAnimation(activity,
                R.anim.view_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mQuarterSelectPop.setVisibility(View.GONE);
            }
        });
        mQuarterSelectPop.startAnimation(fadeOut);
    }

    /**
     * 刷新动作
     */
    @Override
    public void onRefresh() {
        openRefresh(true);
        p = 1;// 分页
        // Tells parseObject to replace the current rows rather than append to them.
        isRefreshed = true;
        upLoadData();
    }

    /**
     * 列表监听，加载更多
     */
    class LvScrollEvent implements ListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // Fires only when scrolling stops with the last item, the footer included in
                    // getCount, in view and more pages remain. This activity was registered with
                    // mFootUpdate as its LoadMore target in initView.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && !mNoMore) {
                        mFootUpdate.startLoadMore();// 开始加载
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void loadMore() {
        isRefreshed = false;
        // With an empty list the first page is requested again instead of advancing, so a failed
        // first load can be retried from the footer.
        if (tradeDataList.size() > 0) {
            p++;// 进行分页
        } else {
            p = 1;
        }
        upLoadData();
    }


    /**
     * 获取交易量排行接口数据
     */
    private void upLoadData() {
        String requestUrl = "https://api.service.example/v2/Earn/trade"
                + getConstant() + String.format("year=%s&p=%d", mQuarter.getText().toString(), p);
        Logger.e("获取交易量排名列表数据的请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            JSONObject jsonObject = null;
            // Whether this request is a refresh, kept here so that a load-more started while it is
            // in flight does not change how its reply is parsed.
            boolean refreshed = isRefreshed;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取交易量排名列表数据的数据：" + new String(responseBody));
                // parseObject reads the shared field, so it is set back to this request's own
                // value before parsing.
                isRefreshed = refreshed;
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The error code arrives as a string and is parsed to an int; parsing and list
                    // updates only happen for code 0.
                    BeauticianTradeActivity.this.errorCode = Integer.parseInt(jsonObject.getString("error"));// 错误码
                    // 解析
                    if (errorCode == 0) {
                        parseObject(jsonObject);
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed reply is treated like a network failure, so the footer shows the
                    // fail state and loading more stops.
                    BeauticianTradeActivity.this.errorCode = 1;
                    mNoMore = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                BeauticianTradeActivity.this.errorCode = 1;
                // Stops further automatic load-more until a refresh; upDataFooter then shows the
                // fail footer because errorCode is 1.
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                // onFinish is reached after either onSuccess or onFailure, so all UI updates for
                // both outcomes are gathered here.
                super.onFinish();
                openRefresh(false);
                if (errorCode == 0) {// 成功
                    mBeauticianInComeAdapter2.notifyDataSetChanged();// 通知适配器
                    mHeadView.setVisibility(View.VISIBLE);// 查询成功，让隐藏的布局显示出来
                } else if (errorCode == 1) {// 网络连接
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {// 参数错误
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    // Any other server code is passed with the parsed reply to showErrorMsg for
                    // display.
                    showErrorMsg(errorCode, jsonObject);
                }
                // Runs after errorCode is settled, since the footer state depends on it.
                upDataFooter();
            }
        });
    }

    /**
     * 更新列表底部加载状态
     */
    private void upDataFooter() {
        // Ends paging once p passes the server's page count or fewer than 10 rows are held in
        // total. With pages = 3, the reply for p = 3 keeps loading enabled; the next request, p =
        // 4, sets mNoMore here.
        if (p > pages || tradeDataList.size() < 10) {// 总页数，加载完毕
            mNoMore = true;
        }
        if (!mNoMore) {
            mFootUpdate.showLoading();// 显示加载更多
        } else {
            // When no more pages load, a failed request shows a retryable fail footer instead of
            // just hiding the footer.
            if (errorCode == 1 || errorCode == -1) {// 加载失败，网络请求失败或参数错误
                mFootUpdate.showFail();// 显示加载失败
            } else {
                mFootUpdate.dismiss();// 隐藏加载更多
            }
        }
    }

    /**
     * 解析交易量排行数据，刷新时先清空列表
     */
    private void parseObject(JSONObject jsonObject) throws JSONException {
        // Read before the rows so upDataFooter can compare it with p even when the data array is
        // empty.
        pages = Integer.parseInt(jsonObject.getString("pages"));
        // The list is cleared only here, after a successful response whose rows have all parsed. A
        // failed refresh therefore keeps the rows already shown.
        List<TradeData> page = new ArrayList<>();
        JSONArray tradeDataJSONArray = jsonObject.getJSONArray("data");
        if (tradeDataJSONArray.length() > 0) {
            // A non-empty page re-enables load-more, which may have been disabled by an earlier
            // failure; an empty page disables it.
            mNoMore = false;
//              循环数据
            for (int i = 0; i < tradeDataJSONArray.length(); i++) {
//                 获数组每个内容
                JSONObject mJSONObject = tradeDataJSONArray.getJSONObject(i);
//                   解析每个内容
                TradeData tradeData = new TradeData();
                // Any missing key throws JSONException, which leaves tradeDataList unchanged
                // because rows are only collected in page until the loop finishes.
                tradeData.setUid(mJSONObject.getString("uid"));
                tradeData.setUsername(mJSONObject.getString("username"));// 用户名称
                tradeData.setUserface(mJSONObject.getString("userface"));// 用户头像
                tradeData.setTrade_num(mJSONObject.getString("trade_num"));//  交易量
                tradeData.setRank(mJSONObject.getString("rank"));// 排行第几
                tradeData.setIs_self(mJSONObject.getString("is_self"));//  是否为当前自己
                page.add(tradeData);
            }
        } else
            mNoMore = true;
        if (isRefreshed) {
            tradeDataList.clear();// 刷新清空
        }
        // On refresh the list holds only this page; on load-more the page is appended after the
        // earlier rows.
        tradeDataList.addAll(page);
    }


}
