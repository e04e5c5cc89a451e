/*
 * Shows the beautician's revenue records as a paged list that reloads from page 1 on every resume
 * or pull-down and appends the next page when the user scrolls to the bottom. onRefresh and
 * loadMore set the page number p and the isRefreshed flag, and upLoadData sends the request.
 * parseRevenueStreamProject fills revenueStreamList, which the adapter reads directly. onFinish
 * then reports the inherited errorCode and calls upDataFooter, which uses mCount and mNoMore to
 * pick the footer state. The scroll listener reads mNoMore to decide whether to start another
 * load.
 */
package com.zaldemex.beautician.ui.home.commission.revenue_stream;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.commission.revenue_stream.bean.RevenueStream;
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
 * 美容顾问：收入流水
 */
@EActivity(R.layout.ui_beautician_revenue_stream)
public class BeauticianRevenueStreamActivity extends RefreshBaseActivity implements FootUpdate.LoadMore{

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    ListView listView;

    private View mHeadViewLayout;

    //收入流水集合
    private List<RevenueStream> revenueStreamList = new ArrayList<RevenueStream>();
    /**
     * Built over revenueStreamList itself, so the records this activity clears or appends reach
     * the rows after notifyDataSetChanged.
     */
    private BeauticianRevenueStreamAdapter mAdapter;
    //总页数
    private int mCount = 0;
    //页数
    private int p = 1;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 every time the screen comes to the foreground, including the first
        // showing after init.
        onRefresh();

    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.the_income_of_the_water));
        mBack.setOnClickListener(onClickBack);

        initRefreshLayout();
        // Registers this activity as the FootUpdate.LoadMore, so its loadMore below is what
        // advances the page.
        mFootUpdate.init(listView, mInflater, this);
        initView();
    }

    /*
   * 初始化View
   */
    private void initView() {
        mAdapter = new BeauticianRevenueStreamAdapter(activity, revenueStreamList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new LvScrollEvent());
        mHeadViewLayout = getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        listView.addHeaderView(mHeadViewLayout);
    }

    /*
    * 上拉加载
    */
    @Override
    public void loadMore() {
        // Clearing isRefreshed makes the parser append rather than replace. p is incremented
        // before the request so it names the next page.
        isRefreshed = false;
        p++;
        upLoadData();
    }

    /*
    * 下拉刷新
    */
    @Override
    public void onRefresh() {
        openRefresh(true);
        // Together with p = 1, this makes the parser replace the whole list with the first page.
        isRefreshed = true;
        p = 1;
        upLoadData();
    }

    /**
     * 获取收入流水数据
     */
    private void upLoadData() {
        // The page number goes last, after whatever query prefix getConstant supplies.
        String requestUrl = "https://api.service.example/v2/Finance/getRecordList" + getConstant() + "p=" + p;
        Logger.e("获取财务记录请求地址:" + requestUrl);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // Held on the handler so onFinish can pass the parsed body to showErrorMsg for server
            // error codes.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取财务记录数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // errorCode is inherited state that onFinish and upDataFooter read later.
                    // Records are parsed only when it is 0.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));

                    if (errorCode == 0) {
                        parseRevenueStreamProject(jsonObject);
                    }

                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed body is reported the same way as a connection failure, and
                    // paging stops.
                    errorCode = 1;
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
                // onFinish runs after either callback, so the spinner closes and the footer is
                // updated whether or not the request succeeded.
                openRefresh(false);

                // Example: error 0 refreshes the rows, 1 or -1 shows a fixed toast, and any other
                // code, such as 5, goes to showErrorMsg with the response JSON.
                if (errorCode == 0) {
                    //成功
                    mAdapter.notifyDataSetChanged();

                } else if (errorCode == 1) {//连接服务器失败
                    showBottomToast(getString(R.string.connect_service_fail));

                } else if (errorCode == -1) {//服务器返回参数错误
                    showBottomToast(getString(R.string.params_fail));

                } else {
                    // 服务器返回其他错误,返回错误信息
                    showErrorMsg(errorCode, jsonObject);
                }

                upDataFooter();

            }
        });
    }

    private void parseRevenueStreamProject(JSONObject jsonObject) throws JSONException {
        // On a load-more call the list is kept and new records are appended, once the whole page
        // has parsed.
        List<RevenueStream> page = new ArrayList<>();

        // Example: with pages 3 and a non-empty record array on p 2, mNoMore stays false. With
        // pages 0, the record array is never read and no rows are added.
        mCount = Integer.parseInt(jsonObject.getString("pages"));
        if (mCount != 0) {
            JSONArray record = jsonObject.getJSONArray("record");
            if (record.length() > 0) {
                mNoMore = false;
                for (int i = 0; i < record.length(); i++) {
                    JSONObject data = record.getJSONObject(i);
                    RevenueStream revenueStream = new RevenueStream();
                    revenueStream.setRemark(data.getString("remark"));
                    revenueStream.setTime(data.getString("time"));
                    revenueStream.setWallet(data.getString("wallet"));
                    page.add(revenueStream);
                }
            } else {
                mNoMore = true;
            }
        }
        // Clearing only after the loop means a JSONException during a refresh leaves the previous
        // records on screen.
        if (isRefreshed) {
            revenueStreamList.clear();
        }
        revenueStreamList.addAll(page);
    }

    /*
   * 更新脚部信息
   */
    private void upDataFooter() {

        // Example: with mCount 3, reaching p 3 forces mNoMore. With mCount 0 even page 1 does,
        // since 1 >= 0.
        if (p >= mCount) {
            mNoMore = true;
        }

        if (!mNoMore) {
            mFootUpdate.showLoading();
        } else {
            // When paging ends because of a failure, the footer shows its fail state. A normal end
            // hides it.
            if (errorCode == 1 || errorCode == -1) {// 连接服务器失败 || 参数错误
                mFootUpdate.showFail();
            } else {
                mFootUpdate.dismiss();
            }
        }
    }

    /**
     * 翻页监听
     */
    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // getCount includes the header row, so this fires only once the list has
                    // stopped on its very last row. mNoMore blocks repeat requests after the final
                    // page.
                    if ((view.getLastVisiblePosition() == view.getCount() - 1) && !mNoMore) {
                        mFootUpdate.startLoadMore();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

}
