/*
 * Shows a details screen with a back button, a title, a header view and a list whose row count is
 * picked at random. onCreate picks the count. After views are bound, init sets up the title and
 * back button and then calls initView. initView builds the adapter with that count, inflates the
 * header, puts it above the list and attaches the adapter. The header's text views are looked up
 * but not filled here.
 */
package com.zaldemex.beautician.ui.home.commission.revenue_stream.detail.new_customer_development;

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

@EActivity(R.layout.ui_beautician_resenue_stream_of_new_customer_development)
public class BeauticianRevenueStreamOfNewCustomerDevelopmentActivity extends BaseStatusBarActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById
    ListView listView;
    private View mHeadViewLayout;
    private TextView mDevelopNumber;
    private TextView mRanking;
    private TextView mBonusAmount;
    private TextView mQuarter;
    private BeauticianRevenueStreamOfNewCustomerDevelopmentAdapter mAdapter;
    private int mCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Math.random() is in [0, 1), so times 30 and truncated gives 0 to 29, and adding 1 gives
        // 1 to 30 rows; for example 0.5 gives 15 and then 16.
        mCount = (int) (Math.random() * 30) + 1;
    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.detail_title));
        // onClickBack and activity are not declared in this class; they come from
        // BaseStatusBarActivity.
        mBack.setOnClickListener(onClickBack);
        initView();
    }

    private void initView() {
        mAdapter = new BeauticianRevenueStreamOfNewCustomerDevelopmentAdapter(activity, mCount);
        // With a null parent, the header root's layout attributes are not applied; the ListView
        // gives it list layout params when it is added.
        mHeadViewLayout = getLayoutInflater().inflate(R.layout.ui_beautician_resenue_stream_of_customer_maintenance_head, null);
        mDevelopNumber = (TextView) mHeadViewLayout.findViewById(R.id.mDevelopNumber);
        mRanking = (TextView) mHeadViewLayout.findViewById(R.id.mRanking);
        mBonusAmount = (TextView) mHeadViewLayout.findViewById(R.id.mBonusAmount);
        mQuarter = (TextView) mHeadViewLayout.findViewById(R.id.mQuarter);
        // The header is added before setAdapter (below API 19 adding it after throws). Header
        // positions come before adapter rows in the ListView.
        listView.addHeaderView(mHeadViewLayout);
        listView.setAdapter(mAdapter);
    }
}
