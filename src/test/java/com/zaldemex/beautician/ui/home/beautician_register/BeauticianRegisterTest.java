/*
 * Drives the beautician application through the app's real screens with Robolectric, using helpers
 * inherited from AppTest, and checks what each step shows and enables. The long test goes from the
 * home screen through the basic form and the information form. It then goes back to a freshly
 * built home screen, whose review page must show exactly what was entered. The other tests check
 * which inputs enable the first form's next button, and that the details page leads into the same
 * form. Photo results and image-pager results are handed back to the calling screen by hand,
 * because activities built separately do not pass results to each other.
 */
package com.zaldemex.beautician.ui.home.beautician_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.WebViewActivity_;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.home.examine_ing.BeauticianExamineIngActivity_;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import kankan.wheel.widget.WheelView;

public class BeauticianRegisterTest extends AppTest {
    /**
     * Identity number that the form accepts; the review page later shows it masked as
     * 3301**********1236, which keeps the first four and last four characters.
     */
    private static final String ID = "330106199003071236";

    @Test
    public void applyPutsTheBeauticianUnderReview() throws Exception {
        // Three picked images: the first is the portrait on the basic form, and all three go into
        // the qualification gallery.
        String[] photos = {image(true), image(true), image(true)};
        MainActivity_ home = login(NOT_APPLIED);
        click(home, R.id.mImmediatelyApplyBtn);
        BeauticianRegisterBasicInformationActivity_ basic = next(home, BeauticianRegisterBasicInformationActivity_.class);
        type(basic, R.id.mUserName, "李佳");
        type(basic, R.id.mUserIdCardNo, ID);
        click(basic, R.id.mUserImg);
        pick(basic, photos[0]);
        click(basic, R.id.mNextBtn);
        BeauticianRegisterInformationActivity_ info = next(basic, BeauticianRegisterInformationActivity_.class);

        click(info, R.id.mBeauticianSex);
        click(info, R.id.mSexPopMan);
        click(info, R.id.mBeauticianWorkingLife);
        ((WheelView) info.findViewById(R.id.mWorkingLifeWheelView)).setCurrentItem(4);
        click(info, R.id.mWorkingLifePopCompleted);
        click(info, R.id.mBeauticianServiceCity);
        ((WheelView) info.findViewById(R.id.mServiceCityPopWheelViewProvince)).setCurrentItem(3);
        ((WheelView) info.findViewById(R.id.mServiceCityPopWheelViewCity)).setCurrentItem(1);
        click(info, R.id.mServiceCityPopCompleted);
        assertEquals("浙江省  宁波市", text(info, R.id.mBeauticianServiceCityTv));

        // 三张资质照片，在大图里删掉第二张
        RecyclerView gallery = (RecyclerView) info.findViewById(R.id.mRecyclerView);
        // Cell 0 of the empty gallery starts the photo pick, so all three photos are added in one
        // pick.
        cell(gallery, 0);
        pick(info, photos);
        cell(gallery, 1);
        // Tapping cell 1 opens the pager on the second photo; the test builds the pager from the
        // recorded intent, because nothing launches it automatically.
        Intent pagerIntent = nextIntent(info);
        ImagePagerActivity_ pager = Robolectric.buildActivity(ImagePagerActivity_.class, pagerIntent).setup().get();
        click(pager, R.id.mDelete);
        // The pager's result is delivered to the form by hand; the form then drops the deleted
        // photo.
        shadowOf(info).receiveResult(pagerIntent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        // A count of 3 is the two remaining photos plus one more cell, because the review page
        // later lists only 2 photos.
        waitFor(() -> gallery.getAdapter().getItemCount() == 3);

        // 协议页面；取消勾选协议后不能提交
        TextView argument = (TextView) info.findViewById(R.id.mUserArgument);
        ((Spanned) argument.getText()).getSpans(0, argument.length(), ClickableSpan.class)[0].onClick(argument);
        WebViewActivity_ web = next(info, WebViewActivity_.class);
        assertEquals("http://api.app.example/v2/Single/beautician_agreement",
                shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
        // Unticking the box must disable submit, and ticking it again must allow submitting.
        click(info, R.id.mBoxStation);
        assertFalse(info.findViewById(R.id.mSubmit).isEnabled());
        click(info, R.id.mBoxStation);
        click(info, R.id.mSubmit);
        waitFor(info::isFinishing);
        // Submitting closes both form steps, not only the screen that held the submit button.
        assertTrue(basic.isFinishing());

        // 回到首页：审核中，查看详情显示提交的资料
        MainActivity_ back = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> text(back, R.id.mNotAuditedTv).equals(back.getString(R.string.beautician_not_audited_toast_2)));
        click(back, R.id.mNotAuditedLookDetails);
        BeauticianExamineIngActivity_ examine = next(back, BeauticianExamineIngActivity_.class);
        waitFor(() -> text(examine, R.id.mUserServiceCity).equals("宁波市"));
        assertEquals("李佳", text(examine, R.id.mUserName));
        assertEquals("3301**********1236", text(examine, R.id.mUserIdCardNo));
        assertEquals("5年", text(examine, R.id.mUserWorkingLife));
        assertEquals(2, ((RecyclerView) examine.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void nextNeedsNameValidIdAndPhoto() throws Exception {
        String photo = image(true);
        MainActivity_ home = login(NOT_APPLIED);
        click(home, R.id.mImmediatelyApplyBtn);
        BeauticianRegisterBasicInformationActivity_ basic = next(home, BeauticianRegisterBasicInformationActivity_.class);
        type(basic, R.id.mUserName, "李佳");
        type(basic, R.id.mUserIdCardNo, ID);
        // Choosing the camera and returning with no photo must leave next disabled, even though
        // the name and number are valid.
        click(basic, R.id.mCamera);
        pick(basic);
        assertFalse(basic.findViewById(R.id.mNextBtn).isEnabled());
        click(basic, R.id.mUpLoadPhotoTv);
        pick(basic, photo);
        assertTrue(basic.findViewById(R.id.mNextBtn).isEnabled());
        // Only the last digit differs and the length is unchanged, so the number is rejected by
        // its content rather than its length.
        type(basic, R.id.mUserIdCardNo, "330106199003071237");
        assertFalse(basic.findViewById(R.id.mNextBtn).isEnabled());
        type(basic, R.id.mUserIdCardNo, ID);
        type(basic, R.id.mUserName, "");
        assertFalse(basic.findViewById(R.id.mNextBtn).isEnabled());
    }

    @Test
    public void detailsPageLeadsToTheForm() {
        MainActivity_ home = login(NOT_APPLIED);
        click(home, R.id.mNotAuditedLookDetails);
        BeauticianRegisterDetailsActivity_ details = next(home, BeauticianRegisterDetailsActivity_.class);
        click(details, R.id.mBtn);
        // Moving to the entry screen closes the details page, and the entry screen's submit button
        // opens the basic form.
        BeauticianRegisterActivity_ entry = next(details, BeauticianRegisterActivity_.class);
        assertTrue(details.isFinishing());
        click(entry, R.id.mSubmit);
        next(entry, BeauticianRegisterBasicInformationActivity_.class);
    }

    /**
     * A RecyclerView has no holder for a position until it has laid the row out, so the helper
     * waits for one before clicking its item view.
     */
    private static void cell(RecyclerView gallery, int position) {
        waitFor(() -> gallery.findViewHolderForAdapterPosition(position) != null);
        gallery.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
