/*
 * Holds one home-page ad banner built from a JSON object by parseAdvertisement, the only code that
 * sets its fields, since the class has no setters.
 */
package com.zaldemex.beautician.model;

import com.zaldemex.beautician.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页广告横幅
 */
public class Advertisement implements Serializable {
    private List<String> img = new ArrayList<>(); // 广告图片
    private String jump_type; // 1 应用内跳转，2 网页，3 浏览器打开
    private String jump_location; // 跳转目标

    /**
     * 解析 data.ad 数组中的一项，缺少字段时抛出 JSONException
     */
    public static Advertisement parseAdvertisement(JSONObject jsonObject) throws JSONException {
        Advertisement advertisement = new Advertisement();
        // The img value arrives as a single string and StringUtils.getUrl turns it into the list
        // of image addresses. Each getString throws on a missing key, so the caller never receives
        // a half-filled banner.
        advertisement.img = StringUtils.getUrl(jsonObject.getString("img"));
        advertisement.jump_type = jsonObject.getString("jump_type");
        advertisement.jump_location = jsonObject.getString("jump_location");
        return advertisement;
    }

    public List<String> getImg() {
        return img;
    }

    public String getJump_type() {
        return jump_type;
    }

    public String getJump_location() {
        return jump_location;
    }
}
