/*
 * Collects a beautician applicant's gender, years of work, service city and up to nine certificate
 * photos, and posts them with the photo path, nickname and ID number passed in by the launching
 * screen. Three overlay panels fade in and out: a gender list, a single years wheel, and linked
 * province and city wheels whose choice is staged in the mTmp fields until confirmed. Province
 * names, city names and a code per city are parsed from an XML asset before the wheels get
 * adapters. Picked photos are scaled into files held in mData, which a horizontal gallery shows
 * with a trailing add tile. On submit each image becomes a string through PictureUtil, the strings
 * are joined into one form field, and the server's error code decides whether the registration
 * screens close.
 */
package com.zaldemex.beautician.ui.home.beautician_register;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.WebViewActivity_;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.home.beautician_register.bean.CityModel;
import com.zaldemex.beautician.ui.home.beautician_register.bean.ProvinceModel;
import com.zaldemex.beautician.ui.home.beautician_register.bean.XmlParserHandler;
import com.zaldemex.beautician.ui.photopick.ImageInfo;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;
import com.zaldemex.beautician.ui.photopick.PhotoOperate;
import com.zaldemex.beautician.ui.photopick.PhotoPickActivity;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.PictureUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ui_beautician_register_information)
public class BeauticianRegisterInformationActivity extends BaseStatusBarActivity implements OnWheelChangedListener {

    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    //性别
    @ViewById
    LinearLayout mBeauticianSex;
    @ViewById
    TextView mBeauticianSexTv;
    //工作年限
    @ViewById
    LinearLayout mBeauticianWorkingLife;
    @ViewById
    TextView mBeauticianWorkingLifeTv;
    //服务城市
    @ViewById
    LinearLayout mBeauticianServiceCity;
    @ViewById
    TextView mBeauticianServiceCityTv;
    //合作协议
    @ViewById
    CheckBox mBoxStation;
    @ViewById
    TextView mUserArgument;
    //提交
    @ViewById
    Button mSubmit;

    /**
     * Full-screen overlay of the gender panel. It is also given the cancel listener, so a tap on
     * the dimmed area outside the panel closes it.
     */
    @ViewById
    LinearLayout mSexPop;
    @ViewById
    RelativeLayout mSexPopMan;
    @ViewById
    RelativeLayout mSexPopWoman;
    @ViewById
    TextView mSexPopCancel;

    /**
     * Filled in onCreate with "1" to "20". workingLifeMaxSize sets both the array length and the
     * top value.
     */
    private String[] mWorkingLifeDatas;
    private int workingLifeMaxSize = 20;
    @ViewById
    LinearLayout mWorkingLifePop;
    @ViewById
    TextView mWorkingLifePopCancel;
    @ViewById
    TextView mWorkingLifePopCompleted;
    /**
     * Its current item indexes straight into mWorkingLifeDatas. The chosen value is copied into
     * mCurrentWorkingLifeNum only when the completion button is tapped, and it starts as "1" until
     * then.
     */
    @ViewById
    WheelView mWorkingLifeWheelView;
    //当前所选的工龄
    private String mCurrentWorkingLifeNum = "1";

    @ViewById
    LinearLayout mServiceCityPop;
    @ViewById
    TextView mServiceCityPopCancel;
    @ViewById
    TextView mServiceCityPopCompleted;
    @ViewById
    WheelView mServiceCityPopWheelViewProvince;
    @ViewById
    WheelView mServiceCityPopWheelViewCity;

    /**
     * Built in the same order as the province wheel's items, so the wheel's current item is a
     * direct index into this array.
     */
    protected String[] mProvinceDatas;
    /**
     * Maps each province name to its city names in XML order. The city wheel's adapter is always
     * built from one entry of this map.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

    /**
     * Committed choice. It is set only by the completion button of the city panel.
     */
    protected String mCurrentProvinceName;
    protected String mCurrentCityName;
    /**
     * Staged choice, updated as the wheels scroll through updateCities and onChanged. Cancelling
     * the panel leaves the committed values and city_code untouched.
     */
    protected String mTmpCurrentProvinceName;
    protected String mTmpCurrentCityName;

