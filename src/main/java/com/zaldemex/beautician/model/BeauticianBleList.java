/*
 * Serializable container for a list of BeauticianBleItemObject entries, which starts as an empty
 * ArrayList.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeauticianBleList implements Serializable {

    protected List<BeauticianBleItemObject> beauticianBleItemObjectList = new ArrayList<>();

    public List<BeauticianBleItemObject> getBeauticianBleItemObjectList() {
        return beauticianBleItemObjectList;
    }

    public void setBeauticianBleItemObjectList(List<BeauticianBleItemObject> beauticianBleItemObjectList) {
        // Stores the given reference as is, so a null argument makes the getter return null.
        this.beauticianBleItemObjectList = beauticianBleItemObjectList;
    }
}
