/*
 * Shows a paged list of the beautician's new reservations and keeps it current. init, onResume and
 * onHiddenChanged (when shown) reload page 1; the footer's load-more path asks for the next page.
 * upLoadData sends a GET request. Its handler parses the reply into beauticianReservationList,
 * which the adapter shares, and then sets the footer and the empty-state image. Calls coordinate
 * through page, isRefreshed, mNoMore and errorCode: a refresh replaces the list, a load-more
 * appends to it, and a failed load-more moves page back.
 */
package com.zaldemex.beautician.ui.home.reservation_info.reservation_new;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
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
public class BeauticianReservationNewFragment extends RefreshBaseFragment implements FootUpdate.LoadMore {
    @ViewById
    ListView listView;

    @ViewById
    ImageView mNoDataImg;

    /**
     * Same list instance handed to the adapter in initView, so changing it and then calling
     * notifyDataSetChanged is enough to update the rows.
     */
    private List<BeauticianReservation> beauticianReservationList = new ArrayList<>();

    private BeauticianReservationNewAdapter mAdapter;

    private View mHeadViewLayout;

    /**
     * Expected total of new reservations, taken from the arguments; upDataFooter stops paging once
     * the list holds exactly this many.
     */
    private int mCount = 0;

    /**
     * One-based page sent as "p": onRefresh resets it to 1, loadMore increments it, and
     * upDataFooter steps it back after a failed load-more.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The "newNum" argument must be a decimal integer string; if it is absent the default "0"
        // is parsed.
        mCount = Integer.parseInt(getArguments().getString("newNum","0"));
        Logger.e("mCount==>"+mCount);
    }

    @AfterViews
    protected void init() {
        initRefreshLayout();
        // The footer gets the list view and this fragment as its LoadMore callback.
        mFootUpdate.init(listView, mInflater, this);

        initView();

        onRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    private void initView() {
        mAdapter = new BeauticianReservationNewAdapter(activity,beauticianReservationList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new LvScrollEvent());

        // 添加HeadView
        mHeadViewLayout = activity.getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        // The header counts as a list row, so ListView positions and getCount include it.
        listView.addHeaderView(mHeadViewLayout);
    }

    @Override
    public void onRefresh() {
        openRefresh(true);
        // Page 1 together with isRefreshed=true makes parseBeauticianReservation clear the list
        // before filling it.
        page = 1;
        isRefreshed = true;
        upLoadData();
    }

    @Override
    public void loadMore() {
        // isRefreshed=false keeps the existing rows, so the next page is appended.
        isRefreshed = false;
        page++;
        upLoadData();
    }

    private void upLoadData() {
        // Query parameters type=1 and the current page follow the common part that getConstant()
        // returns.
        String requestUrl = "https://api.beauty-service.example/v2/ReserveOrder/getBeauticianOrderList"+getConstant()+"type=1&p="+page;
        Logger.e("美容师新预约的请求地址:" + requestUrl);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler(){
            // Held in the handler so that onFinish can pass the parsed reply to showErrorMsg.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("美容师新预约的数据：" + new String(responseBody));

                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The server sends "error" as a string, so it is read with getString and
                    // converted to an int.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if(errorCode == 0){

                        parseBeauticianReservation(jsonObject);

                    }
                } catch (JSONException e) {
                    // A malformed reply counts as a connection failure (errorCode 1) and stops
                    // paging.
                    Global.errorLog(e);
                    mAdapter.notifyDataSetChanged();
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
                // Runs after either onSuccess or onFailure, so the spinner, toasts, footer and
                // empty image are updated once per request.
                super.onFinish();
                openRefresh(false);
                // 0 refreshes the rows, 1 and -1 show fixed messages, and any other server code is
                // shown by showErrorMsg from the reply.
                if(errorCode == 0){
                    mAdapter.notifyDataSetChanged();
                }else if(errorCode == 1){
                    showBottomToast(activity.getString(R.string.connect_service_fail));
                }else if(errorCode == -1){
                    showBottomToast(activity.getString(R.string.params_fail));
                }else{
                    showErrorMsg(errorCode, jsonObject);
                }

                upDataFooter();
                // Checked after every request, so a refresh that returns no rows shows the no-data
                // image.
                if(beauticianReservationList.size() == 0){
                    mNoDataImg.setVisibility(View.VISIBLE);
                }else{
                    mNoDataImg.setVisibility(View.GONE);
                }
            }
        });
    }

    private void parseBeauticianReservation(JSONObject json)throws JSONException{

            // Only a refresh clears the list; load-more pages are appended after the existing
            // rows.
            if(isRefreshed){
                beauticianReservationList.clear();
            }

            JSONArray data =  json.getJSONArray("data");
            // An empty "data" array means the last page has been passed, so mNoMore stops further
            // load-more.
            if(data.length() > 0){
                mNoMore = false;
                for(int i=0;i<data.length();i++){
                    JSONObject jsonObject = data.getJSONObject(i);

                    BeauticianReservation beauticianReservation = new BeauticianReservation();
                    // Each getString throws JSONException when its key is missing; rows added
                    // before the bad item stay in the list and the caller's catch takes over.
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
            }else{
                mNoMore = true;
            }
    }

    /**
     * 更新尾部状态
     */
    private void upDataFooter() {
        // Paging ends when the list size equals mCount or is below 5; for example, a first page of
        // 3 rows gives 3 < 5, so the footer is dismissed rather than left loading.
        if (beauticianReservationList.size() == mCount || beauticianReservationList.size() < 5) {
            mNoMore = true;
        }
        if (!mNoMore) {
            mFootUpdate.showLoading();
        } else {
            // 暂无数据，或取接口失败
            if (errorCode == 1 || errorCode == -1) {
                // Undoes the page++ from loadMore, so a retry after page 2→3 fails asks for page 3
                // again.
                if (!isRefreshed) page--;
                mFootUpdate.showFail();
            } else {
                mFootUpdate.dismiss();
            }
        }
    }

    /**
     * listView 滑动加载数据
     */
    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case SCROLL_STATE_IDLE:
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!mNoMore) {
                            mFootUpdate.startLoadMore();
                        }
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
