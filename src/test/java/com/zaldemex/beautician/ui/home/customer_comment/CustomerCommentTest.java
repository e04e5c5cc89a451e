/*
 * Checks the customer comment screen opened from home. It covers the three average scores, comment
 * rows with or without image grids, the invite button that opens reservations, and a header that
 * opens the per-star score detail. It also checks the empty layout for an account without comments
 * and the cached list shown when reloading fails. openComments opens the screen and waits for the
 * five seeded comments.
 */
package com.zaldemex.beautician.ui.home.customer_comment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.home.reservation_info.BeauticianReservationInfoActivity_;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CustomerCommentTest extends AppTest {

    private static BeauticianCustomerCommentActivity_ openComments(MainActivity_ home) {
        click(home, R.id.mCustomerComment);
        BeauticianCustomerCommentActivity_ comments = next(home, BeauticianCustomerCommentActivity_.class);
        waitFor(() -> rows(comments, R.id.listView) == 5);
        return comments;
    }

    @Test
    public void commentsShowAveragesImagesInviteAndScoreDetail() {
        BeauticianCustomerCommentActivity_ comments = openComments(login(APPROVED));
        // The three scores are read straight from the activity's fields, each with one decimal.
        assertEquals("4.4", comments.mSkillScore.getText().toString());
        assertEquals("4.6", comments.mPunctualityScore.getText().toString());
        assertEquals("4.4", comments.mCommunicationScore.getText().toString());
        assertEquals(View.VISIBLE, comments.mHeadView.getVisibility());
        assertEquals(View.GONE, row(comments, R.id.listView, 1).findViewById(R.id.mAutoGridView).getVisibility());
        GridView images = (GridView) row(comments, R.id.listView, 0).findViewById(R.id.mAutoGridView);
        assertEquals(View.VISIBLE, images.getVisibility());
        // Builds the second image cell from the grid's adapter instead of waiting for the grid to
        // lay out, then clicks its image. The pager title 2/2 shows it opened at the second of two
        // images.
        images.getAdapter().getView(1, null, images).findViewById(R.id.mImg).performClick();
        ImagePagerActivity_ pager = next(comments, ImagePagerActivity_.class);
        assertEquals("2/2", text(pager, R.id.mTitle));

        click(comments, R.id.mYaoqingBtn);
        BeauticianReservationInfoActivity_ completed = next(comments, BeauticianReservationInfoActivity_.class);
        // The invite button must pass mPosition 2; 0 is only the fallback for a missing extra, so
        // the check cannot pass by accident.
        assertEquals(2, completed.getIntent().getIntExtra("mPosition", 0));

        comments.mHeadView.performClick();
        BeauticianCommentDetailActivity_ detail = next(comments, BeauticianCommentDetailActivity_.class);
        // The detail's scroll view turns visible once its data has loaded.
        waitFor(() -> detail.findViewById(R.id.mScrollView).getVisibility() == View.VISIBLE);
        assertEquals(4.4f, ((RatingBar) detail.findViewById(R.id.mSkillRatingBar)).getRating(), 0.01f);
        assertEquals("3条", text(detail, R.id.mSkillCommentNum5));
        assertEquals("1条", text(detail, R.id.mSkillCommentNum3));
        ProgressBar five = (ProgressBar) detail.findViewById(R.id.mSkillProgressbar5);
        // The bar's max of 5 equals the five comments listed, and its progress of 3 equals the
        // five-star count shown in mSkillCommentNum5.
        assertEquals(5, five.getMax());
        assertEquals(3, five.getProgress());
    }

    @Test
    public void noCommentsShowsTheEmptyLayout() {
        login(UNDER_REVIEW);
        // Built directly after logging in the account that has no comments.
        BeauticianCustomerCommentActivity_ comments = Robolectric.buildActivity(BeauticianCustomerCommentActivity_.class).setup().get();
        waitFor(() -> comments.findViewById(R.id.mNoCustomerCommentLayout).getVisibility() == View.VISIBLE);
        // The header is INVISIBLE rather than GONE when there are no comments.
        assertEquals(View.INVISIBLE, comments.mHeadView.getVisibility());
    }

    @Test
    public void cachedCommentsShowWhenTheReloadFails() throws Exception {
        MainActivity_ home = login(APPROVED);
        // The first open fills the cache before the Eval route is taken down.
        openComments(home).finish();
        api("/__down?route=Eval");
        click(home, R.id.mCustomerComment);
        BeauticianCustomerCommentActivity_ comments = next(home, BeauticianCustomerCommentActivity_.class);
        waitFor(() -> comments.getString(R.string.connect_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, rows(comments, R.id.listView));
    }
}
