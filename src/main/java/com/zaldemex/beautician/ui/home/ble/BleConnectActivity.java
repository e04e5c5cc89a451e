/*
 * Drives one in-progress service order. onCreate loads the saved order and the first bound device
 * address, and init fills the views, restores the elapsed counts and starts the BLE service. Two
 * count-up timers run in sequence: the service timer's callback switches to the give timer once
 * the order's duration is reached, and the give timer's callback marks the order finished at its
 * stop time. mIsGiveTime selects which timer the start button pauses or resumes. onPause writes
 * the counts back into the stored order, or removes it when finished, so the next visit resumes
 * where this one stopped.
 */
package com.zaldemex.beautician.ui.home.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianBleItemObject;
import com.zaldemex.beautician.model.BeauticianBleList;
import com.zaldemex.beautician.model.ServiceData;
import com.zaldemex.beautician.service.BluetoothLeService;
import com.zaldemex.beautician.service.CountUpTimerGiveService;
import com.zaldemex.beautician.service.CountUpTimerService;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.home.ble.countupgivetimer.CountUpGiveTimerListener;
import com.zaldemex.beautician.ui.home.ble.countuptimer.CountUpTimerListener;
import com.zaldemex.beautician.ui.home.ble.countuptimer.CountUpTimerUtil;
import com.zaldemex.beautician.util.StringUtils;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 服务详情：连接已绑定的设备，服务计时到订单的服务时长后，接着计赠送时间
 */
@EActivity(R.layout.ui_beautician_ble_connect)
public class BleConnectActivity extends BaseStatusBarActivity {
    /**
     * Bound by AndroidAnnotations from the layout, so these are null in onCreate and usable from
     * init onward.
     */
    @ViewById
    ImageView mBack, mItemImg;
    @ViewById
    TextView mTitle, mItemTitle, mItemDesc, mTotalPrice, mOrderno, mBeautyName, mBleState, mServiceTime, mGiveTime;
    @ViewById
    Button mStartBtn;

