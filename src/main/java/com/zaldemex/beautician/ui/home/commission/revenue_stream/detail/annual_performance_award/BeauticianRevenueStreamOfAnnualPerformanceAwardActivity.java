/*
 * Shows the annual performance award detail screen with its title and back button; the injected
 * list and refresh layout get no adapter or listener, so only what the layout itself defines is
 * displayed.
 */
package com.zaldemex.beautician.ui.home.commission.revenue_stream.detail.annual_performance_award;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 美容顾问：收入流水-年度业绩奖明细
 */
@EActivity(R.layout.ui_beautician_resenue_stream_of_annual_performance_award)
public class BeauticianRevenueStreamOfAnnualPerformanceAwardActivity extends BaseStatusBarActivity{

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    ListView listView;
    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Runs once the views are injected, so mTitle and mBack are non-null here.
     */
    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.detail_title));
        mBack.setOnClickListener(onClickBack);
    }
}
