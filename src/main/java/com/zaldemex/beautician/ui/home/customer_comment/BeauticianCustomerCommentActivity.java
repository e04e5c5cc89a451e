/*
 * Shows a paged list of customer evaluations for the signed-in beautician, headed by three average
 * scores. onResume calls onRefresh, which restarts at page 1, and scrolling to the end calls
 * loadMore through the footer. Both go through upLoadData: its handler parses each JSON page into
 * beauticianCommentArrayList and saves it to a per-user cache. Its onFinish reloads that cache
 * into the adapter, then updates the header and footer. The page counter p, isRefreshed, errorCode
 * and mNoMore are shared by these steps, so each request depends on them being set before it
 * starts.
 */
package com.zaldemex.beautician.ui.home.customer_comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianComment;
import com.zaldemex.beautician.model.BeauticianCommentList;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.reservation_info.BeauticianReservationInfoActivity_;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_customer_comment)
public class BeauticianCustomerCommentActivity extends RefreshBaseActivity implements FootUpdate.LoadMore {
    @ViewById
    ListView listView;
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    Button mYaoqingBtn;
    /**
     * Score views inside the list header; they are not injected but looked up in initListView
     * after the header is inflated.
     */
    TextView mSkillScore;
    TextView mPunctualityScore;
    TextView mCommunicationScore;
    @ViewById
    RelativeLayout mNoCustomerCommentLayout;
    private BeauticianCustomerCommentAdapter mBeauticianCustomerCommentAdapter;
    /**
     * Shared with the adapter, which reads its inner list on every getCount and getView, so
     * replacing that inner list and calling notifyDataSetChanged is enough to redraw the rows.
     */
    private BeauticianCommentList beauticianCommentList = new BeauticianCommentList();
    /**
     * Accumulates comments across pages; it is cleared only when a refresh's first page is parsed.
     */
    private List<BeauticianComment> beauticianCommentArrayList = new ArrayList<>();
    /**
     * Page being requested, starting at 1; loadMore raises it and upDataFooter lowers it again
     * when a request fails.
     */
    private int p = 1;
    /**
     * totalPages from the last successful response, compared with p to decide whether paging can
     * continue.
     */
    private int totalPage = 0;
    protected String skillScore= "";
    protected String timeScore = "";
    protected String communicationScore= "";
    /**
     * Order counts copied from userObject in onCreate and passed on by the invite button.
     */
    protected String newNum = "";
    protected String reserveNum = "";
    protected String completeNum = "";
    View mHeadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newNum = userObject.getNewNum();
        reserveNum = userObject.getReserveNum();
        completeNum = userObject.getCompleteNum();
    }
    @AfterViews
    protected void init() {
        mTitle.setText(getString(R.string.beautician_customer_comment));
        mBack.setOnClickListener(onClickBack);
        initListView();
    }
    private void initListView() {
        initRefreshLayout();
        mFootUpdate.init(listView, mInflater, this);
        mBeauticianCustomerCommentAdapter = new BeauticianCustomerCommentAdapter(activity, beauticianCommentList);
        listView.setAdapter(mBeauticianCustomerCommentAdapter);
        listView.setOnScrollListener(new LvScrollEvent());
        // The header starts hidden and is shown by upLoadView only once at least one comment is
        // held.
        mHeadView = this.getLayoutInflater().inflate(R.layout.ui_beautician_customer_comment_head, null);
        mSkillScore = (TextView) mHeadView.findViewById(R.id.mSkillScore);
        mPunctualityScore = (TextView) mHeadView.findViewById(R.id.mPunctualityScore);
        mCommunicationScore = (TextView) mHeadView.findViewById(R.id.mCommunicationScore);
        listView.addHeaderView(mHeadView);
        mHeadView.setVisibility(View.INVISIBLE);
        mYaoqingBtn.setOnClickListener(onClickYaoQingBtn);
        mHeadView.setOnClickListener(onClickCommentDetail);

    }

    @Override
    public void onResume () {
        super.onResume();
        // Runs on every return to the screen, so the list and the scores are reloaded from page 1
        // each time.
        onRefresh();
    }
    /**
     * Copies the page-1 scores into the header and switches between the empty-state layout and the
     * header, depending on whether the shared list holds any comment.
     */
    private  void upLoadView(){
        mCommunicationScore.setText(communicationScore);
        mSkillScore.setText(skillScore);
        mPunctualityScore.setText(timeScore);
        if(beauticianCommentList.getBeauticianCommentList().size()==0){
            mNoCustomerCommentLayout.setVisibility(View.VISIBLE);
            mHeadView.setVisibility(View.INVISIBLE);
        }else{
            mNoCustomerCommentLayout.setVisibility(View.INVISIBLE);
            mHeadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadMore() {
        // Cleared so that parsing appends to the pages already loaded instead of clearing them;
        // from p 2 this requests page 3.
        isRefreshed = false;
        p++;
        upLoadData();

    }

    @Override
    public void onRefresh() {
        openRefresh(true);
        // Together with p = 1 this makes the next parse empty the accumulated list and re-read the
        // scores.
        isRefreshed = true;
        p = 1;
        upLoadData();

    }
    private void upLoadData() {
        // The query string is getConstant() followed by the page number, e.g. "p=1" on refresh.
        final String requestUrl = "https://api.beauty-service.example/v2/Eval" + getConstant() + "p=" + p;
        Logger.e("获取美容师的评价列表请求地址:"+requestUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(requestUrl, null, new AsyncHttpResponseHandler() {
            JSONObject jsonObject = null;
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("获取美容师的评价列表数据：" + new String(responseBody));
                try {
                    jsonObject = new JSONObject(new String(responseBody));
                    // errorCode is an inherited field read later by onFinish and upDataFooter; 0
                    // means the page can be parsed.
                    errorCode = Integer.parseInt(jsonObject.getString("error"));
                    if (errorCode == 0) {
                        parseBeauticianCommentProject(jsonObject);
                        // Hands the accumulated list to the shared object and caches it under the
                        // per-user key, from which onFinish reloads it.
                        beauticianCommentList.setBeauticianCommentList(beauticianCommentArrayList);
                        appContext.saveObject(beauticianCommentList, Constants.getComment(uid));
                    } else {
                        // Any non-zero server code stops further paging.
                        mNoMore = true;
                    }
                } catch (JSONException e) {
                    Global.errorLog(e);
                    errorCode = -1;
                    mNoMore = true;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 1 marks a network failure and -1 a parse failure. onFinish branches on these two
                // values; upDataFooter treats them like a server error code.
                errorCode = 1;
                mNoMore = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The refresh indicator is stopped whatever the outcome.
                openRefresh(false);
                // Reload the list from the cache saved for this user
                if (appContext.isReadDataCache(Constants.getComment(uid))) {
                    // Whenever isReadDataCache accepts the cache, its list replaces the adapter
                    // data, including after a failed request, so the last saved pages stay on
                    // screen.
                    beauticianCommentList.setBeauticianCommentList(((BeauticianCommentList) appContext.readObject(Constants.getComment(uid))).getBeauticianCommentList());
                    mBeauticianCustomerCommentAdapter.notifyDataSetChanged();
                }
                if (errorCode == 0) {
                    mBeauticianCustomerCommentAdapter.notifyDataSetChanged();
                } else if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == -1) {
                    showBottomToast(getString(R.string.params_fail));
                } else {
                    // Any other server code is reported through showErrorMsg together with the
                    // parsed response.
                    showErrorMsg(errorCode, jsonObject);
                }
                // Header and footer are updated after every request, whether it succeeded or not.
                upLoadView();
                upDataFooter();
            }
        });
    }

    private void parseBeauticianCommentProject(JSONObject jsonObject) throws JSONException {
        // A refresh drops earlier pages before the new first page is added; a load-more keeps
        // them.
        if (isRefreshed == true) {
            beauticianCommentArrayList.clear();
        }
        // Scores are read only from the page-1 response; later pages keep the values already
        // shown.
        if (p == 1) {
            JSONObject score = jsonObject.getJSONObject("score");
            skillScore = score.getString("skillScore");
            timeScore = score.getString("timeScore");
            communicationScore = score.getString("communicationScore");

        }
        totalPage = jsonObject.getInt("totalPages");
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        // An empty data array ends paging even if totalPages suggests more pages.
        if (jsonArray.length() > 0) {
            mNoMore = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mObject = jsonArray.getJSONObject(i);
                BeauticianComment beauticianComment = new BeauticianComment();
                beauticianComment.setEvalKey(mObject.getString("evalKey"));
                beauticianComment.setEvalUid(mObject.getString("evalUid"));
                beauticianComment.setEvalUserName(mObject.getString("evalUserName"));
                beauticianComment.setEvalUserFace(mObject.getString("evalUserFace"));
                beauticianComment.setEvalTime(mObject.getString("evalTime"));
                beauticianComment.setSkillScore(mObject.getString("skillScore"));
                beauticianComment.setTimeScore(mObject.getString("timeScore"));
                // The image field is turned into a list of URLs; the adapter shows the image grid
                // only when this list is non-empty.
                beauticianComment.setEvaluateImg(StringUtils.getUrl(mObject.getString("evaluateImg")));
                beauticianComment.setCommunicationScore(mObject.getString("communicationScore"));
                beauticianComment.setEvaluateContent(mObject.getString("evaluateContent"));
                beauticianCommentArrayList.add(beauticianComment);
            }
        } else {
            mNoMore = true;
        }
    }

    private void upDataFooter() {
        // Example: with totalPages 3 after loading page 3, 3 <= 3, so paging stops.
        if (totalPage <= p) {
            mNoMore = true;
        }
        if (mNoMore == false) {
            mFootUpdate.showLoading();
        } else if (errorCode != 0) {
            p-- ;
            mFootUpdate.showFail();
        } else {
            // A successful last page hides the footer.
            mFootUpdate.dismiss();
        }
    }

    class LvScrollEvent implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // Triggers only when scrolling stops with the last row visible; the ListView's
                    // count includes its header and any footer views.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !mNoMore) {
                        mFootUpdate.startLoadMore();
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case SCROLL_STATE_FLING:
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * A tap on the score header opens the comment detail screen.
     */
    protected View.OnClickListener onClickCommentDetail = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent mIntent= new Intent(BaseActivity.activity, BeauticianCommentDetailActivity_.class);
            startNewActivity(mIntent);
        }
    };
    /**
     * Opens the reservation info screen with fixed position 2 and type "5", plus the three counts
     * read in onCreate.
     */
    protected View.OnClickListener onClickYaoQingBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent= new Intent(BaseActivity.activity, BeauticianReservationInfoActivity_.class);
            mIntent.putExtra("mPosition", 2);
            mIntent.putExtra("mType", "5");
            mIntent.putExtra("newNum", newNum);
            mIntent.putExtra("reserveNum", reserveNum);
            mIntent.putExtra("completeNum", completeNum);
            startNewActivity(mIntent);
        }
    };
}
