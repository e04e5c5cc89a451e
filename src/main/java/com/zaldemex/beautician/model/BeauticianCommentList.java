/*
 * Wraps a list of BeauticianComment so the whole list serializes as one object. The list starts
 * empty, not null, but setBeauticianCommentList stores whatever reference it is given.
 */
package com.zaldemex.beautician.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表，整体缓存
 */
public class BeauticianCommentList implements Serializable {
    private List<BeauticianComment> beauticianCommentList = new ArrayList<>();

    public List<BeauticianComment> getBeauticianCommentList() {
        return beauticianCommentList;
    }

    public void setBeauticianCommentList(List<BeauticianComment> beauticianCommentList) {
        this.beauticianCommentList = beauticianCommentList;
    }
}
