/*
 * Serializable holder for a city's name, code and first-pinyin string; the list adapter and
 * comparator read the first character of the first-pinyin value for grouping and sorting, so rows
 * shown in the list need a non-empty value there.
 */
package com.zaldemex.beautician.ui.home.beautician_info.city.bean;

import java.io.Serializable;

public class CityData implements Serializable {

    // 城市名称
    private String cityName;

    // 城市首拼
    private String firstPY;

    // 城市编号
    private String cityCode;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getFirstPY() {
        return firstPY;
    }

    public void setFirstPY(String firstPY) {
        this.firstPY = firstPY;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
