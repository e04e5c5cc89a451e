/*
 * Fragment version of the pull-to-refresh base. initRefreshLayout looks up the SwipeRefreshLayout
 * in the fragment's own view, colours its spinner and registers the subclass as listener.
 * openRefresh does nothing until that lookup has run.
 */
package com.zaldemex.beautician.ui.base.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import com.zaldemex.beautician.R;

/**
 * 下拉刷新的Fragment，布局中要有id为swipeRefreshLayout的SwipeRefreshLayout
 */
public abstract class RefreshBaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 下拉刷新时为true，列表数据要先清空；加载更多时为false
     */
    protected boolean isRefreshed = false;

    /**
     * 在@AfterViews中调用，此时getView()已有布局
     */
    protected void initRefreshLayout() {
        // getView() is null before the fragment's view is created, so calling this any earlier
        // fails.
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_theme_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    protected void openRefresh(boolean refreshing) {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(refreshing);
    }
}
