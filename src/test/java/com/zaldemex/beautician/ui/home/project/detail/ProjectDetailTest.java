/*
 * Tests the project detail and product detail screens, reached from my projects or from
 * recruitment, and applying for a recruitment project after binding Alipay. The screens load
 * asynchronously, so each test waits for the root layout to become visible before reading fields.
 * bindAlipay is shared with ProjectRecruitmentTest and is called right after the bind screen has
 * been started.
 */
package com.zaldemex.beautician.ui.home.project.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.home.commission.BeauticianBindAliPayActivity_;
import com.zaldemex.beautician.ui.home.project.BeauticianProjectActivity_;
import com.zaldemex.beautician.ui.home.project.ProjectTest;
import com.zaldemex.beautician.ui.home.project_recruitment.BeauticianProjectRecruitmentActivity_;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ProjectDetailTest extends AppTest {

    /**
     * Opened from my projects, the detail hides its bottom apply layout. It lists four steps; the
     * last is checked by joining its title and time views.
     */
    @Test
    public void detailShowsStepsAndProductsAndOpensProduct() {
        BeauticianProjectActivity_ projects = ProjectTest.openProjects();
        row(projects, R.id.listView, 0).findViewById(R.id.mLayout).performClick();
        BeauticianProjectDetailActivity_ detail = next(projects, BeauticianProjectDetailActivity_.class);
        waitFor(() -> detail.findViewById(R.id.mRootLayout).getVisibility() == View.VISIBLE);
        assertEquals("深层补水护理", text(detail, R.id.mProjectName));
        assertEquals("268.00元", text(detail, R.id.mProjectOldPrice));
        assertEquals(4, rows(detail, R.id.mProjectOperationStepsListView));
        View step = row(detail, R.id.mProjectOperationStepsListView, 3);
        assertEquals("敷修护面膜 20分钟", ((TextView) step.findViewById(R.id.mTitle)).getText() + " " + ((TextView) step.findViewById(R.id.mTime)).getText());
        assertEquals(View.GONE, detail.findViewById(R.id.mBottomLayout).getVisibility());

        RecyclerView products = (RecyclerView) detail.findViewById(R.id.mRecyclerView);
        assertEquals(3, products.getAdapter().getItemCount());
        // The adapter already reports three products, but a click needs a laid-out child, hence
        // the wait.
        waitFor(() -> products.getChildCount() > 0);
        products.getChildAt(0).performClick();
        BeauticianProductDetailActivity_ product = next(detail, BeauticianProductDetailActivity_.class);
        waitFor(() -> product.findViewById(R.id.mRootLayout).getVisibility() == View.VISIBLE);
        assertEquals("玻尿酸补水精华", text(product, R.id.mProductName));
        assertEquals(3, rows(product, R.id.mProductIntroduceListView));
        View attr = row(product, R.id.mProductIntroduceListView, 0);
        assertEquals("规格 30ml", ((TextView) attr.findViewById(R.id.mName)).getText() + " " + ((TextView) attr.findViewById(R.id.mValue)).getText());
        GridView images = (GridView) product.findViewById(R.id.mGridView);
        assertEquals(2, images.getAdapter().getCount());
        // Tapping the second image opens the pager with both URLs and position 1. getIntExtra
        // defaults to 0, so the check shows that the position really was passed.
        images.getAdapter().getView(1, null, images).findViewById(R.id.mPhotoLayout).performClick();
        Intent pager = nextIntent(product);
        assertEquals(ImagePagerActivity_.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getStringArrayListExtra("imageUrls").size());
        assertEquals(1, pager.getIntExtra("position", 0));
    }

    /**
     * Recruitment row 2 is the project still open for application. The first submit offers Alipay
     * binding in a dialog. After binding, pause and resume refresh the screen. Once the refresh
     * stops, a second submit succeeds and hides the bottom layout.
     */
    @Test
    public void applyOffersAlipayBindingThenSucceeds() {
        MainActivity_ home = login(APPROVED);
        click(home, R.id.mProjectRecruitmentLayout);
        BeauticianProjectRecruitmentActivity_ recruitment = next(home, BeauticianProjectRecruitmentActivity_.class);
        waitFor(() -> rows(recruitment, R.id.listView) == 3);
        row(recruitment, R.id.listView, 2).findViewById(R.id.mProjectLayout).performClick();
        ActivityController<BeauticianProjectDetailActivity_> controller = ProjectTest.create(nextIntent(recruitment), BeauticianProjectDetailActivity_.class);
        BeauticianProjectDetailActivity_ detail = controller.get();
        waitFor(() -> detail.findViewById(R.id.mRootLayout).getVisibility() == View.VISIBLE);
        assertEquals("招募人数：共招募30人", text(detail, R.id.mRecruitNumTv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mBottomLayout).getVisibility());

        click(detail, R.id.mSubmitBtn);
        dialogView(R.id.mCurrentBind).performClick();
        bindAlipay(detail);
        controller.pause().resume();
        // Waits for the refresh to finish, so the second submit sees the bound account.
        waitFor(() -> !((SwipeRefreshLayout) detail.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        click(detail, R.id.mSubmitBtn);
        assertEquals("您申请的\"小气泡清洁\"已提交，24小时内会有工作人员联系你！", ((TextView) dialogView(R.id.mText)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.mBottomLayout).getVisibility());
    }

    /** Binds an Alipay account on the screen that from opened. */
    public static void bindAlipay(Activity from) {
        // Fills in the account and name and confirms; the bind screen finishing shows that binding
        // went through, and callers then pause and resume to reload.
        BeauticianBindAliPayActivity_ bind = next(from, BeauticianBindAliPayActivity_.class);
        type(bind, R.id.mAlipayAccount, "meiqi@example.com");
        type(bind, R.id.mUserName, "李美琪");
        click(bind, R.id.mSure);
        waitFor(bind::isFinishing);
    }
}
