/*
 * Supplies the in-progress order ranking rows from a list of TradeData, using the same row layout
 * as BeauticianInComeAdapter1. It keeps the caller's list instance, so the activity refills that
 * list and then calls notifyDataSetChanged. Unlike the first adapter, it takes the rank text from
 * each item's rank field and decides the self marker from each item's is_self value. The top-three
 * badge styles still follow the row position.
 */
package com.zaldemex.beautician.ui.home.income;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.income.bean.TradeData;
import com.zaldemex.beautician.util.ImageLoadTool;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:执行中订单排名
 */
public class BeauticianInComeAdapter2 extends BaseAdapter{
    private Activity activity;
    private List<TradeData> tradeDataList=new ArrayList<>();
    private ImageLoadTool imageLoadTool=new ImageLoadTool();
    private String uid="";

    public BeauticianInComeAdapter2(Activity activity, List<TradeData> tradeDataList, String uid) {
        this.activity = activity;
        this.tradeDataList = tradeDataList;
        this.uid = uid;
    }

    private void imagefromNetwork(ImageView imageView, String Url) {
        imageLoadTool.loadImage(imageView,Url);
    }

    @Override
    public int getCount() {
        return tradeDataList.size();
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
        // Rows are recycled: a new row inflates the layout and caches its views in a ViewHolder
        // tag, while a reused row takes the holder from its tag.
        ViewHolder viewHolder;
        if(convertView==null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_in_come,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.mRankingNum= (TextView) convertView.findViewById(R.id.mRankingNum);
            viewHolder.mUserImg= (CircleImageView) convertView.findViewById(R.id.mUserImg);
            viewHolder.mIsChampion= (ImageView) convertView.findViewById(R.id.mIsChampion);
            viewHolder.mUserName= (TextView) convertView.findViewById(R.id.mUserName);
            viewHolder.mUserDevelopmentNum= (TextView) convertView.findViewById(R.id.mUserDevelopmentNum);
            viewHolder.mTendency= (ImageView) convertView.findViewById(R.id.mTendency);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // Both states are set in every branch because a recycled row keeps the champion icon,
        // background and text colour of the row it showed before.
        if(position==0) {
            viewHolder.mIsChampion.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIsChampion.setVisibility(View.GONE);
        }
        // The text comes from the rank field, but the badge below is chosen by position, so a rank
        // of 5 at position 0 still gets the first-place style.
        viewHolder.mRankingNum.setText(""+tradeDataList.get(position).getRank());
        // Positions 0 to 2 use distinct backgrounds with white text; every later position shares
        // the fourth background with grey #999999 text.
        if(position==0) {
            viewHolder.mRankingNum.setBackgroundResource(R.mipmap.icon_beautician_in_come_ranking_first);
            viewHolder.mRankingNum.setTextColor(Color.parseColor("#ffffff"));
        } else if(position==1) {
            viewHolder.mRankingNum.setBackgroundResource(R.mipmap.icon_beautician_in_come_ranking_second);
            viewHolder.mRankingNum.setTextColor(Color.parseColor("#ffffff"));
        } else if(position==2) {
            viewHolder.mRankingNum.setBackgroundResource(R.mipmap.icon_beautician_in_come_ranking_third);
            viewHolder.mRankingNum.setTextColor(Color.parseColor("#ffffff"));
        } else {
            viewHolder.mRankingNum.setBackgroundResource(R.mipmap.icon_beautician_in_come_ranking_four);
            viewHolder.mRankingNum.setTextColor(Color.parseColor("#999999"));
        }
        imagefromNetwork(viewHolder.mUserImg,tradeDataList.get(position).getUserface());

        // Only the exact string 1 marks the current user; any other value, such as 0, shows the
        // plain name.
        if(tradeDataList.get(position).getIs_self().equals("1")) {
            viewHolder.mUserName.setText(tradeDataList.get(position).getUsername()+"(我自己)");
        } else {
            viewHolder.mUserName.setText(tradeDataList.get(position).getUsername());
        }

        // Shows trade_num followed by the order unit, so 3 is shown as 3单.
        viewHolder.mUserDevelopmentNum.setText(tradeDataList.get(position).getTrade_num()+"单");
        return convertView;
    }
    class ViewHolder {
        TextView mRankingNum;
        CircleImageView mUserImg;
        ImageView mIsChampion;
        TextView mUserName;
        TextView mUserDevelopmentNum;
        ImageView mTendency;
    }
}
