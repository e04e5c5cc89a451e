/*
 * Loads a beautician's rating breakdown for three categories (skill, timeliness, communication)
 * from a remote endpoint and shows each category's average on a rating bar, plus five progress
 * bars with per-rating comment counts. onCreate reads the uid extra, and init hides the content
 * until data arrives. Each onResume calls onRefresh, which starts the spinner and an async GET.
 * The response handler parses into the score, count-list and total fields and sets the inherited
 * errorCode. onFinish then hides the spinner and either fills the views through setScore or
 * reports the error.
 */
package com.zaldemex.beautician.ui.home.customer_comment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美疗师用户评价详细详情界面
 */
@EActivity(R.layout.ui_beautician_comment_details)
public class BeauticianCommentDetailActivity extends RefreshBaseActivity {

    @ViewById
    ImageView mBackImg;

    /**
     * Five bars per category; setScore gives each bar the category total as its maximum, so a
     * bar's fill is that rating's share of all comments.
     */
    @ViewById
    ProgressBar mSkillProgressbar1, mSkillProgressbar2, mSkillProgressbar3, mSkillProgressbar4, mSkillProgressbar5,
            mTimeProgressbar1, mTimeProgressbar2, mTimeProgressbar3, mTimeProgressbar4, mTimeProgressbar5,
            mCommunicationProgressbar1, mCommunicationProgressbar2, mCommunicationProgressbar3, mCommunicationProgressbar4, mCommunicationProgressbar5;

    @ViewById
    RatingBar mSkillRatingBar, mTimeRatingBar, mCommunicationRatingBar;

    @ViewById
    ScrollView mScrollView;

    /**
     * Each label shows one rating's raw count followed by the comment_footer string, paired with
     * the bar of the same category and index.
     */
    @ViewById
    TextView mSkillCommentNum1, mSkillCommentNum2, mSkillCommentNum3, mSkillCommentNum4, mSkillCommentNum5,
            mTimeCommentNum1, mTimeCommentNum2, mTimeCommentNum3, mTimeCommentNum4, mTimeCommentNum5,
            mCommunicationCommentNum1, mCommunicationCommentNum2, mCommunicationCommentNum3, mCommunicationCommentNum4, mCommunicationCommentNum5;

    //美疗师的Uid
    protected String beauticianUid = "";

    //技术评论数量
    protected int totalSkillCommentNum = 0;
    //技术平均评分
    protected String skillScore = "0";
    //每一个评分对应的评论数
    protected List<Integer> commentSkillNum = new ArrayList<Integer>();

    //时效性评论数量
    protected int totalTimeCommentNum = 0;
    //时效性平均评分
    protected String timeScore = "0";
    //每一个评分对应的评论数
    protected List<Integer> commentTimeNum = new ArrayList<Integer>();

