/*
 * Checks the commission screen from the home screen: the balance, binding an Alipay account and
 * changing it, and the paged revenue list. open() logs in as approved and waits for the first
 * load. Edit screens finish by themselves, and the commission screen is then resumed by hand so it
 * reloads. Paging is driven by laying the list out tall enough to show its footer and then telling
 * the list's own scroll listener that scrolling stopped.
 */
package com.zaldemex.beautician.ui.home.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.commission.revenue_stream.BeauticianRevenueStreamActivity_;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CommissionTest extends AppTest {

    @Test
    public void alipayAccountIsBoundThenChanged() {
        BeauticianCommissionActivity_ commission = open();
        assertEquals("1280.50元", text(commission, R.id.mCommissionTv));
        assertEquals("未绑定支付宝", text(commission, R.id.mAliPayStation));

        click(commission, R.id.mAlipayLayout);
        BeauticianBindAliPayActivity_ bind = next(commission, BeauticianBindAliPayActivity_.class);
        // Confirm stays disabled until both the account and the name have been filled in.
        assertFalse(bind.findViewById(R.id.mSure).isEnabled());
        type(bind, R.id.mAlipayAccount, "linmei@example.com");
        type(bind, R.id.mUserName, "林美");
        click(bind, R.id.mSure);
        waitFor(bind::isFinishing);
        resume(commission);
        // The status line shows the bound account holder's name in place of the unbound text.
        waitFor(() -> text(commission, R.id.mAliPayStation).equals("林美"));

        // 再次进入时带出已绑定的账号，可以修改
        click(commission, R.id.mAlipayLayout);
        BeauticianBindAliPayActivity_ change = next(commission, BeauticianBindAliPayActivity_.class);
        // The edit screen opens with the saved account filled in, so only the name needs to
        // change.
        assertEquals("linmei@example.com", text(change, R.id.mAlipayAccount));
        type(change, R.id.mUserName, "林小美");
        click(change, R.id.mSure);
        waitFor(change::isFinishing);
        resume(commission);
        waitFor(() -> text(commission, R.id.mAliPayStation).equals("林小美"));
    }

    @Test
    public void revenueStreamPagesToItsEndWithOutgoInItsColour() {
        BeauticianCommissionActivity_ commission = open();
        click(commission, R.id.mRightTv);
        BeauticianRevenueStreamActivity_ stream = next(commission, BeauticianRevenueStreamActivity_.class);
        // The first page holds 10 entries.
        waitFor(() -> rows(stream, R.id.listView) == 10);
        assertEquals("服务佣金-深层补水护理", text(row(stream, R.id.listView, 0), R.id.mTitle));
        int outgo = 0;
        for (int i = 0; i < 10; i++) {
            TextView money = (TextView) row(stream, R.id.listView, i).findViewById(R.id.mMoney);
            // An amount starting with a minus sign is outgo and uses the first colour; every other
            // amount uses the second.
            boolean out = money.getText().toString().startsWith("-");
            outgo += out ? 1 : 0;
            assertEquals(Color.parseColor(out ? "#ff9bae30" : "#ffff5055"), money.getCurrentTextColor());
        }
        assertEquals(2, outgo);

        ListView list = (ListView) stream.findViewById(R.id.listView);
        // The last adapter position is the footer row. The test relies on getView returning the
        // same footer view each time, because this one object is checked again after paging.
        View foot = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.mFootLayout);
        assertEquals(View.VISIBLE, foot.getVisibility());
        scrollToEnd(list);
        // Reaching the end loads a second page of 2 entries, for 12 in all, and hides the footer,
        // which marks the last page.
        waitFor(() -> rows(stream, R.id.listView) == 12);
        assertEquals("+33.60元", text(row(stream, R.id.listView, 11), R.id.mMoney));
        assertEquals(View.GONE, foot.getVisibility());
        // 最后一页之后不再加载
        scrollToEnd(list);
        assertEquals(View.GONE, foot.getVisibility());
        assertEquals(12, rows(stream, R.id.listView));
    }

    /**
     * The Alipay status text is empty until the first load finishes, so the screen is returned
     * only after that text appears.
     */
    private BeauticianCommissionActivity_ open() {
        Activity home = login(APPROVED);
        click(home, R.id.mMyCommissionLayout);
        BeauticianCommissionActivity_ commission = next(home, BeauticianCommissionActivity_.class);
        waitFor(() -> !text(commission, R.id.mAliPayStation).isEmpty());
        return commission;
    }

    /** Back on a screen that another one covered. */
    private static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** Scrolls so that the last row (the footer) shows, and stops there. */
    private static void scrollToEnd(ListView list) {
        // A height of 100000 lets every row fit, so layout makes the footer the last visible
        // position without any real scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        assertTrue(list.getLastVisiblePosition() == list.getCount() - 1);
        // Robolectric performs no scroll gestures, so the listener held in AbsListView's private
        // field is told directly that scrolling has stopped.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
