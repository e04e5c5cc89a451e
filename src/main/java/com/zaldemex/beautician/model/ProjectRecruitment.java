/*
 * Mutable holder for a project open for application: its images, text, price, category and the
 * outcome of the application. Every field is set through a setter with no checks.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 招募中的项目
 */
public class ProjectRecruitment implements Serializable {
    private String id;
    private List<String> img = new ArrayList<>();
    private String title;
    private String intro;
    private String price;
    private String cate;
    private String status; // 申请状态
    /**
     * This class keeps reason and status independent, so a reason left over from an earlier
     * rejection is not cleared when status changes.
     */
    private String reason; // 申请未通过的原因

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getImg() {
        return img;
    }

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

    /**
     * cate can be written but has no getter here, so it cannot be read back through this class.
     */
    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
