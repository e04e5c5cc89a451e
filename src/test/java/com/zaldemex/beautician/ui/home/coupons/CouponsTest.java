/*
 * Drives the coupon list screen through the shared AppTest helpers. Each test logs in the approved
 * account, opens the list from home with open(), and checks rows against the seeded data. The
 * first two tests read the four seeded rows: a usable one whose tap opens a QR popup, and unusable
 * ones that open nothing. The third replaces the account's coupons through an api call, refreshes,
 * and checks that a reply that fails to load leaves the old rows in place.
 */
package com.zaldemex.beautician.ui.home.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.PopupWindow;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CouponsTest extends AppTest {

    @Test
    public void usableCouponOpensItsQrCode() {
        BeauticianCouponsActivity_ coupons = open();
        // Four rows are expected: row 0 usable, row 2 unusable with a receiver, and row 3 unusable
        // without one.
        assertEquals(4, rows(coupons, R.id.listView));
        View usable = row(coupons, R.id.listView, 0);
        assertEquals("￥20", text(usable, R.id.mUsableDenomination));
        assertEquals("新客立减券", text(usable, R.id.mUsableName));
        assertEquals(View.VISIBLE, usable.findViewById(R.id.mUsableLayout).getVisibility());

        usable.findViewById(R.id.mUsableLayout).performClick();
        // Robolectric's shadow application keeps the most recently shown PopupWindow, which here
        // is the one opened by the click above.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.mCloseImg).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void unusableCouponsShowTheirReceiverAndOpenNothing() {
        BeauticianCouponsActivity_ coupons = open();
        View received = row(coupons, R.id.listView, 2);
        assertEquals(View.GONE, received.findViewById(R.id.mUsableLayout).getVisibility());
        assertEquals(View.VISIBLE, received.findViewById(R.id.mUnusableGroup).getVisibility());
        assertEquals("陈女士", text(received, R.id.mReceiver));
        View expired = row(coupons, R.id.listView, 3);
        assertEquals(View.GONE, expired.findViewById(R.id.mUnusableGroup).getVisibility());
        assertEquals("体验券", text(expired, R.id.mUnusableName));
        expired.findViewById(R.id.mUnusableLayout).performClick();
        // Null means no popup was shown at any point in this test, so tapping an unusable row
        // opened nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void refreshWithACouponLackingItsIntroKeepsTheShownRows() throws Exception {
        BeauticianCouponsActivity_ coupons = open();
        // 刷新回来的第2张优惠券没有说明：解析到一半出错
        String coupon = "{\"voucherId\":\"905\",\"denomination\":\"5\",\"moneyTxt\":\"\",\"descTitle\":\"\",\"end_time\":\"4102444800\"";
        // The first array element gets an empty descIntro plus its closing brace and the second
        // gets only the brace, so the second coupon has no descIntro key; the JSON is URL-encoded
        // because it travels as a query parameter.
        api("/__set?path=accounts.0.coupons&json=" + URLEncoder.encode("[" + coupon + ",\"descIntro\":\"\"}," + coupon + "}]", StandardCharsets.UTF_8));
        coupons.onRefresh();
        // The swipe indicator stopping marks the refresh as finished; only then is it checked that
        // all four old rows and the last row's name survived.
        waitFor(() -> !((SwipeRefreshLayout) coupons.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals(4, rows(coupons, R.id.listView));
        assertEquals("体验券", text(row(coupons, R.id.listView, 3), R.id.mUnusableName));
    }

    /**
     * Waits for at least one row rather than a fixed count, so each caller asserts the count
     * itself.
     */
    private BeauticianCouponsActivity_ open() {
        Activity home = login(APPROVED);
        click(home, R.id.mMyCoupons);
        BeauticianCouponsActivity_ coupons = next(home, BeauticianCouponsActivity_.class);
        waitFor(() -> rows(coupons, R.id.listView) > 0);
        return coupons;
    }

}
