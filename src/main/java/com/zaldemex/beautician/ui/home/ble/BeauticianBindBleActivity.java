/*
 * Finds the Bluetooth LE device whose advertised name contains the model from the launch Intent,
 * then binds it by posting to the device-bind endpoint. After the views are bound, init_ble checks
 * LE support and the adapter, asks the user to turn Bluetooth on if it is off, and otherwise
 * starts a scan with a ten-second timeout posted on mHandler. The first matching device stops the
 * scan and writes its address into uuid and mBleAddress, which enables Bind. Bind posts the client
 * identity, deviceId, uid, key and uuid. onFinish then turns errorCode into a toast, finish() or
 * the inherited showErrorMsg.
 */
package com.zaldemex.beautician.ui.home.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.service.BluetoothLeService;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_bind_ble)
public class BeauticianBindBleActivity extends BaseStatusBarActivity {

    @ViewById
    TextView mTitle, mBleModel, mBleAddress;
    @ViewById
    Button mBindBtn;
    @ViewById
    ImageView mBack;
    /**
     * Standard 16-bit Bluetooth base UUID form; not used.
     */
    public static String HEART_RATE_MEASUREMENT = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static String EXTRAS_DEVICE_RSSI = "RSSI";

    /**
     * Request code for the system prompt to enable Bluetooth, matched in onActivityResult.
     */
    public static final int REQUEST_ENABLE_BT = 1;
    // 蓝牙
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Created in onCreate, before init runs, because scanLeDevice posts the timeout on it and
     * onDestroy clears it.
     */
    private Handler mHandler;
    // Stops scanning after 10 seconds.
    private static final long SCAN_PERIOD = 10000;
    /**
     * deviceId and model come from the launch Intent; model is the text a scanned device name must
     * contain, and uuid receives the matched device's MAC address.
     */
    protected String deviceId = "";
    protected String model = "";
    protected String uuid = "";

    /**
     * Set when a scan should run; cleared when LE is missing or the enable prompt is cancelled.
     */
    private boolean scan_flag = false;
    private Boolean mIsBle = false;

    private BluetoothLeService mBluetoothLeService;

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getStringExtra("deviceId");
        model = getIntent().getStringExtra("model");
        mHandler = new Handler();
    }

    @AfterViews
    protected void init() {
        mTitle.setText("绑定设备");
        mBack.setOnClickListener(onClickBack);
        mBindBtn.setOnClickListener(onClickBind);
        mBleModel.setText(model);
        // Bind stays disabled here unless the address label already has text; it is checked again
        // when a device is found.
        updateButton();
        init_ble();
    }

    @SuppressLint("NewApi")
    private void init_ble() {
        // The progress bar is shown first, and each branch that ends without scanning hides it
        // again.
        showProgressBar(true, "正在扫描设备");
        // 检测当前手机是否支持ble蓝牙
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showProgressBar(false);
            showBottomToast("您的设备不支持BLE");

            mIsBle = false;
            scan_flag = false;
        } else {
            mIsBle = true;
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            // 检查设备上是否支持蓝牙
            if (mBluetoothAdapter == null) {
                // With a null adapter both later branches are skipped, so after this toast no scan
                // starts.
                showProgressBar(false);
                showBottomToast("您的设备不支持BLE");
            }
            // Scans only if the adapter exists and is on; an adapter that is off asks the user to
            // enable Bluetooth.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (!mBluetoothAdapter.isEnabled()) {
                    scan_flag = false;
                    showProgressBar(false);
                } else {
                    scan_flag = true;
                }
                if (scan_flag) {
                    scanLeDevice(scan_flag);
                }
            } else if (mBluetoothAdapter != null) {
                // The prompt's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                showProgressBar(false);
            }
        }
    }

    /**
     * 打开蓝牙返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                showBottomToast("蓝牙已经开启");
                scan_flag = true;
                // Running init_ble again repeats the feature and adapter checks; with the adapter
                // now on, it reaches scanLeDevice.
                init_ble();
            } else if (resultCode == RESULT_CANCELED) {
                scan_flag = false;
            }
        }
    }

    @SuppressLint("NewApi")
    private void scanLeDevice(final boolean enable) {
        // With enable false the method only hides the progress bar and stops no scan.
        if (enable) {
            // 10秒后停止扫描
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mDevice is set only by the scan callback on a match, which has already
                    // stopped the scan, so this timeout acts only when nothing matched within ten
                    // seconds.
                    if (mDevice == null) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        showProgressBar(false);
                        showBottomToast("未搜索到设备");
                    }
                }
            }, SCAN_PERIOD);
            showProgressBar(true, "正在扫描设备");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            showProgressBar(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开页面时停止扫描和10秒的计时
        mHandler.removeCallbacksAndMessages(null);
        // Passing null above removes every pending runnable, including the scan timeout; the
        // adapter is null when LE is unsupported, hence the check.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private BluetoothDevice mDevice;
    /**
     * The matching work is posted with runOnUiThread because it updates views and the progress
     * bar.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Logger.e("Adapter", "deviceName:---" + device.getName());
            Logger.e("Adapter", "deviceAddress:---" + device.getAddress());
            BeauticianBindBleActivity.this.runOnUiThread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    try {
                        // A match is any device whose name contains model: with model "K1", both
                        // "K1" and "K1-Pro" match. A device with no name returns null here, which
                        // throws inside the try and is skipped.
                        if (device.getName().indexOf(model) >= 0) {
                            mDevice = device;
                            
                            // The MAC address is both sent as the uuid parameter and shown in
                            // mBleAddress.
                            uuid = mDevice.getAddress();

                            mBleAddress.setText(uuid);
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            showProgressBar(false);
                            // Runs after the address text is set, so Bind becomes enabled.
                            updateButton();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    protected View.OnClickListener onClickBind = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startBind();
        }
    };

    private void startBind() {
        // A new client is built for each bind; the callbacks write jsonObject, errorCode and msg,
        // which onFinish reads.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        params.put("deviceId", deviceId);
        
        params.put("uid", uid);
        params.put("key", key);
        params.put("uuid", uuid);

        httpClient.post("https://api.beautyservice.example/v2/Device/bind", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressBar(true, "正在绑定");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("设置美容师服务时间的数据：" + new String(responseBody));
                try {
                    // A nonzero error code also reads msg, and a body that fails to parse as JSON
                    // sets errorCode to -1.
                    jsonObject = new JSONObject(new String(responseBody));
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = -1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is marked with code 1, which onFinish reports as a connection
                // failure.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                // Runs after either callback: code 1 shows the connection-failure string, 0
                // confirms and closes the screen, and any other value, such as -1 from bad JSON,
                // goes to showErrorMsg with the parsed object.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("绑定成功");
                    finish();
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }
    
    /**
     * Bind is enabled exactly when mBleAddress has text, which the scan callback supplies on a
     * match.
     */
    private void updateButton(){
        if(StringUtils.isEmpty(mBleAddress.getText().toString())){
            mBindBtn.setEnabled(false);
        }else{
            mBindBtn.setEnabled(true);
        }
    }
}
