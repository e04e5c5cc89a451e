/*
 * Shows a paged ranking list of new-customer expansion for one quarter of the current year, with a
 * popup wheel for picking the quarter. onRefresh restarts at page 1 and loadMore moves to the next
 * page. Both go through upLoadData, which fetches JSON and hands successful responses to
 * parseObject to fill the shared currentDataList. Its onFinish callback then updates the adapter,
 * the header and the footer. The inherited fields errorCode, mNoMore and isRefreshed carry state
 * from the request to the parsing and footer logic, so each must be set before the step that reads
 * it.
 */
package com.zaldemex.beautician.ui.home.income.details;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.WebViewActivity_;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.income.BeauticianInComeAdapter1;
import com.zaldemex.beautician.ui.home.income.bean.CurrentData;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_new_customer_development)
public class BeauticianNewCustomerDevelopmentActivity extends
		RefreshBaseActivity implements FootUpdate.LoadMore {
	@ViewById
	ImageView mBack;

	@ViewById
	TextView mQuarter;

	@ViewById
	LinearLayout mQuarterSelectPop;

	@ViewById
	TextView mQuarterSelectPopCancel;

	@ViewById
	TextView mQuarterSelectPopCompleted;

	@ViewById
	WheelView mQuarterSelectWheelView;

	@ViewById
	ListView listView;

	/**
	 * Labels for the four quarters of the current year, where index i stands for quarter i + 1.
	 */
	private String[] mQuarterSelectDatas;
	View mHeadView;

	private BeauticianInComeAdapter1 mBeauticianInComeAdapter1;
	private List<CurrentData> currentDataList = new ArrayList<>();

	/**
	 * quarter is 1-based (1 to 4) and indexes mQuarterSelectDatas as quarter - 1. p is the page
	 * being requested, and pages is the server's page count, which stays 0 until the first
	 * successful response.
	 */
	private int quarter = 1, p = 1, pages = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQuarterSelectDatas = new String[4];
		for (int i = 0; i < 4; i++) {
			mQuarterSelectDatas[i] = StringUtils.getCurrentYear() + "年第"
					+ (i + 1) + "季度";
		}
		// This replaces the default of 1 with the value from StringUtils.getCurrentJidu, which
		// must fall in 1 to 4 or initView's array lookup fails.
		quarter = StringUtils.getCurrentJidu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads from page 1 every time the activity returns to the foreground, not only
		// on first launch.
		onRefresh();
	}

	@AfterViews
	protected void initView() {
		mBack.setOnClickListener(onClickBack);
		// This runs after onCreate has built the labels. For example, quarter 3 shows
		// mQuarterSelectDatas[2].
		mQuarter.setText(mQuarterSelectDatas[quarter - 1]);

		initRefreshLayout();
		mFootUpdate.init(listView, mInflater, this);
		initListView();
		setListener();
	}

	private void setListener() {
		mQuarterSelectWheelView.setViewAdapter(new ArrayWheelAdapter<>(
				activity, mQuarterSelectDatas));
		// The wheel must start on the committed quarter, because upLoadData reads the wheel
		// position rather than the quarter field.
		mQuarterSelectWheelView.setCurrentItem(quarter - 1);
		mQuarter.setOnClickListener(onClickQuarterSelect);
		// Tapping the dimmed backdrop acts the same as pressing cancel.
		mQuarterSelectPop.setOnClickListener(onClickQuarterSelectCancelEvent);
		mQuarterSelectPopCancel.setOnClickListener(onClickQuarterSelectCancelEvent);
		mQuarterSelectPopCompleted.setOnClickListener(onClickQuarterSelectCompletedEvent);
	}

	protected OnClickListener onClickQuarterSelect = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mQuarterSelectPop.getVisibility() == View.VISIBLE) {
				hidePop(mQuarterSelectPop);
			} else {
				showPop(mQuarterSelectPop);
			}
		}
	};
	protected OnClickListener onClickQuarterSelectCompletedEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mQuarter.setText(mQuarterSelectDatas[mQuarterSelectWheelView
					.getCurrentItem()]);
			// The wheel index is converted back to the 1-based quarter. Then the popup closes and
			// page 1 of the new quarter is loaded.
			quarter = mQuarterSelectWheelView.getCurrentItem() + 1;
			hidePop(mQuarterSelectPop);
			onRefresh();
		}
	};

	protected OnClickListener onClickQuarterSelectCancelEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The wheel is rolled back to the committed quarter. Otherwise an abandoned choice
			// would still drive the next request, since upLoadData reads the wheel.
			mQuarterSelectWheelView.setCurrentItem(quarter - 1);
			hidePop(mQuarterSelectPop);
		}
	};

	private void hidePop(final LinearLayout mPop) {
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.view_fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The backdrop is cleared as the fade starts, and the view leaves the layout only
				// when the animation ends.
				mPop.setBackgroundColor(Color.parseColor("#00000000"));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPop.setVisibility(View.GONE);
			}
		});
		mPop.startAnimation(animation);
	}

	private void showPop(final LinearLayout mPop) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_fade_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mPop.setVisibility(View.VISIBLE);
				// The view is made visible but kept transparent during the fade-in, and darkens to
				// translucent black once the fade finishes.
				mPop.setBackgroundColor(Color.parseColor("#00000000"));
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPop.setBackgroundColor(Color.parseColor("#BF000000"));
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mPop.startAnimation(animation);
	}

	@Override
	public void onRefresh() {
		openRefresh(true);
		// Resetting to page 1 with isRefreshed set makes parseObject replace the list instead of
		// appending to it.
		p = 1;
		isRefreshed = true;
		upLoadData();
	}

	@Override
	public void loadMore() {
		isRefreshed = false;
		// With an empty list there is nothing to continue from, so the request starts again at
		// page 1 instead of skipping ahead.
		if (currentDataList.size() > 0) {
			p++;
		} else p = 1;
		upLoadData();
	}

	private void upLoadData() {
		// The year is always the current year, and quarter is the wheel index + 1. For example,
		// wheel item 1 and p = 2 give year=<current>&quarter=2&p=2.
		String url = "https://api.salon-service.example/v2/Earn/customer"
				+ getConstant()
				+ String.format("year=%s&quarter=%d&p=%d",
				StringUtils.getCurrentYear(),
				(mQuarterSelectWheelView.getCurrentItem() + 1), p);
		Logger.e("获取新客拓展排名列表接口的请求地址:" + url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, null, new AsyncHttpResponseHandler() {
			JSONObject jsonObject = null;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				Logger.e("获取新客拓展排名列表接口的数据：" + new String(responseBody));
				try {
					jsonObject = new JSONObject(new String(responseBody));
					// The list is parsed only when the response's error value is 0. Any other code
					// leaves the list unchanged and is reported in onFinish.
					errorCode = Integer.parseInt(jsonObject.getString("error"));
					if (errorCode == 0) {
						parseObject(jsonObject);
					}
				} catch (JSONException e) {
					Global.errorLog(e);
					// A malformed body is treated like a connection failure, and further paging
					// stops.
					errorCode = 1;
					mNoMore = true;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				errorCode = 1;
				mNoMore = true;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				openRefresh(false);
				// On success the header becomes visible, since it was hidden in initListView.
				// Codes 1 and -1 show fixed toasts, and any other code is passed with the parsed
				// response to showErrorMsg.
				if (errorCode == 0) {
					/* 设置头信息-开始 */
					mHeadView.setVisibility(View.VISIBLE);
					/* 设置头信息-结束 */
					mBeauticianInComeAdapter1.notifyDataSetChanged();
				} else if (errorCode == 1) {
					showBottomToast(getString(R.string.connect_service_fail));
				} else if (errorCode == -1) {
					showBottomToast(getString(R.string.params_fail));
				} else {
					showErrorMsg(errorCode, jsonObject);
				}
				// The footer state is recalculated after every request, whatever the outcome.
				upDataFooter();
			}
		});
	}

	private void upDataFooter() {
		// Paging ends when p passes the server's page count or when the whole list holds fewer
		// than 10 rows. For example, pages = 3 and p = 4 stop it, and so does a first page of 7
		// rows.
		if (p > pages || currentDataList.size() < 10) mNoMore = true;
		if (!mNoMore) {
			mFootUpdate.showLoading();
		} else if (errorCode == 1 || errorCode == -1) {
			mFootUpdate.showFail();
		} else {
			mFootUpdate.dismiss();
		}
	}

	protected OnClickListener onClickHead = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent myIntent = new Intent(activity, WebViewActivity_.class);
			myIntent.putExtra("url", "http://api.salon-service.example/v2/Single/customer");
			startNewActivity(myIntent);
		}
	};

	private void initListView() {
		mBeauticianInComeAdapter1 = new BeauticianInComeAdapter1(activity,
				currentDataList, uid);
		listView.setAdapter(mBeauticianInComeAdapter1);
		listView.setOnScrollListener(new LvScrollEvent());

		mHeadView = getLayoutInflater().inflate(
				R.layout.ui_beautician_new_customer_development_head, null);
		// The header is added as a list row but stays INVISIBLE, still taking its space, until a
		// load succeeds.
		listView.addHeaderView(mHeadView);
		mHeadView.setVisibility(View.INVISIBLE);
		mHeadView.setOnClickListener(onClickHead);
	}

	class LvScrollEvent implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// A load-more starts only when scrolling comes to rest on the last row and mNoMore
				// is clear. getCount includes the header row.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !mNoMore)
					mFootUpdate.startLoadMore();
				break;
			default:
				break;
			}
		}
	}

	private void parseObject(JSONObject jsonObject) throws JSONException {
		// The page count arrives as a string and is parsed to an int before any rows are read.
		pages = Integer.parseInt(jsonObject.getString("pages"));

		// A refresh replaces the list, while a load-more appends to it, once the whole page has
		// parsed. isRefreshed must be set before the request, as onRefresh and loadMore do.
		List<CurrentData> page = new ArrayList<>();
		JSONArray currentDataJSONArray = jsonObject.getJSONArray("data");
		if (currentDataJSONArray.length() > 0) {
			// A non-empty page re-enables paging, while an empty page marks the end.
			mNoMore = false;
			for (int i = 0; i < currentDataJSONArray.length(); i++) {
				JSONObject mJSONObject = currentDataJSONArray.getJSONObject(i);
				CurrentData currentData = new CurrentData();
				currentData.setUid(mJSONObject.getString("uid"));
				currentData.setUsername(mJSONObject.getString("username"));
				currentData.setUserface(mJSONObject.getString("userface"));
				currentData.setExpand_num(mJSONObject.getString("expand_num"));
				currentData.setRank(mJSONObject.getString("rank"));
				currentData.setIs_self(mJSONObject.getString("is_self"));
				page.add(currentData);
			}
		} else {
			mNoMore = true;
		}
		if (isRefreshed) currentDataList.clear();
		currentDataList.addAll(page);
	}
}
