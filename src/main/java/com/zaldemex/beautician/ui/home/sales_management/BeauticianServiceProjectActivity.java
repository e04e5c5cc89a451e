/*
 * Lists the beautician's bookable projects with pull-to-refresh and paging, and lets the user pick
 * one to send back to the calling screen. Loading works as in the promotion list: onResume
 * refreshes with cursor "0", loadMore sends the last row's id, upLoadData fetches a page, and
 * parseBeauticianProject fills beauticianProjectList, which the inner adapter reads directly. The
 * project passed in under "mServiceProject" is kept and returned unchanged when the user backs
 * out. Tapping a row's add area returns that row's project instead. Both results use result code
 * 1002. Tapping the rest of a row opens that project's detail screen by its item_id.
 */
package com.zaldemex.beautician.ui.home.sales_management;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianProject;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.project.detail.BeauticianProjectDetailActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;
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
 * 美容师的促销设计项目列表
 */
@EActivity(R.layout.ui_beautician_service_project)
public class BeauticianServiceProjectActivity extends RefreshBaseActivity implements FootUpdate.LoadMore {
    @ViewById
    ListView listView;

    @ViewById
    TextView mTitle; //标题

    @ViewById
    ImageView mBack;           //返回

    /**
     * Created in initView over beauticianProjectList itself, so changes to that list appear after
     * notifyDataSetChanged.
     */
    private BeauticianProjectAdapter mAdapter;
    //list集合
    private List<BeauticianProject> beauticianProjectList = new ArrayList<>();
    /**
     * Inflated in initView and added as a list header, so the ListView's getCount includes it.
     */
    private View mHeadViewLayout;  //空视图加载在ListVir头部的布局

    /**
     * Paging cursor sent as lastId. "0" requests the first page.
     */
    private String lastId = "0";
    /**
     * Replaced in onCreate by the launch extra. It is null if the caller sent no "mServiceProject"
     * extra, and both back paths return whatever it holds.
     */
    private BeauticianProject beauticianProject = new BeauticianProject();
    /**
     * Passed as the result code in all three setResult calls, whether the user backs out or picks
     * a row.
     */
    public static final int RESULT_REQUEST_SERVICE_PROJECT = 1002;  //页面返回结果码


