/*
 * Shows the details of one reservable beauty project and lets the beautician apply for it. Each
 * onResume calls onRefresh, which sends a GET request with the item_id taken from the launching
 * intent. onSuccess parses the "detail" object into the activity's fields and into the two lists
 * shared with the step and product adapters. onFinish then calls setView, which fills the views
 * and reveals the root layout. The apply button posts the item_id with device and session values:
 * success shows a confirmation dialog, error 1086 opens a dialog leading to the Alipay binding
 * screen, and other codes show a toast. Both requests report their outcome through the activity's
 * errorCode field, which onFinish reads.
 */
package com.zaldemex.beautician.ui.home.project.detail;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ProjectOpear;
import com.zaldemex.beautician.model.ProjectProduct;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.commission.BeauticianBindAliPayActivity_;
import com.zaldemex.beautician.ui.view.AutoListView;
import com.zaldemex.beautician.ui.view.FullyLinearLayoutManager;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_project_detail)
public class BeauticianProjectDetailActivity extends RefreshBaseActivity{

    @ViewById
    RelativeLayout mBottomLayout;
    @ViewById
    LinearLayout mRootLayout;
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    Button mSubmitBtn;

    @ViewById
    ImageView mProjectImg;
    @ViewById
    TextView mProjectName;
    @ViewById
    TextView mProjectTime;
    @ViewById
    TextView mProjectNowPrice;
    @ViewById
    TextView mProjectOldPrice;
    @ViewById
    TextView mProjectKeyWord;
    @ViewById
    TextView mProjectEffectTv;
    @ViewById
    TextView mProjectSuitableCrowd;

    @ViewById
    AutoListView mProjectOperationStepsListView;
    private ProjectOperationStepsAdapter mProjectOperationStepsAdapter;

    @ViewById
    RecyclerView mRecyclerView;
    private ProjectProductAdapter mProjectProductAdapter;


    @ViewById
    LinearLayout mProductLayout;
    @ViewById
    LinearLayout mStepLayout;
    @ViewById
    LinearLayout mRecruitLayout;

    @ViewById
    TextView mRecruitNumTv;
    @ViewById
    TextView mRecruitTimeTv;
    @ViewById
    TextView mRecruitIntroTv;

    /**
     * Set from the "item_id" intent extra in onCreate, then overwritten with the server's value in
     * parseObject; it is sent with both the detail request and the apply request.
     */
    private String item_id = "";

    private String title = "";
    private String price = "";
    private String market_price = "";
    private String cate = "";
    private String intro = "";
    private String apply_people = "";

    /**
     * These recruitment values decide in setView whether the bottom apply bar is shown; the start
     * and end times are passed through StringUtils.timestamp2Date2Year for display.
     */
    private String recruit_num = "";
    private String recruit_start_time = "";
    private String recruit_end_time = "";
    private String recruit_desc = "";
    private String status = "";

