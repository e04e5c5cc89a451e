/*
 * Shows the details of one promotion, loads them from the server each time the screen resumes, and
 * lets the user share the promotion to QQ or WeChat. The promotion id comes from the launching
 * intent. The HTTP callback fills the string fields and the share fields, then fills the views in
 * onFinish. The share dialog's buttons read those share fields at click time. ShareSDK result
 * callbacks are passed to handleMessage through UIHandler, which shows a toast for success,
 * failure or cancel.
 */
package com.zaldemex.beautician.ui.home.sales_management;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.project.detail.BeauticianProjectDetailActivity_;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;
import com.mob.tools.utils.UIHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/*促销详情页*/
@EActivity(R.layout.ui_beautician_service_promote_details)
public class BeauticianServicePromoteDetailsActivity extends RefreshBaseActivity implements Handler.Callback, PlatformActionListener {
    @ViewById
    ImageView mBack, mProjectImg, mShare;
    @ViewById
    LinearLayout mProjectLayout, mRootLayout;
    @ViewById
    TextView mProjectName, mProjectIntro, mProjectPrice, mDescribeEdit, mPromoteEdit, mPromotePrice, mTotalPrice, mStartTime, mEndTime;

    /**
     * Each field starts as an empty string and is overwritten only when a response has error code
     * 0, so a failed refresh leaves the previous values in place.
     */
    private String promote_id = "", item_id = "", item_title = "", item_intro = "", item_price = "", promote_desc = "", start_time = "", end_time = "", p_favorable = "", b_favorable = "", is_promote = "", shareUrl = "";
    /**
     * Reassigned to the list returned by StringUtils.getUrl on each successful load, and its first
     * entry is used for both the header image and the share image.
     */
    private List<String> img = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read once here and reused by every refresh, so one instance always shows the
        // same promotion.
        promote_id = getIntent().getStringExtra("promote_id");
        // Initialised before any share dialog can be opened, because the dialog's listeners call
        // ShareSDK.getPlatform.
        ShareSDK.initSDK(activity);/*ShareSDK*/
    }

    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        initRefreshLayout();/*刷新*/
        // Kept invisible until the first successful load in onFinish, so empty placeholder views
        // are never shown.
        mRootLayout.setVisibility(View.INVISIBLE);

        mProjectLayout.setOnClickListener(onClickProject);
        mShare.setOnClickListener(onClickShare);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing in onResume reloads the details on first display and again on every return to
        // this screen.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on before the request and off in onFinish, which runs after
        // success and after failure alike.
        openRefresh(true);
        upLoadData();
    }

    /*加载促销详情*/
    private void upLoadData() {
        // getConstant() is expected to supply the shared query prefix ending in a separator, since
        // promote_id is appended straight after it.
        String requestUrl = "https://api.promo-service.example/v2/Beautician/getPromoteDetail" + getConstant() + "promote_id=" + promote_id;
        Logger.e("获取促销详情请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取促销详情数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The server sends "error" as a string, and errorCode is the inherited field
                    // that onFinish later uses to choose the branch: 0 success, 1 connection
                    // problem, -1 bad parameters, anything else a server message.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (0 == errorCode) {
                        // Empties the old image list before the next line replaces it, so a reader
                        // holding the old list sees it empty.
                        img.clear();

                        JSONObject data = jsonObject.getJSONObject("detail");

                        item_id = data.getString("item_id");
                        img = StringUtils.getUrl(data.getString("img"));
                        item_title = data.getString("item_title");
                        item_intro = data.getString("item_intro");
                        item_price = data.getString("item_price");
                        promote_desc = data.getString("promote_desc");
                        start_time = data.getString("start_time");
                        end_time = data.getString("end_time");
                        p_favorable = data.getString("p_favorable");
                        b_favorable = data.getString("b_favorable");
                        is_promote = data.getString("is_promote");
                        shareUrl = data.getString("shareUrl");
                        // The share fields are filled only on success, so sharing before the first
                        // successful load sends empty strings.
                        share_title = "美丽快约送优惠券啦,快来领取~";
                        share_desc = item_intro;
                        share_img = img.get(0);
                        share_url = shareUrl;
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // Malformed JSON is reported the same way as a network failure, with the
                    // connection-failed toast.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any HTTP failure, whatever the status code, maps to the connection-failed branch
                // in onFinish.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs on the main thread after onSuccess or onFailure, so views are
                // updated only here.
                openRefresh(false);
                if (0 == errorCode) {
                    iconfromNetwork(mProjectImg, img.get(0));

                    mProjectName.setText(item_title);
                    mProjectIntro.setText(item_intro);
                    mProjectPrice.setText(item_price);

                    mDescribeEdit.setText(promote_desc);
                    mPromoteEdit.setText(p_favorable + "元");
                    mPromotePrice.setText(b_favorable + "元");
                    // The total is the sum of the two favorable amounts; for example "10" and
                    // "5.5" give 15.5f, which StringUtils.getPrice formats before "元" is appended.
                    mTotalPrice.setText(StringUtils.getPrice(Float.parseFloat(p_favorable) + Float.parseFloat(b_favorable)) + "元");
                    mStartTime.setText(StringUtils.timestamp2Date2Year(start_time));
                    mEndTime.setText(StringUtils.timestamp2Date2Year(end_time));

                    // Showing the root layout only at this point ties its visibility to a
                    // completed successful load.
                    mRootLayout.setVisibility(View.VISIBLE);
                } else if (1 == errorCode) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (-1 == errorCode) {
                    showBottomToast(getString(R.string.params_fail));
                } else showErrorMsg(errorCode, jsonObject);
            }
        });
    }

    /*美容项目*/
    protected View.OnClickListener onClickProject = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The project id is the one stored by the latest successful load, so the detail screen
            // opens the project linked to this promotion.
            Intent mIntent = new Intent(BaseActivity.activity, BeauticianProjectDetailActivity_.class);
            mIntent.putExtra("item_id", item_id);
            Global.startNewActivity(BaseActivity.activity, mIntent);
        }
    };

    /*分享*/
    private String share_title = "", share_url = "", share_desc = "", share_img = "";
    /**
     * Built on the first share click and then reused, so the three button listeners are attached
     * only once.
     */
    private AlertDialog mShareDialog = null;

    protected View.OnClickListener onClickShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Later clicks only show the existing dialog again, and its listeners still read the
            // current share fields.
            if (mShareDialog != null) mShareDialog.show();
            else {
                mShareDialog = new AlertDialog.Builder(BeauticianServicePromoteDetailsActivity.this).create();
                mShareDialog.show();
                // The custom layout is set on the dialog window after show(), and the three icons
                // are then looked up from that window.
                mShareDialog.getWindow().setContentView(R.layout.app_alert_dialog_share);
                mShareDialog.getWindow().findViewById(R.id.mQQImg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //QQ好友
                        Platform.ShareParams qqFSp = new QQ.ShareParams();
                        qqFSp.setTitle(share_title);
                        // The QQ parameters take the link through setTitleUrl, while the WeChat
                        // branches below use setUrl.
                        qqFSp.setTitleUrl(share_url);
                        qqFSp.setText(share_desc);
                        qqFSp.setImageUrl(share_img);

                        Platform qqFriend = ShareSDK.getPlatform(QQ.NAME);
                        // The cast requires the current BaseActivity.activity to implement
                        // PlatformActionListener, so results reach onComplete, onError or
                        // onCancel.
                        qqFriend.setPlatformActionListener((PlatformActionListener) BaseActivity.activity);
                        qqFriend.share(qqFSp);
                    }
                });
                mShareDialog.getWindow().findViewById(R.id.mWeChartImg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //微信好友
                        Platform.ShareParams WechatSp = new Platform.ShareParams();
                        WechatSp.setTitle(share_title);
                        WechatSp.setUrl(share_url);
                        WechatSp.setText(share_desc);
                        WechatSp.setImageUrl(share_img);
                        // SHARE_WEBPAGE makes WeChat send a link card built from the title, text,
                        // image and URL.
                        WechatSp.setShareType(Platform.SHARE_WEBPAGE);
                        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                        wechat.setPlatformActionListener((PlatformActionListener) BaseActivity.activity);
                        wechat.share(WechatSp);
                    }
                });
                mShareDialog.getWindow().findViewById(R.id.mWeChartFriendCircleImg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //微信朋友圈
                        Platform.ShareParams WechatFSp = new Platform.ShareParams();
                        WechatFSp.setTitle(share_title);
                        WechatFSp.setUrl(share_url);
                        WechatFSp.setText(share_desc);
                        WechatFSp.setImageUrl(share_img);
                        WechatFSp.setShareType(Platform.SHARE_WEBPAGE);
                        // Same parameters as WeChat friends; only the platform differs, which
                        // posts to Moments instead.
                        Platform wechatF = ShareSDK.getPlatform(WechatMoments.NAME);
                        wechatF.setPlatformActionListener((PlatformActionListener) BaseActivity.activity);
                        wechatF.share(WechatFSp);
                    }
                });
            }
        }
    };

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // arg1 carries the outcome code (1 success, 2 error, 3 cancel) and arg2 the ShareSDK
        // action, so handleMessage can branch on arg1 alone.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        // ShareSDK callbacks may arrive off the main thread, so the result goes through UIHandler,
        // which calls handleMessage on the UI thread before any toast is shown.
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();

        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Platform obj = (Platform) msg.obj;
        // Codes outside 1 to 3 fall through the switch and show nothing.
        switch (msg.arg1) {
            case 1://成功
                showBottomToast("分享成功");
                break;
            case 2://失败
                String expName = msg.toString();
                showBottomToast("分享失败");
                break;
            case 3://取消
                showBottomToast("取消分享");
                break;
        }
        // Returning false reports the message as not fully handled by this callback.
        return false;
    }
}
