/*
 * Shows a paged list of project recruitments fetched from the server, with pull-to-refresh,
 * load-more on reaching the end, and an overlay for phoning the service number. onRefresh resets
 * the page to 1 and loadMore advances it; both call upLoadData, whose response handler parses
 * entries into projectRecruitmentList and, in onFinish, refreshes the adapter and footer. The page
 * counter, errorCode, mNoMore and isRefreshed are shared between these steps, the last three
 * inherited from the base activity. The phone overlay is shown and hidden by click listeners that
 * also switch status-bar and window colours per API level.
 */
package com.zaldemex.beautician.ui.home.project_recruitment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ProjectRecruitment;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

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
 * [项目招募列表]
 */
@EActivity(R.layout.ui_beautician_project_recruitment)
public class BeauticianProjectRecruitmentActivity extends RefreshBaseActivity implements FootUpdate.LoadMore {

    @ViewById
    ListView listView;
    @ViewById
    ImageView mBack;

    @ViewById
    ImageView mCall;
    /**
     * Taken from mTelImg's background in initView, so the layout must give that view an
     * animation-list background or the cast fails.
     */
    protected AnimationDrawable mCallAnim;
    @ViewById
    LinearLayout mTelLayout;
    @ViewById
    Button mButtonCancel;

    @ViewById
    ImageView mTelImg;
    @ViewById
    TextView mTelTv;

    private BeauticianProjectRecruitmentAdapter mAdapter;
    private List<ProjectRecruitment> projectRecruitmentList = new ArrayList<>();
    private View mHeadViewLayout;
    /**
     * Advanced by loadMore and rolled back by upDataFooter when that page fails, so it names the
     * last page successfully requested.
     */
    private int p = 1;//页码


    @AfterViews
    protected void init() {
        initView();

        setListener();
    }

    private void initView() {
        initRefreshLayout();
        // Passes this activity as the footer's LoadMore callback; loadMore below is its
        // implementation.
        mFootUpdate.init(listView, mInflater, this);

        // The number shown here is also what the call icon dials, read back from this view.
        mTelTv.setText(service_tel);

        mAdapter = new BeauticianProjectRecruitmentAdapter(activity, projectRecruitmentList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new LvScrollEvent());

        //设置头部空白
        mHeadViewLayout = getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        // The blank header counts as a list item, so the end-of-list check in LvScrollEvent
        // includes it through getCount.
        listView.addHeaderView(mHeadViewLayout);

        mCallAnim= (AnimationDrawable) mTelImg.getBackground();
        mCallAnim.start();

    }

    private void setListener() {
        mBack.setOnClickListener(onClickBack);

        mCall.setOnClickListener(onClickTelButton);
        mButtonCancel.setOnClickListener(onClickTelCancel);
        mTelLayout.setOnClickListener(onClickTelCancel);
        mTelImg.setOnClickListener(onClickTelImg);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards to the base class; granting CALL_PHONE does not start a call by itself, so
        // the user taps the icon again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Triggers only when scrolling comes to rest with the final item in view and
                    // more pages are expected; with the header and ten rows getCount is 11, so the
                    // last visible position must be 10.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && !mNoMore) {
                        mFootUpdate.startLoadMore();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume resets paging to page 1, so returning to this screen replaces
        // the list rather than keeping later pages.
        onRefresh();
    }

    /**
     * [上拉加载]
     */
    @Override
    public void loadMore() {
        // Cleared so parseProjectRecruitment appends the new page instead of clearing the list.
        isRefreshed = false;

        p++;
        upLoadData();
    }

    /**
     * [下拉刷新]
     */
    @Override
    public void onRefresh() {
        // Tells the parser to clear the list before adding page 1.
        isRefreshed = true;

        p = 1;

        openRefresh(true);

        upLoadData();
    }

