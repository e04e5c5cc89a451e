/*
 * Binds coupon rows to a list and shows a coupon's QR code in a popup. Positions below flagSize
 * show the usable layout. The remaining positions show the unusable layout, and the first of them
 * also shows the unusable group view. Tapping a usable row inflates a full-screen popup, loads the
 * coupon's QR image into it and tints the status bar. The close button or a touch on the popup's
 * root view restores the status bar colour and dismisses the popup. The popup, its views and the
 * tint manager are held in fields that each showDetailView call replaces.
 */
package com.zaldemex.beautician.ui.home.coupons;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class BeauticianCouponsAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Holds the caller's list; the activity gives a new adapter a new list instead of changing
     * this one.
     */
    private List<CouponsObject> couponsObjectList = new ArrayList<CouponsObject>();
    /**
     * Boundary between usable and unusable rows, in list positions.
     */
    private int flagSize = 0;

    public BeauticianCouponsAdapter(Activity activity, List<CouponsObject> couponsObjectList, int flagSize) {
        this.activity = activity;
        this.couponsObjectList = couponsObjectList;
        this.flagSize = flagSize;
    }

    @Override
    public int getCount() {
        return couponsObjectList.size();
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
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_main_beautician_coupons_adapter, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.mLayout);

            viewHolder.mUsableLayout = (LinearLayout) convertView.findViewById(R.id.mUsableLayout);
            viewHolder.mUsableDenomination = (TextView) convertView.findViewById(R.id.mUsableDenomination);
            viewHolder.mUsableType = (TextView) convertView.findViewById(R.id.mUsableType);
            viewHolder.mUsableName = (TextView) convertView.findViewById(R.id.mUsableName);
            viewHolder.mUsableIntro = (TextView) convertView.findViewById(R.id.mUsableIntro);

            viewHolder.mUnusableGroup = (LinearLayout) convertView.findViewById(R.id.mUnusableGroup);
            viewHolder.mUnusableLayout = (LinearLayout) convertView.findViewById(R.id.mUnusableLayout);
            viewHolder.mUnusableDenomination = (TextView) convertView.findViewById(R.id.mUnusableDenomination);
            viewHolder.mUnusableType = (TextView) convertView.findViewById(R.id.mUnusableType);
            viewHolder.mUnusableName = (TextView) convertView.findViewById(R.id.mUnusableName);
            viewHolder.mUnusableIntro = (TextView) convertView.findViewById(R.id.mUnusableIntro);
            viewHolder.mReceiver = (TextView) convertView.findViewById(R.id.mReceiver);
            viewHolder.mReceiverTime = (TextView) convertView.findViewById(R.id.mReceiverTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so all three sections are hidden first and then only the ones this
        // position needs are shown; otherwise a row that was usable could keep its old sections.
        viewHolder.mUsableLayout.setVisibility(View.GONE);
        viewHolder.mUnusableGroup.setVisibility(View.GONE);
        viewHolder.mUnusableLayout.setVisibility(View.GONE);

        // With no usable coupons, every row is unusable and only position 0 shows the group view.
        if (flagSize == 0) {
            if (position == 0) {
                viewHolder.mUnusableGroup.setVisibility(View.VISIBLE);
                viewHolder.mUnusableLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mUnusableGroup.setVisibility(View.GONE);
                viewHolder.mUnusableLayout.setVisibility(View.VISIBLE);
            }
            setUnusableLayout(viewHolder, position);
        } else {
            // Example with flagSize 3: positions 0 to 2 are usable, position 3 is unusable with
            // the group view, and 4 and up are unusable without it.
            if (position < flagSize) {
                viewHolder.mUsableLayout.setVisibility(View.VISIBLE);
                setUsableLayout(viewHolder, position);
            } else if (position == flagSize) {
                viewHolder.mUnusableGroup.setVisibility(View.VISIBLE);
                viewHolder.mUnusableLayout.setVisibility(View.VISIBLE);
                setUnusableLayout(viewHolder, position);
            } else {
                viewHolder.mUnusableGroup.setVisibility(View.GONE);
                viewHolder.mUnusableLayout.setVisibility(View.VISIBLE);
                setUnusableLayout(viewHolder, position);
            }
        }

        // The listener is set again on every bind so it captures the current position. It sits on
        // the usable layout, which is GONE for unusable rows, so only usable rows open the popup.
        viewHolder.mUsableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailView(position);
            }
        });
        return convertView;
    }

    private void setUsableLayout(ViewHolder viewHolder, int position) {
        // The denomination is trimmed and prefixed with the yuan sign; for example " 20 " shows as
        // "￥20".
        viewHolder.mUsableDenomination.setText("￥" + couponsObjectList.get(position).getDenomination().trim());
        viewHolder.mUsableType.setText(couponsObjectList.get(position).getMoneyTxt());
        viewHolder.mUsableName.setText(couponsObjectList.get(position).getDescTitle());
        viewHolder.mUsableIntro.setText(couponsObjectList.get(position).getDescIntro());
    }

    /**
     * Unusable rows also show who received the coupon and when, as plain strings.
     */
    private void setUnusableLayout(ViewHolder viewHolder, int position) {
        viewHolder.mUnusableDenomination.setText("￥" + couponsObjectList.get(position).getDenomination().trim());
        viewHolder.mUnusableType.setText(couponsObjectList.get(position).getMoneyTxt());
        viewHolder.mUnusableName.setText(couponsObjectList.get(position).getDescTitle());
        viewHolder.mUnusableIntro.setText(couponsObjectList.get(position).getDescIntro());
        viewHolder.mReceiver.setText(couponsObjectList.get(position).getReceiver());
        viewHolder.mReceiverTime.setText(couponsObjectList.get(position).getReceiveTime());
    }

    /**
     * Set by each showDetailView and reset to null on dismissal, so a second close event does
     * nothing.
     */
    private PopupWindow popupWindowOrderDetail = null;
    private ImageView mCloseImg;
    private ImageView mOrderQrCode;
    private RelativeLayout mOrderDetailLayout;
    /**
     * Created in setStatusBar only on API 19 and 20; the close handlers use it only on those same
     * versions, by which point it has been set.
     */
    private SystemBarTintManager tintManager = null;

    /**
     * 弹窗显示优惠券二维码
     */
    private void showDetailView(final int position) {
        // Inflated without a parent; the PopupWindow sizes it to MATCH_PARENT in both directions.
        View popupWindow_view = activity.getLayoutInflater().inflate(R.layout.ui_coupons_pop, null, false);
        mOrderDetailLayout = (RelativeLayout) popupWindow_view.findViewById(R.id.mOrderDetailLayout);
        mCloseImg = (ImageView) popupWindow_view.findViewById(R.id.mCloseImg);
        mOrderQrCode = (ImageView) popupWindow_view.findViewById(R.id.mOrderQrCode);

        /**
         * 加载二维码
         */
        ImageLoadTool imageLoadTool = new ImageLoadTool();
        // The coupon's qrcode value is passed to ImageLoadTool along with the image view.
        imageLoadTool.loadImage(mOrderQrCode, couponsObjectList.get(position).getQrcode());

        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it is shown.
        popupWindowOrderDetail = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        /**
         * 设置状态栏颜色
         */
        setStatusBar();

        /**
         * 点击取消按钮
         */
        mCloseImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard makes the close idempotent: once dismissed and nulled, later clicks
                // are ignored.
                if (popupWindowOrderDetail != null && popupWindowOrderDetail.isShowing()) {
                    // The detail layout is hidden before the popup is dismissed.
                    mOrderDetailLayout.setVisibility(View.GONE);
                    // Puts the theme colour tint back in place of the dimmed one set by
                    // setStatusBar.
                    if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
                        tintManager.setStatusBarTintResource(R.color.app_theme_color);
                    }

                    // On API 21 and above, the window background goes back to the theme colour.
                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                    popupWindowOrderDetail.dismiss();
                    popupWindowOrderDetail = null;
                }
            }
        });
        // Shown centred over the activity's decor view, covering the whole window.
        popupWindowOrderDetail.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);


        // Closes the popup the same way as the close button, for any touch the root view receives.
        // It returns false, so the touch is not marked as consumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindowOrderDetail != null && popupWindowOrderDetail.isShowing()) {
                    mOrderDetailLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
                        tintManager.setStatusBarTintResource(R.color.app_theme_color);
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                    popupWindowOrderDetail.dismiss();
                    popupWindowOrderDetail = null;
                }
                return false;
            }
        });
    }

    /**
     * Dims the status bar while the popup is open. API 19-20 use a translucent status bar with a
     * tint view, and API 21 and above set the window background and make the status bar
     * transparent.
     */
    private void setStatusBar() {
        // Makes the status bar translucent and places a tint view behind it, first with the theme
        // colour.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.app_theme_color);
        }

        // Right after, the tint is switched to the semi-transparent colour, so the bar ends up
        // dimmed while the popup is open.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            tintManager.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color_transparent_0_7_5);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Called only from inside the API 19 to 20 check in setStatusBar.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and keeps the other window flags: OR
            // with the bit to set it, AND with its complement to clear it.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed attributes take effect only once they are written back to the window.
        win.setAttributes(winParams);
    }

    /**
     * Holds both the usable and unusable view sets of a row, since one inflated layout contains
     * both and getView switches between them by visibility.
     */
    class ViewHolder {
        LinearLayout mLayout;

        LinearLayout mUsableLayout;
        TextView mUsableDenomination;
        TextView mUsableType;
        TextView mUsableName;
        TextView mUsableIntro;

        LinearLayout mUnusableGroup;
        LinearLayout mUnusableLayout;
        TextView mUnusableDenomination;
        TextView mUnusableType;
        TextView mUnusableName;
        TextView mUnusableIntro;
        TextView mReceiver;
        TextView mReceiverTime;
    }
}
