/*
 * Mutable record of one consumables order: the order identifiers, times, shipping status and
 * courier details, plus the list of ordered ConsumeItem entries. Every scalar field is a string
 * set without validation.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 耗材订单
 */
public class Consume implements Serializable {
    private String order_id;
    private String orderno; // 订单号
    private String beautician;
    private String add_time; // 下单时间（秒级时间戳）
    /**
     * Held as text, so a check like "2".equals(getStatus()) works but a numeric comparison needs
     * parsing first. Values outside 1 to 3 are stored unchanged.
     */
    private String status; // 1 待发货，2 已发货，3 运输中
    private String logistics; // 物流公司
    private String num; // 运单号
    /**
     * Nothing here requires this field, so it stays null until setSign_time is called.
     */
    private String sign_time; // 签收时间（秒级时间戳）
    private List<ConsumeItem> consumeItemList = new ArrayList<>(); // 订单中的耗材

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getBeautician() {
        return beautician;
    }

    public void setBeautician(String beautician) {
        this.beautician = beautician;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLogistics() {
        return logistics;
    }

    public void setLogistics(String logistics) {
        this.logistics = logistics;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSign_time() {
        return sign_time;
    }

    public void setSign_time(String sign_time) {
        this.sign_time = sign_time;
    }

    public List<ConsumeItem> getConsumeItemList() {
        return consumeItemList;
    }

    /**
     * The list reference is replaced, not copied, so later changes to the caller's list show
     * through getConsumeItemList.
     */
    public void setConsumeItemList(List<ConsumeItem> consumeItemList) {
        this.consumeItemList = consumeItemList;
    }
}
