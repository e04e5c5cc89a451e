/*
 * Subclass of AppCompatEditText with no added behaviour. It has only the constructor used when
 * inflating from a layout.
 */
package com.zaldemex.beautician.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 登录、注册等页面的输入框
 */
public class LoginEditText extends AppCompatEditText {

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
