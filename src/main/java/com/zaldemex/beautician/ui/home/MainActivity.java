/*
 * Runs the beautician home screen. Each resume triggers a refresh that fetches the home index and
 * the device list over HTTP and caches both through appContext. The screen is then rebuilt from
 * the cached UserObject, not straight from the response. The status string read from that cache
 * picks the notice panel, and every feature tile's click listener checks the same status: it opens
 * the registration, review or rejection screens until the status allows the feature itself. Once
 * per activity the version endpoint is queried; a newer server version opens an in-layout update
 * overlay whose download runs on a worker thread, reports to a main-thread Handler, and installs
 * only an APK signed like the running app. Overlays and popups dim the status bar when shown and
 * restore it when dismissed, with separate paths for API 19–20 and for 21 and above.
 */
package com.zaldemex.beautician.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.Advertisement;
import com.zaldemex.beautician.model.BeauticianBleItemObject;
import com.zaldemex.beautician.model.BeauticianBleList;
import com.zaldemex.beautician.support.AppJumpUtils;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.UserObject;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.WebViewActivity_;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.beautician_info.BeauticianInfoActivity_;
import com.zaldemex.beautician.ui.home.beautician_register.BeauticianRegisterActivity_;
import com.zaldemex.beautician.ui.home.beautician_register.BeauticianRegisterBasicInformationActivity_;
import com.zaldemex.beautician.ui.home.beautician_register.BeauticianRegisterDetailsActivity_;
import com.zaldemex.beautician.ui.home.ble.BeauticianBleActivity_;
import com.zaldemex.beautician.ui.home.commission.BeauticianCommissionActivity_;
import com.zaldemex.beautician.ui.home.coupons.BeauticianCouponsActivity_;
import com.zaldemex.beautician.ui.home.customer.BeauticianCustomerActivity_;
import com.zaldemex.beautician.ui.home.customer_comment.BeauticianCustomerCommentActivity_;
import com.zaldemex.beautician.ui.home.examine_ing.BeauticianExamineIngActivity_;
import com.zaldemex.beautician.ui.home.income.BeauticianInComeActivity_;
import com.zaldemex.beautician.ui.home.message.BeauticianMessageCenterActivity_;
import com.zaldemex.beautician.ui.home.project.BeauticianProjectActivity_;
import com.zaldemex.beautician.ui.home.project_recruitment.BeauticianProjectRecruitmentActivity_;
import com.zaldemex.beautician.ui.home.reservation_cancel.BeauticianReservationCancelActivity_;
import com.zaldemex.beautician.ui.home.reservation_info.BeauticianReservationInfoActivity_;
import com.zaldemex.beautician.ui.home.sales_management.BeauticianSalesManagementActivity_;
import com.zaldemex.beautician.ui.home.scan_code.BeauticianScanCodeActivity;
import com.zaldemex.beautician.ui.view.HighLightViewHome;
import com.zaldemex.beautician.ui.view.loop.AutoScrollLoopViewPager;
import com.zaldemex.beautician.ui.view.loop.IndicatorView;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.SharedPreferencesUtil;
import com.zaldemex.beautician.util.StringUtils;
import com.zaldemex.beautician.util.SystemBarTintManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_main)
public class MainActivity extends RefreshBaseActivity {

	/**
	 * Static handle that onCreate sets to each new instance.
	 */
	public static MainActivity instance = null;
	@ViewById
	RelativeLayout mMainLayout;

	@ViewById
	LinearLayout mBannerLayout;
	@ViewById
	AutoScrollLoopViewPager mBannerViewPager;
	@ViewById
	IndicatorView mIndicatorView;
	/**
	 * Placeholder used in place of mBannerLayout when the ad list is empty; setUserView hides it
	 * first and initBanner may show it again.
	 */
	@ViewById
	View mNoBannerView;

	/**
	 * Notice panel shown for statuses "0", "1" and "3" with different text and buttons, and hidden
	 * for "2".
	 */
	@ViewById
	LinearLayout mNotAuditedLayout;
	@ViewById
	TextView mNotAuditedTv;
	@ViewById
	TextView mNotAuditedLookDetails;
	@ViewById
	Button mImmediatelyApplyBtn;

	@ViewById
	RelativeLayout mMyCommissionLayout;
	@ViewById
	RelativeLayout mMyProjectLayout;

	@ViewById
	RelativeLayout mPromotionManagerLayout;
	@ViewById
	RelativeLayout mProjectRecruitmentLayout;

	@ViewById
	RelativeLayout mReservationNew;
	@ViewById
	RelativeLayout mReservationIng;
	@ViewById
	RelativeLayout mReservationCompleted;
	@ViewById
	RelativeLayout mReservationCancel;

	@ViewById
	LinearLayout mMyCoupons;
	@ViewById
	LinearLayout mMyDevice;
	@ViewById
	LinearLayout mMyCustomer;
	@ViewById
	LinearLayout mCustomerComment;
	@ViewById
	LinearLayout mMessageCenter;
	@ViewById
	LinearLayout mMyInCome;

	@ViewById
	TextView mCommissionTv;
	@ViewById
	TextView mMyProjectNum;
	@ViewById
	TextView mPromotionNum;
	@ViewById
	TextView mProjectRecruitmentNum;
	@ViewById
	TextView mReservationNewNum;
	@ViewById
	TextView mReservationIngNum;
	@ViewById
	TextView mReservationCompletedNum;
	@ViewById
	TextView mReservationCancelNum;
	@ViewById
	TextView mCustomerCommentNum;
	@ViewById
	TextView mMyCustomerNum;
	@ViewById
	TextView mMessageCenterNum;
	@ViewById
	TextView mMyDeviceState;

	@ViewById
	ImageView mMySelf;
	@ViewById
	ImageView mScanCode;
	/**
	 * Full-screen overlay shown when permission is not "1"; both the backdrop and mOk hide it
	 * through the same listener.
	 */
	@ViewById
	LinearLayout mDialogPermesionLayout;
	@ViewById
	TextView mOk;
	/**
	 * Update overlay; its own click goes to onClickUpDateCancel, so tapping the backdrop closes it
	 * only when the update is not forced.
	 */
	@ViewById
	LinearLayout mUpDateDialogLayout;

