/*
 * Serializable page of customer results: the BeauticianCustomer list, empty by default, plus the
 * total page count, which stays 0 until set.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BeauticianCustomerList implements Serializable {

    /**
     * 用户列表
     */
    private List<BeauticianCustomer> beauticianCustomerList = new ArrayList<>();

    /**
     * 总页数
     */
    private int totalPages;

    public List<BeauticianCustomer> getBeauticianCustomerList() {
        return beauticianCustomerList;
    }

    /**
     * Keeps the passed reference, so a null argument makes the getter return null instead of an
     * empty list.
     */
    public void setBeauticianCustomerList(List<BeauticianCustomer> beauticianCustomerList) {
        this.beauticianCustomerList = beauticianCustomerList;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
