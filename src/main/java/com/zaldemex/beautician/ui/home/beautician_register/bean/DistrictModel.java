/*
 * Serializable district from the province XML, holding its name and code.
 */
package com.zaldemex.beautician.ui.home.beautician_register.bean;

import java.io.Serializable;

/**
 * 区县（province_data.xml）
 */
public class DistrictModel implements Serializable {
    private String name;
    private String zipcode; // 区县代码

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