	/**
	 * Set INVISIBLE in init and made visible only when setUserView matches one of the statuses "0"
	 * to "3".
	 */
	@ViewById
	LinearLayout mContainerView;

	@ViewById
	TextView mNewVersion;
	@ViewById
	TextView mUpDateInfo;
	@ViewById
	TextView mCancelUpDate;
	@ViewById
	TextView mCurrentUpDate;

	/**
	 * Guide overlay created in showTips; the three bitmaps below are decoded once in onCreate and
	 * shown one per tip step.
	 */
	private HighLightViewHome mHightLight;
	private Bitmap mBitmap1;
	private Bitmap mBitmap2;
	private Bitmap mBitmap3;
	/**
	 * Set on the first non-empty ad list so later refreshes only notify the adapter, instead of
	 * attaching it and starting auto-scroll again.
	 */
	private boolean bannerIsInit = false;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	private long mExitTime; // 退出系统时长
	/**
	 * The default "100" matches none of the three status checks in the click listeners, so tiles
	 * open their feature screens; it also matches no branch in setUserView, so the container stays
	 * invisible until a cached status arrives.
	 */
	private String status = "100"; // 注册状态-总
	private String commission = "0"; // 提成
	private String myItemNum = "0";
	private String promoteNum = "0";
	private String recruitNum = "0";

	private String service_tel = ""; // 客服电话
	private String reason = ""; // 认证失败原因
	/**
	 * Only "1" opens the commission, sales management and recruitment screens; any other value
	 * shows the no-permission overlay. Refreshed only when the cached status is "2".
	 */
	private String permission = "1"; // 访问权限-销售管理、招募中心
	private String newNum = "0";
	private String reserveNum = "0";
	private String completeNum = "0";
	private String cancelNum = "0";
	private String evalNum = "0";
	private String deviceState = "未连接";
	private String customerNum = "0";
	private String noticeNum = "0";

	private List<Advertisement> adList = new ArrayList<Advertisement>();

