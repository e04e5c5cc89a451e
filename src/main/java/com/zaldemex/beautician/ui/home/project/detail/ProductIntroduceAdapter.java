/*
 * Adapter listing product introduction rows, each with a name label and a value label taken from
 * the ProductIntroduce entry at the same position. Rows reuse recycled views through a ViewHolder
 * stored in the view's tag.
 */
package com.zaldemex.beautician.ui.home.project.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ProductIntroduce;

import java.util.List;

/**
 * 产品介绍（名称-值）
 */
public class ProductIntroduceAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The activity's list instance; the activity refills it and calls notifyDataSetChanged.
     */
    private List<ProductIntroduce> productIntroduceList;

    public ProductIntroduceAdapter(Activity activity, List<ProductIntroduce> productIntroduceList) {
        this.activity = activity;
        this.productIntroduceList = productIntroduceList;
    }

    @Override
    public int getCount() {
        // Must not be null; the row count follows the list's current size.
        return productIntroduceList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed; getView reads the list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new view gets its holder built and stored in the tag; a recycled view reuses its
        // holder and skips the lookups.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.ui_adapter_product_introduce, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.mName = (TextView) view.findViewById(R.id.mName);
            viewHolder.mValue = (TextView) view.findViewById(R.id.mValue);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both labels are set on every bind, so a recycled row shows no text from its previous
        // entry.
        viewHolder.mName.setText(productIntroduceList.get(position).getName());
        viewHolder.mValue.setText(productIntroduceList.get(position).getValue());
        return view;
    }

    class ViewHolder {
        TextView mName;
        TextView mValue;
    }
}
