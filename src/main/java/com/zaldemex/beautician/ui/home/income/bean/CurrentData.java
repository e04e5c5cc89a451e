/*
 * Serializable holder for one entry in this quarter's new-customer ranking, with every value,
 * counts and rank included, stored as a string.
 */
package com.zaldemex.beautician.ui.home.income.bean;

import java.io.Serializable;

/**
 * 本季度新客户拓展排名中的一位
 */
public class CurrentData implements Serializable {
    /**
     * Counts are text, so expand_num must be parsed before sorting or summing; compared as
     * strings, "10" sorts before "9".
     */
    private String uid;
    private String username;
    private String userface;
    private String expand_num; // 拓展人数
    private String rank;
    private String is_self;

    public String getUid() {
        return uid;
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

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public String getExpand_num() {
        return expand_num;
    }

    public void setExpand_num(String expand_num) {
        this.expand_num = expand_num;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setIs_self(String is_self) {
        this.is_self = is_self;
    }
}
