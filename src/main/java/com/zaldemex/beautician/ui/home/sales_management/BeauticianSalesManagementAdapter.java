/*
 * Binds each Promote in the activity's list to a row that shows its title, description, discount
 * and a status label. Tapping the row's layout opens the promotion detail screen. The constructor
 * stores the list the activity fills, so getCount and getView read its current contents. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.zaldemex.beautician.ui.home.sales_management;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.Promote;
import com.zaldemex.beautician.support.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 美容师的促销管理的列表适配器
 */
public class BeauticianSalesManagementAdapter extends BaseAdapter {
    //list集合
    private List<Promote> promoteList= new ArrayList<>();
    private Activity activity;
    public BeauticianSalesManagementAdapter(Activity activity, List<Promote> promotList) {
        this.activity = activity;
        // Stores the caller's list object, not a copy, in place of the empty list from the field
        // initializer.
        this.promoteList=promotList;

    }

    @Override
    public int getCount() {
        return  promoteList.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // kept in its tag.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.ui_adapter_sales_management, viewGroup, false);
            holder = new ViewHolder();
            holder.mProjectName = (TextView) view.findViewById(R.id.mProjectName);//项目标题
            holder.mLayout=(LinearLayout) view.findViewById(R.id.mLayout);
            holder.mIntro=(TextView) view.findViewById(R.id.mIntro);       //简介
            holder.mMoney=(TextView) view.findViewById(R.id.mMoney);      //优惠金额
            holder.mStatus=(TextView) view.findViewById(R.id.mStatus);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.mProjectName.setText(promoteList.get(position).getItem_title());
        holder.mIntro.setText(promoteList.get(position).getPromote_desc());
        holder.mMoney.setText(promoteList.get(position).getFavorable());
        // Only status "1" counts as running and is shown in red. Any other value, such as "0",
        // shows the ended text in grey.
        if(promoteList.get(position).getStatus().equals("1")){
            holder.mStatus.setText("活动进行中");
            holder.mStatus.setTextColor(Color.parseColor("#ffff5055"));
        }else{
            holder.mStatus.setText("活动进已结束");
            holder.mStatus.setTextColor(Color.parseColor("#ff999999"));
        }


        // Set on every bind, so a recycled row's listener uses that row's current position and id.
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(activity, BeauticianServicePromoteDetailsActivity_.class);
                // The id is passed under the key "promote_id" for the detail screen to read.
                mIntent.putExtra("promote_id", promoteList.get(position).getId());
                Global.startNewActivity(activity, mIntent);
            }
        });

        return view;
    }
    class ViewHolder {
        TextView mProjectName;              //项目的名称
        LinearLayout mLayout;
        TextView mIntro;
        TextView mMoney;
        TextView mStatus;
    }
}
