/*
 * Lists the beautician's consumable projects, lets the user pick quantities into a cart, and
 * submits the cart as an apply request. Pages come from a GET request keyed by lastId.
 * parseBeauticianProject fills beauticianProjectList and the consume_* quota strings, and onFinish
 * then refreshes the list and the footer. Both inner adapters work on the activity's own lists:
 * the main list and the cart popup each change an item's apply_num, the matching cart entry and
 * mCurrentSelectNum together, then call the bottom-bar updaters. Comparing mCurrentSelectNum with
 * consume_remain sets the submit button's text, and that text decides whether submit opens the
 * address picker or the deposit top-up screen.
 */
package com.zaldemex.beautician.ui.home.project;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianProject;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.project.detail.BeauticianProjectDetailActivity_;
import com.zaldemex.beautician.ui.home.project_recruitment.BeauticianProjectRecruitmentActivity_;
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

@EActivity(R.layout.ui_beautician_project)
public class BeauticianProjectActivity extends RefreshBaseActivity implements FootUpdate.LoadMore {

    /**
     * Points at the live activity so other screens can reach it; set in onCreate and cleared only
     * by the same instance in onDestroy.
     */
    public static BeauticianProjectActivity instance = null;

    @ViewById
    TextView mTitle;
    @ViewById
    ImageView mBack;
    @ViewById
    Button mAddBtn;
    @ViewById
    TextView mAppToolBarRightTv;
    @ViewById
    RelativeLayout mNoProjectImgLayout;
    @ViewById
    ListView listView;

    /**
     * Overlay holding the cart popup; its visibility is the state that the cart and background
     * click handlers toggle on.
     */
    @ViewById
    LinearLayout mSelectPop;
    @ViewById
    ListView mSelectListView;

    @ViewById
    LinearLayout mBottomLayout;
    @ViewById
    TextView mClearApply;
    @ViewById
    TextView mCurrentTotal;
    @ViewById
    Button mSubmitBtn;
    @ViewById
    ImageView mShoppingCartImg;
    @ViewById
    RelativeLayout mShoppingCartInfo;
    @ViewById
    TextView mShoppingCartNull;
    @ViewById
    TextView mMaxConsumable;
    @ViewById
    TextView mPopTotal;

    /**
     * Footer text of the popup list, rewritten with the current consume_remain whenever that quota
     * changes.
     */
    TextView mFooterToast;
    private SelectApplyAdapter mSelectApplyAdapter;
    View mFooterView;
    /**
     * Cart contents: separate BeauticianProject copies, one per item_id, holding the chosen
     * apply_num. The same list instance is passed to SelectApplyAdapter, so changes here show in
     * the popup after notifyDataSetChanged.
     */
    private List<BeauticianProject> mSelectProjectListData = new ArrayList<>();
    private BeauticianProjectAdapter mAdapter;
    private View mHeadViewLayout;

    /**
     * Rows of the main list, backed directly by BeauticianProjectAdapter; each row's apply_num
     * mirrors the cart entry with the same item_id, or 0 when there is none.
     */
    private List<BeauticianProject> beauticianProjectList = new ArrayList<>();

    /**
     * Paging cursor sent to the server; "0" asks for the first page, otherwise it is the id of the
     * last loaded row.
     */
    private String lastId = "0";
    /**
     * Quota values are kept as the server's strings and turned into ints with Integer.parseInt
     * where they are compared or added, so a value that is not a decimal integer throws
     * NumberFormatException there.
     */
    private String consume_num = "0";
    private String consume_use = "0";
    private String consume_remain = "0";
    private String consume_price = "0";
    /**
     * Total units in the cart. The +/- handlers change it by one together with one item's
     * apply_num, so it equals the sum of apply_num over mSelectProjectListData; clear and refresh
     * reset both.
     */
    private int mCurrentSelectNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Only clears the static reference if it still points at this activity, so a newer
        // instance is not lost when an older one is destroyed later.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @AfterViews
    protected void init() {
        // The refresh layout and footer loader are set up before initView and onRefresh, because
        // onRefresh starts the animation through openRefresh and onFinish drives mFootUpdate.
        initRefreshLayout();
        mFootUpdate.init(listView, mInflater, this);

        initView();
        // The first page request is asynchronous, so attaching the click listeners right after it
        // still happens before any response is handled.
        onRefresh();
        setListener();
    }

    /**
     * Opens the project recruitment screen from the add button.
     */
    protected View.OnClickListener onClickAdd = new View.OnClickListener() {
        public void onClick(View v) {
            Intent mIntent = new Intent(activity, BeauticianProjectRecruitmentActivity_.class);
            startNewActivity(mIntent);
        }
    };

    private void setListener() {
        mBack.setOnClickListener(onClickBack);
        mShoppingCartImg.setOnClickListener(onClickShoppingCart);
        mShoppingCartInfo.setOnClickListener(onClickShoppingCart);
        mBottomLayout.setOnClickListener(onClickBottomLayout);
        mSelectPop.setOnClickListener(onClickBottomLayout);
        mClearApply.setOnClickListener(onClickClear);
        mSubmitBtn.setOnClickListener(onClickSubmit);
        mAppToolBarRightTv.setOnClickListener(onClickOrderManager);
        mAddBtn.setOnClickListener(onClickAdd);
    }

