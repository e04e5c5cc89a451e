/*
 * Base for the app's activities. onCreate registers the activity with AppContext, points the
 * shared static activity field at it, builds one progress dialog and one toast helper, and loads
 * login state from the cache. onResume reloads that state and points the static field back at this
 * activity. Subclasses then use the helpers for image loading, progress, toasts, slide
 * transitions, request query strings built from uid and key, error handling that sends an expired
 * login to the login screen, dialogs, a translucent status bar, and city and district lookup maps
 * parsed from an asset XML file.
 */
package com.zaldemex.beautician.ui.base.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.UserObject;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.home.beautician_register.bean.CityModel;
import com.zaldemex.beautician.ui.home.beautician_register.bean.DistrictModel;
import com.zaldemex.beautician.ui.home.beautician_register.bean.ProvinceModel;
import com.zaldemex.beautician.ui.home.beautician_register.bean.XmlParserHandler;
import com.zaldemex.beautician.ui.login.LoginActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.SingleToast;
import com.zaldemex.beautician.util.StringUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * @Title: BaseActivity.java
 * @Description: Activity基础类，所有Activity都要继承此类
 */
public class BaseActivity extends UmengActivity {
    protected LayoutInflater mInflater;
    private ProgressDialog mProgressDialog;
    private SingleToast mSingleToast;
    /**
     * Static and shared by every activity: it holds the activity that was created or resumed last.
     */
    public static Activity activity;
    protected AppContext appContext;
    protected UserObject userObject;
    protected FootUpdate mFootUpdate = new FootUpdate();
    private ImageLoadTool imageLoadTool = new ImageLoadTool();
    protected boolean mNoMore = false;
    /**
     * Shared with subclasses' request callbacks, which set it from the response before acting on
     * it.
     */
    protected int errorCode = 100;
    protected JSONObject jsonObject = null;
    protected String msg = "";
    protected String uid = "";
    protected String key = "";
    protected String service_tel = "";

    /**
     * 省市区数据：城市名-城市编码，城市名-区县名，区县名-区县编码
     */
    protected String[] areas;
    /**
     * These maps stay empty until initProvinceDatas runs. A name seen again later overwrites the
     * earlier entry, because HashMap.put replaces the value.
     */
    protected Map<String, String> mCityCodeDatasMap = new HashMap<String, String>();
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

    /**
     * Subclasses attach this to their back buttons; it only finishes the activity.
     */
    protected View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getConstant and toLoginActivity use this static reference as their context, so it must
        // be set before any subclass code calls them.
        activity = this;
        appContext = AppContext.getInstance();
        // Paired with removeActivity in onDestroy, so AppContext only holds activities that have
        // not been destroyed.
        appContext.addActivity(this);
        mInflater = LayoutInflater.from(this);
        // A single dialog is created here and reused by showProgressBar. Because it is cancelable,
        // the back key can close it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mSingleToast = new SingleToast(this);

        // This runs inside super.onCreate, so uid and key are already loaded when subclass code
        // runs after it.
        initUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 回到本页面时，静态的activity重新指向本页面，登录信息重新读取
        activity = this;
        initUserData();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so it is not left attached to a
        // destroyed activity.
        mProgressDialog.dismiss();
        appContext.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Loads login state from the USEROBJECT cache; with no cache entry uid and key become empty.
     * AppContext.uid follows, so the push receiver saves its data under the logged-in user.
     */
    private void initUserData() {
        if (appContext.isReadDataCache("USEROBJECT")) {
            userObject = (UserObject) appContext.readObject("USEROBJECT");
            uid = userObject.getUid();
            key = userObject.getKey();
            service_tel = userObject.getService_tel();
        } else {
            uid = "";
            key = "";
        }
        AppContext.uid = uid;
    }

    protected void iconfromNetwork(ImageView img, String url) {
        // Both icon helpers pass the URL through Global.makeLargeUrl; they differ only in which
        // ImageLoadTool method loads it.
        imageLoadTool.loadImage(img, Global.makeLargeUrl(url));
    }

