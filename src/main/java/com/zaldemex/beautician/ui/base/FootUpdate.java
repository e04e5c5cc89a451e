/*
 * Drives a list's load-more row. init or initToHead adds it once as a non-selectable footer or
 * header, and showLoading, showFail and dismiss switch what it shows. startLoadMore shows loading
 * and then calls the LoadMore callback, which should finish with showFail or dismiss. Tapping the
 * fail view retries through the same path.
 */
package com.zaldemex.beautician.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zaldemex.beautician.R;

/**
 * 列表加载更多：正在加载 / 加载失败点击重试 / 没有更多（隐藏）
 */
public class FootUpdate {

    private View mFootLayout;
    private View mFootLoading;
    private View mFootFail;
    /**
     * Set in initView. The show methods and startLoadMore rely on views that stay null until init
     * or initToHead has run.
     */
    private LoadMore loadMore;

    /**
     * 加到列表底部
     */
    public void init(ListView listView, LayoutInflater inflater, LoadMore loadMore) {
        // Passing false for isSelectable stops the row from being clicked or selected as a list
        // item.
        listView.addFooterView(initView(listView, inflater, loadMore), null, false);
    }

    /**
     * 加到列表顶部（聊天界面向上加载更早的消息）
     */
    public void initToHead(ListView listView, LayoutInflater inflater, LoadMore loadMore) {
        listView.addHeaderView(initView(listView, inflater, loadMore), null, false);
    }

    private View initView(ListView listView, LayoutInflater inflater, LoadMore loadMore) {
        this.loadMore = loadMore;
        View view = inflater.inflate(R.layout.view_foot_update, listView, false);
        mFootLayout = view.findViewById(R.id.mFootLayout);
        mFootLoading = view.findViewById(R.id.mFootLoading);
        mFootFail = view.findViewById(R.id.mFootFail);
        // 失败时点击重试
        mFootFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        return view;
    }

    public void showLoading() {
        mFootLayout.setVisibility(View.VISIBLE);
        mFootLoading.setVisibility(View.VISIBLE);
        mFootFail.setVisibility(View.GONE);
    }

    public void showFail() {
        mFootLayout.setVisibility(View.VISIBLE);
        mFootLoading.setVisibility(View.GONE);
        mFootFail.setVisibility(View.VISIBLE);
    }

    /**
     * 没有更多：只隐藏内容，列表项本身留在列表里，高度为0
     */
    public void dismiss() {
        mFootLayout.setVisibility(View.GONE);
    }

    public void startLoadMore() {
        // Loading is shown before the callback runs, so a callback that fails at once can call
        // showFail without it being overwritten.
        showLoading();
        loadMore.loadMore();
    }

    public interface LoadMore {
        void loadMore();
    }
}
