/*
 * Wraps a pager adapter so that its n pages repeat LOOP_TIMES times, starting in the middle, and
 * maps each wrapped position back with position % n before handing it to the real adapter or to
 * the listener. Once startAutoScroll is called, a posted runnable moves one page forward every
 * INTERVAL milliseconds and then posts itself again. When a swipe settles on the first or last
 * wrapped page, the listener wrapper jumps without animation to the same real page in the middle.
 * That jump only happens when a listener was set through setOnPageChangeListener. setAdapter must
 * come first, because every position mapping reads the real adapter.
 */
package com.zaldemex.beautician.ui.view.loop;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首页轮播图：循环滑动，并且定时自动翻到下一页
 * 传入的adapter有n页时，显示为n * LOOP_TIMES页，从中间开始，页面位置对n取余后交给原adapter和监听
 */
public class AutoScrollLoopViewPager extends ViewPager {
    private static final int LOOP_TIMES = 1000;
    private static final long INTERVAL = 4000;

    private PagerAdapter mRealAdapter;

    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With zero or one page there is nothing to move to, but the runnable still posts
            // itself again, so the timer keeps running.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mRealAdapter = adapter;
        super.setAdapter(new LoopPagerAdapter());
        // The start item is a multiple of n, so it maps to real page 0. For example, with n = 3 it
        // is 3 * 500 = 1500, and 1500 % 3 = 0.
        setCurrentItem(getStartItem(), false);
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 翻到两头时，不动声色地回到中间
                if (state == SCROLL_STATE_IDLE && getAdapter().getCount() > 1
                        && (getCurrentItem() == 0 || getCurrentItem() == getAdapter().getCount() - 1)) {
                    // With n = 3 there are 3000 wrapped pages. Settling on 2999 maps to real page
                    // 2, so the pager jumps to 1500 + 2 = 1502 and shows the same picture with
                    // room to swipe both ways.
                    setCurrentItem(getStartItem() + toRealPosition(getCurrentItem()), false);
                }
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    public void startAutoScroll() {
        // Removing the runnable before posting it means repeated calls keep a single timer rather
        // than several, which would each add a page per tick.
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, INTERVAL);
    }

    private int getStartItem() {
        int count = mRealAdapter.getCount();
        return count > 1 ? count * (LOOP_TIMES / 2) : 0;
    }

    private int toRealPosition(int position) {
        int count = mRealAdapter.getCount();
        // An empty real adapter maps every position to 0, which avoids a modulo by zero.
        return count == 0 ? 0 : position % count;
    }

    private class LoopPagerAdapter extends PagerAdapter {

        LoopPagerAdapter() {
            // 原adapter数据变化时一起刷新
            mRealAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            int count = mRealAdapter.getCount();
            // A single page is not repeated, so it cannot be swiped or looped. With n = 3 the
            // pager sees 3000 pages.
            return count > 1 ? count * LOOP_TIMES : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mRealAdapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mRealAdapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mRealAdapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager rebuild all visible pages whenever the
            // real adapter's data changes.
            return POSITION_NONE;
        }
    }
}
