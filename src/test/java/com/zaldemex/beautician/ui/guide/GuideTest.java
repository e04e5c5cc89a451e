/*
 * Drives the first-run guide reached from the launcher: paging through it, leaving it for login
 * from the last page, and the entrance animations of its first page. Once the guide has handed
 * over to login, a new launcher start is expected to go to login directly.
 */
package com.zaldemex.beautician.ui.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.LauncherActivity;
import com.zaldemex.beautician.ui.login.LoginActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideTest extends AppTest {

    private static GuideActivity launchToGuide() {
        return next(Robolectric.buildActivity(LauncherActivity.class).setup().get(), GuideActivity.class);
    }

    @Test
    public void lastPageOpensLoginAndLaterStartsOpenLogin() {
        GuideActivity guide = launchToGuide();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.mViewPager);
        for (int page = 1; page < 3; page++) {
            // Paging without smooth scroll switches at once; idling then runs any posted
            // page-change work before the check that nothing was started.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(guide).getNextStartedActivity());
        }
        pager.setCurrentItem(3, false);
        next(guide, LoginActivity_.class);
        assertTrue(guide.isFinishing());
        // the finger still drags on the last page: its scroll callbacks open no second login
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 250 down to 50 in steps of 50 keeps the pager reporting scroll
        // events on the last page after login has already been opened.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
        for (int x = 200; x > 0; x -= 50) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(guide).getNextStartedActivity());
        next(Robolectric.buildActivity(LauncherActivity.class).setup().get(), LoginActivity_.class);
    }

    @Test
    public void firstPageAnimatesItsImagesInTurn() {
        View first = launchToGuide().getSupportFragmentManager().getFragments().get(0).getView();
        // Idling lets the animations posted when the page starts begin, so the shadows have
        // recorded them.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.mGuide_1, R.id.mGuide_2, R.id.mGuide_3}) {
            assertFalse(shadowOf(first.<View>findViewById(id)).getAnimations().isEmpty());
        }
    }
}
