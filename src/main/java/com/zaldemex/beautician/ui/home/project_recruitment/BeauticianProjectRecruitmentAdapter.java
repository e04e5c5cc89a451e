/*
 * Binds a list of recruitment projects into rows showing name, first image, intro, price and an
 * apply button whose label and enabled state follow each item's status string. Tapping a row opens
 * the project detail screen with the item's id. Tapping the button either shows a reason dialog
 * (status "3") that can apply again, or applies directly (status "1"). Applying posts the cached
 * uid and key with device fields, and the shared errorCode, set in onSuccess or onFailure, decides
 * in onFinish between a failure toast, a success dialog, the bind-account dialog, or the server's
 * message.
 */
package com.zaldemex.beautician.ui.home.project_recruitment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ProjectRecruitment;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.UserObject;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.ui.home.commission.BeauticianBindAliPayActivity_;
import com.zaldemex.beautician.ui.home.project.detail.BeauticianProjectDetailActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.SingleToast;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeauticianProjectRecruitmentAdapter extends BaseAdapter {
    private List<ProjectRecruitment> projectRecruitmentList = new ArrayList<>();
    private Activity activity;
    /**
     * Shared by every apply request: written by the response callbacks and read in onFinish, so it
     * holds the outcome of the latest finished request.
     */
    protected int errorCode = 100;
    protected JSONObject jsonObject = null;
    /**
     * Only overwritten when the server reports a non-zero error, so it may still hold the text of
     * an earlier failure.
     */
    protected String msg = "";
    protected Boolean mIsLogin = false;
    protected String uid = "";
    protected String key = "";
    protected UserObject userObject;
    private ImageLoadTool imageLoadTool = new ImageLoadTool();
    private AlertDialog myDialog = null;
    private AlertDialog mReasonDialog = null;
    private AlertDialog mSuccessDialog = null;
    private SingleToast mSingleToast;
    private ProgressDialog mProgressDialog;

    /**
     * The list is stored as the caller passed it, so changes to that list show up after
     * notifyDataSetChanged. One ProgressDialog is built here and reused for every request.
     */
    public BeauticianProjectRecruitmentAdapter(Activity activity, List<ProjectRecruitment> projectRecruitmentList) {
        this.activity = activity;
        this.projectRecruitmentList = projectRecruitmentList;
        mSingleToast = new SingleToast(activity);
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        // Reads uid and key once, so a login made after the adapter is built is not seen by later
        // requests.
        initUserData();
    }

    private void imagefromNetwork(ImageView imageView, String url) {
        imageLoadTool.loadImage(imageView, url);
    }

    /**
     * 获取用户数据
     */
    private void initUserData() {
        // Counts as logged in only when the cached user object exists and both uid and key are
        // non-empty. Otherwise both are blanked, and requests send empty strings.
        if (AppContext.getInstance().isReadDataCache("USEROBJECT")) {
            userObject = (UserObject) AppContext.getInstance()
                    .readObject("USEROBJECT");
            uid = userObject.getUid();
            key = userObject.getKey();
            if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(key)) {
                uid = "";
                key = "";
                mIsLogin = false;
            } else {
                mIsLogin = true;
            }
        } else {
            uid = "";
            key = "";
            mIsLogin = false;
        }
    }

    @Override
    public int getCount() {
        return projectRecruitmentList.size();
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
        final ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so inflation and view lookups
        // run only for new rows.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_project_recruitment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mProjectLayout = (LinearLayout) convertView.findViewById(R.id.mProjectLayout);
            viewHolder.mProjectName = (TextView) convertView.findViewById(R.id.mProjectName);
            viewHolder.mProjectImg = (ImageView) convertView.findViewById(R.id.mProjectImg);
            viewHolder.mProjectIntro = (TextView) convertView.findViewById(R.id.mProjectIntro);
            viewHolder.mProjectPrice = (TextView) convertView.findViewById(R.id.mProjectPrice);
            viewHolder.mCurrentApply = (Button) convertView.findViewById(R.id.mCurrentApply);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mProjectPrice.setText(projectRecruitmentList.get(position).getPrice());
        Global.setTextSize(viewHolder.mProjectPrice, activity, 24, 14.67f);
        // Status "3" keeps the button enabled with the failure label, "2" disables it with the
        // in-progress label, and any other value, such as "1", enables it with the apply label.
        if(projectRecruitmentList.get(position).getStatus().equals("3")){
            viewHolder.mCurrentApply.setEnabled(true);
            viewHolder.mCurrentApply.setText(activity.getString(R.string.beautician_project_recruitment_apply_fail));
        } else if(projectRecruitmentList.get(position).getStatus().equals("2")){
            viewHolder.mCurrentApply.setEnabled(false);
            viewHolder.mCurrentApply.setText(activity.getString(R.string.beautician_project_recruitment_apply_ing));
        } else {
            viewHolder.mCurrentApply.setEnabled(true);
            viewHolder.mCurrentApply.setText(activity.getString(R.string.beautician_project_recruitment_current_apply));
        }
        viewHolder.mProjectName.setText(projectRecruitmentList.get(position).getTitle());
        // Only the first image URL is shown, so each item needs at least one image.
        imagefromNetwork(viewHolder.mProjectImg, projectRecruitmentList.get(position).getImg().get(0));
        viewHolder.mProjectIntro.setText(projectRecruitmentList.get(position).getIntro());
        // Listeners are set again on every bind, so a recycled row opens the item at its current
        // position rather than its old one.
        viewHolder.mProjectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(activity, BeauticianProjectDetailActivity_.class);
                mIntent.putExtra("item_id", projectRecruitmentList.get(position).getId());
                Global.startNewActivity(activity, mIntent);
            }
        });
        // The holder and position are captured when the row is bound and handed back to click when
        // the button is tapped.
        viewHolder.mCurrentApply.setOnClickListener(new mClickListener(viewHolder, position) {
            @Override
            void click(final ViewHolder holder,View v, final int position) {
                // this.position and the position argument are the same value, because onClick
                // passes the stored field. Statuses other than "3" and "1" do nothing here, and
                // "2" has its button disabled anyway.
                if(projectRecruitmentList.get(this.position).getStatus().equals("3")){
                    mReasonDialog = new AlertDialog.Builder(activity).create();
                    mReasonDialog.show();
                    mReasonDialog.getWindow().setContentView(R.layout.app_alert_dialog_look_reason);
                    TextView mReason = (TextView) mReasonDialog.getWindow().findViewById(R.id.mReason);
                    mReason.setText(projectRecruitmentList.get(position).getReason());
                    mReasonDialog.getWindow().findViewById(R.id.mSure).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mReasonDialog.dismiss();
                        }
                    });
                    // Dismisses the reason dialog before the new request, so only the progress
                    // dialog stays on screen.
                    mReasonDialog.getWindow().findViewById(R.id.mApplyAgain).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mReasonDialog.dismiss();
                            applay(holder,position);
                        }
                    });
                } else if(projectRecruitmentList.get(this.position).getStatus().equals("1")){
                    applay(holder, position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout mProjectLayout;
        TextView mProjectName;
        ImageView mProjectImg;
        TextView mProjectIntro;
        TextView mProjectPrice;
        Button mCurrentApply;
    }

    /**
     * Lets each button listener keep its own row's holder and position, since both are fixed at
     * construction.
     */
    abstract class mClickListener implements View.OnClickListener {
        int position;
        ViewHolder holder;

        public mClickListener(ViewHolder h, int p) {
            position = p;
            holder = h;
        }

        public void onClick(View v) {
            click(holder, v, position);
        }

        abstract void click(ViewHolder holder,View v, int position);
    }

    /**
     * Shows the progress dialog, then posts the item id with credentials and device fields. The
     * reply is handled only in the callbacks, after this method has returned.
     */
    private void applay(final ViewHolder holder ,final int position){
        showProgressBar(true, "正在申请...");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", String.valueOf(Global.screenRate(activity)));
        params.put("uid", uid);
        params.put("key", key);
        params.put("item_id", projectRecruitmentList.get(position).getId());
        params.put("app_type", "3");
        asyncHttpClient.post("https://api.beauty-app.example/v2/Beautician/applyItem", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("美容师报名（招募）的数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The reply must carry an integer "error" field. Zero means success, and any
                    // other value also reads "msg".
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A reply that is not valid JSON, or lacks these fields, is mapped to 1 and
                    // handled like a network failure.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Any HTTP failure sets 1, which onFinish turns into the generic
                // connection-failure toast.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false, "");
                if (errorCode == 1) {
                    showBottomToast(activity.getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    // The list item is updated as well as the button, and the rows are bound
                    // again: by now the holder may show another item, whose own status it gets back.
                    projectRecruitmentList.get(position).setStatus("2");
                    holder.mCurrentApply.setEnabled(false);
                    holder.mCurrentApply.setText(activity.getString(R.string.beautician_project_recruitment_apply_ing));
                    notifyDataSetChanged();
                    mSuccessDialog = new AlertDialog.Builder(activity).create();
                    mSuccessDialog.show();
                    mSuccessDialog.getWindow().setContentView(R.layout.app_alert_dialog_apply_success);
                    TextView mText = (TextView) mSuccessDialog.getWindow().findViewById(R.id.mText);
                    mText.setText("您申请的\"" + projectRecruitmentList.get(position).getTitle() + "\"已提交，24小时内会有工作人员联系你！");
                    mSuccessDialog.getWindow().findViewById(R.id.mSure).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSuccessDialog.dismiss();
                        }
                    });
                }else if(errorCode == 1086){
                    bindAlipay();
                } else {
                    // Any other code shows the server's msg. An empty msg shows nothing, because
                    // showBottomToast skips empty text.
                    showBottomToast(msg);
                }
            }
        });
    }
    /**
     * Only the mCurrentBind button is wired. It dismisses the dialog before starting
     * BeauticianBindAliPayActivity_ so the dialog does not remain behind the new screen.
     */
    private void bindAlipay(){
        myDialog = new AlertDialog.Builder(activity).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.app_alert_dialog_bound_zhifubao);
        myDialog.getWindow().findViewById(R.id.mCurrentBind).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Global.startNewActivity(activity, new Intent(activity, BeauticianBindAliPayActivity_.class));
            }
        });
    }

    /**
     * The same dialog instance serves every request, so showing it only replaces its message.
     */
    protected void showProgressBar(boolean show, String message) {
        if (show) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        } else {
            // dismiss() detaches the window, and keeps the dialog instance so the next
            // showProgressBar(true, ...) can show it again.
            mProgressDialog.dismiss();
        }
    }

    public void showBottomToast(String msg) {
        // Skips empty messages, so a failed reply with no msg shows no toast at all.
        if (!StringUtils.isEmpty(msg))
            if (null != mSingleToast) {
                mSingleToast.showButtomToast(msg);
            }
    }
}
