/*
 * Vertical container for the input bar and the emoji panel. It tracks two things: whether the soft
 * keyboard looks open, and how much of its height lies below its first child. A global layout
 * listener, registered only while attached, reclassifies the keyboard state on every layout pass.
 * Size changes recompute the space below the input bar and, when it differs, notify the host
 * activity after the current layout through a posted call.
 */
package com.zaldemex.beautician.ui.view.enter;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * 聊天输入栏的容器：第一个子View是输入栏，下面是表情键盘。
 * 输入栏下方的高度（bottom margin，表情键盘显示时为其高度，否则为0）变化时通知所在的Activity；
 * 同时根据窗口可见区域判断软键盘是否弹出。
 */
public class EnterLayoutAnimSupportContainer extends LinearLayout {

    public enum SoftKeyBordState {
        Hide, Show
    }

    public interface OnEnterLayoutBottomMarginChanagedCallBack {
        void onChanage(int lastBottomMargin, int newBottomMargin);
    }

    /**
     * getSoftKeyBordState returns this value, which changes only on layout passes while the view
     * is attached.
     */
    private SoftKeyBordState mSoftKeyBordState = SoftKeyBordState.Hide;
    /**
     * This starts at 0, so a first size change that leaves no space below the input bar sends no
     * callback.
     */
    private int mBottomMargin = 0;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // 窗口可见区域比根布局矮出四分之一以上，认为软键盘弹出
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            int rootHeight = getRootView().getHeight();
            // For example, with a root 1920 tall and the visible frame ending at 1100, the gap of
            // 820 exceeds 480, so the state is Show.
            mSoftKeyBordState = rootHeight - rect.bottom > rootHeight / 4 ? SoftKeyBordState.Show : SoftKeyBordState.Hide;
        }
    };

    public EnterLayoutAnimSupportContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SoftKeyBordState getSoftKeyBordState() {
        return mSoftKeyBordState;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed on detach so the tree observer does not keep this view after it
        // leaves the window.
        getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getChildCount() == 0) {
            return;
        }
        final int last = mBottomMargin;
        // For example, a height of 900 with an input bar measured at 100 gives 800; with the panel
        // hidden, the result is 0.
        final int current = h - getChildAt(0).getMeasuredHeight();
        if (current == last) {
            return;
        }
        mBottomMargin = current;
        // Only a host activity that implements the callback interface is notified; otherwise the
        // new margin is recorded silently.
        if (getContext() instanceof OnEnterLayoutBottomMarginChanagedCallBack) {
            final OnEnterLayoutBottomMarginChanagedCallBack callBack = (OnEnterLayoutBottomMarginChanagedCallBack) getContext();
            // 布局完成后再通知，Activity可以滚动列表
            post(new Runnable() {
                @Override
                public void run() {
                    // last and current are copied into finals, so the posted call reports this
                    // change even if another change happens before it runs.
                    callBack.onChanage(last, current);
                }
            });
        }
    }
}
