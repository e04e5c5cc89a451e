/*
 * Serializable province from the province XML: its name and the cities the parser appends to it.
 */
package com.zaldemex.beautician.ui.home.beautician_register.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其城市（province_data.xml）
 */
public class ProvinceModel implements Serializable {
    private String name;
    /**
     * Created empty; the parser adds cities through the getter.
     */
    private List<CityModel> cityList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }
}
