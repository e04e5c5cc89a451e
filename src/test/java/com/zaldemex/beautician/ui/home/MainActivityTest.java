/*
 * Exercises the home screen reached by logging in through the shared test helpers, against a test
 * server whose data the tests read with api() and alter through its __set and __down routes. Each
 * case logs in as one account state and checks the figures shown, which tile opens which screen
 * with which extras, and the panels, dialogs, guide overlay, back-key exit and update flow.
 * Screens opened are read back through nextIntent or next in the order they were started.
 */
package com.zaldemex.beautician.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianBleList;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.WebViewActivity_;
import com.zaldemex.beautician.ui.home.beautician_register.BeauticianRegisterActivity_;
import com.zaldemex.beautician.ui.home.beautician_register.BeauticianRegisterBasicInformationActivity_;
import com.zaldemex.beautician.ui.home.beautician_register.BeauticianRegisterDetailsActivity_;
import com.zaldemex.beautician.ui.home.commission.BeauticianCommissionActivity_;
import com.zaldemex.beautician.ui.home.examine_ing.BeauticianExamineIngActivity_;
import com.zaldemex.beautician.ui.home.project.BeauticianProjectActivity_;
import com.zaldemex.beautician.ui.home.project_recruitment.BeauticianProjectRecruitmentActivity_;
import com.zaldemex.beautician.ui.home.reservation_info.BeauticianReservationInfoActivity_;
import com.zaldemex.beautician.ui.login.LoginActivity_;
import com.zaldemex.beautician.ui.view.HighLightViewHome;
import com.zaldemex.beautician.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;

public class MainActivityTest extends AppTest {

    private static JSONObject counters(MainActivity_ home) throws Exception {
        // Asks the server for the same index data the home screen loads, so assertions compare
        // with its current figures; getConstant() supplies a query part to which further
        // parameters are appended directly, and the counters sit under data.data.
        return new JSONObject(api("/v2/Beautician/index" + home.getConstant())).getJSONObject("data").getJSONObject("data");
    }

