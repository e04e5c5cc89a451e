/*
 * Lets the beautician view and change which service time slots they accept, shown as a grid with
 * four slots per day. onCreate fills sixteen placeholder slots. Each onResume calls onRefresh,
 * which fetches the server's state and rebuilds, in place, the same list the grid adapter holds,
 * so notifyDataSetChanged in onFinish redraws it. Edit sets mIsEdit to show checkboxes, ticking a
 * box flips isSelected on the shared entry, and Save turns the selected indices into day/type
 * pairs and posts them. Back navigation and a successful save both return RESULT_REQUEST_TIME with
 * isSet, which tells the caller whether a save succeeded.
 */
package com.zaldemex.beautician.ui.home.beautician_info;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ServiceTime;
import com.zaldemex.beautician.model.ServiceTimeModify;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.view.AutoGridView;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：设置美容师服务时间
 */
@EActivity(R.layout.ui_beautician_time_set)
public class BeauticianTimeSetActivity extends RefreshBaseActivity {

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mEdit;
    @ViewById
    LinearLayout mRootLayout;
    @ViewById
    AutoGridView mGridView;
    @ViewById
    Button mSaveBtn;

    /**
     * Built in init over serviceTimeList itself, so it always draws whatever that list currently
     * holds.
     */
    private ServiceTimeAdapter mAdapter;
    /**
     * Shared slot list: entry i belongs to day index i/4 and slot i%4, isFull "1" marks a locked
     * slot, and isSelected marks a slot the beautician offers. It is cleared and refilled rather
     * than reassigned so the adapter's reference stays valid.
     */
    private List<ServiceTime> serviceTimeList = new ArrayList<>();

    public static final int RESULT_REQUEST_TIME = 1008;

