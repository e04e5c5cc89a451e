/*
 * Shows the beautician's promotions in a paged list that supports pull-to-refresh and loading more
 * at the bottom. onResume calls onRefresh, which resets the cursor to "0", while loadMore uses the
 * id of the last row as the cursor. Both then call upLoadData, which fetches one page over HTTP.
 * On success parsePromote fills promoteList, which the adapter reads directly, and onFinish then
 * updates the empty view, the adapter and the footer. The inherited flags isRefreshed, mNoMore and
 * errorCode carry state from the caller, through the asynchronous callbacks, to onFinish and
 * upDataFooter.
 */
package com.zaldemex.beautician.ui.home.sales_management;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.Promote;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.FootUpdate;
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

/**
 * 促销管理的界面
 */
@EActivity(R.layout.ui_beautician_sales_management)
public class BeauticianSalesManagementActivity extends RefreshBaseActivity implements FootUpdate.LoadMore {

    @ViewById
    ListView listView;

    /**
     * Built once in initView over promoteList itself, so changes to that list appear after
     * notifyDataSetChanged.
     */
    private BeauticianSalesManagementAdapter mAdapter;
    @ViewById
    ImageView mBack;           //返回

    @ViewById
    Button mCurrentAdd;        //添加促销项目

    @ViewById
    ImageView mMore;           //右上角添加促销项目

    /**
     * The adapter holds this same list. Only parsePromote changes it: it clears the list on a
     * refresh and appends on a load-more.
     */
    private List<Promote> promoteList = new ArrayList<>();
    /**
     * Paging cursor sent as the lastId query value. "0" asks for the first page.
     */
    private String lastId = "0";
    @ViewById
    LinearLayout mNullDataView;  //空数据视图
    /**
     * Inflated in initView and added as a list header, so the ListView's getCount includes it.
     */
    private View mHeadViewLayout;  //空视图加载在ListVir头部的布局

    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack); //返回事件

        mCurrentAdd.setOnClickListener(onClickAdd); //添加促销
        mMore.setOnClickListener(onClickAdd);     //跳转到添加促销页面

        initRefreshLayout();//刷新视图的初始化

        // This activity is passed in as the LoadMore callback, so mFootUpdate can reach loadMore.
        mFootUpdate.init(listView, mInflater, this);
        initView();
    }

    private void initView() {
        mAdapter = new BeauticianSalesManagementAdapter(activity, promoteList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new LvScrollEvent());


        mHeadViewLayout = activity.getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        listView.addHeaderView(mHeadViewLayout);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes every time the screen comes to the front, for example after the add-promotion
        // screen closes, so a new promotion shows up without a manual refresh.
        onRefresh();//调用刷新
    }

    @Override
    public void loadMore() {
        // With isRefreshed false, parsePromote appends instead of clearing. The cursor comes from
        // the last loaded item, e.g. an id of "42" if the list ends with item 42.
        isRefreshed = false;
        if (promoteList.size() == 0) lastId = "0";
        else lastId = promoteList.get(promoteList.size() - 1).getId();
        upLoadData();
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // Shows the refresh indicator. onFinish hides it again whatever the outcome.
        openRefresh(true);
        isRefreshed = true;
        lastId = "0";
        upLoadData();
    }


    private void upLoadData() {
        // The URL is the base path, then whatever getConstant() returns, then "lastId=" and the
        // cursor, so a refresh ends in "lastId=0".
        String requestUrl = "https://api.service.example/v2/Beautician/getPromoteList" + getConstant() + "lastId=" + lastId;
        Logger.e("获取美容师的促销项目列表请求地址:" + requestUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // Kept on the handler so onFinish can pass the parsed response to showErrorMsg.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取美容师的促销项目列表数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The response's "error" field decides what happens next: 0 parses the page,
                    // and any other value is left for onFinish to report.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));

                    if (errorCode == 0) parsePromote(jsonObject);

                } catch (JSONException e) {
                    // A body that is not valid JSON, or that lacks a needed field, is reported
                    // like a connection failure (code 1), and paging stops.
                    Global.errorLog(e);
                    errorCode = 1;
                    mNoMore = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure sets code 1, which shows the connect-fail toast and puts the
                // footer in its fail state.
                errorCode = 1;
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                // The library calls onFinish after onSuccess or onFailure, so every outcome
                // reaches this point.
                super.onFinish();
                openRefresh(false);
                if (errorCode == 0) {
                    // Paging ends when the list holds five rows or fewer, even if the last page
                    // had rows. A refresh that returns 4 items sets mNoMore, so the footer is
                    // dismissed. With 12 rows after a non-empty page, the footer keeps showing
                    // loading.
                    if (promoteList.size() <= 5) {//判断数据是否有刷新完毕
                        mNoMore = true;
                    }
                    if(promoteList.size() == 0){  //如果数据为刷新完毕 你数据大小为空 则显示空数据视图
                        mNullDataView.setVisibility(View.VISIBLE); //显示空数据视图
                    }else{
                        mNullDataView.setVisibility(View.INVISIBLE); //隐藏空数据视图
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(getString(R.string.params_fail));
                } else showErrorMsg(errorCode, jsonObject);
                upDataFooter();
            }
        });
    }

    /**
     * 修改加载样式
     */
    private void upDataFooter() {
        // More pages left: the footer shows loading. Finished after code 1 or -1: it shows the
        // fail state. Finished for any other reason: it is dismissed.
        if (!mNoMore) mFootUpdate.showLoading();
        else {
            if (errorCode == 1 || errorCode == -1) mFootUpdate.showFail();
            else mFootUpdate.dismiss();
        }
    }

    /**
     * 解析数据
     *
     * @param jsonObject
     */
    private void parsePromote(JSONObject jsonObject) throws JSONException {
        // The page is parsed on its own and then put in the list (replacing it for a refresh), so a
        // failed refresh or a page that fails to parse keeps the old rows.
        List<Promote> page = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        // An empty data array marks the end of paging, and a non-empty one opens it again.
        if (jsonArray.length() > 0) {
            mNoMore = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);

                Promote promote = new Promote();
                promote.setId(data.getString("id"));
                //项目项目id
                promote.setItem_id(data.getString("item_id"));
                //项目标题
                promote.setItem_title(data.getString("item_title"));
                //美容师给自己的项目设计的广告语
                promote.setPromote_desc(data.getString("promote_desc"));

                //优惠价格
                promote.setFavorable(data.getString("favorable"));

                //活动状态 1生效 0失效
                promote.setStatus(data.getString("is_promote"));
                page.add(promote);
            }
        } else {
            mNoMore = true;
        }
        if (isRefreshed) promoteList.clear();
        promoteList.addAll(page);
    }

    /**
     * 跳转到添加促销页面
     */
    protected View.OnClickListener onClickAdd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startNewActivity(new Intent(activity, BeauticianAddPromoteActivity_.class));
        }
    };


    /**
     * lv滚到事件
     */
    class LvScrollEvent implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当屏幕停止滚动时
                    // Loads more only when scrolling has stopped, the last position is visible and
                    // mNoMore is false. Because getCount includes header views, the header row
                    // counts toward that last position.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !mNoMore) mFootUpdate.startLoadMore();//在滚动到最后一行时,加载跟多
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }


}
