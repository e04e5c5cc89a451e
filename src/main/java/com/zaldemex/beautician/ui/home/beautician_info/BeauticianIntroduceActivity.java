/*
 * Lets the user edit a personal introduction, starting from the text passed in the intro extra,
 * and posts the new text to the server. The commit button is enabled only while the box is not
 * empty. Leaving by the back arrow or the back key hands back the text the screen opened with;
 * only a successful post hands back the new text. All three paths use the result code
 * RESULT_REQUEST_INTRO rather than the standard OK code, so the caller must check for that value.
 */
package com.zaldemex.beautician.ui.home.beautician_info;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_introduce)
public class BeauticianIntroduceActivity extends BaseStatusBarActivity {

    @ViewById
    TextView mTitle;
    @ViewById
    EditText mEdit;
    @ViewById
    Button mCommitBtn;
    @ViewById
    ImageView mBack;

    /**
     * intro holds the text being submitted; tmpIntro keeps the text received at start, so leaving
     * without a successful save returns it unchanged.
     */
    private String intro = "";
    private String tmpIntro = "";
    public static final int RESULT_REQUEST_INTRO = 1006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the AfterViews method, so intro is already set when init copies it
        // into the box.
        intro = getIntent().getStringExtra("intro");
        tmpIntro = intro;
    }

    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.beautician_introduce));
        mBack.setOnClickListener(onClickBack);
        mCommitBtn.setOnClickListener(onClickSubmit);
        // The watcher is added before setText, so loading the starting text already runs
        // updateButton; the direct call after it sets the state as well.
        mEdit.addTextChangedListener(textWatcher);
        mEdit.setText(intro);
        updateButton();
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            updateButton();
        }
    };

    private void updateButton() {
        if (mEdit.getText().length() == 0) {
            mCommitBtn.setEnabled(false);
        } else {
            mCommitBtn.setEnabled(true);
        }
    }

    /**
     * 返回
     */
    protected View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns the starting text, not what is in the box, so unsaved edits are dropped.
            Intent mIntent = new Intent();
            mIntent.putExtra("intro", tmpIntro);
            BeauticianIntroduceActivity.this.setResult(RESULT_REQUEST_INTRO, mIntent);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity and hands
        // the result back.
        Intent mIntent = new Intent();
        mIntent.putExtra("intro", tmpIntro);
        BeauticianIntroduceActivity.this.setResult(RESULT_REQUEST_INTRO, mIntent);
        super.onBackPressed();
        finish();
    }

    /**
     * 提交个人简介的修改
     */
    protected View.OnClickListener onClickSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Read again here, so intro holds the typed text from now on, even if the post then
            // fails.
            intro = mEdit.getText().toString();
            if (intro.isEmpty()) {
                showBottomToast("简介内容不能为空！");
            } else {
                startSubmit();
            }
        }
    };

    private void startSubmit() {
        showProgressBar(true, "正在修改个人简介...");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // http参数设置
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", "" + Global.screenRate(activity));
        // uid and key, like jsonObject, errorCode and msg below, are not declared in this class,
        // so they are inherited fields of the base activity.
        params.put("uid", uid);
        params.put("key", key);
        params.put("intro", intro);
        params.put("app_type", "3");

        asyncHttpClient.post("https://api.beauty-service.example/v2/Info/intro", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Logger.e("修改个人简介的数据：" + new String(responseBody));
                        // A reply whose error is not 0 also carries msg; unparsable JSON, like a
                        // failed request, is recorded as error code 1.
                        try {
                            jsonObject = new JSONObject(new String(responseBody));
                            errorCode = jsonObject.getInt("error");
                            if (errorCode != 0) {
                                msg = jsonObject.getString("msg");
                            }
                        } catch (JSONException e) {
                            Global.errorLog(e);
                            errorCode = 1;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        errorCode = 1;
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after onSuccess or onFailure, so errorCode is acted on
                        // here: 1 shows the connection-failure text, 0 returns the new intro and
                        // closes, and any other code shows the server's msg; a server reply with
                        // error 1 is therefore shown as a connection failure.
                        super.onFinish();
                        showProgressBar(false);
                        if (errorCode == 1) {
                            showBottomToast(getString(R.string.connect_service_fail));
                        } else if (errorCode == 0) {
                            showBottomToast("修改成功");
                            Intent mIntent = new Intent();
                            mIntent.putExtra("intro", intro);
                            BeauticianIntroduceActivity.this.setResult(RESULT_REQUEST_INTRO, mIntent);
                            finish();
                        } else {
                            showBottomToast(msg);
                        }
                    }
                });
    }

}
