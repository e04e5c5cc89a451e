// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapView): a view that holds a map and draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The SDK's lifecycle calls: the stand-in holds no map resources to pause or free.
    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }
}
