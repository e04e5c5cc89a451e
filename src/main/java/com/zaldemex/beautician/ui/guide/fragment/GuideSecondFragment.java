/*
 * Second guide page: it only inflates its layout, and its animation hooks are empty, so calls from
 * the pager do nothing.
 */
package com.zaldemex.beautician.ui.guide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldemex.beautician.R;

/**
 * @Title: GuideSecondFragment.java
 * @Description: 引导页面  -- Fragment 2
 */
public class GuideSecondFragment extends GuideBaseFragment {
    ImageView mGuide_1;
    ImageView mGuide_2;
    ImageView mGuide_3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ui_guide_second, null);

        startAnimation();

        return rootView;
    }

    /**
     * Empty, so the pager's scroll listener can start and stop this page like any other.
     */
    @Override
    public void startAnimation() {
    }

    @Override
    public void stopAnimation() {
    }
}
