/*
 * Holds the beautician home-screen state built from one server response, plus the uid, key and
 * service phone that the caller supplies. parseHomeUserObject fills the order counters from the
 * "data" object, then branches on the top-level "status": "2" adds advertisements and permission,
 * and "3" adds the rejection reason. The object is Serializable, so it can be stored through
 * AppContext.saveObject and read back later.
 */
package com.zaldemex.beautician.support;

import com.zaldemex.beautician.model.Advertisement;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserObject implements Serializable {

    private String uid;

    private String key;

    private String status;

    private String service_tel; // 客服热线
    private String reason; // 信息被驳回原因
    private String permission; // 服务权限

    private String commission; // 佣金
    private String myItemNum; // 我的服务数量
    private String promoteNum;
    private String recruitNum; // 招募中的业务
    private String newNum; // 即时的订单数量
    private String reserveNum; // 预约的订单数量
    private String completeNum; // 完成的订单数量
    private String cancelNum;
    private String evalNum; // 待评价的订单数量
    private String customerNum; // 我的客户数量
    private String noticeNum; // 未读的消息数量

    /**
     * Starts as an empty list, so getAdList returns a non-null list unless setAdList is given
     * null; only the status "2" path replaces it.
     */
    private List<Advertisement> adList = new ArrayList<Advertisement>();

    /**
     * Fields are set in order, so a failure partway through leaves the values read so far in
     * place. For example, a missing "reserveNum" keeps commission, myItemNum, promoteNum,
     * recruitNum and newNum, while every later counter stays null. The appContext argument is not
     * read here.
     */
    public static UserObject parseHomeUserObject(JSONObject json, String service_tel, String uid, String key, AppContext appContext) throws JSONException {

        Logger.e("美容师主页数据：" + json);
        UserObject homeUserObject = new UserObject();
        homeUserObject.setUid(uid);
        homeUserObject.setKey(key);
        homeUserObject.setService_tel(service_tel);
        try {
            // "data" is fetched before "status" is set, so a response without "data" reaches the
            // catch with status still unset.
            JSONObject data = json.getJSONObject("data");
            homeUserObject.setStatus(json.getString("status"));
            homeUserObject.setCommission(data.getString("commission"));
            homeUserObject.setMyItemNum(data.getString("myItemNum"));
            homeUserObject.setPromoteNum(data.getString("promoteNum"));
            homeUserObject.setRecruitNum(data.getString("recruitNum"));
            homeUserObject.setNewNum(data.getString("newNum"));
            homeUserObject.setReserveNum(data.getString("reserveNum"));
            homeUserObject.setCompleteNum(data.getString("completeNum"));
            homeUserObject.setCancelNum(data.getString("cancelNum"));
            homeUserObject.setEvalNum(data.getString("evalNum"));
            homeUserObject.setCustomerNum(data.getString("customerNum"));
            homeUserObject.setNoticeNum(data.getString("noticeNum"));

            // Status "2" is the only case that reads ads and permission. The ads are collected
            // into a local list and assigned only after every element parses, so one bad entry
            // leaves the default empty list in place.
            if (json.getString("status").equals("2")) {
                JSONArray ad = data.getJSONArray("ad");
                List<Advertisement> adList = new ArrayList<Advertisement>();
                if (ad != null && ad.length() > 0) {
                    for (int i = 0; i < ad.length(); i++) {
                        adList.add(Advertisement.parseAdvertisement(ad.getJSONObject(i)));
                    }
                }
                homeUserObject.setAdList(adList);
                homeUserObject.setPermission(data.getString("permission"));
            }
            // Status "3" is the only case that reads "reason"; for every other status it stays
            // null.
            if (json.getString("status").equals("3")) {
                homeUserObject.setReason(data.getString("reason"));
            }

        } catch (Exception e) {
            // Re-reads status so the caller can still branch on it after a partial parse. If
            // "status" itself is missing, this throws a JSONException out of the method.
            homeUserObject.setStatus(json.getString("status"));
        }

        return homeUserObject;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getMyItemNum() {
        return myItemNum;
    }

    public void setMyItemNum(String myItemNum) {
        this.myItemNum = myItemNum;
    }

    public String getPromoteNum() {
        return promoteNum;
    }

    public void setPromoteNum(String promoteNum) {
        this.promoteNum = promoteNum;
    }

    public String getRecruitNum() {
        return recruitNum;
    }

    public void setRecruitNum(String recruitNum) {
        this.recruitNum = recruitNum;
    }

    public String getNewNum() {
        return newNum;
    }

    public void setNewNum(String newNum) {
        this.newNum = newNum;
    }

    public String getReserveNum() {
        return reserveNum;
    }

    public void setReserveNum(String reserveNum) {
        this.reserveNum = reserveNum;
    }

    public String getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(String completeNum) {
        this.completeNum = completeNum;
    }

    public String getCancelNum() {
        return cancelNum;
    }

    public void setCancelNum(String cancelNum) {
        this.cancelNum = cancelNum;
    }

    public String getEvalNum() {
        return evalNum;
    }

    public void setEvalNum(String evalNum) {
        this.evalNum = evalNum;
    }

    public String getCustomerNum() {
        return customerNum;
    }

    public void setCustomerNum(String customerNum) {
        this.customerNum = customerNum;
    }

    public String getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(String noticeNum) {
        this.noticeNum = noticeNum;
    }

    public List<Advertisement> getAdList() {
        return adList;
    }

    public void setAdList(List<Advertisement> adList) {
        this.adList = adList;
    }

    public String getService_tel() {
        return service_tel;
    }

    public void setService_tel(String service_tel) {
        this.service_tel = service_tel;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

}
