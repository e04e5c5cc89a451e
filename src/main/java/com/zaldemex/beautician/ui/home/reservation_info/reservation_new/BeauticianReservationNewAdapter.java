/*
 * Shows a list of new reservations as rows and lets the beautician call, confirm or report a
 * problem for each one. getView fills each row from the list and sets fresh listeners for it on
 * every bind. Confirming posts the order id together with the uid and key that were read from the
 * cache when the adapter was built. On success the order leaves the list and the rows refresh; on
 * a failure the user sees a toast or is sent to the login screen. The call button opens a bottom
 * sheet with two phone numbers. Picking a number opens a full-screen call dialog that changes the
 * window dim and status-bar colour, and each way of closing these popups must put those back.
 */
package com.zaldemex.beautician.ui.home.reservation_info.reservation_new;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianReservation;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.UserObject;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.ui.home.reservation_info.BaiDuMapActivity_;
import com.zaldemex.beautician.ui.login.LoginActivity_;
import com.zaldemex.beautician.util.AnimatorUtils;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.NetWorkUtils;
import com.zaldemex.beautician.util.SingleToast;
import com.zaldemex.beautician.util.StringUtils;
import com.zaldemex.beautician.util.SystemBarTintManager;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * [新订单]
 *
 */
public class BeauticianReservationNewAdapter extends BaseAdapter {

    /**
     * Every inflation, dialog, window change and activity start goes through this activity. Both
     * popups attach to its decor view.
     */
    private Activity activity;

    /**
     * Both helpers are created in the constructor. The one progress dialog is reused by every
     * confirm request.
     */
    private SingleToast mSingleToast;
    private ProgressDialog mProgressDialog;

    /**
     * The constructor replaces this empty list with the caller's reference. getCount reads its
     * size on each call, so a removal followed by notifyDataSetChanged shortens the list view.
     */
    private List<BeauticianReservation> beauticianReservationList = new ArrayList<>();

    /**
     * One loader is shared by the avatars of every row.
     */
    private ImageLoadTool imageLoadTool = new ImageLoadTool();

    /**
     * 错误码
     */
    protected int errorCode = 100;
    /**
     * 返回是json对象
     */
    protected JSONObject jsonObject = null;
    /**
     * json中获取到的错误消息
     */
    protected String msg = "";

    /**
     * 是否登录
     */
    protected Boolean mIsLogin = false;

    /**
     * 用户uid
     */
    protected String uid = "";
    /**
     * 用户秘钥
     */
    protected String key = "";
    /**
     * 用户个人信息
     */
    protected UserObject userObject;

    /**
     * 客服电话
     */
    protected String service_tel = "";

    /**
     * Views of the phone-number sheet, looked up again each time the sheet is built.
     */
    private TextView mUserTel, mBeautyTel, mCancel;
    /**
     * Stays non-null while the phone sheet is open. showTelPop uses it as a toggle, and both
     * closePopWindow and the dismiss listener set it back to null.
     */
    private PopupWindow mPopupWindow;
    /**
     * Started each time the call dialog opens. It comes from the background of the phone image in
     * that layout.
     */
    protected AnimationDrawable mCallAnim;
    private ImageView mTelImg;
    private LinearLayout mTelLayout;
    private TextView mTelTv, mButtonCancel;
    /**
     * Holds the call dialog. The cancel, touch and dial paths and the dismiss listener all set it
     * back to null.
     */
    private PopupWindow popupWindow = null;
    /**
     * Created only in setStatusBar on API 19 and 20. Every use is inside the same version check,
     * so it is never touched on other versions.
     */
    private SystemBarTintManager tintManager = null;


    /**
     * The user data is read once here, so later changes to the cached login do not reach this
     * adapter. The progress dialog is indeterminate and cancelable, so the back key can dismiss it
     * during a request.
     */
    public BeauticianReservationNewAdapter(Activity activity, List<BeauticianReservation> beauticianReservationList) {
        this.activity = activity;
        this.beauticianReservationList = beauticianReservationList;
        mSingleToast = new SingleToast(activity);
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        initUserData();
    }

    /**
     * Passes the avatar view and the image address straight to the shared loader.
     */
    private void imagefromNetwork(final ImageView imageView, String url) {
        imageLoadTool.loadImage(imageView, url);
    }