    /**
     * [项目招募数据]
     */
    private void upLoadData() {
        // getConstant() must supply everything between the path and "p=", including any separator,
        // since nothing else adds one.
        String requestUrl = "https://api.beautician.example/v2/Beautician/getApplyItem" + getConstant() + "p=" + p;
        Logger.e("获取可申请列表（项目招募）请求地址:" + requestUrl);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, null, new AsyncHttpResponseHandler() {
            private JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取可申请列表（项目招募）数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The server's own status: 0 means data follows; onFinish maps 1 and -1 to
                    // fixed toasts and any other value to showErrorMsg with this JSON.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));

                    if (errorCode == 0) {
                        parseProjectRecruitment(jsonObject);
                    }

                } catch (JSONException e) {
                    // Malformed JSON, a missing field or a non-array data value is treated like a
                    // network failure: errorCode 1 stops further paging and the footer later rolls
                    // the page back.
                    Global.errorLog(e);
                    errorCode = 1;
                    mNoMore = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures share code 1, so the toast and footer state match those for
                // unreadable responses.
                errorCode = 1;
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either onSuccess or onFailure, so hiding the refresh spinner and
                // updating the footer happen once per request whatever the result.
                openRefresh(false);

                if (errorCode == 0) {
                    // Two or fewer entries in the whole list is taken as the last page, so no
                    // further load is offered.
                    if (projectRecruitmentList.size() <= 2) {
                        mNoMore = true;
                    }
                    mAdapter.notifyDataSetChanged();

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

    /**
     * [更新加载状态]
     */
    private void upDataFooter() {
        // Applied on every outcome, including failures, before the footer state is chosen.
        if (projectRecruitmentList.size() <= 2) {
            mNoMore = true;
        }

        // More expected shows the loading row; a stop caused by code 1 or -1 rolls p back and
        // shows the fail state; any other stop, such as an empty page, dismisses the footer.
        // Example: p is 3, page 3 times out, errorCode is 1 and mNoMore true, so p returns to 2
        // and the next load asks for 3 again.
        if (!mNoMore) {
            mFootUpdate.showLoading();
        } else if (errorCode == 1 || errorCode == -1) {//加载失败
            p--;
            mFootUpdate.showFail();
        } else {
            //加载完成
            mFootUpdate.dismiss();
        }
    }

    private void parseProjectRecruitment(JSONObject jsonObject) throws JSONException {

        // Only a refresh discards earlier pages; load-more appends to what is already shown.
        if (isRefreshed) projectRecruitmentList.clear();

        JSONArray jsonArray = jsonObject.getJSONArray("data");

        // Any non-empty page re-enables paging and an empty one ends it; onFinish may still end it
        // when the list holds two or fewer entries.
        if (jsonArray.length() > 0) {
            mNoMore = false;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                ProjectRecruitment projectRecruitment = new ProjectRecruitment();
                projectRecruitment.setId(data.getString("id"));
                // StringUtils.getUrl is applied to the image value before storing, while the other
                // fields are kept as received strings; getString throws if a key is absent, which
                // the caller treats as a failed load.
                projectRecruitment.setImg(StringUtils.getUrl(data.getString("img")));
                projectRecruitment.setTitle(data.getString("title"));
                projectRecruitment.setIntro(data.getString("intro"));
                projectRecruitment.setPrice(data.getString("price"));
                projectRecruitment.setCate(data.getString("cate"));
                projectRecruitment.setStatus(data.getString("status"));
                projectRecruitment.setReason(data.getString("reason"));
                projectRecruitmentList.add(projectRecruitment);
            }
        } else {
            mNoMore = true;
        }

    }

    //----调出拨打电话按钮---
    protected View.OnClickListener onClickTelButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTelLayout.setVisibility(View.VISIBLE);

            // API 19 and 20 tint the status bar through tintManager, while 21 and up darken the
            // window background and make the status bar transparent so that colour shows through;
            // below 19 neither branch runs.
            if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {
                tintManager.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);
            }

            if (android.os.Build.VERSION.SDK_INT >= 21) {
                getWindow().setBackgroundDrawableResource(R.color.app_theme_color_transparent_0_7_5);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

        }
    };

    //----拨打电话图标--
    protected View.OnClickListener onClickTelImg = new View.OnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {
            int hasCallPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // When the system would not show its own rationale, as on a first request or after
                // "don't ask again", an explanation dialog comes first and its OK button makes the
                // request with code 123; otherwise the request is made straight away.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    showMessageOKCancel(getString(R.string.call_permission),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                            123);
                                }
                            });
                    return;
                }
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        123);
            } else {
                // ACTION_CALL dials without a confirmation step, which is why it sits behind the
                // permission check; the overlay and colours are then restored as in
                // onClickTelCancel.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTelTv.getText().toString())));
                mTelLayout.setVisibility(View.GONE);

                if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {
                    tintManager.setStatusBarTintResource(R.color.app_theme_color);
                }

                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }

        }
    };

    //----拨打电话取消---
    protected View.OnClickListener onClickTelCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Bound both to the cancel button and to the overlay itself, so a tap anywhere on the
            // overlay closes it and restores the theme colours changed by onClickTelButton.
            mTelLayout.setVisibility(View.GONE);

            if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {
                tintManager.setStatusBarTintResource(R.color.app_theme_color);
            }

            if (android.os.Build.VERSION.SDK_INT >= 21) {
                getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

        }
    };

}
