/*
 * Runs the technician's reservation screen as three tabs (new, in progress, completed), each
 * backed by a fragment in the same container. The starting counts, the first tab and a type flag
 * come from the intent. showFragment hides every existing fragment, then shows or lazily creates
 * the chosen one with its count as an argument, restyles the tab row and slides an indicator under
 * it. On each resume a GET request refreshes the three counts, and the badge texts change only
 * when the response reports error 0.
 */
package com.zaldemex.beautician.ui.home.reservation_info;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.home.reservation_info.reservation_completed.BeauticianReservationCompletedFragment_;
import com.zaldemex.beautician.ui.home.reservation_info.reservation_ing.BeauticianReservationIngFragment_;
import com.zaldemex.beautician.ui.home.reservation_info.reservation_new.BeauticianReservationNewFragment_;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技师端-预约管理界面
 */
@EActivity(R.layout.ui_beautician_reservation_info)
public class BeauticianReservationInfoActivity extends BaseStatusBarActivity{

    @ViewById ImageView mBack;
    @ViewById TextView mTitle;
    @ViewById RelativeLayout mReservationNew;
    @ViewById RelativeLayout mReservationIng;
    @ViewById RelativeLayout mReservationCompleted;
    @ViewById TextView mReservationNewNum;
    @ViewById TextView mReservationIngNum;
    @ViewById TextView mReservationCompletedNum;
    @ViewById TextView mReservationNewTv;
    @ViewById TextView mReservationIngTv;
    @ViewById TextView mReservationCompletedTv;
    @ViewById ImageView mIndicator;
    @ViewById FrameLayout mFragment;
    @ViewById ImageView newImg;
    @ViewById ImageView ingImg;
    @ViewById ImageView completedImg;

    /**
     * These tags are used both to add the fragments and to find them again after recreation. The
     * index matches showFragment's cases: 0 new, 1 in progress, 2 completed.
     */
    private static final String[] FRAGMENT_TAG = { "BeauticianReservationNewFragment",
            "BeauticianReservationIngFragment","BeauticianReservationCompletedFragment" };

