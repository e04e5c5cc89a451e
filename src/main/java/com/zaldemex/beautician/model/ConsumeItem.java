/*
 * Mutable holder for one line of a consumables order: a name, a description and a quantity kept as
 * text, so callers must parse num before counting with it.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

/**
 * 耗材订单中的一项耗材
 */
public class ConsumeItem implements Serializable {
    private String name;
    private String desc;
    private String num; // 数量

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
