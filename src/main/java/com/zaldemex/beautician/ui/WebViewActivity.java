/*
 * Shows the page whose address arrives in the intent's "url" extra, with a back button and a title
 * that follows the loaded page's own title.
 */
package com.zaldemex.beautician.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 网页：协议、规则、广告链接
 */
@EActivity(R.layout.ui_webview)
public class WebViewActivity extends BaseStatusBarActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    WebView mWebView;

    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        // 链接在本页面内打开，标题取网页的标题
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitle.setText(title);
            }
        });
        // Callers must put the address under the "url" extra, the only input this page reads.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
