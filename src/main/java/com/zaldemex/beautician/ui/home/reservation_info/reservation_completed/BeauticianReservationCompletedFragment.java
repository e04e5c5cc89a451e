/*
 * Shows the paged list of completed reservations, with pull-to-refresh and load-more. A refresh
 * resets the page to 1 and load-more advances it; upLoadData fetches that page, and on success
 * parseBeauticianReservation clears the shared list for a refresh and appends the rows. onFinish
 * reports errors, notifies the adapter and calls upDataFooter, which uses mNoMore, the expected
 * total mCount and the last errorCode to show, fail or hide the footer. The scroll listener asks
 * the footer to load more when the list settles at its end and more pages remain.
 */
package com.zaldemex.beautician.ui.home.reservation_info.reservation_completed;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianReservation;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.fragment.RefreshBaseFragment;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.ui_beautician_reservation_info_fragment)
public class BeauticianReservationCompletedFragment extends RefreshBaseFragment implements FootUpdate.LoadMore {
    // 绑定界面控件
    @ViewById
    ListView listView;

    private View mHeadViewLayout;//列表头布局

    private BeauticianReservationCompletedAdapter mAdapter;
    private List<BeauticianReservation> beauticianReservationList = new ArrayList<BeauticianReservation>();

    /**
     * Expected total from the completeNum argument; upDataFooter ends paging once the list size
     * equals it exactly.
     */
    private int mCount = 0;
    /**
     * Page number sent as p in each request; it is 1 after every refresh.
     */
    private int p = 1;
    private String mType = "";//判断是美容师，还是美容院

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // completeNum must be numeric text or parseInt throws; a missing key gives 0.
        mCount = Integer.parseInt(getArguments().getString("completeNum", "0"));
        mType = getArguments().getString("mType", "");
        // Any non-empty mType argument selects "5", whatever its value; only an absent or empty
        // one gives "3".
        if (mType.isEmpty()) {
            //获取美容师的预约完成
            mType = "3";
        } else {
            //获取美容院的预约完成
            mType = "5";
        }
    }

    /**
     * 界面初始化
     */
    @AfterViews
    protected void init() {
        // 初始化下拉刷新界面
        initRefreshLayout();
        // 初始化上拉加载界面
        mFootUpdate.init(listView, mInflater, this);
        // The adapter is created before onRefresh, so it already exists when the first reply calls
        // notifyDataSetChanged.
        initView();
        // 加载数据
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 加载数据
        onRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes each time the fragment is shown again, since showing a hidden fragment does
        // not call onResume.
        if (!hidden) {
            onRefresh();
        }
    }

    private void initView() {
        // The adapter gets the same list object that parsing fills, plus the uid and key it sends
        // with invites.
        mAdapter = new BeauticianReservationCompletedAdapter(activity, beauticianReservationList, uid, key);
        listView.setAdapter(mAdapter);
        //滑动监听
        listView.setOnScrollListener(new LvScrollEvent());
        // Inflated without a parent and added as a list header, so ListView positions count it
        // before the rows.
        mHeadViewLayout = activity.getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        listView.addHeaderView(mHeadViewLayout);
    }

    @Override
    public void onRefresh() {
        openRefresh(true);
        p = 1;
        isRefreshed = true;
        upLoadData();

    }

    @Override
    public void loadMore() {
        isRefreshed = false;
        // p is advanced before the request; upDataFooter rolls it back when the page fails, so a
        // retry asks for the same page again.
        p++;
        upLoadData();

    }

    private void upLoadData() {
        final String requestUrl = "https://api.beautyapp.example/v2/ReserveOrder/getBeauticianOrderList"
                + getConstant()
                + "type="+
                mType
                + "&p="
                + p;

        Logger.e("美容师预约完成的请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            JSONObject jsonObject = null;
            // Whether this request is a refresh, kept here so that a load-more started while it is
            // in flight does not change how its reply is parsed.
            boolean refreshed = isRefreshed;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Logger.e("美容师预约完成的数据：" + new String(bytes));
                // Restores the flag this request started with before parsing decides whether to
                // clear the list, since a later loadMore may have cleared it.
                isRefreshed = refreshed;
                try {
                    jsonObject = new JSONObject(new String(bytes));
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        // Only code 0 parses; any other code leaves the list as it was.
                        parseBeauticianReservation(jsonObject);
                    }
                } catch (JSONException je) {
                    Global.errorLog(je);
                    // The parse may have cleared or filled part of the list before it threw.
                    mAdapter.notifyDataSetChanged();
                    errorCode = 1;
                    mNoMore = true;

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                errorCode = 1;
                // With mNoMore set, upDataFooter shows the fail footer and the scroll listener
                // stops starting loads.
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The refresh indicator is hidden whatever the outcome.
                openRefresh(false);

                // 判断返回结果
                if (errorCode == 0) {
                    mAdapter.notifyDataSetChanged();
                } else if (errorCode == 1) {
                    // 网络问题
                    showBottomToast(activity.getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    // 参数错误
                    showBottomToast(activity.getString(R.string.params_fail));
                } else {
                    // 错误信息
                    showErrorMsg(errorCode, jsonObject);
                }

                // Runs last, so the footer sees the list size after this reply.
                upDataFooter();
            }
        });
    }

    /**
     * With isRefreshed set, the list is cleared before any row is parsed. A missing key partway
     * through throws after earlier rows were added, leaving a partial list that the caller then
     * tells the adapter about.
     */
    private void parseBeauticianReservation(JSONObject jsonObject) throws JSONException {
        // 判断一下标记
        if (isRefreshed) {
            // 清空数据
            beauticianReservationList.clear();
        }


        // A missing data key throws; an empty array means this page had no rows.
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        if (jsonArray.length() > 0) {
            mNoMore = false;
            // 有数据才进行解析
            for (int i = 0; i < jsonArray.length(); i++) {
                // The parameter is reused for each element, since the outer object is no longer
                // needed once the array is read.
                jsonObject = jsonArray.getJSONObject(i);
                BeauticianReservation beauticianReservation = new BeauticianReservation();
                beauticianReservation.setOrder_id(jsonObject.getString("order_id"));
                beauticianReservation.setUid(jsonObject.getString("uid"));
                beauticianReservation.setUsername(jsonObject.getString("username"));
                beauticianReservation.setFace(jsonObject.getString("face"));
                beauticianReservation.setUser_mobile(jsonObject.getString("user_mobile"));
                beauticianReservation.setBeauty_mobile(jsonObject.getString("beauty_mobile"));
                beauticianReservation.setItem_title(jsonObject.getString("item_title"));
                beauticianReservation.setReserve_time(jsonObject.getString("reserve_time"));
                beauticianReservation.setBeauty(jsonObject.getString("beauty"));
                beauticianReservation.setBeautyAddress(jsonObject.getString("beautyAddress"));
                beauticianReservation.setLongitude(jsonObject.getString("longitude"));
                beauticianReservation.setLatitude(jsonObject.getString("latitude"));
                beauticianReservation.setStatus(jsonObject.getString("status"));
                beauticianReservation.setIs_invite(jsonObject.getString("is_invite"));

                beauticianReservationList.add(beauticianReservation);
            }
        } else {
            // 数据为空
            mNoMore = true;
        }
    }

    private void upDataFooter() {
        // Example: with mCount 12 and 12 rows loaded, or with only 3 rows in total, paging ends;
        // with 20 rows and mCount 40, paging goes on unless the last reply set mNoMore.
        if (beauticianReservationList.size() == mCount || beauticianReservationList.size() < 5) {
            mNoMore = true;
        }
        if (!mNoMore) {
            mFootUpdate.showLoading();
        } else {
            if (errorCode == 1
                    || errorCode == -1) {
                // A failed refresh keeps p at 1; only a failed load-more gives its page number
                // back.
                if (!isRefreshed) p--;
                mFootUpdate.showFail();
            } else {
                // Paging has ended, and the last code was neither 1 nor -1, so the footer is
                // hidden.
                mFootUpdate.dismiss();
            }
        }
    }


    // 添加滑动监听功能
    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // getCount includes the header view, so the last position is reached only at the
                // very end of the list. A load starts only when scrolling settles, not during a
                // fling.
                case SCROLL_STATE_IDLE:
                    // 如果当前滑到底部就调用加载更多
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 加载更多
                        if (mNoMore == false)
                            mFootUpdate.startLoadMore();
                    }
                    break;
                case SCROLL_STATE_FLING:
                    break;

                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

}
