/*
 * List that measures itself tall enough for all of its rows, so that inside a scrolling parent
 * every item is laid out.
 */
package com.zaldemex.beautician.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView，显示全部行
 */
public class AutoListView extends ListView {

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受限制，测量出所有行的总高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's 30 size bits, and AT_MOST
        // lets ListView report the sum of its row heights.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
