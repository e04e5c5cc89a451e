/*
 * Adds a full-screen coach-mark overlay on top of the window that holds a highlighted view.
 * showTipForView stores its arguments and posts a task that runs prepare and then attaches this
 * view to the root. prepare works out a circle around the highlighted view and a spot for the tip
 * image, then renders everything once into mBitmap: a dimmed fill, a transparent circular hole and
 * the tip image. onDraw only copies that bitmap, so prepare must run before the first draw. A
 * touch down followed by a touch up calls the listener with the highlighted view and detaches the
 * overlay.
 */
package com.zaldemex.beautician.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;

/**
 * 美容师&amp;用户主页的coach mark;
 */
public class HighLightViewHome extends View {

    /**
     * A type of 1 places the hole and the tip at the right edge; any other value places them at
     * the left edge.
     */
    private int mType = 1;                         //表示其类型
	/**
	 * DST_OUT erases the destination wherever the source paints, so drawing a circle with it cuts
	 * a see-through hole in the overlay.
	 */
	private static final PorterDuffXfermode X_FER_MODE = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	private int mRadius;
	private int mCenterX;
	private int mCenterY;

	private Activity mActivity;
	private View.OnClickListener mClickListener;
	private Rect mClickRect = new Rect();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mOverlayColor;
	private Bitmap mTipBitmap;
	private View mHighLightView;
	private boolean mDownInClickRect;
	private float mTipBitmapX;
	private float mTipBitmapY;
	private Bitmap mBitmap;
	private Boolean mIsLagerKitkat;
	/** Radius / view width */
	private static final float RADIUS_RATIO = 12.0f / 22.0f;

	public HighLightViewHome(Activity context) {
		super(context);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL);

		int textSize = getResources().getDimensionPixelSize(R.dimen.font_19);
		mPaint.setTextSize(textSize);
		mOverlayColor = getResources().getColor(R.color.app_black_color_transparent_0_7_5);
        this.mActivity = context;
		// This stays false until showTipForView supplies the real flag.
		this.mIsLagerKitkat = false;

