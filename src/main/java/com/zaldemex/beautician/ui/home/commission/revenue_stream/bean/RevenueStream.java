/*
 * Serializable value holder for one income or expense entry, keeping the remark, time and amount
 * as strings behind plain getters and setters.
 */
package com.zaldemex.beautician.ui.home.commission.revenue_stream.bean;

import java.io.Serializable;

/**
 * 一条收支流水
 */
public class RevenueStream implements Serializable {
    private String remark;
    private String time; // 秒级时间戳
    private String wallet; // 金额，支出以 - 开头

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }
}
