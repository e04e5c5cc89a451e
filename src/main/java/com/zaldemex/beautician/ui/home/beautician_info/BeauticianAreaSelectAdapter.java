/*
 * Fills a list of selectable areas, one row per AreaData, showing each area's name, a check mark
 * when its select flag is set, and a divider under every row but the last. Tapping a row flips the
 * flag on the AreaData object and the mark together, so the caller's list holds the current
 * choices without a refresh. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.zaldemex.beautician.ui.home.beautician_info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.beautician_info.bean.AreaData;

import java.util.ArrayList;

public class BeauticianAreaSelectAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which is kept by reference and not copied, so the caller
     * reads the selections back from its own objects.
     */
    private ArrayList<AreaData> areaDataArrayList = new ArrayList<>();
    private Activity activity;

    public BeauticianAreaSelectAdapter(Activity activity, ArrayList<AreaData> areaDataArrayList) {
        this.activity = activity;
        this.areaDataArrayList = areaDataArrayList;
    }

    @Override
    public int getCount() {
        return areaDataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return  null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is given; its child views are looked up
        // once and kept in the tag, so reused rows skip findViewById.
        if (convertView == null){
            convertView = LayoutInflater.from(activity).
                    inflate(R.layout.ui_adapter_beautician_area_select,null);
            viewHolder = new ViewHolder();
            viewHolder.mItemLayout = (RelativeLayout)convertView.findViewById(R.id.mItemLayout);
            viewHolder.mName = (TextView)convertView.findViewById(R.id.mName);
            viewHolder.mLine = convertView.findViewById(R.id.mLine);
            viewHolder.mIsSelectImg = (ImageView)convertView.findViewById(R.id.mIsSelectImg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every visible part is set from the data on each call, because a recycled view still
        // shows whatever row it was last bound to.
        viewHolder.mName.setText(areaDataArrayList.get(position).getAreaName());
        if (areaDataArrayList.get(position).getIsSelect()){
            viewHolder.mIsSelectImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIsSelectImg.setVisibility(View.INVISIBLE);
        }
        // The divider is made invisible rather than gone, so every row keeps the same height; in a
        // list of 4, only position 3 hides it.
        if (position == areaDataArrayList.size() - 1){
            viewHolder.mLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mLine.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on each bind and replaces the one from the view's earlier
        // use, so the position it carries matches the row now shown.
        viewHolder.mItemLayout.setOnClickListener(new mClickListener(viewHolder,position){
            @Override
            void click(ViewHolder holder, View v, int position) {
                if (areaDataArrayList.get(position).getIsSelect()){
                    holder.mIsSelectImg.setVisibility(View.INVISIBLE);
                    areaDataArrayList.get(position).setIsSelect(false);
                } else {
                    holder.mIsSelectImg.setVisibility(View.VISIBLE);
                    areaDataArrayList.get(position).setIsSelect(true);
                }
            }
        });
        return convertView;
    }
    class ViewHolder {
        RelativeLayout mItemLayout;
        TextView mName;
        View mLine;
        ImageView mIsSelectImg;
    }

    /**
     * Holds the holder and position given at bind time and hands them to click on each tap.
     */
    abstract class mClickListener implements View.OnClickListener {
        int position;
        ViewHolder holder;
        public mClickListener(ViewHolder holder, int position) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            click(holder,v,position);
        }
        abstract void click(ViewHolder holder,View v,int position);

    }
}
