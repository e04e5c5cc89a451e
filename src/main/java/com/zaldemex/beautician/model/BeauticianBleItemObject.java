/*
 * Plain mutable holder for one device entry: a device id, its model and the address of the bound
 * device, all set through setters with no checks.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

/**
 * 美容师绑定的一台设备；uuid 为空表示尚未绑定
 */
public class BeauticianBleItemObject implements Serializable {
    private String deviceId;
    private String model; // 设备型号
    private String uuid; // 绑定设备的地址

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
