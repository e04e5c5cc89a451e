/*
 * Feeds a ListView a fixed number of rows, each inflated from a row layout. Views are reused
 * through a ViewHolder stored in each row's tag. Rows carry no data: getItem returns null,
 * getItemId returns 0, and getView fills no fields, so every row shows the layout as inflated.
 */
package com.zaldemex.beautician.ui.home.commission.revenue_stream.detail.new_customer_development;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldemex.beautician.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BeauticianRevenueStreamOfNewCustomerDevelopmentAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Row count, fixed in the constructor and returned as is by getCount.
     */
    private int mCount = 0;

    public BeauticianRevenueStreamOfNewCustomerDevelopmentAdapter(Activity activity, int mCount) {
        this.activity = activity;
        this.mCount = mCount;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is free for reuse, so a new row is inflated. Passing
        // parent with false takes the parent's layout params without attaching the row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_revenue_stream_of_customer_development, parent, false);
            viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.mLayout);
            viewHolder.mProjectName = (TextView) convertView.findViewById(R.id.mProjectName);
            viewHolder.mUserImg = (CircleImageView) convertView.findViewById(R.id.mUserImg);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.mUserName);
            viewHolder.mBuyTime = (TextView) convertView.findViewById(R.id.mBuyTime);
            // The holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            // The holder is fetched but nothing is written into its views.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout mLayout;
        TextView mProjectName;
        CircleImageView mUserImg;
        TextView mUserName;
        TextView mBuyTime;
    }
}
