/*
 * Serializable wrapper holding all service numbers, so the whole list can be cached as one object.
 */
package com.zaldemex.beautician.ui.home.beautician_info.mobile.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务手机号列表，整体缓存
 */
public class MobileNumberList implements Serializable {
    /**
     * Starts empty rather than null; the setter can replace it.
     */
    private List<MobileNumber> mobileNumberList = new ArrayList<>();

    public List<MobileNumber> getMobileNumberList() {
        return mobileNumberList;
    }

    public void setMobileNumberList(List<MobileNumber> mobileNumberList) {
        this.mobileNumberList = mobileNumberList;
    }
}
