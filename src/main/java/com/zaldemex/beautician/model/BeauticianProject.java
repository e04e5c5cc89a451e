/*
 * Mutable holder for one serviceable project, filled through setters. Apart from apply_num every
 * value is a string, and img is a list of image addresses that starts empty.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 可服务的项目；apply_num 为本地选择的申请数量
 */
public class BeauticianProject implements Serializable {
    private String id;
    private String item_id; // 项目id
    private List<String> img = new ArrayList<>(); // 项目图片
    private String title;
    private String intro;
    /**
     * price and favorable are both kept as text, so any sum or difference needs the caller to
     * parse them first.
     */
    private String price;
    private String use_num;
    private String cate;
    /**
     * Defaults to 0 until setApply_num is called, and nothing here bounds it, so negative or very
     * large counts are stored as given.
     */
    private int apply_num; // 申请数量
    private String favorable; // 优惠金额

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public List<String> getImg() {
        return img;
    }

    /**
     * Stores the reference as given, so passing null makes getImg return null.
     */
    public void setImg(List<String> img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUse_num() {
        return use_num;
    }

    public void setUse_num(String use_num) {
        this.use_num = use_num;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public int getApply_num() {
        return apply_num;
    }

    public void setApply_num(int apply_num) {
        this.apply_num = apply_num;
    }

    public String getFavorable() {
        return favorable;
    }

    public void setFavorable(String favorable) {
        this.favorable = favorable;
    }
}
