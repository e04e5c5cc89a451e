/*
 * Serializable holder for one private message. It pairs the server fields (content, sender, role,
 * type, time and size) with two client-side delivery flags. All server values are strings, so type
 * codes and sizes are compared or parsed as text. The flags use getIsX names instead of the usual
 * isX form.
 */
package com.zaldemex.beautician.ui.home.customer.chart.bean;

import java.io.Serializable;

/**
 * 一条私信
 */
public class ChartData implements Serializable {
    private String content; // 文字或图片地址
    private String nickname;
    private String face;
    private String time; // 秒级时间戳
    private String uid; // 发送者
    private String role;
    private String type; // 1 文字，2 图片
    /**
     * Width and height are strings like the other fields, so callers must parse them before using
     * them as dimensions.
     */
    private String width;
    private String height;
    /**
     * These flags are not transient, so they are written along with the message whenever it is
     * serialized.
     */
    private boolean isSending; // 正在发送
    private boolean isSendFail; // 发送失败

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public boolean getIsSending() {
        return isSending;
    }

    public void setIsSending(boolean isSending) {
        this.isSending = isSending;
    }

    public boolean getIsSendFail() {
        return isSendFail;
    }

    public void setIsSendFail(boolean isSendFail) {
        this.isSendFail = isSendFail;
    }
}
