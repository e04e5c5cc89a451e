/*
 * Serializable value for one service area: its display name, its code and whether it is currently
 * selected.
 */
package com.zaldemex.beautician.ui.home.beautician_info.bean;

import java.io.Serializable;

/**
 * 服务区域选择中的一个区域
 */
public class AreaData implements Serializable {
    private boolean isSelect;
    private String areaName;
    private String areaCode;

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * The code can only be set; no getter reads it back here.
     */
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
