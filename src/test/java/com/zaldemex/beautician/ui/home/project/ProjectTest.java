/*
 * Robolectric tests for the consumable-project flow, starting from a logged-in home screen: adding
 * to and clearing the cart, submitting through the address screen, paying a deposit when over
 * quota, and managing orders. Each test starts with openProjects, taps views, then follows the
 * started intent to the next screen. It uses create when it needs the controller to pause and
 * resume for a reload, and AppTest's next otherwise. Answers arrive asynchronously, so steps are
 * separated by waitFor or runUntil polls. The PaymentService paid flag is static state shared by
 * all tests and is reset after each one.
 */
package com.zaldemex.beautician.ui.home.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import payment.PaymentService;

public class ProjectTest extends AppTest {

    /**
     * Runs after every test, so a paid flag set in overQuotaDepositUnpaidThenPaid cannot make a
     * later test's deposit succeed.
     */
    @After
    public void unpaid() {
        PaymentService.setPaidForTest(false);
    }

    /**
     * Adding 2 to row 0 and 1 to row 1 gives a total of 3 and a cart of two rows. Reducing the
     * second cart row from 1 to 0 drops it from the cart, zeroes that project's count in the main
     * list and brings the total to 2. Clearing through the dialog's positive button then empties
     * everything.
     */
    @Test
    public void cartAddsRemovesAndClears() {
        BeauticianProjectActivity_ projects = openProjects();
        assertEquals(4, rows(projects, R.id.listView));
        plus(projects, 0, 2);
        plus(projects, 1, 1);
        assertEquals("3", text(projects, R.id.mCurrentTotal));
        assertEquals("提交申请", text(projects, R.id.mSubmitBtn));
        click(projects, R.id.mShoppingCartImg);
        assertEquals(View.VISIBLE, projects.findViewById(R.id.mSelectPop).getVisibility());
        assertEquals(2, rows(projects, R.id.mSelectListView));
        assertEquals("2", cartCount(projects, 0));
        // A reduce tapped in the cart must also update the matching row of the project list, which
        // listCount reads back.
        row(projects, R.id.mSelectListView, 1).findViewById(R.id.mReduce).performClick();
        assertEquals(1, rows(projects, R.id.mSelectListView));
        assertEquals("0", listCount(projects, 1));
        assertEquals("2", text(projects, R.id.mCurrentTotal));

        click(projects, R.id.mClearApply);
        // Confirms the clear prompt; button idles the looper, so the clear has run before the
        // checks below.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(projects, R.id.mSelectListView));
        assertEquals("0", listCount(projects, 0));
        assertEquals("0", text(projects, R.id.mCurrentTotal));
    }

    /**
     * Submits 2 of project 0 and saves the default address. The address screen's result is handed
     * to the projects screen by hand with receiveResult, because the two activities were built
     * separately.
     */
    @Test
    public void submitWithinQuotaAppliesAndOffersOrders() {
        BeauticianProjectActivity_ projects = openProjects();
        plus(projects, 0, 2);
        click(projects, R.id.mSubmitBtn);
        Intent toAddress = nextIntent(projects);
        BeauticianAddressActivity_ address = create(toAddress, BeauticianAddressActivity_.class).get();
        waitFor(() -> saveEnabled(address));
        click(address, R.id.mSaveBtn);
        shadowOf(projects).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        // Advances the main looper's clock by one second, so work posted with a delay after the
        // result gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Button viewOrders = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("查看订单", viewOrders.getText().toString());
        // 列表重新加载前再加一个，已选列表的数量要和项目列表一致
        viewOrders.performClick();
        // runUntil stops as soon as the orders screen has been requested, leaving the list reload
        // still queued, so the extra add lands on the old list; 2 plus 1 gives 3 in both the list
        // and the cart.
        runUntil(() -> shadowOf(projects).peekNextStartedActivity() != null);
        row(projects, R.id.listView, 0).findViewById(R.id.mAdd).performClick();
        assertEquals("3", listCount(projects, 0));
        assertEquals("3", cartCount(projects, 0));

        BeauticianOrderManagerActivity_ orders = next(projects, BeauticianOrderManagerActivity_.class);
        // Five orders, one more than ordersCancelSignAndCall finds. The newest comes first as
        // under application and holds the 2 that were submitted, not the 3 added afterwards.
        waitFor(() -> rows(orders, R.id.listView) == 5);
        View order = row(orders, R.id.listView, 0);
        assertEquals("申请中", text(order, R.id.mStatus));
        ListView items = (ListView) order.findViewById(R.id.mListView);
        assertEquals("2", text(items.getAdapter().getView(0, null, items), R.id.mNum));
        // Once the queued reload runs, the submitted selection is cleared from the project list.
        waitFor(() -> listCount(projects, 0).equals("0"));
    }

