/*
 * Supplies the current-quarter ranking rows for an AutoListView from a list of CurrentData. It
 * holds the caller's list instance, not a copy, so getCount and getView reflect whatever the
 * activity puts in that list, and the activity must call notifyDataSetChanged after each change.
 * Each row shows a rank number taken from its position, a badge style for the top three, the
 * avatar, the name with a marker for the current user, and the expand count.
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
import com.zaldemex.beautician.ui.home.income.bean.CurrentData;
import com.zaldemex.beautician.util.ImageLoadTool;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:本季度新客户拓展排名
 */
public class BeauticianInComeAdapter1 extends BaseAdapter{
    private Activity activity;
    /**
     * The initial empty list is overwritten by the constructor with the caller's list.
     */
    private List<CurrentData> currentDataList=new ArrayList<>();
    private ImageLoadTool imageLoadTool=new ImageLoadTool();
    /**
     * Compared with each row's uid to mark the current user's row.
     */
    private String uid="";

    public BeauticianInComeAdapter1(Activity activity,List<CurrentData> currentDataList,String uid) {
        this.activity = activity;
        this.currentDataList = currentDataList;
        this.uid = uid;
    }

    private void imagefromNetwork(ImageView imageView, String Url) {
        imageLoadTool.loadImage(imageView,Url);
    }

    @Override
    public int getCount() {
        return currentDataList.size();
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
        // set as its tag, and a reused row reads that tag back.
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
        // Each branch below sets every state of its view, because a recycled row still carries the
        // visibility, background and colour of the row it last showed.
        if(position==0) {
            viewHolder.mIsChampion.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIsChampion.setVisibility(View.GONE);
        }
        // The shown rank is the position plus one, not the rank field, so the list must arrive in
        // ranked order; position 0 shows 1 and position 4 shows 5.
        viewHolder.mRankingNum.setText(""+(position+1));
        // Positions 0 to 2 each get their own background with white text; position 3 and beyond
        // share the fourth background with grey #999999 text.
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
        imagefromNetwork(viewHolder.mUserImg,currentDataList.get(position).getUserface());

        // A row whose uid equals the uid given to the constructor gets the self suffix added to
        // the name.
        if(currentDataList.get(position).getUid().equals(uid)) {
            viewHolder.mUserName.setText(currentDataList.get(position).getUsername()+"(我自己)");
        } else {
            viewHolder.mUserName.setText(currentDataList.get(position).getUsername());
        }

        viewHolder.mUserDevelopmentNum.setText("服务"+currentDataList.get(position).getExpand_num()+"人");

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
