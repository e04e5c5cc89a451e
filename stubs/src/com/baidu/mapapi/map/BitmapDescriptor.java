// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptor): names the image resource of a marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
