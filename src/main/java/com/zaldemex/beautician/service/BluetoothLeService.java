/*
 * Opens a BLE GATT connection to the address passed in the start intent and reports the result
 * through local broadcasts, either connected or disconnected. Each start first closes any earlier
 * connection, so the service holds at most one BluetoothGatt, and onDestroy closes it. A failed
 * attempt is reported as a disconnect, so listeners get the same signal whether the link dropped
 * or never opened.
 */
package com.zaldemex.beautician.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 蓝牙BLE服务：按地址连接设备，以本地广播报告连接状态
 */
public class BluetoothLeService extends Service {
    public static final String EXTRA_ADDRESS = "address";
    public static final String ACTION_GATT_CONNECTED = "com.zaldemex.beautician.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.zaldemex.beautician.ACTION_GATT_DISCONNECTED";

    private BluetoothGatt mBluetoothGatt;

    // Called on a binder thread; the local broadcast is delivered on the main thread.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!connect(intent.getStringExtra(EXTRA_ADDRESS))) {
            broadcastUpdate(ACTION_GATT_DISCONNECTED);
        }
        // START_NOT_STICKY means the system will not restart the service with this address after
        // its process is killed, so the caller must start it again.
        return START_NOT_STICKY;
    }

    /**
     * 连接设备，蓝牙未开启或地址无效时返回false
     */
    private boolean connect(String address) {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        // checkBluetoothAddress accepts only the upper-case, colon-separated form such as
        // 00:11:22:AA:BB:CC. A null or lower-case address is rejected here.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // The old GATT client is closed before mBluetoothGatt is overwritten. Otherwise it would
        // stay open with no reference left to close it.
        close();
        // With autoConnect set to false, the stack tries a direct connection now instead of
        // waiting in the background for the device to appear.
        mBluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    private void broadcastUpdate(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }
}
