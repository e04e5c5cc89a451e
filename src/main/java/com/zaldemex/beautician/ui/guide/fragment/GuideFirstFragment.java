/*
 * First guide page, which animates its three images one after another using the same guide_anim
 * animation. startAnimation sets started and starts the first image; each animation's end listener
 * starts the next, but only while started is true. stopAnimation clears the flag, cancels any
 * running animation and makes all three images visible, so the page shows its final state. Both
 * hooks use views bound in onCreateView.
 */
package com.zaldemex.beautician.ui.guide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaldemex.beautician.R;

/**
 * @Title: GuideFirstFragment.java
 * @Description: 引导页面  -- Fragment 1
 */
public class GuideFirstFragment extends GuideBaseFragment {
    private ImageView mGuide_1;
    private ImageView mGuide_2;
    private ImageView mGuide_3;
    private Animation mGuide_1Animation;
    private Animation mGuide_2Animation;
    private Animation mGuide_3Animation;

    /**
     * Cleared by stopAnimation, so later end callbacks do not continue the chain after the page is
     * left.
     */
    private boolean started;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ui_guide_first, null);

        mGuide_1 = (ImageView) rootView.findViewById(R.id.mGuide_1);
        mGuide_2 = (ImageView) rootView.findViewById(R.id.mGuide_2);
        mGuide_3 = (ImageView) rootView.findViewById(R.id.mGuide_3);
        // Unlike the other guide pages, nothing starts here; the activity's scroll listener calls
        // startAnimation.
        return rootView;
    }

    @Override
    public void startAnimation() {
        started = true;
        mGuide_1_Animation();
    }

    /**
     * @Description: 动画一执行完，动画二开始; 动画二执行完，动画三开始
     */
    private void mGuide_1_Animation() {
        mGuide_1.setVisibility(View.VISIBLE);
        // A fresh Animation is loaded for each image, so every view gets its own instance and
        // listener.
        mGuide_1Animation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_anim);
        mGuide_1.startAnimation(mGuide_1Animation);
        mGuide_1Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Step one leads to step two; step two leads to step three the same way, and the
                // third animation has no listener, so the chain ends there.
                if(started)
                    mGuide_2_Animation();
            }
        });
    }

    private void mGuide_2_Animation() {
        mGuide_2.setVisibility(View.VISIBLE);
        mGuide_2Animation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_anim);
        mGuide_2.startAnimation(mGuide_2Animation);
        mGuide_2Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(started)
                    mGuide_3_Animation();
            }
        });
    }

    private void mGuide_3_Animation() {
        mGuide_3.setVisibility(View.VISIBLE);
        mGuide_3Animation = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_anim);
        mGuide_3.startAnimation(mGuide_3Animation);
    }

    @Override
    public void stopAnimation() {
        // Set to false before the animations are cleared, so any end callback that arrives
        // afterwards cannot start the next image.
        started = false;
        mGuide_1.setVisibility(View.VISIBLE);
        mGuide_2.setVisibility(View.VISIBLE);
        mGuide_3.setVisibility(View.VISIBLE);
        mGuide_1.clearAnimation();
        mGuide_2.clearAnimation();
        mGuide_3.clearAnimation();
    }

}