	/**
	 * Per-uid flag stored under "HOME_INDEX_" + uid that decides whether the guide tips run in
	 * setBeauticianHomeView.
	 */
	protected Boolean mIsHomeIndexShow = false;
	private String android_code = "";
	private String download_url = "";
	private String version_desc = "";
	/**
	 * Server flag copied from the version response; "1" hides the cancel button and makes the
	 * update overlay ignore dismiss taps, while the default "2" keeps it dismissable.
	 */
	private String upgrade = "2";
	/**
	 * Message codes the download thread posts to mHandler; DOWN_NOSDCARD also covers a bad URL and
	 * any I/O failure.
	 */
	private static final int DOWN_NOSDCARD = 0;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Device list loaded from the per-uid cache in onCreate; upLoadDriveData clears and refills
	 * the same list object and then saves it back under the same key.
	 */
	protected BeauticianBleList beauticianBleList = new BeauticianBleList();
	protected List<BeauticianBleItemObject> beauticianBleItemObjectList = new ArrayList<BeauticianBleItemObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Read before views are bound; upLoadData re-reads this key when each home request
		// finishes, so this value only matters until the first response.
		mIsHomeIndexShow = (Boolean) SharedPreferencesUtil.get(activity,
				"HOME_INDEX_" + uid, false);
		mBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.icon_main_guide_1);
		mBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.icon_main_guide_2);
		mBitmap3 = BitmapFactory.decodeResource(getResources(),
				R.mipmap.icon_main_guide_3);
		// Restores the device list that upLoadDriveData saved on an earlier run under
		// Constants.getUserBle(uid), so a list exists before the network answers.
		if (appContext.isReadDataCache(Constants.getUserBle(uid))) {
			beauticianBleList = (BeauticianBleList) appContext
					.readObject(Constants.getUserBle(uid));
			beauticianBleItemObjectList = beauticianBleList
					.getBeauticianBleItemObjectList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs after view injection. The container stays hidden until setUserView picks a status
	 * panel. The version check runs only here, once per activity, while the home refresh runs on
	 * every onResume.
	 */
	@AfterViews
	protected void init() {
		initRefreshLayout();
		mContainerView.setVisibility(View.INVISIBLE);
		initListener();
		checkUpdateVersion();
	}

	/**
	 * 轮播图
	 */
	private void initBanner() {
		// An empty list swaps in the placeholder; setBeauticianHomeView has just made
		// mBannerLayout visible, so it is hidden again here.
		if (adList.size() == 0) {
			mBannerLayout.setVisibility(View.GONE);
			mNoBannerView.setVisibility(View.VISIBLE);
		} else {
			// adList is replaced with a new list on each refresh, but the adapter reads the field
			// on every call, so once attached a notify is enough.
			if (bannerIsInit) {
				mAdPagerAdapter.notifyDataSetChanged();
			} else {
				bannerIsInit = true;
				mBannerViewPager.setAdapter(mAdPagerAdapter);
				mBannerViewPager.startAutoScroll();
				// The indicator starts at the first ad, and onPageSelected keeps it in step as the
				// pager scrolls.
				int bannerStartPos = 0;
				mIndicatorView.setCount(adList.size(), bannerStartPos);
				mBannerViewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							// 此方法在页面被选中时调用
							public void onPageSelected(int position) {
								mIndicatorView.setSelect(position); // 选中
							}

							// 此方法是在状态改变的时候调用
							public void onPageScrollStateChanged(int state) {
							}

							// 页面正在滚动时回调onPageScrolled();
							public void onPageScrolled(int position, float positionOffset,
									int positionOffsetPixels) {
							}
						});
			}
		}
	}

	/**
	 * Builds one ImageView per ad on demand. The returned view itself is the page key, which is
	 * why isViewFromObject compares by identity and destroyItem removes that same object from the
	 * container.
	 */
	private PagerAdapter mAdPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView innerViewPager = new ImageView(activity);
			innerViewPager.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			innerViewPager.setTag(position);
			innerViewPager.setScaleType(ScaleType.CENTER_CROP);
			innerViewPager.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ad's jump type picks the target: "1" routes the location through
					// AppJumpUtils inside the app, "2" opens WebViewActivity_ with the location as
					// the "url" extra, and "3" hands it to ACTION_VIEW. Any other type leaves the
					// click without effect.
					if (adList.get(position).getJump_type().equals("1")) {
						/******* 内部跳转 ********/
						// 传参跳转
						AppJumpUtils.parmsJumpLocation(activity, adList.get(
								position).getJump_location());
					} else if (adList.get(position).getJump_type().equals("2")) {
						/******* 外部跳转 ********/
						Intent intent = new Intent(activity,
								WebViewActivity_.class);
						intent.putExtra("url",
								adList.get(position).getJump_location());
						startNewActivity(intent);
					} else if (adList.get(position).getJump_type().equals("3")) {
						/******* 浏览器访问 ********/
						Uri uri = Uri.parse(adList.get(position)
								.getJump_location());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					}
				}
			});
			// Only the first image URL of each ad is loaded into its page.
			String url = adList.get(position).getImg().get(0);
			iconMidfromNetwork(innerViewPager, url);
			container.addView(innerViewPager);
			return innerViewPager;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	};

	/**
	 * Each listener is a field initialiser, so it already exists when this runs after injection.
	 * The permission and update overlays each route their backdrop and their button to the same
	 * listener.
	 */
	private void initListener() {
		mImmediatelyApplyBtn
				.setOnClickListener(onClickImmediatelyApply);
		mNotAuditedLookDetails
				.setOnClickListener(onClickLookDetails);
		mMySelf.setOnClickListener(onClickMySelf);
		mScanCode.setOnClickListener(onClickScanCode);
		mMyCommissionLayout.setOnClickListener(onClickMyCommission);
		mMyProjectLayout.setOnClickListener(onClickMyProject);
		mPromotionManagerLayout.setOnClickListener(onClickPromotionManager);
		mProjectRecruitmentLayout.setOnClickListener(onClickProjectRecruitment);
		mReservationNew.setOnClickListener(onClickReservationNew);
		mReservationIng.setOnClickListener(onClickReservationIng);
		mReservationCompleted.setOnClickListener(onClickReservationCompleted);
		mReservationCancel.setOnClickListener(onClickCancelReservation);
		mMyCoupons.setOnClickListener(onClickCoupons);
		mMyDevice.setOnClickListener(onClickMyDevice);
		mMyCustomer.setOnClickListener(onClickMyCustomer);
		mCustomerComment.setOnClickListener(onClickCustomerComment);
		mMessageCenter.setOnClickListener(onClickMessageCenter);
		mMyInCome.setOnClickListener(onClickInCome);
		mDialogPermesionLayout.setOnClickListener(onClickCancelPermessionDialog);
		mOk.setOnClickListener(onClickCancelPermessionDialog);

		mCancelUpDate.setOnClickListener(onClickUpDateCancel);
		mUpDateDialogLayout.setOnClickListener(onClickUpDateCancel);

		mCurrentUpDate.setOnClickListener(onClickCurrentUpDate);
	}

	/**
	 * Hides the permission overlay and undoes showNoPermissionPop: on API 19–20 the status bar
	 * tint goes back to the theme colour, and on 21+ the window background is reset behind the
	 * transparent status bar.
	 */
	protected View.OnClickListener onClickCancelPermessionDialog = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			mDialogPermesionLayout.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
				tintManager.setStatusBarTintResource(R.color.app_theme_color);// 通知栏所需颜色
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setBackgroundDrawableResource(R.color.app_theme_color);
				getWindow().setStatusBarColor(Color.TRANSPARENT);
			}
		}

	};

	// 扫码
	protected View.OnClickListener onClickScanCode = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startNewActivity(new Intent(activity, BeauticianScanCodeActivity.class));
		}
	};

	// 没有权限时弹出的dialog
	private void showNoPermissionPop() {
		// Both tint paths use the translucent theme colour so the status bar matches the overlay;
		// onClickCancelPermessionDialog reverses these same two steps.
		mDialogPermesionLayout.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			tintManager.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);// 通知栏所需颜色
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setBackgroundDrawableResource(
					R.color.app_theme_color_transparent_0_7_5);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Same status check as every feature tile: "0" opens registration, "1" the review screen, "3"
	 * the rejection dialog, and any other value opens the feature. Here that is the reservation
	 * list on tab 0, with three counts from the last refresh as extras.
	 */
	protected View.OnClickListener onClickReservationNew = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				Intent mIntent = new Intent(activity,
						BeauticianReservationInfoActivity_.class);
				mIntent.putExtra("mPosition", 0);
				mIntent.putExtra("newNum", newNum);
				mIntent.putExtra("reserveNum", reserveNum);
				mIntent.putExtra("completeNum", completeNum);
				startNewActivity(mIntent);
			}
		}
	};
	/**
	 * Same as the new-reservation tile but starting the reservation screen on tab 1.
	 */
	protected View.OnClickListener onClickReservationIng = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				Intent mIntent = new Intent(activity,
						BeauticianReservationInfoActivity_.class);
				mIntent.putExtra("mPosition", 1);
				mIntent.putExtra("newNum", newNum);
				mIntent.putExtra("reserveNum", reserveNum);
				mIntent.putExtra("completeNum", completeNum);
				startNewActivity(mIntent);
			}
		}
	};
	/**
	 * Same reservation screen, starting on tab 2.
	 */
	protected View.OnClickListener onClickReservationCompleted = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				Intent mIntent = new Intent(activity,
						BeauticianReservationInfoActivity_.class);
				mIntent.putExtra("mPosition", 2);
				mIntent.putExtra("newNum", newNum);
				mIntent.putExtra("reserveNum", reserveNum);
				mIntent.putExtra("completeNum", completeNum);
				startNewActivity(mIntent);
			}
		}
	};
	/**
	 * Cancelled reservations use a separate screen that receives only cancelNum.
	 */
	protected View.OnClickListener onClickCancelReservation = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				Intent mIntent = new Intent(activity,
						BeauticianReservationCancelActivity_.class);
				mIntent.putExtra("cancelNum", cancelNum);
				startNewActivity(mIntent);
			}
		}
	};
	/**
	 * After the status check comes a second check on permission; the commission string shown on
	 * the tile is passed along.
	 */
	protected View.OnClickListener onClickMyCommission = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				if (permission.equals("1")) {
					Intent mIntent = new Intent(activity,
							BeauticianCommissionActivity_.class);
					mIntent.putExtra("commission", commission);
					startNewActivity(mIntent);
				} else {
					showNoPermissionPop();
				}
			}
		}
	};
	protected View.OnClickListener onClickMyProject = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				startNewActivity(new Intent(activity,
						BeauticianProjectActivity_.class));
			}
		}
	};
	/**
	 * Sales management needs both a passing status and permission "1", like the commission and
	 * recruitment tiles.
	 */
	protected View.OnClickListener onClickPromotionManager = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				if (permission.equals("1")) {
					startNewActivity(new Intent(activity,
							BeauticianSalesManagementActivity_.class));
				} else {
					showNoPermissionPop();
				}
			}
		}
	};
	/**
	 * Recruitment tile: same two checks, status first and permission second.
	 */
	protected View.OnClickListener onClickProjectRecruitment = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				if (permission.equals("1")) {
					startNewActivity(new Intent(activity,
							BeauticianProjectRecruitmentActivity_.class));
				} else {
					showNoPermissionPop();
				}
			}
		}
	};
	/**
	 * Device tile: status check only, no permission check.
	 */
	protected View.OnClickListener onClickMyDevice = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				startNewActivity(new Intent(activity,
						BeauticianBleActivity_.class));
			}
		}
	};
	protected View.OnClickListener onClickCoupons = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				startNewActivity(new Intent(activity,
						BeauticianCouponsActivity_.class));
			}
		}
	};
	protected View.OnClickListener onClickMyCustomer = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				startNewActivity(new Intent(activity,
						BeauticianCustomerActivity_.class));
			}
		}
	};
	/**
	 * Opens the comment list with type "2" and the current uid as the source id.
	 */
	protected View.OnClickListener onClickCustomerComment = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				Intent mIntent = new Intent(activity,
						BeauticianCustomerCommentActivity_.class);
				mIntent.putExtra("type", "2");
				mIntent.putExtra("sourceId", uid);
				startNewActivity(mIntent);
			}
		}
	};
	protected View.OnClickListener onClickMessageCenter = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				startNewActivity(new Intent(activity,
						BeauticianMessageCenterActivity_.class));
			}
		}
	};
	protected View.OnClickListener onClickInCome = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else if (status.equals("3")) {
				showReasonDialog();
			} else {
				startNewActivity(new Intent(activity,
						BeauticianInComeActivity_.class));
			}
		}
	};
	/**
	 * The profile screen opens whatever the status, unlike the feature tiles.
	 */
	protected View.OnClickListener onClickMySelf = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startNewActivity(new Intent(activity,
					BeauticianInfoActivity_.class));
		}
	};
	/**
	 * The guide tips form a chain: showTips highlights the recruitment tile with bitmap 1. Its
	 * click shows tip 2 on the profile icon, whose click shows tip 3 on the commission tile.
	 */
	protected View.OnClickListener onClickTwoTip = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mHightLight.showTipForView(mIsLagerKitkat, mMySelf, 1,
					activity, mBitmap2, onClickThreeTip);
		}
	};
	protected View.OnClickListener onClickThreeTip = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mHightLight.showTipForView(mIsLagerKitkat,
					mMyCommissionLayout, 2, activity, mBitmap3,
					onClickCancelTip);
		}
	};
	/**
	 * Empty: the chain stops after the third tip.
	 */
	protected View.OnClickListener onClickCancelTip = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

		}
	};
	/**
	 * The details link sends "0" to the registration details screen rather than the form, "1" to
	 * the review screen, and every other status to the reason dialog. The panel holding this link
	 * is hidden for "2".
	 */
	protected View.OnClickListener onClickLookDetails = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (status.equals("0")) {
				startNewActivity(new Intent(activity,
						BeauticianRegisterDetailsActivity_.class));
			} else if (status.equals("1")) {
				startNewActivity(new Intent(activity,
						BeauticianExamineIngActivity_.class));
			} else {
				showReasonDialog();
			}
		}
	};

	/**
	 * Opens the basic-information step of registration, the same screen the rejection dialog's
	 * reapply button opens.
	 */
	protected View.OnClickListener onClickImmediatelyApply = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startNewActivity(new Intent(activity,
					BeauticianRegisterBasicInformationActivity_.class));
		}
	};

	/**
	 * Creates a new HighLightViewHome on each call; setBeauticianHomeView calls it only when
	 * mIsHomeIndexShow is true.
	 */
	protected void showTips() {
		mHightLight = new HighLightViewHome(activity);
		mHightLight.showTipForView(mIsLagerKitkat,
				mProjectRecruitmentLayout, 1, activity, mBitmap1,
				onClickTwoTip);
	}

	/**
	 * Refreshing here reloads counts on first start and whenever the user comes back from any
	 * feature screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}

	/**
	 * Turns the refresh indicator on; only the home request's onFinish turns it off, so the device
	 * request has no effect on it.
	 */
	@Override
	public void onRefresh() {
		openRefresh(true);
		upLoadData();
		upLoadDriveData();
	}

	/**
	 * Fetches the device list and replaces the cached one; nothing on screen is updated here,
	 * because mMyDeviceState is not written in this class.
	 */
	private void upLoadDriveData() {
		String requestUrl = "https://api.service.example/v2/Device" + getConstant();
		Logger.e("获取美疗师设备列表请求地址:" + requestUrl);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
			JSONObject jsonObject = null;

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Logger.e("获取美疗师设备列表数据："+new String(responseBody));
				try {
					jsonObject = new JSONObject(new String(responseBody));
					// errorCode is the same field that the home and version handlers write. Only
					// code 0 replaces the stored list; otherwise the list loaded in onCreate
					// stays.
					errorCode = Integer.parseInt(jsonObject.getString("error"));
					if (errorCode == 0) {
						// Clearing first keeps repeated refreshes from piling up duplicates.
						// "beauty" entries are added before "portable" ones, and both map the same
						// three fields.
						beauticianBleItemObjectList.clear();
						JSONArray beauty = jsonObject.getJSONArray("beauty");
						for (int i = 0; i < beauty.length(); i++) {
							BeauticianBleItemObject beauticianBleItemObject=new BeauticianBleItemObject();
							beauticianBleItemObject.setDeviceId(beauty.getJSONObject(i).getString("deviceId")); 
							beauticianBleItemObject.setModel(beauty.getJSONObject(i).getString("model"));
							beauticianBleItemObject.setUuid(beauty.getJSONObject(i).getString("uuid"));
							beauticianBleItemObjectList.add(beauticianBleItemObject);
						}
						JSONArray portable = jsonObject.getJSONArray("portable");
						for (int i = 0; i < portable.length(); i++) {
							BeauticianBleItemObject beauticianBleItemObject=new BeauticianBleItemObject();
							beauticianBleItemObject.setDeviceId(portable.getJSONObject(i).getString("deviceId")); 
							beauticianBleItemObject.setModel(portable.getJSONObject(i).getString("model"));
							beauticianBleItemObject.setUuid(portable.getJSONObject(i).getString("uuid"));
							beauticianBleItemObjectList.add(beauticianBleItemObject);
						}
						beauticianBleList.setBeauticianBleItemObjectList(beauticianBleItemObjectList);
						// Saved under the key onCreate reads, so the next launch starts with this
						// list.
						appContext.saveObject(beauticianBleList, Constants.getUserBle(uid));
					}
				} catch (JSONException e) {
					// A parse failure sets errorCode to -1. The cache keeps its previous content
					// because saving happens only at the end of the success path.
					Global.errorLog(e);
					errorCode = -1;
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A transport failure sets errorCode to 1, the code that upLoadData's onFinish
				// reports as a connection failure.
				errorCode = 1;
			}

		});
	}


	private void upLoadData() {
		String requestUrl = "https://api.service.example" + "/v2/Beautician/index"
				+ getConstant();
		Logger.e("美容师主页请求地址:" + requestUrl);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {
			JSONObject jsonObject = null;

			// Runs after success and after failure, so the refresh indicator always stops and
			// setView always runs. After a failed request the screen is rebuilt from whatever
			// UserObject was cached earlier.
			@Override
			public void onFinish() {
				super.onFinish();
				openRefresh(false);
				// Re-read on every finish, passing true where onCreate passed false. Once the tips
				// have shown, setBeauticianHomeView stores false, so later reads for this uid
				// return false.
				mIsHomeIndexShow = (Boolean) SharedPreferencesUtil.get(
						activity, "HOME_INDEX_" + uid, true);
				// 0 needs no message. 1 covers connection and parse failures. -1, which
				// upLoadDriveData sets on a parse failure, shows params_fail. Any other server
				// code goes to showErrorMsg with the parsed response.
				if (errorCode == 0) {

				} else if (errorCode == 1) {
					showBottomToast(getString(R.string.connect_service_fail));
				} else if (errorCode == -1) {
					showBottomToast(getString(R.string.params_fail));
				} else {
					showErrorMsg(errorCode, jsonObject);
				}
				setView();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Logger.e("美容师主页数据：" + new String(responseBody));
				try {
					jsonObject = new JSONObject(new String(responseBody));
					errorCode = Integer.parseInt(jsonObject.getString("error"));
					// On success the "data" object is parsed into a UserObject together with
					// service_tel, uid and key, then cached under "USEROBJECT". onFinish reads it
					// back through getCatchData instead of using it directly.
					if (errorCode == 0) {
						service_tel = jsonObject.getString("service_tel");
						userObject = UserObject.parseHomeUserObject(
								jsonObject.getJSONObject("data"), service_tel,
								uid, key, appContext);
						appContext.saveObject(userObject, "USEROBJECT");
					}
				} catch (JSONException e) {
					Global.errorLog(e);
					// A malformed body is reported as 1, the same as a connection failure.
					errorCode = 1;
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				errorCode = 1;
			}

		});
	}

	private void setView() {
		// The cache must be read first because setUserView uses only the fields that getCatchData
		// fills.
		getCatchData();
		setUserView();
	}

	private void getCatchData() {
		// With no cached user at all, the user is sent to login. Every home refresh ends here,
		// even after a failed request.
		if (appContext.isReadDataCache("USEROBJECT")) {
			userObject = (UserObject) appContext
					.readObject("USEROBJECT");
			// uid and key are replaced from the cache; uid also builds the HOME_INDEX_ and
			// device-cache keys.
			uid = userObject.getUid();
			key = userObject.getKey();
			service_tel = userObject.getService_tel();
			// 登录时只保存了uid和key，首页数据未加载成功前没有状态
			status = userObject.getStatus() != null ? userObject.getStatus() : status;
			// Ads, counts, commission and permission are copied only for status "2". Any other
			// status keeps the previous values: the defaults, or whatever an earlier refresh with
			// status "2" set.
			if (status.equals("2")) {
				adList = userObject.getAdList();
				commission = userObject.getCommission();
				myItemNum = userObject.getMyItemNum();
				promoteNum = userObject.getPromoteNum();
				recruitNum = userObject.getRecruitNum();
				newNum = userObject.getNewNum();
				reserveNum = userObject.getReserveNum();
				completeNum = userObject.getCompleteNum();
				cancelNum = userObject.getCancelNum();
				evalNum = userObject.getEvalNum();
				customerNum = userObject.getCustomerNum();
				noticeNum = userObject.getNoticeNum();
				permission = userObject.getPermission();
			}
			// reason is read only for status "3"; setRejectView and showReasonDialog display it.
			if (status.equals("3")) {
				reason = userObject.getReason();
			}
		} else {
			toLoginActivity();
		}
	}

	private void setUserView() {
		// Hidden first so that initBanner, reached through setBeauticianHomeView, alone decides
		// whether the placeholder shows.
		mNoBannerView.setVisibility(View.GONE);
		if (status.equals("0")) {
			setUnRegisterView();
			mContainerView.setVisibility(View.VISIBLE);
		} else if (status.equals("1")) {
			setRegisteringView();
			mContainerView.setVisibility(View.VISIBLE);
		} else if (status.equals("2")) {
			setBeauticianHomeView();
			mContainerView.setVisibility(View.VISIBLE);
		} else if (status.equals("3")) {
			setRejectView();
			mContainerView.setVisibility(View.VISIBLE);
		}
		// Counts are written for every status, so a user who is not at status "2" sees the
		// defaults or values kept from an earlier status "2".
		mCommissionTv.setText(commission);
		Global.setTextSize(mCommissionTv, activity, 16, 12);
		mMyProjectNum.setText(myItemNum);
		mPromotionNum.setText(promoteNum);
		mProjectRecruitmentNum.setText(recruitNum);
		setReservationView(mReservationNewNum, newNum);
		setReservationView(mReservationIngNum, reserveNum);
		setReservationView(mReservationCompletedNum, completeNum);
		setReservationView(mReservationCancelNum, cancelNum);
		mCustomerCommentNum.setText(evalNum);
		mMyCustomerNum.setText(customerNum);
		mMessageCenterNum.setText(noticeNum);
	}

	private void setReservationView(TextView mReservationTv, String num) {
		mReservationTv.setText(num);
		// A count of "0" or an empty string gets the zero-style background and text colour; any
		// other text, for example "3", gets the above-zero style.
		if (num.equals("0") || StringUtils.isEmpty(num)) {
			mReservationTv
					.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.icon_reservation_manager_num_tv_zero_bg));
			mReservationTv.setTextColor(Color.parseColor("#ff999999"));
		} else {
			mReservationTv
					.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.icon_reservation_manager_num_tv_larger_zero_bg));
			mReservationTv.setTextColor(Color.parseColor("#ffff5055"));
		}
	}

	private void setUnRegisterView() {
		// The three notice panels differ in text and in whether the apply button shows. INVISIBLE
		// rather than GONE keeps the button's space in the layout.
		mNotAuditedLayout.setVisibility(View.VISIBLE);
		mNotAuditedTv.setText(getString(R.string.beautician_not_audited_toast_1));
		mNotAuditedLookDetails.setVisibility(View.VISIBLE);
		mImmediatelyApplyBtn.setVisibility(View.VISIBLE);
	}

	private void setRegisteringView() {
		mNotAuditedLayout.setVisibility(View.VISIBLE);
		mNotAuditedTv.setText(getString(R.string.beautician_not_audited_toast_2));
		mNotAuditedLookDetails.setVisibility(View.VISIBLE);
		mImmediatelyApplyBtn.setVisibility(View.INVISIBLE);
	}

	private void setBeauticianHomeView() {
		// Status "2" replaces the notice panel with the banner area.
		mNotAuditedLayout.setVisibility(View.GONE);
		mBannerLayout.setVisibility(View.VISIBLE);
		initBanner();
		// Tips show once per uid: the flag is stored as false and read back, so the next refresh
		// skips this block.
		if (mIsHomeIndexShow) {
			showTips();
			SharedPreferencesUtil.put(activity, "HOME_INDEX_" + uid,
					false);
			mIsHomeIndexShow = (Boolean) SharedPreferencesUtil.get(activity,
					"HOME_INDEX_" + uid, true);
		}
	}

	private void setRejectView() {
		mNotAuditedLayout.setVisibility(View.VISIBLE);
		mNotAuditedTv.setText(reason);
		Logger.e("reason====>" + reason);
		mNotAuditedLookDetails.setVisibility(View.VISIBLE);
		mImmediatelyApplyBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Built on first use and then reused; the reason text and the button listeners are set only
	 * when it is built.
	 */
	private AlertDialog mFailDialog = null;

	private void showReasonDialog() {
		if (mFailDialog != null) {
			mFailDialog.show();
		} else {
			// show() comes before setContentView on the window because the AlertDialog sets up its
			// own content when first shown. The custom layout replaces that content, and only then
			// can findViewById reach the reason text and buttons.
			mFailDialog = new AlertDialog.Builder(MainActivity.this).create();
			mFailDialog.show();
			mFailDialog.getWindow().setContentView(
					R.layout.app_alert_dialog_show_reason);
			TextView mReason = (TextView) mFailDialog.getWindow()
					.findViewById(R.id.mReason);
			mReason.setText(reason);
			mFailDialog.getWindow().findViewById(R.id.mApplyAgain)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dismissed before opening registration so the dialog does not stay
							// over the activity when the user comes back.
							mFailDialog.dismiss();
							startNewActivity(new Intent(MainActivity.this,
									BeauticianRegisterBasicInformationActivity_.class));
						}
					});
			mFailDialog.getWindow().findViewById(R.id.mTelToKefu)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dismissed before the call popup opens, so only one overlay is on
							// screen.
							mFailDialog.dismiss();
							showTelView();
						}
					});
		}
	}

	/**
	 * Views of the call popup, reassigned each time showTelView inflates a new one.
	 */
	private LinearLayout mTelLayout;
	private ImageView mTelImg;
	private TextView mTelTv;
	private TextView mButtonCancel;
	protected AnimationDrawable mCallAnim;
	private PopupWindow popupWindow = null;

	private void showTelView() {
		View popupWindow_view = activity.getLayoutInflater().inflate(
				R.layout.ui_beautician_examine_ing_call, null, false);
		mTelLayout = (LinearLayout) popupWindow_view
				.findViewById(R.id.mTelLayout);
		mTelImg = (ImageView) popupWindow_view.findViewById(R.id.mTelImg);
		mTelTv = (TextView) popupWindow_view.findViewById(R.id.mTelTv);
		mButtonCancel = (TextView) popupWindow_view
				.findViewById(R.id.mButtonCancel);
		mTelTv.setText(service_tel);
		// The layout must give mTelImg an AnimationDrawable background, or this cast throws
		// ClassCastException.
		mCallAnim = (AnimationDrawable) mTelImg.getBackground();
		mCallAnim.start();
		// Focusable full-screen popup. It is kept in popupWindow so that the cancel, touch and
		// dial paths can check isShowing and set it to null after dismissing.
		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mTelLayout.setVisibility(View.VISIBLE);
		// Dims the status bar to match the popup; each dismiss path restores the theme colour with
		// the same version checks.
		setStatusBar();
		mTelImg.setOnClickListener(onClickTelImg);
		mButtonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					mTelLayout.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT >= 19
							&& Build.VERSION.SDK_INT < 21) {
						tintManager
								.setStatusBarTintResource(R.color.app_theme_color);// 通知栏所需颜色
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						activity.getWindow().setBackgroundDrawableResource(
								R.color.app_theme_color);
						activity.getWindow().setStatusBarColor(
								Color.TRANSPARENT);
					}
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

		// 在mMainLayout中居中弹出
		popupWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, 0);
		// Any touch that reaches the popup's root dismisses it. Returning false leaves the event
		// unconsumed.
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					mTelLayout.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT >= 19
							&& Build.VERSION.SDK_INT < 21) {
						tintManager
								.setStatusBarTintResource(R.color.app_theme_color);// 通知栏所需颜色
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						activity.getWindow().setBackgroundDrawableResource(
								R.color.app_theme_color);
						activity.getWindow().setStatusBarColor(
								Color.TRANSPARENT);
					}
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
	}

	/**
	 * Request code sent with the CALL_PHONE permission request.
	 */
	protected final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	protected View.OnClickListener onClickTelImg = new View.OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			// Without CALL_PHONE, a permission request is made. When
			// shouldShowRequestPermissionRationale is false, the app's own explanation dialog is
			// shown first and requests on confirm; when it is true, the request goes out at once.
			// These Activity methods need API 23, hence the NewApi suppression.
			int hasCallPhonePermission = ContextCompat.checkSelfPermission(
					activity, Manifest.permission.CALL_PHONE);
			if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
				if (!activity
						.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
					showMessageOKCancel(
							activity.getString(R.string.call_permission),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									activity.requestPermissions(
											new String[] { Manifest.permission.CALL_PHONE },
											REQUEST_CODE_ASK_PERMISSIONS);
								}
							});
				} else {
					activity.requestPermissions(new String[] { Manifest.permission.CALL_PHONE },
							REQUEST_CODE_ASK_PERMISSIONS);
				}
			} else {
				// With the permission granted, this dials the number shown in the popup, which
				// showTelView copied from service_tel, and then closes the popup.
				activity.startActivity(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + mTelTv.getText().toString())));
				if (popupWindow != null && popupWindow.isShowing()) {
					mTelLayout.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT >= 19
							&& Build.VERSION.SDK_INT < 21) {
						tintManager
								.setStatusBarTintResource(R.color.app_theme_color);// 通知栏所需颜色
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						activity.getWindow().setBackgroundDrawableResource(
								R.color.app_theme_color);
						activity.getWindow().setStatusBarColor(
								Color.TRANSPARENT);
					}
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		}
	};

	protected View.OnClickListener onClickUpDateCancel = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A forced update ("1") ignores taps on both the cancel text and the backdrop, so the
			// overlay stays until the update starts.
			if (!upgrade.equals("1")) {
				mUpDateDialogLayout.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
					tintManager
							.setStatusBarTintResource(R.color.app_theme_color);// 通知栏所需颜色
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setBackgroundDrawableResource(
							R.color.app_theme_color);
					getWindow().setStatusBarColor(Color.TRANSPARENT);
				}
			}
		}
	};

	protected View.OnClickListener onClickCurrentUpDate = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// For a forced update the overlay stays behind the progress dialog. Otherwise the
			// overlay is hidden and the status bar restored before the download starts.
			if (upgrade.equals("1")) {
				showDownloadDialog();
			} else {
				mUpDateDialogLayout.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
					tintManager
							.setStatusBarTintResource(R.color.app_theme_color);// 通知栏所需颜色
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setBackgroundDrawableResource(
							R.color.app_theme_color);
					getWindow().setStatusBarColor(Color.TRANSPARENT);
				}
				showDownloadDialog();
			}
		}
	};

	/**
	 * On API 19–20 a new SystemBarTintManager replaces tintManager, is first set to the theme
	 * colour, then at once to the translucent colour. On 21+ the window background is dimmed
	 * instead.
	 */
	private void setStatusBar() {
		// 沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.app_theme_color);// 通知栏所需颜色
		}
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			tintManager
					.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);// 通知栏所需颜色
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setBackgroundDrawableResource(
					R.color.app_theme_color_transparent_0_7_5);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses within 2000 ms exit. For example, a press at t shows the toast and
			// records t; a second press at t+1500 exits, while one at t+2500 shows the toast again
			// and becomes the new reference.
			if (System.currentTimeMillis() - mExitTime > 2 * 1000) {
				showBottomToast(getString(R.string.click_again_to_exit));
				mExitTime = System.currentTimeMillis();
			} else {
				appContext.addActivity(activity);
				appContext.exitApp(activity);
			}
			// Back is always consumed here, so the default back handling never runs for this
			// activity.
			ifReturn = true;
		} else {
			ifReturn = super.onKeyDown(keyCode, event);
		}
		return ifReturn;
	}

	private void checkUpdateVersion() {
		String requestUrl = "https://api.service.example" + "/v2/Version/getVersion"
				+ getConstant();
		Logger.e("检测更新请求地址:" + requestUrl);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(requestUrl, null, new AsyncHttpResponseHandler() {

			JSONObject jsonObject = null;

			@Override
			public void onFinish() {
				super.onFinish();
				// The comparison runs in onFinish, after onSuccess has filled android_code. An
				// empty code, as after a failure, skips it.
				if (errorCode == 0) {
					if (!android_code.isEmpty()) {
						// Both versions have their dots turned into commas before
						// convertStrToArray, and the parts are compared as integers from the
						// first. Only a strictly greater server part, with all earlier parts
						// equal, shows the overlay. For example, server 1,3,0 against local 1,2,9:
						// the first parts are equal and 3 > 2, so the overlay shows; 1,2,3 against
						// 1,2,3 shows nothing.
						String LOCALVERSION = Global
								.getAppVersionName(activity).replace(".", ",");
						// android_code stays comma-separated here; showUpDataToast turns it back
						// into dots before it is displayed and before the download uses it in the
						// file name.
						android_code = android_code.replace(".", ",");
						String[] LOCALVERSION_ARRAY = StringUtils
								.convertStrToArray(LOCALVERSION);
						String[] SERVERVERSION = StringUtils
								.convertStrToArray(android_code);
						if (Integer.parseInt(SERVERVERSION[0]) > Integer
								.parseInt(LOCALVERSION_ARRAY[0])) { // 第一位
							showUpDataToast();
						} else if (Integer.parseInt(SERVERVERSION[0]) == Integer
								.parseInt(LOCALVERSION_ARRAY[0])) {
							if (Integer.parseInt(SERVERVERSION[1]) > Integer
									.parseInt(LOCALVERSION_ARRAY[1])) { // 第二位
								showUpDataToast();
							} else if (Integer.parseInt(SERVERVERSION[1]) == Integer
									.parseInt(LOCALVERSION_ARRAY[1])) {
								if (Integer.parseInt(SERVERVERSION[2]) > Integer
										.parseInt(LOCALVERSION_ARRAY[2])) { // 第三位
									showUpDataToast();
								}
							}
						}
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Logger.e("检测更新数据：" + new String(responseBody));
				try {
					jsonObject = new JSONObject(new String(responseBody));
					errorCode = Integer.parseInt(jsonObject.getString("error"));
					if (errorCode == 0) {
						// All four values are used later: android_code for the comparison and the
						// APK name, download_url for the download thread, version_desc for the
						// overlay text, and upgrade for whether the update is forced.
						android_code = jsonObject.getString("android_code");
						download_url = jsonObject.getString("download_url");
						version_desc = jsonObject.getString("version_desc");
						upgrade = jsonObject.getString("upgrade");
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

		});
	}

	private void showUpDataToast() {
		// For example, "2,1,0" becomes "2.1.0" and is shown as "V2.1.0".
		android_code = android_code.replace(",", ".");
		if (upgrade.equals("1")) {
			mCancelUpDate.setVisibility(View.GONE);
			// With cancel gone, the update button gets weight 2 so it fills the row on its own.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
			mCurrentUpDate.setLayoutParams(param);
		}
		mNewVersion.setText("V" + android_code);
		mUpDateInfo.setText(version_desc);
		// Showing the overlay dims the status bar the same way as the permission overlay; the
		// dismiss paths in the update listeners restore it.
		mUpDateDialogLayout.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			tintManager
					.setStatusBarTintResource(R.color.app_theme_color_transparent_0_7_5);// 通知栏所需颜色
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setBackgroundDrawableResource(
					R.color.app_theme_color_transparent_0_7_5);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;

	private void showDownloadDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				activity);
		// The progress dialog is a separate window on top of the overlay; its ProgressBar and text
		// view are the views that mHandler updates.
		builder.setTitle("正在下载最新版本");
		final LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.app_update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		builder.setView(v);
		builder.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// interceptFlag is checked by the download loop after each chunk, so
						// cancelling stops the transfer at the next check.
						interceptFlag = true;
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		// Touches outside do not cancel the dialog; back still cancels through the
		// OnCancelListener, which also sets interceptFlag.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
		// Reset before the thread starts so that an earlier cancel does not stop the new download
		// at once.
		interceptFlag = false;
		downloadApk();
	}

	private boolean interceptFlag = false;
	private Thread downLoadThread;
	private String savePath = "";
	private String apkFilePath = "";
	private String tmpFilePath = "";
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Logger.e("下载地址:" + download_url);
				// Names use the dotted version, for example beautician_2.1.0.apk, with a
				// StringUtils.getCurrentTime() prefix under savePath.
				String apkName = "beautician_" + android_code + ".apk";
				String tmpApk = "beautician_" + android_code + ".tmp";
				// 判断是否挂载了SD卡
				String storageState = Environment.getExternalStorageState();
				// The paths are set only when external storage is mounted. Otherwise apkFilePath
				// keeps its earlier value, which is "" before any download, and the next check
				// posts DOWN_NOSDCARD.
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/beautician/update/";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					apkFilePath = savePath + StringUtils.getCurrentTime()
							+ apkName;
					tmpFilePath = savePath + StringUtils.getCurrentTime()
							+ tmpApk;
				}

				// 没有挂载SD卡，无法下载文件
				if (apkFilePath == null || apkFilePath == "") {
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}

				File ApkFile = new File(apkFilePath);
				File tmpFile = new File(tmpFilePath);
				// Data goes to the .tmp file first and is renamed to .apk only after the stream
				// ends, so installApk never finds a partial download under the final name.
				FileOutputStream fos = new FileOutputStream(tmpFile);
				URL url = new URL(download_url);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				DecimalFormat df = new DecimalFormat("0.00");
				// Sizes are shown in MB with two decimals; for example, 2097152 bytes gives
				// 2.00MB.
				apkFileSize = df.format((float) length / 1024 / 1024) + "MB";
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
					// Percent of bytes read; for example, 524288 of 2097152 gives 25. The UI is
					// updated through mHandler because this runs on the worker thread.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at the end of the stream. DOWN_OVER is posted only if the
					// rename succeeds; either way the loop ends.
					if (numread <= 0) {
						if (tmpFile.renameTo(ApkFile)) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWN_OVER);
						}
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_NOSDCARD);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_NOSDCARD);
			}
		}
	};

	/**
	 * Written by the download thread and read by mHandler on the main thread to build the progress
	 * text.
	 */
	private String apkFileSize;
	private String tmpFileSize;
	private int progress;
	/**
	 * Created as a field initialiser while the activity is constructed on the main thread, so it
	 * is bound to the main looper and its messages run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// progress and the two size strings hold whatever the worker thread last wrote
				// before posting.
				mProgress.setProgress(progress);
				mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				break;
			case DOWN_OVER:
				// DOWN_OVER and DOWN_NOSDCARD both dismiss the progress dialog first; only
				// DOWN_OVER goes on to install.
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_NOSDCARD:
				downloadDialog.dismiss();
				showBottomToast("下载失败");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Starts a new thread for each call; showDownloadDialog calls this after resetting
	 * interceptFlag.
	 */
	public void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private void installApk() {
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists()) {
			return;
		}
		// A file whose signatures do not match the installed app is deleted and reported as a
		// failed download instead of being installed.
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			showBottomToast("下载失败");
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		activity.startActivity(i);
	}

	private boolean isSignedLikeThisApp(File apkfile) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an archive that cannot be read, carries no signatures, or declares a different
		// package name.
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !activity.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(
					activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element, so the same
			// signers in the same order are required.
			return installedInfo.signatures != null
					&& Arrays.equals(installedInfo.signatures,
							archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// A NameNotFoundException for the app's own package counts as a mismatch.
			return false;
		}
	}

}
