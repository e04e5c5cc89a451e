/*
 * Form for creating a promotion for one chosen service project, followed by optional sharing. A
 * project is picked in BeauticianServiceProjectActivity_ and returned through onActivityResult.
 * The description and favorable fields and the two date pickers all rerun updateSaveButton, which
 * enables saving only when every input is present and the dates pass the StringUtils check. Saving
 * POSTs the form to updatePromote. On success the reply's share URL and the project's intro and
 * first image are stored, and a share overlay appears. Each share button passes those values to
 * ShareSDK for QQ, WeChat or WeChat Moments and then closes the activity.
 */
package com.zaldemex.beautician.ui.home.sales_management;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianProject;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.home.project.detail.BeauticianProjectDetailActivity_;
import com.zaldemex.beautician.ui.view.EditInputFilter;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_add_promote)
public class BeauticianAddPromoteActivity extends BaseStatusBarActivity {
    @ViewById
    ImageView mBack;

    @ViewById
    TextView mTitle;

    @ViewById
    LinearLayout mSelectLayout;

    @ViewById
    ImageView mAddImg;

    @ViewById
    EditText mEdit;

    @ViewById
    LinearLayout mProjectLayout;

    @ViewById
    ImageView mProjectImg;

    @ViewById
    TextView mProjectName;

    @ViewById
    TextView mProjectIntro;

    @ViewById
    TextView mProjectPrice;

    @ViewById
    TextView mFavorableEdit;

    @ViewById
    RelativeLayout mChangeLayout;

    @ViewById
    EditText mDescribeEdit;

    @ViewById
    TextView mStartTime;

    @ViewById
    TextView mEndTime;

    @ViewById
    Button mSaveBtn;

    @ViewById
    ImageView mQQImg;

    @ViewById
    ImageView mWeChartImg;

    @ViewById
    ImageView mWeChartFriendCircleImg;

    @ViewById
    RelativeLayout mShareLayout;

    /**
     * Project currently chosen; replaced whole by onActivityResult. Its id gates saving, and its
     * item_id, intro and first image feed the request and the share content.
     */
    private BeauticianProject beauticianProject = new BeauticianProject();

    /**
     * Set anew each time a date dialog is created, so the picker opens on the current date.
     */
    private Calendar calendar = null;

    /**
     * The four share fields stay as empty strings until a save succeeds; only then do they receive
     * values for the share buttons.
     */
    private String share_title = "";

    private String share_url = "";

    private String share_desc = "";

    private String share_img = "";

    /**
     * Used as the request code when opening the picker and compared with the result code on
     * return, so the picker must finish with this value as its result code.
     */
    public static final int RESULT_REQUEST_SERVICE_PROJECT = 1002;

