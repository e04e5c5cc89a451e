/*
 * String keys for cached files and settings, plus UI colour, fade and photo-limit values. The
 * getters build per-user keys by joining a fixed prefix to an id, so each user's data lives under
 * its own name, for example in AppContext's private object files.
 */
package com.zaldemex.beautician.support.config;

public class Constants {
    public static final String IS_FIRST_LOAD = "IS_FIRST_LOAD";
    public static final String APP_CONFIG = "config";
    public static final String USEROBJECT = "USEROBJECT";
    /* ========================最近登录用户========================= */
    public static final String RECENT_LOGIN_USER = "RECENT_LOGIN_USER";
    /**
     * Subpath passed to StorageUtils.getOwnCacheDirectory when AppContext sets up the image disk
     * cache.
     */
    public static final String IMAGE_CATCH_PATH = "zaldemex/beautician/Cache/image";
    /**
     * Trailing underscore suggests the caller appends an id, like the getters below.
     */
    public static final String HOME_INDEX = "HOME_INDEX_";
    public static final String RESERVATION_SUBMIT_BEAUTICAN = "reserve_submit_beautician";
    public static final String RESERVATION_UPDATE_BEAUTICAN = "reserve_update_beautician";
    public static final String BEAUTICIAN_USER_SURE_ORDER = "reserve_order_scan";
    public static final String CANCEL_RESERVATION = "reserve_cancel_beautician";

    /**
     * Joins with an underscore, so mobile "m1" gives "RECENT_LOGIN_USER_m1".
     */
    public static String getBeauticianFace(String mobile) {
        return RECENT_LOGIN_USER + "_" + mobile;
    }

    public static String getServiceData(String uid) {
        return "SERVICE_DATA_" + uid;
    }

    public static String getBeauticianInfoKey(String uid) {
        return "BEAUTICIAN_INFO_" + uid;
    }

    public static String getBeauticianCustomer(String uid) {
        return "BEAUTICIAN_CUSTOMER_" + uid;
    }

    public static String getNotice(String uid) {
        return "BEAUTICIAN_NOTICE_" + uid;
    }

    public static String getComment(String uid) {
        return "BEAUTICIAN_COMMENT_" + uid;
    }

    public static String getBeauticianTel(String uid) {
        return "BEAUTICIAN_INFO_TEL_" + uid;
    }

    /**
     * Argument order matters: ("a","b") gives "BEAUTICIAN_CHART_LIST_OF_a_AND_b", while ("b","a")
     * names a different key.
     */
    public static String getBeauticianCharList(String uid, String target_uid) {
        return "BEAUTICIAN_CHART_LIST_OF_" + uid + "_AND_" + target_uid;
    }

    public static String getUserBle(String uid) {
        return "BEAUTICIAN_BLE_DRIVERS_" + uid;
    }

    public static final String COLOR_1 = "#BF000000";
    public static final String COLOR_TRANSPARENT = "#00000000";

    /**
     * Opacity range and duration in milliseconds for a one-second fade from 30% to full opacity.
     */
    public static final float fromAlpha = 0.3f;
    public static final float toAlpha = 1.0f;
    public static final long durationMillis = 1000;

    public static final int MAX_PHOTO_SELECT_NUMBER = 9;
}
