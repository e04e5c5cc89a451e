/*
 * Wraps a list of Notice so the whole list serializes as one object. The list starts empty, and
 * the setter stores the reference it is given.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表，整体缓存
 */
public class NoticeList implements Serializable {
    private List<Notice> noticeList = new ArrayList<>();

    public List<Notice> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<Notice> noticeList) {
        this.noticeList = noticeList;
    }
}
