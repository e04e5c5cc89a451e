/*
 * Serializable city from the province XML: its name, its code, and the districts the parser
 * appends to it.
 */
package com.zaldemex.beautician.ui.home.beautician_register.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市及其区县（province_data.xml）
 */
public class CityModel implements Serializable {
    private String name;
    private String zipcode; // 城市代码
    /**
     * Created empty and never replaced; the parser adds to it through the getter.
     */
    private List<DistrictModel> districtList = new ArrayList<>();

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

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }
}
