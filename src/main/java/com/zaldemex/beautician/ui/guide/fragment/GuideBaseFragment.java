package com.zaldemex.beautician.ui.guide.fragment;

import com.zaldemex.beautician.ui.base.fragment.BaseFragment;

/**
 * @Title: GuideBaseFragment.java
 * @Description: Fragment基础类(所有GuildBaseFragment继承此类，实现开始动画和结束动画)
 */
public abstract class GuideBaseFragment extends BaseFragment {
    /**
     * @Description: View开始的动画
     */
    public abstract void startAnimation();

    /**
     * @Description: View结束的动画
     */
    public abstract void stopAnimation();

}
