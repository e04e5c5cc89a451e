/*
 * Lists the beautician's reservation orders page by page, with pull-to-refresh and loading of
 * further pages when the list is scrolled to its end. onRefresh and loadMore set the page number
 * and the refresh flag, then call upLoadData, which fetches one page and parses it into the shared
 * list that the adapter shows. The parse step clears the list only on a refresh, so further pages
 * append to it. onFinish then refreshes the list, shows any error and calls upDataFooter, which
 * uses the list size, mCount and mNoMore to choose the footer's state.
 */
package com.zaldemex.beautician.ui.home.reservation_info.reservation_ing;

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
public class BeauticianReservationIngFragment extends RefreshBaseFragment implements FootUpdate.LoadMore {
    @ViewById
    ListView listView;
    private BeauticianReservationIngAdapter mAdapter;
    private List<BeauticianReservation> beauticianReservationList = new ArrayList<BeauticianReservation>();
    private View mHeadViewLayout;
    /**
     * Read from the "reserveNum" argument; upDataFooter stops paging once the list holds exactly
     * this many items.
     */
    private int mCount = 0;//订单数量
    /**
     * Current page, starting at 1; upDataFooter steps it back after a failed load-more so a retry
     * asks for the same page.
     */
    private int p = 1;
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // A missing "reserveNum" falls back to "0", but a value that is not a number makes
        // parseInt throw NumberFormatException, and getArguments() must not be null.
        mCount = Integer.parseInt(getArguments().getString("reserveNum","0"));
        Logger.e("mCount==>"+mCount);
    }
    @AfterViews
    protected void init() {
        initRefreshLayout();
        mFootUpdate.init(listView, mInflater, this);
        initView();
        onRefresh();
    }
    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
        } else {
            // Only becoming visible again triggers a reload; hiding does nothing.
            onRefresh();
        }
    }
    private void initView() {
        mAdapter = new BeauticianReservationIngAdapter(activity,beauticianReservationList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new LvScrollEvent());
        // The header adds one row to the ListView, so getCount() in LvScrollEvent counts it along
        // with the reservations.
        mHeadViewLayout = activity.getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        listView.addHeaderView(mHeadViewLayout);
    }
    @Override
    public void onRefresh() {
        openRefresh(true);
        // Resetting to page 1 together with isRefreshed makes parseBeauticianReservation replace
        // the list instead of appending to it.
        p = 1;
        isRefreshed = true;
        upLoadData();
    }
    @Override
    public void loadMore() {
        // Clearing isRefreshed makes the next page append; if the request fails, upDataFooter
        // undoes this increment.
        isRefreshed = false;
        p++;
        upLoadData();
    }
    private void upLoadData() {
        String requestUrl = "https://api.salon-app.example/v2/ReserveOrder/getBeauticianOrderList" + getConstant()+"type=2"+"&p="+p;
        Logger.e("美容师预约中的请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("美容师预约中的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // A code of 0 means success; any other code skips parsing and is turned into a
                    // message in onFinish.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        parseBeauticianReservation(jsonObject);
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    mAdapter.notifyDataSetChanged();
                    errorCode = 1;
                    mNoMore = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure is reported with code 1 and also blocks further paging.
                errorCode = 1;
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                openRefresh(false);
                if (errorCode == 0) {
                    mAdapter.notifyDataSetChanged();
                } else if (errorCode == 1) {
                    showBottomToast(activity.getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(activity.getString(R.string.params_fail));
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
                upDataFooter();
            }
        });
    }
    /**
     * 解析美容师数据
     */
    private void parseBeauticianReservation(JSONObject json) throws JSONException {
        if (isRefreshed){
            beauticianReservationList.clear();
        }
        JSONArray data = json.getJSONArray("data");
        // An empty "data" array marks the end of the pages. Each field is read with getString, so
        // a missing key throws JSONException and stops the loop partway through.
        if (data.length() > 0) {
            mNoMore = false;
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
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
            mNoMore = true;
        }
    }
    private void upDataFooter() {
        // Example: with mCount 12, the footer is finished once 12 items are loaded. A list of
        // fewer than 5 items, such as a first page of 3, also ends paging.
        if(beauticianReservationList.size() == mCount||beauticianReservationList.size()<5){
            mNoMore = true;
        }
        if (!mNoMore) {
            mFootUpdate.showLoading();
        } else {
            if (errorCode == 1 || errorCode == -1) {
                // Example: if a load-more for page 3 fails, p goes back to 2, so the next loadMore
                // asks for page 3 again. A failed refresh leaves p at 1.
                if (!isRefreshed) p--;
                mFootUpdate.showFail();
            } else {
                mFootUpdate.dismiss();
            }
        }

    }
    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // A load starts only when scrolling stops with the final row, header included
                    // in the count, on screen and more pages remain.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!mNoMore) {
                            mFootUpdate.startLoadMore();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }
}
