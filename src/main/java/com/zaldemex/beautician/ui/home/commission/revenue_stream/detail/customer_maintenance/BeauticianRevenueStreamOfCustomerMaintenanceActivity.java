/*
 * Shows the customer maintenance detail list: a header with customer name, bonus and date-range
 * fields above rows from BeauticianRevenueStreamOfCustomerMaintenanceAdapter. The row count is
 * chosen once in onCreate and handed to the adapter when the views are ready, and nothing is
 * requested from a server.
 */
package com.zaldemex.beautician.ui.home.commission.revenue_stream.detail.customer_maintenance;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 美容顾问：收入流水-维护客流水明细
 */
@EActivity(R.layout.ui_beautician_resenue_stream_of_customer_maintenance)
public class BeauticianRevenueStreamOfCustomerMaintenanceActivity extends BaseStatusBarActivity {

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById
    ListView listView;

    private TextView mUserName;//客户名称
    private TextView mBonusAmount;//奖励金额
    private TextView mTimeRange;//日期的范围
    private View mHeadViewLayout;

    private int mCount = 0;
    private BeauticianRevenueStreamOfCustomerMaintenanceAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives a count from 1 to 30: Math.random lies in [0, 1), so 1 + r*30 lies in [1, 31) and
        // the cast truncates it. It is set here so that initView can pass it to the adapter.
        mCount = (int) (1 + Math.random() * 30);
    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.detail_title));
        mBack.setOnClickListener(onClickBack);
        initView();
    }

    //初始化View
    private void initView() {
        // The adapter receives this int by value, so changing mCount afterwards does not change
        // the row count.
        mAdapter = new BeauticianRevenueStreamOfCustomerMaintenanceAdapter(activity, mCount);

        mHeadViewLayout = getLayoutInflater().inflate(R.layout.ui_beautician_resenue_stream_of_customer_maintenance_head, null);
        // These lookups run on the inflated header rather than the activity's layout, so
        // mHeadViewLayout must be inflated first.
        mUserName = (TextView) mHeadViewLayout.findViewById(R.id.mUserName);
        mBonusAmount = (TextView) mHeadViewLayout.findViewById(R.id.mBonusAmount);
        mTimeRange = (TextView) mHeadViewLayout.findViewById(R.id.mTimeRange);

        // Header rows come before adapter rows, so list positions are offset by one from adapter
        // positions. The header is added before setAdapter: below API 19 adding it after throws.
        listView.addHeaderView(mHeadViewLayout);
        listView.setAdapter(mAdapter);
    }
}