    /**
     * Selects the second address, deletes it with a swipe and checks that save stays off until the
     * list has reloaded. It then adds a new address, selects it and returns its id.
     */
    @Test
    public void addressesChooseDeleteBySwipeAndAdd() {
        BeauticianProjectActivity_ projects = openProjects();
        plus(projects, 0, 1);
        click(projects, R.id.mSubmitBtn);
        ActivityController<BeauticianAddressActivity_> controller = create(nextIntent(projects), BeauticianAddressActivity_.class);
        BeauticianAddressActivity_ address = controller.get();
        ListView list = (ListView) address.findViewById(R.id.listView);
        // Waits for at least two data rows to be laid out and takes the actual child past the
        // headers, because touch events only reach views the list really holds.
        waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + 1);
        View second = list.getChildAt(list.getHeaderViewsCount() + 1);
        second.findViewById(R.id.mIsSelect).performClick();
        // The swipe uncovers the row's second child, whose first child is the delete control
        // clicked next.
        swipeLeft(list, second);
        // 删掉选中的地址后，在列表重新加载之前不能再提交它
        ((ViewGroup) ((ViewGroup) second).getChildAt(1)).getChildAt(0).performClick();
        runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(address.findViewById(R.id.mSaveBtn).isEnabled());
        waitFor(() -> saveEnabled(address));

