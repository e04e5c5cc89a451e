/*
 * Exercises the one-to-one chat screen: sending text with emoji and a photo, marking failed sends,
 * loading older pages at the top, caching history per customer, and keeping sent rows and their
 * marks when an older page is inserted above them. Chats are opened either from the customer list
 * through CustomerTest's helpers, or directly by openChat with a uid and title. The sent and
 * failed checks read a row's sending and resend views. Several tests use api calls to make the
 * send or load routes fail, or to hold a reply back.
 */
package com.zaldemex.beautician.ui.home.customer.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.customer.BeauticianCustomerActivity_;
import com.zaldemex.beautician.ui.home.customer.CustomerTest;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChartTest extends AppTest {

    /**
     * Opens a chat without going through the list, passing the customer's name as title and uid as
     * target_uid, and returns the activity once it is set up.
     */
    private static BeauticianChartActivity_ openChat(String uid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeauticianChartActivity_.class)
                .putExtra("title", name).putExtra("target_uid", uid);
        return Robolectric.buildActivity(BeauticianChartActivity_.class, intent).setup().get();
    }


    /**
     * True once row i exists and its sending indicator is GONE; the length check keeps row() from
     * being asked for a row not yet added. The resend mark is read separately by failed.
     */
    private static boolean sent(BeauticianChartActivity_ chat, int i) {
        return rows(chat, R.id.listView) > i && row(chat, R.id.listView, i).findViewById(R.id.sending).getVisibility() == View.GONE;
    }

    private static boolean failed(BeauticianChartActivity_ chat, int i) {
        return rows(chat, R.id.listView) > i && row(chat, R.id.listView, i).findViewById(R.id.resend).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sendsTextWithEmojiAndAPhoto() throws Exception {
        ActivityController<BeauticianCustomerActivity_> list = CustomerTest.openCustomers(login(APPROVED));
        BeauticianCustomerActivity_ customers = list.get();
        CustomerTest.customer(customers, "林小姐").findViewById(R.id.mLayout).performClick();
        BeauticianChartActivity_ chat = next(customers, BeauticianChartActivity_.class);
        // Three rows are the seeded history with this customer, the same count CustomerTest waits
        // for.
        waitFor(() -> rows(chat, R.id.listView) == 3);
        assertEquals("你好，明天下午的预约可以提前半小时吗？", text(row(chat, R.id.listView, 0), R.id.mLeftMessage));
        assertEquals("可以的，我提前到店等您。", text(row(chat, R.id.listView, 1), R.id.mMessage));

        // 表情键盘点第一个表情，再用输入法输入文字和表情
        click(chat, R.id.mEnterPopEmoji);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.mEmojiKeyboardLayout).getVisibility());
        ViewPager pages = (ViewPager) chat.findViewById(R.id.mEmojiPager);
        // The pager adds its grid pages after layout, so wait for the first one. Its item 0 and
        // the typed 👍 become the bracketed codes asserted below, each drawn as one ImageSpan.
        waitFor(() -> pages.getChildCount() > 0);
        ((GridView) pages.getChildAt(0)).performItemClick(null, 0, 0);
        ((EditText) chat.findViewById(R.id.mEnterContent)).append("好的👍");
        click(chat, R.id.mEnterSendText);
        // The input box is emptied as soon as send is clicked, before the reply arrives.
        assertEquals("", text(chat, R.id.mEnterContent));
        // The new message takes row 3, after the three history rows.
        waitFor(() -> sent(chat, 3));
        TextView mine = (TextView) row(chat, R.id.listView, 3).findViewById(R.id.mMessage);
        assertEquals("[微笑]好的[强]", mine.getText().toString());
        assertEquals(2, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);

        // 相册选一张图片发送，点图片看大图
        click(chat, R.id.mEnterSend);
        pick(chat, image(true));
        waitFor(() -> sent(chat, 4));
        row(chat, R.id.listView, 4).findViewById(R.id.mImg).performClick();
        ImagePagerActivity_ pager = next(chat, ImagePagerActivity_.class);
        assertTrue(pager.getIntent().getStringArrayListExtra("imageUrls").get(0)
                .startsWith("http://api.service.example/resources/Upload/letter/"));

        // 回到客户列表：最后一条是图片，未读已清
        chat.finish();
        // The pause and resume cycle lets the list refresh. The row must then show the photo
        // placeholder as its last message and have no unread badge.
        list.pause().resume();
        waitFor(() -> text(CustomerTest.customer(customers, "林小姐"), R.id.mUserMessage).equals("[图片]"));
        assertEquals(View.INVISIBLE, CustomerTest.customer(customers, "林小姐").findViewById(R.id.mMessageNum).getVisibility());
    }

    @Test
    public void aFailedSendIsMarked() throws Exception {
        login(APPROVED);
        BeauticianChartActivity_ chat = openChat("2002", "陈女士");
        waitFor(() -> rows(chat, R.id.listView) == 2);
        api("/__down?route=Letter/sendPm");
        type(chat, R.id.mEnterContent, "在吗");
        click(chat, R.id.mEnterSendText);
        // The message still takes row 2, after the two history rows, with its resend mark shown
        // and its sending indicator hidden.
        waitFor(() -> chat.getString(R.string.connect_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        View failed = row(chat, R.id.listView, 2);
        assertEquals("在吗", text(failed, R.id.mMessage));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.resend).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.sending).getVisibility());
    }

    @Test
    public void olderPagesLoadAtTheTop() throws Exception {
        api("/__pm?mobile=" + APPROVED + "&from=2005&content=pm&n=11");
        login(APPROVED);
        BeauticianChartActivity_ chat = openChat("2005", "刘小姐");
        // Eleven messages, pm1 to pm11, are seeded, but the first load shows only ten rows: the
        // newest page, pm2 to pm11.
        waitFor(() -> rows(chat, R.id.listView) == 10);
        assertEquals("pm2", text(row(chat, R.id.listView, 0), R.id.mLeftMessage));
        assertEquals("pm11", text(row(chat, R.id.listView, 9), R.id.mLeftMessage));
        // Scrolling to the top asks for the older page. It adds pm1 above, giving eleven rows with
        // pm11 still last at index 10.
        scrollTo(chat, R.id.listView, 0);
        waitFor(() -> rows(chat, R.id.listView) == 11);
        assertEquals("pm1", text(row(chat, R.id.listView, 0), R.id.mLeftMessage));
        assertEquals("pm11", text(row(chat, R.id.listView, 10), R.id.mLeftMessage));
    }

    @Test
    public void historyIsCachedPerCustomer() throws Exception {
        login(APPROVED);
        BeauticianChartActivity_ chen = openChat("2002", "陈女士");
        waitFor(() -> rows(chen, R.id.listView) == 2);
        chen.finish();
        // From here the history route fails, so reopening can only show what the first open left
        // behind.
        api("/__down?route=Letter/getLetterList");
        BeauticianChartActivity_ again = openChat("2002", "陈女士");
        waitFor(() -> again.getString(R.string.connect_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(again, R.id.listView));
        assertEquals("美容院前台有售，报我名字可以打折哦。", text(row(again, R.id.listView, 1), R.id.mMessage));
        // 载入失败时发出的消息接在缓存记录之后，一并存下
        type(again, R.id.mEnterContent, "在吗");
        click(again, R.id.mEnterSendText);
        waitFor(() -> sent(again, 2));
        assertEquals("美容院前台有售，报我名字可以打折哦。", text(row(again, R.id.listView, 1), R.id.mMessage));
        // Counted right after setup without waiting, so the three cached rows must already be
        // there: the two old ones plus the message just sent. The other customer has no cache and
        // the route is still down, so it shows none.
        assertEquals(3, rows(openChat("2002", "陈女士"), R.id.listView));
        assertEquals(0, rows(openChat("2001", "林小姐"), R.id.listView));
    }

    @Test
    public void sentMessagesAndTheirMarksStayWhenAnOlderPageLoads() throws Exception {
        api("/__pm?mobile=" + APPROVED + "&from=2005&content=pm&n=11");
        login(APPROVED);
        BeauticianChartActivity_ chat = openChat("2005", "刘小姐");
        waitFor(() -> rows(chat, R.id.listView) == 10);
        api("/__down?route=Letter/sendPm");
        type(chat, R.id.mEnterContent, "在吗");
        click(chat, R.id.mEnterSendText);
        // This first send fails at row 10, after the ten loaded rows.
        waitFor(() -> failed(chat, 10));
        // 这一条的发送结果在更早一页载入之后才回来
        api("/__hold?route=Letter/sendPm");
        type(chat, R.id.mEnterContent, "还在吗");
        click(chat, R.id.mEnterSendText);
        // Loading pm1 above shifts every row down by one, so the failed message moves to 11 and
        // the pending one to 12.
        scrollTo(chat, R.id.listView, 0);
        waitFor(() -> text(row(chat, R.id.listView, 0), R.id.mLeftMessage).equals("pm1"));
        assertEquals("在吗", text(row(chat, R.id.listView, 11), R.id.mMessage));
        assertTrue(failed(chat, 11));
        // Lifting the hold lets the late result arrive. It must mark row 12, the message's shifted
        // position, not its old index 11.
        api("/__hold");
        waitFor(() -> failed(chat, 12));
        assertEquals("还在吗", text(row(chat, R.id.listView, 12), R.id.mMessage));
    }
}
