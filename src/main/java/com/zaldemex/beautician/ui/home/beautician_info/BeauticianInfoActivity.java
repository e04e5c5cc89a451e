/*
 * Shows and edits a beautician's profile screen. onRefresh fetches the profile as JSON, saves the
 * parsed BeauticianInfo to the app cache under the uid key, and then setView reads that cache back
 * into plain fields and fills the views. Some edits open child screens with startActivityForResult
 * and return through onActivityResult. Others use in-page panels for sex, working years and
 * service area, faded in and out by showPop and hidePop. Uploads of the avatar, work photos and
 * service area post form fields and share the inherited errorCode, jsonObject and msg fields. The
 * static PHOTO_MAX_COUNT is set before the photo picker opens and read on return to choose which
 * upload runs.
 */
package com.zaldemex.beautician.ui.home.beautician_info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianInfo;
import com.zaldemex.beautician.model.BeauticianInfoCert;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.RefreshBaseActivity;
import com.zaldemex.beautician.ui.home.beautician_info.bean.AreaData;
import com.zaldemex.beautician.ui.home.beautician_info.city.BeauticianServiceCityActivity_;
import com.zaldemex.beautician.ui.home.beautician_info.mobile.BeauticianMobileActivity_;
import com.zaldemex.beautician.ui.home.beautician_info.setting.BeauticianSettingActivity_;
import com.zaldemex.beautician.ui.home.examine_ing.NetGalleryAdapter;
import com.zaldemex.beautician.ui.photopick.ImageInfo;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;
import com.zaldemex.beautician.ui.photopick.PhotoOperate;
import com.zaldemex.beautician.ui.photopick.PhotoPickActivity;
import com.zaldemex.beautician.ui.view.FullyLinearLayoutManager;
import com.zaldemex.beautician.util.IDCardValidate;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.PictureUtil;
import com.zaldemex.beautician.util.SharedPreferencesUtil;
import com.zaldemex.beautician.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

//美容师信息
@EActivity(R.layout.ui_beautician_info)
public class BeauticianInfoActivity extends RefreshBaseActivity {
    /**
     * Static handle to the live screen, set in onCreate so other classes can reach it while it
     * exists.
     */
    public static BeauticianInfoActivity instance = null;
    // 区域列表Adapter
    private BeauticianAreaSelectAdapter beauticianAreaSelectAdapter;
    // 相册适配器 照片
    private GalleryAdapter mGalleryAdapter;        //照片墙适配器
    /**
     * Upper bound for the working-years wheel; the data array gets one extra slot so a wheel index
     * equals the year count it shows.
     */
    private int workingLifeMaxSize = 20;            //工作年龄
    private String[] mWorkingLifeDatas;            //工作年龄数据源
    /**
     * Adapter for the certificate list; it is rebuilt in initRecyclerView over the certList that
     * getCatchData last loaded.
     */
    private BeauticianCertAdapter mBeauticianCertAdapter;   //畅家认证适配器

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    ImageView mSetting;//设置

    //基本信息
    @ViewById
    LinearLayout mBeauticianInfoLayout;
    @ViewById
    CircleImageView mUserImg;                    //美容师头像
    @ViewById
    TextView mUserName;                            //美容师姓名
    @ViewById
    TextView mUserIdCardNo;                    //美容师身份证号码
    @ViewById
    LinearLayout mUserSexLayout;
    @ViewById
    TextView mUserSex;                            //美容师性别
    /**
     * Full-screen sex chooser panel; its own background is wired to the cancel handler, so a tap
     * outside the choices closes it.
     */
    @ViewById
    LinearLayout mSexPop;
    @ViewById
    RelativeLayout mSexPopMan;                            //性别选择男
    @ViewById
    RelativeLayout mSexPopWoman;                            //性别选择女
    @ViewById
    TextView mSexPopCancel;

    @ViewById
    LinearLayout mUserWorkingLifeLayout;
    @ViewById
    TextView mUserWorkingLife;                    //工作年限
    /**
     * Working-years panel; as with the sex panel, a tap on its background closes it through the
     * cancel handler.
     */
    @ViewById
    LinearLayout mWorkingLifePop;                    //工作年龄选择
    @ViewById
    WheelView mWorkingLifeWheelView;    //工作年龄轮盘
    @ViewById
    TextView mWorkingLifePopCancel;    //工作年龄选择取消
    @ViewById
    TextView mWorkingLifePopCompleted;//工作年龄选择完成

    @ViewById
    LinearLayout mUserServiceMobileLayout;
    @ViewById
    TextView mUserServiceMobile;                    //服务电话

    @ViewById
    LinearLayout mUserServiceCityLayout;
    @ViewById
    TextView mUserServiceCity;                    //服务城市

    @ViewById
    LinearLayout mUserServiceAreaLayout;
    @ViewById
    TextView mUserServiceArea;                    //服务区域
    @ViewById
    TextView mServiceCityAreaCurrentCity;                    //服务城市当前城市
    /**
     * Service-area panel; the list inside is backed by areaDataArrayList, and a tap on the
     * background closes the panel without saving.
     */
    @ViewById
    LinearLayout mServiceAreaPop;
    @ViewById
    ListView mServiceCityAreaList;
    @ViewById
    TextView mServiceCityAreaCancel;                    //取消
    /**
     * Reuses the service-city listener, so this button opens the same city screen as the city row.
     */
    @ViewById
    LinearLayout mServiceAreaModify;                    //修改服务城市
    @ViewById
    TextView mServiceAreaCompleted;                    //完成


    @ViewById
    TextView mUserIntroduce;                    //简介

    @ViewById
    LinearLayout mUserServiceTimeLayout;
    @ViewById
    TextView mUserServiceTime;                    //上门服务时间

