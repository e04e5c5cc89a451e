package com.zaldemex.beautician.ui.home.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import payment.PaymentService;

/**
 * 补交保证金，增加耗材基数
 */
@EActivity(R.layout.ui_beautician_add_cardinal)
public class BeauticianAddCardinalActivity extends BaseStatusBarActivity {
    public static final int RESULT_REQUEST_ADD_CARDINAL = 1000;
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle, mMissingNum, mReduce, mNum, mAdd, mTotalPrice;
    @ViewById
    Button mPayBtn;
    private String consume_price = "0";
    private int mMissing = 0;// 超出可申请数的个数
    private int mAddNum = 1;// 补交的个数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consume_price = getIntent().getStringExtra("consume_price");
        mMissing = getIntent().getIntExtra("mCurrentSelectNum", 0)
                - Integer.parseInt(getIntent().getStringExtra("consume_remain"));
        mAddNum = Math.max(1, mMissing);
    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.beautician_project_add_apply_num));
        mBack.setOnClickListener(onClickBack);
        mMissingNum.setText(mMissing > 0 ? "申请数超出" + mMissing + "个，需补交保证金" : "请选择补交保证金的耗材个数");
        mReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddNum > 1) {
                    mAddNum--;
                    showTotal();
                }
            }
        });
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddNum++;
                showTotal();
            }
        });
        mPayBtn.setOnClickListener(onClickPay);
        showTotal();
    }

    private String getTotal() {
        return StringUtils.getPrice(mAddNum * Float.parseFloat(consume_price));
    }

    private void showTotal() {
        mNum.setText("" + mAddNum);
        mTotalPrice.setText("保证金：" + consume_price + "元 × " + mAddNum + " = " + getTotal() + "元");
    }

    protected View.OnClickListener onClickPay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isPaid = PaymentService.pay("补交" + mAddNum + "个耗材的保证金", getTotal());
            if (!isPaid) {
                showBottomToast("保证金未支付，耗材基数未增加");
            }
            Intent mIntent = new Intent();
            mIntent.putExtra("isSet", isPaid);
            mIntent.putExtra("mNum", mAddNum);
            setResult(RESULT_REQUEST_ADD_CARDINAL, mIntent);
            finish();
        }
    };
}
