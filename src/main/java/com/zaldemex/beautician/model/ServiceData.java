/*
 * Serializable record of one service order: order, item and beautician details as strings, item
 * image URLs, and long time counters. The push receiver in this document fills the order fields,
 * sets stopTime to 300000 and serviceTime to 0, and saves it through AppContext; the accessors
 * only store and return values.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceData implements Serializable {
    /**
     * In the push receiver these are filled straight from JSON strings, so totalPrice and
     * service_duration are never parsed here.
     */
    private String order_id;
    private String itemTitle;
    /**
     * Capitalised field; setOrderno assigns it without this because the parameter name differs in
     * case, and getOrderno returns it.
     */
    private String Orderno;
    private String itemDesc;
    private String totalPrice;
    private String beautyUid;
    private String beautyName;
    private String service_duration;
    private List<String> itemImg = new ArrayList<>();
    /**
     * Boxed Boolean that stays null until set, so unboxing getIsGiveTime without a null check
     * throws a NullPointerException.
     */
    private Boolean isGiveTime;
    //进入服务详情的时间
    private long serviceTime;
    //上一次停止的时间
    private long stopTime;
    //赠送时间在没有完结前每次退出的时间
    private long service_give_time;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getOrderno() {
        return Orderno;
    }

    public void setOrderno(String orderno) {
        Orderno = orderno;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getBeautyUid() {
        return beautyUid;
    }

    public void setBeautyUid(String beautyUid) {
        this.beautyUid = beautyUid;
    }

    public String getBeautyName() {
        return beautyName;
    }

    public void setBeautyName(String beautyName) {
        this.beautyName = beautyName;
    }

    public String getService_duration() {
        return service_duration;
    }

    public void setService_duration(String service_duration) {
        this.service_duration = service_duration;
    }

    public List<String> getItemImg() {
        return itemImg;
    }

    /**
     * Replaces the list reference, so a null argument replaces the initial empty list with null.
     */
    public void setItemImg(List<String> itemImg) {
        this.itemImg = itemImg;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public long getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(long serviceTime) {
        this.serviceTime = serviceTime;
    }

    public Boolean getIsGiveTime() {
        return isGiveTime;
    }

    public void setIsGiveTime(Boolean isGiveTime) {
        this.isGiveTime = isGiveTime;
    }

    public long getService_give_time() {
        return service_give_time;
    }

    public void setService_give_time(long service_give_time) {
        this.service_give_time = service_give_time;
    }
}
