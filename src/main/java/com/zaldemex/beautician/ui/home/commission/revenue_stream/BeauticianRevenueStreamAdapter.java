/*
 * Binds each RevenueStream in a list shared with BeauticianRevenueStreamActivity to a row showing
 * the remark, the formatted time and the wallet amount in 元. Rows are recycled through a
 * ViewHolder kept in the view tag, and the amount's colour depends on whether the wallet text is
 * negative.
 */
package com.zaldemex.beautician.ui.home.commission.revenue_stream;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.home.commission.revenue_stream.bean.RevenueStream;
import com.zaldemex.beautician.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 美容顾问：收入流水
 */
public class BeauticianRevenueStreamAdapter extends BaseAdapter {

    private Activity activity;
    //收入流水集合
    private List<RevenueStream> revenueStreamList = new ArrayList<RevenueStream>();

    public BeauticianRevenueStreamAdapter(Activity activity, List<RevenueStream> revenueStreamList){
        this.activity = activity;
        // Keeps the caller's list rather than the empty one from the field initializer, so the
        // activity's changes show up after notifyDataSetChanged.
        this.revenueStreamList = revenueStreamList;
    }

    @Override
    public int getCount() {
        return revenueStreamList.size();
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
        // A null convertView means no recycled row is available, so the child views are looked up
        // once and cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_revenue_stream, parent,
                    false);
            viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.mLayout);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.mTitle);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.mTime);
            viewHolder.mMoney = (TextView) convertView.findViewById(R.id.mMoney);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTitle.setText(revenueStreamList.get(position).getRemark());
        // The raw time string is handed to StringUtils.timestamp2Date for display.
        viewHolder.mTime.setText(StringUtils.timestamp2Date(revenueStreamList.get(position).getTime()));
        viewHolder.mMoney.setText(revenueStreamList.get(position).getWallet() + "元");
        Global.setTextSize(viewHolder.mMoney, activity, 24, 14.67f);
        viewHolder.mMoney.setTextColor(Color.parseColor("#ffff5055"));
        // The test is on the text: a wallet such as "-12.50" takes the first colour and "12.50"
        // the second. Both branches set a colour because a recycled row keeps whatever colour it
        // had before.
        if (revenueStreamList.get(position).getWallet().startsWith("-")) {
            viewHolder.mMoney.setTextColor(Color.parseColor("#ff9bae30"));
        } else {
            viewHolder.mMoney.setTextColor(Color.parseColor("#ffff5055"));
        }


        return convertView;
    }

    /**
     * Holds a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        LinearLayout mLayout;
        TextView mTitle;//标题
        TextView mTime;//时间
        TextView mMoney;//金额
    }
}
