/*
 * Tests the screen that shows an account's pending application. It checks the filled fields, the
 * photo gallery that opens a read-only image pager, and the service call flow, which explains and
 * requests CALL_PHONE before dialing. The second test makes the session stale by logging the same
 * account in with another unique_id. It then checks that the screen sends the user to login once
 * and fills no data.
 */
package com.zaldemex.beautician.ui.home.examine_ing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.login.LoginActivity_;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class BeauticianExamineIngTest extends AppTest {

    @Test
    public void showsTheApplicationOpensPhotosAndCallsService() {
        MainActivity_ home = login(UNDER_REVIEW);
        click(home, R.id.mNotAuditedLookDetails);
        BeauticianExamineIngActivity_ examine = next(home, BeauticianExamineIngActivity_.class);
        waitFor(() -> examine.findViewById(R.id.mRootView).getVisibility() == View.VISIBLE);
        assertEquals("王晓丽", text(examine, R.id.mUserName));
        // The ID number is shown masked, keeping only its first four and last four characters.
        assertEquals("4403**********2345", text(examine, R.id.mUserIdCardNo));
        assertEquals("3年", text(examine, R.id.mUserWorkingLife));
        assertEquals("深圳市", text(examine, R.id.mUserServiceCity));

        RecyclerView gallery = (RecyclerView) examine.findViewById(R.id.mRecyclerView);
        // RecyclerView binds its holders after layout, so wait until position 0 has one before
        // clicking it.
        waitFor(() -> gallery.findViewHolderForAdapterPosition(0) != null);
        gallery.findViewHolderForAdapterPosition(0).itemView.performClick();
        ImagePagerActivity_ pager = next(examine, ImagePagerActivity_.class);
        assertEquals(Collections.singletonList("http://api.service.example/resources/Upload/grant/1002-1.jpg"),
                pager.getIntent().getStringArrayListExtra("imageUrls"));
        // The delete button is INVISIBLE, so images opened from here cannot be removed.
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.mDelete).getVisibility());

        // 没有拨号权限时先说明再申请，有权限后拨打客服电话
        click(examine, R.id.mButtonTel);
        assertEquals(View.VISIBLE, examine.findViewById(R.id.mTelLayout).getVisibility());
        // Without the permission, this tap shows an explanation dialog; clicking its positive
        // button next leads to the permission request.
        click(examine, R.id.mTelImg);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle the main looper so the request posted by that button runs before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(examine).getLastRequestedPermission().requestedPermissions[0]);
        // Once CALL_PHONE is granted, the same tap dials directly and hides the phone layout.
        shadowOf(examine.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(examine, R.id.mTelImg);
        Intent call = nextIntent(examine);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-6688", call.getDataString());
        assertEquals(View.GONE, examine.findViewById(R.id.mTelLayout).getVisibility());
    }

    @Test
    public void expiredLoginOpensLoginOnceAndFillsNothing() throws Exception {
        // 同一账号在另一台设备登录后，本机的 key 失效，也没有缓存的资料
        MainActivity_ home = login(UNDER_REVIEW);
        // The second login goes through the api helper, not through the app.
        api("/v2/Beautician/login?account=" + UNDER_REVIEW + "&password=" + PASSWORD + "&unique_id=other");
        click(home, R.id.mNotAuditedLookDetails);
        BeauticianExamineIngActivity_ examine = next(home, BeauticianExamineIngActivity_.class);
        // next() takes the started login activity; null right after it shows that no second
        // activity was started.
        next(examine, LoginActivity_.class);
        assertNull(shadowOf(examine).getNextStartedActivity());
        // mRootView stays INVISIBLE, its state before any data fills it.
        assertEquals(View.INVISIBLE, examine.findViewById(R.id.mRootView).getVisibility());
    }
}
