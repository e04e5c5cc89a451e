/*
 * Shows a paged list of notices fetched from the notice-list endpoint, with pull-to-refresh and
 * load-more at the bottom of the list. onRefresh and loadMore each set the page number p and the
 * isRefreshed flag, then call upLoadData. Its response handler parses the page into
 * noticeArrayList and saves the list to the cache; in onFinish it reads the cached list back into
 * the shared NoticeList before updating the adapter and the footer. The activity and its adapter
 * hold the same NoticeList object, so new rows appear when its inner list is replaced and
 * notifyDataSetChanged is called. mNoMore and errorCode, set during the request, decide the footer
 * state and whether scrolling to the bottom may start another load.
 */
package com.zaldemex.beautician.ui.home.message;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.Notice;
import com.zaldemex.beautician.model.NoticeList;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.config.Constants;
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

@EActivity(R.layout.ui_beautician_message_center)
public class BeauticianMessageCenterActivity extends RefreshBaseActivity implements
        FootUpdate.LoadMore {

    @ViewById
    TextView mTitle;

    @ViewById
    ImageView mBack;

    @ViewById
    ListView listView;

    private BeauticianMessageCenterAdapter mBeauticianMessageCenterAdapter;

    View mHeadViewLayout;

    /**
     * Passed to the adapter at setup, so it must stay the same object; only its inner list is ever
     * replaced.
     */
    private NoticeList noticeList = new NoticeList();

    /**
     * Accumulates notices across pages and is cleared only when a refresh response is parsed, so
     * load-more appends to it.
     */
    private List<Notice> noticeArrayList = new ArrayList<>();
    /**
     * Page number sent as p, starting at 1; loadMore raises it and upDataFooter lowers it again
     * after a failed load.
     */
    private int p = 1;

    @AfterViews
    protected void init() {
        // 设置标题
        mTitle.setText(getString(R.string.beautician_message_center));
        mBack.setOnClickListener(onClickBack);

        initListView();
    }

    private void initListView() {
        initRefreshLayout();
        // Passes this activity to the footer helper as its load-more callback.
        mFootUpdate.init(listView, mInflater, this);
        mBeauticianMessageCenterAdapter = new BeauticianMessageCenterAdapter(activity, noticeList);
        listView.setAdapter(mBeauticianMessageCenterAdapter);

        listView.setOnScrollListener(new LvScrollEvent());
        mHeadViewLayout = getLayoutInflater().inflate(
                R.layout.app_list_null_head_view, null);
        // The header is also a list row, so getCount in the scroll listener includes it along with
        // the notices.
        listView.addHeaderView(mHeadViewLayout);

    }

    @Override
    public void onResume() {
        // Reloads from page 1 on every resume, so returning to the screen drops any pages loaded
        // beyond the first.
        super.onResume();
        // 默认加载
        onRefresh();
    }

    @Override
    public void loadMore() {
        // With isRefreshed false, parseNoticeProject appends the next page instead of clearing the
        // list.
        isRefreshed = false;
        p++;
        upLoadData();
    }

    @Override
    public void onRefresh() {
        openRefresh(true);
        isRefreshed = true;
        p = 1;
        upLoadData();
    }

    private void upLoadData() {
        // The page number goes last, after the query text from getConstant; for example, the
        // second page ends in p=2.
        String upLoadUrl = "https://api.service.example/v2/Notice/getNoticeList" + getConstant() + "p=" + p;
        Logger.e("获取消息列表请求地址:" + upLoadUrl);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(upLoadUrl, null, new AsyncHttpResponseHandler() {
            // Kept on the handler so onFinish can pass it to showErrorMsg; it stays null if the
            // body was not valid JSON.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] buffers) {
                Logger.e("获取消息列表数据：" + new String(buffers));
                try {
                    jsonObject = new JSONObject(new String(buffers));
                    // The error field arrives as a string and is parsed to an int; 0 means
                    // success, and onFinish handles the other values.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        parseNoticeProject(jsonObject);
                        noticeList.setNoticeList(noticeArrayList);
                        // Saved under the per-user notice key, which is the same key onFinish
                        // reads back.
                        appContext.saveObject(noticeList, Constants.getNotice(uid));
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed body is treated like a connection failure, which also stops
                    // further loading.
                    errorCode = 1;
                    mNoMore = true;
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] buffers, Throwable e) {
                errorCode = 1;
                mNoMore = true;
            }
            @Override
            public void onFinish() {
                super.onFinish();
                openRefresh(false);

                // Runs after both success and failure when the cache holds an entry under this
                // key: after a success it shows the list just saved, and after a failure the last
                // list that was saved.
                if(appContext.isReadDataCache(Constants.getNotice(uid))){
                    noticeList.setNoticeList(((NoticeList) appContext.readObject(Constants.getNotice(uid))).getNoticeList());
                    mBeauticianMessageCenterAdapter.notifyDataSetChanged();
                }

                if (errorCode == 0) {
                    mBeauticianMessageCenterAdapter.notifyDataSetChanged();
                } else if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
                upDataFooter();
            }
        });
    }

    // 解析
    private void parseNoticeProject(JSONObject jsonObject) throws JSONException {
        // On refresh the old rows are dropped before page 1 is added; otherwise the new page is
        // appended.
        if (isRefreshed) {
            noticeArrayList.clear();
        }
        JSONArray noticeJSONArray = jsonObject.getJSONArray("noticeList");
        // An empty page marks the end of the data, and any non-empty page allows loading more
        // again.
        if (noticeJSONArray.length() > 0) {
            mNoMore = false;
            for (int i = 0; i < noticeJSONArray.length(); i++) {
                JSONObject noticeObject = noticeJSONArray.getJSONObject(i);
                Notice notice = new Notice();
                notice.setNoticeId(noticeObject.getString("noticeId"));
                notice.setTitle(noticeObject.getString("title"));
                notice.setContent(noticeObject.getString("content"));
                notice.setAddTime(noticeObject.getString("addTime"));
                notice.setIsReader(noticeObject.getString("isReader"));
                noticeArrayList.add(notice);
            }

        } else {
            mNoMore = true;
        }
    }

    private void upDataFooter() {
        // With two or fewer notices in total the list counts as complete; for example, a first
        // page of 2 notices stops scrolling from requesting another page.
        if (noticeList.getNoticeList().size() <= 2) {
            mNoMore = true;
        }
        if (!mNoMore) {
            mFootUpdate.showLoading();
        } else {
            // A failed request steps the page number back; for example, a failed load of page 3
            // returns p to 2, so the next loadMore asks for page 3 again.
            if (errorCode == 1 || errorCode == -1) {
                p--;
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
                // A load starts only when scrolling stops on the last row (the header is counted)
                // and more data is still allowed.
                case SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && !mNoMore) {
                        mFootUpdate.startLoadMore();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    }

}