    /**
     * 在onCreate中获取手动传进来的数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here from the launching Intent so the original project is ready before any back
        // press.
        beauticianProject = (BeauticianProject) getIntent().getSerializableExtra("mServiceProject");
    }

    @AfterViews
    protected void init() {

        mBack.setOnClickListener(onClickBack); //返回事件

        mTitle.setText(getString(R.string.beautician_service_project));
        initRefreshLayout();//刷新视图的初始化

        // Registers this activity as the LoadMore callback, so scrolling to the end can reach
        // loadMore.
        mFootUpdate.init(listView, mInflater, this);
        initView();
    }

    private void initView() {
        mAdapter = new BeauticianProjectAdapter(activity, beauticianProjectList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new LvScrollEvent());

        mHeadViewLayout = activity.getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        listView.addHeaderView(mHeadViewLayout);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page each time the screen returns to the front, for example after
        // the project detail screen closes.
        onRefresh();//调用刷新
    }

    @Override
    public void loadMore() {
        // Because isRefreshed is false, the new page is appended. If the last row's id is "17",
        // the request ends in "lastId=17". An empty list falls back to "0", so the first page is
        // appended.
        isRefreshed = false;
        if (beauticianProjectList.size() > 0) {
            lastId = beauticianProjectList.get(beauticianProjectList.size() - 1).getId();
        } else {
            lastId = "0";
        }
        upLoadData();
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // Shows the refresh indicator until onFinish hides it.
        openRefresh(true);
        isRefreshed = true;
        lastId = "0";
        upLoadData();
    }


    private void upLoadData() {
        // The URL is the base path, then getConstant(), then "lastId=" and the cursor.
        String requestUrl = "https://api.service.example/v2/Beautician/getReserveItem" + getConstant() + "lastId=" + lastId;
        Logger.e("美容师提供的项目请求地址:" + requestUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // Kept on the handler so onFinish can pass the response to showErrorMsg.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("美容师提供的项目数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The "error" field decides the outcome: 0 parses the page, and other values
                    // are reported in onFinish.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));

                    if (errorCode == 0) parseBeauticianProject(jsonObject);

                } catch (JSONException e) {
                    // A malformed body, or a missing field in it, is reported like a connection
                    // failure (code 1) and stops paging.
                    Global.errorLog(e);
                    errorCode = 1;
                    mNoMore = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure uses code 1, which shows the connect-fail toast and puts the
                // footer in its fail state.
                errorCode = 1;
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                // Runs after onSuccess or onFailure, so each request ends here.
                super.onFinish();
                openRefresh(false);
                if (errorCode == 0) {
                    // A list of five rows or fewer is treated as complete: 3 rows sets mNoMore,
                    // while 9 rows after a non-empty page leaves paging open.
                    if (beauticianProjectList.size() <= 5) {//判断数据是否有刷新完毕
                        mNoMore = true;
                    }
                    mAdapter.notifyDataSetChanged();
                    // An empty list shows a toast here rather than an empty-data view.
                    if(beauticianProjectList.size() == 0){
                        showBottomToast("您还没有提供的项目服务！");
                    }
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
        // fail state. Otherwise it is dismissed.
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
    protected void parseBeauticianProject(JSONObject jsonObject) throws JSONException {
        // Only a refresh discards the old rows; loadMore appends. Either happens once the whole page
        // has parsed, so a page that fails to parse keeps the old rows.
        List<BeauticianProject> page = new ArrayList<>();
        JSONArray array = jsonObject.getJSONArray("data");
        if (array.length() > 0) {
            mNoMore = false;
            for (int i = 0; i < array.length(); i++) {
                // This reassigns only the parameter. The handler's own jsonObject, used by
                // showErrorMsg, still holds the whole response.
                jsonObject = array.getJSONObject(i);
                BeauticianProject beauticianProject = new BeauticianProject();
                beauticianProject.setId(jsonObject.getString("id"));
                beauticianProject.setItem_id(jsonObject.getString("item_id"));

                // The value from StringUtils.getUrl is stored as the image. getView shows its
                // first entry.
                beauticianProject.setImg(StringUtils.getUrl(jsonObject.getString("img")));
                beauticianProject.setTitle(jsonObject.getString("title"));
                beauticianProject.setIntro(jsonObject.getString("intro"));
                beauticianProject.setPrice(jsonObject.getString("price"));
                beauticianProject.setUse_num(jsonObject.getString("use_num"));
                beauticianProject.setCate(jsonObject.getString("cate"));
                // Each parsed row starts with an apply count of 0 rather than a value from the
                // response.
                beauticianProject.setApply_num(0);
                beauticianProject.setFavorable(jsonObject.getString("favorable"));
                page.add(beauticianProject);

            }
        } else {
            // An empty data array ends paging, and a non-empty one opens it again.
            mNoMore = true;
        }
        if (isRefreshed) beauticianProjectList.clear();
        beauticianProjectList.addAll(page);
    }

    /**
     * lv滚到事件
     */
    class LvScrollEvent implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当屏幕停止滚动时
                    // Requests more only once scrolling stops, the last position, header included,
                    // is visible, and mNoMore is false.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !mNoMore)
                        mFootUpdate.startLoadMore();//在滚动到最后一行时,加载跟多
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * 返回按钮事件
     */
    protected View.OnClickListener onClickBack = new View.OnClickListener() {
        // Assigned to mBack in init. It returns the project given at launch, not any list row, and
        // then closes the screen.
        public void onClick(View v) {
            Intent mIntent = new Intent();
            mIntent.putExtra("mServiceProject", beauticianProject);
            setResult(RESULT_REQUEST_SERVICE_PROJECT, mIntent);
            finish();
        }
    };

