/*
 * Tests the apply button in each recruitment row: its label and enabled state for each application
 * state, the Alipay binding prompt before a first application, and reapplying after a rejection.
 * Binding goes through ProjectDetailTest.bindAlipay. The controller is kept so that pause and
 * resume can reload the list.
 */
package com.zaldemex.beautician.ui.home.project_recruitment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.TextView;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.home.project.ProjectTest;
import com.zaldemex.beautician.ui.home.project.detail.ProjectDetailTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ProjectRecruitmentTest extends AppTest {

    @Test
    public void applyFromRowsAfterBindingAlipay() {
        MainActivity_ home = login(APPROVED);
        click(home, R.id.mProjectRecruitmentLayout);
        ActivityController<BeauticianProjectRecruitmentActivity_> controller = ProjectTest.create(nextIntent(home), BeauticianProjectRecruitmentActivity_.class);
        BeauticianProjectRecruitmentActivity_ recruitment = controller.get();
        waitFor(() -> rows(recruitment, R.id.listView) == 3);
        // The three rows cover the states failed, under review with the button disabled, and open
        // for application.
        assertEquals("申请失败", apply(recruitment, 0).getText().toString());
        assertEquals("审核中", apply(recruitment, 1).getText().toString());
        assertFalse(apply(recruitment, 1).isEnabled());
        assertEquals("立即申请", apply(recruitment, 2).getText().toString());

        apply(recruitment, 2).performClick();
        dialogView(R.id.mCurrentBind).performClick();
        ProjectDetailTest.bindAlipay(recruitment);
        // Resuming reloads with the new binding; waiting for the refresh to stop makes the next
        // tap act on the reloaded rows.
        controller.pause().resume();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) recruitment.findViewById(R.id.swipeRefreshLayout);
        waitFor(() -> !refresh.isRefreshing());
        apply(recruitment, 2).performClick();
        dialogView(R.id.mSure).performClick();
        assertEquals("审核中", apply(recruitment, 2).getText().toString());

        // 申请失败的项目先看原因，再重新申请
        apply(recruitment, 0).performClick();
        assertEquals("从业资质证书不完整，请补充后重新申请", ((TextView) dialogView(R.id.mReason)).getText().toString());
        dialogView(R.id.mApplyAgain).performClick();
        waitFor(() -> apply(recruitment, 0).getText().toString().equals("审核中"));
        // After a reload all three rows are under review, so both new applications were kept by
        // the server and not only shown locally.
        controller.pause().resume();
        waitFor(() -> !refresh.isRefreshing());
        for (int i = 0; i < 3; i++) {
            assertEquals("审核中", apply(recruitment, i).getText().toString());
        }
    }

    /**
     * Casts the row's apply view to Button to read its label and enabled state.
     */
    private static Button apply(BeauticianProjectRecruitmentActivity_ recruitment, int i) {
        return (Button) row(recruitment, R.id.listView, i).findViewById(R.id.mCurrentApply);
    }
}
