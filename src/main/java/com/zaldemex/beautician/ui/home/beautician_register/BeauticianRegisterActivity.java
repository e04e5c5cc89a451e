/*
 * Shows the opening page of beautician registration. Once the views are bound it sets the title,
 * shows the more icon and wires three buttons: Submit opens the basic-information form,
 * look-details opens the registration details page, and back uses the inherited onClickBack
 * handler.
 */
package com.zaldemex.beautician.ui.home.beautician_register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ui_beautician_register)
public class BeauticianRegisterActivity extends BaseStatusBarActivity{

    @ViewById
    ImageView mBack,mMore;
    @ViewById
    TextView mTitle,mLookDetails;
    @ViewById
    Button mSubmit;
    /**
     * Reassigned in every onCreate, so it refers to the most recently created instance.
     */
    public static BeauticianRegisterActivity instance=null; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        instance= this;
    }
    @AfterViews
    protected void init(){
        mTitle.setText(getString(R.string.beautician_register_profile_info));
        mMore.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(onClickBack);
        mLookDetails.setOnClickListener(onClickLookDetails);
        mSubmit.setOnClickListener(onClickSubmit);
    }
    protected View.OnClickListener onClickSubmit =new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            //创建基本信息的页面
            startNewActivity(new Intent(BaseActivity.activity, BeauticianRegisterBasicInformationActivity_.class));
        }
    };
    
    protected View.OnClickListener onClickLookDetails =new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The trailing-underscore class is the subclass generated by AndroidAnnotations, which
            // inflates the layout, so it is the one that must be launched.
            startNewActivity(new Intent(BaseActivity.activity, BeauticianRegisterDetailsActivity_.class));
        }
    };
}
