/*
 * Binds each BeauticianComment of a BeauticianCommentList to a row showing avatar, name, time,
 * three scores, content and a grid of evaluation images. The list object is the one the activity
 * passes in and later changes, so rows reflect its current inner list after notifyDataSetChanged.
 * Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.zaldemex.beautician.ui.home.customer_comment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianComment;
import com.zaldemex.beautician.model.BeauticianCommentList;
import com.zaldemex.beautician.ui.view.AutoGridView;
import com.zaldemex.beautician.util.ImageLoadTool;

import de.hdodenhof.circleimageview.CircleImageView;

public class BeauticianCustomerCommentAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * This default instance is replaced by the constructor argument, so the adapter works on the
     * caller's object.
     */
    private BeauticianCommentList beauticianCommentList = new BeauticianCommentList();
    private ImageLoadTool imageLoadTool = new ImageLoadTool();
    /**
     * Keeps only the most recently created grid adapter; each bound row with images gets a new
     * one.
     */
    private NetImageViewAdapter netImageViewAdapter = null;
    public BeauticianCustomerCommentAdapter(Activity activity, BeauticianCommentList beauticianCommentList) {
        this.activity = activity;
        this.beauticianCommentList = beauticianCommentList;
    }

    private void imagefromNetwork(ImageView imageView, String url) {
        imageLoadTool.loadImage(imageView, url);
    }

    @Override
    public int getCount() {
        // The count is the inner list's size; the ListView adds its own header and footer on top
        // of it.
        return beauticianCommentList.getBeauticianCommentList().size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so callers must look comments up by
        // position in the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookups happen only for a new row; a recycled row reuses the holder
        // from its tag.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_customer_comment, parent, false);
            viewHolder.mUserImg = (CircleImageView) convertView.findViewById(R.id.mUserImg);
            viewHolder.mAutoGridView = (AutoGridView) convertView.findViewById(R.id.mAutoGridView);
            viewHolder.mLine = convertView.findViewById(R.id.mLine);
            viewHolder.mScoreEffect = (TextView) convertView.findViewById(R.id.mScoreEffect);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.mUserName);
            viewHolder.mUserCommentTime = (TextView)convertView.findViewById(R.id.mUserCommentTime);
            viewHolder.mScorePunctuality = (TextView)convertView.findViewById(R.id.mScorePunctuality);
            viewHolder.mScoreCommunication = (TextView)convertView.findViewById(R.id.mScoreCommunication);
            viewHolder.mUserCommentContent = (TextView)convertView.findViewById(R.id.mUserCommentContent);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Every field is rebound on each call because a recycled row still shows the previous
        // comment's data.
        imagefromNetwork(viewHolder.mUserImg, beauticianCommentList.getBeauticianCommentList().get(position).getEvalUserFace());
        viewHolder.mUserName.setText(beauticianCommentList.getBeauticianCommentList().get(position).getEvalUserName());
        viewHolder.mUserCommentTime.setText(beauticianCommentList.getBeauticianCommentList().get(position).getEvalTime());
        viewHolder.mScoreEffect.setText(beauticianCommentList.getBeauticianCommentList().get(position).getSkillScore());
        viewHolder.mScorePunctuality.setText(beauticianCommentList.getBeauticianCommentList().get(position).getTimeScore());
        viewHolder.mScoreCommunication.setText(beauticianCommentList.getBeauticianCommentList().get(position).getCommunicationScore());
        viewHolder.mUserCommentContent.setText(beauticianCommentList.getBeauticianCommentList().get(position).getEvaluateContent());
        // Visibility is set in both branches so that a recycled row from a comment with images
        // does not keep showing that grid.
        if(beauticianCommentList.getBeauticianCommentList().get(position).getEvaluateImg().size()>0){
            netImageViewAdapter = new NetImageViewAdapter(activity, beauticianCommentList.getBeauticianCommentList().get(position).getEvaluateImg());
            viewHolder.mAutoGridView.setAdapter(netImageViewAdapter);
            viewHolder.mAutoGridView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mAutoGridView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views so getView does not repeat the lookups on recycled rows.
     */
    class ViewHolder{
        CircleImageView mUserImg ;
        TextView mUserName, mUserCommentTime, mScoreEffect, mScorePunctuality, mScoreCommunication,mUserCommentContent;
        AutoGridView mAutoGridView;
        View mLine;
    }



}