    //沟通评论数量
    protected int totalCommunicationCommentNum = 0;
    //沟通平均评分
    protected String communicationScore = "0";
    //每一个评分对应的评论数
    protected List<Integer> commentCommunicationNum = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra returns null when the extra is absent, which replaces the empty-string
        // default.
        beauticianUid = getIntent().getStringExtra("beauticianUid");
    }

    @AfterViews
    protected void init() {
        // onClickBack is inherited, since this class does not declare it.
        mBackImg.setOnClickListener(onClickBack);

        initRefreshLayout();

        // Content stays hidden until the first successful load makes it visible in onFinish. Later
        // refreshes do not hide it again, so old values remain on screen while a reload runs.
        mScrollView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after creation, so this covers the first load as well as every
        // return to the screen.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The spinner is switched off in onFinish, which the client calls after either onSuccess
        // or onFailure.
        openRefresh(true);
        upLoadData();
    }


    /**
     * 从网络中获取美疗师用户评论的评分详情数据
     */
    private void upLoadData() {
        // The request URL is the fixed endpoint with getConstant() appended; no arguments are
        // passed to format.
        String requestUrl = String.format("https://api.beauty-app.example/v2/Eval/userScore" + getConstant());
        Logger.e("获取美疗师的用户评分请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取美疗师的用户评分返回的数据：" + new String(responseBody));
                try {
                    // The parsed object is kept in a field because onFinish hands it to
                    // showErrorMsg when the server reports an error.
                    jsonObject = new JSONObject(new String(responseBody));
                    // errorCode is the single signal onFinish reads: 0 fills the views, 1 shows a
                    // connection toast, and any other value goes to showErrorMsg. A server error
                    // value of 1 therefore takes the toast path too.
                    errorCode = jsonObject.getInt("error");
                    if (errorCode != 0) {
                        msg = jsonObject.getString("msg");
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        //技术评分
                        JSONObject skill = data.getJSONObject("skill");
                        skillScore = skill.getString("score");
                        // The num string is turned into the per-rating counts. setScore later
                        // reads indices 0 to 4, so each list needs at least five entries.
                        commentSkillNum = StringUtils.getIntegerList(skill.getString("num"));
                        // The total is reset before summing because these fields survive across
                        // refreshes; without the reset, every reload would add onto the previous
                        // sum. For example, counts 1,2,3,4,10 give 20.
                        totalSkillCommentNum = 0;
                        for (int i = 0; i < commentSkillNum.size(); i++) {
                            totalSkillCommentNum += commentSkillNum.get(i);
                        }


                        //时效性评分
                        JSONObject time = data.getJSONObject("time");
                        timeScore = time.getString("score");
                        commentTimeNum = StringUtils.getIntegerList(time.getString("num"));

                        // This is reset for the same reason as the skill total, so a repeat
                        // refresh does not double the count.
                        totalTimeCommentNum = 0;
                        for (int i = 0; i < commentTimeNum.size(); i++) {
                            totalTimeCommentNum += commentTimeNum.get(i);
                        }


                        //沟通评分
                        JSONObject communication = data.getJSONObject("communication");
                        communicationScore = communication.getString("score");
                        commentCommunicationNum = StringUtils.getIntegerList(communication.getString("num"));

                        // This is reset for the same reason as the skill total before adding up
                        // the communication counts.
                        totalCommunicationCommentNum = 0;
                        for (int i = 0; i < commentCommunicationNum.size(); i++) {
                            totalCommunicationCommentNum += commentCommunicationNum.get(i);
                        }

                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    // A parse failure becomes -1, which falls through to showErrorMsg. Any fields
                    // already assigned before the failure are not shown, because setScore only
                    // runs when errorCode is 0.
                    errorCode = -1;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The value 1 marks a transport failure so that onFinish shows the
                // connection-failed toast instead of a server message.
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                openRefresh(false);

                // The branches follow the errorCode values set above. The scroll view is revealed
                // only after setScore has filled every view.
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    setScore();
                    mScrollView.setVisibility(View.VISIBLE);
                } else {
                    showErrorMsg(errorCode, jsonObject);
                }
            }
        });
    }

    /**
     * 设置评分结果
     */
    private void setScore() {
        //技术评分
        mSkillRatingBar.setRating(Float.parseFloat(skillScore));
        // With counts 1,2,3,4,10 the maximum is 20, so the fifth bar is half full and the first is
        // one twentieth. If every count is 0, the maximum and progress are both 0.
        mSkillProgressbar1.setMax(totalSkillCommentNum);
        mSkillProgressbar1.setProgress(commentSkillNum.get(0));
        mSkillCommentNum1.setText(commentSkillNum.get(0) + getString(R.string.comment_footer));

        mSkillProgressbar2.setMax(totalSkillCommentNum);
        mSkillProgressbar2.setProgress(commentSkillNum.get(1));
        mSkillCommentNum2.setText(commentSkillNum.get(1) + getString(R.string.comment_footer));

        mSkillProgressbar3.setMax(totalSkillCommentNum);
        mSkillProgressbar3.setProgress(commentSkillNum.get(2));
        mSkillCommentNum3.setText(commentSkillNum.get(2) + getString(R.string.comment_footer));

        mSkillProgressbar4.setMax(totalSkillCommentNum);
        mSkillProgressbar4.setProgress(commentSkillNum.get(3));
        mSkillCommentNum4.setText(commentSkillNum.get(3) + getString(R.string.comment_footer));

        mSkillProgressbar5.setMax(totalSkillCommentNum);
        mSkillProgressbar5.setProgress(commentSkillNum.get(4));
        mSkillCommentNum5.setText(commentSkillNum.get(4) + getString(R.string.comment_footer));


        //时效性评分
        mTimeRatingBar.setRating(Float.parseFloat(timeScore));
        // Timeliness uses the same layout as skill. Its score must parse as a float and its count
        // list must have five entries, or this method throws.
        mTimeProgressbar1.setMax(totalTimeCommentNum);
        mTimeProgressbar1.setProgress(commentTimeNum.get(0));
        mTimeCommentNum1.setText(commentTimeNum.get(0) + getString(R.string.comment_footer));

        mTimeProgressbar2.setMax(totalTimeCommentNum);
        mTimeProgressbar2.setProgress(commentTimeNum.get(1));
        mTimeCommentNum2.setText(commentTimeNum.get(1) + getString(R.string.comment_footer));

        mTimeProgressbar3.setMax(totalTimeCommentNum);
        mTimeProgressbar3.setProgress(commentTimeNum.get(2));
        mTimeCommentNum3.setText(commentTimeNum.get(2) + getString(R.string.comment_footer));

        mTimeProgressbar4.setMax(totalTimeCommentNum);
        mTimeProgressbar4.setProgress(commentTimeNum.get(3));
        mTimeCommentNum4.setText(commentTimeNum.get(3) + getString(R.string.comment_footer));

        mTimeProgressbar5.setMax(totalTimeCommentNum);
        mTimeProgressbar5.setProgress(commentTimeNum.get(4));
        mTimeCommentNum5.setText(commentTimeNum.get(4) + getString(R.string.comment_footer));


        //沟通评分
        mCommunicationRatingBar.setRating(Float.parseFloat(communicationScore));
        // Communication follows the same pattern. List index 0 maps to bar and label 1, up to
        // index 4 for bar and label 5.
        mCommunicationProgressbar1.setMax(totalCommunicationCommentNum);
        mCommunicationProgressbar1.setProgress(commentCommunicationNum.get(0));
        mCommunicationCommentNum1.setText(commentCommunicationNum.get(0) + getString(R.string.comment_footer));

        mCommunicationProgressbar2.setMax(totalCommunicationCommentNum);
        mCommunicationProgressbar2.setProgress(commentCommunicationNum.get(1));
        mCommunicationCommentNum2.setText(commentCommunicationNum.get(1) + getString(R.string.comment_footer));

        mCommunicationProgressbar3.setMax(totalCommunicationCommentNum);
        mCommunicationProgressbar3.setProgress(commentCommunicationNum.get(2));
        mCommunicationCommentNum3.setText(commentCommunicationNum.get(2) + getString(R.string.comment_footer));

        mCommunicationProgressbar4.setMax(totalCommunicationCommentNum);
        mCommunicationProgressbar4.setProgress(commentCommunicationNum.get(3));
        mCommunicationCommentNum4.setText(commentCommunicationNum.get(3) + getString(R.string.comment_footer));

        mCommunicationProgressbar5.setMax(totalCommunicationCommentNum);
        mCommunicationProgressbar5.setProgress(commentCommunicationNum.get(4));
        mCommunicationCommentNum5.setText(commentCommunicationNum.get(4) + getString(R.string.comment_footer));
    }

}
