/*
 * Mutable record of one system message. Every field, including the seconds timestamp and the read
 * flag, is a string set through a setter.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

/**
 * 一条系统消息
 */
public class Notice implements Serializable {
    private String noticeId;
    private String title;
    private String content;
    private String addTime; // 秒级时间戳
    /**
     * Only 1 is documented as read. The flag stays null until setIsReader is called.
     */
    private String isReader; // 1 已读

    /**
     * noticeId has a setter but no getter here.
     */
    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getIsReader() {
        return isReader;
    }

    public void setIsReader(String isReader) {
        this.isReader = isReader;
    }
}
