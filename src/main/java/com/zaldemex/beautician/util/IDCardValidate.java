/*
 * Masks an ID number for display. null gives an empty string, and strings of 8 characters or fewer
 * come back unchanged. For example, 18 characters keep the first 4 and last 4 and get 10
 * asterisks.
 */
package com.zaldemex.beautician.util;

public class IDCardValidate {

    /**
     * 身份证号显示时隐藏中间部分，只保留前4位和后4位
     */
    public static String getIdStr(String idcard) {
        if (idcard == null) {
            return "";
        }
        if (idcard.length() <= 8) {
            return idcard;
        }
        StringBuilder sb = new StringBuilder(idcard.substring(0, 4));
        for (int i = 4; i < idcard.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idcard.substring(idcard.length() - 4)).toString();
    }
}
