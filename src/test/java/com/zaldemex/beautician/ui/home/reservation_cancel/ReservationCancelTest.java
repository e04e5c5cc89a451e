/*
 * Opens the cancelled-reservations list from home once its badge reads 3. It then checks each
 * row's name and the reason, which is shown after a fixed prefix.
 */
package com.zaldemex.beautician.ui.home.reservation_cancel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;

import org.junit.Test;

public class ReservationCancelTest extends AppTest {

    @Test
    public void cancelledReservationsShowTheirReasons() {
        MainActivity_ home = login(APPROVED);
        waitFor(() -> text(home, R.id.mReservationCancelNum).equals("3"));
        click(home, R.id.mReservationCancel);
        BeauticianReservationCancelActivity_ cancel = next(home, BeauticianReservationCancelActivity_.class);
        ListView list = (ListView) cancel.findViewById(R.id.listView);
        waitFor(() -> rows(cancel, R.id.listView) == 3);
        String[][] expected = {{"刘小姐", "用户临时有事，取消预约"}, {"黄女士", "美容院当天暂停营业"}, {"陈女士", "用户选择了其他时间"}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(cancel, R.id.listView, i);
            assertEquals(expected[i][0], text(row, R.id.mUserName));
            assertEquals("取消原因：" + expected[i][1], text(row, R.id.mCanCelReason));
        }
        // The footer sits at the adapter's last position; with all three rows loaded, its loading
        // layout is hidden.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.GONE, footer.findViewById(R.id.mFootLayout).getVisibility());
    }
}
