/*
 * Draws mCount dots of radius 3dp with 8dp gaps, centred in the view, with the dot at index
 * mSelect in white and the rest in half-transparent white. setCount changes the size, so it asks
 * for a new layout; setSelect only redraws.
 */
package com.zaldemex.beautician.ui.view.loop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下面的圆点，选中的为白色，其余为半透明白色
 */
public class IndicatorView extends View {
    private int mCount = 0;
    private int mSelect = 0;
    private float mRadius;
    private float mSpace;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpace = 8 * density;
    }

    public void setCount(int count, int startPos) {
        mCount = count;
        mSelect = startPos;
        requestLayout();
        invalidate();
    }

    public void setSelect(int position) {
        mSelect = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits exactly the dots and their gaps. At density 2 with three dots, that is 3
        // * 12 + 2 * 16 = 68 px plus padding. Math.max keeps zero dots from giving a negative gap.
        int width = (int) (mCount * mRadius * 2 + Math.max(mCount - 1, 0) * mSpace) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 圆点整体居中
        float total = mCount * mRadius * 2 + Math.max(mCount - 1, 0) * mSpace;
        // x starts at the centre of the first dot, after half the spare width. If mSelect is
        // outside 0..mCount-1, no dot is drawn white.
        float x = (getWidth() - total) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelect ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += mRadius * 2 + mSpace;
        }
    }
}