    /**
     * Shown only when certList has entries after a refresh, and hidden otherwise.
     */
    @ViewById
    LinearLayout mChangJiaCertLayout;            //畅家认证
    @ViewById
    RecyclerView mRecyclerView;      //畅家认证 认证
    @ViewById
    RecyclerView mRecyclerViewSelf;  //畅家认证 照片
    /**
     * Shown only when the grant list is non-empty, although the list inside it is
     * mRecyclerViewSelf, not mRecyclerViewPhoto.
     */
    @ViewById
    LinearLayout mPersonalCertLayout;            //个人信息照片墙
    @ViewById
    RecyclerView mRecyclerViewPhoto;  //个人作品 照片
    /**
     * Adapter over the grant image URLs shown in mRecyclerViewSelf.
     */
    private NetGalleryAdapter netGalleryAdapter;//照片墙适配器
    /**
     * Request codes. onActivityResult compares the mobile, city, intro and time codes against the
     * result code, so those child screens must return these numbers as their result. The
     * pick-photo and camera codes are compared against the request code.
     */
    public static final int RESULT_REQUEST_SERVICE_MOBILE = 1002; // 服务电话
    public static final int RESULT_REQUEST_PICK_PHOTO = 1003; // 选择相册
    public static final int RESULT_REQUEST_SERVICE_CITY = 1004; // 服务城市
    public static final int RESULT_REQUEST_PHOTO = 1005; // 拍照
    public static final int RESULT_REQUEST_INTRO = 1006; // 简介
    public static final int RESULT_REQUEST_TIME = 1008; // 服务时间
    /**
     * Camera output location; on a camera result its path becomes both the ImageInfo path and the
     * file that gets scaled.
     */
    private Uri fileUri;
    /**
     * Scaled avatar picks; only element 0 is uploaded by modifyUserImg.
     */
    private ArrayList<PhotoData> mDataFace = new ArrayList<PhotoData>();
    /**
     * Shared mode switch for the picker. onClickFace sets it to 1 and startPhotoPickActivity sets
     * it to 9, and onActivityResult branches on it to decide between an avatar upload and a
     * work-photo upload.
     */
    public static int PHOTO_MAX_COUNT = 1;        // 图片选择的最大个数
    /**
     * New work photos waiting for upload; onRefresh and startPhotoPickActivity empty it.
     */
    private ArrayList<PhotoData> mDataPhoto = new ArrayList<PhotoData>();
    private PhotoOperate photoOperate = new PhotoOperate(this);
    /**
     * Target size handed to ImageLoader when the freshly uploaded avatar is redrawn.
     */
    public static ImageSize mSize;
    /**
     * Profile fields below are copied out of the cached BeauticianInfo by getCatchData.
     */
    private String nickname;    // 昵称
    private String gender;        // 性别
    private String mobile;        // 手机
    private String idcard;    // 身份证号
    private String work_years;     // 工作年限
    private String city;        // 服务城市
    private String service_time;     // 上门服务时间
    private String userface;        // 个人头像
    private String zone;        // 区域
    private String intro;       // 介绍
    private String zipcodeStr;      // 区域代码
    /**
     * getCatchData replaces these list references with the lists held by beauticianInfo. The
     * adapters built afterwards therefore share them, and GalleryAdapter's removals change photo
     * directly.
     */
    private List<String> zipcode = new ArrayList<>();
    private List<String> grant = new ArrayList<>();
    private List<String> photo = new ArrayList<>();
    /**
     * Text of the last year count confirmed on the wheel.
     */
    private String mCurrentWorkingLifeNum = "1"; // 当前工作年限
    /**
     * Delimiter placed between encoded images in the photo upload. onCreate builds it as twenty
     * copies of a three-character token.
     */
    private String imagesFlag = "";

    /**
     * Mobile number returned by the mobile screen, shown in mUserServiceMobile.
     */
    protected String mUserMobileMobile = "";

    // 个人作品 点击最后一项添加照片，其余查看大图
    protected GalleryAdapter.OnItemClickListener onItemClickGallery = new GalleryAdapter.OnItemClickListener() {

        // Position photo.size() is the trailing add tile, which GalleryAdapter only shows under
        // nine photos. For example, with 3 photos, positions 0 to 2 open the viewer and position 3
        // opens the picker. With 9 photos there is no tile, so every position opens the viewer.
        @Override
        public void onItemClick(View view, int position) {
            if (position == photo.size()) {
                startPhotoPickActivity();
            } else {
                Intent intent = new Intent(BaseActivity.activity,
                        ImagePagerActivity_.class);
                // The viewer receives the full URL list and starts at the tapped index, with
                // deletion turned off.
                ArrayList<String> urls = (ArrayList<String>) photo;
                intent.putStringArrayListExtra("imageUrls", urls);
                intent.putExtra("position", position);
                intent.putExtra("isDelete", false);
                startNewActivity(intent);
            }
        }
    };

    // 个人作品 删除照片
    protected GalleryAdapter.OnItemDeleteClickListener onItemDeteleClickGallery = new GalleryAdapter.OnItemDeleteClickListener() {

        @Override
        public void onItemDeleteClick(View view, int position) {
            // By the time this runs, GalleryAdapter has already removed the photo from the shared
            // list. deleteUserPhoto therefore sends the remaining URLs as the ones to keep.
            deleteUserPhoto();
        }
    };

