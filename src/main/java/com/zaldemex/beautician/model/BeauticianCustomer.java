/*
 * Mutable record for one customer row and the latest private message, filled field by field
 * through setters. Every value, including the time and the unread count, is stored as a string and
 * never parsed here.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

/**
 * 客户列表中的一位客户及与其最后一条私信
 */
public class BeauticianCustomer implements Serializable {
    /**
     * listid has a setter but no getter, so it cannot be read back through this class.
     */
    private String listid;
    private String uid;
    private String face; // 头像
    private String username;
    private String time; // 最后聊天时间（秒级时间戳）
    private String content; // 最后一条消息
    /**
     * Being a string, the count must be converted by the caller before any arithmetic, and nothing
     * here guarantees that it is numeric.
     */
    private String unReader; // 未读消息数

    public void setListid(String listid) {
        this.listid = listid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUnReader() {
        return unReader;
    }

    public void setUnReader(String unReader) {
        this.unReader = unReader;
    }
}
