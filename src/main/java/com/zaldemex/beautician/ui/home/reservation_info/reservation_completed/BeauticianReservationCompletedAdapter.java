/*
 * Binds a list of completed reservations to rows and lets the user send a review invitation or
 * open an order's review. getView fills each row from the list item at its position, colours the
 * booked item title, links the venue name to a map screen, and sets the status text and button
 * from is_invite. Tapping the button in state "1" shows the progress dialog and calls
 * startYaoqing. Its reply handler writes the shared errorCode and msg fields; in onFinish it hides
 * the dialog and shows a toast, and on success it marks the item invited and rebinds. The adapter
 * keeps the caller's own list object, so changes the caller makes to it show after
 * notifyDataSetChanged.
 */
package com.zaldemex.beautician.ui.home.reservation_info.reservation_completed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianReservation;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.home.customer_comment.OrderCommentDetailActivity_;
import com.zaldemex.beautician.ui.home.reservation_info.BaiDuMapActivity_;
import com.zaldemex.beautician.ui.login.LoginActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.SingleToast;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeauticianReservationCompletedAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Replaced in the constructor by the caller's list; the fragment clears and fills that same
     * list and then calls notifyDataSetChanged.
     */
    private List<BeauticianReservation> beauticianReservationList = new ArrayList<BeauticianReservation>();
    /**
     * Sent unchanged as the uid parameter of every invite request, as key below is sent as key.
     */
    private String uid = "";
    private String key = "";
    private ImageLoadTool imageLoadTool = new ImageLoadTool();

    /**
     * Result of the latest invite reply, shared by every request from this adapter: 0 is success,
     * 1 is a network or parse failure, and any other value is a server error whose text is in msg.
     * It stays 100 until the first reply arrives.
     */
    protected int errorCode = 100;
    protected JSONObject jsonObject = null;
    /**
     * Written only when the server reports a nonzero error; otherwise it keeps the text from an
     * earlier reply.
     */
    protected String msg = "";

    public BeauticianReservationCompletedAdapter(Activity activity, List<BeauticianReservation> beauticianReservationList, String uid, String key) {
        this.activity = activity;
        this.beauticianReservationList = beauticianReservationList;
        this.uid = uid;
        this.key = key;
        // Toasts and the dialog are tied to the hosting activity; cancelable lets back close the
        // dialog while the request keeps running.
        mSingleToast = new SingleToast(activity);
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
    }

    /***
     * 加载网络图片
     *
     * @param imgView
     * @param url
     */
    private void imagefromNetwork(ImageView imgView, String url) {
        imageLoadTool.loadImage(imgView, url);
    }

    @Override
    public int getCount() {
        // One row per reservation; a header the ListView adds is not counted here.
        return beauticianReservationList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row inflates its views once and caches them in the tag; a recycled row brings its
        // holder back. Every field below is rebound, so no data from the earlier row remains,
        // except when is_invite is outside "0" to "3", where status and button keep their old
        // values.
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_reservation_completed,
                    viewGroup, false);
            holder.mUserImg = (CircleImageView) view.findViewById(R.id.mUserImg);
            holder.mUserName = (TextView) view.findViewById(R.id.mUserName);
            holder.mReservationUserName = (TextView) view.findViewById(R.id.mReservationUserName);
            holder.mReservationIntro = (TextView) view.findViewById(R.id.mReservationIntro);
            holder.mTime = (TextView) view.findViewById(R.id.mTime);
            holder.mAddress = (TextView) view.findViewById(R.id.mAddress);
            holder.mStation = (TextView) view.findViewById(R.id.mStation);
            holder.mEvaluation = (RelativeLayout) view.findViewById(R.id.mEvaluation);
            holder.mCommentTv = (TextView) view.findViewById(R.id.mCommentTv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //设置下划线
        holder.mAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 抗锯齿
        holder.mAddress.getPaint().setAntiAlias(true);
        //图片
        imagefromNetwork(holder.mUserImg, beauticianReservationList.get(position).getFace());
        //用户名
        holder.mUserName.setText(beauticianReservationList.get(position).getUsername());
        // The same user name fills two separate text views of the row.
        holder.mReservationUserName.setText(beauticianReservationList.get(position).getUsername());
        //预约了"拔罐服务"
        holder.mReservationIntro.setText("预约了\"" + beauticianReservationList.get(position).getItem_title() + "\"");
        // The span is built from the text just set, so it has to come after setText. For a title
        // "AB", the text "预约了\"AB\"" is 7 chars long: black covers 0 to 4, orange 4 to 6, black 6
        // to 7.
        SpannableStringBuilder spanStr = new SpannableStringBuilder(holder.mReservationIntro.getText().toString());
        ForegroundColorSpan orange = new ForegroundColorSpan(Color.parseColor("#ffff5055"));
        ForegroundColorSpan black = new ForegroundColorSpan(Color.parseColor("#ff333333"));
        spanStr.setSpan(black, 0, "预约了\"".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(orange, "预约了\"".length(), spanStr.length() - "\"".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A new span object is used here instead of black, because setting an already attached
        // span again only moves it to the new range.
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ff333333")), spanStr.length() - "\"".length(), spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mReservationIntro.setText(spanStr);
        holder.mTime.setText(StringUtils.timestamp2Date(beauticianReservationList.get(position).getReserve_time()));
        holder.mAddress.setText(beauticianReservationList.get(position).getBeauty());
        holder.mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name, address and coordinates are read from the list when the click happens,
                // through the position captured at bind.
                Intent mIntent = new Intent(activity, BaiDuMapActivity_.class);
                mIntent.putExtra("name", beauticianReservationList.get(position).getBeauty());
                mIntent.putExtra("address", beauticianReservationList.get(position).getBeautyAddress());
                mIntent.putExtra("longitude", beauticianReservationList.get(position).getLongitude());
                mIntent.putExtra("latitude", beauticianReservationList.get(position).getLatitude());
                activity.startActivity(mIntent);
            }
        });
        //  待评价(已邀请评价)","待评价(邀请次数已满)","待评价"，"已完成
        if (beauticianReservationList.get(position).getIs_invite().equals("0")) {
            // Already invited: the button keeps its invite text but is disabled, so it takes no
            // clicks.
            holder.mStation.setText("待评价(已邀请评价)");
            holder.mCommentTv.setText("邀请评价");
            holder.mCommentTv.setEnabled(false);
        } else if (beauticianReservationList.get(position).getIs_invite().equals("1")) {
            holder.mStation.setText("待评价");
            holder.mCommentTv.setText("邀请评价");
            // The only state in which a click sends an invitation.
            holder.mCommentTv.setEnabled(true);
        } else if (beauticianReservationList.get(position).getIs_invite().equals("2")) {
            holder.mStation.setText("待评价(邀请次数已满)");
            holder.mCommentTv.setText("邀请评价");
            // No further invitations: disabled like state "0".
            holder.mCommentTv.setEnabled(false);
        } else if (beauticianReservationList.get(position).getIs_invite().equals("3")) {
            holder.mStation.setText("已完成");
            // Reviewed: the same button is enabled and now opens the review detail.
            holder.mCommentTv.setText("查看评价");
            holder.mCommentTv.setEnabled(true);
        }

        // The holder and position are captured per bind. The holder may later belong to a
        // different row after recycling, so the async result rebinds the rows after updating it.
        holder.mCommentTv.setOnClickListener(new mClickListener(holder, position) {
            @Override
            void click(ViewHolder h, View v, int p) {
                // The click re-reads is_invite from the list instead of trusting the bound text,
                // so a state set after the bind decides what happens.
                if (beauticianReservationList.get(position).getIs_invite().equals("1")) {
                    showProgressBar(true, "正在发送邀请");
                    // The dialog is shown before the request is sent and hidden in onFinish, which
                    // runs after both success and failure.
                    startYaoqing(h, p);
                } else if (beauticianReservationList.get(position).getIs_invite().equals("3")) {
                    Intent mIntent = new Intent(activity, OrderCommentDetailActivity_.class);
                    mIntent.putExtra("orderId", beauticianReservationList.get(position).getOrder_id());
                    Global.startNewActivity(activity, mIntent);
                }
            }
        });

        return view;
    }

    //评价请求
    private void startYaoqing(final ViewHolder h, final int p) {
        // The reply callbacks run on the thread that sent the request, the UI thread here, so they
        // may update views directly.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Besides uid, key and the order id, each request carries client and device details read
        // from Global at call time.
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", Global.screenRate(activity) + "");
        params.put("app_type", "3");
        params.put("uid", uid);
        params.put("key", key);
        // p is the position captured at bind; the order id is read from the list when the request
        // is built.
        params.put("order_id", beauticianReservationList.get(p).getOrder_id());
        asyncHttpClient.post("https://api.beautyapp.example/v2/ReserveOrder/invite", params, new AsyncHttpResponseHandler() {

            String apply_order_id = "";
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Logger.e("邀请评价的数据：" + new String(bytes));
                try {
                    jsonObject = new JSONObject(new String(bytes));
                    // getInt also accepts a numeric string; a missing error key throws and is
                    // counted as failure 1.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException je) {
                    Global.errorLog(je);
                    errorCode = 1;

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Every HTTP or connection failure becomes code 1; statusCode is not checked.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // dismiss() takes the dialog's window away; the next show() reuses the same dialog.
                showProgressBar(false);

                // 判断返回结果
                if (errorCode == 1) {
                    // 网络问题
                    showBottomToast(activity.getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("邀请已发送给用户");
                    // On success the row and its list item switch to state "0", so a rebound row
                    // stays invited too.
                    beauticianReservationList.get(p).setIs_invite("0");
                    h.mStation.setText("待评价(已邀请评价)");
                    h.mCommentTv.setText("邀请评价");
                    h.mCommentTv.setEnabled(false);
                    // h may show another row by now; rebinding puts every shown row back on its own item.
                    notifyDataSetChanged();

                } else {
                    // An empty msg shows nothing, since showBottomToast skips empty text.
                    showBottomToast(msg);
                }
            }
        });
    }

    /**
     * Carries the holder and position from the bind that created it, since View.OnClickListener
     * itself is given only the clicked view.
     */
    abstract class mClickListener implements View.OnClickListener {

        ViewHolder holder;
        int position;

        public mClickListener(ViewHolder h, int p) {
            this.position = p;
            this.holder = h;
        }

        @Override
        public void onClick(View view) {
            click(holder, view, position);
        }

        abstract void click(ViewHolder holder, View view, int position);

    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        CircleImageView mUserImg;
        TextView mUserName;
        TextView mReservationUserName;
        TextView mReservationIntro;
        TextView mTime;
        TextView mAddress;
        TextView mStation;
        RelativeLayout mEvaluation;
        TextView mCommentTv;              //评价

    }

    private ProgressDialog mProgressDialog;

    /**
     * When isShow is false, text is ignored and the dialog is dismissed.
     */
    protected void showProgressBar(boolean isShow, String text) {
        if (isShow) {
            mProgressDialog.setMessage(text);
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Same as the overload above, but with the loading string resource as its message.
     */
    protected void showProgressBar(boolean isShow) {
        if (isShow) {
            mProgressDialog.setMessage(activity.getString(R.string.loading));
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    private SingleToast mSingleToast;

    /**
     * 封装toast
     *
     * @param msg
     */
    public void showBottomToast(String msg) {
        // 为空，不输入
        if (StringUtils.isEmpty(msg)) {
            return;
        }
        if (mSingleToast != null) {
            mSingleToast.showButtomToast(msg);
        }
    }

    /**
     * Code 1062 is handled as an expired login: a toast, then the login screen. Any other code
     * shows the message Global.getErrorMsg takes from obj.
     */
    protected void showErrorMsg(int code, JSONObject obj) {
        if (code == 1062) {
            // session
            showBottomToast(activity.getString(R.string.login_out_of_date));
            // 回退到登录界面
            toLoginActivity();
        } else {
            String msg = Global.getErrorMsg(obj);
            Logger.e("msg===>" + msg);
            showBottomToast(msg);
        }
    }

    /**
     * 转登录界面
     */
    protected void toLoginActivity() {
        Global.startNewActivity(activity, new Intent(activity, LoginActivity_.class));
    }
}
