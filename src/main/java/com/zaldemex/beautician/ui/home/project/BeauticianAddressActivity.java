/*
 * Shows the user's delivery addresses from the server in a swipe-to-delete list, lets the user
 * tick one, and returns the chosen address id to the calling screen. onResume calls onRefresh,
 * which calls upLoadData; the response refills addressList, a list the adapter shares by
 * reference. onFinish then switches between the list and the empty view. While binding rows, the
 * adapter records the id of the row whose isDefault is "1" in mCurrentSelectAddressId, and
 * upDataSaveBtn uses that id to enable the confirm button. Confirm returns isSet true with the id,
 * and both back paths return isSet false with an empty id. Deleting posts the id, removes the row
 * locally and then reloads.
 */
package com.zaldemex.beautician.ui.home.project;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.project.bean.Address;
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
 * 美容师收货地址
 */
@EActivity(R.layout.ui_beautician_address)
public class BeauticianAddressActivity extends RefreshBaseActivity {

    @ViewById
    ImageView mBack,mAdd;
    @ViewById
    FrameLayout mFrameLayout;
    @ViewById
    SwipeMenuListView listView;
    @ViewById
    LinearLayout mNullDataView;
    @ViewById
    Button mAddBtn;
    private BeauticianAddressAdapter beauticianAddressAdapter;
    private Button mSaveBtn;
    private View mFooterLayout;
    /**
     * One list instance is shared with the adapter, so parseBeauticianAddress clears and refills
     * it rather than replacing it, and notifyDataSetChanged then shows the new contents.
     */
    private List<Address> addressList = new ArrayList<Address>();
    private View mHeadViewLayout;
    /**
     * Used as the result code given to setResult on every exit path.
     */
    protected final int REQUEST_CODE_ADD_ADDRESS = 10000;
    /**
     * Id of the ticked address, or empty when none is ticked; while it is empty, upDataSaveBtn
     * keeps the confirm button disabled.
     */
    private String mCurrentSelectAddressId = "";

    @AfterViews
    protected void init() {
        initRefreshLayout();
        initListViewFooter();
    }

    private void initListViewFooter() {
        // The footer holds the confirm button and stays hidden until a load returns at least one
        // address.
        mFooterLayout = getLayoutInflater().inflate(R.layout.ui_beautician_mobile_list_footer, null);
        mSaveBtn = (Button) mFooterLayout.findViewById(R.id.mSaveBtn);
        mSaveBtn.setText("确认申请");
        listView.addFooterView(mFooterLayout);
        // The header and footer are added before setAdapter, which older ListView versions require
        // for addHeaderView.
        mHeadViewLayout = getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
        listView.addHeaderView(mHeadViewLayout);
        mSaveBtn.setOnClickListener(onClickSave);
        // INVISIBLE keeps the footer's space, while the empty-data branch in onFinish later uses
        // GONE to drop it.
        mFooterLayout.setVisibility(View.INVISIBLE);
        mBack.setOnClickListener(onClickBack);
        // Both add controls open the same add-address screen.
        mAdd.setOnClickListener(onClickAdd);

        mAddBtn.setOnClickListener(onClickAdd);

        beauticianAddressAdapter = new BeauticianAddressAdapter(addressList);
        listView.setAdapter(beauticianAddressAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The creator is called for each row's swipe menu and gives it a single delete
                // item, so the index in onMenuItemClick is always 0.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE4,0x41, 0x5E)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                //set a icon
				deleteItem.setIcon(R.mipmap.icon_adapter_my_address_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The progress bar shown here is hidden in deleteAddress's onFinish, whatever the
                // outcome.
                showProgressBar(true, "正在删除");
                deleteAddress(position);
                // Returning false lets the library close the swipe menu after the tap.
                return false;
            }
        });

