/*
 * One slot in a service schedule: a month-day date, a lock flag held as text, and a local
 * selection flag.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

/**
 * 服务时间表中的一个时段
 */
public class ServiceTime implements Serializable {
    private String isFull; // 1 已锁定，2 可选
    /**
     * Starts false. Nothing here stops a locked slot from being marked selected.
     */
    private boolean isSelected;
    private String time; // 日期（月-日）

    public String getIsFull() {
        return isFull;
    }

    public void setIsFull(String isFull) {
        this.isFull = isFull;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
