/*
 * Validates each edit by building the text it would produce. Returning null accepts the edit, and
 * returning "" rejects it.
 */
package com.zaldemex.beautician.ui.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入：只能输入数字和一个小数点，小数点后最多两位
 */
public class EditInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 删除时不限制
        if (end == start) {
            return null;
        }
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // For example, "12.3" followed by "4" becomes "12.34" and is accepted, while a further "5"
        // gives "12.345" and is rejected. A leading "." fails because a digit must come first.
        if (result.matches("\\d+(\\.\\d{0,2})?")) {
            return null;
        }
        return "";
    }
}
