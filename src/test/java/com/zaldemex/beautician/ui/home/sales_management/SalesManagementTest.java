/*
 * Robolectric tests walk the promotion management screens of a logged-in approved account: the
 * list, a promotion's details and sharing, adding a promotion, and a refresh that fails. Each test
 * starts with open(), which logs in and waits for the list, so every case begins from the data the
 * server reached through api() holds at that point. The expected rows, names, prices and promote
 * ids (3 for the first listed row, 4 for a newly added one) come from that data, so changing it
 * breaks these assertions. Sharing results are read back from ShareSDK's platform objects and from
 * the toasts Robolectric records.
 */
package com.zaldemex.beautician.ui.home.sales_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

public class SalesManagementTest extends AppTest {

    @Test
    public void promotionOpensItsDetailsAndIsShared() {
        BeauticianSalesManagementActivity_ sales = open();
        // The server data holds three promotions; row 0 and row 2 carry the two different status
        // texts checked below.
        assertEquals(3, rows(sales, R.id.listView));
        assertEquals("活动进行中", text(row(sales, R.id.listView, 0), R.id.mStatus));
        assertEquals("活动进已结束", text(row(sales, R.id.listView, 2), R.id.mStatus));

        // The row's mLayout child is clicked, and that click is what opens the details screen.
        row(sales, R.id.listView, 0).findViewById(R.id.mLayout).performClick();
        BeauticianServicePromoteDetailsActivity_ details = next(sales, BeauticianServicePromoteDetailsActivity_.class);
        // The details arrive after the screen opens, so the test waits for mRootLayout to turn
        // visible before reading any field.
        waitFor(() -> details.findViewById(R.id.mRootLayout).getVisibility() == View.VISIBLE);
        assertEquals("美白焕肤护理", text(details, R.id.mProjectName));
        assertEquals("美白焕肤新客专享", text(details, R.id.mDescribeEdit));
        // The total price is shown with two decimals followed by 元.
        assertEquals("70.00元", text(details, R.id.mTotalPrice));

        click(details, R.id.mShare);
        // The share choices appear in a dialog, so their icons are looked up in the latest
        // dialog's decor view rather than in the activity.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int id : new int[]{R.id.mQQImg, R.id.mWeChartImg, R.id.mWeChartFriendCircleImg}) {
            // Clearing the recorded toasts before each click makes the wait below pass only on
            // this platform's success toast, not on one left from the previous icon.
            ShadowToast.reset();
            dialog.findViewById(id).performClick();
            waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        // QQ carries the link in its title URL while WeChat Moments uses the plain URL; both must
        // end with the id of the first listed promotion, 3.
        assertTrue(ShareSDK.getPlatform(QQ.NAME).getShareParams().getTitleUrl().endsWith("promote_id=3"));
        assertTrue(ShareSDK.getPlatform(WechatMoments.NAME).getShareParams().getUrl().endsWith("promote_id=3"));
    }

    @Test
    public void addedPromotionIsSharedAndListed() {
        BeauticianSalesManagementActivity_ sales = open();
        click(sales, R.id.mCurrentAdd);
        BeauticianAddPromoteActivity_ add = next(sales, BeauticianAddPromoteActivity_.class);
        // With no project, price or dates chosen, save starts disabled.
        assertFalse(add.findViewById(R.id.mSaveBtn).isEnabled());

        click(add, R.id.mAddImg);
        BeauticianServiceProjectActivity_ picker = next(add, BeauticianServiceProjectActivity_.class);
        // The picker loads its projects after it opens; waiting for all four rows keeps row 0 from
        // being read early.
        waitFor(() -> rows(picker, R.id.listView) == 4);
        // Tapping the first project's add area picks it and closes the picker, as the next
        // assertion checks.
        row(picker, R.id.listView, 0).findViewById(R.id.mAddRelativeLayout).performClick();
        assertTrue(picker.isFinishing());
        // After returning from the picker, the add screen shows the picked project's name and
        // fills the favourable field with 20.00.
        back(add, picker);
        assertEquals("深层补水护理", text(add, R.id.mProjectName));
        assertEquals("20.00", text(add, R.id.mFavorableEdit));

        // The 15 typed into mEdit later appears in the list as 15.00.
        type(add, R.id.mEdit, "15");
        type(add, R.id.mDescribeEdit, "补水季限时优惠");
        LocalDate today = LocalDate.now();
        pickDate(add, R.id.mStartTime, today);
        // An end date one day before the start date keeps save disabled.
        pickDate(add, R.id.mEndTime, today.minusDays(1));
        assertFalse(add.findViewById(R.id.mSaveBtn).isEnabled());
        // An end date ten days after the start is accepted and enables save.
        pickDate(add, R.id.mEndTime, today.plusDays(10));
        click(add, R.id.mSaveBtn);
        // Saving keeps the add screen open and reveals its own share panel instead of a dialog.
        waitFor(() -> add.findViewById(R.id.mShareLayout).getVisibility() == View.VISIBLE);
        click(add, R.id.mWeChartImg);
        assertTrue(add.isFinishing());
        // The saved promotion's link ends with promote_id=4.
        assertTrue(ShareSDK.getPlatform(Wechat.NAME).getShareParams().getUrl().endsWith("promote_id=4"));

        // The list reloads on resume; the test calls onResume on the sales screen itself rather
        // than relying on the finished add screen to bring it back.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(sales);
        waitFor(() -> rows(sales, R.id.listView) == 4);
        // The new promotion is listed first, with its money shown as 15.00 and the running status.
        assertEquals("深层补水护理", text(row(sales, R.id.listView, 0), R.id.mProjectName));
        assertEquals("15.00", text(row(sales, R.id.listView, 0), R.id.mMoney));
        assertEquals("活动进行中", text(row(sales, R.id.listView, 0), R.id.mStatus));
    }

    @Test
    public void refreshWithAPromotionLackingItsLineKeepsTheShownRows() throws Exception {
        BeauticianSalesManagementActivity_ sales = open();
        // 刷新回来的第2条促销没有广告语：解析到一半出错
        api("/__set?path=accounts.0.promotes&json=" + URLEncoder.encode("[{\"id\":\"4\",\"item_id\":\"101\",\"desc\":\"\",\"favorable\":\"9.00\","
                + "\"is_promote\":\"0\"},{\"id\":\"2\",\"item_id\":\"101\",\"favorable\":\"30.00\",\"is_promote\":\"0\"}]", StandardCharsets.UTF_8));
        // onRefresh requests the list again and receives the two replaced promotions.
        sales.onRefresh();
        // The failure shows as the connect_service_fail toast.
        waitFor(() -> sales.getString(R.string.connect_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The list is not replaced by a partial result: it keeps the three earlier rows, not one
        // or two, and row 0 keeps its old project name.
        assertEquals(3, rows(sales, R.id.listView));
        assertEquals("美白焕肤护理", text(row(sales, R.id.listView, 0), R.id.mProjectName));
    }

    /**
     * Logs in as the approved account, taps the promotion entry on home and waits until the list
     * has at least one row, so callers can read rows at once.
     */
    private BeauticianSalesManagementActivity_ open() {
        Activity home = login(APPROVED);
        click(home, R.id.mPromotionManagerLayout);
        BeauticianSalesManagementActivity_ sales = next(home, BeauticianSalesManagementActivity_.class);
        waitFor(() -> rows(sales, R.id.listView) > 0);
        return sales;
    }

    private static void pickDate(Activity activity, int id, LocalDate day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March (3) is
        // passed as 2.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the picked date take effect before the caller goes
        // on.
        waitFor(() -> !dialog.isShowing());
    }
}
