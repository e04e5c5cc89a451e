/*
 * Base for activities with pull-to-refresh. After the layout exists, a subclass calls
 * initRefreshLayout, which finds the layout's SwipeRefreshLayout, colours its spinner and
 * registers the subclass as its onRefresh listener. openRefresh then starts or stops the spinner,
 * and does nothing until initRefreshLayout has run.
 */
package com.zaldemex.beautician.ui.base.activity;

import android.support.v4.widget.SwipeRefreshLayout;

import com.zaldemex.beautician.R;

/**
 * 下拉刷新的Activity，布局中要有id为swipeRefreshLayout的SwipeRefreshLayout
 */
public abstract class RefreshBaseActivity extends BaseStatusBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 下拉刷新时为true，列表数据要先清空；加载更多时为false
     */
    protected boolean isRefreshed = false;

    protected void initRefreshLayout() {
        // This needs setContentView to have run; without a swipeRefreshLayout view the next line
        // gets a null.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_theme_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    protected void openRefresh(boolean refreshing) {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(refreshing);
    }
}
