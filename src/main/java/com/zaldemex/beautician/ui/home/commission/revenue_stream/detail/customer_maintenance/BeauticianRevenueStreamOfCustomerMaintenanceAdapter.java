/*
 * Supplies a fixed number of rows, set in the constructor, for the customer maintenance detail
 * list. Each row reuses a ViewHolder cached in the view tag, and only the price field is filled,
 * with a random whole amount in 元.
 */
package com.zaldemex.beautician.ui.home.commission.revenue_stream.detail.customer_maintenance;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;

/**
 * 美容顾问：收入流水-维护客流水明细
 */
public class BeauticianRevenueStreamOfCustomerMaintenanceAdapter extends BaseAdapter {

    private Activity activity;
    private int mCount = 0;

    public BeauticianRevenueStreamOfCustomerMaintenanceAdapter(Activity activity, int mCount) {
        this.activity = activity;
        // getCount returns this value unchanged for the adapter's lifetime, and a count of 0 gives
        // an empty list.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_revenue_stream_of_customer_maintence, parent,
                    false);
            viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.mLayout);
            viewHolder.mProjectName = (TextView) convertView.findViewById(R.id.mProjectName);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.mTime);
            viewHolder.mProjectPrice = (TextView)convertView.findViewById(R.id.mProjectPrice);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A new value is drawn on every bind: (int)(r*100000) ranges from 0 to 99999, so r =
        // 0.12345 gives "12345.00元". A row scrolled away and back therefore shows a different
        // number.
        viewHolder.mProjectPrice.setText((int)(Math.random() * 100000)+".00元");
        Global.setTextSize(viewHolder.mProjectPrice, activity, 24, 14.67f);
        viewHolder.mProjectPrice.setTextColor(Color.parseColor("#ffff5055"));

        return convertView;
    }

    /**
     * Caches a row's child views. Of these, getView writes only mProjectPrice.
     */
    class ViewHolder {
        LinearLayout mLayout;
        TextView mProjectName;//项目名称
        TextView mTime;//时间
        TextView mProjectPrice;
    }
}