    /**
     * Null when no order was stored; init then finishes, and onPause returns early so nothing is
     * saved.
     */
    private ServiceData serviceData;
    /**
     * Stays empty when no bound device has a uuid; init then shows the unbound state and never
     * starts the BLE service.
     */
    private String mDeviceAddress = "";
    private long mDuration = 0;// 服务时长（毫秒）
    private long mServiceTimeCount = 0;// 已服务的时间（毫秒）
    private long mGiveTimeCount = 0;// 已用的赠送时间（毫秒）
    /**
     * Chooses which timer getTimerStatus, pauseTimer and the start button act on; once true it is
     * never reset in this class.
     */
    private boolean mIsGiveTime = false;// 服务时长已满，正在计赠送时间
    /**
     * Set once give time reaches stopTime; it makes onPause delete the stored order instead of
     * saving counts.
     */
    private boolean mIsFinished = false;
    private CountUpTimerService countUpTimerService;
    private CountUpTimerGiveService countUpTimerGiveService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 扫码后推送来的订单
        serviceData = (ServiceData) appContext.readObject(Constants.getServiceData(uid));
        // 已绑定的设备：uuid 是设备的地址
        BeauticianBleList beauticianBleList = (BeauticianBleList) appContext.readObject(Constants.getUserBle(uid));
        // Takes the first bound device whose uuid is non-empty and ignores any later ones; a
        // missing list leaves the address empty.
        if (beauticianBleList != null) {
            for (BeauticianBleItemObject item : beauticianBleList.getBeauticianBleItemObjectList()) {
                if (!StringUtils.isEmpty(item.getUuid())) {
                    mDeviceAddress = item.getUuid();
                    break;
                }
            }
        }
    }

    @AfterViews
    protected void init() {
        mTitle.setText("服务详情");
        mBack.setOnClickListener(onClickBack);
        if (serviceData == null) {
            showBottomToast("没有待服务的订单");
            finish();
            // finish() does not end this method, so the return keeps the code below from reading
            // the null order.
            return;
        }
        mItemTitle.setText(serviceData.getItemTitle());
        mItemDesc.setText(serviceData.getItemDesc());
        mTotalPrice.setText("￥" + serviceData.getTotalPrice());
        mOrderno.setText("订单号：" + serviceData.getOrderno());
        mBeautyName.setText("美容院：" + serviceData.getBeautyName());
        if (serviceData.getItemImg().size() > 0) {
            iconMidfromNetwork(mItemImg, serviceData.getItemImg().get(0));
        }

        // service_duration 是分钟数
        mDuration = Long.parseLong(serviceData.getService_duration()) * 60 * 1000;
        mServiceTimeCount = serviceData.getServiceTime();
        mGiveTimeCount = serviceData.getService_give_time();
        // Enters the give stage if the stored flag says so or the saved service count already
        // reached the duration; Boolean.TRUE.equals reads a null flag as false.
        mIsGiveTime = Boolean.TRUE.equals(serviceData.getIsGiveTime()) || mServiceTimeCount >= mDuration;
        // Both timers are seeded with the saved counts, so counting continues from the last save
        // rather than from zero.
        countUpTimerService = CountUpTimerService.getInstance(countUpTimerListener, mServiceTimeCount, mDuration);
        countUpTimerGiveService = CountUpTimerGiveService.getInstance(countUpGiveTimerListener,
                mGiveTimeCount, serviceData.getStopTime());
        // Any saved progress shows the resume label instead of the start label.
        mStartBtn.setText(mServiceTimeCount > 0 || mIsGiveTime ? "继续服务" : "开始服务");
        mStartBtn.setOnClickListener(onClickStart);
        showTime();

        if (StringUtils.isEmpty(mDeviceAddress)) {
            mBleState.setText("未绑定设备");
        } else {
            mBleState.setText("正在连接设备");
            IntentFilter intentFilter = new IntentFilter(BluetoothLeService.ACTION_GATT_CONNECTED);
            intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
            // The receiver is registered only in this branch, and before the service starts, so
            // the first connection broadcast finds it in place.
            LocalBroadcastManager.getInstance(this).registerReceiver(mGattUpdateReceiver, intentFilter);
            Intent mIntent = new Intent(this, BluetoothLeService.class);
            mIntent.putExtra(BluetoothLeService.EXTRA_ADDRESS, mDeviceAddress);
            startService(mIntent);
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two GATT actions are registered, so anything other than connected is shown
            // as disconnected.
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(intent.getAction())) {
                mBleState.setText("设备已连接");
            } else {
                mBleState.setText("设备未连接");
            }
        }
    };

    // 计时器在自己的线程上回调；到达目标时长后计时器会把计数清零，所以先在回调里取出计数
    private CountUpTimerListener countUpTimerListener = new CountUpTimerListener() {
        @Override
        public void onChange() {
            final long time = countUpTimerService.getCountingTime();
            // The callback runs off the main thread, so the state change and the view updates are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mServiceTimeCount = time;
                    // Reaching the order duration moves to the give stage and starts the give
                    // timer.
                    if (time >= mDuration) {
                        // 服务时长已满，开始计赠送时间
                        mIsGiveTime = true;
                        countUpTimerGiveService.startCountUp();
                    }
                    showTime();
                }
            });
        }
    };

    private CountUpGiveTimerListener countUpGiveTimerListener = new CountUpGiveTimerListener() {
        @Override
        public void onChange() {
            final long time = countUpTimerGiveService.getCountingTime();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGiveTimeCount = time;
                    // Give time at or past stopTime ends the order, and the button is disabled so
                    // neither timer can be started again.
                    if (time >= serviceData.getStopTime()) {
                        mIsFinished = true;
                        mStartBtn.setEnabled(false);
                        mStartBtn.setText("服务已完成");
                    }
                    showTime();
                }
            });
        }
    };

    /**
     * 当前计时器的状态：服务时长已满时是赠送时间的计时器（两者状态值相同）
     */
    private int getTimerStatus() {
        return mIsGiveTime ? countUpTimerGiveService.getTimerStatus() : countUpTimerService.getTimerStatus();
    }

    private void pauseTimer() {
        // Pauses only the timer of the current stage and leaves the other as it is.
        if (mIsGiveTime) {
            countUpTimerGiveService.pauseCountUp();
        } else {
            countUpTimerService.pauseCountUp();
        }
    }

    protected View.OnClickListener onClickStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts as a toggle: a running timer is paused; otherwise the current stage's timer is
            // started or resumed.
            if (getTimerStatus() == CountUpTimerUtil.START) {
                pauseTimer();
                mStartBtn.setText("继续服务");
            } else if (mIsGiveTime) {
                countUpTimerGiveService.startCountUp();
                mStartBtn.setText("暂停服务");
            } else {
                countUpTimerService.startCountUp();
                mStartBtn.setText("暂停服务");
            }
        }
    };

    private void showTime() {
        // Reads serviceData, so it is only reached after init has confirmed that an order exists.
        mServiceTime.setText(formatTime(mServiceTimeCount) + " / " + formatTime(mDuration));
        mGiveTime.setText("赠送时间：" + formatTime(mGiveTimeCount) + " / " + formatTime(serviceData.getStopTime()));
    }

    private String formatTime(long time) {
        // Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms is 3725
        // s, which prints as 01:02:05. Hours do not wrap, so 100 hours prints as 100.
        long second = time / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
    }

    /**
     * 离开时保存计时，下次进入接着计；服务完成后删除订单。stopTime 是赠送时间的总长，不会变
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (serviceData == null) {
            return;
        }
        // Pauses only when the activity is closing; going to the background leaves the timer
        // running.
        if (isFinishing() && getTimerStatus() == CountUpTimerUtil.START) {
            pauseTimer();
        }
        // A finished order is removed from storage; otherwise the current counts and stage are
        // saved on every pause.
        if (mIsFinished) {
            appContext.cleanCookie(Constants.getServiceData(uid));
        } else {
            serviceData.setServiceTime(mServiceTimeCount);
            serviceData.setIsGiveTime(mIsGiveTime);
            serviceData.setService_give_time(mGiveTimeCount);
            appContext.saveObject(serviceData, Constants.getServiceData(uid));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattUpdateReceiver);
        // Stops the BLE service that init started for the bound device.
        stopService(new Intent(this, BluetoothLeService.class));
        super.onDestroy();
    }
}