    @ViewById
    RecyclerView mRecyclerView;
    /**
     * Holds the same list object as mData, so edits to mData followed by notifyDataSetChanged
     * refresh the gallery.
     */
    protected GalleryAdapter galleryAdapter;

    /*  接口所需数据的类型和默认值
        idcard          字符串
        gender          int     1为男,2为女(默认为女)
        work_years      int     1到20
        grant           拼接字符串  (默认为空)
        app_type        默认为3
     */

    private ArrayList<PhotoData> mData = new ArrayList<PhotoData>();

    // 相册图片加载的尺寸
    public static ImageSize mSize;
    /**
     * Request codes that onActivityResult uses to tell the camera, the image viewer and the picker
     * results apart.
     */
    public static final int RESULT_REQUEST_PHOTO = 1005;// 相机
    public static final int RESULT_REQUEST_IMAGE = 1007;// 查看大图
    private PhotoOperate photoOperate = new PhotoOperate(this);
    private Uri fileUri;// 照相机拍摄的图片，保存的地点

    public static final int RESULT_REQUEST_PICK_PHOTO = 1003;
    /**
     * Caps both the gallery, which hides its add tile at this count, and the picker.
     */
    public static final int PHOTO_MAX_COUNT = 9;

    private String photo = "";            //头像
    private String nickname = "";         //昵称
    private String idcard = "";           //身份证
    /**
     * Per the field note above, "1" is man and "2" is woman. The default matches the woman choice.
     */
    private String gender = "2";      //性别
    /**
     * Sent unchanged if the user never confirms a city in the city panel.
     */
    private String city_code = "440300";      //区域地址
    private String grant = "";            //资质证书
    private String mobile = "13800000000";//手机号
    /**
     * Separator placed between encoded images in grant. It is built in onCreate.
     */
    private String imagesFlag="";
    private String photoUrl="";

