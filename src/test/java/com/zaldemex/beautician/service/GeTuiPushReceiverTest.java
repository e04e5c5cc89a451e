/*
 * Checks what the push receiver does with a message. Each call to push sends the explicit
 * broadcast the push service would send, drains the main looper so the receiver runs, and reads
 * back the activity it started. Reservation marks should open either the reservation screen on its
 * first tab or the message centre, and a scanned-order mark should store the order for the
 * logged-in account and open both the device session and home.
 */
package com.zaldemex.beautician.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.model.ServiceData;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.home.ble.BleConnectActivity_;
import com.zaldemex.beautician.ui.home.message.BeauticianMessageCenterActivity_;
import com.zaldemex.beautician.ui.home.reservation_info.BeauticianReservationInfoActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

public class GeTuiPushReceiverTest extends AppTest {

    /** Sends the broadcast the push service sends for a message, and answers the last screen it opens. */
    private static Intent push(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.zaldemex.beautician.action.PUSH").setPackage(app.getPackageName());
        intent.putExtra("action", 10001);
        // The payload travels as raw UTF-8 bytes, so the non-ASCII text in it must survive
        // decoding on the receiving side.
        intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper; without idling nothing has been received
        // yet and the next started activity would be null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void reservationMessagesOpenTheirScreens() {
        for (String mark : new String[]{"reserve_submit_beautician", "reserve_update_beautician"}) {
            Intent opened = push("{\"mark\":\"" + mark + "\"}");
            assertEquals(BeauticianReservationInfoActivity_.class.getName(), opened.getComponent().getClassName());
            assertEquals(0, opened.getIntExtra("mPosition", -1));
            // assertEquals on the whole flag word means NEW_TASK must be the only flag set;
            // Android needs it when an activity is started from a non-activity context such as a
            // receiver.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
        }
        for (String mark : new String[]{"reserve_cancel_beautician", "system_notice"}) {
            Intent opened = push("{\"mark\":\"" + mark + "\"}");
            assertEquals(BeauticianMessageCenterActivity_.class.getName(), opened.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
        }
    }

    @Test
    public void scannedOrderIsSavedAndOpensTheDeviceSession() {
        login(APPROVED);
        // itemImg is a JSON array packed inside a string with escaped slashes, so it has to be
        // decoded twice before the saved order holds the plain URL asserted below.
        Intent session = push("{\"mark\":\"reserve_order_scan\",\"order_id\":\"5004\",\"itemTitle\":\"深层补水护理\","
                + "\"orderno\":\"R20240501001\",\"itemDesc\":\"补水\",\"totalPrice\":\"298.00\",\"beautyUid\":\"2001\","
                + "\"beautyName\":\"李女士\",\"service_duration\":\"60\","
                + "\"itemImg\":\"[\\\"http:\\\\/\\\\/api.service.example\\\\/resources\\\\/item\\\\/101.png\\\"]\"}");
        assertEquals(BleConnectActivity_.class.getName(), session.getComponent().getClassName());
        // The device session is started first and home second, and started activities are read
        // back in that order.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        ServiceData order = (ServiceData) AppContext.getInstance().readObject(Constants.getServiceData("1001"));
        assertEquals("5004", order.getOrder_id());
        assertEquals("R20240501001", order.getOrderno());
        assertEquals("http://api.service.example/resources/item/101.png", order.getItemImg().get(0));
        // The saved stop time is expected to be 300000.
        assertEquals(300000L, order.getStopTime());
    }
}