    private static int shown(MainActivity_ home, int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void approvedHomeShowsTheFiguresAndOpensEachTile() throws Exception {
        MainActivity_ home = login(APPROVED);
        JSONObject data = counters(home);
        assertEquals(data.getString("commission"), text(home, R.id.mCommissionTv));
        assertEquals(data.getString("myItemNum"), text(home, R.id.mMyProjectNum));
        assertEquals(data.getString("recruitNum"), text(home, R.id.mProjectRecruitmentNum));
        assertEquals(data.getString("newNum"), text(home, R.id.mReservationNewNum));
        assertEquals(data.getString("cancelNum"), text(home, R.id.mReservationCancelNum));
        assertEquals(data.getString("noticeNum"), text(home, R.id.mMessageCenterNum));
        assertEquals(View.GONE, shown(home, R.id.mNotAuditedLayout));
        assertEquals(View.VISIBLE, shown(home, R.id.mBannerLayout));
        // By the time home shows, the account's device list has been stored under
        // Constants.getUserBle(uid): three devices, the first D2001.
        BeauticianBleList devices = (BeauticianBleList) AppContext.getInstance()
                .readObject(Constants.getUserBle(AppContext.uid));
        assertEquals("D2001", devices.getBeauticianBleItemObjectList().get(0).getDeviceId());
        assertEquals(3, devices.getBeauticianBleItemObjectList().size());

        click(home, R.id.mReservationIng);
        Intent open = nextIntent(home);
        assertEquals(BeauticianReservationInfoActivity_.class.getName(), open.getComponent().getClassName());
        // This tile opens the reservation screen on tab 1, whereas a reservation push opens it on
        // tab 0, and passes the counters on as string extras.
        assertEquals(1, open.getIntExtra("mPosition", -1));
        assertEquals(data.getString("newNum"), open.getStringExtra("newNum"));
        click(home, R.id.mReservationCancel);
        assertEquals(data.getString("cancelNum"), nextIntent(home).getStringExtra("cancelNum"));
        click(home, R.id.mMyCommissionLayout);
        open = nextIntent(home);
        assertEquals(BeauticianCommissionActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(data.getString("commission"), open.getStringExtra("commission"));
        // With the permission granted, none of the clicks above brought up the permission notice.
        assertEquals(View.GONE, shown(home, R.id.mDialogPermesionLayout));
    }

    @Test
    public void notAppliedAndUnderReviewPanelsLeadToTheApplication() {
        MainActivity_ home = login(NOT_APPLIED);
        assertEquals(home.getString(R.string.beautician_not_audited_toast_1), text(home, R.id.mNotAuditedTv));
        assertEquals(View.VISIBLE, shown(home, R.id.mImmediatelyApplyBtn));
        click(home, R.id.mMyProjectLayout);
        assertEquals(BeauticianRegisterActivity_.class.getName(), nextIntent(home).getComponent().getClassName());
        click(home, R.id.mNotAuditedLookDetails);
        assertEquals(BeauticianRegisterDetailsActivity_.class.getName(), nextIntent(home).getComponent().getClassName());
        click(home, R.id.mImmediatelyApplyBtn);
        assertEquals(BeauticianRegisterBasicInformationActivity_.class.getName(), nextIntent(home).getComponent().getClassName());

        home = login(UNDER_REVIEW);
        assertEquals(home.getString(R.string.beautician_not_audited_toast_2), text(home, R.id.mNotAuditedTv));
        // INVISIBLE rather than GONE keeps the button's space in the layout while the application
        // is being examined.
        assertEquals(View.INVISIBLE, shown(home, R.id.mImmediatelyApplyBtn));
        click(home, R.id.mReservationNew);
        assertEquals(BeauticianExamineIngActivity_.class.getName(), nextIntent(home).getComponent().getClassName());
    }

    @Test
    public void rejectedSeesTheReasonAndCallsCustomerService() throws Exception {
        MainActivity_ home = login(REJECTED);
        String reason = "身份证照片不清晰，请重新上传";
        assertEquals(reason, text(home, R.id.mNotAuditedTv));
        click(home, R.id.mMyCustomer);
        // The customer tile opens the rejection dialog, which repeats the reason and offers a call
        // to customer service.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(reason, ((TextView) dialog.findViewById(R.id.mReason)).getText().toString());
        dialog.findViewById(R.id.mTelToKefu).performClick();
        PopupWindow call = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(call.isShowing());
        View tel = call.getContentView().findViewById(R.id.mTelImg);
        assertEquals("400-800-6688", text(call.getContentView(), R.id.mTelTv));

        // The first tap asks for the call permission through a confirming dialog; only after the
        // grant does a second tap place the call and close the popup.
        tel.performClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the support-library dialog requests CALL_PHONE; idling delivers that request
        // before it is read back.
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tel.performClick();
        Intent dial = nextIntent(home);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-800-6688", dial.getDataString());
        assertFalse(call.isShowing());

        click(home, R.id.mNotAuditedLookDetails);
        // The same dialog object is showing again, so the activity keeps and reuses it rather than
        // building a new one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.mApplyAgain).performClick();
        assertEquals(BeauticianRegisterBasicInformationActivity_.class.getName(), nextIntent(home).getComponent().getClassName());
    }

    @Test
    public void salesTilesNeedThePermission() throws Exception {
        // Setting accounts.0.permission to the string 0 on the server before login makes the three
        // sales tiles show the permission notice instead of opening a screen; mOk hides it again,
        // and the project tile is not gated.
        api("/__set?path=accounts.0.permission&json=%220%22");
        MainActivity_ home = login(APPROVED);
        for (int tile : new int[]{R.id.mMyCommissionLayout, R.id.mPromotionManagerLayout, R.id.mProjectRecruitmentLayout}) {
            click(home, tile);
            assertEquals(View.VISIBLE, shown(home, R.id.mDialogPermesionLayout));
            assertNull(shadowOf(home).getNextStartedActivity());
            click(home, R.id.mOk);
            assertEquals(View.GONE, shown(home, R.id.mDialogPermesionLayout));
        }
        click(home, R.id.mMyProjectLayout);
        assertEquals(BeauticianProjectActivity_.class.getName(), nextIntent(home).getComponent().getClassName());
    }

    @Test
    public void pullToRefreshReloadsTheFigures() throws Exception {
        MainActivity_ home = login(APPROVED);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout);
        // Reading the private listener field proves the activity itself is the refresh callback,
        // so calling onRefresh directly matches a real pull.
        assertSame(home, ReflectionHelpers.getField(swipe, "mListener"));
        String before = text(home, R.id.mReservationNewNum);
        String order = new JSONObject(api("/v2/ReserveOrder/getBeauticianOrderList" + home.getConstant() + "type=1"))
                .getJSONArray("data").getJSONObject(0).getString("order_id");
        // Confirming one new order on the server changes newNum, so a refresh that reloaded
        // nothing would fail the final comparison.
        api("/v2/Reserve/confirm" + home.getConstant() + "order_id=" + order);
        JSONObject data = counters(home);
        assertFalse(before.equals(data.getString("newNum")));

        home.onRefresh();
        // onRefresh turns the spinner on at once and the reload finishes later, when it is
        // switched off.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(data.getString("newNum"), text(home, R.id.mReservationNewNum));
        assertEquals(data.getString("reserveNum"), text(home, R.id.mReservationIngNum));
    }

    @Test
    public void failedFirstLoadAfterLoginKeepsTheHomeAndRefreshRecovers() throws Exception {
        // Taking only the index route down lets login succeed while the home's first load fails;
        // the home must stay open with a toast, and once the route is restored a refresh shows the
        // container with the server's figures.
        api("/__down?route=Beautician/index");
        LoginActivity_ login = launchToLogin();
        type(login, R.id.mAccount, APPROVED);
        type(login, R.id.mPassword, PASSWORD);
        click(login, R.id.mLogin);
        MainActivity_ home = next(login, MainActivity_.class);
        waitFor(() -> home.getString(R.string.connect_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isFinishing());
        api("/__down");
        home.onRefresh();
        waitFor(() -> home.findViewById(R.id.mContainerView).getVisibility() == View.VISIBLE);
        assertEquals(counters(home).getString("newNum"), text(home, R.id.mReservationNewNum));
    }

    private static HighLightViewHome guide(MainActivity_ home) {
        // Only direct children of the decor view are searched, which is where the overlay is
        // expected to be attached; null means no guide is on screen.
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof HighLightViewHome) {
                return (HighLightViewHome) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void firstVisitShowsTheThreeStepGuideOnce() {
        MainActivity_ home = login(APPROVED);
        int[] targets = {R.id.mProjectRecruitmentLayout, R.id.mMySelf, R.id.mMyCommissionLayout};
        for (int target : targets) {
            // Each step highlights its target in this order; the wait matches the overlay's
            // private highlighted view against the target view itself.
            waitFor(() -> guide(home) != null && ReflectionHelpers.getField(guide(home), "mHighLightView") == home.findViewById(target));
            HighLightViewHome tip = guide(home);
            // A tap anywhere on the overlay, here at 10,10, moves it to the next step, and idling
            // runs the switch.
            tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(guide(home));
        // The flag is stored per uid; false records that the guide was seen, and the refresh below
        // shows it is not brought back.
        assertEquals(false, SharedPreferencesUtil.get(home, "HOME_INDEX_" + AppContext.uid, true));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout);
        home.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertNull(guide(home));
    }

    @Test
    public void backTwiceExits() {
        MainActivity_ home = login(APPROVED);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.dispatchKeyEvent(back);
        assertEquals(home.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        SecurityManager none = System.getSecurityManager();
        int[] status = {-1};
        // System.exit on the second back press would end the test JVM, so a security manager
        // vetoes it: checkExit records the status and throws, and checkPermission is left empty so
        // every other check, including restoring the manager, passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            home.dispatchKeyEvent(back);
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is put back whether or not the exit was attempted, so later
            // tests run without the veto.
            System.setSecurityManager(none);
        }
        // The status stays -1 if exit is never called, so 0 proves exit was requested with status
        // zero, and isFinishing shows the activity was closed as well.
        assertEquals(0, status[0]);
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannerAdsJumpByTheirType() {
        MainActivity_ home = login(APPROVED);
        View pager = home.findViewById(R.id.mBannerViewPager);
        // Banner pages are found by their position tag; the three test ads jump to the recruitment
        // screen, the in-app web view with a url extra, and the system browser, in that order.
        pager.findViewWithTag(0).performClick();
        assertEquals(BeauticianProjectRecruitmentActivity_.class.getName(), nextIntent(home).getComponent().getClassName());
        pager.findViewWithTag(1).performClick();
        WebViewActivity_ web = next(home, WebViewActivity_.class);
        assertEquals("http://api.service.example/v2/Single/activity", web.getIntent().getStringExtra("url"));
        pager.findViewWithTag(2).performClick();
        Intent browser = nextIntent(home);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://api.service.example/v2/Single/brand", browser.getDataString());
    }

    @Test
    public void optionalUpdateCanBeDismissed() {
        MainActivity_ home = login(APPROVED);
        // The update check completes some time after login, so the dialog is waited for rather
        // than expected at once.
        waitFor(() -> shown(home, R.id.mUpDateDialogLayout) == View.VISIBLE);
        assertEquals("V1.1.0", text(home, R.id.mNewVersion));
        assertEquals(View.VISIBLE, shown(home, R.id.mCancelUpDate));
        click(home, R.id.mCancelUpDate);
        assertEquals(View.GONE, shown(home, R.id.mUpDateDialogLayout));
    }

    @Test
    public void forcedUpdateStaysAndDownloadsForTheInstaller() throws Exception {
        // Setting the server's upgrade flag to 1 hides the cancel button and makes a tap on the
        // dialog background leave it showing.
        api("/__set?path=version.upgrade&json=%221%22");
        MainActivity_ home = login(APPROVED);
        waitFor(() -> shown(home, R.id.mUpDateDialogLayout) == View.VISIBLE);
        assertEquals(View.GONE, shown(home, R.id.mCancelUpDate));
        click(home, R.id.mUpDateDialogLayout);
        assertEquals(View.VISIBLE, shown(home, R.id.mUpDateDialogLayout));

        // The download needs mounted external storage, and the installed package gets a fixed
        // signature so the downloaded archive can be given the same one below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageManager pm = home.getPackageManager();
        PackageInfo self = shadowOf(pm).getInternalMutablePackageInfo(home.getPackageName());
        self.signatures = new Signature[]{new Signature("3082010a0282010100")};
        // a first download is cancelled, then the user taps update again once it has stopped
        home.findViewById(R.id.mCurrentUpDate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Joining the first download thread makes sure the cancelled run has stopped before the
        // second tap starts a new one.
        ReflectionHelpers.<Thread>getField(home, "downLoadThread").join();
        home.findViewById(R.id.mCurrentUpDate).performClick();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        File dir = new File(Environment.getExternalStorageDirectory(), "beautician/update");
        File[] apk = {null};
        // Polls for up to 20 seconds, every 20 ms, for an .apk file written into beautician/update
        // under external storage.
        long end = System.currentTimeMillis() + 20000;
        while (apk[0] == null && System.currentTimeMillis() < end) {
            File[] done = dir.listFiles((d, name) -> name.endsWith(".apk"));
            apk[0] = done != null && done.length > 0 ? done[0] : null;
            Thread.sleep(20);
        }
        assertNotNull(apk[0]);
        PackageInfo archive = new PackageInfo();
        archive.packageName = home.getPackageName();
        archive.signatures = self.signatures;
        // Registering archive info with this package name and the installed signatures makes a
        // package-archive lookup on the downloaded file report the app itself.
        shadowOf(pm).setPackageArchiveInfo(apk[0].getAbsolutePath(), archive);
        // The install intent views the file with the package-archive MIME type, and the progress
        // dialog has closed by then.
        Intent install = nextIntent(home);
        assertFalse(progress.isShowing());
        assertEquals("0.25MB/0.25MB", ((TextView) progress.findViewById(R.id.update_progress_text)).getText().toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk[0].getAbsolutePath(), install.getDataString());
    }
}
