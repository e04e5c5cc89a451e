/*
 * LinearLayoutManager that sizes the RecyclerView to fit every item, for use inside a scrolling
 * parent. onMeasure measures each item in turn with no size limit, adding up sizes along the
 * orientation and keeping the largest across it. The padding is then added and the total is fitted
 * to the parent's spec.
 */
package com.zaldemex.beautician.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 测量所有子项的LinearLayoutManager，RecyclerView放在ScrollView中时显示全部子项
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        // With automatic measuring off, RecyclerView calls this class's onMeasure instead of
        // measuring by itself.
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            // Each view is fetched, measured and returned to the recycler before the next one, so
            // views are taken only for the duration of the measurement.
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            int childWidth = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            int childHeight = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            recycler.recycleView(view);
            // 横向：宽度相加，高度取最大；纵向反之
            if (getOrientation() == HORIZONTAL) {
                width += childWidth;
                height = Math.max(height, childHeight);
            } else {
                width = Math.max(width, childWidth);
                height += childHeight;
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize takes the spec size under EXACTLY, the smaller of the two under AT_MOST, and
        // the total under UNSPECIFIED. For example, three vertical items of 40, 50 and 60 with
        // padding of 8 at top and bottom total 166, which an AT_MOST spec of 120 caps at 120.
        setMeasuredDimension(View.resolveSize(width, widthSpec), View.resolveSize(height, heightSpec));
    }
}
