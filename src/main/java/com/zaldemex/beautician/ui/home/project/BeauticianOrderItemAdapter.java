/*
 * Shows a list of consumed items as rows, each with the item's name, description and number.
 * getView inflates the row layout only when it gets no view to reuse, and caches the row's child
 * views in a ViewHolder stored as the view's tag. Reused views skip the lookups and take the new
 * position's data. getCount and getView both read the list given to the constructor, so the
 * adapter sees any change made to that list.
 */
package com.zaldemex.beautician.ui.home.project;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ConsumeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 <消耗项目列表 适配器>
 */
public class BeauticianOrderItemAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The constructor's argument replaces this empty list, and a null argument makes getCount
     * throw a NullPointerException.
     */
    private List<ConsumeItem> consumeItemList = new ArrayList<>();

    public BeauticianOrderItemAdapter(Activity activity, List<ConsumeItem> consumeItemList) {
        this.activity = activity;
        this.consumeItemList = consumeItemList;
    }

    @Override
    public int getCount() {
        return consumeItemList.size();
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
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are looked up once.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_order_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mName = (TextView) convertView.findViewById(R.id.mName);
            viewHolder.mIntro = (TextView) convertView.findViewById(R.id.mIntro);
            viewHolder.mNum = (TextView) convertView.findViewById(R.id.mNum);
            viewHolder.mLastLine = convertView.findViewById(R.id.mLastLine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mName.setText(consumeItemList.get(position).getName());
        viewHolder.mIntro.setText(consumeItemList.get(position).getDesc());
        viewHolder.mNum.setText(consumeItemList.get(position).getNum());
        // Only the final row shows the bottom line; with three items only position 2 shows it. The
        // GONE branch is needed because a recycled view may have been the last row before.
        if (position == consumeItemList.size() - 1) {
            viewHolder.mLastLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mLastLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views, filled once at inflation and then read on each reuse.
     */
    class ViewHolder {
        TextView mName;
        TextView mIntro;
        TextView mNum;
        View mLastLine;
    }
}
