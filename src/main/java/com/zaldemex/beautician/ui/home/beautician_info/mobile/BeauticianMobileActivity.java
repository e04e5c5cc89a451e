/*
 * Shows the beautician's phone numbers as a single-choice list and saves the chosen one to the
 * server. onCreate builds the rows with the number passed in as "mCurrentMobile" first and
 * selected, followed by the other numbers from the local cache; numbers returned by the add screen
 * are appended unselected. Tapping a row moves the selection and updates mCurrentMobile, and the
 * footer save button posts that number. On success the list is written back to the cache and the
 * chosen number is returned with result code 1002, while leaving by back returns the number
 * originally passed in.
 */
package com.zaldemex.beautician.ui.home.beautician_info.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.home.beautician_info.mobile.bean.MobileNumber;
import com.zaldemex.beautician.ui.home.beautician_info.mobile.bean.MobileNumberList;
import com.zaldemex.beautician.ui.view.DialogFactory;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美容师手机号码列表
 */

@EActivity(R.layout.ui_beautician_mobile)
public class BeauticianMobileActivity extends BaseStatusBarActivity {
    @ViewById
    ImageView mBack;

    @ViewById
    ImageView mAddMobile;
    @ViewById
    ListView listView;

    /**
     * Must equal the result code the add screen sets, since onActivityResult acts only on this
     * value.
     */
    public static final int RESULT_REQUEST_ADD_MOBILE = 1000;
    public static final int RESULT_REQUEST_SERVICE_MOBILE = 1002;
    private View mFooterLayout;
    private Button mSaveBtn;
    /**
     * Stops the header and footer from being added a second time if initListViewFooter runs again.
     */
    private Boolean mIsInitFooter = false;
    private BeauticianMobileAdapter mAdapter;
    private ArrayList<MobileNumber> mobileNumberArrayList = new ArrayList<MobileNumber>();
    private View mHeadViewLayout;
    /**
     * The number the screen opened with; back navigation returns this unchanged and discards any
     * selection made here.
     */
    private String mIntentMobile = "";
    /**
     * The number chosen in the list, changed by row taps and sent by the save request.
     */
    private String mCurrentMobile = "";
    private Dialog mDialog = null;
    /**
     * Starts empty and is replaced by the cached list when one exists, so without a cache the
     * filter loop below runs zero times.
     */
    private MobileNumberList mobileNumberList = new MobileNumberList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appContext.isReadDataCache(Constants.getBeauticianTel(uid))) {
            mobileNumberList = (MobileNumberList) appContext
                    .readObject(Constants.getBeauticianTel(uid));
        }

        mIntentMobile = getIntent().getStringExtra("mCurrentMobile");
        mCurrentMobile = mIntentMobile;
        //一定要显示mIntentMobile
        MobileNumber mobileNumber = new MobileNumber();
        mobileNumber.setIsSelect(true);
        mobileNumber.setMobileNumber(mCurrentMobile);
        // Row 0 is the current number and is selected; every later row starts unselected, so
        // exactly one row is selected at start.
        mobileNumberArrayList.add(mobileNumber);
        //过滤list
        for (int i = 0; i < mobileNumberList.getMobileNumberList().size(); i++) {
            // Skipping the cached copy of the current number keeps it from appearing twice; with
            // current "A" and cache ["B","A","C"] the rows become A (selected), B, C.
            if (!mobileNumberList.getMobileNumberList().get(i).getMobileNumber().equals(mIntentMobile)) {
                MobileNumber otherMobileNumber = new MobileNumber();
                otherMobileNumber.setIsSelect(false);
                otherMobileNumber.setMobileNumber(mobileNumberList.getMobileNumberList().get(i).getMobileNumber());
                mobileNumberArrayList.add(otherMobileNumber);

            }
        }
    }

    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        mAddMobile.setOnClickListener(onClickAdd);
        initView();
    }

    private void initView() {
        // The adapter is given this same list object, so rows appended in onActivityResult show up
        // after notifyDataSetChanged.
        mAdapter = new BeauticianMobileAdapter(activity, mobileNumberArrayList);
        initListViewFooter();
        listView.setAdapter(mAdapter);
    }

    /**
     * 初始化ListView尾部
     */
    private void initListViewFooter() {
        if (!mIsInitFooter) {
            mFooterLayout = getLayoutInflater().inflate(R.layout.ui_beautician_mobile_list_footer, null);
            mSaveBtn = (Button) mFooterLayout.findViewById(R.id.mSaveBtn);
            // Header and footer are added before setAdapter, which older ListView versions
            // require.
            listView.addFooterView(mFooterLayout);
            mHeadViewLayout = getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
            listView.addHeaderView(mHeadViewLayout);
            mIsInitFooter = true;
            mSaveBtn.setOnClickListener(onClickSave);
        }
    }

    protected View.OnClickListener onClickAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(activity, BeauticianAddMobileActivity_.class);
            startActivityForResult(mIntent, RESULT_REQUEST_ADD_MOBILE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled result arrives without data
        if (data == null) {
            return;
        }
        Logger.e("mUserMobileMobile===>" + data.getStringExtra("mUserMobileMobile"));
        if (resultCode == RESULT_REQUEST_ADD_MOBILE) {
            Bundle mBundle = data.getExtras();
            // An empty value means the add screen rejected the input, so nothing is added.
            if (!mBundle.getString("mUserMobileMobile").isEmpty()) {
                Boolean mIsAgain = false;
                // Scans the whole list so a number already present, selected or not, is not added
                // again; the redraw below still runs in that case.
                for (int i = 0; i < mobileNumberArrayList.size(); i++) {
                    if (mBundle.getString("mUserMobileMobile").equals(mobileNumberArrayList.get(i).getMobileNumber())) {
                        mIsAgain = true;
                    }
                }

                if (!mIsAgain) {
                    MobileNumber mobileNumber = new MobileNumber();
                    mobileNumber.setIsSelect(false);
                    mobileNumber.setMobileNumber(mBundle.getString("mUserMobileMobile"));
                    mobileNumberArrayList.add(mobileNumber);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }


    protected View.OnClickListener onClickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            mIntent.putExtra("mCurrentMobile", mIntentMobile);
            setResult(RESULT_REQUEST_SERVICE_MOBILE, mIntent);
            finish();
        }
    };


    protected View.OnClickListener onClickSave = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showProgressBar(true, "正在保存");
            startSave();
        }
    };

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        mIntent.putExtra("mCurrentMobile", mIntentMobile);
        setResult(RESULT_REQUEST_SERVICE_MOBILE, mIntent);
        // setResult comes before super.onBackPressed, which finishes the activity; a result set
        // afterwards would not reach the caller.
        super.onBackPressed();
        finish();
    }


    /**
     * Draws each MobileNumber row with a check mark on the selected one and a divider under every
     * row except the last. It shares the activity's list and tracks the selected index in
     * mLastPosition, which getView refreshes whenever it binds the selected row.
     */
    public class BeauticianMobileAdapter extends BaseAdapter {
        private ArrayList<MobileNumber> mobileNumberArrayList = new ArrayList<MobileNumber>();
        private Activity activity;
        private LayoutInflater mLayoutInflater;
        /**
         * Index of the selected row; it starts at 0, which matches the activity placing its
         * selected number first.
         */
        private int mLastPosition = 0;
        private ViewHolder viewHolder;

        public BeauticianMobileAdapter(Activity activity, ArrayList<MobileNumber> mobileNumberArrayList) {
            this.mobileNumberArrayList = mobileNumberArrayList;
            this.activity = activity;
            this.mLayoutInflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mobileNumberArrayList.size();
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

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.ui_adapter_beautician_mobile, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mMobileLayout = (LinearLayout) convertView.findViewById(R.id.mMobileLayout);
                viewHolder.mUserMobile = (TextView) convertView.findViewById(R.id.mUserMobile);
                viewHolder.mIsSelectImg = (ImageView) convertView.findViewById(R.id.mIsSelectImg);
                viewHolder.mLine = convertView.findViewById(R.id.mLine);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (mobileNumberArrayList.get(position).getIsSelect()) {
                viewHolder.mIsSelectImg.setVisibility(View.VISIBLE);
                // Keeps mLastPosition in step with the list so a later click can clear the
                // previous selection's flag.
                mLastPosition = position;
            } else {
                viewHolder.mIsSelectImg.setVisibility(View.INVISIBLE);
            }

            viewHolder.mUserMobile.setText(mobileNumberArrayList.get(position).getMobileNumber());

            // Hides the divider under the last row only; with three rows, row 2 hides it and rows
            // 0 and 1 show it.
            if (position == mobileNumberArrayList.size() - 1) {
                viewHolder.mLine.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.mLine.setVisibility(View.VISIBLE);
            }

            // A new listener is bound on each getView call, capturing this row's holder and
            // position so a reused view acts on the row it now shows.
            viewHolder.mMobileLayout.setOnClickListener(new mClickListener(viewHolder, position) {
                @Override
                void click(ViewHolder holder, View v, int pos) {
                    // Tapping the already selected row does nothing. Otherwise the old row's flag
                    // is cleared, the tapped row's flag is set and mCurrentMobile is updated, and
                    // notifyDataSetChanged then redraws every row so the old check mark
                    // disappears. Example: with the selection at 0, tapping row 2 sets
                    // mLastPosition to 2 and mCurrentMobile to row 2's number.
                    if (mLastPosition != pos) {
                        holder.mIsSelectImg.setVisibility(View.VISIBLE);
                        mobileNumberArrayList.get(mLastPosition).setIsSelect(false);
                        mLastPosition = pos;
                        mobileNumberArrayList.get(mLastPosition).setIsSelect(true);
                        mCurrentMobile = mobileNumberArrayList.get(mLastPosition).getMobileNumber();
                        notifyDataSetChanged();
                    }
                }
            });


            return convertView;
        }

        abstract class mClickListener implements View.OnClickListener {
            int position;
            ViewHolder holder;

            public mClickListener(ViewHolder holder, int position) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                click(holder, v, position);
            }

            abstract void click(ViewHolder holder, View v, int position);
        }

        class ViewHolder {
            LinearLayout mMobileLayout;
            TextView mUserMobile;
            ImageView mIsSelectImg;
            View mLine;
        }
    }

    public void showRequestDialog() {
        // Dismisses any dialog already showing first, so mDialog holds at most one.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = DialogFactory.createMobileExchangeRequestDialog(this);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void closeRequestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 请求接口
     */
    private void startSave() {
        // Sends the chosen number along with client and session fields. The outcome is decided in
        // onFinish from errorCode, which onSuccess or onFailure sets before it runs.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        params.put("uid", uid);
        params.put("key", key);
        params.put("app_type", "3");
        params.put("mobile", mCurrentMobile);
        params.put("verify", "");
        client.post("https://api.beautyservice.example/v2/Info/mobile", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                Logger.e("修改手机号接口的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The response's "error" field decides the outcome: 0 means success, and any
                    // other value reads "msg" for display, so {"error":2,"msg":"x"} shows x.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // Unparseable JSON is treated the same as a connection failure.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Any HTTP failure sets the same code as a parse error, so both show the
                // connection-failure toast.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                // A server response with error 1 also lands here and shows the connection-failure
                // toast instead of its msg.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("修改成功");
                    // The saved list keeps the new selection flags, but onCreate still rebuilds
                    // the selection from the intent number on the next visit.
                    mobileNumberList.setMobileNumberList(mobileNumberArrayList);
                    appContext.saveObject(mobileNumberList, Constants.getBeauticianTel(uid));
                    showRequestDialog();
                    // After 500 ms the dialog closes and the newly chosen number is returned with
                    // code 1002, unlike back navigation, which returns the original number.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeRequestDialog();
                            Intent mIntent = new Intent();
                            mIntent.putExtra("mCurrentMobile", mCurrentMobile);
                            setResult(RESULT_REQUEST_SERVICE_MOBILE, mIntent);
                            finish();
                        }

                    }, 500);
                } else {
                    showBottomToast(msg);
                }
            }
        });
    }

}
