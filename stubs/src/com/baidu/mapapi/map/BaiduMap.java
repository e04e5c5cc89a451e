// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BaiduMap): keeps the type, status and overlays it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private int mapType = MAP_TYPE_NORMAL;
    private MapStatusUpdate mapStatus;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapStatus(MapStatusUpdate mapStatus) {
        this.mapStatus = mapStatus;
    }

    public MapStatusUpdate getMapStatus() {
        return mapStatus;
    }

    /**
     * Returns nothing here, while the Baidu SDK's addOverlay returns the Overlay it adds.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
    }
}