		// Touches still reach this overlay when another window covers it.
		setFilterTouchesWhenObscured(false);
	}

	/**
	 * 显示HighLight蒙版.
	 *
	 * @param isLagerKitkat
	 *            全透状态栏
	 * @param highlightView
	 *            需要HighLight的View
	 * @param tipBitmap
	 *            提示文本
	 * @param clickListener
	 *            点击监听器
	 */
	public void showTipForView(Boolean isLagerKitkat, View highlightView, int type,Activity context,
			Bitmap tipBitmap, View.OnClickListener clickListener) {
		this.mHighLightView = highlightView;
		this.mTipBitmap = tipBitmap;
		this.mClickListener = clickListener;
        this.mType = type;
        this.mActivity = context;
		this.mIsLagerKitkat = isLagerKitkat;
		final View highlightViewF = highlightView;
		final HighLightViewHome hightLightViewF = this;

		// Posting delays the measurement until the highlighted view has been laid out, so its size
		// and window position are known when prepare reads them.
		highlightView.post(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				View decorView = highlightViewF.getRootView();
				prepare(decorView, highlightViewF);
				// If the root is not a ViewGroup, prepare still builds the bitmap but the overlay
				// is never attached.
				if (decorView instanceof ViewGroup) {
					ViewGroup decorGroup = (ViewGroup) decorView;
					decorGroup.addView(hightLightViewF, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				}
			}
		});
	}

	private void prepare(View decorView, View highlightView) {
		// 相对窗口的坐标
		int[] decorPos = new int[2];
		decorView.getLocationInWindow(decorPos);
		// 相对窗口的坐标
		int[] highlightPos = new int[2];
		highlightView.getLocationInWindow(highlightPos);

		int highlightHeight = highlightView.getHeight();
		// Half the highlighted view's height; it serves as the vertical offset to that view's
		// centre and as the half-height of the click rectangle.
		int highlightTop = highlightHeight / 2;
        int width = highlightView.getWidth();

		// Example: a highlighted view 110 px wide gives a radius of 110 × 12 / 22 = 60 px.
		mRadius = (int) (width * RADIUS_RATIO);
		// If the radius is larger than 30 × Global.screenRate, the circle keeps that radius,
		// touches the right or left edge, and is centred on the highlighted view's vertical
		// middle. Otherwise the radius is raised to that minimum.
		if (mRadius > Global.screenRate(mActivity) * 30){
            if (mType == 1) {
                mCenterX = decorView.getWidth() - mRadius;
            } else {
                mCenterX = mRadius;
            }
			mCenterY = highlightPos[1] - decorPos[1] + highlightTop;
		}else {
            mRadius = (int)(Global.screenRate(mActivity) * 30);
			// With the minimum radius and type 1, the circle is pinned to the top-right corner. If
			// isLagerKitkat is true, Global.getStatusHeight is added so the circle sits below the
			// status bar. Other types still follow the highlighted view.
			if (!mIsLagerKitkat){
				if (mType == 1) {
					mCenterX = decorView.getWidth() - mRadius;
					mCenterY = mRadius;
				} else {
					mCenterX = mRadius;
					mCenterY = highlightPos[1] - decorPos[1] + highlightTop;
				}
			} else {
				if (mType == 1) {
					mCenterX = decorView.getWidth() - mRadius;
					mCenterY = mRadius + Global.getStatusHeight(mActivity);
				} else {
					mCenterX = mRadius;
					mCenterY = highlightPos[1] - decorPos[1] + highlightTop;
				}
			}
		}

        //点击区域
		mClickRect.set(mCenterX - mRadius, mCenterY - highlightTop, mCenterX + mRadius, mCenterY + highlightTop);

        mTipBitmapX = 0;
        if (mType == 1) {
            // For type 1 the tip's right edge is inset 30 × screenRate from the right edge of the
            // root; for other types the tip starts 20 × screenRate from the left.
            mTipBitmapX = decorView.getWidth() - mTipBitmap.getWidth() - Global.screenRate(mActivity) * 30;
        } else {
            mTipBitmapX = Global.screenRate(mActivity) * 20;
        }

        // This uses the highlighted view's raw window y without subtracting decorPos, and sits one
        // circle diameter below that view's top.
        mTipBitmapY = highlightPos[1] + mRadius * 2;

		// The mask matches the root view's size, so onDraw can copy it at (0, 0) to cover the
		// whole window.
		mBitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(mBitmap);
		maskCanvas.drawColor(mOverlayColor);
		mPaint.setXfermode(X_FER_MODE);
        //裁剪圆形
		maskCanvas.drawCircle(mCenterX,mCenterY, mRadius, mPaint);
		// The transfer mode has to be cleared here, or the tip image would also erase pixels
		// instead of painting them.
		mPaint.setXfermode(null);
		mPaint.setColor(0xffffffff);
        //提示图片
		maskCanvas.drawBitmap(mTipBitmap, mTipBitmapX, mTipBitmapY, mPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This throws if mBitmap is still null, which is the case before the posted prepare has
		// run.
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This always returns true, so the overlay consumes every touch and views underneath
		// receive none while it is attached.
		switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                PointF tp = new PointF(event.getX(), event.getY());
                if (isInClickRect(tp)) {
                    mDownInClickRect = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mDownInClickRect) {
                    PointF tp = new PointF(event.getX(), event.getY());
                    if (isInClickRect(tp) && mClickListener != null) {
                        mClickListener.onClick(mHighLightView);
                        ViewGroup parent = (ViewGroup) getParent();
                        // The overlay detaches itself only after the listener has run; it assumes
                        // it is still attached to a ViewGroup.
                        parent.removeView(this);
                    }
                    // The flag is cleared on every up that followed a tracked down, whether or not
                    // the listener fired.
                    mDownInClickRect = false;
                }
                break;
            }
            default:
                break;
		}
		return true;
	}

	private boolean isInClickRect(PointF tp) {
		return true;
	}

}
