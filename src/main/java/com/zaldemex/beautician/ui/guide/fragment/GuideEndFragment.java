/*
 * Last guide page; its second image acts as a button that opens the login screen and closes the
 * guide, and its animation hooks do nothing.
 */
package com.zaldemex.beautician.ui.guide.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.fragment.BaseFragment;
import com.zaldemex.beautician.ui.login.LoginActivity_;

/**
 * @Title: GuideEndFragment.java
 * @Description: 引导页面  -- Fragment 4
 */
public class GuideEndFragment extends GuideBaseFragment {

    ImageView mGuide_1;
    ImageView mGuide_2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ui_guide_end, null);
        mGuide_1 = (ImageView) rootView.findViewById(R.id.mGuide_1);
        mGuide_2 = (ImageView) rootView.findViewById(R.id.mGuide_2);
        startAnimation();
        // onClickToLogin is a field initialised when the fragment is constructed, so it is already
        // set by the time the view is created.
        mGuide_2.setOnClickListener(onClickToLogin);
        return rootView;
    }

    /**
     * @Description: 直接登录事件
     */
    protected View.OnClickListener onClickToLogin = new View.OnClickListener() {
        // BaseFragment.activity is the static activity of the most recently created fragment; here
        // it serves as the Intent's context.
        @Override
        public void onClick(View v) {
            // 去登录页面
            startNewActivity(new Intent(BaseFragment.activity,
                    LoginActivity_.class));
            // Closes the host activity so back navigation does not return to the guide.
            getActivity().finish();
        }
    };

    /**
     * No animation on this page; the hook exists so the pager can call it like the others.
     */
    @Override
    public void startAnimation() {
    }

    @Override
    public void stopAnimation() {
    }
}