    /***
     * 初始化用户的个人信息
     */
    private void initUserData() {
        // The user counts as logged in only when the cached object has both a uid and a key. For
        // example, a cached uid with an empty key sets mIsLogin to false and clears both values.
        // service_tel keeps its cached value even then.
        if (AppContext.getInstance().isReadDataCache("USEROBJECT")) {
            userObject = (UserObject) AppContext.getInstance().readObject("USEROBJECT");
            uid = userObject.getUid();
            key = userObject.getKey();
            service_tel = userObject.getService_tel();
            if (!StringUtils.isEmpty(uid) && !StringUtils.isEmpty(key)) {
                mIsLogin = true;
            } else {
                uid = "";
                key = "";
                mIsLogin = false;
            }
        } else {
            uid = "";
            key = "";
            mIsLogin = false;
        }
    }

    @Override
    public int getCount() {
        // The number of rows always equals the current size of the shared list.
        return beauticianReservationList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is inflated, and stored in the tag for reuse. A
        // recycled row keeps its old text and listeners, so everything below is set again on every
        // bind.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.ui_adapter_beautician_reservation_new, parent, false);
            viewHolder.mUserImg = (CircleImageView) convertView.findViewById(R.id.mUserImg);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.mUserName);
            viewHolder.mReservationUserName = (TextView) convertView.findViewById(R.id.mReservationUserName);
            viewHolder.mReservationIntro = (TextView) convertView.findViewById(R.id.mReservationIntro);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.mTime);
            viewHolder.mAddress = (TextView) convertView.findViewById(R.id.mAddress);
            viewHolder.mStation = (TextView) convertView.findViewById(R.id.mStation);
            viewHolder.mTel = (RelativeLayout) convertView.findViewById(R.id.mTel);
            viewHolder.mSure = (RelativeLayout) convertView.findViewById(R.id.mSure);
            viewHolder.mAbnormal = (RelativeLayout) convertView.findViewById(R.id.mAbnormal);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // setFlags replaces all of the paint's flags with the underline flag alone. The next step
        // turns anti-aliasing back on.
        viewHolder.mAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        viewHolder.mAddress.getPaint().setAntiAlias(true);//抗锯齿

        // Loads the avatar from the URL in the reservation's face field.
        imagefromNetwork(viewHolder.mUserImg, beauticianReservationList.get(position).getFace());
        // The customer name goes into two views of the row.
        viewHolder.mUserName.setText(beauticianReservationList.get(position).getUsername());
        viewHolder.mReservationUserName.setText(beauticianReservationList.get(position).getUsername());

        // The span setup below reads this text back from the view before colouring it.
        viewHolder.mReservationIntro.setText("预约了" + "\"" + beauticianReservationList.get(position).getItem_title() + "\"");
        // For a title 美甲 the text is 预约了"美甲", length 7. The black span covers 0 to 4 (prefix and
        // opening quote), and the red span covers 4 to 6, the title only. Changing the prefix
        // wording means changing these offsets.
        SpannableStringBuilder builder = new SpannableStringBuilder(viewHolder.mReservationIntro.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ffff5055"));
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#ff333333"));
        builder.setSpan(blackSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan, 4, builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff333333")), builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.mReservationIntro.setText(builder);

        // The reservation time is formatted by StringUtils.timestamp2Date before it is shown.
        viewHolder.mTime.setText(StringUtils.timestamp2Date(beauticianReservationList.get(position).getReserve_time()));

        viewHolder.mAddress.setText(beauticianReservationList.get(position).getBeauty());
        // A tap on the salon name opens the map screen with the salon's name, address and
        // coordinates. The position is fixed when the row is bound, but the list is read at the
        // time of the tap.
        viewHolder.mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(activity, BaiDuMapActivity_.class);
                mIntent.putExtra("name", beauticianReservationList.get(position).getBeauty());
                mIntent.putExtra("address", beauticianReservationList.get(position).getBeautyAddress());
                mIntent.putExtra("longitude", beauticianReservationList.get(position).getLongitude());
                mIntent.putExtra("latitude", beauticianReservationList.get(position).getLatitude());
                activity.startActivity(mIntent);
            }
        });

        // The holder and position given here are the ones passed back to click.
        viewHolder.mTel.setOnClickListener(new mClickListener(viewHolder, position) {
            @Override
            void click(ViewHolder h, View v, int p) {
                showTelPop(p);
            }
        });

        viewHolder.mSure.setOnClickListener(new mClickListener(viewHolder, position) {
            @Override
            void click(ViewHolder h, View v, int p) {
                // With no connection no request is sent, and the user only sees the
                // connection-failure toast.
                if (NetWorkUtils.isNetworkConnected(activity)) {
                    startSureOrder(p);
                } else {
                    showBottomToast(activity.getString(R.string.connect_service_fail));
                }
            }
        });

        viewHolder.mAbnormal.setOnClickListener(new mClickListener(viewHolder, position) {
            @Override
            void click(ViewHolder h, View v, int p) {

                // The problem screen gets only the order id of this row and is started through
                // Global.startNewActivity.
                Intent mIntent = new Intent(activity, BeauticianAbnormalActivity_.class);
                mIntent.putExtra("order_id", beauticianReservationList.get(p).getOrder_id());
                Global.startNewActivity(activity, mIntent);

            }
        });

        return convertView;

    }

    /**
     * A tap while the phone sheet is open closes it; otherwise the sheet is built and shown.
     */
    private void showTelPop(final int p) {
        // A second tap on the phone button while the sheet is open closes the sheet instead of
        // opening another one.
        if (mPopupWindow != null) {
            closePopWindow();
        } else {
            // Inflated with a null parent because the popup window is the container of this view.
            View popView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_popwindow_show_mobile, null, false);
            mBeautyTel = (TextView) popView.findViewById(R.id.mBeautyTel);
            mUserTel = (TextView) popView.findViewById(R.id.mUserTel);
            mCancel = (TextView) popView.findViewById(R.id.mCancel);

            // The labels show the numbers with a prefix. The tap handlers below read the bare
            // numbers from the list again.
            mUserTel.setText("用户电话:" + beauticianReservationList.get(p).getUser_mobile());
            mBeautyTel.setText("美容院电话:" + beauticianReservationList.get(p).getBeauty_mobile());

            // The sheet is closed first, which puts the window alpha back to 1, and only then does
            // the call dialog open for the chosen number.
            mUserTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopWindow();
                    showTelView(beauticianReservationList.get(p).getUser_mobile());
                }
            });

            mBeautyTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopWindow();
                    showTelView(beauticianReservationList.get(p).getBeauty_mobile());
                }
            });

            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopWindow();
                }
            });

            // This dims the whole activity window to 0.7 while the sheet is up. The dismiss
            // listener below restores it to 1, however the sheet closes.
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 0.7f;
            activity.getWindow().setAttributes(params);
            // The sheet spans the full width of the screen and is as tall as its content.
            mPopupWindow = new PopupWindow(popView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            // The back key dismisses the sheet without closePopWindow, so the field is cleared and
            // the window undimmed here too.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mPopupWindow = null;
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.alpha = 1f;
                    activity.getWindow().setAttributes(params);
                }
            });
            // A touch that reaches the root view closes the sheet. Returning false leaves the
            // touch unconsumed.
            popView.requestFocus();
            popView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closePopWindow();
                    return false;
                }
            });

            // As a focusable popup, the sheet takes key input, so the back key dismisses it.
            mPopupWindow.setFocusable(true);

            mPopupWindow.update();
            // The anchor is the activity's window (in touch mode no view may hold focus).
            // Gravity.BOTTOM with zero offsets places the sheet flush with the bottom of the screen.
            mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            AnimatorUtils.setY(mPopupWindow.getContentView(), mPopupWindow.getHeight(), 3000);
        }
    }


    /**
     * Does nothing unless the sheet is showing. dismiss also runs the dismiss listener, so the
     * field is cleared and the alpha restored twice, which has no extra effect.
     */
    private void closePopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 1f;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * 确认订单的接口
     */
    private void startSureOrder(final int p) {
        final BeauticianReservation order = beauticianReservationList.get(p);
        // A new client is made for each confirm request.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        // The client fields come from Global, followed by the credentials, app_type 3 and the
        // order id. If the user is not logged in, uid and key are sent as empty strings.
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", Global.screenRate(activity) + "");

        params.put("uid", uid);
        params.put("key", key);
        params.put("app_type", "3");
        params.put("order_id", beauticianReservationList.get(p).getOrder_id());    //订单id

        // The handler runs onStart first, then onSuccess or onFailure, and onFinish last, so the
        // result is decided only in onFinish.
        asyncHttpClient.post("https://api.salon-booking.example/v2/Reserve/confirm", params, new AsyncHttpResponseHandler() {
            // Each confirm keeps its own result, so two orders confirmed at once do not mix them up.
            int errorCode = 100;
            JSONObject jsonObject = null;

            @Override
            public void onStart() {
                super.onStart();
                // The dialog shows the confirming message, and the result is reset to 100 before
                // any reply comes in.
                showProgressBar(true, "正在确认订单");
                errorCode = 100;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The raw response body is logged before it is parsed.
                Logger.e("确认订单的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // An error value of 0 means the order was confirmed. For any other value the
                    // server's msg is stored. A body that is not JSON, or that has no error field,
                    // is treated like a failed connection.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = 1;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed connection or a failing HTTP status both end in code 1.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The progress dialog is closed before the outcome is shown.
                showProgressBar(false);
                // Code 1 from the server and a failed connection show the same toast. For example,
                // a body with error 1062 skips both branches and goes to showErrorMsg, which sends
                // the user to login.
                if (errorCode == 1) {
                    showBottomToast(activity.getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    // The confirmed order itself (not the position bound earlier, which an earlier
                    // removal may have shifted) is removed from the list passed in by the caller, so
                    // the caller's list shrinks too, and the row disappears after notifyDataSetChanged.
                    beauticianReservationList.remove(order);
                    notifyDataSetChanged();
                } else {
                    // Every code other than 0 and 1 goes here together with the parsed reply,
                    // which may be null if nothing was parsed.
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });

    }

    /***
     * 拨打电话的弹框
     *
     * @param mobile
     */
    private void showTelView(String mobile) {

        // The layout has no parent because the call dialog is its container.
        View popupWindow_view = activity.getLayoutInflater().inflate(R.layout.ui_beautician_examine_ing_call, null, false);
        mTelLayout = (LinearLayout) popupWindow_view.findViewById(R.id.mTelLayout);
        mTelImg = (ImageView) popupWindow_view.findViewById(R.id.mTelImg);
        mTelTv = (TextView) popupWindow_view.findViewById(R.id.mTelTv);
        mButtonCancel = (TextView) popupWindow_view.findViewById(R.id.mButtonCancel);
        mTelTv.setText(mobile);
        // The phone image's background must be an AnimationDrawable for this cast to work. The
        // animation starts each time the dialog opens.
        mCallAnim = (AnimationDrawable) mTelImg.getBackground();
        mCallAnim.start();

        // The dialog covers the whole screen and is focusable, so the back key dismisses it.
        popupWindow = new PopupWindow(popupWindow_view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        // The back key dismisses the dialog without the paths below, so the status bar colour is
        // put back and the field cleared here too.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    tintManager.setStatusBarTintResource(R.color.app_theme_color);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                }
                popupWindow = null;
            }
        });

        // Every close path hides this layout again. Next, setStatusBar switches the bars to the
        // translucent theme colour while the dialog is up.
        mTelLayout.setVisibility(View.VISIBLE);

        //沉浸式全屏
        setStatusBar();

        // Tapping the phone image dials the number shown in the dialog, or asks for the call
        // permission first.
        mTelImg.setOnClickListener(onClickTelImg);
        // Cancel hides the layout, puts the theme colours back and then dismisses. The dismiss
        // listener then restores the colours once more.
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    mTelLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        tintManager.setStatusBarTintResource(R.color.app_theme_color);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);

                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }

                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });


        // Centred on the decor view at full size, the dialog covers the whole activity.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // A touch that reaches the dialog's root closes it the same way the cancel button does.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    mTelLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        tintManager.setStatusBarTintResource(R.color.app_theme_color);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);

                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }

                    popupWindow.dismiss();
                    popupWindow = null;
                }

                return false;
            }
        });
    }


    /**
     * On API 19 and 20 the status bar is made translucent and a tint manager is created with the
     * theme colour, then at once re-tinted with the translucent variant. On API 21 and later the
     * window background takes the translucent colour and the status bar turns transparent. Below
     * API 19 nothing changes.
     */
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.app_theme_color);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tintManager.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color_transparent_0_7_5);

            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Only the translucent-status bit is set or cleared, and all other window flags keep their
     * values.
     */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Without the CALL_PHONE permission no call is placed, and the user must tap again after
     * granting it. When no rationale is due, which is the case on the first request or after
     * "don't ask again", an OK/Cancel dialog comes first and OK then makes the request. When a
     * rationale is due, the request is made at once.
     */
    protected View.OnClickListener onClickTelImg = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            int hasCallPhonePermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE);
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    showMessageOKCancel(activity.getString(R.string.call_permission),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                            REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            });
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                }

            } else {
                // ACTION_CALL dials the number shown in the dialog straight away. The dialog then
                // closes the same way the cancel button closes it.
                activity.startActivity(new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + mTelTv.getText().toString())));
                if (popupWindow != null && popupWindow.isShowing()) {
                    mTelLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        tintManager.setStatusBarTintResource(R.color.app_theme_color);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }

                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }
    };


    //兼容性问题(需要android6.0才支持)
    protected final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * OK runs the listener that was passed in. Cancel has no listener, so it only closes the
     * dialog.
     */
    protected void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.sure), okListener)
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create()
                .show();
    }


    /**
     * Keeps the views of one row so that a recycled row skips the lookups.
     */
    class ViewHolder {
        CircleImageView mUserImg;
        TextView mUserName, mReservationUserName, mReservationIntro, mTime, mAddress, mStation;
        RelativeLayout mTel, mSure, mAbnormal;
    }

    /**
     * Stores the holder and position at bind time and passes them to click, so each button reports
     * the row it was bound for.
     */
    abstract class mClickListener implements View.OnClickListener {
        int position;
        ViewHolder holder;

        public mClickListener(ViewHolder h, int p) {
            this.position = p;
            this.holder = h;
        }

        @Override
        public void onClick(View v) {
            click(holder, v, position);
        }

        abstract void click(ViewHolder h, View v, int p);
    }

    /***
     * 加载数据的进度条
     *
     * @param show    是否显示
     * @param message 进度条继续显示的文字
     */
    protected void showProgressBar(boolean show, String message) {

        // The message is set before show, so a dialog that is reused shows the text of the current
        // request.
        if (show) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        } else {
            // dismiss takes the dialog's window away; the same ProgressDialog can be shown again
            // for later requests.
            mProgressDialog.dismiss();
        }
    }

    /***
     * 加载数据的进度条不需要具体的文字
     *
     * @param show 是否显示
     */
    protected void showProgressBar(boolean show) {
        // Same as the other overload, but with the default loading text.
        if (show) {
            mProgressDialog.setMessage(activity.getString(R.string.loading));
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    /***
     * 于底部区域显示toast
     *
     * @param msg
     */
    public void showBottomToast(String msg) {
        // A null or empty message shows nothing.
        if (!StringUtils.isEmpty(msg)) {
            if (mSingleToast != null)
                mSingleToast.showButtomToast(msg);
        }
    }

    /***
     * 错误的时候的操作
     *
     * @param code 错误码
     * @param json 远程url返回的josn文件
     */
    protected void showErrorMsg(int code, JSONObject json) {
        // Code 1062 shows the login-expired toast and opens the login screen. Any other code shows
        // the message that Global.getErrorMsg takes from the reply.
        if (code == 1062) {
            showBottomToast(activity.getString(R.string.login_out_of_date));
            toLoginActivity();
        } else {
            String msg = Global.getErrorMsg(json);
            Logger.e("msg===>" + msg);
            showBottomToast(msg);
        }
    }


    /***
     * 跳转账号登录页面
     */
    protected void toLoginActivity() {
        // Opens the login screen through Global.startNewActivity, the same helper used for the
        // problem screen.
        Global.startNewActivity(activity, new Intent(activity, LoginActivity_.class));
    }
}
