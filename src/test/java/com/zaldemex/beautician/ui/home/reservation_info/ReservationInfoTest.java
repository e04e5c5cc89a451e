/*
 * Tests the reservation screen's three tabs (new, in progress and completed), each a fragment
 * found by tag whose list loads from the server. open logs in, taps a home tile and keeps the
 * controller, so tests can pause, resume or destroy the screen. loaded treats a tab as settled by
 * comparing request and answer log lines and the row count. The tests cover accepting, abnormal
 * notices, phone popups closed by taps or back, the map, paging with a failed page, comment
 * invitations and a filtered entry.
 */
package com.zaldemex.beautician.ui.home.reservation_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.home.customer_comment.OrderCommentDetailActivity_;
import com.zaldemex.beautician.ui.home.reservation_info.reservation_new.BeauticianAbnormalActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ReservationInfoTest extends AppTest {
    /**
     * TAGS and LOGS are indexed by tab: 0 new, 1 in progress, 2 completed. Each LOGS entry is the
     * prefix of that tab's log lines.
     */
    private static final String[] TAGS = {"BeauticianReservationNewFragment",
            "BeauticianReservationIngFragment", "BeauticianReservationCompletedFragment"};
    private static final String[] LOGS = {"美容师新预约", "美容师预约中", "美容师预约完成"};

    /**
     * Set by open and used by tests that pause, resume or destroy the screen;
     * fromTheCommentScreenOnlyInvitableOrdersShow builds its own activity and leaves it unset.
     */
    private ActivityController<BeauticianReservationInfoActivity_> controller;

    /** Logs in, taps a reservation tile on home and answers the screen once the tab's list has loaded. */
    private BeauticianReservationInfoActivity_ open(int tile, int tab, int rows) {
        MainActivity_ home = login(APPROVED);
        // Waits for home's counts first, so the tile is tapped after home has loaded.
        waitFor(() -> text(home, R.id.mReservationCancelNum).equals("3"));
        click(home, tile);
        Intent intent = nextIntent(home);
        assertEquals(BeauticianReservationInfoActivity_.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(BeauticianReservationInfoActivity_.class, intent).setup();
        loaded(controller.get(), tab, rows);
        return controller.get();
    }

    private static ListView list(BeauticianReservationInfoActivity_ info, int tab) {
        // Needs the tab's fragment to be added already; loaded checks for it before calling this.
        return (ListView) info.getSupportFragmentManager().findFragmentByTag(TAGS[tab]).getView().findViewById(R.id.listView);
    }

    private static int count(ListView list) {
        // Reads the wrapped adapter's count, so the footer is not counted as a row.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Waits for the tab's list to hold that many rows once every request it logged has logged its answer. */
    private static ListView loaded(BeauticianReservationInfoActivity_ info, int tab, int rows) {
        // Equal counts of request and data lines mean no request is still waiting for its answer;
        // the row count alone could match a stale list before a reload came back.
        waitFor(() -> info.getSupportFragmentManager().findFragmentByTag(TAGS[tab]) != null
                && logs(LOGS[tab] + "的请求地址") == logs(LOGS[tab] + "的数据") && count(list(info, tab)) == rows);
        return list(info, tab);
    }

    private static long logs(String prefix) {
        // Counts every line logged so far under the tag "beautician" that starts with the prefix.
        return ShadowLog.getLogsForTag("beautician").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    private static int footer(ListView list) {
        // The last position is the footer. HeaderViewListAdapter hands back the footer view itself
        // there, so its visibility is the live one.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.mFootLayout).getVisibility();
    }


    private static void tap(View row, int id) {
        tap(row.findViewById(id));
    }

    /**
     * Idles the main looper after the click, so dialogs and popups the click posted are up before
     * the next check.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out tall enough to show every row, then reports that scrolling stopped. */
    private static void scrollToEnd(ListView list) {
        // Exact specs of 1080 by 30000 leave room for every row, so the last position counts as
        // visible when the listener runs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        // The screen's scroll listener sits in a private ListView field, so it is read by
        // reflection and told that scrolling went idle, the point at which the next page may be
        // requested.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static PopupWindow popup() {
        // Returns the popup window shown most recently in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Accepting each new reservation takes it out of the new list, from three down to none. The
     * in-progress tab then holds five: the two of inProgressListsItsReservations plus the three
     * accepted, with the first accepted one in the second row. Resuming updates the tab badges to
     * 0 and 5.
     */
    @Test
    public void acceptedReservationsMoveToInProgressUntilNoneIsNew() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationNew, 0, 3);
        ListView list = list(info, 0);
        assertEquals("林小姐", text(row(list, 0), R.id.mUserName));
        assertEquals("预约了\"深层补水护理\"", text(row(list, 0), R.id.mReservationIntro));
        tap(row(list, 0), R.id.mSure);
        // The accepted reservation has left, so another customer is now in the top row.
        waitFor(() -> count(list) == 2);
        assertEquals("陈女士", text(row(list, 0), R.id.mUserName));
        tap(row(list, 0), R.id.mSure);
        waitFor(() -> count(list) == 1);
        tap(row(list, 0), R.id.mSure);
        waitFor(() -> count(list) == 0);
        click(info, R.id.mReservationIng);
        ListView ing = loaded(info, 1, 5);
        assertEquals("林小姐", text(row(ing, 1), R.id.mUserName));
        assertEquals("预约中", text(row(ing, 1), R.id.mStation));
        click(info, R.id.mReservationNew);
        waitFor(() -> info.findViewById(R.id.mNoDataImg).getVisibility() == View.VISIBLE);
        controller.pause().resume();
        waitFor(() -> text(info, R.id.mReservationNewNum).equals("0"));
        assertEquals("5", text(info, R.id.mReservationIngNum));
    }

    /**
     * Ticking one preset reason is enough to enable sending; sending closes the screen and shows a
     * toast.
     */
    @Test
    public void abnormalSentWithAPresetReason() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationNew, 0, 3);
        tap(row(list(info, 0), 1), R.id.mAbnormal);
        BeauticianAbnormalActivity_ abnormal = next(info, BeauticianAbnormalActivity_.class);
        click(abnormal, R.id.mReasonFirst);
        assertTrue(abnormal.findViewById(R.id.mAbnormalBtn).isEnabled());
        click(abnormal, R.id.mAbnormalBtn);
        waitFor(abnormal::isFinishing);
        assertEquals("异常通知已发送给用户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void abnormalButtonNeedsOneReasonTickedOrTyped() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationNew, 0, 3);
        tap(row(list(info, 0), 0), R.id.mAbnormal);
        BeauticianAbnormalActivity_ abnormal = next(info, BeauticianAbnormalActivity_.class);
        View send = abnormal.findViewById(R.id.mAbnormalBtn);
        assertFalse(send.isEnabled());
        click(abnormal, R.id.mReasonFirst);
        click(abnormal, R.id.mReasonTwo);
        // Ticking the second reason unticks the first, so at most one preset reason is chosen.
        // Ticking it again leaves none and disables the button until other text is typed.
        assertEquals(View.INVISIBLE, abnormal.findViewById(R.id.mReasonImg1).getVisibility());
        assertTrue(send.isEnabled());
        click(abnormal, R.id.mReasonTwo);
        assertFalse(send.isEnabled());
        type(abnormal, R.id.mOtherReasonEdit, "用户要求改期");
        assertTrue(send.isEnabled());
    }

    @Test
    public void callTheSalonFromThePhoneSheet() {
        // Granted before opening, so the call starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationNew, 0, 3);
        View row = row(list(info, 0), 0);
        tap(row, R.id.mTel);
        PopupWindow sheet = popup();
        // The phone control toggles the sheet: a second tap closes it and a third opens it again.
        tap(row, R.id.mTel);
        assertFalse(sheet.isShowing());
        tap(row, R.id.mTel);
        sheet = popup();
        assertEquals("用户电话:13900000001", text(sheet.getContentView(), R.id.mUserTel));
        // Choosing the salon number closes the sheet and opens the call popup; tapping its phone
        // image starts the call and closes that popup.
        tap(sheet.getContentView(), R.id.mBeautyTel);
        assertFalse(sheet.isShowing());
        PopupWindow call = popup();
        assertEquals("0755-83001001", text(call.getContentView(), R.id.mTelTv));
        tap(call.getContentView(), R.id.mTelImg);
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0755-83001001", dial.getDataString());
        assertFalse(call.isShowing());
    }

    @Test
    public void theCallDialogClosedByBackPutsTheStatusBarBack() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationNew, 0, 3);
        View row = row(list(info, 0), 0);
        tap(row, R.id.mTel);
        tap(popup().getContentView(), R.id.mUserTel);
        PopupWindow call = popup();
        // The back key is sent to the popup's root view as a down and an up event, so it counts as
        // a full press.
        View window = call.getContentView().getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(call.isShowing());
        // Closing by back puts the decor view's background back to the theme color.
        assertEquals(info.getResources().getColor(R.color.app_theme_color),
                ((ColorDrawable) info.getWindow().getDecorView().getBackground()).getColor());
        tap(row, R.id.mTel);
        assertTrue(popup().isShowing());
    }

    @Test
    public void thePhoneSheetClosedByBackUndimsAndOpensAgain() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationNew, 0, 3);
        View row = row(list(info, 0), 0);
        tap(row, R.id.mTel);
        PopupWindow sheet = popup();
        View window = sheet.getContentView().getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(sheet.isShowing());
        // A window alpha of 1 again means the dimming applied with the sheet was undone.
        assertEquals(1f, info.getWindow().getAttributes().alpha, 0f);
        tap(row, R.id.mTel);
        // A new sheet instance is shown, not the dismissed one reused.
        assertNotSame(sheet, popup());
        assertTrue(popup().isShowing());
    }

    @Test
    public void twoOrdersConfirmedAtOnceEachLeaveTheList() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationNew, 0, 3);
        ListView list = list(info, 0);
        String third = text(row(list, 2), R.id.mUserName);
        View first = row(list, 0);
        View second = row(list, 1);
        // Both clicks happen before the looper runs, so both confirmations are in flight together.
        // The third name is read beforehand because rows shift as others leave.
        first.findViewById(R.id.mSure).performClick();
        second.findViewById(R.id.mSure).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals(third, text(row(list, 0), R.id.mUserName));
    }

    @Test
    public void callWithoutPermissionAsksForIt() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationNew, 0, 3);
        tap(row(list(info, 0), 0), R.id.mTel);
        tap(popup().getContentView(), R.id.mUserTel);
        tap(popup().getContentView(), R.id.mTelImg);
        // Without the permission, the call image opens a dialog whose positive button requests
        // CALL_PHONE.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every started intent; none of them may be a call.
        for (Intent i; (i = shadowOf(info).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, i.getAction());
        }
    }

    @Test
    public void salonAddressOpensTheMap() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationNew, 0, 3);
        tap(row(list(info, 0), 1), R.id.mAddress);
        // Row 1's address opens the map showing the salon's name and address and exactly one
        // marker, with the map centred on the marker's position.
        BaiDuMapActivity_ map = next(info, BaiDuMapActivity_.class);
        assertEquals("悦颜美容会所", text(map, R.id.mBeautyName));
        assertEquals("深圳市南山区科技园南路88号", text(map, R.id.mBeautyAddress));
        BaiduMap baidu = ((MapView) map.findViewById(R.id.mapView)).getMap();
        assertEquals(1, baidu.getOverlays().size());
        LatLng at = ((MarkerOptions) baidu.getOverlays().get(0)).getPosition();
        assertEquals(22.5405, at.latitude, 1e-9);
        assertEquals(113.9545, at.longitude, 1e-9);
        assertEquals(at, baidu.getMapStatus().getTarget());
    }

    @Test
    public void inProgressListsItsReservations() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationIng, 1, 2);
        ListView ing = list(info, 1);
        assertEquals("王小姐", text(row(ing, 0), R.id.mUserName));
        assertEquals("刘小姐", text(row(ing, 1), R.id.mUserName));
        // With only two rows, the footer's loading layout is hidden.
        assertEquals(View.GONE, footer(ing));
    }

    @Test
    public void completedPagesUntilTheCountAndShowsEachInviteState() {
        // The first page holds 10 rows and shows the footer. Scrolling to the end loads the 11th
        // and last row and hides the footer.
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationCompleted, 2, 10);
        ListView done = list(info, 2);
        assertEquals(View.VISIBLE, footer(done));
        scrollToEnd(done);
        waitFor(() -> count(done) == 11);
        assertEquals(View.GONE, footer(done));
        // Each entry is a row index, the status text, the comment button text and whether that
        // button is enabled. Row 0 opens an existing comment; rows 8 and 10 can no longer send
        // invitations.
        String[][] states = {{"0", "已完成", "查看评价", "true"}, {"5", "待评价", "邀请评价", "true"},
                {"8", "待评价(已邀请评价)", "邀请评价", "false"}, {"10", "待评价(邀请次数已满)", "邀请评价", "false"}};
        for (String[] s : states) {
            View row = row(done, Integer.parseInt(s[0]));
            assertEquals(s[1], text(row, R.id.mStation));
            assertEquals(s[2], text(row, R.id.mCommentTv));
            assertEquals(Boolean.parseBoolean(s[3]), row.findViewById(R.id.mCommentTv).isEnabled());
        }
    }

    @Test
    public void aFailedPageIsAskedForAgainOnRetry() throws Exception {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationCompleted, 2, 10);
        ListView done = list(info, 2);
        // Captured before the failure; the footer view stays the same one, so its failure view can
        // be watched and tapped.
        View foot = done.getAdapter().getView(done.getAdapter().getCount() - 1, null, done);
        // Makes requests to that route fail, so the next page cannot load. The bare "/__down" call
        // comes before the retry, which then loads the 11th row.
        api("/__down?route=ReserveOrder/getBeauticianOrderList");
        scrollToEnd(done);
        waitFor(() -> foot.findViewById(R.id.mFootFail).getVisibility() == View.VISIBLE);
        api("/__down");
        tap(foot, R.id.mFootFail);
        waitFor(() -> count(done) == 11);
    }

    @Test
    public void aListFailingAfterTheScreenIsLeftOnlyShowsAToast() throws Exception {
        open(R.id.mReservationCompleted, 2, 10);
        api("/__down?route=ReserveOrder/getBeauticianOrderList");
        // Resuming starts a reload that fails, and the screen is destroyed before the answer
        // arrives; the answer still ends in the connection-failure toast.
        controller.pause().resume();
        controller.pause().stop().destroy();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.connect_service_fail)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inviteCustomerToComment() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationCompleted, 2, 10);
        ListView done = list(info, 2);
        assertEquals("刘小姐", text(row(done, 5), R.id.mUserName));
        tap(row(done, 5), R.id.mCommentTv);
        // Inviting disables the button at once. Switching to another tab and back reloads the
        // list, which then shows the invited status.
        waitFor(() -> "邀请已发送给用户".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(row(done, 5).findViewById(R.id.mCommentTv).isEnabled());
        click(info, R.id.mReservationNew);
        click(info, R.id.mReservationCompleted);
        loaded(info, 2, 10);
        assertEquals("待评价(已邀请评价)", text(row(done, 5), R.id.mStation));
    }

    @Test
    public void finishedOrderOpensItsComment() {
        BeauticianReservationInfoActivity_ info = open(R.id.mReservationCompleted, 2, 10);
        tap(row(list(info, 2), 0), R.id.mCommentTv);
        OrderCommentDetailActivity_ comment = next(info, OrderCommentDetailActivity_.class);
        waitFor(() -> comment.findViewById(R.id.mLayout).getVisibility() == View.VISIBLE);
        assertEquals("林小姐", text(comment, R.id.mUserName));
        assertEquals("手法很专业，做完皮肤水润了很多，下次还约。", text(comment, R.id.mUserCommentContent));
    }

    @Test
    public void fromTheCommentScreenOnlyInvitableOrdersShow() {
        login(APPROVED);
        // Opened as if from the comment screen, with the completed tab's position, a type extra
        // and the tab counts. The completed tab then lists three rows, all awaiting review,
        // instead of ten.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeauticianReservationInfoActivity_.class)
                .putExtra("mPosition", 2).putExtra("mType", "5")
                .putExtra("newNum", "3").putExtra("reserveNum", "2").putExtra("completeNum", "11");
        BeauticianReservationInfoActivity_ info = Robolectric.buildActivity(BeauticianReservationInfoActivity_.class, intent).setup().get();
        ListView done = loaded(info, 2, 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("待评价", text(row(done, i), R.id.mStation));
        }
    }
}