    protected void iconMidfromNetwork(ImageView img, String url) {
        imageLoadTool.loadMidImage(img, Global.makeLargeUrl(url));
    }

    /**
     * hide keeps the dialog object so the same dialog can be shown again; only onDestroy dismisses
     * it.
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

    /**
     * Nothing is shown if StringUtils.isEmpty reports msg as empty, or if onCreate has not yet
     * created the toast helper.
     */
    public void showBottomToast(String msg) {
        if (!StringUtils.isEmpty(msg) && mSingleToast != null)
            mSingleToast.showButtomToast(msg);
    }

    public void showMiddleToast(String msg) {
        if (!StringUtils.isEmpty(msg) && mSingleToast != null)
            mSingleToast.showMiddleToast(msg);
    }

    protected void startNewActivity(Intent intent) {
        startActivity(intent);
        // The new screen slides in from the right while this one slides out to the left.
        overridePendingTransition(R.anim.app_activity_in_from_right, R.anim.app_activity_out_to_left);
    }

    /**
     * Returns a query string that request URLs append to their path. The device id is read through
     * the static activity, which is the activity created or resumed most recently. For example,
     * with key k1 and uid 42 the result ends in key=k1&uid=42&.
     */
    public String getConstant() {
        // Six %s slots: client type, device id, device name, screen rate, key, uid. The trailing &
        // lets callers append more parameters.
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
     * Code 1062 shows the out-of-date toast and opens the login screen. Any other code shows
     * whatever message Global.getErrorMsg takes from the response JSON. The parameter hides the
     * errorCode field.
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
        // The login screen is pushed on top and the current activity is not finished.
        startNewActivity(new Intent(activity, LoginActivity_.class));
    }

    /**
     * 状态栏透明，布局从屏幕顶端开始（布局自己留出状态栏的高度）
     */
    protected void setPadding() {
        // Only API 19 (KitKat) and above have the translucent status flag.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
    }

    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // The existing flags are read and changed before being written back, so the window's
            // other flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 两个按钮的对话框：text1/l1 在左（否定），text2/l2 在右（肯定）
     */
    protected void showDialog(String title, String message, DialogInterface.OnClickListener l1,
                              DialogInterface.OnClickListener l2, String text1, String text2) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(text1, l1)
                .setPositiveButton(text2, l2)
                .create()
                .show();
    }

    protected void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * 解析assets下的province_data.xml，得到城市编码、城市的区县和区县编码
     */
    protected void initProvinceDatas() {
        // Any exception is logged and the method stops. If parsing fails, the maps are left
        // unchanged. Calling the method twice gives the same maps, since every put just
        // overwrites.
        try {
            InputStream input = getAssets().open("province_data.xml");
            // The SAX parser calls the handler for each element; the handler returns the nested
            // province list once parse returns.
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(input, handler);
            input.close();
            List<ProvinceModel> provinceList = handler.getDataList();
            for (ProvinceModel province : provinceList) {
                for (CityModel city : province.getCityList()) {
                    mCityCodeDatasMap.put(city.getName(), city.getZipcode());
                    List<DistrictModel> districtList = city.getDistrictList();
                    // The array is sized to the district count and filled in XML order, so index i
                    // matches district i.
                    String[] districtNames = new String[districtList.size()];
                    for (int i = 0; i < districtList.size(); i++) {
                        districtNames[i] = districtList.get(i).getName();
                        // The key is only the district name, across all cities, so a name that
                        // appears in two cities keeps the code of the one parsed last.
                        mZipcodeDatasMap.put(districtNames[i], districtList.get(i).getZipcode());
                    }
                    mDistrictDatasMap.put(city.getName(), districtNames);
                }
            }
        } catch (Exception e) {
            Global.errorLog(e);
        }
    }
}
