/*
 * Serializable value for one service phone number and whether it is the current one.
 */
package com.zaldemex.beautician.ui.home.beautician_info.mobile.bean;

import java.io.Serializable;

/**
 * 一个服务手机号
 */
public class MobileNumber implements Serializable {
    private boolean isSelect; // 是否为当前服务号码
    private String mobileNumber;

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