    private FragmentManager fm;
    //新预约Fragment
    private BeauticianReservationNewFragment_ beauticianReservationNewFragment;
    //预约中Fragment
    private BeauticianReservationIngFragment_ beauticianReservationIngFragment;
    //预约完成Fragment
    private BeauticianReservationCompletedFragment_ beauticianReservationCompletedFragment;
    //初始化显示的界面
    protected int mPosition = 0;
    //左下角标志游标点击时需要移动的宽度
    protected int mFlagLeftWidth = 0;
    //左下游标移动过程中的宽度变化
    protected int currentIndicatorLeft = 0;
    //新预约的数量
    protected String newNum = "0";
    //预约中的数量
    protected String reserveNum = "0";
    //预约完成的数量
    protected String completeNum = "0";
    //请求标识，非空时预约完成列表使用"5"
    protected String mType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first tab to open defaults to 0 when the extra is absent. The count fields below
        // become null if their extras are absent.
        mPosition = getIntent().getIntExtra("mPosition", 0);
        newNum = getIntent().getStringExtra("newNum");
        reserveNum = getIntent().getStringExtra("reserveNum");
        completeNum = getIntent().getStringExtra("completeNum");
        // getStringExtra returns null rather than throwing when "mType" is missing, so mType can
        // still be null here. showFragment deals with that case when the completed tab is first
        // created.
        try {
            mType = getIntent().getStringExtra("mType");
        }catch (Exception e){
            mType = "";
        }
        fm = getSupportFragmentManager();
        // After a recreation the fragment manager has already re-added the fragments under their
        // tags, so the fields are reattached here. Without this, showFragment would see null
        // fields and add a second copy of each fragment.
        if (savedInstanceState != null) {
            beauticianReservationNewFragment = (BeauticianReservationNewFragment_) fm
                    .findFragmentByTag(FRAGMENT_TAG[0]);

            beauticianReservationIngFragment = (BeauticianReservationIngFragment_) fm
                    .findFragmentByTag(FRAGMENT_TAG[1]);

            beauticianReservationCompletedFragment = (BeauticianReservationCompletedFragment_) fm
                    .findFragmentByTag(FRAGMENT_TAG[2]);
        }
    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.beautician_reservation_info));
        // Both offsets start at the indicator's left edge. The tab animations measure every target
        // from mFlagLeftWidth and start each move from currentIndicatorLeft.
        mFlagLeftWidth = mIndicator.getLeft();
        currentIndicatorLeft = mIndicator.getLeft();
        initTabView();
        setListener();
        // Opens the tab named by the intent. By this point onCreate has filled the count fields,
        // so a newly created fragment receives them as arguments.
        showFragment(mPosition);
    }

    private void setListener() {
        mBack.setOnClickListener(onClickBack);
        mReservationNew.setOnClickListener(onClickReservationNew);
        mReservationIng.setOnClickListener(onClickReservationIng);
        mReservationCompleted.setOnClickListener(onClickReservationCompleted);
    }

    protected View.OnClickListener onClickReservationNew = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(0);
        }
    };

    protected View.OnClickListener onClickReservationIng = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(1);
        }
    };

    protected View.OnClickListener onClickReservationCompleted = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFragment(2);
        }
    };

    public void showFragment(int index) {
        // All hides, shows and adds go into one transaction, so the tab switch is applied as a
        // single change on commit.
        FragmentTransaction ft = fm.beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 0:
                // A fragment is created only on the first visit to its tab, and later visits just
                // show it. Its arguments therefore keep the count it was created with, even after
                // upLoadNum changes the fields.
                if (beauticianReservationNewFragment != null) {
                    ft.show(beauticianReservationNewFragment);
                } else {
                    beauticianReservationNewFragment = new BeauticianReservationNewFragment_();
                    Bundle data = new Bundle();
                    data.putString("newNum",newNum);
                    beauticianReservationNewFragment.setArguments(data);
                    ft.add(R.id.mFragment, beauticianReservationNewFragment, FRAGMENT_TAG[index]);
                }
                setNewTab();
                break;

            case 1:
                if (beauticianReservationIngFragment != null) {
                    ft.show(beauticianReservationIngFragment);
                } else {
                    beauticianReservationIngFragment = new BeauticianReservationIngFragment_();
                    Bundle data = new Bundle();
                    data.putString("reserveNum",reserveNum);
                    beauticianReservationIngFragment.setArguments(data);
                    ft.add(R.id.mFragment, beauticianReservationIngFragment, FRAGMENT_TAG[index]);
                }
                setIngTab();
                break;

            case 2:
                if (beauticianReservationCompletedFragment != null) {
                    ft.show(beauticianReservationCompletedFragment);
                } else {
                    beauticianReservationCompletedFragment = new BeauticianReservationCompletedFragment_();
                    Bundle data = new Bundle();
                    data.putString("completeNum", completeNum);
                    // Any non-empty mType becomes "5", and an empty one stays empty. When mType is
                    // null, isEmpty throws a NullPointerException, the catch sets mType to empty,
                    // and the fragment receives "".
                    try {
                        if (mType.isEmpty()){
                            mType = "";
                        }else {
                            mType = "5";
                        }
                    }catch (Exception e){
                        mType = "";
                    }
                    data.putString("mType", mType);
                    beauticianReservationCompletedFragment.setArguments(data);
                    ft.add(R.id.mFragment, beauticianReservationCompletedFragment, FRAGMENT_TAG[index]);
                }
                setCompletedTab();
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost that such a transaction may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    public void hideFragments(FragmentTransaction ft) {
        // Only fragments that already exist are hidden; the null checks cover tabs the user has
        // not opened yet.
        if (null != beauticianReservationNewFragment) {
            ft.hide(beauticianReservationNewFragment);
        }
        if (null != beauticianReservationIngFragment) {
            ft.hide(beauticianReservationIngFragment);
        }
        if (null != beauticianReservationCompletedFragment) {
            ft.hide(beauticianReservationCompletedFragment);
        }
    }

    /**
     * Resets all three tabs to the unselected look (grey badge, dark label) and rewrites the badge
     * texts from the current count fields. Each setXTab method calls this first and then
     * highlights its own tab.
     */
    private void initTabView() {
        newImg.setImageResource(R.mipmap.icon_reservation_new);
        mReservationNewNum.setBackgroundResource(R.drawable.icon_reservation_manager_num_tv_zero_bg);
        mReservationNewNum.setTextColor(Color.parseColor("#ff999999"));
        mReservationNewTv.setTextColor(Color.parseColor("#ff333333"));
        mReservationNewNum.setText(newNum);
        ingImg.setImageResource(R.mipmap.icon_reservation_ing);
        mReservationIngNum.setBackgroundResource(R.drawable.icon_reservation_manager_num_tv_zero_bg);
        mReservationIngNum.setTextColor(Color.parseColor("#ff999999"));
        mReservationIngTv.setTextColor(Color.parseColor("#ff333333"));
        mReservationIngNum.setText(reserveNum);
        completedImg.setImageResource(R.mipmap.icon_reservation_completed);
        mReservationCompletedNum.setBackgroundResource(R.drawable.icon_reservation_manager_num_tv_zero_bg);
        mReservationCompletedNum.setTextColor(Color.parseColor("#ff999999"));
        mReservationCompletedTv.setTextColor(Color.parseColor("#ff333333"));
        mReservationCompletedNum.setText(completeNum);
    }

    private void setNewTab() {
        initTabView();
        AnimationSet animationSet = new AnimationSet(true);
        // TranslateAnimation offsets are relative to the view's laid-out position. This call
        // slides the indicator from wherever the previous tab left it back to the base offset.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                currentIndicatorLeft, mFlagLeftWidth, 0, 0);
        animationSet.addAnimation(translateAnimation);
        // 动画终止时停留在最后一帧~不然会回到没有执行前的状态
        animationSet.setFillBefore(true);
        // setFillAfter keeps the drawn indicator at the end offset, but the view itself never
        // moves. That is why currentIndicatorLeft is updated to remember the offset for the next
        // animation.
        animationSet.setFillAfter(true);
        // 动画执行时间
        animationSet.setDuration(100);
        mIndicator.startAnimation(animationSet);
        currentIndicatorLeft = mFlagLeftWidth;
        newImg.setImageResource(R.mipmap.icon_reservation_new_pressed);
        mReservationNewNum.setBackgroundResource(R.drawable.icon_reservation_manager_num_tv_larger_zero_bg);
        mReservationNewNum.setTextColor(Color.parseColor("#ffff5055"));
        mReservationNewTv.setTextColor(Color.parseColor("#ffff5055"));
    }

    private void setIngTab() {
        initTabView();
        AnimationSet animationSet = new AnimationSet(true);
        // Each tab is one third of the screen width. With sWidthPix 1080 and a base of 0, the
        // indicator moves to 360; integer division drops any remainder.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                currentIndicatorLeft, mFlagLeftWidth + AppContext.sWidthPix / 3, 0, 0);
        animationSet.addAnimation(translateAnimation);
        // 动画终止时停留在最后一帧~不然会回到没有执行前的状态
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        // 动画执行时间
        animationSet.setDuration(100);
        mIndicator.startAnimation(animationSet);
        // This must match the animation's end value, so the next tab's animation starts where this
        // one stopped.
        currentIndicatorLeft = mFlagLeftWidth + AppContext.sWidthPix / 3;
        ingImg.setImageResource(R.mipmap.icon_reservation_ing_pressed);
        mReservationIngNum.setBackgroundResource(R.drawable.icon_reservation_manager_num_tv_larger_zero_bg);
        mReservationIngNum.setTextColor(Color.parseColor("#ffff5055"));
        mReservationIngTv.setTextColor(Color.parseColor("#ffff5055"));
    }

    private void setCompletedTab() {
        initTabView();
        AnimationSet animationSet = new AnimationSet(true);
        // Multiplying before dividing keeps precision. With sWidthPix 1001, 1001 * 2 / 3 gives
        // 667, whereas 1001 / 3 * 2 would give 666.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                currentIndicatorLeft, mFlagLeftWidth + AppContext.sWidthPix * 2 / 3, 0, 0);
        animationSet.addAnimation(translateAnimation);
        // 动画终止时停留在最后一帧~不然会回到没有执行前的状态
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        // 动画执行时间
        animationSet.setDuration(100);
        mIndicator.startAnimation(animationSet);
        currentIndicatorLeft = mFlagLeftWidth + AppContext.sWidthPix * 2 / 3;
        completedImg.setImageResource(R.mipmap.icon_reservation_completed_pressed);
        mReservationCompletedNum.setBackgroundResource(R.drawable.icon_reservation_manager_num_tv_larger_zero_bg);
        mReservationCompletedNum.setTextColor(Color.parseColor("#ffff5055"));
        mReservationCompletedTv.setTextColor(Color.parseColor("#ffff5055"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counts are fetched again every time the screen returns to the foreground, including
        // right after the first launch.
        upLoadNum();
    }

    //获取各个状态的数量
    private void upLoadNum(){
        // The result of getConstant() is appended directly to the endpoint path to form the
        // request URL.
        String requestUrl = "https://api.beauty-app.example/v2/ReserveOrder/getOrderNum" + getConstant();
        Logger.e("获取预约数量接口请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The anonymous handler's callbacks write the count fields and then the badge views. loopj
        // posts these callbacks back to the calling thread's looper, which here is the UI thread.
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler(){

            JSONObject jsonObject = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取预约数量接口数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // The "error" field arrives as a string and is parsed to an int. A value of 0
                    // means the "data" object holds the three counts.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0){
                        JSONObject data = jsonObject.getJSONObject("data");
                        newNum = data.getString("newNum");
                        reserveNum = data.getString("reserveNum");
                        completeNum = data.getString("completeNum");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A malformed body is treated like a failed request, so onFinish leaves the
                    // badges unchanged.
                    errorCode = 1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failures set errorCode to 1, which keeps the badges at their
                // previous values.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either onSuccess or onFailure, so the badges are updated in
                // one place and only when errorCode is 0. Only the texts change here; the
                // highlight styles set by the setXTab methods stay as they are.
                if (errorCode == 0){
                    mReservationNewNum.setText(newNum);
                    mReservationIngNum.setText(reserveNum);
                    mReservationCompletedNum.setText(completeNum);
                }
            }
        });
    }
}
