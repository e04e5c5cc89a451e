/*
 * Lets the user type a phone number and returns it to the caller under the extra key
 * "mUserMobileMobile" with result code 1000, or an empty string if StringUtils.isPhoneNumber
 * rejects the text. The done button is enabled only while the text passes that check, re-evaluated
 * by the text watcher after each edit. The back arrow, the done button and the system back key all
 * finish the activity with the same kind of result.
 */
package com.zaldemex.beautician.ui.home.beautician_info.mobile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.view.LoginEditText;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 美容师添加手机号码
 */

@EActivity(R.layout.ui_beautician_add_mobile)
public class BeauticianAddMobileActivity extends BaseStatusBarActivity {
    public static final int RESULT_REQUEST_ADD_MOBILE = 1000;
    @ViewById
    TextView mTitle;
    @ViewById
    ImageView mBack;

    @ViewById
    Button mCompletedBtn;
    @ViewById
    LoginEditText mMobileNumber;
    protected String mUserMobile = "";

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.beautician_add_mobile));
        mBack.setOnClickListener(onClickBack);
        mMobileNumber.addTextChangedListener(textWatcher);
        mCompletedBtn.setOnClickListener(onClickBack);
        // Runs once at setup so the button state matches the initial text before any edit fires
        // the watcher.
        updateButton();
    }


    private void updateButton() {
        if (!StringUtils.isPhoneNumber(mMobileNumber.getText().toString())) {
            mCompletedBtn.setEnabled(false);
        } else {
            mCompletedBtn.setEnabled(true);
        }
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            updateButton();
        }
    };


    protected View.OnClickListener onClickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (StringUtils.isPhoneNumber(mMobileNumber.getText().toString())) {
                mUserMobile = mMobileNumber.getText().toString();
            } else {
                // An empty string tells the caller nothing valid was entered; the list screen adds
                // nothing for an empty value.
                mUserMobile = "";
            }

            Intent mIntent = new Intent();
            mIntent.putExtra("mUserMobileMobile", mUserMobile);
            setResult(RESULT_REQUEST_ADD_MOBILE, mIntent);
            finish();

        }
    };

    @Override
    public void onBackPressed() {
        if (StringUtils.isPhoneNumber(mMobileNumber.getText().toString())) {
            mUserMobile = mMobileNumber.getText().toString();
        } else {
            mUserMobile = "";
        }

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        Intent mIntent = new Intent();
        mIntent.putExtra("mUserMobileMobile", mUserMobile);
        setResult(RESULT_REQUEST_ADD_MOBILE, mIntent);
        super.onBackPressed();
        finish();
    }
}
