/*
 * Checks the device screens against Robolectric's Bluetooth shadows, covering the device list,
 * binding through an LE scan, the enable prompt, and the scan timeout. It also checks the timed
 * service session that a pushed order starts. Each test turns on the LE feature first, then opens
 * screens through AppTest's login and navigation helpers. The GATT connection, the connect service
 * and the push broadcast are driven by hand, because Robolectric does not run them by itself.
 * Session times are checked both on screen and in the ServiceData that AppContext keeps under
 * ORDER. This kept data is what lets a reopened session continue from where it stopped.
 */
package com.zaldemex.beautician.ui.home.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ServiceData;
import com.zaldemex.beautician.service.BluetoothLeService;
import com.zaldemex.beautician.service.CountUpTimerGiveService;
import com.zaldemex.beautician.service.CountUpTimerService;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.home.scan_code.BeauticianScanCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class BleTest extends AppTest {
    /**
     * Address of the portable device that the account already has bound; it appears in the first
     * list row and as the address the session connects to.
     */
    private static final String BOUND = "00:1A:7D:DA:71:13";
    /**
     * Cache key under which the pushed order's ServiceData is read and saved through AppContext.
     */
    private static final String ORDER = Constants.getServiceData("1001");

    /** The phone has Bluetooth LE: Robolectric's stand-in phone lists no such feature of its own. */
    @Before
    public void phoneWithBle() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @Test
    public void myDevicesListPortableThenSalonUnderHeadings() {
        BeauticianBleActivity_ devices = openDevices(login(APPROVED));
        // Three rows in two groups: the two portable devices come first, and only the first row of
        // each group shows its heading.
        assertEquals(3, rows(devices, R.id.listView));
        checkRow(row(devices, R.id.listView, 0), "便携式设备", "BT-MINI", BOUND, "已绑定");
        checkRow(row(devices, R.id.listView, 1), null, "BT-MINI", "", "绑定");
        checkRow(row(devices, R.id.listView, 2), "美容院专用设备", "SALON-PRO", "", "绑定");
        assertTrue(devices.findViewById(R.id.mBleBtn).isEnabled());
    }

    @Test
    public void failedReloadShowsNoListInTheHomeScreensOrder() throws Exception {
        Activity home = login(APPROVED);
        // This is called before the devices screen opens, so the screen's first load meets the
        // failing route.
        api("/__down?route=Device");
        BeauticianBleActivity_ devices = openDevices(home);
        waitFor(() -> devices.getString(R.string.connect_service_fail).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the list is left empty and the device button is turned off, instead of
        // showing stale rows.
        assertEquals(0, rows(devices, R.id.listView));
        assertFalse(devices.findViewById(R.id.mBleBtn).isEnabled());
    }

    @Test
    public void bindFindsTheDeviceByModelAndKeepsItsAddress() {
        adapter().setEnabled(true);
        BeauticianBleActivity_ devices = openDevices(login(APPROVED));
        // Row 2 is the salon model, so the bind screen receives SALON-PRO as the model to look
        // for.
        row(devices, R.id.listView, 2).findViewById(R.id.mBindBtn).performClick();
        BeauticianBindBleActivity_ bind = next(devices, BeauticianBindBleActivity_.class);
        assertEquals("SALON-PRO", text(bind, R.id.mBleModel));
        assertFalse(bind.findViewById(R.id.mBindBtn).isEnabled());

        // Exactly one LE scan must be running here, otherwise getSingleLeScanCallback fails.
        BluetoothAdapter.LeScanCallback scan = adapter().getSingleLeScanCallback();
        // The first result carries another model's name and must be ignored; only the second
        // result carries the model SALON-PRO.
        scan.onLeScan(device("BT-MINI-7", "11:22:33:44:55:66"), -60, new byte[0]);
        scan.onLeScan(device("SALON-PRO-8", "66:55:44:33:22:11"), -60, new byte[0]);
        // Scan results are handled through the main looper, so it is idled before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("66:55:44:33:22:11", text(bind, R.id.mBleAddress));
        // Finding the device ends the scan.
        assertTrue(adapter().getLeScanCallbacks().isEmpty());

        click(bind, R.id.mBindBtn);
        waitFor(bind::isFinishing);
        // The devices screen was covered by the bind screen, and resuming it triggers the reload
        // that shows the new binding.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(devices);
        waitFor(() -> "已绑定".equals(text(row(devices, R.id.listView, 2), R.id.mBindBtn)));
        assertEquals("66:55:44:33:22:11", text(row(devices, R.id.listView, 2), R.id.mBleAddress));
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnAndNoAdapterDoesNot() {
        // The adapter starts switched off, so opening the bind screen must ask to enable Bluetooth
        // and must not start a scan yet.
        BeauticianBindBleActivity_ bind = openBind().get();
        ShadowActivity.IntentForResult ask = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertTrue(adapter().getLeScanCallbacks().isEmpty());
        adapter().setEnabled(true);
        // After the user agrees and the adapter is on, the screen shows a toast and starts exactly
        // one scan.
        shadowOf(bind).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("蓝牙已经开启", ShadowToast.getTextOfLatestToast());
        assertEquals(1, adapter().getLeScanCallbacks().size());

        // With no Bluetooth support, the screen only shows a toast and never asks to enable
        // Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BeauticianBindBleActivity_ none = openBind().get();
        assertEquals("您的设备不支持BLE", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivityForResult());
    }

    @Test
    public void noDeviceInTenSecondsSaysSoAndLeavingStopsTheScan() {
        adapter().setEnabled(true);
        openBind();
        // Ten seconds without a match ends the scan with a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("未搜索到设备", ShadowToast.getTextOfLatestToast());
        assertTrue(adapter().getLeScanCallbacks().isEmpty());

        ShadowToast.reset();
        // A screen that is destroyed before its timeout must stop scanning at once and also cancel
        // its pending timeout, so no toast appears ten seconds later.
        openBind().pause().stop().destroy();
        assertTrue(adapter().getLeScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceButtonWithoutAnOrderOffersTheScan() {
        BeauticianBleActivity_ devices = openDevices(login(APPROVED));
        // No order has been pushed, so the device button opens the dialog instead of a session.
        click(devices, R.id.mBleBtn);
        assertEquals(View.VISIBLE, devices.findViewById(R.id.mDialogLayout).getVisibility());
        click(devices, R.id.mSure);
        assertEquals(View.GONE, devices.findViewById(R.id.mDialogLayout).getVisibility());
        click(devices, R.id.mBleBtn);
        click(devices, R.id.mScan);
        assertEquals(View.GONE, devices.findViewById(R.id.mDialogLayout).getVisibility());
        ShadowActivity.IntentForResult scan = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(BeauticianScanCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan screen is started for a result with RESULT_REQUEST_SCAN_CODE; the test answers
        // with that same value as the result code, together with the mIsScanCoded extra.
        assertEquals(BeauticianBleActivity.RESULT_REQUEST_SCAN_CODE, scan.requestCode);
        shadowOf(devices).receiveResult(scan.intent, BeauticianBleActivity.RESULT_REQUEST_SCAN_CODE,
                new Intent().putExtra("mIsScanCoded", true));
    }

    @Test
    public void scannedOrderSessionConnectsTimesAndKeepsItsTimes() {
        adapter().setEnabled(true);
        Activity home = login(APPROVED);
        // A 60-minute order makes the target read 01:00:00.
        pushOrder("60");
        BeauticianBleActivity_ devices = openDevices(home);
        click(devices, R.id.mBleBtn);
        BleConnectActivity_ session = next(devices, BleConnectActivity_.class);
        assertEquals("深层补水护理", text(session, R.id.mItemTitle));
        assertEquals("订单号：R20240501001", text(session, R.id.mOrderno));
        assertEquals("00:00:00 / 01:00:00", text(session, R.id.mServiceTime));

        // The session asks the connect service to connect to the bound address; the test then runs
        // the service from that intent itself.
        Intent connect = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BOUND, connect.getStringExtra("address"));
        Robolectric.buildService(BluetoothLeService.class, connect).create().startCommand(0, 1);
        ShadowBluetoothDevice bound = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BOUND));
        // Reporting a successful GATT connection is what turns the session's state text to
        // connected.
        bound.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitFor(() -> "设备已连接".equals(text(session, R.id.mBleState)));

        click(session, R.id.mStartBtn);
        assertEquals("暂停服务", text(session, R.id.mStartBtn));
        waitFor(() -> !text(session, R.id.mServiceTime).startsWith("00:00:00"));
        // Leaving and pausing the session must save the elapsed time: at least one whole second,
        // and counted as service time rather than given time.
        click(session, R.id.mBack);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(session);
        ServiceData kept = (ServiceData) AppContext.getInstance().readObject(ORDER);
        assertTrue(kept.getServiceTime() >= 1000);
        assertFalse(kept.getIsGiveTime());

        click(devices, R.id.mBleBtn);
        BleConnectActivity_ again = next(devices, BleConnectActivity_.class);
        assertEquals("继续服务", text(again, R.id.mStartBtn));
        // The reopened session shows the kept milliseconds as whole seconds; for example, 2300 ms
        // shows as 00:00:02. Because of the format, this check relies on less than a minute having
        // passed.
        assertEquals(String.format("00:00:%02d / 01:00:00", kept.getServiceTime() / 1000), text(again, R.id.mServiceTime));
    }

    @Test
    public void startingAndContinuingTheServiceAddNoSecondAtOnce() throws Exception {
        login(APPROVED);
        pushOrder("60");
        BleConnectActivity_ session = Robolectric.buildActivity(BleConnectActivity_.class).setup().get();
        // Three start-and-pause pairs followed by one more start must not add any time: 250 ms
        // later the clock still reads zero.
        for (int i = 0; i < 3; i++) {
            click(session, R.id.mStartBtn);
            click(session, R.id.mStartBtn);
        }
        click(session, R.id.mStartBtn);
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:00 / 01:00:00", text(session, R.id.mServiceTime));
        // The first second is only added once a full second of running has passed; the last click
        // pauses the timer again.
        waitFor(() -> text(session, R.id.mServiceTime).startsWith("00:00:01"));
        click(session, R.id.mStartBtn);
    }

    @Test
    public void serviceTimerStopsAtTheDurationThenTheGivenTimeEndsTheSession() {
        login(APPROVED);
        pushOrder("1");
        // A one-minute order has a 60000 ms target; the test also expects a given-time target of
        // 300000 ms.
        ServiceData order = (ServiceData) AppContext.getInstance().readObject(ORDER);
        // restored times half a second off the whole seconds below their targets
        order.setServiceTime(58500L);
        order.setService_give_time(298500L);
        AppContext.getInstance().saveObject(order, ORDER);
        BleConnectActivity_ session = Robolectric.buildActivity(BleConnectActivity_.class).setup().get();
        click(session, R.id.mStartBtn);
        waitFor(() -> "服务已完成".equals(text(session, R.id.mStartBtn)));
        assertEquals("00:01:00 / 00:01:00", text(session, R.id.mServiceTime));
        assertEquals("赠送时间：00:05:00 / 00:05:00", text(session, R.id.mGiveTime));
        // Both timers are expected to report status 0 once their targets are reached; the
        // given-time timer may get there slightly later.
        assertEquals(0, CountUpTimerService.countUpTimerService.getTimerStatus());
        waitFor(() -> CountUpTimerGiveService.countUpTimerGiveService.getTimerStatus() == 0);
        assertFalse(session.findViewById(R.id.mStartBtn).isEnabled());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(session);
        // Pausing a finished session removes the kept order from the cache.
        assertFalse(AppContext.getInstance().isReadDataCache(ORDER));
    }

    private static BeauticianBleActivity_ openDevices(Activity home) {
        click(home, R.id.mMyDevice);
        BeauticianBleActivity_ devices = next(home, BeauticianBleActivity_.class);
        // The list is read only after the swipe refresh has stopped, which is when the load has
        // finished.
        waitFor(() -> !((SwipeRefreshLayout) devices.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return devices;
    }

    /**
     * The model extra is the name the scan matches against. setup() runs the screen up to resumed,
     * which is where it checks the adapter and starts scanning.
     */
    private static ActivityController<BeauticianBindBleActivity_> openBind() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeauticianBindBleActivity_.class)
                .putExtra("deviceId", "D2001").putExtra("model", "SALON-PRO");
        return Robolectric.buildActivity(BeauticianBindBleActivity_.class, intent).setup();
    }

    private static ShadowBluetoothAdapter adapter() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter());
    }

    /**
     * Builds a device through the shadow so that a scan result can carry both a name and an
     * address.
     */
    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The push that a scanned order sends; the screens it opens are left unopened. */
    private static void pushOrder(String minutes) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.zaldemex.beautician.action.PUSH").setPackage(app.getPackageName());
        intent.putExtra("action", 10001);
        // service_duration is given in minutes and sets the session's target time. The payload is
        // sent as UTF-8 bytes of the JSON.
        intent.putExtra("payload", ("{\"mark\":\"reserve_order_scan\",\"order_id\":\"5004\",\"itemTitle\":\"深层补水护理\","
                + "\"orderno\":\"R20240501001\",\"itemDesc\":\"补水\",\"totalPrice\":\"298.00\",\"beautyUid\":\"2001\","
                + "\"beautyName\":\"李女士\",\"service_duration\":\"" + minutes + "\",\"itemImg\":\"[]\"}")
                .getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so the looper is idled before the started
        // screens are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    private static void checkRow(View row, String heading, String model, String address, String bind) {
        // A null heading means the row's heading block must be hidden.
        assertEquals(heading == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.mHeadLayout).getVisibility());
        if (heading != null) {
            assertEquals(heading, text(row, R.id.mHeadName));
        }
        assertEquals(model, text(row, R.id.mBleModel));
        assertEquals(address, text(row, R.id.mBleAddress));
        assertEquals(bind, text(row, R.id.mBindBtn));
        // The bind button is enabled only on rows that have no address yet, that is, on unbound
        // devices.
        assertEquals(address.isEmpty(), row.findViewById(R.id.mBindBtn).isEnabled());
    }

}
