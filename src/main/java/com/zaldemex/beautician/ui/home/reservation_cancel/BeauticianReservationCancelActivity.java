/*
 * Shows a paged list of a beautician's cancelled reservations, fetched over HTTP and shown through
 * BeauticianReservationCancelAdapter. Every resume calls onRefresh, which restarts at page 1,
 * while loadMore asks for the next page; both go through upLoadData. Its response handler fills
 * the list the adapter shares, then in onFinish reports errors and calls upDataFooter. The
 * inherited flags errorCode, mNoMore and isRefreshed carry state between the handler, the parser
 * and the footer logic.
 */
package com.zaldemex.beautician.ui.home.reservation_cancel;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianReservation;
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
 *  美容师预约信息_取消Activity
 */
@EActivity(R.layout.ui_beautician_reservation_cancel)
public class BeauticianReservationCancelActivity extends RefreshBaseActivity implements FootUpdate.LoadMore{

    /*顶部*/
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;

    /*正文*/
    @ViewById
    ListView listView;

    /**
     * Same list object the adapter is built with, so clearing or adding here changes what the
     * adapter shows once notifyDataSetChanged runs.
     */
    private List<BeauticianReservation> beauticianReservationList = new ArrayList<>();
    private BeauticianReservationCancelAdapter mAdapter;

    private View mHeadViewLayout;
    /**
     * Total number of cancelled reservations handed in as the "cancelNum" extra; upDataFooter
     * stops paging once the list holds this many.
     */
    private int mCount = 0;
    /**
     * 1-based page number sent as the p query parameter.
     */
    private int p = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
                 super.onCreate(savedInstanceState);
        // The count arrives as a string extra and is parsed here, before onResume sends the first
        // request, so upDataFooter can compare against it.
        mCount = Integer.parseInt(getIntent().getStringExtra("cancelNum"));
    }

    @AfterViews
    protected void init(){
        mTitle.setText(getString(R.string.beautician_reservation_cancel));
        mBack.setOnClickListener(onClickBack);
        initView();
    }

    private void initView(){
        initRefreshLayout();
        mFootUpdate.init(listView, mInflater, this);
        mAdapter = new BeauticianReservationCancelAdapter(activity, beauticianReservationList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new LvScrollEvent());
        // The empty-list header is inflated without a parent and added after the adapter is set.
        mHeadViewLayout = activity.getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        listView.addHeaderView(mHeadViewLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume restarts the list at page 1 whenever the screen comes back,
        // not only on first show.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        openRefresh(true);
        // Refresh resets to the first page and sets isRefreshed so the parser replaces the list
        // rather than appending to it.
        p = 1;
        isRefreshed = true;
        upLoadData();
    }

    @Override
    public void loadMore() {
        isRefreshed = false;
        // p advances before the request is made; upDataFooter rolls it back if the request fails.
        p++;
        upLoadData();

    }

    private void upLoadData(){
        String requestUrl = "https://api.service.example/v2/ReserveOrder/getBeauticianOrderList" + getConstant() + "type=4&p=" + p;
        Logger.e("美容师预约取消的请求地址:"+requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // Kept on the handler so onFinish can pass the parsed body to showErrorMsg for server
            // codes other than 0, 1 and -1.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.e("美容师预约取消的数据：" + new String(bytes));
                try {
                    jsonObject = new JSONObject(new String(bytes));
                    // The server's "error" field is read as a string and parsed; only 0 leads to
                    // reading rows from "data".
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        parseBeauticianReservation(jsonObject);
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A parse failure can come after the list was already cleared on refresh, so
                    // the view is updated; code 1 then sends onFinish to the connection-failure
                    // toast and upDataFooter to the fail footer.
                    mAdapter.notifyDataSetChanged();
                    errorCode = 1;
                    mNoMore = true;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network failures share code 1 with parse failures, so both show the same toast
                // and fail footer.
                errorCode = 1;
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after onSuccess or onFailure, so errorCode and mNoMore are settled
                // here; the refresh indicator closes in every case.
                openRefresh(false);
                if (errorCode == 0) {//正确返回

                    mAdapter.notifyDataSetChanged();

                } else if (errorCode == 1) {//外网出错
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {//参数出错
                    showBottomToast(getString(R.string.params_fail));
                } else {//其他错误
                    showErrorMsg(errorCode, jsonObject);
                }

                upDataFooter();
            }
        });
    }

    /**
     * 加载预约信息详细资料
     */
    private void parseBeauticianReservation(JSONObject json) throws JSONException {
        // Only a refresh clears old rows; a loadMore response appends its page to what is already
        // shown.
        if (isRefreshed) {
            beauticianReservationList.clear();
        }
        JSONArray data = json.getJSONArray("data");
        // An empty page ends paging; a non-empty page reopens it, though upDataFooter may close it
        // again by count.
        if (data.length() > 0) {
            mNoMore = false;
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                BeauticianReservation beauticianReservation = new BeauticianReservation();
                // Each key is read with getString, so a row missing any of these keys throws and
                // the response is handled as a parse failure in onSuccess.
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
                beauticianReservation.setReason(jsonObject.getString("reason"));
                beauticianReservationList.add(beauticianReservation);
            }
        } else {
            mNoMore = true;
        }
    }

    /**
     * 更改mFoot
     */
    private void upDataFooter(){
        // Paging stops when the list reaches the expected total or holds fewer than 5 rows.
        // Example: with mCount 12, once the list reaches 12 rows no more pages are offered; a
        // first page of 3 rows also stops it.
        if(beauticianReservationList.size() == mCount || beauticianReservationList.size() < 5){
            mNoMore = true;
        }
        if (!mNoMore) {
            mFootUpdate.showLoading();
        } else {
            if ((errorCode == 1) || (errorCode == -1)){
                // Only a failed loadMore rolls p back, so the next attempt asks for the same page:
                // a failed request for page 3 leaves p at 2.
                if (!isRefreshed) p--;
                mFootUpdate.showFail();
            }else {
                mFootUpdate.dismiss();
            }
        }
    }

    /**
     * Drives paging from scrolling; mFootUpdate was given this activity as its LoadMore callback
     * in initView.
     */
    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // Loading more starts only when scrolling settles with the
                    // last row visible. That position count includes the header view added in
                    // initView.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // mNoMore blocks another page request once the footer logic has found the
                        // list complete or a request failed.
                        if(!mNoMore){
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