        // Empty callbacks; swipes need no extra handling.
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // Empty callbacks; opening or closing a menu changes no state.
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {

            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });
    }

    private int dp2px(float dp) {
        // Multiplies dp by the display density and truncates: 90 dp at density 2.75 gives 247.5,
        // stored as 247 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected View.OnClickListener onClickSave = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Confirm is only reachable while the footer is visible and is enabled only when an id
            // is set, so isSet true normally comes with a non-empty id.
            Intent mIntent = new Intent();
            mIntent.putExtra("isSet",true);
            mIntent.putExtra("mCurrentSelectAddressId",mCurrentSelectAddressId);
            setResult(REQUEST_CODE_ADD_ADDRESS,mIntent);
            finish();
        }
    };

    protected View.OnClickListener onClickAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // No result is awaited; the new address appears because onResume reloads the list on
            // return.
            startNewActivity(new Intent(activity, BeauticianAddAddressActivity_.class));
        }
    };

    protected View.OnClickListener onClickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back returns isSet false and an empty id, which tells the caller nothing was chosen.
            Intent mIntent = new Intent();
            mIntent.putExtra("isSet",false);
            mIntent.putExtra("mCurrentSelectAddressId", "");
            setResult(REQUEST_CODE_ADD_ADDRESS,mIntent);
            finish();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up addresses added on the add-address screen.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The refresh indicator turned on here is turned off in onFinish after success or failure.
        openRefresh(true);
        upLoadData();
    }

    /**
     * 加载网络数据
     */
    private void upLoadData() {
        // The string returned by getConstant is appended directly to the URL as its query part.
        String requestUrl = "https://service.example/v2/Address/getUserAddressList" + getConstant();
        Logger.e("获取收货地址请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {

            // A handler-local response object, kept for showErrorMsg in onFinish; it stays null if
            // the body never parsed.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取收货地址的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // Here "error" is read as text and converted to int; only code 0 replaces the
                    // list.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        parseBeauticianAddress(jsonObject);
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed body is reported the same way as a connection failure (code 1).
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
                super.onFinish();
                openRefresh(false);
                if (errorCode == 0) {
                    beauticianAddressAdapter.notifyDataSetChanged();
                    Logger.e("size------>"+addressList.size());
                    // A non-empty list shows the list and the confirm footer; an empty one shows
                    // mNullDataView and removes both.
                    if(addressList.size() > 0){
                        listView.setVisibility(View.VISIBLE);
                        mNullDataView.setVisibility(View.GONE);
                        mFooterLayout.setVisibility(View.VISIBLE);
                    }else{
                        Logger.e("-------------2");
                        mNullDataView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        mFooterLayout.setVisibility(View.GONE);
                    }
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

    private void parseBeauticianAddress(JSONObject json) throws JSONException {
        // Clearing first stops repeated refreshes from duplicating rows; if a later entry lacks a
        // key, the JSONException leaves only the entries parsed before it.
        addressList.clear();
        JSONArray addressJSONArray = json.getJSONArray("addressList");
        for (int i = 0; i < addressJSONArray.length(); i++) {
            JSONObject data = addressJSONArray.getJSONObject(i);
            Address address = new Address();
            address.setAddressId(data.getString("addressId"));
            address.setUserName(data.getString("userName"));
            address.setCode(data.getString("code"));
            address.setArea(data.getString("area"));
            address.setAddress(data.getString("address"));
            address.setContactWay(data.getString("contactWay"));
            // "1" marks the ticked address; the adapter writes "2" for unticked ones.
            address.setIsDefault(data.getString("isDefault"));
            addressList.add(address);
        }
    }

    /**
     * Binds each address row and keeps at most one row ticked by rewriting isDefault in the shared
     * list.
     */
    public class BeauticianAddressAdapter extends BaseAdapter {

        /**
         * Position of the row last known to be ticked, or -1 when none is known; it is reset to -1
         * after a delete.
         */
        private int mLastSelectPostion = -1;
        /**
         * The constructor replaces this with the activity's list, so both refer to the same data.
         */
        private List<Address> addressList = new ArrayList<Address>();

        public BeauticianAddressAdapter(List<Address> addressList) {
            this.addressList = addressList;
        }

        @Override
        public int getCount() {
            return addressList.size();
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
            ViewHolder viewHolder = null;
            // A new row view is inflated only when none is recycled, and its child views are
            // cached in the tag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_address, null);
                viewHolder = new ViewHolder();
                viewHolder.addressLayout = (FrameLayout) convertView.findViewById(R.id.addressLayout);
                viewHolder.mUserName = (TextView) convertView.findViewById(R.id.mUserName);
                viewHolder.mAddress = (TextView) convertView.findViewById(R.id.mAddress);
                viewHolder.mUserMobile = (TextView) convertView.findViewById(R.id.mUserMobile);
                viewHolder.mIsSelect = (CheckBox) convertView.findViewById(R.id.mIsSelect);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A row bound with isDefault "1" is both checked and recorded as the current
            // selection, so the selected id is rebuilt from the data whenever rows are drawn.
            if (addressList.get(position).getIsDefault().equals("1")) {
                viewHolder.mIsSelect.setChecked(true);
                mLastSelectPostion = position;
                mCurrentSelectAddressId = addressList.get(mLastSelectPostion).getAddressId();
            } else {
                viewHolder.mIsSelect.setChecked(false);

            }
            viewHolder.mUserName.setText(addressList.get(position).getUserName());
            viewHolder.mAddress.setText(addressList.get(position).getArea() + "-" + addressList.get(position).getAddress());
            viewHolder.mUserMobile.setText(addressList.get(position).getContactWay());
            // Runs on every bind, so the confirm button follows the selection recorded just above.
            upDataSaveBtn();

            // A new listener is set on each bind, so a recycled row always carries the position it
            // now shows.
            viewHolder.mIsSelect.setOnClickListener(new mClickListener(viewHolder, position) {
                @Override
                void click(ViewHolder h, View v, int p) {
                    // The CheckBox has already toggled before onClick runs, so isChecked is the
                    // new state. Example: row 0 ticked, user ticks row 2: row 0 becomes "2", row 2
                    // becomes "1", mLastSelectPostion becomes 2, and the redraw unchecks row 0.
                    if (h.mIsSelect.isChecked()) {
                        if (mLastSelectPostion == -1) {
                            addressList.get(p).setIsDefault("1");
                        } else {
                            addressList.get(mLastSelectPostion).setIsDefault("2");
                            addressList.get(p).setIsDefault("1");
                        }
                        mLastSelectPostion = p;
                        mCurrentSelectAddressId = addressList.get(mLastSelectPostion).getAddressId();
                        notifyDataSetChanged();
                    } else {
                        // Unticking only updates the data and the id; the box already shows
                        // unchecked, so no redraw is needed.
                        addressList.get(p).setIsDefault("2");
                        mCurrentSelectAddressId = "";
                        upDataSaveBtn();
                    }

                }
            });
            return convertView;
        }

        class ViewHolder {
            FrameLayout addressLayout;
            TextView mUserName, mAddress, mUserMobile;
            CheckBox mIsSelect;
        }

        /**
         * Stores the holder and position at construction and passes them to click when the view is
         * tapped.
         */
        abstract class mClickListener implements View.OnClickListener {

            ViewHolder holder;
            int position;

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
    }

    protected void upDataSaveBtn() {
        // The confirm button is enabled only while an address id is selected.
        if (mCurrentSelectAddressId.isEmpty()) {
            mSaveBtn.setEnabled(false);
        } else {
            mSaveBtn.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the same result as the back icon before the system back handling runs.
        Intent mIntent = new Intent();
        mIntent.putExtra("isSet", false);
        mIntent.putExtra("mCurrentSelectAddressId", "");
        setResult(REQUEST_CODE_ADD_ADDRESS,mIntent);
        super.onBackPressed();
        finish();
    }

    private void deleteAddress(int p) {
        // The Address object is captured so that onFinish removes it by object rather than by a
        // position that may have shifted by then.
        final Address address = addressList.get(p);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Sends the common client fields, the uid and key credentials, and the id of the address
        // to delete.
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        params.put("app_type", "3");
        params.put("uid", uid);
        params.put("key", key);
        params.put("addressId", addressList.get(p).getAddressId());

        asyncHttpClient.post("https://service.example/v2/Address/delete", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("删除地址的数据：" + new String(responseBody));
                try {
                    // These writes go to the activity's jsonObject, errorCode and msg fields,
                    // which onFinish reads.
                    jsonObject = new JSONObject(new String(responseBody));
                    // Unlike the list load, "error" is read directly as an int here.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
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
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("删除成功");
                    // The row is removed locally for immediate feedback, and the onRefresh below
                    // then reloads the list from the server.
                    addressList.remove(address);
                    // 删除后原来的选中位置不再可靠，由重新绑定的选中行重新记下
                    beauticianAddressAdapter.mLastSelectPostion = -1;
                    // If the deleted address was the selected one, the id is cleared so that
                    // confirm cannot return a removed address.
                    if (address.getAddressId().equals(mCurrentSelectAddressId)) {
                        mCurrentSelectAddressId = "";
                        upDataSaveBtn();
                    }
                    beauticianAddressAdapter.notifyDataSetChanged();
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
                // The list is reloaded after every outcome, including failures.
                onRefresh();
            }
        });
    }
}