    /**
     * 清空列表
     */
    protected View.OnClickListener onClickClear = new View.OnClickListener() {
        public void onClick(View v) {
            // The first listener does nothing and the second resets the cart; the labels are
            // passed in the same order, cancel then sure.
            showDialog(getString(R.string.toast), getString(R.string.beautician_project_pop_clear_list), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Resets the counter before upDateReduceBottomView so that the bottom bar
                    // takes its empty-cart branch.
                    mCurrentSelectNum = 0;
                    mSelectProjectListData.clear();
                    upDateReduceBottomView();
                    // Every row's count is zeroed because the rows keep their own apply_num apart
                    // from the cart copies just cleared.
                    for (int i = 0; i < beauticianProjectList.size(); i++) {
                        beauticianProjectList.get(i).setApply_num(0);
                    }
                    mAdapter.notifyDataSetChanged();
                    hidePop();
                }
            }, getString(R.string.cancel), getString(R.string.sure));
        }
    };

    /**
     * 查看订单
     */
    protected View.OnClickListener onClickOrderManager = new View.OnClickListener() {
        public void onClick(View v) {
            // Passes the four quota strings as last received, or as changed locally by a deposit
            // top-up.
            Intent mIntent = new Intent(activity, BeauticianOrderManagerActivity_.class);
            mIntent.putExtra("consume_num", consume_num);
            mIntent.putExtra("consume_use", consume_use);
            mIntent.putExtra("consume_remain", consume_remain);
            mIntent.putExtra("consume_price",consume_price);
            startNewActivity(mIntent);
        }
    };

    /**
     * 点击空白处关闭弹窗
     */
    protected View.OnClickListener onClickBottomLayout = new View.OnClickListener() {
        public void onClick(View v) {
            // Clicks on the bottom bar or on the overlay background only ever close the popup;
            // opening is left to the cart icon.
            if (mSelectPop.getVisibility() == View.VISIBLE) {
                hidePop();
            }
        }
    };

    protected View.OnClickListener onClickShoppingCart = new View.OnClickListener() {
        public void onClick(View v) {
            if (mSelectPop.getVisibility() == View.VISIBLE) {
                hidePop();
            } else {
                showPop();
            }
        }
    };

    /**
     * Request codes for the two sub-screens; onActivityResult branches by comparing the result
     * code with these same values.
     */
    protected final int REQUEST_CODE_ADD_CARDINAL = 1000;
    protected final int REQUEST_CODE_ADD_ADDRESS = 10000;
    protected View.OnClickListener onClickSubmit = new View.OnClickListener() {
        public void onClick(View v) {
            // The button text doubles as its mode: showPop and the bottom-bar updaters set it to
            // the submit string when the cart fits within consume_remain, otherwise to the top-up
            // string.
            if (mSubmitBtn.getText().toString().equals(getString(R.string.beautician_project_current_submit))) {
                startActivityForResult(new Intent(activity, BeauticianAddressActivity_.class), REQUEST_CODE_ADD_ADDRESS);
            } else if (mSubmitBtn.getText().toString().equals(getString(R.string.beautician_project_add_apply_num))) {
                Intent mIntent = new Intent(activity, BeauticianAddCardinalActivity_.class);
                mIntent.putExtra("consume_price",consume_price);
                // The top-up screen gets the price, the cart total and the remaining quota so it
                // can work out how much extra is needed.
                mIntent.putExtra("mCurrentSelectNum", mCurrentSelectNum);
                mIntent.putExtra("consume_remain", consume_remain);
                startActivityForResult(mIntent, REQUEST_CODE_ADD_CARDINAL);
            }
        }
    };

    private void hidePop() {
        Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.view_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clears the dim background as soon as the fade-out begins, and restores the cart
                // icon and the quota hint that showPop replaced.
                mSelectPop.setBackgroundColor(Color.parseColor("#00000000"));
                mShoppingCartImg.setVisibility(View.VISIBLE);

                mMaxConsumable.setText(getString(R.string.beautician_project_order_number_info_head) + consume_remain
                        + getString(R.string.beautician_project_order_number_info_footer));

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The popup is only set to GONE after the fade-out has finished, so the animation
                // stays visible until then.
                mSelectPop.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSelectPop.startAnimation(fadeOut);
    }

    private void showPop() {
        // Rebinds the cart rows first so the popup does not fade in with stale quantities.
        mSelectApplyAdapter.notifyDataSetChanged();
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.view_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is switched on in onAnimationStart, because the popup may be GONE
                // when the fade-in starts.
                mSelectPop.setVisibility(View.VISIBLE);
                mSelectPop.setBackgroundColor(Color.parseColor("#00000000"));
                mShoppingCartImg.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.VISIBLE);
                // Example: consume_remain "5" and 6 units chosen gives 6 > 5, so the hint asks for
                // a deposit top-up and the button switches to top-up mode; with exactly 5 units it
                // stays in submit mode.
                if (mCurrentSelectNum > Integer.parseInt(consume_remain)){
                    mMaxConsumable.setText("申请数大于"+consume_remain+"个,需要补交保证金才能申请");
                    mSubmitBtn.setText(getString(R.string.beautician_project_add_apply_num));
                }else {
                    mMaxConsumable.setText(getString(R.string.beautician_project_current_apply_toast));
                    mSubmitBtn.setText(getString(R.string.beautician_project_current_submit));
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The semi-transparent dark background is only applied once the fade-in has ended,
                // so it does not flash in ahead of the popup.
                mSelectPop.setBackgroundColor(Color.parseColor("#BF000000"));
                mSelectApplyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSelectPop.startAnimation(fadeIn);
    }

    private void initView() {
        mTitle.setText(getString(R.string.beautician_my_project));
        mAppToolBarRightTv.setVisibility(View.VISIBLE);
        // Runs a fade-in and then a fade-out on the popup, which ends with it set to GONE, so the
        // screen opens with the cart hidden.
        showAndHidePop();

        mAdapter = new BeauticianProjectAdapter(activity, beauticianProjectList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new LvScrollEvent());

        // A header view is added to the main list; it counts in ListView positions, which is why
        // the scroll listener compares against getCount() and not the data size.
        mHeadViewLayout = activity.getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        listView.addHeaderView(mHeadViewLayout);

        mSelectApplyAdapter = new SelectApplyAdapter(mSelectProjectListData);
        mSelectListView.setAdapter(mSelectApplyAdapter);

        // Footer row under the cart list; its mFooterToast shows the maximum number of consumables
        // that can be applied for.
        mFooterView = activity.getLayoutInflater().inflate(R.layout.ui_beautician_project_select_pop_list_footer, null);
        mFooterToast = (TextView) mFooterView.findViewById(R.id.mFooterToast);
        mSelectListView.addFooterView(mFooterView);
        // Divider height 0 means the colour set just before it never shows as a gap between cart
        // rows.
        mSelectListView.setDivider(new ColorDrawable(Color.parseColor("#ffffffff")));
        mSelectListView.setDividerHeight(0);
    }

    private void showAndHidePop() {
        show();
    }

    /**
     * Chains show into hide: the fade-out is started only from the fade-in's onAnimationEnd.
     */
    private void show() {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.view_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSelectPop.startAnimation(fadeIn);
    }

    private void hide() {
        Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.view_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectPop.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSelectPop.startAnimation(fadeOut);
    }

    @Override
    public void onRefresh() {
        openRefresh(true);//开始刷新是显示刷新的动画
        // isRefreshed makes parseBeauticianProject clear both lists and makes onFinish call
        // setView, which resets the cart counter.
        isRefreshed = true;
        lastId = "0";
        upLoadData();
    }

    @Override
    public void loadMore() {
        // Load-more appends to the list and keeps the cart; with an empty list it falls back to
        // lastId "0", the same request a refresh makes.
        isRefreshed = false;

        if (beauticianProjectList.size() > 0) {
            lastId = beauticianProjectList.get(beauticianProjectList.size() - 1).getId();
        } else {
            lastId = "0";
        }
        upLoadData();
    }

    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Example: with 10 rows, one header view and a footer, getCount() is 12 and
                    // the last visible position must be 11, so loading only starts after scrolling
                    // right to the end.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // mNoMore is set once a page comes back empty or a request fails, which
                        // stops further load-more calls until the next response clears it.
                        if (!mNoMore) {
                            mFootUpdate.startLoadMore();
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    }

    private void upLoadData() {
        // Query string is the endpoint, then whatever getConstant() returns, then lastId.
        String requestUrl = "https://api.service.example/v2/Beautician/getReserveItem" + getConstant() + "lastId=" + lastId;
        Logger.e("美容师提供的项目请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // Kept across callbacks so onFinish can pass the parsed response to showErrorMsg for
            // non-zero server error codes.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("美容师提供的项目数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The server's "error" field is read as a string and parsed; 0 means success
                    // and any other value is handled in onFinish.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        parseBeauticianProject(jsonObject);
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed body is given the same code as a network failure, so the user
                    // sees the connection failure toast and the footer shows failure.
                    errorCode = 1;
                    mNoMore = true;//访问结束，允许刷新
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
                mNoMore = true;//访问结束，允许刷新
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so this is the one place that
                // stops the refresh animation and updates the footer.
                super.onFinish();
                openRefresh(false);
                if (errorCode == 0) {
                    // A list of two rows or fewer after this page marks the end of paging: for
                    // example, a first page returning 2 rows sets mNoMore, so the scroll listener
                    // will not ask for more.
                    if (beauticianProjectList.size() <= 2) {
                        mNoMore = true;//访问结束，允许刷新
                    }
                    mAdapter.notifyDataSetChanged();
                    // Only a full refresh resets the quota labels and cart counters; a load-more
                    // keeps what the user has already chosen.
                    if (isRefreshed) {
                        setView();
                    }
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
     * 更新加载更多视图状态
     * 若mNoMore = false，则表示有更多数据，此时显示正在加载更多视图。
     * 若mNoMore = true，且errorCode = 0, 则表示无更多数据数据；
     * 若errorCode = 1 或 -1，则表示请求出错
     */
    private void upDataFooter() {
        // Per the rule above: while more can load the footer shows loading; otherwise it shows
        // failure for codes 1 and -1 and is dismissed for any other code.
        if (!mNoMore) {
            mFootUpdate.showLoading();
        } else {
            if (errorCode == 1 || errorCode == -1) {
                mFootUpdate.showFail();
            } else {
                mFootUpdate.dismiss();
            }
        }
    }

    private void setView() {
        mMaxConsumable.setText(getString(R.string.beautician_project_order_number_info_head) + consume_remain
                + getString(R.string.beautician_project_order_number_info_footer));
        mFooterToast.setText("您最多申请" + consume_remain + "个耗材");
        // Resets the counter to match the cart, which parseBeauticianProject emptied during this
        // refresh.
        mCurrentSelectNum = 0;
        mCurrentTotal.setText("0");
        mSubmitBtn.setEnabled(false);
        if (beauticianProjectList.size() > 0) {
            // With rows present the empty-state image is hidden and the bottom bar shows its
            // empty-cart look; with no rows only the empty-state image is made visible.
            mNoProjectImgLayout.setVisibility(View.INVISIBLE);
            mShoppingCartNull.setVisibility(View.VISIBLE);
            mShoppingCartInfo.setVisibility(View.GONE);
        } else {
            mNoProjectImgLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void parseBeauticianProject(JSONObject json) throws JSONException {
        // Only a refresh clears both lists; a load-more page is appended and the cart is kept.
        if (isRefreshed) {
            beauticianProjectList.clear();
            mSelectProjectListData.clear();
        }
        // Quota strings are replaced by every successful page, including load-more pages.
        consume_num = json.getString("consume_num");
        consume_remain = json.getString("consume_remain");
        consume_use = json.getString("consume_use");
        consume_price = json.getString("consume_price");
        JSONArray data = json.getJSONArray("data");
        // A non-empty page sets mNoMore back to false, so loading can go on until a page comes
        // back empty or onFinish sees two rows or fewer.
        if (data.length() > 0) {
            mNoMore = false;
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                BeauticianProject beauticianProject = new BeauticianProject();
                beauticianProject.setId(jsonObject.getString("id"));
                beauticianProject.setItem_id(jsonObject.getString("item_id"));
                // The image field goes through StringUtils.getUrl, and the adapter later reads
                // entry 0 of the result.
                beauticianProject.setImg(StringUtils.getUrl(jsonObject.getString("img")));
                beauticianProject.setTitle(jsonObject.getString("title"));
                beauticianProject.setIntro(jsonObject.getString("intro"));
                beauticianProject.setPrice(jsonObject.getString("price"));
                beauticianProject.setUse_num(jsonObject.getString("use_num"));
                beauticianProject.setCate(jsonObject.getString("cate"));
                // New rows start with a count of 0; rows already loaded keep their counts because
                // load-more does not rebuild them.
                beauticianProject.setApply_num(0);
                beauticianProjectList.add(beauticianProject);
            }
        } else {
            mNoMore = true;//访问结束，允许刷新
        }
    }



    /**
     * 更新已选列表
     */
    private void upDateReduceBottomView() {
        // A non-empty cart shows the total, enables submit and picks the button mode by comparing
        // the total with consume_remain.
        if (mCurrentSelectNum > 0) {
            mShoppingCartInfo.setVisibility(View.VISIBLE);
            mShoppingCartNull.setVisibility(View.GONE);
            mCurrentTotal.setText("" + mCurrentSelectNum);
            mSubmitBtn.setEnabled(true);
            mShoppingCartImg.setImageResource(R.mipmap.icon_shopping_cart_not_null);
            //判断是否需要补交
            if (mCurrentSelectNum > Integer.parseInt(consume_remain)){
                mMaxConsumable.setText("申请数大于"+consume_remain+"个,需要补交保证金才能申请");
                mSubmitBtn.setText(getString(R.string.beautician_project_add_apply_num));
            }else {
                mMaxConsumable.setText(getString(R.string.beautician_project_current_apply_toast));
                mSubmitBtn.setText(getString(R.string.beautician_project_current_submit));
            }
        } else {
            // With an empty cart submit is disabled, so the button text set below has no effect
            // until items are added again.
            mShoppingCartInfo.setVisibility(View.GONE);
            mShoppingCartNull.setVisibility(View.VISIBLE);
            mCurrentTotal.setText("" + mCurrentSelectNum);
            mMaxConsumable.setText(getString(R.string.beautician_project_order_number_info_head) + consume_remain
                    + getString(R.string.beautician_project_order_number_info_footer));
            mSubmitBtn.setEnabled(false);
            mShoppingCartImg.setImageResource(R.mipmap.icon_shopping_cart_null);
            //判断是否需要补交
            if (mCurrentSelectNum > Integer.parseInt(consume_remain)){
                mMaxConsumable.setText("申请数大于"+consume_remain+"个,需要补交保证金才能申请");
                mSubmitBtn.setText(getString(R.string.beautician_project_add_apply_num));
            }else {
                mMaxConsumable.setText(getString(R.string.beautician_project_current_apply_toast));
                mSubmitBtn.setText(getString(R.string.beautician_project_current_submit));
            }
        }
    }
    /**
     * 更新购物车
     */
    private void upDateAddBottomView() {
        // Called after an add, when the cart holds at least one unit, so no empty-cart branch is
        // needed.
        mShoppingCartInfo.setVisibility(View.VISIBLE);
        mShoppingCartNull.setVisibility(View.GONE);
        mCurrentTotal.setText("" + mCurrentSelectNum);
        mSubmitBtn.setEnabled(true);
        mShoppingCartImg.setImageResource(R.mipmap.icon_shopping_cart_not_null);
        // Same quota check as in showPop: a cart larger than consume_remain puts the button into
        // top-up mode.
        if (mCurrentSelectNum > Integer.parseInt(consume_remain)){
            mMaxConsumable.setText("申请数大于"+consume_remain+"个,需要补交保证金才能申请");
            mSubmitBtn.setText(getString(R.string.beautician_project_add_apply_num));
        }else {
            mMaxConsumable.setText(getString(R.string.beautician_project_current_apply_toast));
            mSubmitBtn.setText(getString(R.string.beautician_project_current_submit));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras are read without null checks, so the returning screen must supply an Intent whose
        // extras include isSet.
        if (resultCode == REQUEST_CODE_ADD_CARDINAL){
            Bundle mBundle = data.getExtras();
            if (mBundle.getBoolean("isSet")) {
                int mNum = mBundle.getInt("mNum");
                // The added deposit raises the total and the remaining quota locally without
                // refetching. Example: remain "3" plus mNum 2 gives "5", and a 5-unit cart then
                // returns to submit mode.
                consume_num = (Integer.parseInt(consume_num) + mNum) + "";
                consume_remain = (Integer.parseInt(consume_remain) + mNum) + "";
                mFooterToast.setText("您最多申请" + consume_remain + "个耗材");
                if (mCurrentSelectNum > Integer.parseInt(consume_remain)){
                    mMaxConsumable.setText("申请数大于"+consume_remain+"个,需要补交保证金才能申请");
                    mSubmitBtn.setText(getString(R.string.beautician_project_add_apply_num));
                }else {
                    mMaxConsumable.setText(getString(R.string.beautician_project_current_apply_toast));
                    mSubmitBtn.setText(getString(R.string.beautician_project_current_submit));
                }
            }
        } else if (resultCode == REQUEST_CODE_ADD_ADDRESS) {
            Bundle mBundle = data.getExtras();
            Boolean mIsSet = mBundle.getBoolean("isSet");
            if (mIsSet) {
                // Final so the delayed Runnable can capture the chosen address id.
                final String mCurrentSelectAddressId = mBundle.getString("mCurrentSelectAddressId");
                showProgressBar(true, "正在申请耗材...");
                // The Handler is created here on the main thread, so after the one-second delay
                // submitApply runs on the main thread with the progress dialog already showing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        submitApply(mCurrentSelectAddressId);
                    }
                }, 1000);
            }
        }
    }

    private void submitApply(String mCurrentSelectAddressId) {
        String consume = "";
        // Builds a JSON array by hand, a comma after every entry except the last. Example with two
        // cart items: [{"item_id":"7","num":2},{"item_id":"9","num":1}]; an empty cart gives [].
        for (int i = 0; i < mSelectProjectListData.size(); i++) {
            if (i == mSelectProjectListData.size() - 1) {
                consume = consume + "{\"item_id\":\"" + mSelectProjectListData.get(i).getItem_id()
                        + "\",\"num\":" + mSelectProjectListData.get(i).getApply_num() + "}";
            } else {
                consume = consume + "{\"item_id\":\"" + mSelectProjectListData.get(i).getItem_id()
                        + "\",\"num\":" + mSelectProjectListData.get(i).getApply_num() + "},";
            }
        }
        consume = "[" + consume + "]";

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        // uid and key are not declared in this class; they are sent alongside the device and
        // client fields from Global.
        params.put("uid", uid);
        params.put("key", key);

        params.put("consume", consume);
        params.put("addressId", mCurrentSelectAddressId);
        params.put("app_type", "3");

        asyncHttpClient.post("https://api.service.example/v2/Consume/apply", params, new AsyncHttpResponseHandler() {
            // Holds the server's order id from a successful response.
            String apply_order_id = "";

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("美容师申请耗材的数据：" + new String(responseBody));
                try {
                    // jsonObject, errorCode and msg are not declared in this handler; onFinish
                    // reads the same fields to pick its branch.
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    } else {
                        apply_order_id = jsonObject.getString("order_id");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed response is reported the same way as a network failure.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    // The count shown is the cart total at the moment the dialog is built, before
                    // either button clears the cart.
                    showDialog("提示", "您申请的\"" + mCurrentSelectNum + "份耗材\"已提交，24小时内会有工作人员发货联系您。", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both dialog buttons clear the cart, close the popup and reload the
                            // first page; onRefresh then resets the counters through setView.
                            mSelectProjectListData.clear();
                            hidePop();
                            onRefresh();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens order management with the quota strings as they were before
                            // the reload has run.
                            Intent mIntent = new Intent(activity, BeauticianOrderManagerActivity_.class);
                            mIntent.putExtra("consume_num", consume_num);
                            mIntent.putExtra("consume_use", consume_use);
                            mIntent.putExtra("consume_remain", consume_remain);
                            mIntent.putExtra("consume_price",consume_price);
                            startNewActivity(mIntent);

                            mSelectProjectListData.clear();
                            hidePop();
                            onRefresh();
                        }
                    }, getString(R.string.sure), "查看订单");
                } else {
                    showBottomToast(msg);
                }
            }
        });

    }

    /**
     * Adapter for the cart popup. Each +/- click also updates the matching main-list row by
     * item_id, the counter and the bottom bar, because the cart rows are copies separate from
     * those rows.
     */
    public class SelectApplyAdapter extends BaseAdapter {
        private List<BeauticianProject> mSelectProjectListData = new ArrayList<>();

        public SelectApplyAdapter(List<BeauticianProject> mSelectProjectListData) {
            // Keeps the caller's list instance, so the activity's changes to
            // mSelectProjectListData show here after notifyDataSetChanged.
            this.mSelectProjectListData = mSelectProjectListData;
        }

        @Override
        public int getCount() {
            return mSelectProjectListData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a project; the adapter's own code does not
            // call this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // Standard view-holder reuse: inflate and look up views only for a new row, otherwise
            // take the holder from the tag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_project_select_pop, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mProjectName = (TextView) convertView.findViewById(R.id.mProjectName);
                viewHolder.mReduce = (ImageButton) convertView.findViewById(R.id.mReduce);
                viewHolder.mCurrentNum = (TextView) convertView.findViewById(R.id.mCurrentNum);
                viewHolder.mAdd = (ImageButton) convertView.findViewById(R.id.mAdd);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mProjectName.setText(mSelectProjectListData.get(position).getTitle());
            viewHolder.mCurrentNum.setText("" + mSelectProjectListData.get(position).getApply_num());

            //减
            viewHolder.mReduce.setOnClickListener(new mClickListener(viewHolder, position) {
                void click(ViewHolder h, View v, int p) {
                    int mThisNum = mSelectProjectListData.get(p).getApply_num();
                    // A count of 0 is ignored, so the counter never goes below what the cart
                    // holds.
                    if (mThisNum == 0) {
                        return;
                    } else {

                        //更新项目列表
                        for (int i = 0; i < beauticianProjectList.size(); i++) {
                            // Matches by item_id because the main-list rows are separate objects
                            // from the cart copies.
                            if (beauticianProjectList.get(i).getItem_id().equals(mSelectProjectListData.get(p).getItem_id())) {
                                beauticianProjectList.get(i).setApply_num(mThisNum - 1);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        // When the last unit is removed the entry leaves the cart and the list is
                        // rebound, since the positions after it shift.
                        if (mThisNum == 1) {//删除该对象
                            mSelectProjectListData.remove(p);
                            mSelectApplyAdapter.notifyDataSetChanged();
                        } else {//更改该对象的数量
                            mSelectProjectListData.get(p).setApply_num(mThisNum - 1);
                            mThisNum = mThisNum - 1;
                            h.mCurrentNum.setText("" + mThisNum);
                        }

                        mCurrentSelectNum = mCurrentSelectNum - 1;
                        mPopTotal.setText("" + mCurrentSelectNum);
                        upDateReduceBottomView();

                        // Closes the popup once the cart is empty, after the bottom bar has
                        // switched to its empty look.
                        if (mSelectProjectListData.size() == 0) {
                            hidePop();
                        }
                        //判断是否需要补交
                        if (mCurrentSelectNum > Integer.parseInt(consume_remain)){
                            mMaxConsumable.setText("申请数大于"+consume_remain+"个,需要补交保证金才能申请");
                            mSubmitBtn.setText(getString(R.string.beautician_project_add_apply_num));
                        }else {
                            mMaxConsumable.setText(getString(R.string.beautician_project_current_apply_toast));
                            mSubmitBtn.setText(getString(R.string.beautician_project_current_submit));
                        }
                    }
                }
            });

            //加
            viewHolder.mAdd.setOnClickListener(new mClickListener(viewHolder, position) {
                void click(ViewHolder h, View v, int p) {

                    // There is no upper limit here; going over consume_remain only switches the
                    // button to top-up mode.
                    int mThisNum = mSelectProjectListData.get(p).getApply_num();

                    //更新项目列表
                    for (int i = 0; i < beauticianProjectList.size(); i++) {
                        if (beauticianProjectList.get(i).getItem_id().equals(mSelectProjectListData.get(p).getItem_id())) {
                            beauticianProjectList.get(i).setApply_num(mThisNum + 1);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    mThisNum = mThisNum + 1;
                    mSelectProjectListData.get(p).setApply_num(mThisNum);
                    h.mCurrentNum.setText("" + mThisNum);
                    mCurrentSelectNum = mCurrentSelectNum + 1;
                    mPopTotal.setText("" + mCurrentSelectNum);
                    upDateAddBottomView();
                    //判断是否需要补交
                    if (mCurrentSelectNum > Integer.parseInt(consume_remain)){
                        mMaxConsumable.setText("申请数大于"+consume_remain+"个,需要补交保证金才能申请");
                        mSubmitBtn.setText(getString(R.string.beautician_project_add_apply_num));
                    }else {
                        mMaxConsumable.setText(getString(R.string.beautician_project_current_apply_toast));
                        mSubmitBtn.setText(getString(R.string.beautician_project_current_submit));
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView mProjectName;
            ImageButton mReduce;
            ImageButton mAdd;
            TextView mCurrentNum;
        }

        /**
         * Binds a listener to the holder and position captured at bind time and passes them to
         * click, so the handlers need not look them up from the view.
         */
        abstract class mClickListener implements View.OnClickListener {
            int position;
            ViewHolder holder;

            public mClickListener(ViewHolder h, int p) {
                this.position = p;
                this.holder = h;
            }

            public void onClick(View v) {
                click(holder, v, position);
            }

            abstract void click(ViewHolder h, View v, int p);
        }
    }



    /**
     * Adapter for the main project list. Its +/- buttons keep the row count, the cart copy with
     * the same item_id, the counter and the bottom bar in step; add also plays the fly-to-cart
     * animation.
     */
    public class BeauticianProjectAdapter extends BaseAdapter {
        private Activity activity;
        private List<BeauticianProject> beauticianProjectList;
        /**
         * One image loader per adapter, reused for every row.
         */
        private final ImageLoadTool imageLoadTool = new ImageLoadTool();

        public BeauticianProjectAdapter(Activity activity, List<BeauticianProject> beauticianProjectList) {
            this.activity = activity;
            this.beauticianProjectList = beauticianProjectList;
        }

        private void imagefromNetwork(ImageView view, String url) {
            imageLoadTool.loadImage(view, url);
        }

        @Override
        public int getCount() {
            return beauticianProjectList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no project and 0 as the id; the adapter's own click handlers read the list
            // by position and do not use these.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_project, parent, false);
                viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.mLayout);
                viewHolder.mProjectName = (TextView) convertView.findViewById(R.id.mProjectName);
                viewHolder.mProjectImg = (ImageView) convertView.findViewById(R.id.mProjectImg);
                viewHolder.mProjectIntro = (TextView) convertView.findViewById(R.id.mProjectIntro);
                viewHolder.mProjectPrice = (TextView) convertView.findViewById(R.id.mProjectPrice);
                viewHolder.mNum = (TextView) convertView.findViewById(R.id.mNum);
                viewHolder.mReduce = (ImageButton) convertView.findViewById(R.id.mReduce);
                viewHolder.mCurrentNum = (TextView) convertView.findViewById(R.id.mCurrentNum);
                viewHolder.mAdd = (ImageButton) convertView.findViewById(R.id.mAdd);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mProjectName.setText(beauticianProjectList.get(position).getTitle());
            // Uses the first image URL, so each project must carry at least one.
            imagefromNetwork(viewHolder.mProjectImg, beauticianProjectList.get(position).getImg().get(0));
            viewHolder.mProjectIntro.setText(beauticianProjectList.get(position).getIntro());
            viewHolder.mProjectPrice.setText(beauticianProjectList.get(position).getPrice());
            Global.setTextSize(viewHolder.mProjectPrice, activity, 24.0f, 15.0f);
            viewHolder.mCurrentNum.setText("" + beauticianProjectList.get(position).getApply_num());

            viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent mIntent = new Intent(activity, BeauticianProjectDetailActivity_.class);
                    // The detail screen gets the row's item_id, not its list id.
                    mIntent.putExtra("item_id", beauticianProjectList.get(position).getItem_id());
                    Global.startNewActivity(activity, mIntent);
                }
            });

            //减
            viewHolder.mReduce.setOnClickListener(new mClickListener(viewHolder, position) {
                void click(ViewHolder h, View v, int p) {
                    int mThisNum = beauticianProjectList.get(p).getApply_num();
                    // A count of 0 is ignored, so the row count and the counter do not go below
                    // zero.
                    if (mThisNum == 0) {
                        return;
                    } else {
                        // Going from 1 to 0 removes the cart entry with this item_id; otherwise
                        // the cart copy is set to the new, lower count.
                        if (mThisNum == 1) {
                            for (int i = 0; i < mSelectProjectListData.size(); i++) {
                                if (mSelectProjectListData.get(i).getItem_id().equals(beauticianProjectList.get(p).getItem_id())) {
                                    mSelectProjectListData.remove(i);
                                }
                            }
                        } else {
                            for (int i = 0; i < mSelectProjectListData.size(); i++) {
                                if (mSelectProjectListData.get(i).getItem_id().equals(beauticianProjectList.get(p).getItem_id())) {
                                    mSelectProjectListData.get(i).setApply_num(mThisNum - 1);
                                }
                            }
                        }
                        // The row's own count is changed after the cart so that both end up at the
                        // same value.
                        mThisNum = mThisNum - 1;
                        h.mCurrentNum.setText("" + mThisNum);
                        beauticianProjectList.get(p).setApply_num(mThisNum);

                        mCurrentSelectNum = mCurrentSelectNum - 1;
                        mPopTotal.setText("" + mCurrentSelectNum);
                        // Uses the reduce updater because the cart may now be empty.
                        upDateReduceBottomView();
                    }
                }
            });

            //加
            viewHolder.mAdd.setOnClickListener(new mClickListener(viewHolder, position) {
                void click(ViewHolder h, View v, int p) {
                    //购物车加
                    int[] start_location = new int[2];
                    // The add button's position in the window is the start point of the flying
                    // dot.
                    v.getLocationInWindow(start_location);
                    // A new dot view is made on every click, so quick repeated clicks each get
                    // their own animation.
                    buyImg = new ImageView(activity);
                    buyImg.setImageResource(R.drawable.icon_shoping_car_circle_bg);
                    setAnim(buyImg, start_location);

                    int mThisNum = beauticianProjectList.get(p).getApply_num();

                    // A row count of 0 means the item is not in the cart yet, so a copy with count
                    // 1 is added.
                    if (mThisNum == 0) {
                        BeauticianProject beauticianProject = new BeauticianProject();
                        beauticianProject.setId(beauticianProjectList.get(p).getId());
                        beauticianProject.setItem_id(beauticianProjectList.get(p).getItem_id());
                        beauticianProject.setTitle(beauticianProjectList.get(p).getTitle());
                        beauticianProject.setIntro(beauticianProjectList.get(p).getIntro());
                        beauticianProject.setImg(beauticianProjectList.get(p).getImg());
                        beauticianProject.setCate(beauticianProjectList.get(p).getCate());
                        beauticianProject.setPrice(beauticianProjectList.get(p).getPrice());
                        beauticianProject.setApply_num((beauticianProjectList.get(p).getApply_num() + 1));
                        beauticianProject.setUse_num(beauticianProjectList.get(p).getUse_num());
                        mSelectProjectListData.add(beauticianProject);
                    } else {
                        // With a row count above 0 the cart entry is normally present, but one is
                        // added if no item_id matches, so row and cart stay in step.
                        Boolean mIsChanged = false;

                        for (int i = 0; i < mSelectProjectListData.size(); i++) {
                            if (beauticianProjectList.get(p).getItem_id().equals(mSelectProjectListData.get(i).getItem_id())) {
                                mSelectProjectListData.get(i).setApply_num((beauticianProjectList.get(p).getApply_num() + 1));
                                mIsChanged = true;
                            }
                        }

                        if (!mIsChanged) {
                            BeauticianProject beauticianProject = new BeauticianProject();
                            beauticianProject.setId(beauticianProjectList.get(p).getId());
                            beauticianProject.setItem_id(beauticianProjectList.get(p).getItem_id());
                            beauticianProject.setTitle(beauticianProjectList.get(p).getTitle());
                            beauticianProject.setIntro(beauticianProjectList.get(p).getIntro());
                            beauticianProject.setImg(beauticianProjectList.get(p).getImg());
                            beauticianProject.setCate(beauticianProjectList.get(p).getCate());
                            beauticianProject.setPrice(beauticianProjectList.get(p).getPrice());
                            beauticianProject.setApply_num(beauticianProjectList.get(p).getApply_num() + 1);
                            beauticianProject.setUse_num(beauticianProjectList.get(p).getUse_num());
                            mSelectProjectListData.add(beauticianProject);
                        }
                    }
                    // Row count, counter and total label all move up by one together with the cart
                    // entry.
                    mThisNum = mThisNum + 1;
                    h.mCurrentNum.setText("" + mThisNum);
                    beauticianProjectList.get(p).setApply_num(mThisNum);
                    mCurrentSelectNum = mCurrentSelectNum + 1;
                    mPopTotal.setText("" + mCurrentSelectNum);
                    upDateAddBottomView();

                }
            });

            return convertView;
        }

        class ViewHolder {
            LinearLayout mLayout;
            TextView mProjectName;
            ImageView mProjectImg;
            TextView mProjectIntro;
            TextView mProjectPrice;
            TextView mNum;
            ImageButton mReduce;
            ImageButton mAdd;
            TextView mCurrentNum;
        }

        abstract class mClickListener implements View.OnClickListener {
            int position;
            ViewHolder holder;

            public mClickListener(ViewHolder h, int p) {
                this.position = p;
                this.holder = h;
            }

            public void onClick(View v) {
                click(holder, v, position);
            }

            abstract void click(ViewHolder h, View v, int p);
        }
    }

    /**
     * Overlay of the most recent fly-to-cart animation; each add click makes a new one.
     */
    private ViewGroup anim_mask_layout;
    private ImageView buyImg;

    private ViewGroup createAnimLayout() {
        // The overlay is a full-screen transparent layout added to the window's decor view, so the
        // dot can move over every other view.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // A fixed id is given to every overlay this method creates.
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    private View addViewToAnimLayout(final ViewGroup vg, final View view,
                                     int[] location) {
        // The start location's window coordinates become the dot's left and top margins inside the
        // overlay.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    private void setAnim(final View v, int[] start_location) {
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
        int[] end_location = new int[2];
        mShoppingCartImg.getLocationInWindow(end_location);
        // Horizontal travel ends 40 pixels from the window's left edge. Example: a start x of 500
        // gives endX = -460.
        int endX = 0 - start_location[0] + 40;
        // Vertical travel is the distance down to the cart icon. Example: a cart at y 1800 and a
        // start at y 600 give endY = 1200.
        int endY = end_location[1] - start_location[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);
        // false lets each child keep its own interpolator: linear across and accelerating down,
        // which gives a curved drop into the cart.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // Setting the duration on the set applies 400 ms to both moves, so they end together.
        set.setDuration(400);
        view.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dot is hidden first, since the set's fill-after is off and it would
                // otherwise jump back to its start point.
                v.setVisibility(View.GONE);
                //移除这次加到窗口上的动画层（等这一帧画完）
                final View animLayout = (View) v.getParent();
                // Posting the removal takes the overlay out of the decor view after the current
                // callback, so the view tree is not changed during this animation step.
                animLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getWindow().getDecorView()).removeView(animLayout);
                    }
                });
                // Marks the cart icon as filled and plays a short animation on it when the dot
                // lands.
                mShoppingCartImg.setImageResource(R.mipmap.icon_shopping_cart_not_null);
                Animation mAnimation = AnimationUtils.loadAnimation(activity, R.anim.guide_anim);
                mShoppingCartImg.startAnimation(mAnimation);
                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
            }
        });
    }

    private AlertDialog mSuccessDialog = null;


}
