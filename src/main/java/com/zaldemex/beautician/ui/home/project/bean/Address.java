/*
 * Serializable holder for one consumables delivery address. Every field, the id and the default
 * flag included, is kept as a string and read or written through plain accessors.
 */
package com.zaldemex.beautician.ui.home.project.bean;

import java.io.Serializable;

/**
 * 耗材收货地址
 */
public class Address implements Serializable {
    /**
     * addressId is text like the other fields, so compare ids with equals rather than ==.
     */
    private String addressId;
    private String userName; // 收货人
    private String code;
    private String area;
    private String address;
    private String contactWay; // 联系电话
    private String isDefault; // 1 默认地址

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactWay() {
        return contactWay;
    }

    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }

    /**
     * Returns the raw string; checking it with "1".equals(...) makes a null value read as not
     * default.
     */
    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