        click(address, R.id.mAdd);
        BeauticianAddAddressActivity_ add = next(address, BeauticianAddAddressActivity_.class);
        type(add, R.id.mUserName, "王小美");
        type(add, R.id.mContactWay, "13900000009");
        type(add, R.id.mArea, "广东省广州市天河区");
        type(add, R.id.mAddress, "体育西路1号");
        click(add, R.id.mSaveBtn);
        waitFor(add::isFinishing);
        // Pausing and resuming the address screen makes it reload, so the new address shows up;
        // one deletion plus one addition leaves two rows.
        controller.pause().resume();
        waitFor(() -> rows(address, R.id.listView) == 2);
        row(address, R.id.listView, 1).findViewById(R.id.mIsSelect).performClick();
        click(address, R.id.mSaveBtn);
        // The expected id 3 is that of the newly added address in the second row.
        assertEquals("3", shadowOf(address).getResultIntent().getStringExtra("mCurrentSelectAddressId"));
    }

    /**
     * Makes the second address the default by changing the server's data; each json value is a
     * JSON string, "0" or "1" once URL-decoded. The test then deletes that default, last address
     * and checks that the first row can be selected and its id 1 returned.
     */
    @Test
    public void anotherAddressIsChosenAfterDeletingTheDefaultLastOne() throws Exception {
        api("/__set?path=accounts.0.addresses.0.isDefault&json=%220%22");
        api("/__set?path=accounts.0.addresses.1.isDefault&json=%221%22");
        BeauticianProjectActivity_ projects = openProjects();
        plus(projects, 0, 1);
        click(projects, R.id.mSubmitBtn);
        BeauticianAddressActivity_ address = create(nextIntent(projects), BeauticianAddressActivity_.class).get();
        ListView list = (ListView) address.findViewById(R.id.listView);
        // Also waits for save to be enabled, so the default row has been picked before the swipe.
        waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + 1 && saveEnabled(address));
        View second = list.getChildAt(list.getHeaderViewsCount() + 1);
        swipeLeft(list, second);
        ((ViewGroup) ((ViewGroup) second).getChildAt(1)).getChildAt(0).performClick();
        runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        row(address, R.id.listView, 0).findViewById(R.id.mIsSelect).performClick();
        waitFor(() -> saveEnabled(address));
        click(address, R.id.mSaveBtn);
        assertEquals("1", shadowOf(address).getResultIntent().getStringExtra("mCurrentSelectAddressId"));
    }

    /**
     * Adding 35 exceeds the quota by one, so the submit button turns into a deposit button. With
     * payment unpaid, coming back shows a toast and the button stays. With payment forced to paid,
     * the button returns to submit and the quota grows.
     */
    @Test
    public void overQuotaDepositUnpaidThenPaid() {
        BeauticianProjectActivity_ projects = openProjects();
        plus(projects, 0, 35);
        assertEquals("补交保证金", text(projects, R.id.mSubmitBtn));
        BeauticianAddCardinalActivity_ deposit = deposit(projects);
        assertEquals("申请数超出1个，需补交保证金", text(deposit, R.id.mMissingNum));
        pay(projects, deposit);
        assertEquals("保证金未支付，耗材基数未增加", ShadowToast.getTextOfLatestToast());
        assertEquals("补交保证金", text(projects, R.id.mSubmitBtn));

        PaymentService.setPaidForTest(true);
        pay(projects, deposit(projects));
        assertEquals("提交申请", text(projects, R.id.mSubmitBtn));
        click(projects, R.id.mAppToolBarRightTv);
        BeauticianOrderManagerActivity_ orders = next(projects, BeauticianOrderManagerActivity_.class);
        // The figures agree with the 16 used consumables shown in ordersCancelSignAndCall, since
        // 51 minus 16 is 35.
        assertEquals("耗材基数：51个", text(orders, R.id.mTotalNum));
        assertEquals("可申请耗材：35个", text(orders, R.id.mCurrentNum));
        // onRefresh is called directly instead of through a pull gesture; the max-consumable label
        // then waits for the server's new quota.
        projects.onRefresh(); // 下拉刷新：服务器上的额度也增加了
        waitFor(() -> text(projects, R.id.mMaxConsumable).equals("您最多申请35个耗材"));
    }

    /**
     * Four orders appear in status order: under application, pending shipment, shipped and signed.
     * The first order's button cancels it, the shipped order's button signs it, and the second
     * button opens a call popup.
     */
    @Test
    public void ordersCancelSignAndCall() {
        BeauticianProjectActivity_ projects = openProjects();
        click(projects, R.id.mAppToolBarRightTv);
        ActivityController<BeauticianOrderManagerActivity_> controller = create(nextIntent(projects), BeauticianOrderManagerActivity_.class);
        BeauticianOrderManagerActivity_ orders = controller.get();
        waitFor(() -> rows(orders, R.id.listView) == 4);
        assertEquals("已使用耗材：16个", text(orders, R.id.mUseNum));
        String[] statuses = {"申请中", "待发货", "已发货", "已签收"};
        for (int i = 0; i < 4; i++) {
            assertEquals(statuses[i], text(row(orders, R.id.listView, i), R.id.mStatus));
        }
        assertEquals("中通快递\t运单号:ZT9876543210", text(row(orders, R.id.listView, 2), R.id.mOrderInfo));
        // The order pending shipment has no first button, so it can be neither cancelled nor
        // signed from the list.
        assertEquals(View.GONE, row(orders, R.id.listView, 1).findViewById(R.id.mButton1).getVisibility());

        row(orders, R.id.listView, 0).findViewById(R.id.mButton1).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        BeauticianOrderCancelActivity_ cancel = next(orders, BeauticianOrderCancelActivity_.class);
        // Commit stays disabled until a reason has been typed.
        assertFalse(cancel.findViewById(R.id.mCommitBtn).isEnabled());
        type(cancel, R.id.mEdit, "申请数量填错了");
        click(cancel, R.id.mCommitBtn);
        waitFor(cancel::isFinishing);
        // Pause and resume reload the list; the cancelled order is gone, leaving three rows and
        // moving the shipped order into the second row.
        controller.pause().resume();
        waitFor(() -> rows(orders, R.id.listView) == 3);

        // Signing the shipped order, now in the second row, shows a toast and then the signed
        // status once the list reflects it.
        row(orders, R.id.listView, 1).findViewById(R.id.mButton1).performClick();
        waitFor(() -> "签收成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(row(orders, R.id.listView, 1), R.id.mStatus).equals("已签收"));

        // CALL_PHONE is granted first, so tapping the phone image starts a call intent instead of
        // asking for permission.
        shadowOf(orders.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        row(orders, R.id.listView, 0).findViewById(R.id.mButton2).performClick();
        View call = shadowOf(orders.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("400-800-6688", text(call, R.id.mTelTv));
        call.findViewById(R.id.mTelImg).performClick();
        Intent dial = nextIntent(orders);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-800-6688", dial.getDataString());
    }

    /**
     * Shared with ProjectDetailTest. Logs in as the approved account, opens my projects from home
     * and waits for at least one row, so later row lookups find views.
     */
    public static BeauticianProjectActivity_ openProjects() {
        MainActivity_ home = login(APPROVED);
        click(home, R.id.mMyProjectLayout);
        BeauticianProjectActivity_ projects = next(home, BeauticianProjectActivity_.class);
        waitFor(() -> rows(projects, R.id.listView) > 0);
        return projects;
    }

    /**
     * Used only when over quota, where submit opens the deposit screen; create asserts that the
     * started intent targets it.
     */
    private static BeauticianAddCardinalActivity_ deposit(Activity projects) {
        click(projects, R.id.mSubmitBtn);
        return create(nextIntent(projects), BeauticianAddCardinalActivity_.class).get();
    }

    /**
     * Taps pay, then goes back from the deposit screen to projects. Whether the quota grows
     * depends on PaymentService's paid flag at that moment.
     */
    private static void pay(Activity projects, Activity deposit) {
        click(deposit, R.id.mPayBtn);
        back(projects, deposit);
    }

    /** The address screen's save button once a row has been laid out (the row picks the default address). */
    private static boolean saveEnabled(Activity address) {
        // Having more children than headers and footers means at least one data row is laid out.
        ListView list = (ListView) address.findViewById(R.id.listView);
        return list.getChildCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && address.findViewById(R.id.mSaveBtn).isEnabled();
    }

    private static void plus(Activity projects, int i, int times) {
        // Looks up the row's add button once and clicks it the given number of times; zero clicks
        // nothing.
        View add = row(projects, R.id.listView, i).findViewById(R.id.mAdd);
        for (int n = 0; n < times; n++) {
            add.performClick();
        }
    }

    /**
     * listCount reads a row of the project list, while cartCount reads the same count view in the
     * cart popup's list.
     */
    private static String listCount(Activity projects, int i) {
        return text(row(projects, R.id.listView, i), R.id.mCurrentNum);
    }

    private static String cartCount(Activity projects, int i) {
        return text(row(projects, R.id.mSelectListView, i), R.id.mCurrentNum);
    }

    /**
     * Checks that the intent targets the given type before building, so a wrong navigation fails
     * here showing both class names. setup takes the activity through creation, start and resume.
     * The returned controller lets tests pause and resume to force reloads.
     */
    public static <T extends Activity> ActivityController<T> create(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Clicks a button of the latest AlertDialog and idles the main looper, so work the click
     * posted has finished; if the latest dialog is another kind, the cast fails.
     */
    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper one task at a time until the condition holds, so answers still on their way stay queued. */
    static void runUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is wall-clock time, 20 seconds from the call; any check after it fails with
        // "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // When nothing is queued, a short real sleep gives background threads time to post
            // their answers.
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                SystemClock.sleep(10);
            }
        }
    }

    /**
     * Sends a left swipe across the middle of the row. It goes down at 80% of the list's width,
     * moves 40 and then 200 pixels left, and lifts at the last point, 20 ms apart each. For a
     * 1000-pixel-wide list, x goes 800, 760, 600, 600.
     */
    private static void swipeLeft(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x, x - 40, x - 200, x - 200};
        for (int i = 0; i < actions.length; i++) {
            // Every event shares downTime t, so together they form one gesture; recycle returns
            // each event to the pool after dispatch.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idles, so work posted by the gesture has run before the caller clicks the revealed
        // control.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
