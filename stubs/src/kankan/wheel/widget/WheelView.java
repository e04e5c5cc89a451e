// Stand-in for the kankan android-wheel widget (kankan.wheel.widget.WheelView): shows the current item between its
// neighbours; a vertical drag moves between items.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
    private static final int DEFAULT_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private float downY;
    private int downItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        rowHeight = paint.getTextSize() * 2;
    }

    /**
     * Accepts only ArrayWheelAdapter here; the library takes any WheelViewAdapter, which
     * ArrayWheelAdapter implements.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 超出范围的位置不处理；位置改变时通知监听者 */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int oldItem = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldItem, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * DEFAULT_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, paint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, paint);
        if (adapter == null) {
            return;
        }
        int rows = (int) (getHeight() / rowHeight / 2);
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        for (int i = currentItem - rows; i <= currentItem + rows; i++) {
            CharSequence text = i < 0 || i >= adapter.getItemsCount() ? null : adapter.getItemText(i);
            if (text != null) {
                // 当前项深色，其余浅色
                paint.setColor(i == currentItem ? Color.rgb(0x33, 0x33, 0x33) : Color.GRAY);
                canvas.drawText(text, 0, text.length(), getWidth() / 2f,
                        centerY + (i - currentItem) * rowHeight + textOffset, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                downItem = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
                // 向上拖动一行高度移到下一项
                if (adapter != null && adapter.getItemsCount() > 0) {
                    // The wheel jumps one item per row height of drag and stops when the finger
                    // lifts, while the library's wheel scrolls smoothly, keeps moving after a
                    // fling and then settles on an item.
                    int target = downItem + Math.round((downY - event.getY()) / rowHeight);
                    setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, target)));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
