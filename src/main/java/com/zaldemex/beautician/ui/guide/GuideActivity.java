/*
 * Onboarding screen that shows four guide pages in a ViewPager with a row of dot indicators below
 * it. initView builds the dots and the page fragments, keeps every page alive off-screen and
 * installs a scroll listener. As the pager scrolls, the listener moves the focused dot, stops the
 * previous page's animation and starts the current one's, tracking the page in currentSelect.
 * Reaching the last page opens the login screen and ends the guide.
 */
package com.zaldemex.beautician.ui.guide;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.guide.fragment.GuideBaseFragment;
import com.zaldemex.beautician.ui.guide.fragment.GuideEndFragment;
import com.zaldemex.beautician.ui.guide.fragment.GuideFirstFragment;
import com.zaldemex.beautician.ui.guide.fragment.GuideSecondFragment;
import com.zaldemex.beautician.ui.guide.fragment.GuideThirdFragment;
import com.zaldemex.beautician.ui.login.LoginActivity_;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: GuideActivity.java
 * @Package com.zaldemex.beautician.ui.guide
 * @Description: 引导页面
 */
public class GuideActivity extends BaseStatusBarActivity {

    private LinearLayout mViewGroup;
    private ViewPager mViewPager;
    private ImageView[] tips;
    private List<GuideBaseFragment> list = new ArrayList<>();
    private GuideFragmentAdapter guideFragmentAdapter;
    /**
     * Index of the page whose animation last started; it starts at 0 to match the first page
     * shown.
     */
    private int currentSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_guide);

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mViewGroup = (LinearLayout) findViewById(R.id.mViewGroup);

        initView();
        setPadding();
    }

    @Override
    protected void setPadding() {
        // Translucent status bars exist from API 19 (KitKat), so older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            this.setTranslucentStatus(true);
        }
    }

    protected void initView() {
        // 底部小点指示器
        tips = new ImageView[4];
        // One dot per page; the count of 4 must match the four fragments added below, because
        // setImageBackground indexes tips by page position.
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new RadioGroup.LayoutParams(1, 1));
            // Only the first dot starts focused, matching setCurrentItem(0).
            if (i == 0)
                imageView
                        .setBackgroundResource(R.mipmap.icon_page_indicator_focused);
            else
                imageView
                        .setBackgroundResource(R.mipmap.icon_page_indicator_unfocused);

            tips[i] = imageView;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 20;
            // The LinearLayout params give each dot a 20px margin on both sides.
            mViewGroup.addView(imageView, layoutParams);
        }

        GuideFirstFragment guideFirstFragment = new GuideFirstFragment();
        GuideSecondFragment guideSecondFragment = new GuideSecondFragment();
        GuideThirdFragment guideThirdFragment = new GuideThirdFragment();
        GuideEndFragment guideEndFragment = new GuideEndFragment();

        list.add(guideFirstFragment);
        list.add(guideSecondFragment);
        list.add(guideThirdFragment);
        list.add(guideEndFragment);

        guideFragmentAdapter = new GuideFragmentAdapter(
                getSupportFragmentManager(), list);
        mViewPager.setAdapter(guideFragmentAdapter);
        // A limit of size minus one (3 here) keeps all four fragments created, so calling
        // stopAnimation on a distant page still finds its views.
        mViewPager.setOffscreenPageLimit(list.size() - 1);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(changeListener);
    }

    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

        }

        // Called repeatedly during a drag, where position is the page at the left edge. Each call
        // stops the animation of the page in currentSelect and starts that of position, so the
        // same page may be restarted many times while it scrolls.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            setImageBackground(position);

            GuideBaseFragment guideBaseFragment = list.get(position);
            list.get(currentSelect).stopAnimation();
            guideBaseFragment.startAnimation();
            currentSelect = position;

            // Reaching page index 3, the last guide page, jumps straight to login and closes the
            // guide, once: the callback keeps coming while the last page is dragged or settles.
            if (position == 3 && !isFinishing()) {
                startNewActivity(new Intent(BaseActivity.activity, LoginActivity_.class));
                BaseActivity.activity.finish();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // 设置底部小点选中状态
    private void setImageBackground(int selectItems) {
        // Focuses the dot at selectItems and unfocuses the rest; for example, position 2 leaves
        // dots 0, 1 and 3 unfocused.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i]
                        .setBackgroundResource(R.mipmap.icon_page_indicator_focused);
            } else {
                tips[i]
                        .setBackgroundResource(R.mipmap.icon_page_indicator_unfocused);
            }
        }
    }
}
