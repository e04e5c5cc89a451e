/*
 * Serializable holder for one entry in the trade volume ranking, with name, avatar, volume, rank
 * and the self flag all kept as strings.
 */
package com.zaldemex.beautician.ui.home.income.bean;

import java.io.Serializable;

/**
 * 交易量排名中的一位
 */
public class TradeData implements Serializable {
    private String uid;
    private String username;
    private String userface;
    private String trade_num; // 交易量
    /**
     * Rank is text, so parse it before comparing; as strings, "10" sorts before "2".
     */
    private String rank;
    private String is_self; // 1 为自己

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public String getTrade_num() {
        return trade_num;
    }

    public void setTrade_num(String trade_num) {
        this.trade_num = trade_num;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    /**
     * Returns the raw string; compare it with "1" using equals to find the current user's own
     * entry.
     */
    public String getIs_self() {
        return is_self;
    }

    public void setIs_self(String is_self) {
        this.is_self = is_self;
    }
}
