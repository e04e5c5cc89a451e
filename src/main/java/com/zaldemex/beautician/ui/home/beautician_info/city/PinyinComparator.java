/*
 * Orders CityData by the firstPY string and places entries whose firstPY is exactly "#" after all
 * others; for example "A" sorts before "B", "B" before "#", and two "#" entries compare equal.
 */
package com.zaldemex.beautician.ui.home.beautician_info.city;

import com.zaldemex.beautician.ui.home.beautician_info.city.bean.CityData;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CityData> {
    @Override
    public int compare(CityData cityData, CityData cityData2) {
        if (cityData2.getFirstPY().equals("#")) {
            return cityData.getFirstPY().equals("#") ? 0 : -1;
        } else if (cityData.getFirstPY().equals("#")) {
            return 1;
        } else {
            return cityData.getFirstPY().compareTo(cityData2.getFirstPY());
        }
    }
}
