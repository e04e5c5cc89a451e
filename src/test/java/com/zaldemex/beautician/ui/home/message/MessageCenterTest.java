/*
 * Tests the notice list in the message center. It covers titles, read and unread backgrounds,
 * paging past the first ten rows, retrying a page that failed to load, and the per-user cache
 * shown when reloading fails. openMessages opens the list from home and waits for the first page
 * of ten. background returns the drawable resource a row's layout was created from, which is how
 * read state is told apart.
 */
package com.zaldemex.beautician.ui.home.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MessageCenterTest extends AppTest {

    private static int background(BeauticianMessageCenterActivity_ messages, int i) {
        // Robolectric's shadow drawable records the resource id it was created from, so read and
        // unread marks compare as resource ids.
        return shadowOf(row(messages, R.id.listView, i).findViewById(R.id.mLayout).getBackground()).getCreatedFromResId();
    }

    private static BeauticianMessageCenterActivity_ openMessages(MainActivity_ home) {
        click(home, R.id.mMessageCenter);
        BeauticianMessageCenterActivity_ messages = next(home, BeauticianMessageCenterActivity_.class);
        waitFor(() -> rows(messages, R.id.listView) == 10);
        return messages;
    }

    @Test
    public void noticesShowReadMarksAndPageOn() {
        MainActivity_ home = login(APPROVED);
        BeauticianMessageCenterActivity_ messages = openMessages(home);
        assertEquals("预约提醒", text(row(messages, R.id.listView, 0), R.id.mTitle));
        assertEquals(R.mipmap.icon_message_unread, background(messages, 2));
        assertEquals(R.mipmap.icon_message_read, background(messages, 3));
        // Scrolling to index 11 asks for the next page, which brings the list to twelve rows.
        scrollTo(messages, R.id.listView, 11);
        waitFor(() -> rows(messages, R.id.listView) == 12);
        assertEquals("欢迎入驻", text(row(messages, R.id.listView, 11), R.id.mTitle));
        // 看过的通知再打开时为已读
        messages.finish();
        assertEquals(R.mipmap.icon_message_read, background(openMessages(home), 0));
    }

    @Test
    public void retryingAFailedPageAsksForThatPageAgain() throws Exception {
        BeauticianMessageCenterActivity_ messages = openMessages(login(APPROVED));
        api("/__down?route=Notice/getNoticeList");
        scrollTo(messages, R.id.listView, 11);
        waitFor(() -> messages.findViewById(R.id.mFootFail).getVisibility() == View.VISIBLE);
        // The route comes back up before the footer is clicked, so the retry can succeed.
        api("/__down");
        click(messages, R.id.mFootFail);
        // The retry brings in exactly the missing page: twelve rows ending in the same title a
        // load without failure gives.
        waitFor(() -> rows(messages, R.id.listView) == 12);
        assertEquals("欢迎入驻", text(row(messages, R.id.listView, 11), R.id.mTitle));
    }

    @Test
    public void cachedNoticesShowForTheSameUserWhenTheReloadFails() throws Exception {
        MainActivity_ home = login(APPROVED);
        openMessages(home).finish();
        api("/__down?route=Notice/getNoticeList");
        click(home, R.id.mMessageCenter);
        BeauticianMessageCenterActivity_ messages = next(home, BeauticianMessageCenterActivity_.class);
        waitFor(() -> messages.getString(R.string.connect_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows(messages, R.id.listView));
        // The cached first row still shows as unread.
        assertEquals(R.mipmap.icon_message_unread, background(messages, 0));

        login(UNDER_REVIEW);
        // The earlier failure toast has the same text, so it is cleared here; otherwise the wait
        // below would pass before this screen loads.
        ShadowToast.reset();
        BeauticianMessageCenterActivity_ other = Robolectric.buildActivity(BeauticianMessageCenterActivity_.class).setup().get();
        waitFor(() -> other.getString(R.string.connect_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The other account gets none of the first account's cached notices.
        assertEquals(0, rows(other, R.id.listView));
    }
}
