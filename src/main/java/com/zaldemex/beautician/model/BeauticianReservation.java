/*
 * Mutable record of one reservation order: the customer, both phone numbers, the project, the
 * reserved time, the salon with its address and coordinates, and the status fields. Every field is
 * a string set through its setter, with no parsing or checking.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

/**
 * 一条预约订单
 */
public class BeauticianReservation implements Serializable {
    private String order_id;
    /**
     * uid can only be written through this class, since it has a setter but no getter.
     */
    private String uid;
    private String username;
    private String face; // 用户头像
    private String user_mobile;
    private String beauty_mobile;
    private String item_title; // 项目名称
    /**
     * Because this is text in seconds, a caller must parse it and multiply by 1000 before passing
     * it to millisecond APIs such as java.util.Date.
     */
    private String reserve_time; // 预约时间（秒级时间戳）
    private String beauty; // 美容院
    private String beautyAddress; // 美容院地址
    /**
     * The coordinates are strings too. A caller that needs numbers must parse them, and an empty
     * or malformed value fails at that parse, not here.
     */
    private String longitude;
    private String latitude;
    /**
     * Like uid, status has a setter but no getter, so it cannot be read back through this class.
     */
    private String status;
    /**
     * Kept separately from status, so setting one never changes the other.
     */
    private String is_invite; // 邀请评价状态
    private String reason; // 取消原因

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getBeauty_mobile() {
        return beauty_mobile;
    }

    public void setBeauty_mobile(String beauty_mobile) {
        this.beauty_mobile = beauty_mobile;
    }

    public String getItem_title() {
        return item_title;
    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
    }

    public String getReserve_time() {
        return reserve_time;
    }

    public void setReserve_time(String reserve_time) {
        this.reserve_time = reserve_time;
    }

    public String getBeauty() {
        return beauty;
    }

    public void setBeauty(String beauty) {
        this.beauty = beauty;
    }

    public String getBeautyAddress() {
        return beautyAddress;
    }

    public void setBeautyAddress(String beautyAddress) {
        this.beautyAddress = beautyAddress;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_invite() {
        return is_invite;
    }

    public void setIs_invite(String is_invite) {
        this.is_invite = is_invite;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