    /**
     * 系统返回键事件，带回传进来的项目
     */
    @Override
    public void onBackPressed() {
        // The system back key returns the same launch project and result code as the on-screen
        // back button.
        Intent mIntent = new Intent();
        mIntent.putExtra("mServiceProject", beauticianProject);
        setResult(RESULT_REQUEST_SERVICE_PROJECT, mIntent);
        super.onBackPressed();
        finish();
    }


    /**
     * 获取美容师提供的项目数据的列表的数据适配器
     */
    public class BeauticianProjectAdapter extends BaseAdapter {
        // 异步加载图片对象
        private ImageLoadTool imageLoadTool = new ImageLoadTool();
        private Activity activity;
        private List<BeauticianProject> beauticianProjectList;

        public BeauticianProjectAdapter(final Activity activity, List<BeauticianProject> beauticianProjectList) {
            this.activity = activity;
            // Stores the activity's list itself, so rows reflect whatever parseBeauticianProject
            // last put there.
            this.beauticianProjectList = beauticianProjectList;
        }

        // 异步加载图片对象
        private void imagefromNetwork(ImageView imageView, String url) {
            imageLoadTool.loadImage(imageView, url);
        }

        @Override
        public int getCount() {
            return beauticianProjectList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final ViewHolder holder;

            // Views are inflated and looked up only for a new row. Recycled rows take the holder
            // from their tag.
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_service_project, viewGroup, false);
                holder.mProjectLayout = (LinearLayout) view.findViewById(R.id.mProjectLayout);       //美容师项目管理跳转到项目详情界面
                holder.mProjectName = (TextView) view.findViewById(R.id.mProjectName);              //项目标题名称
                holder.mProjectImg = (ImageView) view.findViewById(R.id.mProjectImg);               //项目标题图片
                holder.mProjectIntro = (TextView) view.findViewById(R.id.mProjectIntro);            //项目简介
                holder.mProjectPrice = (TextView) view.findViewById(R.id.mProjectPrice);            //项目价格

                holder.mAddRelativeLayout = (RelativeLayout) view.findViewById(R.id.mAddRelativeLayout);          //选择该项目并返回上一个页面

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.mProjectName.setText(beauticianProjectList.get(position).getTitle());
            // Shows only the first entry of the project's image value.
            imagefromNetwork(holder.mProjectImg, beauticianProjectList.get(position).getImg().get(0));
            holder.mProjectIntro.setText(beauticianProjectList.get(position).getIntro());
            holder.mProjectPrice.setText(beauticianProjectList.get(position).getPrice());
            Global.setTextSize(holder.mProjectPrice, activity, 24, 15);
            // Set on every bind, so a recycled row opens the detail screen for its current
            // position's item_id.
            holder.mProjectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(activity, BeauticianProjectDetailActivity_.class);
                    mIntent.putExtra("item_id", beauticianProjectList.get(position).getItem_id());
                    Global.startNewActivity(activity, mIntent);
                }
            });

            // Returns the tapped row's whole project under the same "mServiceProject" key as the
            // back paths, so the caller reads one key whether the user picked a row or backed out.
            holder.mAddRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("mServiceProject", beauticianProjectList.get(position));
                    setResult(RESULT_REQUEST_SERVICE_PROJECT, mIntent);
                    finish();
                }
            });

            return view;
        }


        class ViewHolder {
            LinearLayout mProjectLayout;         //美容师项目跳转详情层
            TextView mProjectName;              //项目的名称
            ImageView mProjectImg;            //项目的图片
            TextView mProjectIntro;           //项目的简介
            TextView mProjectPrice;           //项目的价格
            RelativeLayout mAddRelativeLayout;
        }

    }
}
