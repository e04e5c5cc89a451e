package com.zaldemex.beautician.ui.home.customer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianCustomer;
import com.zaldemex.beautician.model.BeauticianCustomerList;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.base.FootUpdate;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.util.Logger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer list screen with pull-to-refresh and footer paging. The list is reloaded from page 1
 * every time the screen resumes.
 */
@EActivity(R.layout.ui_beautician_customer)
public class BeauticianCustomerActivity extends RefreshBaseActivity implements
		FootUpdate.LoadMore {

	@ViewById
	ListView listView;

	private BeauticianCustomerAdapter mAdapter;
	private View mHeadViewLayout;

	private BeauticianCustomerList beauticianCustomerList = new BeauticianCustomerList();
	private List<BeauticianCustomer> beauticianCustomerArrayList = new ArrayList<BeauticianCustomer>();

	@ViewById
	ImageView mBack;
	@ViewById
	TextView mTitle;
	@ViewById
	ImageView mNoCustomerImg;

	/**
	 * Total page count from the last response or from the cache. It stays 0 until a response or
	 * cache read sets it.
	 */
	private int mCount = 0;// 设置页数总数
	/**
	 * Page number sent as the "p" query parameter. It starts at 1, is reset to 1 on refresh and
	 * goes up by one on each load-more.
	 */
	private int p = 1;// 当前页码

	@Override
	public void onResume() {
		super.onResume();
		// Reloading in onResume shows fresh unread counts after returning from a chat.
		onRefresh();
	}

	@AfterViews
	protected  void init() {
		mTitle.setText(getString(R.string.beautician_my_customer));
		mBack.setOnClickListener(onClickBack);
		initView();
	}

	private void initView() {
		initRefreshLayout();// 下拉刷新控件
		mFootUpdate.init(listView, mInflater, this);// 底部加载布局
		mAdapter = new BeauticianCustomerAdapter(activity,
				beauticianCustomerList);// 初始化适配器
		listView.setAdapter(mAdapter);// 绑定适配器
		listView.setOnScrollListener(new LvScrollEvent());//滚动监听事件
		mHeadViewLayout = activity.getLayoutInflater().inflate(R.layout.app_list_null_head_view, null);
		// The header is added after setAdapter, so the ListView counts it in getCount(). The
		// scroll check below relies on that total.
		listView.addHeaderView(mHeadViewLayout);
	}

	// 上拉加载控件*重写
	@Override
	public void loadMore() {
		// Clearing the flag makes the parser append the next page instead of clearing the list.
		isRefreshed = false;
		p++;
		upLoadData();
	}

	// 刷新控件*重写
	@Override
	public void onRefresh() {
		openRefresh(true);
		isRefreshed = true;
		// The list is cleared only when the response is parsed, so old rows stay visible until new
		// data arrives.
		p = 1;
		upLoadData();
	}

	private void upLoadData() {
		String requestUrl = "https://api.salon.example/v2/Letter/getCustomerList"
				+ getConstant() + "p=" + p;
		Logger.e("获取我的客户列表请求地址:" + requestUrl);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
			JSONObject jsonObject = null;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Logger.e("获取我的客户列表数据：" + new String(responseBody));
				// 解析错误码
				try {
					jsonObject = new JSONObject(new String(responseBody));
					// "error" comes as a string. 0 means success, 1 and -1 map to the toasts in
					// onFinish, and any other value shows the server's message.
					errorCode = Integer.parseInt(jsonObject.getString("error"));
					if (errorCode == 0) {
						// 解析我的客户列表
						parseBeauticianCustomerList(jsonObject);
						// 保存到缓存
						beauticianCustomerList.setBeauticianCustomerList(beauticianCustomerArrayList);
						// The cache is written only for a successful response. onFinish then reads
						// it back as the displayed source.
						beauticianCustomerList.setTotalPages(mCount);
						appContext.saveObject(beauticianCustomerList,
								Constants.getBeauticianCustomer(uid));
					}
				} catch (JSONException e) {
					Global.errorLog(e);
					// A malformed body is reported like a connection failure and stops paging. The
					// footer then shows the fail state.
					errorCode = 1;
					mNoMore = true;// 没有下一页了
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				errorCode = 1;
				mNoMore = true;// 没有下一页了
			}

			@Override
			public void onFinish() {
				super.onFinish();
				openRefresh(false);
				// onFinish runs after both success and failure. When a cache entry exists, it
				// restores the list and total pages, so the last good data survives a failed
				// request.
				if (appContext.isReadDataCache(Constants
						.getBeauticianCustomer(uid))) {
					BeauticianCustomerList cache = (BeauticianCustomerList) appContext
							.readObject(Constants.getBeauticianCustomer(uid));
					// 缓存写回适配器持有的对象，不换对象
					beauticianCustomerList.setBeauticianCustomerList(cache.getBeauticianCustomerList());
					mCount = cache.getTotalPages();
				}
				// 告诉adapter更新数据
				mAdapter.notifyDataSetChanged();
				// The empty image depends on errorCode. After a failure, it keeps whatever
				// visibility it had.
				if (errorCode == 0) {
					if (beauticianCustomerList.getBeauticianCustomerList().size() == 0) {
						mNoCustomerImg.setVisibility(View.VISIBLE);
					} else {
						mNoCustomerImg.setVisibility(View.INVISIBLE);
					}
				} else if (errorCode == 1) {
					showBottomToast(getString(R.string.connect_service_fail));
				} else if (errorCode == -1) {
					showBottomToast(getString(R.string.params_fail));
				} else {
					showErrorMsg(errorCode, jsonObject);
				}
				// 显示底部栏
				upDataFooter();
			}
		});
	}


	// 解析我的客户列表
	private void parseBeauticianCustomerList(JSONObject jsonObject)throws JSONException {
		// On refresh the accumulated list is emptied. On load-more, new rows are appended after
		// the existing ones.
		if (isRefreshed)// 判断是否刷新清空集合
			beauticianCustomerArrayList.clear();
		// 获取总页数
		mCount = Integer.parseInt(jsonObject.getString("totalPages"));
		// With totalPages 0 the "data" array is not read. After a refresh the list stays empty and
		// the empty image is shown.
		if(mCount != 0) {
			// 解析列表数据
			JSONArray customerData = jsonObject.getJSONArray("data");
			if (customerData.length() > 0) {
				mNoMore = false;
				for (int i = 0; i < customerData.length(); i++) {
					JSONObject data = customerData.getJSONObject(i);
					BeauticianCustomer beauticianCustomer = new BeauticianCustomer();
					beauticianCustomer.setListid(data.getString("listid"));
					beauticianCustomer.setUid(data.getString("uid"));
					beauticianCustomer.setFace(data.getString("face"));
					beauticianCustomer.setUsername(data.getString("username"));
					beauticianCustomer.setTime(data.getString("time"));
					beauticianCustomer.setContent(data.getString("content"));
					beauticianCustomer.setUnReader(data.getString("unReader"));
					beauticianCustomerArrayList.add(beauticianCustomer);
				}
			} else {
				// An empty page with a nonzero total still stops further load-more.
				mNoMore = true;
			}
		}
	}

	// 更新底部栏
	private void upDataFooter() {
		// 底部栏
		if (p >= mCount) { // 当前页大于等于总页数时
			// For example, p=3 and mCount=3 means the last page is loaded. With mCount=0, p=1 also
			// counts as the end.
			mNoMore = true;
		}
		if (!mNoMore) {
			mFootUpdate.showLoading();
		} else {
			// Only failures leave a visible fail footer. A normal end of data hides the footer.
			if (errorCode == 1
					|| errorCode == -1) {
				p--;
				mFootUpdate.showFail();
			} else {
				mFootUpdate.dismiss();
			}
		}
	}

	// lv滚动事件
	class LvScrollEvent implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 判断滚动事件
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// 当停止滚动时,判断最后一个可见项是否为列表的最后一项
				// 加载更多及没有更多
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (!mNoMore) { // 当有更多数据时加载更多
						mFootUpdate.startLoadMore();
					}
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

}