    /**
     * Shared by mEdit and mDescribeEdit so that every edit rechecks whether saving is allowed.
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    };

    /**
     * Conditions are checked in order and the first failure disables the button: a project id, a
     * non-empty description, both dates set, and StringUtils.isEndTimeVailued accepting the
     * start/end pair.
     */
    private void updateSaveButton() {
        if (StringUtils.isEmpty(beauticianProject.getId())) {
            mSaveBtn.setEnabled(false);
        } else if (mDescribeEdit.getText().length() == 0) {
            mSaveBtn.setEnabled(false);
        } else if (StringUtils.isEmpty(mStartTime.getText().toString())) {
            mSaveBtn.setEnabled(false);
        } else if (StringUtils.isEmpty(mEndTime.getText().toString())) {
            mSaveBtn.setEnabled(false);
        } else if (!StringUtils.isEndTimeVailued(mStartTime.getText().toString(), mEndTime.getText().toString())) {
            mSaveBtn.setEnabled(false);
        } else {
            mSaveBtn.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the select layout take focus in touch mode.
        mSelectLayout.setFocusable(true);
        mSelectLayout.setFocusableInTouchMode(true);
    }

    @AfterViews
    protected void init() {
        // ShareSDK is initialised here, before any share button can be pressed.
        ShareSDK.initSDK(activity);

        mBack.setOnClickListener(onClickBack);
        mTitle.setText(getString(R.string.beautician_add_promote));


        InputFilter[] filters = {new EditInputFilter()};
        // The favorable amount field accepts only input that EditInputFilter lets through.
        mEdit.setFilters(filters);

        setListener();

        // Sets the button's starting state, because no text change has fired yet.
        updateSaveButton();
    }

    private void setListener() {
        mAddImg.setOnClickListener(onClickAddProject);
        mChangeLayout.setOnClickListener(onClickAddProject);
        mProjectLayout.setOnClickListener(onClickProject);
        mStartTime.setOnClickListener(onClickStartTime);
        mEndTime.setOnClickListener(onClickEndTime);
        mSaveBtn.setOnClickListener(onClickSave);
        mEdit.addTextChangedListener(textWatcher);
        // The date TextViews are not watched; their updates call updateSaveButton from onDateSet
        // instead.
        mDescribeEdit.addTextChangedListener(textWatcher);
        mQQImg.setOnClickListener(onClickQQ);
        mWeChartImg.setOnClickListener(onClickWeChart);
        mWeChartFriendCircleImg.setOnClickListener(onClickWeChartFriendCircle);

        mShareLayout.setOnClickListener(onClickShare);
    }

    private void startSavePromote() {
        showProgressBar(true,"添加促销中...");

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Common client and session parameters, followed by the promotion fields.
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        params.put("uid", uid);
        params.put("key", key);

        params.put("item_id",beauticianProject.getItem_id());
        params.put("desc",mDescribeEdit.getText().toString());
        // An empty favorable field is sent as 0.
        params.put("favorable", StringUtils.isEmpty(mEdit.getText().toString()) ? 0 : mEdit.getText().toString());
        params.put("start_time",mStartTime.getText().toString());
        params.put("end_time",mEndTime.getText().toString());
        params.put("is_promote","1");
        params.put("promote_id","");
        params.put("app_type", "3");
        // errorCode, jsonObject and msg are activity fields: the callbacks set them and onFinish
        // reads them.
        asyncHttpClient.post("https://api.beauty-service.example/v2/Beautician/updatePromote", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("添加或更新促销的数据：" + new String(responseBody));

                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        // On a server-side error the server's "msg" is saved for the toast in
                        // onFinish.
                        msg = jsonObject.getString("msg");
                    }else{
                        share_url = jsonObject.getString("shareUrl");
                        share_title = "美丽快约送优惠券啦,快来领取~";
                        share_desc = beauticianProject.getIntro();
                        // The share image is the project's first image, so getImg() must contain
                        // at least one entry.
                        share_img = beauticianProject.getImg().get(0);
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // An unparseable reply is reported like a network failure.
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
                // 1 means a network or parse failure, 0 means success and opens the share overlay,
                // and any other code shows the server message.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("添加成功");

                    showShare();
                } else {
                    showBottomToast(msg);
                }

            }
        });
    }

    /**
     * Shows the share overlay and matches the status bar to the translucent colour: API 19–20 uses
     * the tint manager, and API 21+ sets the window background with a transparent status bar.
     */
    private void showShare(){
        mShareLayout.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {// 5.0以下通知栏的颜色
            tintManager.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setBackgroundDrawableResource(R.color.app_theme_color_transparent_0_7_5);
            getWindow().setStatusBarColor(Color.TRANSPARENT);// 5.0以上通知栏的颜色
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        calendar = Calendar.getInstance();
        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                if (id == 0) {
                    // DatePicker months are zero-based, hence +1. There is no zero padding, so
                    // month index 0, day 5 gives "year-1-5".
                    mStartTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                } else {
                    mEndTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                }
                updateSaveButton();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, not the request code. data is then expected to carry a
        // BeauticianProject under "mServiceProject".
        if (resultCode == RESULT_REQUEST_SERVICE_PROJECT) {
            beauticianProject = (BeauticianProject) data.getExtras().get("mServiceProject");

            // A returned project with no id shows the selector again; otherwise the project card
            // is filled from it.
            if (StringUtils.isEmpty(beauticianProject.getId())) {
                mSelectLayout.setVisibility(View.VISIBLE);
                mProjectLayout.setVisibility(View.GONE);
            } else {
                mSelectLayout.setVisibility(View.GONE);
                mProjectLayout.setVisibility(View.VISIBLE);

                iconfromNetwork(mProjectImg, beauticianProject.getImg().get(0));
                mProjectName.setText(beauticianProject.getTitle());
                mProjectIntro.setText(beauticianProject.getIntro());
                mProjectPrice.setText(beauticianProject.getPrice());

                // Passes the price view and two size values, 24.0f and 15.0f, to
                // Global.setTextSize.
                Global.setTextSize(mProjectPrice, activity, 24.0f, 15.0f);
                mFavorableEdit.setText(beauticianProject.getFavorable());
            }

            updateSaveButton();

        }

    }

    protected View.OnClickListener onClickAddProject = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, BeauticianServiceProjectActivity_.class);
            // The current project is sent along so the picker receives the existing choice.
            intent.putExtra("mServiceProject", beauticianProject); // 项目信息
            startActivityForResult(intent, RESULT_REQUEST_SERVICE_PROJECT);
        }
    };

    protected View.OnClickListener onClickProject = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(activity, BeauticianProjectDetailActivity_.class);
            // The detail screen is opened by item_id, which is the same key the save request uses.
            mIntent.putExtra("item_id", beauticianProject.getItem_id());
            Global.startNewActivity(activity, mIntent);
        }
    };

    protected View.OnClickListener onClickStartTime = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(0);
        }
    };

    protected View.OnClickListener onClickEndTime = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(1);
        }
    };

    protected View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startSavePromote();
        }
    };

    protected View.OnClickListener onClickShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing the overlay restores the theme status-bar colour with the same API split as
            // showShare, then leaves without sharing.
            mShareLayout.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {// 5.0以下通知栏的颜色
                tintManager.setStatusBarTintResource(R.color.app_theme_color);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                getWindow().setStatusBarColor(Color.TRANSPARENT);// 5.0以上通知栏的颜色
            }

            finish();
        }
    };

    protected View.OnClickListener onClickQQ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // QQ links through setTitleUrl, while both WeChat targets use setUrl with
            // SHARE_WEBPAGE.
            Platform.ShareParams qqFSp = new QQ.ShareParams();
            qqFSp.setTitle(share_title);
            qqFSp.setTitleUrl(share_url); // 标题的超链接
            qqFSp.setText(share_desc);
            qqFSp.setImageUrl(share_img);

            Platform qqFriend = ShareSDK.getPlatform(QQ.NAME);
            qqFriend.share(qqFSp);

            // Each share button calls finish right after handing the share to ShareSDK.
            finish();
        }
    };

    protected View.OnClickListener onClickWeChart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Platform.ShareParams WechatSp = new Platform.ShareParams();
            WechatSp.setTitle(share_title);
            WechatSp.setUrl(share_url);
            WechatSp.setText(share_desc);
            WechatSp.setImageUrl(share_img);
            // Web-page share type, so WeChat uses the URL, title, text and image as a link share.
            WechatSp.setShareType(Platform.SHARE_WEBPAGE);

            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.share(WechatSp);

            finish();
        }
    };

    protected View.OnClickListener onClickWeChartFriendCircle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Platform.ShareParams WechatFSp = new Platform.ShareParams();
            WechatFSp.setTitle(share_title);
            WechatFSp.setUrl(share_url);
            WechatFSp.setText(share_desc);
            WechatFSp.setImageUrl(share_img);
            WechatFSp.setShareType(Platform.SHARE_WEBPAGE);

            // Same parameters as the WeChat share, but sent to the WeChat Moments platform.
            Platform wechatF = ShareSDK.getPlatform(WechatMoments.NAME);
            wechatF.share(WechatFSp);

            finish();
        }
    };
}
