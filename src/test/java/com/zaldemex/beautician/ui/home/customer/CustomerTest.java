/*
 * Checks the customer list screen that home opens. It covers rows showing each customer's last
 * message, time and unread badge, opening a chat from a row, the empty image for an account
 * without customers, and the cached list shown when reloading fails. openCustomers and customer
 * are public and static so that ChartTest can reach the same list and rows.
 */
package com.zaldemex.beautician.ui.home.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.home.customer.chart.BeauticianChartActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerTest extends AppTest {

    /** 首页点“我的客户”，等六位客户载入 */
    public static ActivityController<BeauticianCustomerActivity_> openCustomers(MainActivity_ home) {
        click(home, R.id.mMyCustomer);
        // Builds the activity from the intent that home just started, rather than taking the
        // started activity, so callers get an ActivityController and can pause and resume the list
        // later.
        ActivityController<BeauticianCustomerActivity_> customers = Robolectric.buildActivity(
                BeauticianCustomerActivity_.class, nextIntent(home)).setup();
        waitFor(() -> rows(customers.get(), R.id.listView) == 6);
        return customers;
    }

    /**
     * Linear search over the list's rows by the shown user name; a name that matches no row fails
     * the test with an AssertionError carrying that name.
     */
    public static View customer(Activity customers, String name) {
        for (int i = 0; i < rows(customers, R.id.listView); i++) {
            View row = row(customers, R.id.listView, i);
            if (text(row, R.id.mUserName).equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name);
    }


    @Test
    public void customersShowTheirLastMessageAndOpenTheChat() {
        BeauticianCustomerActivity_ customers = openCustomers(login(APPROVED)).get();
        View chen = customer(customers, "陈女士");
        assertEquals("美容院前台有售，报我名字可以打折哦。", text(chen, R.id.mUserMessage));
        // The expected time is the month-day of a moment 47 hours before now; 47 * 3600000L is 47
        // hours in milliseconds.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - 47 * 3600000L)),
                text(chen, R.id.mTime));
        customer(customers, "林小姐").findViewById(R.id.mLayout).performClick();
        BeauticianChartActivity_ chat = next(customers, BeauticianChartActivity_.class);
        assertEquals("林小姐", text(chat, R.id.mTitle));
        waitFor(() -> rows(chat, R.id.listView) == 3);
    }

    @Test
    public void unreadBadgeShowsOneToNinetyNineThenNinetyNinePlus() throws Exception {
        // Seeds 12 and then 100 extra messages from two senders for this account before login, so
        // the badges below read 12 and 99+.
        api("/__pm?mobile=" + APPROVED + "&from=2004&content=pm&n=12");
        api("/__pm?mobile=" + APPROVED + "&from=2005&content=pm&n=100");
        BeauticianCustomerActivity_ customers = openCustomers(login(APPROVED)).get();
        // A customer with no unread messages has its badge INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, customer(customers, "陈女士").findViewById(R.id.mMessageNum).getVisibility());
        // Counts above 99 show as 99+. Here the single-digit count uses icon_home_circle_bg, while
        // the two-digit count and 99+ use icon_customer_circle_bg.
        String[][] badges = {{"林小姐", "2"}, {"张女士", "12"}, {"刘小姐", "99+"}};
        int[] backgrounds = {R.drawable.icon_home_circle_bg, R.drawable.icon_customer_circle_bg, R.drawable.icon_customer_circle_bg};
        for (int i = 0; i < badges.length; i++) {
            View badge = customer(customers, badges[i][0]).findViewById(R.id.mMessageNum);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(badges[i][1], ((TextView) badge).getText().toString());
            assertEquals(backgrounds[i], shadowOf(badge.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void noCustomersShowsTheEmptyImage() {
        login(UNDER_REVIEW);
        // Built directly, without an intent from home, after logging in the account that has no
        // customers.
        BeauticianCustomerActivity_ customers = Robolectric.buildActivity(BeauticianCustomerActivity_.class).setup().get();
        waitFor(() -> customers.findViewById(R.id.mNoCustomerImg).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(customers, R.id.listView));
    }

    @Test
    public void cachedCustomersShowWhenTheReloadFails() throws Exception {
        MainActivity_ home = login(APPROVED);
        // This first open loads the six rows and lets the app keep them before the route is taken
        // down.
        openCustomers(home).get().finish();
        api("/__down?route=Letter/getCustomerList");
        click(home, R.id.mMyCustomer);
        BeauticianCustomerActivity_ customers = next(home, BeauticianCustomerActivity_.class);
        // The failure toast marks the end of the reload; the six earlier rows must still be shown.
        waitFor(() -> customers.getString(R.string.connect_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, rows(customers, R.id.listView));
    }
}