    /**
     * Working copies of the service city and area names and codes. Codes are looked up by name in
     * the inherited city-code and zipcode maps.
     */
    protected String mCurrentServiceCity = "";// 当前服务城市
    protected String mCurrentServiceArea = "";// 当前服务区域
    private String mCurrentServiceCityCode = "";// 当前服务城市代码
    private String mCurrentServiceAreaCode = "";// 当前服务区域代码
    /**
     * The area rows are cleared and refilled in place rather than replaced, so an adapter already
     * holding this list sees the new rows after notifyDataSetChanged.
     */
    private ArrayList<AreaData> areaDataArrayList = new ArrayList<AreaData>();// 全部区域列表
    private BeauticianInfo beauticianInfo = null;
    /**
     * Profile status, replaced from userObject in setView and then from the cached object in
     * getCatchData.
     */
    private String status = "100";
    private List<BeauticianInfoCert> certList = new ArrayList<BeauticianInfoCert>();
    /**
     * Most recent login user read from shared preferences, used as the key under which the avatar
     * URL is stored.
     */
    private String mTmpMobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Province data is set up before anything else, and the city and area code paths later
        // read the inherited lookup maps.
        super.onCreate(savedInstanceState);
        instance = this;
        initProvinceDatas();
        mTmpMobile = (String) SharedPreferencesUtil
                .get(activity, "RECENT_LOGIN_USER", "");
        beauticianInfo = new BeauticianInfo();
        // The array has 21 slots, and the loop fills slots 1 to 20 with their own number, so slot
        // 7 holds "7" and setCurrentItem(7) shows seven years.
        mWorkingLifeDatas = new String[workingLifeMaxSize + 1];
        for (int i = 1; i < workingLifeMaxSize + 1; i++) {
            mWorkingLifeDatas[i] = "" + i;
        }
        // Twenty passes append the same token, giving a 60-character delimiter that is unlikely to
        // appear inside an encoded image string.
        for (int i = 0; i < 20; i++) {
            imagesFlag += "@#$";
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the static still points here, so a newer screen that has already
        // replaced it is not wiped out when an older one is destroyed.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @AfterViews
    protected void init() {
        initView();
        initRefreshLayout();
        // INVISIBLE keeps the layout's space, so the page does not jump when setUserView reveals
        // it.
        mBeauticianInfoLayout.setVisibility(View.INVISIBLE);
        onRefresh();
        initListener();
    }

    private void initView() {
        // Uses the array filled in onCreate, which always runs before this @AfterViews method.
        mWorkingLifeWheelView.setViewAdapter(new ArrayWheelAdapter<String>(activity, mWorkingLifeDatas));
        mUserImg.setFocusable(true);
        mUserImg.setFocusableInTouchMode(true);
    }

    private void initRecyclerView() {
        // Builds the three horizontal lists and their adapters. setUserView calls this after every
        // refresh so the adapters wrap the list objects getCatchData just installed, since the old
        // adapters would still hold the previous references.
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mBeauticianCertAdapter = new BeauticianCertAdapter(activity, certList);
        mRecyclerView.setAdapter(mBeauticianCertAdapter);
        FullyLinearLayoutManager linearLayoutManagerSelf = new FullyLinearLayoutManager(this);
        linearLayoutManagerSelf.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewSelf.setLayoutManager(linearLayoutManagerSelf);
        netGalleryAdapter = new NetGalleryAdapter(activity, grant);
        mRecyclerViewSelf.setAdapter(netGalleryAdapter);
        FullyLinearLayoutManager linearLayoutManagerPhoto = new FullyLinearLayoutManager(this);
        linearLayoutManagerPhoto.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewPhoto.setLayoutManager(linearLayoutManagerPhoto);
        mGalleryAdapter = new GalleryAdapter(photo);
        mRecyclerViewPhoto.setAdapter(mGalleryAdapter);
        mBeauticianCertAdapter.setOnItemClickListener(onCertItemClick);
        netGalleryAdapter.setOnItemClickListener(onGalleryItemClick);
        mGalleryAdapter.setOnItemClickListener(onItemClickGallery);
        mGalleryAdapter.setOnItemDeleteClickListener(onItemDeteleClickGallery);
    }

    private void initListener() {
        // Panel backgrounds and cancel buttons share one handler per panel, so a tap outside the
        // options and a tap on cancel behave the same.
        mBack.setOnClickListener(onClickBack);
        mSetting.setOnClickListener(onClickSetting);
        mUserImg.setOnClickListener(onClickFace);
        mUserServiceMobileLayout.setOnClickListener(onClickMobile);
        mUserServiceCityLayout.setOnClickListener(onClickServiceCity);
        mUserServiceAreaLayout.setOnClickListener(onClickServiceArea);
        mSexPop.setOnClickListener(onClickSexCancelEvent);
        mSexPopMan.setOnClickListener(onClickSexManEvent);
        mSexPopWoman.setOnClickListener(onClickSexWomanEvent);
        mSexPopCancel.setOnClickListener(onClickSexCancelEvent);
        mWorkingLifePop.setOnClickListener(onClickWorkingLifeCancelEvent);
        mWorkingLifePopCancel.setOnClickListener(onClickWorkingLifeCancelEvent);
        mWorkingLifePopCompleted.setOnClickListener(onClickWorkingLifeCompletedEvent);
        mServiceAreaPop.setOnClickListener(onClickAreaSelectCancelEvent);
        mServiceCityAreaCancel.setOnClickListener(onClickAreaSelectCancelEvent);
        mServiceAreaModify.setOnClickListener(onClickServiceCity);
        mServiceAreaCompleted.setOnClickListener(onClickAreaSelectCompletedEvent);
        mUserIntroduce.setOnClickListener(onClickIntroduce);
        mUserServiceTimeLayout.setOnClickListener(onClickServiceTime);
    }

    // 开启照片选择Activity
    private void startPhotoPickActivity() {
        // Switching PHOTO_MAX_COUNT to 9 makes onActivityResult treat the returned pick as work
        // photos. The picker may return at most 9 minus the current count. For example, 7 existing
        // photos allow 2 more; at 9 the toast shows the formatted limit instead.
        mDataPhoto.clear();
        PHOTO_MAX_COUNT = 9;
        int count = PHOTO_MAX_COUNT - photo.size();
        if (count <= 0) {
            String msg = getString(R.string.most_photo);
            msg = String.format(msg, PHOTO_MAX_COUNT);
            showBottomToast(msg);
        } else {
            Intent intent = new Intent(activity, PhotoPickActivity.class);
            intent.putExtra("EXTRA_MAX", count);
            ArrayList<ImageInfo> pickImages = new ArrayList<ImageInfo>();
            // mDataPhoto was just cleared, so the pre-picked list sent to the picker is empty.
            for (PhotoData item : mDataPhoto) {
                pickImages.add(item.mImageinfo);
            }
            intent.putExtra("EXTRA_PICKED", pickImages);
            startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
        }
    }

    // 调用相册相机返回方法
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The order of checks matters. The mobile and city results are matched on resultCode, the
        // picker and camera on requestCode, then the intro and service-time results on resultCode
        // again.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_REQUEST_SERVICE_MOBILE) {
            // 获取手机号码
            mUserMobileMobile = data.getExtras()
                    .getString("mCurrentMobile");
            mUserServiceMobile.setText(mUserMobileMobile);
        } else if (resultCode == RESULT_REQUEST_SERVICE_CITY) {
            // An empty city means the user backed out, so the current city and area stay as they
            // are.
            if (StringUtils.isEmpty(data.getStringExtra("mCurrentCity")))
                return;
            mCurrentServiceCity = data.getStringExtra("mCurrentCity");
            // The code comes from the city-name map and is sent later by startUpDataServiceArea.
            mCurrentServiceCityCode = mCityCodeDatasMap
                    .get(mCurrentServiceCity);
            Logger.e("mCurrentServiceCity==>" + mCurrentServiceCity);
            Logger.e("mCurrentServiceCityCode==>" + mCurrentServiceCityCode);
            mUserServiceCity.setText(mCurrentServiceCity);
            mServiceCityAreaCurrentCity.setText(mCurrentServiceCity);
            areas = mDistrictDatasMap.get(mCurrentServiceCity);
            for (int i = 0; i < areas.length; i++) {
                Logger.e("area=========>" + areas[i]);
            }
            areaDataArrayList.clear();
            for (int i = 0; i < areas.length; i++) {
                AreaData areaData = new AreaData();
                // Preselection is a substring test against the zone text. For example, zone "A,B"
                // marks district "A" as selected and district "C" as not selected.
                if (zone.contains(areas[i])) {
                    areaData.setIsSelect(true);
                } else {
                    areaData.setIsSelect(false);
                }
                areaData.setAreaName(areas[i]);
                areaData.setAreaCode(mZipcodeDatasMap.get(areas[i]));
                areaDataArrayList.add(areaData);
            }
            // Refresh any adapter already bound to areaDataArrayList so it shows the rebuilt rows.
            if (beauticianAreaSelectAdapter != null) {
                beauticianAreaSelectAdapter.notifyDataSetChanged();
            }
            showBottomToast("需要选择相应的服务区域才可以生效哦！");
            // If the area panel is closed, a new adapter is bound and the panel opens so a
            // district can be chosen for the new city. If it is already open, the existing adapter
            // is refreshed.
            if (mServiceAreaPop.getVisibility() != View.VISIBLE) {
                beauticianAreaSelectAdapter = new BeauticianAreaSelectAdapter(
                        activity, areaDataArrayList);
                mServiceCityAreaList
                        .setAdapter(beauticianAreaSelectAdapter);
                showPop(mServiceAreaPop);
            } else {
                beauticianAreaSelectAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == RESULT_REQUEST_PICK_PHOTO) {//选择照片
            if (resultCode == RESULT_OK) {
                // Avatar mode. Each returned image is scaled by photoOperate, and its scaled file
                // URI is kept with the original ImageInfo. If scaling fails part-way, the items
                // already added stay, and the upload runs only when at least one is present.
                if (PHOTO_MAX_COUNT == 1) {
                    try {
                        mDataFace.clear();
                        @SuppressWarnings("unchecked")
                        ArrayList<ImageInfo> pickPhots = (ArrayList<ImageInfo>) data
                                .getSerializableExtra("data");
                        for (ImageInfo item : pickPhots) {
                            Uri mUri = Uri.parse(item.path);
                            File outputFile = photoOperate.scal(mUri);
                            mDataFace.add(new PhotoData(outputFile, item));
                        }
                    } catch (Exception e) {
                        showMiddleToast("缩放图片失败");
                        Global.errorLog(e);
                    }
                    if (!mDataFace.isEmpty()) {
                        modifyUserImg();
                    }
                } else {
                    try {
                        mDataPhoto.clear();
                        @SuppressWarnings("unchecked")
                        ArrayList<ImageInfo> pickPhots = (ArrayList<ImageInfo>) data
                                .getSerializableExtra("data");
                        for (ImageInfo item : pickPhots) {
                            Uri mUri = Uri.parse(item.path);
                            File outputFile = photoOperate.scal(mUri);
                            mDataPhoto.add(new PhotoData(outputFile, item));
                        }
                    } catch (Exception e) {
                        showMiddleToast("缩放图片失败");
                        Global.errorLog(e);
                    }
                    modifyUserPhoto();
                }
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO) {//拍照处理
            // Camera result. The same mode split as the picker applies, but the single shot is
            // appended without clearing the list first.
            if (resultCode == RESULT_OK) {
                if (PHOTO_MAX_COUNT == 1) {
                    try {
                        ImageInfo imageInfo = new ImageInfo(fileUri.getPath());
                        File outputFile = photoOperate.scal(fileUri);
                        mDataFace.add(new PhotoData(outputFile, imageInfo));
                        modifyUserImg();
                    } catch (Exception e) {
                        showMiddleToast("缩放图片失败");
                        Global.errorLog(e);
                    }
                } else {
                    try {
                        ImageInfo imageInfo = new ImageInfo(fileUri.getPath());
                        File outputFile = photoOperate.scal(fileUri);
                        mDataPhoto.add(new PhotoData(outputFile, imageInfo));
                        modifyUserPhoto();
                    } catch (Exception e) {
                        showMiddleToast("缩放图片失败");
                        Global.errorLog(e);
                    }
                }
            }
        } else if (resultCode == RESULT_REQUEST_INTRO) {
            // The intro screen returns the edited text in the "intro" extra.
            intro = data.getExtras().getString("intro");
            mUserIntroduce.setText(intro);
        } else if (resultCode == RESULT_REQUEST_TIME) {
            // The label is hidden and service_time moves from "2" to "1" only when the time screen
            // reports it was set. This matches setUserView, where "1" hides the label.
            Boolean isSet = data.getExtras().getBoolean("isSet");
            if (service_time.equals("2") && isSet) {
                mUserServiceTime.setVisibility(View.INVISIBLE);
                service_time = "1";
            }
        }
    }

    /**
     * The background goes transparent as the fade starts so the dim overlay does not linger. GONE
     * at the end stops the panel from catching touches and makes later visibility checks see it as
     * closed.
     */
    private void hidePop(final LinearLayout mPop) {
        // 消影动画
        Animation mHiddenAction = AnimationUtils.loadAnimation(activity, R.anim.view_fade_out);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                mPop.setBackgroundColor(Color.parseColor("#00000000"));
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mPop.setVisibility(View.GONE);
            }
        });
        mPop.startAnimation(mHiddenAction);
    }

    /**
     * The panel becomes visible when the fade starts so the fade can be seen. It stays transparent
     * while fading and takes a translucent black background at the end to dim the page.
     */
    private void showPop(final LinearLayout mPop) {
        // 展示动画
        Animation mShowAction = AnimationUtils.loadAnimation(this,
                R.anim.view_fade_in);
        mShowAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                mPop.setVisibility(View.VISIBLE);
                mPop.setBackgroundColor(Color.parseColor("#00000000"));
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mPop.setBackgroundColor(Color.parseColor("#BF000000"));
            }
        });
        mPop.startAnimation(mShowAction);
    }

    @Override
    public void onRefresh() {
        openRefresh(true);
        mDataFace.clear();
        mDataPhoto.clear();
        upLoadData();
    }

    private void upLoadData() {
        // The query suffix from getConstant() is appended to the info endpoint.
        String requestUrl = "https://api.beautyservice.example/v2/Beautician/info" + getConstant();
        Logger.e("美容师信息请求地址:" + requestUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(requestUrl, null,
                new AsyncHttpResponseHandler() {
                    // Kept on the handler so onFinish can pass the parsed body to showErrorMsg.
                    JSONObject jsonObject = null;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Logger.e("美容师信息数据："
                                + new String(responseBody));
                        try {
                            jsonObject = new JSONObject(new String(
                                    responseBody));
                            // The "error" field is read as a string and parsed to an int into the
                            // inherited errorCode shared by every request on this screen. A JSON
                            // failure is treated like a network failure and becomes 1.
                            errorCode = Integer.parseInt(jsonObject
                                    .getString("error"));
                            if (errorCode == 0) {
                                beauticianInfo = BeauticianInfo.parseBeauticianInfo(jsonObject
                                        .getJSONObject("data"));
                                // Only a zero code replaces the cached profile, which keeps the
                                // last good copy after a server error.
                                appContext.saveObject(beauticianInfo, Constants.getBeauticianInfoKey(uid));
                            }
                        } catch (JSONException e) {
                            Global.errorLog(e);
                            errorCode = 1;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Transport failures map to 1, which onFinish reports as a connection
                        // failure.
                        errorCode = 1;
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure. It maps 0 to a cache save, 1 to a
                        // connection toast and -1 to a parameter toast, and shows any other code
                        // as the server message. setView runs in every case, so cached data is
                        // still shown after a failed request.
                        super.onFinish();
                        openRefresh(false);
                        if (errorCode == 0) {
                            appContext.saveObject(beauticianInfo, Constants.getBeauticianInfoKey(uid));
                        } else if (errorCode == 1) {
                            showBottomToast(getString(R.string.connect_service_fail));
                        } else if (errorCode == -1) {
                            showBottomToast(getString(R.string.params_fail));
                        } else {
                            showErrorMsg(errorCode, jsonObject);
                        }
                        setView();
                    }
                });
    }

    //设置显示内容
    private void setView() {
        // When the logged-in user's status is "0", nothing is loaded and the body stays hidden.
        // Any other value reads the cache and fills the view if a cache entry exists.
        status = userObject.getStatus();
        if (!status.equals("0")) {
            //得到文件缓存数据
            getCatchData();
            if (appContext.isReadDataCache(Constants.getBeauticianInfoKey(uid))) {
                setUserView();
            }
        }
    }

    //得到缓存数据
    @SuppressWarnings("unchecked")
    private void getCatchData() {
        // With a cache entry, every field is copied out, and the avatar URL is also saved to
        // preferences under the recent login user. Without one, the user is sent to log in.
        if (appContext.isReadDataCache(Constants.getBeauticianInfoKey(uid))) {
            beauticianInfo = (BeauticianInfo) appContext.readObject(Constants
                    .getBeauticianInfoKey(uid));
            status = beauticianInfo.getStatus();
            userface = beauticianInfo.getUserface();
            SharedPreferencesUtil.put(activity,
                    Constants.getBeauticianFace(mTmpMobile), userface);
            nickname = beauticianInfo.getNickname();
            gender = beauticianInfo.getGender();
            mobile = beauticianInfo.getMobile();
            idcard = beauticianInfo.getIdcard();
            work_years = beauticianInfo.getWork_years();
            // These assignments swap in the cached lists themselves; the adapters built later in
            // initRecyclerView wrap these same objects.
            photo = beauticianInfo.getPhoto();
            grant = beauticianInfo.getGrant();
            zone = beauticianInfo.getZone();
            // If reading the later fields throws, they fall back to empty values and service_time
            // "2", which leaves the service-time label visible.
            try {
                city = beauticianInfo.getCity();
                zipcodeStr = beauticianInfo.getZipcodeStr();
                zipcode = beauticianInfo.getZipcode();
                intro = beauticianInfo.getIntro();
                certList = beauticianInfo.getCertList();
                service_time = beauticianInfo.getService_time();
            } catch (Exception e) {
                city = "";
                zipcodeStr = "";
                zipcode.clear();
                intro = "";
                certList.clear();
                service_time = "2";
            }
        } else {
            showBottomToast(getString(R.string.login_out_of_date));
            toLoginActivity();
        }
    }

    //设置界面数据
    private void setUserView() {
        // Only status "1", "2" or "3" fills the page; any other status closes the screen.
        if (status.equals("2") || status.equals("1") || status.equals("3")) {
            iconfromNetwork(mUserImg, userface);
            mUserName.setText(nickname);
            // The ID number is displayed through IDCardValidate.getIdStr rather than as stored.
            mUserIdCardNo.setText(IDCardValidate.getIdStr(idcard));
            mUserWorkingLife.setText(work_years + "年");
            // The wheel index equals the year count because slot n of the data array holds n.
            mWorkingLifeWheelView.setCurrentItem(Integer.parseInt(work_years));
            // Gender "2" shows the woman label; every other value shows the man label.
            if (gender.equals("2")) {
                mUserSex.setText(getString(R.string.woman));
            } else {
                mUserSex.setText(getString(R.string.man));
            }
            mUserServiceMobile.setText(mobile);
            mUserServiceCity.setText(city);
            mUserServiceArea.setText(zone);
            if (certList.size() > 0) {
                mChangJiaCertLayout.setVisibility(View.VISIBLE);
            } else {
                mChangJiaCertLayout.setVisibility(View.GONE);
            }
            if (grant.size() > 0) {
                mPersonalCertLayout.setVisibility(View.VISIBLE);
            } else {
                mPersonalCertLayout.setVisibility(View.GONE);
            }
            mUserIntroduce.setText(intro);
            // Service time "1" hides this label; any other value shows it.
            if (service_time.equals("1")) {
                mUserServiceTime.setVisibility(View.INVISIBLE);
            } else {
                mUserServiceTime.setVisibility(View.VISIBLE);
            }
            // Area rows are rebuilt first, adapters are recreated over the fresh lists, and only
            // then is the body revealed.
            upDataAreaData();
            initRecyclerView();
            mBeauticianInfoLayout.setVisibility(View.VISIBLE);
            mUserImg.setFocusable(true);
        } else {
            finish();
        }
    }

    /**
     * Rebuilds the area rows from the cached city and zone. It returns early if the district map
     * has nothing for that city, leaving the previous rows and the adapter as they were.
     */
    private void upDataAreaData() {
        mCurrentServiceCity = city;
        mServiceCityAreaCurrentCity.setText(mCurrentServiceCity);
        areas = mDistrictDatasMap.get(city);
        if (areas == null || areas.length == 0) {
            return;
        }
        areaDataArrayList.clear();
        for (int i = 0; i < areas.length; i++) {
            AreaData areaData = new AreaData();
            if (zone.contains(areas[i])) {
                areaData.setIsSelect(true);
            } else {
                areaData.setIsSelect(false);
            }
            areaData.setAreaName(areas[i]);
            areaData.setAreaCode(mZipcodeDatasMap.get(areas[i]));
            areaDataArrayList.add(areaData);
        }
        if (beauticianAreaSelectAdapter != null) {
            beauticianAreaSelectAdapter.notifyDataSetChanged();
        }
    }

    private void modifyUserImg() {
        // The server receives an encoded string of the original picked file path. The scaled file
        // URI is used only to redraw the avatar locally after success.
        showProgressBar(true, "正在修改...");
        final PhotoData photoData = mDataFace.get(0);
        final Uri data = photoData.uri;
        final String uri = data.toString();
        String photoUrl = photoData.mImageinfo.path;
        String face = PictureUtil.bitmapToString(photoUrl);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams paramsFaceImg = new RequestParams();
        // Common request fields identify the client type, device, client name, screen rate, uid
        // and key; the area and photo requests send the same set.
        paramsFaceImg.put("visitor", Global.getClientType());
        paramsFaceImg.put("unique_id", Global.getDriverId(activity));
        paramsFaceImg.put("client", Global.getDriverName());
        paramsFaceImg.put("rate", "" + Global.screenRate(activity));
        paramsFaceImg.put("uid", uid);
        paramsFaceImg.put("key", key);
        paramsFaceImg.put("face", face);
        paramsFaceImg.put("app_type", "3");
        asyncHttpClient.post("https://api.beautyservice.example/v2/Info/face", paramsFaceImg,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Logger.e("修改头像接口的数据：" + new String(responseBody));
                        try {
                            // Parses into the inherited jsonObject and keeps the server message in
                            // msg for non-zero codes.
                            jsonObject = new JSONObject(new String(
                                    responseBody));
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
                        super.onFinish();
                        showProgressBar(false);
                        if (errorCode == 1) {
                            showBottomToast(getString(R.string.connect_service_fail));
                        } else if (errorCode == 0) {
                            showBottomToast("修改成功");
                            // On success the scaled local file is loaded into the avatar. The
                            // callback accepts only the image whose URI matches, and onRefresh
                            // then reloads the profile from the server.
                            ImageLoader.getInstance().loadImage(data.toString(), mSize, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (uri.equals(imageUri)) {
                                        mUserImg.setImageBitmap(loadedImage);
                                    }
                                }
                            });
                            onRefresh();
                        } else {
                            showErrorMsg(errorCode, jsonObject);
                        }
                    }
                });
    }

    private void modifyUserPhoto() {
        // Builds two strings. photoStr joins the encoded new images with imagesFlag between them
        // and nothing after the last. oldPhotoStr joins the existing URLs with commas. For
        // example, two new images give "e1"+flag+"e2", and URLs u1, u2, u3 give "u1,u2,u3". Empty
        // lists give "".
        showProgressBar(true, "正在添加照片...");
        String photoStr = "";
        String oldPhotoStr = "";
        if (mDataPhoto.size() > 0) {
            for (int i = 0; i < mDataPhoto.size(); i++) {
                if (i + 1 < mDataPhoto.size()) {
                    photoStr += PictureUtil.bitmapToString(mDataPhoto.get(i).mImageinfo.path) + imagesFlag;
                } else {
                    photoStr += PictureUtil.bitmapToString(mDataPhoto.get(i).mImageinfo.path);
                }
            }
        }
        if (photo.size() > 0) {
            for (int i = 0; i < photo.size(); i++) {
                if (i + 1 < photo.size()) {
                    oldPhotoStr += photo.get(i) + ",";
                } else {
                    oldPhotoStr += photo.get(i);
                }
            }
        }
        Logger.e("图片地址==>" + oldPhotoStr);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams paramsPhotoImg = new RequestParams();
        paramsPhotoImg.put("visitor", Global.getClientType());
        paramsPhotoImg.put("unique_id", Global.getDriverId(activity));
        paramsPhotoImg.put("client", Global.getDriverName());
        paramsPhotoImg.put("rate", "" + Global.screenRate(activity));
        paramsPhotoImg.put("uid", uid);
        paramsPhotoImg.put("key", key);
        paramsPhotoImg.put("photo", photoStr);
        paramsPhotoImg.put("oldPhoto", oldPhotoStr);
        paramsPhotoImg.put("app_type", "3");
        asyncHttpClient.post("https://api.beautyservice.example/v2/Info/photo", paramsPhotoImg,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Logger.e("添加图片的数据：" + new String(responseBody));
                        try {
                            jsonObject = new JSONObject(new String(
                                    responseBody));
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
                        super.onFinish();
                        showProgressBar(false);
                        if (errorCode == 1) {
                            showBottomToast(getString(R.string.connect_service_fail));
                        } else if (errorCode == 0) {
                            showBottomToast("修改成功");
                            // A successful upload reloads the profile so the gallery shows the
                            // server's new photo list.
                            onRefresh();
                        } else {
                            showErrorMsg(errorCode, jsonObject);
                        }
                    }
                });
    }

    // 开始更新服务区域
    private void startUpDataServiceArea() {
        // Sends the city code and the comma-joined district codes built by the completed handler.
        // The area label is already updated, and no refresh follows, so the screen keeps the local
        // values.
        showProgressBar(true, "正在修改...");
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams paramsServiceAreaImg = new RequestParams();
        paramsServiceAreaImg.put("visitor", Global.getClientType());
        paramsServiceAreaImg.put("unique_id", Global.getDriverId(activity));
        paramsServiceAreaImg.put("client", Global.getDriverName());
        paramsServiceAreaImg.put("rate", "" + Global.screenRate(activity));
        paramsServiceAreaImg.put("uid", uid);
        paramsServiceAreaImg.put("key", key);
        paramsServiceAreaImg.put("city_code", mCurrentServiceCityCode);
        paramsServiceAreaImg.put("service_zone", mCurrentServiceAreaCode);
        paramsServiceAreaImg.put("app_type", "3");
        Logger.e("mCurrentServiceCityCode====>" + mCurrentServiceCityCode);
        Logger.e("mCurrentServiceAreaCode====>" + mCurrentServiceAreaCode);
        asyncHttpClient.post("https://api.beautyservice.example/v2/Info/city",
                paramsServiceAreaImg, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Logger.e("修改服务城市的数据：" + new String(responseBody));
                        try {
                            jsonObject = new JSONObject(
                                    new String(responseBody));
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
                        super.onFinish();
                        showProgressBar(false);
                        if (errorCode == 1) {
                            showBottomToast(getString(R.string.connect_service_fail));
                        } else if (errorCode == 0) {
                            showBottomToast("修改成功");
                        } else {
                            showErrorMsg(errorCode, jsonObject);
                        }
                    }
                });
    }

    // 删除照片
    protected void deleteUserPhoto() {
        // The adapter has already removed the tapped photo from the shared list, so oldPhoto is
        // the list to keep and photo is empty. For example, with u1, u2, u3, deleting index 1
        // sends "u1,u3".
        showProgressBar(true, "正在删除照片...");
        String oldPhotoStr = "";
        if (photo.size() > 0) {
            for (int i = 0; i < photo.size(); i++) {
                if (i + 1 < photo.size()) {
                    oldPhotoStr += photo.get(i) + ",";
                } else {
                    oldPhotoStr += photo.get(i);
                }
            }
        }
        Logger.e("图片地址==>" + oldPhotoStr);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams paramsPhotoImg = new RequestParams();
        paramsPhotoImg.put("visitor", Global.getClientType());
        paramsPhotoImg.put("unique_id", Global.getDriverId(activity));
        paramsPhotoImg.put("client", Global.getDriverName());
        paramsPhotoImg.put("rate", "" + Global.screenRate(activity));
        paramsPhotoImg.put("uid", uid);
        paramsPhotoImg.put("key", key);
        paramsPhotoImg.put("photo", "");
        paramsPhotoImg.put("oldPhoto", oldPhotoStr);
        paramsPhotoImg.put("app_type", "3");
        asyncHttpClient.post("https://api.beautyservice.example/v2/Info/photo", paramsPhotoImg,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Logger.e("删除图片的数据：" + new String(responseBody));
                        try {
                            jsonObject = new JSONObject(new String(
                                    responseBody));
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
                        super.onFinish();
                        showProgressBar(false);
                        if (errorCode == 1) {
                            showBottomToast(getString(R.string.connect_service_fail));
                        } else if (errorCode == 0) {
                            showBottomToast("删除成功");
                        } else {
                            showErrorMsg(errorCode, jsonObject);
                        }
                        // Refreshes whatever the outcome, so after a failed delete the server's
                        // list restores the removed photo.
                        onRefresh();
                    }
                });
    }

    // 美容师介绍
    protected View.OnClickListener onClickIntroduce = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The current intro is passed in for editing; the edited text comes back through
            // RESULT_REQUEST_INTRO as the result code.
            Intent intent = new Intent(activity,
                    BeauticianIntroduceActivity_.class);
            intent.putExtra("intro", intro);
            startActivityForResult(intent, RESULT_REQUEST_INTRO);
        }
    };

    //服务时间
    protected View.OnClickListener onClickServiceTime = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The time screen's answer returns through RESULT_REQUEST_TIME and may hide the
            // service-time label.
            Intent mIntent = new Intent(activity,
                    BeauticianTimeSetActivity_.class);
            startActivityForResult(mIntent, RESULT_REQUEST_TIME);
        }
    };


    //设置
    protected View.OnClickListener onClickSetting = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(activity,
                    BeauticianSettingActivity_.class);
            startNewActivity(mIntent);
        }
    };


    //选择头像
    protected View.OnClickListener onClickFace = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // PHOTO_MAX_COUNT is set to 1 so the returned pick goes to the avatar branch. Since
            // mDataFace was just cleared, count is 1 - 0 = 1 and the picker always opens.
            mDataFace.clear();
            PHOTO_MAX_COUNT = 1;// 设置头像
            int count = PHOTO_MAX_COUNT - mDataFace.size();
            if (count <= 0) {
                String msg = getString(R.string.most_photo);
                msg = String.format(msg, PHOTO_MAX_COUNT);
                showBottomToast(msg);
            } else {
                Intent intent = new Intent(activity,
                        PhotoPickActivity.class);
                intent.putExtra("EXTRA_MAX", PHOTO_MAX_COUNT);
                ArrayList<ImageInfo> pickImages = new ArrayList<ImageInfo>();
                for (PhotoData item : mDataFace) {
                    pickImages.add(item.mImageinfo);
                }
                intent.putExtra("EXTRA_PICKED", pickImages);
                startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
            }
        }
    };

    // 更换手机号码
    protected View.OnClickListener onClickMobile = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(activity,
                    BeauticianMobileActivity_.class);
            // The mobile shown now is handed to the mobile screen, which returns the new number
            // through RESULT_REQUEST_SERVICE_MOBILE.
            mIntent.putExtra("mCurrentMobile", mUserServiceMobile.getText());
            startActivityForResult(mIntent, RESULT_REQUEST_SERVICE_MOBILE);
        }
    };

    // 服务城市选择
    protected View.OnClickListener onClickServiceCity = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The chosen city name returns in "mCurrentCity" under the RESULT_REQUEST_SERVICE_CITY
            // result code.
            Intent mIntent = new Intent(activity, BeauticianServiceCityActivity_.class);
            startActivityForResult(mIntent, RESULT_REQUEST_SERVICE_CITY);
        }
    };

    // 服务区域选择
    protected View.OnClickListener onClickServiceArea = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Toggles the area panel. Each opening binds a new adapter over the shared
            // areaDataArrayList so the rows match the latest rebuild.
            if (mServiceAreaPop.getVisibility() == View.VISIBLE) {
                hidePop(mServiceAreaPop);
            } else {
                beauticianAreaSelectAdapter = new BeauticianAreaSelectAdapter(
                        activity, areaDataArrayList);
                mServiceCityAreaList.setAdapter(beauticianAreaSelectAdapter);
                showPop(mServiceAreaPop);
            }
        }
    };

    // 区域===取消
    protected View.OnClickListener onClickAreaSelectCancelEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hidePop(mServiceAreaPop);
        }
    };

    // 服务区域===完成
    protected View.OnClickListener onClickAreaSelectCompletedEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Rebuilds the area names and codes from the selected rows, then trims the trailing
            // comma when anything was selected. For example, selecting A (code a1) and C (code c3)
            // gives "A,C" and "a1,c3". With nothing selected, both are sent as empty strings.
            hidePop(mServiceAreaPop);
            mCurrentServiceArea = "";
            mCurrentServiceAreaCode = "";
            // The city code is looked up again from the current city name so it matches the area
            // codes sent with it.
            mCurrentServiceCityCode = mCityCodeDatasMap.get(mCurrentServiceCity);
            for (int i = 0; i < areaDataArrayList.size(); i++) {
                if (areaDataArrayList.get(i).getIsSelect()) {
                    mCurrentServiceArea += areaDataArrayList.get(i).getAreaName() + ",";
                    mCurrentServiceAreaCode += mZipcodeDatasMap.get(areaDataArrayList.get(i).getAreaName()) + ",";
                }
            }
            if (mCurrentServiceArea.length() > 0) {
                mCurrentServiceArea = mCurrentServiceArea.substring(0, mCurrentServiceArea.length() - 1);
                mCurrentServiceAreaCode = mCurrentServiceAreaCode.substring(0,
                        mCurrentServiceAreaCode.length() - 1);
            }
            mUserServiceArea.setText(mCurrentServiceArea);
            startUpDataServiceArea();
        }
    };

    // 性別 主事件
    protected View.OnClickListener onClickSex = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the sex panel if it is not visible and closes it otherwise.
            if (mSexPop.getVisibility() == View.VISIBLE) {
                hidePop(mSexPop);
            } else {
                showPop(mSexPop);
            }
        }
    };

    // 性别 男
    protected View.OnClickListener onClickSexManEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the label changes here; the gender field keeps its loaded value.
            hidePop(mSexPop);
            mUserSex.setText(getString(R.string.man));
        }
    };

    // 性别 女
    protected View.OnClickListener onClickSexWomanEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hidePop(mSexPop);
            mUserSex.setText(getString(R.string.woman));
        }
    };

    // 性别 取消
    protected View.OnClickListener onClickSexCancelEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hidePop(mSexPop);
        }
    };

    // 工作年限主事件
    protected View.OnClickListener onClickWorkingLife = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the working-years panel if it is not visible and closes it otherwise.
            if (mWorkingLifePop.getVisibility() == View.VISIBLE) {
                hidePop(mWorkingLifePop);
            } else {
                showPop(mWorkingLifePop);
            }
        }
    };

    // 工作年限===取消
    protected View.OnClickListener onClickWorkingLifeCancelEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hidePop(mWorkingLifePop);
        }
    };

    // 工作年限===完成
    protected View.OnClickListener onClickWorkingLifeCompletedEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The wheel index maps directly to the array slot, so index 5 yields "5" and the label
            // reads "5年".
            mCurrentWorkingLifeNum = mWorkingLifeDatas[mWorkingLifeWheelView
                    .getCurrentItem()];
            mUserWorkingLife.setText(mCurrentWorkingLifeNum + "年");
            hidePop(mWorkingLifePop);
        }
    };

    // 传递实例PhotoData
    public static class PhotoData {
        Uri uri = Uri.parse("");
        String serviceUri = "";// 服务器URL
        ImageInfo mImageinfo;

        /**
         * Rebuilds a PhotoData from its serializable form by parsing the stored URI string.
         */
        public PhotoData(PhotoDataSerializable data) {
            super();
            uri = Uri.parse(data.uriString);
            serviceUri = data.serviceUri;
            mImageinfo = data.mImageInfo;
        }

        public PhotoData(File file, ImageInfo info) {
            super();
            this.uri = Uri.fromFile(file);
            mImageinfo = info;
        }
    }

    // PhotoData可以序列化的实例
    public static class PhotoDataSerializable implements Serializable {
        String uriString = "";
        String serviceUri = "";// 服务器URL
        ImageInfo mImageInfo;

        public PhotoDataSerializable(PhotoData data) {
            super();
            uriString = data.uri.toString();
            serviceUri = data.serviceUri;
            mImageInfo = data.mImageinfo;
        }
    }

    /**
     * Opens the image viewer on the tapped certificate's own image list, always starting at the
     * first image.
     */
    protected BeauticianCertAdapter.OnItemClickListener onCertItemClick = new BeauticianCertAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(BaseActivity.activity,
                    ImagePagerActivity_.class);
            ArrayList<String> urls = (ArrayList<String>) certList.get(position).getCert_img();
            intent.putStringArrayListExtra("imageUrls", urls);
            intent.putExtra("position", 0);
            intent.putExtra("isDelete", false);
            startNewActivity(intent);
        }

    };

    // 畅家认证
    protected NetGalleryAdapter.OnItemClickListener onGalleryItemClick = new NetGalleryAdapter.OnItemClickListener() {

        // Opens the image viewer over all grant images, starting at the tapped one, with deletion
        // turned off.
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(BaseActivity.activity,
                    ImagePagerActivity_.class);
            ArrayList<String> urls = (ArrayList<String>) grant;
            intent.putStringArrayListExtra("imageUrls", urls);
            intent.putExtra("position", position);
            intent.putExtra("isDelete", false);
            startNewActivity(intent);
        }

    };


    /**
     * Adapter for the work photos. It holds the activity's photo list by reference, so removals
     * here change the activity's data. Below nine photos it adds a trailing add tile.
     */
    static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private List<String> photo = new ArrayList<String>();
        private LayoutInflater mInflater;
        /**
         * Every holder this adapter creates is appended here, and viewHolder points at the most
         * recent one.
         */
        private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
        private ImageLoadTool imageLoadTool = new ImageLoadTool();
        private ViewHolder viewHolder;

        private OnItemClickListener mOnItemClickListener;            //声明自定义的监听接口
        private OnItemDeleteClickListener mOnItemDeleteClickListener;    //声明自定义的监听接口

        //用来设置自定义的监听
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener) {
            this.mOnItemDeleteClickListener = listener;
        }

        /**
         * Click helper that captures a holder and position at construction and forwards each click
         * to the subclass's click method.
         */
        abstract class mClickListener implements View.OnClickListener {

            int position;
            ViewHolder holder;

            public mClickListener(ViewHolder holder, int position) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // 执行点击监听
                click(holder, v, position);
            }

            // 执行点击监听
            abstract void click(ViewHolder holder, View v, int pos);

        }

        private void imagefromNetwork(ImageView imageView, String url) {
            imageLoadTool.loadImage(imageView, url);
        }

        /**
         * The inflater comes from the static BaseActivity.activity, so a current activity must
         * exist when the adapter is built.
         */
        public GalleryAdapter(List<String> photo) {
            this.photo = photo;
            mInflater = LayoutInflater.from(BaseActivity.activity);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // 加载item布局文件
            View view = mInflater.inflate(R.layout.ui_adapter_photo_gallery,
                    viewGroup, false);
            viewHolder = new ViewHolder(view);
            viewHolder.mPhotoLayout = (RelativeLayout) view
                    .findViewById(R.id.mPhotoLayout);
            viewHolder.mImg = (ImageView) view.findViewById(R.id.mImg);
            viewHolder.mAddImgLayout = (LinearLayout) view
                    .findViewById(R.id.mAddImgLayout);
            viewHolder.mDeleteImg = (ImageView) view
                    .findViewById(R.id.mDeleteImg);
            holderList.add(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // The last position is the add tile unless the list is full. For example, 4 photos
            // give 5 items and position 4 shows the tile, while 9 photos give 9 items that all
            // show images.
            if (position == getItemCount() - 1 && photo.size() != 9) {
                holder.mPhotoLayout.setVisibility(View.VISIBLE);
                holder.mImg.setVisibility(View.GONE);
                holder.mAddImgLayout.setVisibility(View.VISIBLE);
                holder.mDeleteImg.setVisibility(View.INVISIBLE);
            } else {
                holder.mPhotoLayout.setVisibility(View.VISIBLE);
                holder.mImg.setVisibility(View.VISIBLE);
                holder.mAddImgLayout.setVisibility(View.GONE);
                holder.mDeleteImg.setVisibility(View.VISIBLE);
                imagefromNetwork(holder.mImg, photo.get(position));
            }

            // Listeners are attached during binding, so they must be registered on the adapter
            // before its rows are bound.
            if (mOnItemClickListener != null) {
                //为ItemView设置监听器
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The position is read when the click happens, not from the bound one,
                        // because removals shift items without rebinding every holder.
                        final int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }

                });
            }
            if (mOnItemDeleteClickListener != null) {
                holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The photo is removed and the list redrawn before the callback runs, so
                        // the activity's handler already sees the shortened list.
                        final int pos = holder.getLayoutPosition();
                        photo.remove(pos);
                        notifyDataSetChanged();
                        mOnItemDeleteClickListener.onItemDeleteClick(holder.itemView, pos);
                    }

                });
            }
        }

        @Override
        public int getItemCount() {
            // With exactly nine photos no add tile is counted; otherwise one extra item is added
            // for it.
            if (photo.size() == 9) {
                return photo.size();
            } else {
                return photo.size() + 1;
            }
        }

        /**
         * The child views are looked up once in onCreateViewHolder and stored on these fields.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout mPhotoLayout;
            ImageView mImg;
            LinearLayout mAddImgLayout;
            ImageView mDeleteImg;

            public ViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Receives the adapter position of a tapped row, including the add tile's position.
         */
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        /**
         * Called after the photo at the given position has been removed from the shared list.
         */
        public interface OnItemDeleteClickListener {
            public void onItemDeleteClick(View view, int position);
        }

    }

}
