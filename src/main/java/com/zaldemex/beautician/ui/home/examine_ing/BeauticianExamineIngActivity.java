/*
 * Shows a beautician's profile while it is under review, and lets the user phone a service number
 * from an overlay. Each resume calls onRefresh, which fetches the profile over HTTP. The response
 * handler records an error code and, on success, stores the parsed profile in the app cache. In
 * onFinish it reports the outcome and then calls setView. The screen is always drawn from the
 * cache rather than from the response, so a failed request still shows the last saved profile, and
 * mRootView stays invisible until setUserView has bound the cached fields and the image gallery
 * built from the grant list.
 */
package com.zaldemex.beautician.ui.home.examine_ing;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianInfo;
import com.zaldemex.beautician.model.BeauticianInfoCert;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;
import com.zaldemex.beautician.ui.view.FullyLinearLayoutManager;
import com.zaldemex.beautician.util.IDCardValidate;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_examine_ing)
public class BeauticianExamineIngActivity extends RefreshBaseActivity {

    /**
     * Frame animation taken from the phone icon's background in initView; the cast there requires
     * the layout to give mTelImg an AnimationDrawable background.
     */
    protected AnimationDrawable mCallAnim;
    /**
     * Request code passed to requestPermissions for CALL_PHONE; onRequestPermissionsResult in this
     * class hands every result to the superclass unchanged.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    @ViewById
    RecyclerView mRecyclerView;
    @ViewById
    ImageView mTelImg;
    @ViewById
    Button mButtonTel;
    @ViewById
    Button mButtonCancel;
    @ViewById
    LinearLayout mTelLayout;
    @ViewById
    TextView mTelTv;
    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;


    @ViewById
    LinearLayout mRootView;

    @SuppressLint("NewApi")
    protected View.OnClickListener onClickTelImg = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int hasCallPhonePermission = ContextCompat.checkSelfPermission(BaseActivity.activity, android.Manifest.permission.CALL_PHONE);
            // Any result other than PackageManager.PERMISSION_GRANTED counts as not granted, so
            // the call is never placed until the permission exists.
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // When the system would not show a rationale, an explanatory dialog is shown first
                // and the request is made from that dialog's listener; otherwise the request is
                // made at once.
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {
                    showMessageOKCancel(getString(R.string.call_permission),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            });

                } else {
                    requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
                }
                return;
            } else {//执行打电话操作
                // ACTION_CALL dials directly rather than opening the dialer, which is why the
                // permission check above is needed; the number is whatever initView copied from
                // service_tel.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTelTv.getText().toString())));
                mTelLayout.setVisibility(View.GONE);
                // Closing the overlay restores the theme colour behind the status bar: API 19 and
                // 20 tint it through tintManager, while API 21 and later change the window
                // background and keep the status bar transparent so that background shows through.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    tintManager.setStatusBarTintResource(R.color.app_theme_color);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }
    };

    /**
     * Dismisses the overlay; setListener attaches it both to the cancel button and to the overlay
     * layout itself, so a tap on the overlay's background also closes it.
     */
    protected View.OnClickListener onClickTelCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTelLayout.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                tintManager.setStatusBarTintResource(R.color.app_theme_color);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    };

    /**
     * Opens the call overlay and switches the status-bar area to the translucent theme colour to
     * match it; onClickTelCancel and onClickTelImg reverse this with the same version checks.
     */
    protected View.OnClickListener onClickTelButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTelLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                tintManager.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setBackgroundDrawableResource(R.color.app_theme_color_transparent_0_7_5);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty profile so beauticianInfo is non-null before the first response
        // arrives; getCatchData later replaces it with the cached object.
        beauticianInfo = new BeauticianInfo();
    }

    @ViewById
    TextView mUserName, mUserIdCardNo, mUserWorkingLife, mUserServiceMobile, mUserServiceCity;

    @ViewById
    CircleImageView mUserImg;


    private NetGalleryAdapter netGalleryAdapter;

    @AfterViews
    protected void init() {
        initRefreshLayout();
        initView();
        setListener();
    }


    /**
     * Reloading on every resume refreshes the profile after returning from other screens, such as
     * the image pager opened from the gallery.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }


    private void initView() {
        mTitle.setText(getString(R.string.beautician_info_examine));

        // Kept hidden until setUserView fills it; if no cached profile exists it never becomes
        // visible.
        mRootView.setVisibility(View.INVISIBLE);
        mTelTv.setText(service_tel);

        //开始播放动画
        mCallAnim = (AnimationDrawable) mTelImg.getBackground();
        mCallAnim.start();
    }


    private void setListener() {
        mBack.setOnClickListener(onClickBack);
        mButtonTel.setOnClickListener(onClickTelButton);
        mButtonCancel.setOnClickListener(onClickTelCancel);
        mTelLayout.setOnClickListener(onClickTelCancel);
        mTelImg.setOnClickListener(onClickTelImg);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    ///=======================美容师信息===================================================
    private BeauticianInfo beauticianInfo = null;

    /**
     * Shows the refresh indicator and starts the request; the handler's onFinish turns the
     * indicator off again after either success or failure.
     */
    @Override
    public void onRefresh() {
        openRefresh(true);
        upLoadData();
    }

    /**
     * Profile fields copied out of beauticianInfo by getCatchData; status keeps its initial "100"
     * until a cached profile is read.
     */
    private String status = "100", userface, nickname, intro, gender, mobile, idcard, work_years, zone, city;
    private List<String> grant = new ArrayList<>();
    private List<String> photo = new ArrayList<>();
    private List<String> zipcode = new ArrayList<>();
    private List<BeauticianInfoCert> certList = new ArrayList<>();
    private String service_time;
    private String zipcodeStr;

    private void upLoadData() {

        // The suffix returned by getConstant is appended to this base URL, and the request is sent
        // as a GET with no parameters object.
        String requestUrl = "https://api.beauty-service.example/v2/Beautician/info";
        requestUrl = requestUrl + getConstant();
        Logger.e("美容师信息请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            // Held on the handler so onFinish can pass the parsed response to showErrorMsg; it
            // stays null when the request fails or the body cannot be parsed.
            private JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("美容师信息数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // A code of 0 means success; any other value is left in errorCode for onFinish
                    // to report, for example -1 for a parameter check failure.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        beauticianInfo = BeauticianInfo.parseBeauticianInfo(jsonObject.getJSONObject("data"));
                        // Only a successful response replaces the cached profile; error responses
                        // leave the previous cache entry in place.
                        appContext.saveObject(beauticianInfo, Constants.getBeauticianInfoKey(uid));
                    }

                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A body that is not valid JSON is reported like a network failure, code 1.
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
                openRefresh(false);
                // errorCode picks the message: 0 shows none, 1 a connection failure, -1 a
                // parameter error, and any other code is passed with the response to showErrorMsg.
                if (errorCode == 0) {
                    appContext.saveObject(beauticianInfo, Constants.getBeauticianInfoKey(uid));
                } else if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {//参数校验错误
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
                // setView runs after every outcome, so the cached profile is redrawn even when
                // this request failed.
                setView();
            }
        });
    }


    private void setView() {
        getCatchData();
    }

    private void getCatchData() {
        // No cached profile is taken to mean an expired login, so the user is sent back to the
        // login screen (by showErrorMsg already for 1062) and no fields are filled.
        if (appContext.isReadDataCache(Constants.getBeauticianInfoKey(uid))) {
            beauticianInfo = (BeauticianInfo) appContext.readObject(Constants.getBeauticianInfoKey(uid));
            status = beauticianInfo.getStatus();
            userface = beauticianInfo.getUserface();
            nickname = beauticianInfo.getNickname();
            gender = beauticianInfo.getGender();
            mobile = beauticianInfo.getMobile();
            idcard = beauticianInfo.getIdcard();
            work_years = beauticianInfo.getWork_years();
            photo = beauticianInfo.getPhoto();
            grant = beauticianInfo.getGrant();

            zone = beauticianInfo.getZone();


            // An exception from any of these later getters resets all six fields to empty or
            // default values, including any already read inside this block; the fields read above
            // the block are kept.
            try {
                city = beauticianInfo.getCity();
                zipcodeStr = beauticianInfo.getZipcodeStr();
                zipcode = beauticianInfo.getZipcode();
                intro = beauticianInfo.getIntro();
                certList = beauticianInfo.getCertList();
                service_time = beauticianInfo.getService_time();
            } catch (Exception e) {
                city = "";
                zipcodeStr = "";
                zipcode.clear();
                intro = "";
                certList.clear();
                service_time = "2";
            }
            setUserView();
        } else if (errorCode != 1062) {
            showBottomToast(getString(R.string.login_out_of_date));
            toLoginActivity();
        }
    }


    private void setUserView() {
        iconfromNetwork(mUserImg, userface);
        mUserName.setText(nickname);
        // The ID number goes through IDCardValidate.getIdStr before display rather than being
        // shown as stored.
        mUserIdCardNo.setText(IDCardValidate.getIdStr(idcard));
        // The unit character is appended to the stored value, so a work_years of "3" displays as
        // 3年.
        mUserWorkingLife.setText(work_years + "年");
        mUserServiceMobile.setText(mobile);
        mUserServiceCity.setText(city);
        // A new layout manager and adapter are built on each refresh, so the gallery always
        // reflects the grant list just read from the cache.
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        //默认是纵向排列的，也可以在xml中设置属性
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);//这里用线性显示 类似于listview
        // The adapter keeps this same list reference, and the click handler below passes that list
        // on to the image pager.
        netGalleryAdapter = new NetGalleryAdapter(activity, grant);
        mRecyclerView.setAdapter(netGalleryAdapter);
        netGalleryAdapter.setOnItemClickListener(onGalleryItemClick);

        mRootView.setVisibility(View.VISIBLE);
        mUserImg.setFocusable(true);
    }

    /**
     * Opens the full-screen pager at the tapped index with deletion turned off; the cast succeeds
     * only when getGrant returned an ArrayList.
     */
    protected NetGalleryAdapter.OnItemClickListener onGalleryItemClick = new NetGalleryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(BaseActivity.activity, ImagePagerActivity_.class);
            intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) grant);
            intent.putExtra("position", position);
            intent.putExtra("isDelete", false);
            startNewActivity(intent);
        }
    };
}
