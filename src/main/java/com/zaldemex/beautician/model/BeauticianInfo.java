/*
 * Builds a beautician's profile from the profile JSON in parseBeauticianInfo, the only code that
 * sets its fields, and exposes them through getters. Most fields are copied as strings.
 * StringUtils.getUrl turns the photo, grant and zipcode strings into lists,
 * BeauticianInfoCert.parseBeauticianInfoCert fills certList, and zipcodeStr is derived from
 * zipcode. Any missing key makes the whole parse throw JSONException.
 */
package com.zaldemex.beautician.model;

import android.text.TextUtils;

import com.zaldemex.beautician.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美容师资料，整体缓存
 */
public class BeauticianInfo implements Serializable {
    private String status; // 审核状态
    private String userface; // 头像
    private String nickname;
    private String gender; // 2 女
    private String mobile; // 服务手机号
    private String idcard; // 身份证号
    private String work_years; // 从业年限
    private List<String> photo = new ArrayList<>(); // 作品集
    private List<String> grant = new ArrayList<>(); // 个人证书
    private String zone; // 服务区域名称，逗号分隔
    private String city; // 服务城市
    /**
     * Not read from the JSON: it is always rebuilt from the zipcode list during parsing, and the
     * two stay consistent because nothing else writes either of them.
     */
    private String zipcodeStr; // 服务区域代码，逗号分隔
    private List<String> zipcode = new ArrayList<>(); // 服务区域代码
    private String intro; // 个人简介
    private List<BeauticianInfoCert> certList = new ArrayList<>(); // 厂家资格证
    private String service_time; // 1 已设置服务时间，2 未设置

    /**
     * 解析资料接口的 data；图片和区域代码字段为数组文本，cert 为资格证数组。缺少字段时抛出 JSONException
     */
    public static BeauticianInfo parseBeauticianInfo(JSONObject data) throws JSONException {
        BeauticianInfo info = new BeauticianInfo();
        info.status = data.getString("status");
        info.userface = data.getString("userface");
        info.nickname = data.getString("nickname");
        info.gender = data.getString("gender");
        info.mobile = data.getString("mobile");
        info.idcard = data.getString("idcard");
        info.work_years = data.getString("work_years");
        info.photo = StringUtils.getUrl(data.getString("photo"));
        info.grant = StringUtils.getUrl(data.getString("grant"));
        info.zone = data.getString("zone");
        info.city = data.getString("city");
        info.zipcode = StringUtils.getUrl(data.getString("zipcode"));
        // Joins the parsed codes with commas, so a list of A, B and C gives "A,B,C", and an empty
        // list gives an empty string.
        info.zipcodeStr = TextUtils.join(",", info.zipcode);
        info.intro = data.getString("intro");
        // getJSONArray throws if cert is missing or is not an array, so such a profile fails to
        // parse instead of yielding an empty certList.
        JSONArray cert = data.getJSONArray("cert");
        for (int i = 0; i < cert.length(); i++) {
            // Each element must be a JSON object, and any failure inside parseBeauticianInfoCert
            // aborts the whole profile parse.
            info.certList.add(BeauticianInfoCert.parseBeauticianInfoCert(cert.getJSONObject(i)));
        }
        info.service_time = data.getString("service_time");
        return info;
    }

    public String getStatus() {
        return status;
    }

    public String getUserface() {
        return userface;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getWork_years() {
        return work_years;
    }

    public List<String> getPhoto() {
        return photo;
    }

    public List<String> getGrant() {
        return grant;
    }

    public String getZone() {
        return zone;
    }

    public String getCity() {
        return city;
    }

    public String getZipcodeStr() {
        return zipcodeStr;
    }

    public List<String> getZipcode() {
        return zipcode;
    }

    public String getIntro() {
        return intro;
    }

    public List<BeauticianInfoCert> getCertList() {
        return certList;
    }

    public String getService_time() {
        return service_time;
    }
}
