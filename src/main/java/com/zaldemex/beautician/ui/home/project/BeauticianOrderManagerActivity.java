/*
 * Shows a beautician's consumable orders as a paged, pull-to-refresh list, with a header that
 * summarises the base, used and requestable counts received through the launching intent.
 * onRefresh, loadMore and the bottom-scroll listener set the page counter and the refresh flag,
 * then call upLoadData. upLoadData downloads a page, parseBeauticianOrder fills the list that the
 * adapter shares, and onFinish and upDataFooter use the shared errorCode and mNoMore flags to
 * update the footer. Each row's buttons can open the cancel screen, post a receipt confirmation
 * and then reload, or open a popup with the service phone number. A separate add-base screen
 * returns a count that is added to the header totals.
 */
package com.zaldemex.beautician.ui.home.project;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.Consume;
import com.zaldemex.beautician.model.ConsumeItem;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.view.AutoListView;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;
import com.zaldemex.beautician.util.SystemBarTintManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_order_manager)
public class BeauticianOrderManagerActivity extends RefreshBaseActivity implements FootUpdate.LoadMore {

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    ListView listView;
    @ViewById
    Button mAddCurrentNumBtn;
    @ViewById
    LinearLayout mRootLayout;
    private LinearLayout mNullDataView;
    private View mHeadViewLayout;
    private TextView mTotalNum;
    private TextView mUseNum;
    private TextView mCurrentNum;
    private Button mCurrentApplyBtn;
    private BeauticianOrderManagerAdapter mAdapter;
    /**
     * The adapter is given this same list instance, so clearing it or adding to it and then
     * calling notifyDataSetChanged is what refreshes the rows. Assigning a new list to this field
     * would leave the adapter showing the old one.
     */
    private List<Consume> consumeList = new ArrayList<Consume>();

    private LinearLayout mTelLayout;
    private String service_tel = "";
    private ImageView mTelImg;
    private TextView mTelTv;
    private TextView mButtonCancel;
    /**
     * 1-based page number sent as the "p" query value. onRefresh resets it to 1, loadMore advances
     * it, and upDataFooter steps it back after a failed load so that the next attempt asks for the
     * same page again.
     */
    private int p = 1;
    /**
     * The counts are kept as strings because they arrive as string extras and are printed
     * directly; onActivityResult parses them only when adding to them.
     */
    private String consume_num = "0";
    private String consume_use = "0";
    private String consume_remain = "0";
    private String consume_price = "0";


