/*
 * Base fragment that prepares shared UI helpers and login state for its subclasses. onCreate
 * builds the inflater, a progress dialog and a toast helper from the host activity, then loads the
 * cached user object. onResume loads it again, so uid, key and mIsLogin follow logins made
 * elsewhere. getConstant and showErrorMsg combine those credentials with Global to build request
 * query strings and to handle server errors.
 */
package com.zaldemex.beautician.ui.base.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.UserObject;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.login.LoginActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.SingleToast;
import com.zaldemex.beautician.util.StringUtils;

import org.json.JSONObject;

/**
 * @Title: BaseFragment.java
 * @Description: Fragment基础类，所有Fragment都要继承此类
 */
public class BaseFragment extends UmengFragment {
    protected LayoutInflater mInflater;
    private ProgressDialog mProgressDialog;
    private SingleToast mSingleToast;
    /**
     * Static, so every BaseFragment instance shares it; it holds the activity of whichever
     * fragment ran onCreate last, and getConstant and toLoginActivity use it.
     */
    public static Activity activity;
    protected UserObject userObject;
    protected FootUpdate mFootUpdate = new FootUpdate();
    private ImageLoadTool imageLoadTool = new ImageLoadTool();
    public static AppContext appContext = AppContext.getInstance();
    protected boolean mNoMore = false;
    protected int errorCode = 100;
    protected JSONObject jsonObject = null;
    protected String msg = "";
    protected Boolean mIsLogin = false;
    protected String uid = "";
    protected String key = "";
    protected String service_tel = "";


    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mSingleToast = new SingleToast(getActivity());
        getImageLoad();
        activity = getActivity();

        // Loaded here as well as in onResume, so uid and key are ready before the view is created.
        initUserData();
    }

    @Override
    public void onResume() {
        super.onResume();
        initUserData();
    }

    /**
     * A cached USEROBJECT counts as logged in: its uid, key and service phone are copied into
     * fields. Without it, uid and key become empty strings, which getConstant then sends as empty
     * key= and uid= values.
     */
    private void initUserData() {
        if (appContext.isReadDataCache("USEROBJECT")) {
            userObject = (UserObject) appContext.readObject("USEROBJECT");
            uid = userObject.getUid();
            key = userObject.getKey();
            service_tel = userObject.getService_tel();
            mIsLogin = true;
        } else {
            uid = "";
            key = "";
            mIsLogin = false;
        }
    }

    public ImageLoadTool getImageLoad() {
        return imageLoadTool;
    }

    /**
     * Both icon loaders pass the URL through Global.makeLargeUrl; they differ only in which
     * ImageLoadTool method they use.
     */
    protected void iconfromNetwork(ImageView img, String url) {
        getImageLoad().loadImage(img, Global.makeLargeUrl(url));
    }

    protected void iconMidfromNetwork(ImageView img, String url) {
        getImageLoad().loadMidImage(img, Global.makeLargeUrl(url));
    }

    /**
     * hide keeps the dialog for reuse on the next show; the dialog exists only after onCreate.
     */
    protected void showProgressBar(boolean show, String message) {
        if (show) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        } else {
            mProgressDialog.hide();
        }
    }

    protected void showProgressBar(boolean show) {
        showProgressBar(show, "");
    }

    @Override
    public void onDestroy() {
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    public void showBottomToast(String msg) {
        // The null check covers calls made before onCreate creates the toast helper; empty
        // messages show nothing.
        if (!StringUtils.isEmpty(msg) && mSingleToast != null)
            mSingleToast.showButtomToast(msg);
    }

    public void showMiddleToast(String msg) {
        if (!StringUtils.isEmpty(msg) && mSingleToast != null)
            mSingleToast.showMiddleToast(msg);
    }

    protected void startNewActivity(Intent intent) {
        startActivity(intent);
        // Must come right after startActivity for the slide-from-right transition to replace the
        // default one.
        getActivity()
                .overridePendingTransition(R.anim.app_activity_in_from_right,
                        R.anim.app_activity_out_to_left);
    }

    public String getConstant() {
        // The six %s slots are filled in order: client type, driver id, driver name, screen rate,
        // key and uid. With no login the result ends in key=&uid=&, and the trailing & lets
        // callers append more parameters.
        String constant = "?app_type=3&visitor=%s&unique_id=%s&client=%s&rate=%s&key=%s&uid=%s&";
        return String.format(
                constant,
                Global.getClientType(),
                Global.getDriverId(activity),
                Global.getDriverName(),
                "" + Global.screenRate(appContext),
                key,
                uid
        );
    }

    /**
     * Code 1062 sends the user to login; any other code shows the message Global.getErrorMsg
     * extracts from jsonObject. Both parameters shadow the fields of the same names.
     */
    protected void showErrorMsg(int errorCode, JSONObject jsonObject) {
        if (errorCode == 1062) {
            // token过期 重新登录
            showBottomToast(getString(R.string.login_out_of_date));
            toLoginActivity();
        } else {
            String msg = Global.getErrorMsg(jsonObject);
            Logger.e("msg===>" + msg);
            showBottomToast(msg);
        }
    }

    protected void toLoginActivity() {
        startNewActivity(new Intent(activity, LoginActivity_.class));
    }
}
