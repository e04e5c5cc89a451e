/*
 * Settings screen. It shows the image disk cache size, clears the cache after a confirm dialog,
 * checks the server for a newer version, and logs out by opening the login screen. At most one
 * dialog is open at a time, because each new dialog closes the previous one through closeDialog.
 * The update check sets the shared errorCode in its success or failure callback, and onFinish then
 * chooses between the update dialog, an up-to-date toast, a connection-failure toast and
 * showErrorMsg.
 */
package com.zaldemex.beautician.ui.home.beautician_info.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.view.DialogFactory;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置：清除图片缓存、检查更新、退出登录
 */
@EActivity(R.layout.ui_beautician_setting)
public class BeauticianSettingActivity extends BaseStatusBarActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle, mCacheSize, mVersion;
    @ViewById
    RelativeLayout mCleanCacheLayout, mUpDateLayout, mLogoutLayout;
    /**
     * Holds the single open dialog, or null when none is open.
     */
    private Dialog mDialog = null;
    /**
     * Filled only by a successful update check, then read by isNewVersion and showUpDateDialog.
     */
    private String android_code = "";
    private String download_url = "";
    private String version_desc = "";

    @AfterViews
    protected void init() {
        mTitle.setText("设置");
        mBack.setOnClickListener(onClickBack);
        // The local version name is shown with a V prefix, for example V1.2.9.
        mVersion.setText("V" + Global.getAppVersionName(activity));
        showCacheSize();
        mCleanCacheLayout.setOnClickListener(onClickCleanCache);
        mUpDateLayout.setOnClickListener(onClickUpDate);
        mLogoutLayout.setOnClickListener(onClickLogout);
    }

    /**
     * Adds up the sizes of the files listed directly in the cache directory. A null listing counts
     * as 0. For example, 3670016 bytes is divided by 1024 twice to give 3.5, which is shown as
     * 3.50MB.
     */
    private void showCacheSize() {
        long size = 0;
        File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        mCacheSize.setText(new DecimalFormat("0.00").format(size / 1024f / 1024f) + "MB");
    }

    /**
     * Setting the field to null makes a repeated call do nothing.
     */
    private void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    protected View.OnClickListener onClickCloseDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDialog();
        }
    };

    //清除缓存：先确认，再显示正在清除
    protected View.OnClickListener onClickCleanCache = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDialog();
            mDialog = DialogFactory.createCacheRequestDialog(activity);
            mDialog.findViewById(R.id.mCleanCacheCancel).setOnClickListener(onClickCloseDialog);
            // Confirming leads to the clearing dialog below, instead of clearing straight from
            // this click.
            mDialog.findViewById(R.id.mCleanCacheSure).setOnClickListener(onClickCleanCacheSure);
            mDialog.show();
        }
    };

    protected View.OnClickListener onClickCleanCacheSure = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDialog();
            mDialog = DialogFactory.createCleanCacheRequestDialog(activity);
            // While clearing, a touch outside cannot close the dialog.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            // The Handler is created on the UI thread, so after a fixed 1000 ms the dialog is
            // closed and the size recomputed there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDialog();
                    showCacheSize();
                    showBottomToast("缓存已清除");
                }
            }, 1000);
        }
    };

    //退出登录：登录界面打开时清除保存的登录
    protected View.OnClickListener onClickLogout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toLoginActivity();
        }
    };

    //检查更新
    protected View.OnClickListener onClickUpDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressBar(true, "正在检查更新");
            checkUpdateVersion();
        }
    };

    private void checkUpdateVersion() {
        // The shared query string from getConstant carries the device details and the login uid
        // and key.
        String requestUrl = "https://api.service.example" + "/v2/Version/getVersion" + getConstant();
        Logger.e("检测更新请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {

            // This field belongs to the handler, not the activity; it keeps the parsed response so
            // onFinish can pass it to showErrorMsg.
            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("检测更新数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The server sends the error code as a string; 0 means the three version
                    // fields follow.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        android_code = jsonObject.getString("android_code");
                        download_url = jsonObject.getString("download_url");
                        version_desc = jsonObject.getString("version_desc");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // 1 marks a local failure: unreadable JSON here, or a failed request below.
                    // onFinish turns it into the connection-failure toast.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                // onFinish runs after onSuccess or onFailure, so errorCode has already been set
                // when it is checked here.
                super.onFinish();
                showProgressBar(false);
                if (errorCode == 0) {
                    if (isNewVersion()) {
                        showUpDateDialog();
                    } else {
                        showBottomToast("已是最新版本");
                    }
                } else if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else {
                    // Any other code, for example 1062 for expired login, goes to the base
                    // handler.
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }

    /**
     * 逐位比较服务器版本与本地版本，如 1.2.10 比 1.2.9 新
     */
    private boolean isNewVersion() {
        // Dots become commas before the string is handed to the split helper. The parts are
        // compared as integers, so 10 beats 9, and the first part that differs decides. Only as
        // many parts as the shorter version has are compared, and if they all match the result is
        // false.
        String[] server = StringUtils.convertStrToArray(android_code.replace(".", ","));
        String[] local = StringUtils.convertStrToArray(Global.getAppVersionName(activity).replace(".", ","));
        for (int i = 0; i < Math.min(server.length, local.length); i++) {
            int s = Integer.parseInt(server[i]);
            int l = Integer.parseInt(local[i]);
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    private void showUpDateDialog() {
        closeDialog();
        // The dialog shows the server's version number and description.
        mDialog = DialogFactory.createUpDateRequestDialog(activity);
        ((TextView) mDialog.findViewById(R.id.mNewVersion)).setText("V" + android_code);
        ((TextView) mDialog.findViewById(R.id.mUpDateInfo)).setText(version_desc);
        mDialog.findViewById(R.id.mCancelUpDate).setOnClickListener(onClickCloseDialog);
        mDialog.findViewById(R.id.mCurrentUpDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                // 交给系统下载新版本的安装包
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download_url)));
            }
        });
        mDialog.show();
    }
}