    /**
     * The frame animation on the call icon's background, restarted each time the phone popup is
     * built.
     */
    protected AnimationDrawable mCallAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the generated code injects the views and calls init(), so the counts
        // are already in place when initView writes them into the header.
        consume_num = getIntent().getStringExtra("consume_num");
        consume_use = getIntent().getStringExtra("consume_use");
        consume_remain = getIntent().getStringExtra("consume_remain");
        consume_price = getIntent().getStringExtra("consume_price");
    }

    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        mTitle.setText("耗材管理");
        // The refresh layout and the footer must be set up before the first load. Registering this
        // activity as the LoadMore callback is how the footer reaches loadMore().
        initRefreshLayout();
        mFootUpdate.init(listView, mInflater, this);
        initView();
    }

    private void initView() {
        // The adapter is created around the activity's own consumeList, giving both the single
        // shared list described on the field.
        mAdapter = new BeauticianOrderManagerAdapter(consumeList);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new LvScrollEvent());
        // The header carries the three count lines, the apply button and the empty-data notice.
        // Because it is a list header, it scrolls with the orders rather than staying fixed above
        // them.
        mHeadViewLayout = activity.getLayoutInflater().inflate(R.layout.app_order_list_head_view, null);
        mNullDataView = (LinearLayout) mHeadViewLayout.findViewById(R.id.mNullDataView);
        mTotalNum = (TextView) mHeadViewLayout.findViewById(R.id.mTotalNum);
        mUseNum = (TextView) mHeadViewLayout.findViewById(R.id.mUseNum);
        mCurrentNum = (TextView) mHeadViewLayout.findViewById(R.id.mCurrentNum);
        mCurrentApplyBtn = (Button) mHeadViewLayout.findViewById(R.id.mCurrentApplyBtn);
        // The empty notice stays hidden until a successful load leaves the list with no orders.
        mNullDataView.setVisibility(View.GONE);
        listView.addHeaderView(mHeadViewLayout);
        mTotalNum.setText("耗材基数：" + consume_num + "个");
        mUseNum.setText("已使用耗材：" + consume_use + "个");
        mCurrentNum.setText("可申请耗材：" + consume_remain + "个");
        mCurrentApplyBtn.setOnClickListener(onClickBack);
        mAddCurrentNumBtn.setOnClickListener(onClickAdd);
    }

    //新增基数功能
    protected final int REQUEST_CODE_ADD_CARDINAL = 1000;
    /**
     * Opens the add-base screen with the unit price, a starting selection of 0 and a count. The
     * screen's reply comes back through onActivityResult tagged with REQUEST_CODE_ADD_CARDINAL.
     */
    protected View.OnClickListener onClickAdd = new View.OnClickListener() {
        public void onClick(View v) {
            Intent mIntent = new Intent(activity, BeauticianAddCardinalActivity_.class);
            mIntent.putExtra("consume_price", consume_price);
            mIntent.putExtra("mCurrentSelectNum", 0);
            mIntent.putExtra("consume_remain", consume_num);
            startActivityForResult(mIntent, REQUEST_CODE_ADD_CARDINAL);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is taken when the result code handed back equals REQUEST_CODE_ADD_CARDINAL
        // (1000). If isSet is false, nothing changes.
        if (resultCode == REQUEST_CODE_ADD_CARDINAL) {
            Bundle mBundle = data.getExtras();
            Boolean isSet = mBundle.getBoolean("isSet");
            if (isSet) {
                int mNum = mBundle.getInt("mNum");
                // Both totals grow by the same amount. For example, consume_num "20",
                // consume_remain "5" and mNum 3 become "23" and "8".
                consume_num = "" + (Integer.parseInt(consume_num) + mNum);
                consume_remain = "" + (Integer.parseInt(consume_remain) + mNum);
                mTotalNum.setText("耗材基数：" + consume_num + "个");
                // After an add, "can apply" reads "remaining"; consume_use itself is left unchanged.
                mUseNum.setText("已使用耗材：" + consume_use + "个");
                mCurrentNum.setText("剩余耗材：" + consume_remain + "个");
            }
        }
    }

    @Override
    public void onResume() {
        // Every return to this screen reloads page 1, so changes made on the cancel or add screens
        // show up. Views and the adapter already exist here because injection and init() happen
        // during onCreate.
        super.onResume();
        onRefresh();
    }

    @Override
    public void loadMore() {
        // With isRefreshed false, parseBeauticianOrder appends the new page instead of replacing
        // the list.
        isRefreshed = false;
        if (consumeList.size() > 0) {
            // When the list is empty there is nothing to continue from, so paging restarts at 1
            // instead of advancing.
            p++;
        } else {
            p = 1;
        }
        upLoadData();
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is turned on here and off again in the request's onFinish.
        openRefresh(true);
        isRefreshed = true;
        p = 1;
        upLoadData();
    }

    private void upLoadData() {
        // The value from getConstant() sits between the endpoint path and the page parameter, so
        // the page number is always the last query value.
        final String requestUrl = "https://api.service.example/v2/Consume/getOrderList" + getConstant() + "p=" + p;
        Logger.e("获取美容师的耗材订单列表请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The loopj client calls onSuccess or onFailure and then onFinish. That is why onFinish
        // can read the errorCode set just before it.
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // The response is kept on the handler so that onFinish can pass it to showErrorMsg for
            // server-side error codes. It stays null if parsing never got that far.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Logger.e("获取美容师的耗材订单列表数据：" + new String(bytes));
                try {
                    jsonObject = new JSONObject(new String(bytes));
                    // The "error" field arrives as a string and is parsed to an int. A value of 0
                    // means the page is parsed; other values are handled in onFinish.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        parseBeauticianOrder(jsonObject);
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed body is treated like a network failure: code 1, with no further
                    // paging until the footer is retried.
                    errorCode = 1;
                    mNoMore = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                errorCode = 1;
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                openRefresh(false);
                if (errorCode == 0) {
                    // This checks the size of the whole accumulated list, not the page just
                    // received. For example, a refresh returning 3 orders gives size 3, which is 5
                    // or fewer, so mNoMore becomes true and the footer is dismissed. Once more
                    // than 5 orders are loaded, the flag keeps the value parseBeauticianOrder set.
                    if (consumeList.size() <= 5)
                        mNoMore = true;
                    mAdapter.notifyDataSetChanged();
                    // The empty notice is shown only when a successful load leaves zero orders.
                    if (consumeList.size() == 0) {
                        mNullDataView.setVisibility(View.VISIBLE);
                    } else {
                        mNullDataView.setVisibility(View.GONE);
                    }
                } else if (errorCode == 1) {
                    // Codes 1 and -1 get fixed toasts; any other non-zero code is explained from
                    // the response body.
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
                // The footer is updated after every outcome, success or failure.
                upDataFooter();
            }
        });
    }

    private void parseBeauticianOrder(JSONObject jsonObject) throws JSONException {
        // On a refresh the old rows are dropped, so page 1 replaces the list rather than being
        // added after it.
        if (isRefreshed) {
            consumeList.clear();
        }
        // The service number is taken from each parsed page and later shown in the phone popup; it
        // stays empty until a page has parsed.
        service_tel = jsonObject.getString("service_tel");
        JSONArray data = jsonObject.getJSONArray("data");
        // An empty data array is what ends paging. A non-empty page re-enables it, although
        // onFinish may still stop it by the size rule.
        if (data.length() > 0) {
            mNoMore = false;
            for (int i = 0; i < data.length(); i++) {
                JSONObject orderObject = data.getJSONObject(i);
                Consume consume = new Consume();
                consume.setOrder_id(orderObject.getString("order_id"));
                consume.setOrderno(orderObject.getString("orderno"));
                consume.setBeautician(orderObject.getString("beautician"));
                consume.setAdd_time(orderObject.getString("add_time"));
                consume.setStatus(orderObject.getString("status"));
                consume.setLogistics(orderObject.getString("logistics"));
                consume.setNum(orderObject.getString("num"));
                consume.setSign_time(orderObject.getString("sign_time"));
                // Each order's consume_detail array becomes its own item list, which the row shows
                // in a nested AutoListView. A missing key anywhere throws JSONException to the
                // caller, and orders already added before that point stay in the list.
                List<ConsumeItem> consumeItemList = new ArrayList<ConsumeItem>();
                JSONArray consume_detail = orderObject.getJSONArray("consume_detail");
                for (int j = 0; j < consume_detail.length(); j++) {
                    JSONObject itemObject = consume_detail.getJSONObject(j);
                    ConsumeItem consumeItem = new ConsumeItem();
                    consumeItem.setName(itemObject.getString("name"));
                    consumeItem.setDesc(itemObject.getString("desc"));
                    consumeItem.setNum(itemObject.getString("num"));
                    consumeItemList.add(consumeItem);
                }
                consume.setConsumeItemList(consumeItemList);
                consumeList.add(consume);
            }
        } else {
            mNoMore = true;
        }
    }

    /**
     * Shows the loading footer while more pages may exist. Once paging has stopped, it steps p
     * back and shows the retry footer on codes 1 or -1; otherwise it hides the footer. For
     * example, if page 3 fails, p drops to 2, and the next loadMore sees a non-empty list and asks
     * for page 3 again.
     */
    private void upDataFooter() {
        if (!mNoMore) {
            mFootUpdate.showLoading();
        } else {
            if (errorCode == 1 || errorCode == -1) {
                p--;
                mFootUpdate.showFail();
            } else {
                mFootUpdate.dismiss();
            }
        }
    }

    /*
    * 滚动到底部时加载更多
    * */
    class LvScrollEvent implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Loading starts only when scrolling comes to rest with the very last adapter
                    // position visible. getCount() here includes the header and footer views.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && !mNoMore) {
                        mFootUpdate.startLoadMore();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * Binds each Consume to a row. It reads the activity's shared list, so it always reflects the
     * latest parse once notified.
     */
    public class BeauticianOrderManagerAdapter extends BaseAdapter {

        private List<Consume> consumeList = new ArrayList<Consume>();

        public BeauticianOrderManagerAdapter(List<Consume> consumeList) {
            this.consumeList = consumeList;
        }

        @Override
        public int getCount() {
            return consumeList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The holder is created only for freshly inflated rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = BeauticianOrderManagerActivity.this.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_order_manager, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mOrderNum = (TextView) convertView.findViewById(R.id.mOrderNum);
                viewHolder.mStatus = (TextView) convertView.findViewById(R.id.mStatus);
                viewHolder.mOrderTime = (TextView) convertView.findViewById(R.id.mOrderTime);
                viewHolder.mBeauticianName = (TextView) convertView.findViewById(R.id.mBeauticianName);
                viewHolder.mListView = (AutoListView) convertView.findViewById(R.id.mListView);
                viewHolder.mOrderInfo = (TextView) convertView.findViewById(R.id.mOrderInfo);
                viewHolder.mButton1 = (Button) convertView.findViewById(R.id.mButton1);
                viewHolder.mButton2 = (Button) convertView.findViewById(R.id.mButton2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A new item adapter is built on each bind, because a recycled row may now show a
            // different order's item list.
            BeauticianOrderItemAdapter beauticianOrderItemAdapter = new BeauticianOrderItemAdapter(activity, this.consumeList.get(position).getConsumeItemList());
            viewHolder.mListView.setAdapter(beauticianOrderItemAdapter);
            viewHolder.mOrderNum.setText(this.consumeList.get(position).getOrderno());
            viewHolder.mOrderTime.setText(StringUtils.timestamp2Date(this.consumeList.get(position).getAdd_time()));
            viewHolder.mBeauticianName.setText(this.consumeList.get(position).getBeautician());
            // Status "1" allows cancelling, "2" hides the first button, "3" shows logistics and a
            // receipt button, and any other value is shown as signed with the sign time. Each
            // branch sets both the text and the visibility of mButton1 because recycled rows keep
            // whatever the previous bind left on them.
            if (this.consumeList.get(position).getStatus().equals("1")) {
                viewHolder.mStatus.setText("申请中");
                viewHolder.mOrderInfo.setText("申请已经提交，等待信息审核中等审核中");
                viewHolder.mButton1.setText("取消订单");
                viewHolder.mButton1.setVisibility(View.VISIBLE);
                viewHolder.mButton2.setText("联系客服");
            } else if (this.consumeList.get(position).getStatus().equals("2")) {
                viewHolder.mStatus.setText("待发货");
                viewHolder.mOrderInfo.setText("信息审核通过，等待发货...");
                viewHolder.mButton1.setText("取消订单");
                viewHolder.mButton1.setVisibility(View.GONE);
                viewHolder.mButton2.setText("联系客服");
            } else if (this.consumeList.get(position).getStatus().equals("3")) {
                viewHolder.mStatus.setText("已发货");
                viewHolder.mOrderInfo.setText(this.consumeList.get(position).getLogistics() + "\t运单号:" + this.consumeList.get(position).getNum());
                viewHolder.mButton1.setText("确定收货");
                viewHolder.mButton1.setVisibility(View.VISIBLE);
                viewHolder.mButton2.setText("联系客服");
            } else {
                viewHolder.mStatus.setText("已签收");
                viewHolder.mOrderInfo.setText(StringUtils.timestamp2Date(this.consumeList.get(position).getSign_time()) + "签收");
                viewHolder.mButton1.setText("");
                viewHolder.mButton1.setVisibility(View.GONE);
                viewHolder.mButton2.setText("联系客服");
            }
            // A fresh listener is attached on every bind with the current position. The status is
            // checked again at click time: "1" leads to the cancel confirmation, and any other
            // status whose button is visible (only "3") goes to sureOrder.
            viewHolder.mButton1.setOnClickListener(new mClickListener(viewHolder, position) {
                @Override
                void click(ViewHolder h, View v, final int p) {
                    if (BeauticianOrderManagerAdapter.this.consumeList.get(p).getStatus().equals("1")) {
                        // The first listener does nothing and the second opens the cancel screen
                        // for this order's id. They are paired with the cancel and confirm labels
                        // passed as the last two arguments.
                        BeauticianOrderManagerActivity.this.showDialog("提示", "取消订单后，此订单信息将移除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent mIntent = new Intent(activity, BeauticianOrderCancelActivity_.class);
                                mIntent.putExtra("order_id", BeauticianOrderManagerAdapter.this.consumeList.get(p).getOrder_id());
                                startNewActivity(mIntent);
                            }
                        }, getString(R.string.cancel), getString(R.string.sure));
                    } else {
                        sureOrder(h, p);
                    }
                }
            });
            // The second button always opens the phone popup, whatever the status.
            viewHolder.mButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTelView();
                }
            });
            return convertView;
        }

        /**
         * Holds the holder and position fixed when it is attached, then forwards clicks to
         * click(). Because getView replaces it on each bind, a recycled row never keeps a stale
         * position.
         */
        abstract class mClickListener implements View.OnClickListener {
            int position;
            ViewHolder holder;

            public mClickListener(ViewHolder h, int p) {
                this.position = p;
                this.holder = h;
            }

            @Override
            public void onClick(View v) {
                click(holder, v, position);
            }

            abstract void click(ViewHolder h, View v, int p);
        }

        class ViewHolder {
            TextView mOrderNum;
            TextView mStatus;
            TextView mOrderTime;
            TextView mBeauticianName;
            AutoListView mListView;
            TextView mOrderInfo;
            Button mButton1;
            Button mButton2;

        }
    }

    private void sureOrder(final BeauticianOrderManagerAdapter.ViewHolder h, final int p) {
        // The progress bar stays up until onFinish, whether the request succeeds or fails.
        showProgressBar(true, "正在确定收货");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The identity fields come from Global and the inherited uid and key. "3" is sent as the
        // app_type, and the order id is read from the shared list at position p.
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        params.put("uid", uid);
        params.put("key", key);
        params.put("app_type", "3");
        params.put("order_id", consumeList.get(p).getOrder_id());
        asyncHttpClient.post("https://api.service.example/v2/Consume/sign", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Logger.e("签收耗材申请的数据：" + new String(bytes));
                try {
                    // This jsonObject is a field of the activity, not the list handler's copy;
                    // onFinish passes it to showErrorMsg. msg is filled only for non-zero codes.
                    jsonObject = new JSONObject(new String(bytes));
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0)
                        msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                // errorCode is shared with list loads. On success, onRefresh starts a new page-1
                // load that overwrites it, and the row then shows its new status.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("签收成功");
                    onRefresh();
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }

    @Override
    protected void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Confirm runs okListener; the cancel button has no listener, so it only closes the
        // dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.sure), okListener)
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * Builds a new full-screen, focusable popup on each call, filled with the last parsed service
     * number and anchored at the centre of mRootLayout. Three paths close it: the cancel text, a
     * touch on the popup's root view, or starting a call. Each one restores the theme colours,
     * dismisses the popup and sets popupWindow to null.
     */
    private void showTelView() {
        // 一个自定义的布局，作为显示的内容
        View popupWindow_view = activity.getLayoutInflater().inflate(R.layout.ui_beautician_examine_ing_call, null, false);
        mTelLayout = (LinearLayout) popupWindow_view.findViewById(R.id.mTelLayout);
        mTelImg = (ImageView) popupWindow_view.findViewById(R.id.mTelImg);
        mTelTv = (TextView) popupWindow_view.findViewById(R.id.mTelTv);
        mButtonCancel = (TextView) popupWindow_view.findViewById(R.id.mButtonCancel);
        mTelTv.setText(service_tel);
        // The cast needs mTelImg's background in this layout to be an animation drawable.
        mCallAnim = (AnimationDrawable) mTelImg.getBackground();
        mCallAnim.start();
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mTelLayout.setVisibility(View.VISIBLE);
        // The status bar is dimmed before the popup is shown so that it matches the translucent
        // overlay.
        setStatusBar();
        mTelImg.setOnClickListener(onClickTelImg);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking for null and isShowing makes a second close attempt harmless once the
                // popup has gone.
                if (popupWindow != null && popupWindow.isShowing()) {
                    mTelLayout.setVisibility(View.GONE);
                    if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {
                        tintManager.setStatusBarTintResource(R.color.app_theme_color);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        popupWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);
        // Only touches that no child view consumes reach this listener. Returning false leaves the
        // event unconsumed after the popup is closed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    mTelLayout.setVisibility(View.GONE);
                    if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {
                        tintManager.setStatusBarTintResource(R.color.app_theme_color);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * Holds null whenever no phone popup is open, so every close path checks it first.
     */
    private PopupWindow popupWindow = null;
    /**
     * Created only on API 19 to 20 inside setStatusBar. The restore paths use it only under the
     * same version check.
     */
    private SystemBarTintManager tintManager = null;

    /**
     * On API 19 to 20 it enables a translucent status bar with a tint, first the theme colour and
     * then the semi-transparent variant. On API 21 and later it tints the window background
     * instead and makes the status bar transparent.
     */
    private void setStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.app_theme_color);
        }
        //面板点开后的系统导航栏
        if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {
            tintManager.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color_transparent_0_7_5);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Request code that identifies the CALL_PHONE permission request made from the call icon.
     */
    protected final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    protected View.OnClickListener onClickTelImg = new View.OnClickListener() {
        // The lint annotation covers the Activity permission methods used below, which exist only
        // from API 23.
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            int hasCallPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // When the system reports that no rationale is needed, an explanation dialog is
                // shown first and its confirm button makes the request. Otherwise the permission
                // is requested straight away.
                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    showMessageOKCancel(activity.getString(R.string.call_permission), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                    REQUEST_CODE_ASK_PERMISSIONS);
                        }
                    });
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else {
                // The number dialled is the text in the popup, which is the service_tel value from
                // the last parsed page. The popup is closed right after the call intent starts.
                activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTelTv.getText().toString())));
                if (popupWindow != null && popupWindow.isShowing()) {
                    mTelLayout.setVisibility(View.GONE);
                    if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 21) {
                        tintManager.setStatusBarTintResource(R.color.app_theme_color);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }
    };
}
