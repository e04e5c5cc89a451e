/*
 * Serves a fixed list of guide fragments to a ViewPager, one page per list entry.
 */
package com.zaldemex.beautician.ui.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zaldemex.beautician.ui.guide.fragment.GuideBaseFragment;

import java.util.List;

/**
 * 引导页的页面适配器
 */
public class GuideFragmentAdapter extends FragmentPagerAdapter {
    private List<GuideBaseFragment> list;

    public GuideFragmentAdapter(FragmentManager fm, List<GuideBaseFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instances held in the list itself, not new ones, so a page's position is its
        // index in the list.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
