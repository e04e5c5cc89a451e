/*
 * A plain pair of strings, a name and a value, forming one row of a product's parameters, set and
 * read with no checks.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;

/**
 * 产品参数（名称与值）
 */
public class ProductIntroduce implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
