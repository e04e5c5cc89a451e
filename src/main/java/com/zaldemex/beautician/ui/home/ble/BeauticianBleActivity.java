/*
 * Lists the beautician's Bluetooth devices in two sections and leads on to binding, connecting or
 * scanning a code. Each resume fetches the device list over HTTP. A successful response is parsed
 * into portable items followed by beauty items, cached under the user's key, and read back in
 * onFinish before the adapter is told to refresh. flagPostion, set from the portable count, tells
 * getView where the second section starts. A cached ServiceData record, read on create and on each
 * resume, decides whether the device button opens the connect screen or shows the scan dialog
 * overlay.
 */
package com.zaldemex.beautician.ui.home.ble;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianBleItemObject;
import com.zaldemex.beautician.model.BeauticianBleList;
import com.zaldemex.beautician.model.ServiceData;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.scan_code.BeauticianScanCodeActivity;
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

@EActivity(R.layout.ui_beautician_ble)
public class BeauticianBleActivity extends RefreshBaseActivity {
    /**
     * Built once in init; later loads only notify it, and it reads the activity's list field
     * directly.
     */
    protected BeauticianBleAdapter beauticianBleAdapter;
    @ViewById
    ListView listView;
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    LinearLayout mDialogLayout;
    @ViewById
    TextView mSure;
    @ViewById
    TextView mScan;
    @ViewById
    Button mBleBtn;
    /**
     * Wrapper that is saved to the cache after a successful parse and read back from it in
     * onFinish.
     */
    protected BeauticianBleList beauticianBleList = new BeauticianBleList();
    /**
     * Replaced as a whole on each successful load rather than edited in place.
     */
    protected List<BeauticianBleItemObject> beauticianBleItemObjectList = new ArrayList<BeauticianBleItemObject>();
    /**
     * Number of portable items at the front of the list, which is also the index of the first
     * beauty item; 0 means every row is a beauty item.
     */
    protected int flagPostion = 0;
    /**
     * Passed as the request code when starting the scan screen, but onActivityResult tests it
     * against the result code, so the flag is read only when the scan screen returns 10000 as its
     * result code.
     */
    public static final int RESULT_REQUEST_SCAN_CODE = 10000;
    private ServiceData serviceData = new ServiceData();
    /**
     * True when a ServiceData record is cached for this user; getScanCatchData sets it and
     * onClickMyDevice branches on it.
     */
    private Boolean mIsScanCode = false;
    /**
     * Taken from the scan screen's result extra.
     */
    private Boolean mIsScanCoded = false;
    private String order_id = "";//订单ID
    private String itemTitle = "";//项目标题
    private String Orderno = "";//流水号
    private String itemDesc = "";//项目名称
    private String totalPrice = "";//交易额
    private String beautyUid = "";//美疗师UID
    private String beautyName = "";//美疗师Name
    /**
     * Stays "0" unless a cached record overwrites it.
     */
    private String service_duration = "0";//服务时长
    private List<String> itemImg = new ArrayList<String>();//项目图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the cache here means mIsScanCode is ready before the first click.
        getScanCatchData();
    }

    /**
     * 扫码获取缓存数据
     */
    private void getScanCatchData() {
        // The key is built from uid. When no record is cached only the flag is cleared, and the
        // string fields keep whatever they held before.
        if (appContext.isReadDataCache(Constants.getServiceData(uid))) {
            // The cast assumes the object stored under this key is a ServiceData.
            serviceData = (ServiceData) appContext.readObject(Constants.getServiceData(uid));
            order_id = serviceData.getOrder_id();
            itemTitle = serviceData.getItemTitle();
            Orderno = serviceData.getOrderno();
            itemDesc = serviceData.getItemDesc();
            totalPrice = serviceData.getTotalPrice();
            beautyUid = serviceData.getBeautyUid();
            beautyName = serviceData.getBeautyName();
            service_duration = serviceData.getService_duration();
            itemImg = serviceData.getItemImg();
            mIsScanCode = true;
        } else {
            mIsScanCode = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on first display, so the list loads without a pull. The scan record
        // is read again after the refresh starts, so changes to the cache since onCreate are
        // picked up.
        onRefresh();
        getScanCatchData();
    }

    /**
     * Runs once the layout is set and the views are bound. onRefresh uses mBleBtn and the adapter,
     * so it depends on this having run.
     */
    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        mTitle.setText(getString(R.string.my_ble));
        // Tapping the dimmed overlay or the confirm text both close the dialog through the same
        // listener.
        mDialogLayout.setOnClickListener(onClickCancelDialog);
        mSure.setOnClickListener(onClickCancelDialog);
        mScan.setOnClickListener(onClickScanDialog);
        mBleBtn.setOnClickListener(onClickMyDevice);
        // The adapter starts with the empty list, so nothing shows until the first load finishes.
        beauticianBleAdapter = new BeauticianBleAdapter();
        listView.setAdapter(beauticianBleAdapter);
        initRefreshLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares the result code, not the request code, with the scan constant.
        if (resultCode == RESULT_REQUEST_SCAN_CODE) {
            // getBoolean returns false when the extra is absent.
            mIsScanCoded = data.getExtras().getBoolean("mIsScanCoded");
        }
    }

    /**
     * Hides the overlay and returns the status-bar area to the theme colour, undoing the dimming
     * applied in onClickMyDevice.
     */
    protected View.OnClickListener onClickCancelDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialogLayout.setVisibility(View.GONE);
            // On API 19 and 20 the status bar is tinted through tintManager. On 21 and above the
            // window background is painted and the status bar made transparent so that background
            // shows through.
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21)//4.4到5.0
            {
                tintManager.setStatusBarTintResource(R.color.app_theme_color);
            }
            if (Build.VERSION.SDK_INT >= 21)//5.0以上
            {
                BeauticianBleActivity.this.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                BeauticianBleActivity.this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    };
    /**
     * Does the same restore as onClickCancelDialog, then opens the scan screen for a result.
     */
    protected View.OnClickListener onClickScanDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialogLayout.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21)//4.4到5.0
            {
                tintManager.setStatusBarTintResource(R.color.app_theme_color);
            }
            if (Build.VERSION.SDK_INT >= 21)//5.0以上
            {
                BeauticianBleActivity.this.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                BeauticianBleActivity.this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            Intent mIntent = new Intent(activity, BeauticianScanCodeActivity.class);
            BeauticianBleActivity.this.startActivityForResult(mIntent, RESULT_REQUEST_SCAN_CODE);
        }
    };
    protected View.OnClickListener onClickMyDevice = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With a cached scan record the connect screen opens directly; without one the scan
            // dialog is shown instead.
            if (mIsScanCode) {
                Intent mIntent = new Intent(activity, BleConnectActivity_.class);
                startNewActivity(mIntent);
            } else {
                // Shows the overlay and switches the status-bar area to the translucent theme
                // colour so it matches the dim layer.
                mDialogLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21)//4.4到5.0
                {
                    tintManager.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);
                }
                if (Build.VERSION.SDK_INT >= 21)//5.0以上
                {
                    BeauticianBleActivity.this.getWindow().setBackgroundDrawableResource(R.color.app_theme_color_transparent_0_7_5);
                    BeauticianBleActivity.this.getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }
    };

    /**
     * Holds the child views of one row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        LinearLayout mHeadLayout;
        TextView mHeadName;
        LinearLayout mItemLayout;
        TextView mBleModel;
        TextView mBleAddress;
        Button mBindBtn;
        View mDiverView;
    }

    /**
     * Called from onResume and by the refresh layout.
     */
    @Override
    public void onRefresh() {
        openRefresh(true);
        // Stays disabled until onFinish checks the loaded list for a bound device.
        mBleBtn.setEnabled(false);
        upLoadData();
    }

    /**
     * Requests the device list. The handler's callbacks share the inherited errorCode, which
     * onSuccess or onFailure sets and onFinish reads to choose its outcome.
     */
    private void upLoadData() {
        String requestUrl = "https://api.backend.example/v2/Device" + getConstant();
        Logger.e("获取美疗师设备列表请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // Kept on the handler so onFinish can pass the parsed response to showErrorMsg. It
            // stays null if the body never parsed.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取美疗师设备列表数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The "error" field is read as a string and parsed. A nonzero value is left in
                    // errorCode for onFinish to report.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        // The list is rebuilt only on success, and put in place only once every
                        // item has parsed. Portable items are added first and beauty items after
                        // them; getView relies on this order for its section headers.
                        List<BeauticianBleItemObject> items = new ArrayList<BeauticianBleItemObject>();
                        // Equals portable.length() in both branches. For example, 2 portable
                        // entries make this 2.
                        int portables;
                        JSONArray portable = jsonObject.getJSONArray("portable");
                        if (portable.length() > 0) {
                            portables = portable.length();
                            for (int i = 0; i < portable.length(); i++) {
                                BeauticianBleItemObject beauticianBleItemObject = new BeauticianBleItemObject();
                                beauticianBleItemObject.setDeviceId(portable.getJSONObject(i).getString("deviceId"));
                                beauticianBleItemObject.setModel(portable.getJSONObject(i).getString("model"));
                                beauticianBleItemObject.setUuid(portable.getJSONObject(i).getString("uuid"));
                                items.add(beauticianBleItemObject);
                            }
                        } else {
                            portables = 0;
                        }
                        JSONArray beauty = jsonObject.getJSONArray("beauty");
                        for (int i = 0; i < beauty.length(); i++) {
                            BeauticianBleItemObject beauticianBleItemObject = new BeauticianBleItemObject();
                            beauticianBleItemObject.setDeviceId(beauty.getJSONObject(i).getString("deviceId"));
                            beauticianBleItemObject.setModel(beauty.getJSONObject(i).getString("model"));
                            beauticianBleItemObject.setUuid(beauty.getJSONObject(i).getString("uuid"));
                            items.add(beauticianBleItemObject);
                        }
                        // With 2 portable and 3 beauty entries, items holds 5 rows and flagPostion
                        // becomes 2, so rows 0–1 are portable and rows 2–4 are beauty.
                        flagPostion = portables;
                        beauticianBleItemObjectList = items;
                        beauticianBleList.setBeauticianBleItemObjectList(beauticianBleItemObjectList);
                        // onFinish reads the list back from this key.
                        appContext.saveObject(beauticianBleList, Constants.getUserBle(uid));
                    }
                } catch (JSONException e) {
                    // A malformed body is reported as a connection failure (code 1), and the list
                    // on screen is left unchanged.
                    Global.errorLog(e);
                    errorCode = 1;
                    mNoMore = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Request failure uses the same code as a parse failure, so both show the
                // connect-failed toast.
                errorCode = 1;
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                openRefresh(false);
                // The list is replaced from the cache only after a successful request; the home
                // screen caches it under the same key in another order.
                if (errorCode == 0 && appContext.isReadDataCache(Constants.getUserBle(uid))) {
                    beauticianBleList = (BeauticianBleList) appContext.readObject(Constants.getUserBle(uid));
                    beauticianBleItemObjectList = beauticianBleList.getBeauticianBleItemObjectList();
                }
                // Enables the device button if any row has a non-empty uuid. For uuids "" and "A1"
                // it is enabled at index 1. After a failed request this checks the list kept from
                // the previous load.
                for (int i = 0; i < beauticianBleItemObjectList.size(); i++) {
                    if (!StringUtils.isEmpty(beauticianBleItemObjectList.get(i).getUuid())) {
                        mBleBtn.setEnabled(true);
                        break;
                    }
                }
                // Rows are redrawn only on success. Code 1 covers both network and parse failures;
                // any other server code goes to showErrorMsg with the parsed response.
                if (errorCode == 0) {
                    beauticianBleAdapter.notifyDataSetChanged();
                } else if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }

    /**
     * 美疗师设备列表adapter
     */
    public class BeauticianBleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Backed directly by the activity's list field. onSuccess replaces that list with the
            // parsed one and onFinish with the cached one; notifyDataSetChanged then picks up the
            // new contents.
            return beauticianBleItemObjectList.size();
        }

        /**
         * Rows are looked up by position in the activity's list inside getView and the bind click,
         * not through this method.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds one row. A section header is shown on the first row of each section, and dividers
         * go between rows of the same section.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.ui_beautician_ble_adapter, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mHeadLayout = (LinearLayout) convertView.findViewById(R.id.mHeadLayout);
                viewHolder.mHeadName = (TextView) convertView.findViewById(R.id.mHeadName);
                viewHolder.mItemLayout = (LinearLayout) convertView.findViewById(R.id.mItemLayout);
                viewHolder.mBleModel = (TextView) convertView.findViewById(R.id.mBleModel);
                viewHolder.mBleAddress = (TextView) convertView.findViewById(R.id.mBleAddress);
                viewHolder.mBindBtn = (Button) convertView.findViewById(R.id.mBindBtn);
                viewHolder.mDiverView = convertView.findViewById(R.id.mDiverView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Everything is hidden first because a recycled row keeps the visibility set for its
            // earlier position.
            viewHolder.mHeadLayout.setVisibility(View.GONE);
            viewHolder.mItemLayout.setVisibility(View.GONE);
            viewHolder.mDiverView.setVisibility(View.GONE);

            // With no portable items, row 0 carries the salon-device header and every row has a
            // divider.
            if (flagPostion == 0) {
                if (position == 0) {
                    viewHolder.mHeadLayout.setVisibility(View.VISIBLE);
                    viewHolder.mItemLayout.setVisibility(View.VISIBLE);
                    viewHolder.mDiverView.setVisibility(View.VISIBLE);
                    viewHolder.mHeadName.setText("美容院专用设备");
                } else {
                    viewHolder.mItemLayout.setVisibility(View.VISIBLE);
                    viewHolder.mDiverView.setVisibility(View.VISIBLE);
                }
            } else {
                if (position < flagPostion) {
                    if (position == 0) {
                        viewHolder.mHeadLayout.setVisibility(View.VISIBLE);
                        viewHolder.mItemLayout.setVisibility(View.VISIBLE);
                        viewHolder.mDiverView.setVisibility(View.VISIBLE);
                        viewHolder.mHeadName.setText("便携式设备");
                    } else {
                        // The last portable row (index flagPostion − 1) gets no divider, because
                        // the beauty header comes right after it. With flagPostion 2, row 1 shows
                        // only its item.
                        if (position < flagPostion - 1) {
                            viewHolder.mItemLayout.setVisibility(View.VISIBLE);
                            viewHolder.mDiverView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.mItemLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (position == flagPostion) {
                    viewHolder.mHeadLayout.setVisibility(View.VISIBLE);
                    viewHolder.mItemLayout.setVisibility(View.VISIBLE);
                    viewHolder.mDiverView.setVisibility(View.VISIBLE);
                    viewHolder.mHeadName.setText("美容院专用设备");
                } else {
                    viewHolder.mItemLayout.setVisibility(View.VISIBLE);
                    viewHolder.mDiverView.setVisibility(View.VISIBLE);
                }
            }

            viewHolder.mBleModel.setText(beauticianBleItemObjectList.get(position).getModel());
            viewHolder.mBleAddress.setText(beauticianBleItemObjectList.get(position).getUuid() + "");
            // An empty uuid means the device is unbound, so binding is offered. Otherwise the
            // button reads as bound and is disabled.
            if (StringUtils.isEmpty(beauticianBleItemObjectList.get(position).getUuid())) {
                viewHolder.mBindBtn.setText("绑定");
                viewHolder.mBindBtn.setEnabled(true);
            } else {
                viewHolder.mBindBtn.setText("已绑定");
                viewHolder.mBindBtn.setEnabled(false);
            }
            // A new listener is set on every call, so a recycled button opens the screen for the
            // row it now shows.
            viewHolder.mBindBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(activity, BeauticianBindBleActivity_.class);
                    // The bind screen gets this row's deviceId and model as extras.
                    mIntent.putExtra("deviceId", beauticianBleItemObjectList.get(position).getDeviceId());
                    mIntent.putExtra("model", beauticianBleItemObjectList.get(position).getModel());
                    startNewActivity(mIntent);
                }
            });
            return convertView;
        }
    }
}