    /**
     * Rebuilt from the selected entries on every save.
     */
    private List<ServiceTimeModify> serviceTimeModifyArrayList = new ArrayList<>();
    /**
     * Raw per-slot codes from the last successful fetch, in list order.
     */
    private  List<String> isSelect = new ArrayList<>();
    /**
     * JSON array text of the selected slots, posted as the "time" parameter; it stays empty when
     * nothing is selected.
     */
    private String time = "";
    /**
     * Becomes true only after a successful save, and is returned to the caller in the result
     * intent.
     */
    protected boolean isSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder slots shown until the fetch finishes; the label comes from getData(i/4), so
        // entries 0-3 share day 0's label and entries 4-7 share day 1's.
        for (int i = 0; i < 16; i++) {
            ServiceTime mServiceTime = new ServiceTime();
            mServiceTime.setIsFull("2");
            mServiceTime.setIsSelected(false);
            mServiceTime.setTime(StringUtils.getData((i/4)));
            serviceTimeList.add(mServiceTime);
        }
        // Locks today's slots by the current hour; at hour 14, for example, entries 0 and 1 lock
        // (14 > 10, 14 > 13) while entries 2 and 3 stay open. Only the first four entries are ever
        // touched.
        int hour = StringUtils.getHour();
        if(hour > 10){
            serviceTimeList.get(0).setIsFull("1");
        }
        if(hour > 13){
            serviceTimeList.get(1).setIsFull("1");
        }
        if(hour > 16){
            serviceTimeList.get(2).setIsFull("1");
        }
        if(hour > 20){
            serviceTimeList.get(3).setIsFull("1");
        }
    }

    /**
     * Runs after view injection, so the grid and buttons are non-null here; the adapter binds to
     * the list onCreate already filled.
     */
    @AfterViews
    protected void init() {
        initRefreshLayout();
        mAdapter = new ServiceTimeAdapter(serviceTimeList);
        mGridView.setAdapter(mAdapter);
        mBack.setOnClickListener(onClickBack);
        mEdit.setOnClickListener(onClickEdit);
        mSaveBtn.setOnClickListener(onClickSave);
    }

    @Override
    public void onBackPressed() {
        // Sends the same result as the on-screen back button, so the caller gets isSet however the
        // screen is left.
        Intent Intent = new Intent();
        Intent.putExtra("isSet", isSet);
        BeauticianTimeSetActivity.this.setResult(RESULT_REQUEST_TIME, Intent);
        super.onBackPressed();
        BeauticianTimeSetActivity.this.finish();
    }

    @Override
    public void onResume(){
        // Fetches on every resume; a successful fetch rebuilds the list from the server and leaves
        // edit mode, dropping any unsaved ticks.
        super.onResume();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Marks the screen as refreshed and shows the refresh spinner, which onFinish hides.
        isRefreshed = true;
        openRefresh(true);
        upLoadData();
    }

    private void upLoadData(){
        // The query string comes from getConstant.
        String url = "https://api.salon.example/v2/Beautician/getServiceTime" + getConstant();
        Logger.e("获取美容师四天内的服务时段请求地址:" + url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null,  new AsyncHttpResponseHandler() {
            // Held by the handler so onFinish can pass the server response to showErrorMsg.
            JSONObject jsonObject = null;
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取美容师四天内的服务时段数据："+new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The error field is read as a string and parsed to an int here.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0){
                        // All three lists are cleared in place so the adapter and the save step
                        // see only the new data.
                        serviceTimeList.clear();
                        serviceTimeModifyArrayList.clear();
                        isSelect.clear();
                        // The data value's brackets are stripped before convertStrToArray splits
                        // it into one code per slot.
                        String str =  jsonObject.getString("data").replace("[","").replace("]","");
                        String [] mArray = StringUtils.convertStrToArray(str);
                        for(int i = 0;i < mArray.length;i++){
                            isSelect.add(mArray[i]);
                        }
                        for(int i = 0;i < isSelect.size();i++){
                            String time =  StringUtils.getData(i/4);
                            ServiceTime mServiceTime = new ServiceTime();
                            // Code "0" is an open, unoffered slot, "1" is an open, offered slot,
                            // and any other code is a locked slot that counts as selected.
                            if(isSelect.get(i).equals("0")){
                                mServiceTime.setIsFull("2");
                                mServiceTime.setIsSelected(false);
                            }else{
                                if(isSelect.get(i).equals("1")){
                                    mServiceTime.setIsFull("2");
                                    mServiceTime.setIsSelected(true);
                                }else{
                                    mServiceTime.setIsFull("1");
                                    mServiceTime.setIsSelected(true);
                                }
                            }
                            mServiceTime.setTime(time);
                            serviceTimeList.add(mServiceTime);
                        }

                        // Reapplies the hour locks so that slots already past today stay locked
                        // whatever the server returned.
                        int hour = StringUtils.getHour();
                        if(hour > 10){
                            serviceTimeList.get(0).setIsFull("1");
                        }
                        if(hour > 13){
                            serviceTimeList.get(1).setIsFull("1");
                        }
                        if(hour > 16){
                            serviceTimeList.get(2).setIsFull("1");
                        }
                        if(hour > 20){
                            serviceTimeList.get(3).setIsFull("1");
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is mapped to 1 and reported as a connection failure.
                    Global.errorLog(e);
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                // The library calls onFinish after onSuccess or onFailure, so errorCode is already
                // set here.
                super.onFinish();
                openRefresh(false);
                // Success: shows the grid, redraws it, and leaves edit mode with Save disabled
                // until Edit is pressed again.
                if (errorCode == 0) {
                    mRootLayout.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    mEdit.setVisibility(View.VISIBLE);
                    mIsEdit = false;
                    mSaveBtn.setEnabled(false);
                } else if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    // Any other code is shown from the server response.
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }

    /**
     * 监听返回键
     */
    protected View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same result as onBackPressed, but the activity finishes without the default back
            // handling.
            Intent intent = new Intent();
            intent.putExtra("isSet", isSet);
            BeauticianTimeSetActivity.this.setResult(RESULT_REQUEST_TIME, intent);
            BeauticianTimeSetActivity.this.finish();
        }
    };

    /**
     * Edit-mode flag read in getView to show the checkboxes; onClickEdit sets it, and a successful
     * fetch or save clears it.
     */
    private Boolean mIsEdit = false;
    /**
     * 监听编辑
     */
    protected View.OnClickListener onClickEdit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Notifying the adapter redraws every visible row with its checkbox shown, and Save
            // becomes usable.
            mEdit.setVisibility(View.INVISIBLE);
            mIsEdit = true;
            mAdapter.notifyDataSetChanged();
            mSaveBtn.setEnabled(true);
        }
    };

    /**
     * 监听保存
     */
    protected View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startSubmitData();
        }
    };

    /**
     * 提交数据
     */
    private void startSubmitData(){
        // The progress bar stays up until the post's onFinish hides it.
        showProgressBar(true, "正在设置服务时间");
        time = "";
        serviceTimeModifyArrayList.clear();
        // Maps each selected index to a day and a slot type from 1 to 4; for i = 6 that is day
        // index 1 and type 3 (6 % 4 + 1). Locked entries go in too when isSelected is set, since
        // only isSelected is tested.
        for(int i = 0;i < serviceTimeList.size();i++){
            if(serviceTimeList.get(i).getIsSelected() ){
                ServiceTimeModify mServiceTimeModify = new ServiceTimeModify();
                int index = i/4;
                int type = i%4+1;
                mServiceTimeModify.setDay(StringUtils.getDataAndYear(index));
                mServiceTimeModify.setType(type+"");
                serviceTimeModifyArrayList.add(mServiceTimeModify);
            }
        }
        // Builds the array by concatenation, with a comma after every object except the last, e.g.
        // two selections give [{"day":"<day>","type":1},{"day":"<day>","type":3}], with the day
        // string taken from getDataAndYear.
        if(serviceTimeModifyArrayList.size() > 0){
            for(int i = 0;i < serviceTimeModifyArrayList.size();i++){
                if(i == serviceTimeModifyArrayList.size()-1 ){
                    time = time+"{\"day\":\""+serviceTimeModifyArrayList.get(i).getDay()+"\",\"type\":"+serviceTimeModifyArrayList.get(i).getType()+"}";
                }else {
                    time = time+"{\"day\":\""+serviceTimeModifyArrayList.get(i).getDay()+"\",\"type\":"+serviceTimeModifyArrayList.get(i).getType()+"},";
                }

            }
            // Only a non-empty selection gets brackets; with nothing selected the posted time is
            // the empty string.
            time = "["+time+"]";
        }
        Logger.e("time===>"+time);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Common client parameters from Global, plus the uid and key fields the activity inherits.
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", Global.screenRate(activity)+"");
        params.put("app_type", "3");
        params.put("uid", uid);
        params.put("key", key);
        params.put("time",time);
        client.post("https://api.salon.example/v2/Info/time", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("设置美容师服务时间的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // Here error is read directly as an int, unlike the fetch, which parses a
                    // string.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        // msg is read only when the server reports an error.
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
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
                // 1 again stands for a network or parse failure.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("设置成功");
                    mEdit.setVisibility(View.VISIBLE);
                    mIsEdit = false;
                    mAdapter.notifyDataSetChanged();
                    mSaveBtn.setEnabled(false);
                    // isSet is set before the result is built, so a successful save returns true
                    // and closes the screen at once.
                    isSet = true;
                    Intent Intent = new Intent();
                    Intent.putExtra("isSet", isSet);
                    BeauticianTimeSetActivity.this.setResult(RESULT_REQUEST_TIME, Intent);
                    BeauticianTimeSetActivity.this.finish();

                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }

    public class ServiceTimeAdapter extends BaseAdapter {

        /**
         * The constructor replaces this empty list with the activity's own list, so both share one
         * instance.
         */
        private List<ServiceTime> serviceTimeList = new ArrayList<>();

        public ServiceTimeAdapter(List<ServiceTime> list) {
            serviceTimeList = list;
        }

        @Override
        public int getCount() {
            return serviceTimeList.size();
        }

        /**
         * getItem and getItemId are placeholders; getView reads the list directly by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row's cached child views from its tag and inflates only when no
            // row is supplied.
            ViewHolder holder;
            if (convertView == null) {
                convertView = BaseActivity.activity.getLayoutInflater().inflate(R.layout.ui_adapter_service_time_set, parent, false);
                holder = new ViewHolder();
                holder.mLayout = (RelativeLayout) convertView.findViewById(R.id.mLayout);
                holder.mTime = (TextView) convertView.findViewById(R.id.mTime);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.mCheckBox);
                holder.mLock = (ImageView) convertView.findViewById(R.id.mLock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mTime.setText(serviceTimeList.get(position).getTime());
            // INVISIBLE keeps the checkbox's space, so rows keep the same layout in and out of
            // edit mode.
            if(mIsEdit){
                holder.mCheckBox.setVisibility(View.VISIBLE);
            }else {
                holder.mCheckBox.setVisibility(View.INVISIBLE);
            }

            // Every view property is set in each branch because a recycled row still carries the
            // previous row's state.
            if(serviceTimeList.get(position).getIsSelected()){
                holder.mLayout.setBackgroundColor(Color.parseColor("#fff9f6d8"));
                holder.mCheckBox.setChecked(true);
                // A locked slot shows the lock icon and its checkbox cannot be toggled, whether or
                // not it is selected.
                if(serviceTimeList.get(position).getIsFull().equals("1")){
                    holder.mLock.setVisibility(View.VISIBLE);
                    holder.mCheckBox.setEnabled(false);
                    holder.mCheckBox.setClickable(false);
                }else {
                    holder.mLock.setVisibility(View.INVISIBLE);
                    holder.mCheckBox.setEnabled(true);
                    holder.mCheckBox.setClickable(true);
                }
            }else {
                holder.mLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
                holder.mCheckBox.setChecked(false);
                if(serviceTimeList.get(position).getIsFull().equals("1")){
                    holder.mLock.setVisibility(View.VISIBLE);
                    holder.mCheckBox.setEnabled(false);
                    holder.mCheckBox.setClickable(false);
                }else {
                    holder.mLock.setVisibility(View.INVISIBLE);
                    holder.mCheckBox.setEnabled(true);
                    holder.mCheckBox.setClickable(true);
                }
            }

            // A new listener is bound on every call with the current holder and position, so a
            // recycled checkbox writes to the row it now shows. The CheckBox has already toggled
            // when onClick fires, so isChecked gives the new state, and the shared entry that
            // startSubmitData reads is updated to match.
            holder.mCheckBox.setOnClickListener(new mClickListener(holder, position) {
                @Override
                void click(ViewHolder holder, View v, int position) {
                    if(holder.mCheckBox.isChecked()){
                        holder.mLayout.setBackgroundColor(Color.parseColor("#fff9f6d8"));
                        serviceTimeList.get(position).setIsSelected(true);
                    }else {
                        holder.mLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
                        serviceTimeList.get(position).setIsSelected(false);
                    }
                }
            });

            return convertView;
        }

        /**
         * Carries the holder and position of the row being bound into click.
         */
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

        /**
         * Child views of one row, cached in the row's tag so findViewById runs only on inflation.
         */
        class ViewHolder {
            TextView mTime;
            RelativeLayout mLayout;
            CheckBox mCheckBox;
            ImageView mLock;
        }
    }
}
