/*
 * Shows one beauty venue on a Baidu map. onCreate reads the venue name, address and coordinates
 * from the launching intent into fields. The @AfterViews init then fills the header texts and
 * drops a single marker at that point, centring the map on it. The lifecycle overrides pass
 * resume, pause and destroy on to the MapView.
 */
package com.zaldemex.beautician.ui.home.reservation_info;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 技师端-预约管理-预约列表item中定位服务点
 */
@EActivity(R.layout.ui_baidu_map)
public class BaiDuMapActivity extends BaseStatusBarActivity {

    @ViewById ImageView mBack;
    @ViewById TextView mTitle;
    @ViewById MapView mapView;
    @ViewById TextView mBeautyName;
    @ViewById TextView mBeautyAddress;

    private double latitude;
    private double longitude;
    //美容机构的名称
    private String name;
    //美容机构的地址
    private String address;
    private BaiduMap mBaiduMap = null;

    /**
     * 读取传入的机构名称、地址和经纬度
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        // The intent must carry longitude and latitude as numeric strings, because
        // Double.parseDouble throws on a missing or non-numeric value and the activity cannot
        // start without them.
        longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
        latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
    }

    @AfterViews
    protected void init(){
        mBack.setOnClickListener(onClickBack);
        mTitle.setText("位置详情");
        mBeautyName.setText(name);
        mBeautyAddress.setText(address);
        //获取地图控件引用
        mBaiduMap = mapView.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Clearing first removes any overlays already on the map, so the venue marker added below
        // is the only one shown.
        mBaiduMap.clear();
        // LatLng takes latitude first, so the fields go in that order rather than as x, y.
        LatLng llA = new LatLng(latitude,longitude);
//        标记
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.adapter_area_selection_current_location_bg);
//        绘制
        OverlayOptions oa = new MarkerOptions().position(llA).icon(bitmap);
        // Moves the map centre to the venue point, so the marker added next is in view.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(llA));
//        添加覆盖物
        mBaiduMap.addOverlay(oa);
    }

    // 地图控件跟随界面的生命周期，离开时释放地图资源
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