    /**
     * The two model lists are handed to the adapters by reference in init, so parseObject must
     * fill them in place for notifyDataSetChanged to show new rows; img, by contrast, is replaced
     * on each parse, and only its first entry is used.
     */
    private List<String> img = new ArrayList<String>();
    private List<ProjectOpear> projectOpearList = new ArrayList<ProjectOpear>();
    private List<ProjectProduct> projectProductList = new ArrayList<ProjectProduct>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume, which triggers the first load, runs after onCreate, so the id is already set
        // when the first request is built.
        item_id = getIntent().getStringExtra("item_id");
    }

    @AfterViews
    protected void init(){
        mBack.setOnClickListener(onClickBack);
        mTitle.setText(getString(R.string.project_detail));

        // The root stays invisible and the apply bar gone until setView has filled them after a
        // successful load, so empty labels are not shown first.
        mRootLayout.setVisibility(View.INVISIBLE);
        mBottomLayout.setVisibility(View.GONE);
        initRefreshLayout();
        mProjectImg.setFocusableInTouchMode(true);
        mProjectOperationStepsListView.setFocusableInTouchMode(false);

        //初始化操作步骤Listview
        mProjectOperationStepsAdapter = new ProjectOperationStepsAdapter(activity,projectOpearList);
        mProjectOperationStepsListView.setAdapter(mProjectOperationStepsAdapter);

        //初始化相关产品RecyclerView
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);  //设置布局管理器
        mProjectProductAdapter = new ProjectProductAdapter(activity,projectProductList);
        mRecyclerView.setAdapter(mProjectProductAdapter);
        // Product taps are resolved by position against projectProductList, the same list the
        // adapter was given.
        mProjectProductAdapter.setOnItemClickListener(onGalleryItemClick);      //RecyclerView设置item点击事件
        mSubmitBtn.setOnClickListener(onClickApply);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from the Alipay binding screen or a
        // product screen fetches the detail again.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Setting isRefreshed to true here makes parseObject clear the lists before refilling
        // them, so each load replaces the rows instead of appending to them.
        isRefreshed = true;
        openRefresh(true);
        upLoadData();
    }
    private void upLoadData(){
        String url = "https://api.beautyservice.example/v2/ReserveItem/detail";
        // No separator is added here: the URL is the base path, then getConstant()'s text, then
        // "item_id=" and the id, joined as they stand.
        String params = getConstant()+"item_id="+item_id;

        String get_url = url+params;
        Logger.e("获取美丽快约项目详情地址:"+get_url);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(get_url,null,new AsyncHttpResponseHandler() {
            // Kept on the handler so that onFinish can pass the parsed response to showErrorMsg.
            // If parsing failed it stays null, but errorCode is then 1 and that branch is not
            // reached.
            JSONObject jsonObject = null;
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取美丽快约项目详情数据："+new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The error value is read as text and converted; only 0 leads to parsing
                    // "detail", and every other code is left for onFinish to report.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if(errorCode == 0){

                        parseObject(jsonObject.getJSONObject("detail"));

                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // Any JSONException, including one from a missing key inside detail, is
                    // reported the same way as a failed connection (code 1).
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure, so the spinner is closed and
                // the result reported in one place. For example, 0 shows the data, 1 shows a
                // connection toast, -1 a parameter toast, and any other code such as 5 goes to
                // showErrorMsg with the parsed JSON.
                super.onFinish();
                openRefresh(false);
                if(errorCode == 0){
                    setView();
                }else if(errorCode == 1){
                    showBottomToast(getString(R.string.connect_service_fail));
                }else if(errorCode == -1){
                    showBottomToast(getString(R.string.params_fail));
                }else{
                    showErrorMsg(errorCode,jsonObject);
                }
            }
        });
    }
    private void setView(){
        // Only the first image URL is shown; if the list is empty, the header image keeps whatever
        // it showed before.
        if(img.size()>0)
            iconMidfromNetwork(mProjectImg, img.get(0));
        mProjectName.setText(title);
        mProjectNowPrice.setText(price);
        Global.setTextSize(mProjectNowPrice,activity,20f,12f);
        // The market price gets the 元 suffix and a strike-through; setPaintFlags replaces all
        // paint flags with anti-alias plus strike-through.
        mProjectOldPrice.setText(market_price + "元");
        mProjectOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mProjectOldPrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        mProjectKeyWord.setText(cate);
        mProjectEffectTv.setText(intro);
        mProjectSuitableCrowd.setText(apply_people);
        mProjectOperationStepsAdapter.notifyDataSetChanged();
        mProjectProductAdapter.notifyDataSetChanged();
        // Each section is hidden when its list is empty and shown otherwise, so a reload that
        // returns fewer items updates the screen in both directions.
        if(projectProductList.size() == 0){
            mProductLayout.setVisibility(View.GONE);
        }else
            mProductLayout.setVisibility(View.VISIBLE);

        if(projectOpearList.size() == 0){
            mStepLayout.setVisibility(View.GONE);
        }else
            mStepLayout.setVisibility(View.VISIBLE);

        mRecruitNumTv.setText(String.format("招募人数：共招募%s人",recruit_num));
        mRecruitTimeTv.setText(String.format("招募时间：%s~%s",StringUtils.timestamp2Date2Year(recruit_start_time),StringUtils.timestamp2Date2Year(recruit_end_time)));
        mRecruitIntroTv.setText(String.format("招募说明：%s",recruit_desc));

        // The bar is shown first and hidden again if the check below fails. For example,
        // recruit_num "5" with both times and a description set and status "1" keeps the bar and
        // the recruitment block visible, while recruit_num "0" hides the bar.
        mBottomLayout.setVisibility(View.VISIBLE);
        //如果招募信息为空 或者 招募人数为0 或者 状态为2 隐藏掉最下面那一层
        if(recruit_desc.isEmpty() || recruit_num.isEmpty() || recruit_start_time.isEmpty() || recruit_end_time.isEmpty() || recruit_num.equals("0") || status.equals("2")){
            mBottomLayout.setVisibility(View.GONE);
        }else
            mRecruitLayout.setVisibility(View.VISIBLE);
        // The root is revealed only after every view has been filled.
        mRootLayout.setVisibility(View.VISIBLE);
    }

    private void parseObject(JSONObject detail) throws JSONException {
        // The lists are cleared here, not when the request starts, so the old rows stay on screen
        // until new data arrives.
        if(isRefreshed){
            img.clear();
            projectOpearList.clear();
            projectProductList.clear();
        }
        List<String> step = new ArrayList<String>();
        List<String> times = new ArrayList<String>();
        // getString throws JSONException for any missing key, which ends the parse and is reported
        // by the caller as code 1; only the "opear" block below may be missing without failing the
        // parse.
        item_id = detail.getString("item_id");
        title = detail.getString("title");
        img = StringUtils.getUrl(detail.getString("img"));
        price = detail.getString("price");
        market_price = detail.getString("market_price");
        cate = detail.getString("cate");
        intro = detail.getString("intro");
        apply_people = detail.getString("apply_people");
        try {
            // If "opear", "step" or "times" is missing or malformed, the exception is swallowed
            // and the step list stays empty, which hides the steps section.
            JSONObject jsonObject = detail.getJSONObject("opear");
            //去掉数组的括号和引号后按逗号拆分
            step = StringUtils.getUrl(("" + jsonObject.getJSONArray("step")).replace("[","").replace("]","").replace("\"",""));
            times = StringUtils.getUrl(("" + jsonObject.getJSONArray("times")).replace("[","").replace("]","").replace("\"",""));
        }catch (Exception e){

        }
        Logger.e("stepstep===>"+step.size());
        Logger.e("times===>"+times.size());
        // Steps and times are paired by index, and the loop stops at the end of the shorter list;
        // for example, 3 steps with 2 times gives 2 rows.
        for(int i=0;i<step.size();i++){
            if(i<times.size()){
                ProjectOpear projectOpear = new ProjectOpear();
                projectOpear.setStep(step.get(i));
                projectOpear.setTimes(times.get(i));
                projectOpearList.add(projectOpear);
            }else
                break;
        }

        // Unlike "opear", "product" is required; each entry's product_img text is turned into a
        // list by StringUtils.getUrl.
        JSONArray product = detail.getJSONArray("product");
        for(int i=0;i<product.length();i++){
            JSONObject jsonObject = product.getJSONObject(i);
            ProjectProduct projectProduct = new ProjectProduct();
            projectProduct.setProduct_id(jsonObject.getString("product_id"));
            projectProduct.setProduct_title(jsonObject.getString("product_title"));
            projectProduct.setProduct_img(StringUtils.getUrl(jsonObject.getString("product_img")));
            projectProductList.add(projectProduct);
        }
        // These keys are read last, so if one is missing the lists have already been refilled when
        // the exception is thrown, and onFinish then skips setView.
        recruit_num  = detail.getString("recruit_num");
        recruit_start_time  = detail.getString("recruit_start_time");
        recruit_end_time  = detail.getString("recruit_end_time");
        recruit_desc  = detail.getString("recruit_desc");
        status  = detail.getString("status");
    }

    protected View.OnClickListener onClickApply = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyProject();
        }
    };
    /**
     * The generated BeauticianProductDetailActivity_ receives only the product_id extra.
     */
    protected ProjectProductAdapter.OnItemClickListener onGalleryItemClick = new ProjectProductAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(activity, BeauticianProductDetailActivity_.class);
            // The position indexes the same list the product adapter shows.
            intent.putExtra("product_id",projectProductList.get(position).getProduct_id());
            startNewActivity(intent);
        }
    };
    /**
     * 申请项目
     */
    protected void applyProject (){
        // The progress indicator shown here is closed in onFinish whatever the outcome.
        showProgressBar(true,"正在申请...");
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Device values and the uid and key fields are sent with the item_id, and app_type is
        // fixed at "3".
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate",""+ Global.screenRate(activity));
        params.put("uid", uid);
        params.put("key", key);
        params.put("item_id",item_id);
        params.put("app_type", "3");
        String url = "https://api.beautyservice.example/v2/Beautician/applyItem";

        httpClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("美容师报名（招募）的数据："+ new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // Here error is read directly as an int, and msg is stored only for non-zero
                    // codes, so the final else branch can show the server's text.
                    errorCode = jsonObject.getInt("error");
                    if(errorCode != 0)
                        msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = 1;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false, "");
                if (errorCode == 1) {
                    showBottomToast(BaseActivity.activity.getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    // Hiding the apply bar lasts only until the next reload, when setView works
                    // out its visibility again.
                    mBottomLayout.setVisibility(View.GONE);
                    // show() comes before getWindow().setContentView because AlertDialog sets up
                    // its own content when first shown, which would otherwise replace the custom
                    // layout.
                    mSuccessDialog = new AlertDialog.Builder(BeauticianProjectDetailActivity.this).create();
                    mSuccessDialog.show();
                    mSuccessDialog.getWindow().setContentView(R.layout.app_alert_dialog_apply_success);
                    TextView mText = (TextView) mSuccessDialog.getWindow().findViewById(R.id.mText);
                    mText.setText("您申请的\""+title+"\"已提交，24小时内会有工作人员联系你！");
                    mSuccessDialog.getWindow().findViewById(R.id.mSure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mSuccessDialog.dismiss();
                        }
                    });
                } else if(errorCode == 1086){   //没有绑定支付宝
                    bindAlipay();
                } else{
                    showBottomToast(msg);
                }
            }
        });
    }


    /**
     * 绑定支付宝
     */
    private AlertDialog myDialog = null;
    /**
     * Uses the same show-then-setContentView order as the success dialog. Only the bind button is
     * wired: it dismisses the dialog, then opens the binding screen, and returning from it
     * triggers onResume and a fresh load.
     */
    private void bindAlipay() {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.app_alert_dialog_bound_zhifubao);
        myDialog.getWindow().findViewById(R.id.mCurrentBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
                Global.startNewActivity(BeauticianProjectDetailActivity.this, new Intent(activity, BeauticianBindAliPayActivity_.class));
            }
        });
    }

    /**
     * 申请项目成功弹框
     */
    private AlertDialog mSuccessDialog = null;
}
