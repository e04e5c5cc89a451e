/*
 * Mutable holder for one promotion: its id, the promoted item's id and title, a description, the
 * discount amount and the promotion status, all kept as strings.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

/**
 * 一条推广；status 取自服务器的 is_promote，1 为推广中
 */
public class Promote implements Serializable {
    private String id;
    /**
     * item_id can be written but not read through this class, since it has no getter.
     */
    private String item_id;
    private String item_title;
    private String promote_desc;
    /**
     * Kept as text, so a caller that adds or compares amounts must parse it first.
     */
    private String favorable; // 优惠金额
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_title() {
        return item_title;
    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
    }

    public String getPromote_desc() {
        return promote_desc;
    }

    public void setPromote_desc(String promote_desc) {
        this.promote_desc = promote_desc;
    }

    public String getFavorable() {
        return favorable;
    }

    public void setFavorable(String favorable) {
        this.favorable = favorable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
