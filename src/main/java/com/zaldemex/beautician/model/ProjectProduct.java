/*
 * Mutable holder for a product used by a project: its id, its title and a list of image addresses
 * that starts empty.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目使用的产品
 */
public class ProjectProduct implements Serializable {
    private String product_id;
    private String product_title;
    private List<String> product_img = new ArrayList<>();

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_title() {
        return product_title;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public List<String> getProduct_img() {
        return product_img;
    }

    /**
     * Stores the reference as given, so passing null makes getProduct_img return null, and later
     * edits to the caller's list show through.
     */
    public void setProduct_img(List<String> product_img) {
        this.product_img = product_img;
    }
}