    /**
     * Only non-view fields are set here, because the injected views are not yet available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoUrl = getIntent().getStringExtra("photo");
        nickname=getIntent().getStringExtra("nickname");
        idcard=getIntent().getStringExtra("idcard");
        // Appends "@#$" twenty times, giving a 60-character separator.
        for(int i=0;i<20;i++){
            imagesFlag+="@#$";
        }
        // Index i holds the text of i + 1, so index 0 is "1" and index 19 is "20".
        mWorkingLifeDatas = new String[workingLifeMaxSize];
        for (int i = 0; i < workingLifeMaxSize; i++) {
            mWorkingLifeDatas[i] = "" + (i + 1);
        }


    }

    /**
     * initView must run before initListener, because initListener registers on galleryAdapter,
     * which initView creates. upDataButton then sets the submit button's starting state from the
     * checkbox.
     */
    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        mTitle.setText(getString(R.string.beautician_register_information));
        initView();
        initListener();
        upDataButton();
        setUserArgument();
    }

    String userArgumentTv="";

    /**
     * 设置合作协议
     */
    private void setUserArgument() {
        userArgumentTv = "美疗师合作协议";
        mUserArgument.setText("同意美丽云平台");
        SpannableString spStr = new SpannableString(userArgumentTv);
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff9a65cb"));
                ds.setUnderlineText(true);     //显示下划线
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebViewActivity_.class);
                intent.putExtra("url", "http://api.app.example/v2/Single/beautician_agreement");
                startNewActivity(intent);
            }
        }, 0, userArgumentTv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUserArgument.setHighlightColor(Color.TRANSPARENT);    //设置点击后的颜色为透明
        //开始响应点击事件
        mUserArgument.append(spStr);
        mUserArgument.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置按钮的有效与无效
     */
    private void upDataButton() {
        if (!mBoxStation.isChecked()) {
            mSubmit.setEnabled(false);
        } else {
            mSubmit.setEnabled(true);
        }
    }

    /**
     * initProvinceDatas has to run before the province adapter is built, since it fills
     * mProvinceDatas. updateCities then fills the city wheel for province index 0.
     */
    private void initView() {
        mWorkingLifeWheelView.setViewAdapter(new ArrayWheelAdapter<String>(activity, mWorkingLifeDatas));
        mWorkingLifeWheelView.setCurrentItem(0);

        initProvinceDatas();

        mServiceCityPopWheelViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(activity, mProvinceDatas));

        updateCities();

        //设置列表的排列方式为水平排列
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        galleryAdapter = new GalleryAdapter(mData);
        mRecyclerView.setAdapter(galleryAdapter);
    }

    private void initListener() {
        mBeauticianSex.setOnClickListener(onClickSex);
        mBeauticianWorkingLife.setOnClickListener(onClickWorkingLife);
        mBeauticianServiceCity.setOnClickListener(onClickServiceCity);

        mSexPop.setOnClickListener(onClickSexCancelEvent);
        mSexPopMan.setOnClickListener(onClickSexManEvent);
        mSexPopWoman.setOnClickListener(onClickSexWomanEvent);
        mSexPopCancel.setOnClickListener(onClickSexCancelEvent);

        mWorkingLifePop.setOnClickListener(onClickWorkingLifeCancelEvent);
        mWorkingLifePopCancel.setOnClickListener(onClickWorkingLifeCancelEvent);
        mWorkingLifePopCompleted.setOnClickListener(onClickWorkingLifeCompletedEvent);

        mServiceCityPop.setOnClickListener(onClickServiceCityCancelEvent);
        mServiceCityPopCancel.setOnClickListener(onClickServiceCityCancelEvent);
        mServiceCityPopCompleted.setOnClickListener(onClickServiceCityCompletedEvent);

        mServiceCityPopWheelViewProvince.addChangingListener(this);
        mServiceCityPopWheelViewCity.addChangingListener(this);

        galleryAdapter.setOnItemClickListener(onItemClickGallery);

        mSubmit.setOnClickListener(onClickSubmit);

        //设置合作协议的事件
        mBoxStation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    upDataButton();
                } else {
                    mSubmit.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mServiceCityPopWheelViewProvince) {
            updateCities();
        } else if (wheel == mServiceCityPopWheelViewCity) {
            int pCurrent = mServiceCityPopWheelViewCity.getCurrentItem();
            mTmpCurrentCityName = mCitisDatasMap.get(mTmpCurrentProvinceName)[pCurrent];
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        int pCurrent = mServiceCityPopWheelViewProvince.getCurrentItem();
        mTmpCurrentProvinceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mTmpCurrentProvinceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        mServiceCityPopWheelViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mServiceCityPopWheelViewCity.setCurrentItem(0);
        mTmpCurrentCityName = mCitisDatasMap.get(mTmpCurrentProvinceName)[0];
    }

    /**
     * 跳转图片选择页面
     */
    private void startPhotoPickActivity() {
        int count = PHOTO_MAX_COUNT - mData.size();// 还能选择的图片的数量
        if (count <= 0) {
            showBottomToast(String.format(getString(R.string.most_photo), PHOTO_MAX_COUNT));
        } else {
            Intent intent = new Intent(activity, PhotoPickActivity.class);
            intent.putExtra("EXTRA_MAX", PHOTO_MAX_COUNT);
            ArrayList<ImageInfo> pickImages = new ArrayList<ImageInfo>();
            for (PhotoData item : mData) {
                pickImages.add(item.mImageinfo);
            }
            intent.putExtra("EXTRA_PICKED", pickImages);
            startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
        }
    }

    /**
     * 弹出popwindow的消失动画
     */
    private void hidePop(final LinearLayout mPop) {
        Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.view_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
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
        mPop.startAnimation(fadeOut);
    }

    /**
     * 弹出popwindow的显示动画
     */
    private void showPop(final LinearLayout mPop) {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.view_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mPop.setVisibility(View.VISIBLE);
                mPop.setBackgroundColor(Color.parseColor("#00000000"));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPop.setBackgroundColor(Color.parseColor("#BF000000"));
            }
        });
        mPop.startAnimation(fadeIn);
    }

    /**
     * 解析省市的XML数据
     */

    protected void initProvinceDatas() {
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            XmlParserHandler handler = new XmlParserHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<ProvinceModel> provinceList = handler.getDataList();
            // 初始化默认选中的省、市
            if (provinceList != null && !provinceList.isEmpty()) {
                // Seeds the staged province and city with the first entries, so a confirm before
                // any scrolling still has names.
                mTmpCurrentProvinceName = provinceList.get(0).getName();
                List<CityModel> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    mTmpCurrentCityName = cityList.get(0).getName();
                }
            }
            mProvinceDatas = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历所有省的数据
                mProvinceDatas[i] = provinceList.get(i).getName();
                List<CityModel> cityList = provinceList.get(i).getCityList();
                String[] cityNames = new String[cityList.size()];
                for (int j = 0; j < cityList.size(); j++) {
                    // 遍历省下面的所有市的数据
                    cityNames[j] = cityList.get(j).getName();
                    // Keyed by city name only, so a city in a later province with the same name
                    // overwrites the earlier code.
                    mCityCodeDatasMap.put(cityNames[j], cityList.get(j).getZipcode());
                }
                // 省-市的数据，保存到mCitisDatasMap
                mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到页面返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the full selection, so mData is cleared and rebuilt, with each image
        // scaled to a file by photoOperate.scal. If one scaling throws, the photos added before it
        // stay, and the gallery is refreshed either way.
        if (requestCode == RESULT_REQUEST_PICK_PHOTO) {//得到相片
            if (resultCode == RESULT_OK) {
                try {
                    mData.clear();
                    ArrayList<ImageInfo> pickPhots = (ArrayList<ImageInfo>)data.getSerializableExtra("data");
                    for (ImageInfo item : pickPhots) {
                        Uri uri = Uri.parse(item.path);
                        File outputFile = photoOperate.scal(uri);
                        mData.add(new PhotoData(outputFile, item));
                    }
                } catch (Exception e) {
                    showMiddleToast("缩放图片失败");
                    Global.errorLog(e);
                }
                galleryAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO) {//得到相机拍的照片
            if (resultCode == RESULT_OK) {
                try {
                    ImageInfo imageInfo = new ImageInfo(fileUri.getPath());
                    File outputFile = photoOperate.scal(fileUri);
                    mData.add(new PhotoData(outputFile, imageInfo));
                    galleryAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    showMiddleToast("缩放图片失败");
                    Global.errorLog(e);
                }
            }
        } else if (requestCode == RESULT_REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> delUris = data.getStringArrayListExtra("mDelUrls");
                for (String item : delUris) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).uri.toString().equals(item)) {
                            mData.remove(i);
                        }
                    }
                    galleryAdapter.notifyDataSetChanged();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 点击事件
     */
    //性别弹出框的显示与隐藏
    protected View.OnClickListener onClickSex = new View.OnClickListener() {
        // Toggles the gender panel: tapping the row while the panel is visible hides it.
        @Override
        public void onClick(View v) {
            if (mSexPop.getVisibility() == View.VISIBLE) {
                hidePop(mSexPop);
            } else {
                showPop(mSexPop);
            }
        }
    };

    protected View.OnClickListener onClickSexCancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePop(mSexPop);
        }
    };

    /**
     * Sets gender to "1" and shows the man label. This and the woman handler are the only places
     * gender changes.
     */
    protected View.OnClickListener onClickSexManEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePop(mSexPop);
            mBeauticianSexTv.setText(getString(R.string.man));
            gender = "1";
        }
    };

    protected View.OnClickListener onClickSexWomanEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePop(mSexPop);
            mBeauticianSexTv.setText(getString(R.string.woman));
            gender = "2";
        }
    };

    //工龄的弹出框的显示与隐藏
    protected View.OnClickListener onClickWorkingLife = new View.OnClickListener() {
        // Same toggle as the gender row, applied to the years panel.
        @Override
        public void onClick(View v) {
            if (mWorkingLifePop.getVisibility() == View.VISIBLE) {
                hidePop(mWorkingLifePop);
            } else {
                showPop(mWorkingLifePop);
            }
        }
    };

    protected View.OnClickListener onClickWorkingLifeCompletedEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: wheel index 4 gives "5", shown as "5年". This is the only place work_years
            // changes before submit.
            mCurrentWorkingLifeNum = mWorkingLifeDatas[mWorkingLifeWheelView.getCurrentItem()];
            mBeauticianWorkingLifeTv.setText(mCurrentWorkingLifeNum + "年");
            hidePop(mWorkingLifePop);
        }
    };

    protected View.OnClickListener onClickWorkingLifeCancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePop(mWorkingLifePop);
        }
    };

    //服务城市的弹出框的点击事件
    protected View.OnClickListener onClickServiceCity = new View.OnClickListener() {
        // Same toggle as the gender row, applied to the service city panel.
        @Override
        public void onClick(View v) {
            if (mServiceCityPop.getVisibility() == View.VISIBLE) {
                hidePop(mServiceCityPop);
            } else {
                showPop(mServiceCityPop);
            }
        }
    };

    protected View.OnClickListener onClickServiceCityCompletedEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copies the staged province and city into the committed fields and looks up city_code
            // by the city name, then shows both names.
            mCurrentProvinceName = mTmpCurrentProvinceName;
            mCurrentCityName = mTmpCurrentCityName;
            city_code = mCityCodeDatasMap.get(mCurrentCityName);
            mBeauticianServiceCityTv.setText(mCurrentProvinceName + "  " + mCurrentCityName);
            hidePop(mServiceCityPop);
        }
    };

    protected View.OnClickListener onClickServiceCityCancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePop(mServiceCityPop);
        }
    };

    /**
     * uri points to the scaled output file and is what the gallery shows and the viewer matches
     * deletions against. mImageinfo keeps the picker's ImageInfo, whose path is what checkSubmit
     * encodes.
     */
    public static class PhotoData {
        public PhotoData(File file, ImageInfo info) {
            uri = Uri.fromFile(file);
            mImageinfo = info;
        }

        public PhotoData(PhotoDataSerializable data) {
            uri = Uri.parse(data.uriString);
            serviceUri = data.serviceUri;
            mImageinfo = data.mImageInfo;
        }

        Uri uri = Uri.parse("");

        String serviceUri = "";

        ImageInfo mImageinfo;
    }

    /**
     * Stores the Uri as a string so that the object can go through Java serialization. The second
     * PhotoData constructor parses it back.
     */
    public static class PhotoDataSerializable implements Serializable {
        public PhotoDataSerializable(PhotoData data) {
            uriString = data.uri.toString();
            serviceUri = data.serviceUri;
            mImageInfo = data.mImageinfo;
        }

        String uriString = "";

        String serviceUri = "";

        ImageInfo mImageInfo;
    }

    /**
     * Shows every photo in mData plus a trailing add tile while fewer than PHOTO_MAX_COUNT photos
     * exist. Example: 3 photos give 4 items, with the last one the add tile. 9 photos give 9 items
     * and no tile.
     */
    static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private ArrayList<PhotoData> mData;
        private ViewHolder viewHolder;
        private GalleryAdapter.OnItemClickListener mOnItemClickListener;
        /**
         * Every holder ever created, kept so that an asynchronous image load can be routed to
         * whichever holders currently show that URI.
         */
        private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public GalleryAdapter(ArrayList<PhotoData> mData) {
            this.mData = mData;
            mInflater = LayoutInflater.from(activity);
        }

        @Override
        public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = mInflater.inflate(R.layout.ui_adapter_photo_gallery, viewGroup, false);
            viewHolder = new ViewHolder(view);
            viewHolder.mPhotoLayout = (RelativeLayout) view.findViewById(R.id.mPhotoLayout);
            viewHolder.mImg = (ImageView) view.findViewById(R.id.mImg);
            holderList.add(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final GalleryAdapter.ViewHolder holder, int position) {
            // The last position is the add tile unless the cap has been reached.
            if (position == getItemCount() - 1 && mData.size() != PHOTO_MAX_COUNT) {
                holder.mPhotoLayout.setVisibility(View.VISIBLE);
                holder.mImg.setImageResource(R.mipmap.icon_beautician_license);
                // An empty uri never equals a loaded image URI, so no pending load can draw a
                // photo over the add tile.
                holder.uri = "";
            } else {
                holder.mPhotoLayout.setVisibility(View.VISIBLE);
                PhotoData photoData = mData.get(position);
                Uri data = photoData.uri;
                holder.uri = data.toString();
                // Loads asynchronously. On completion, each holder whose uri matches receives the
                // bitmap, so a holder rebound to another photo meanwhile does not show a stale
                // image.
                ImageLoader.getInstance().loadImage(data.toString(), mSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        for (ViewHolder item : holderList) {
                            if (item.uri.equals(imageUri)) {
                                item.mImg.setImageBitmap(loadedImage);
                            }
                        }
                    }
                });
            }
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than using the position at bind
                        // time.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mData.size() == PHOTO_MAX_COUNT ? mData.size() : mData.size() + 1;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout mPhotoLayout;
            ImageView mImg;
            public ViewHolder(View itemView) {
                super(itemView);
            }
            String uri = "";
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }

    /**
     * position equal to mData.size() is the add tile, which exists only below the cap. Any other
     * position opens the viewer with all photo URIs, the tapped index and deletion enabled.
     * Deletions come back under RESULT_REQUEST_IMAGE.
     */
    protected GalleryAdapter.OnItemClickListener onItemClickGallery = new GalleryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position == mData.size()) {
                startPhotoPickActivity();
            } else {
                Intent intent = new Intent(activity, ImagePagerActivity_.class);
                ArrayList<String> arrayUri = new ArrayList<String>();
                for (PhotoData item : mData) {
                    arrayUri.add(item.uri.toString());
                }
                intent.putStringArrayListExtra("imageUrls", arrayUri);
                intent.putExtra("position", position);
                intent.putExtra("isDelete", true);
                startActivityForResult(intent, RESULT_REQUEST_IMAGE);
            }

        }
    };

    protected View.OnClickListener onClickSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkSubmit();
        }
    };

    //提交请求
    private void checkSubmit() {
        showProgressBar(true, "正在注册美容师...");
        photo = PictureUtil.bitmapToString(photoUrl);
        // 每次提交重新拼接资质证书
        grant = "";

        if (mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                if ((i + 1) < mData.size()) {
                    grant += PictureUtil.bitmapToString(mData.get(i).mImageinfo.path)+imagesFlag;
                } else {
                    grant += PictureUtil.bitmapToString(mData.get(i).mImageinfo.path);
                }
            }
        }

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("visitor", Global.getClientType());
        params.put("unique_id", Global.getDriverId(activity));
        params.put("client", Global.getDriverName());
        params.put("rate", Global.screenRate(activity) + "");
        params.put("uid", uid);
        params.put("key", key);
        params.put("photo", photo);
        params.put("nickname", nickname);
        params.put("idcard", idcard);
        params.put("gender", gender);
        params.put("work_years", mCurrentWorkingLifeNum);
        params.put("city_code", city_code);
        params.put("grant", grant);
        params.put("app_type", "3");

        asyncHttpClient.post("https://api.app.example/v2/Beautician/apply", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.e("申请注册美容师接口的数据：" + new String(responseBody));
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                errorCode = 1;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                showProgressBar(false);
                if (errorCode == 1) {
                    showBottomToast(getString(R.string.connect_service_fail));
                } else if (errorCode == 0) {
                    showBottomToast("提交成功，等待工作人员审核");
                    try {
                        // Any exception from closing the first registration screen is ignored,
                        // while the next call is not wrapped.
                        BeauticianRegisterActivity.instance.finish();
                    } catch (Exception e) {

                    }
                    BeauticianRegisterBasicInformationActivity.instance.finish();
                    BeauticianRegisterInformationActivity.this.finish();
                } else {
                    showBottomToast(msg);
                }
            }
        });
    }
}
