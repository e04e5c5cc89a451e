/*
 * Serializable wrapper that lets a whole conversation be stored as one object; the list starts
 * empty, and the setter replaces it with the given list as is.
 */
package com.zaldemex.beautician.ui.home.customer.chart.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 与一位客户的私信记录，整体缓存
 */
public class ChartDataList implements Serializable {
    private List<ChartData> chartDataList = new ArrayList<>();

    public List<ChartData> getChartDataList() {
        return chartDataList;
    }

    public void setChartDataList(List<ChartData> chartDataList) {
        this.chartDataList = chartDataList;
    }
}
