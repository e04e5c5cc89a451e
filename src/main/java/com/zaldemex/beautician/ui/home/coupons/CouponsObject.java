/*
 * Holds one coupon entry as strings, one field per JSON key of the same name, filled by the
 * coupons activity. The adapter reads the display fields and the qrcode value; it does not read
 * voucherId or is_receive. Implements Serializable, so instances can be written with Java
 * serialization.
 */
package com.zaldemex.beautician.ui.home.coupons;

import java.io.Serializable;

public class CouponsObject implements Serializable {
    private String voucherId;
    /**
     * The adapter trims this value and shows it after a yuan sign.
     */
    private String denomination;
    private String moneyTxt;
    private String descTitle;
    private String descIntro;
    /**
     * Passed to ImageLoadTool to load the QR image shown in the popup.
     */
    private String qrcode;
    private String is_receive;
    /**
     * Shown only in the unusable layout.
     */
    private String receiver;
    /**
     * Shown as is, with no date parsing.
     */
    private String receiveTime;

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public String getMoneyTxt() {
        return moneyTxt;
    }

    public void setMoneyTxt(String moneyTxt) {
        this.moneyTxt = moneyTxt;
    }

    public String getDescTitle() {
        return descTitle;
    }

    public void setDescTitle(String descTitle) {
        this.descTitle = descTitle;
    }

    public String getDescIntro() {
        return descIntro;
    }

    public void setDescIntro(String descIntro) {
        this.descIntro = descIntro;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getIs_receive() {
        return is_receive;
    }

    public void setIs_receive(String is_receive) {
        this.is_receive = is_receive;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }
}
