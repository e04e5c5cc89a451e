/*
 * One service slot to submit: a full year-month-day date and a slot number from 1 to 4, both
 * unchecked strings.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

/**
 * 提交的一个服务时段
 */
public class ServiceTimeModify implements Serializable {
    private String day; // 年-月-日
    private String type; // 时段 1-4

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
