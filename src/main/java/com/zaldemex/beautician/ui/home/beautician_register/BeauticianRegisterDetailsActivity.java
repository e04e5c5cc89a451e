/*
 * Shows the beautician registration details page. Its single button opens the registration landing
 * activity.
 */
package com.zaldemex.beautician.ui.home.beautician_register;

import android.content.Intent;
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

@EActivity(R.layout.ui_beautician_register_details)
public class BeauticianRegisterDetailsActivity extends BaseStatusBarActivity{
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    Button mBtn;
    @AfterViews
    protected void init(){
        mBack.setOnClickListener(onClickBack);
        mTitle.setText("注册美疗师");
        mBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startNewActivity(new Intent(BaseActivity.activity, BeauticianRegisterActivity_.class));
                // Finishing right after the launch removes this page from the back stack, so going
                // back from the landing page does not return here.
                finish();
            }
        });
    }
}
