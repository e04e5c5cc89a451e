/*
 * Collects the applicant's name, ID card number and one portrait photo, then passes them to the
 * next registration step. A tap on the avatar, the camera icon or the upload link opens a photo
 * picker limited to one image. The result is scaled into a file, wrapped in PhotoData and shown in
 * the round avatar, and its original path becomes photoUrl. Edits to either text field and each
 * new photo call updateNextButton again. Next sends the three values on as Intent extras.
 */
package com.zaldemex.beautician.ui.home.beautician_register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;
import com.zaldemex.beautician.ui.base.activity.BaseStatusBarActivity;
import com.zaldemex.beautician.ui.photopick.ImageInfo;
import com.zaldemex.beautician.ui.photopick.PhotoOperate;
import com.zaldemex.beautician.ui.photopick.PhotoPickActivity;
import com.zaldemex.beautician.ui.view.LoginEditText;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.ui_beautician_register_basic_information)
public class BeauticianRegisterBasicInformationActivity extends BaseStatusBarActivity{
    @ViewById
    TextView mTitle,mUpLoadPhotoTv;
    @ViewById
    ImageView mBack,mCamera;
    @ViewById
    Button mNextBtn;
    @ViewById
    CircleImageView mUserImg;
    @ViewById
    LoginEditText mUserIdCardNo,mUserName;
    public static BeauticianRegisterBasicInformationActivity instance=null; 
    /**
     * Sent as EXTRA_MAX so the picker limits the choice to one image; setUserImg reads only the
     * first entry in any case.
     */
    public static final int PHOTO_MAX_COUNT = 1; // 多选相片张数的限制
    /**
     * Request codes that route onActivityResult; any other code falls through to the superclass.
     */
    public static final int RESULT_REQUEST_PICK_PHOTO = 1003; // 选择图片
    public static final int RESULT_REQUEST_PHOTO = 1005; // 拍摄相片
    
    /**
     * Rebuilt after each successful result; each entry pairs the scaled file with the picker's
     * ImageInfo for that photo.
     */
    private ArrayList<PhotoData> mData = new ArrayList<PhotoData>();
    private PhotoOperate photoOperate = new PhotoOperate(this);
    
    private Uri fileUri;
    public static ImageSize mSize;
    //图片路径
    private String photoUrl="";
    @AfterViews
    protected void init(){
        instance=this;
        mTitle.setText(getString(R.string.beautician_register_information));
        
        //下划线
        mUpLoadPhotoTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //抗锯齿
        mUpLoadPhotoTv.getPaint().setAntiAlias(true);
        
        mBack.setOnClickListener(onClickBack);
        
        mUserName.addTextChangedListener(textWatcher);
        mUserIdCardNo.addTextChangedListener(textWatcher);
        
        mNextBtn.setOnClickListener(onClickNext);
        mUserImg.setOnClickListener(onClickImg);
        mCamera.setOnClickListener(onClickImg);
        mUpLoadPhotoTv.setOnClickListener(onClickImg);
        
        // Called once at start, so Next begins disabled, since photoUrl is still empty.
        updateNextButton();
    }


    protected View.OnClickListener onClickImg=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The current selection is sent as EXTRA_PICKED; with nothing chosen yet the list is
            // empty.
            Intent mIntent = new Intent(BaseActivity.activity,PhotoPickActivity.class); 
            mIntent.putExtra("EXTRA_MAX", PHOTO_MAX_COUNT);
            ArrayList<ImageInfo> pickPhots = new ArrayList<ImageInfo>();
            for (PhotoData item : mData) {
                pickPhots.add(item.mImageinfo);
            }
            mIntent.putExtra("EXTRA_PICKED", pickPhots);
            startActivityForResult(mIntent, RESULT_REQUEST_PICK_PHOTO);
        }
    };
    
    protected View.OnClickListener onClickNext =new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent mIntent=new Intent(BaseActivity.activity,BeauticianRegisterInformationActivity_.class);
            // photoUrl is the original path from the picker, not the scaled copy held in mData.
            mIntent.putExtra("photo", photoUrl);
            mIntent.putExtra("nickname", mUserName.getText().toString());
            mIntent.putExtra("idcard", mUserIdCardNo.getText().toString());
            startNewActivity(mIntent);
        }
    };
    
    
    /**
     * The checks run in order and stop at the first failure: an empty name, then an ID number that
     * StringUtils.isIdCard rejects, then no photo; Next is enabled only when all three pass.
     */
    private  void updateNextButton(){
        //姓名、身份证号和头像都有效时才可点击下一步
        if(mUserName.getText().length()==0){
            mNextBtn.setEnabled(false);
        }else if(!StringUtils.isIdCard(mUserIdCardNo.getText().toString())){
            mNextBtn.setEnabled(false);
        }else if(photoUrl.length()==0){
            mNextBtn.setEnabled(false);
        }else{
            mNextBtn.setEnabled(true);
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        if (requestCode == RESULT_REQUEST_PICK_PHOTO) {
            // 选择了图片
            
            if (resultCode == RESULT_OK) {
                try {
                    // Because the list is cleared first, a failed scale leaves only the photos
                    // converted before the exception; if the first one fails the list stays empty
                    // and the avatar is not updated.
                    mData.clear();
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageInfo> pickPhots = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                    for ( ImageInfo item : pickPhots) {
                        Uri uri=Uri.parse(item.path);
                        // scal returns the scaled image file; any exception it throws is caught
                        // below and reported with a toast and an error log.
                        File outputFile=photoOperate.scal(uri);
                        mData.add(new PhotoData(outputFile, item));
                    }
                } catch (Exception e) {
                    showMiddleToast("缩放图片失败");
                    Global.errorLog(e);
                }
                
                if (!mData.isEmpty()) {
                    setUserImg();
                }
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO ) {
            // 拍完照片回来
            if (resultCode == RESULT_OK) {
                try {
                    mData.clear();
                    // The captured photo is read from fileUri, not from the returned Intent, which
                    // this branch never consults.
                    ImageInfo imageInfo =new ImageInfo(fileUri.getPath());
                    File outputFile=photoOperate.scal(fileUri);
                    mData.add(new PhotoData(outputFile, imageInfo));
                    setUserImg();
                } catch (Exception e) {
                    showMiddleToast("缩放图片失败");
                    Global.errorLog(e);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void setUserImg(){
        // Callers check that mData is not empty first; the first entry is the one displayed.
        final PhotoData photoData=mData.get(0);
        Uri data=photoData.uri;
        final String uri=data.toString();
        // photoUrl is set before updateNextButton runs at the end, so Next can be enabled before
        // the bitmap finishes loading.
        photoUrl=photoData.mImageinfo.path;
        ImageLoader.getInstance().loadImage(data.toString(), mSize, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only a bitmap whose URI matches the one requested here is shown, so a late
                // completion for an earlier photo does not overwrite the avatar.
                if (uri.equals(imageUri)) {
                    mUserImg.setImageBitmap(loadedImage);
                }
            }
        });
        updateNextButton();
    }
    
    /**
     * 用于UI显示
     */
    public static class PhotoData {

        Uri uri = Uri.parse("");

        String serviceUri = "";

        ImageInfo mImageinfo ;
        
        /**
         * Restores a PhotoData from its serializable form by parsing the stored URI string back
         * into a Uri.
         */
        public PhotoData(PhotoDataSerializable data) {
            uri = Uri.parse(data.uriString);
            serviceUri = data.serviceUri;
            mImageinfo = data.mImageInfo;
        }

        /**
         * serviceUri keeps its default here; uri points at the scaled file and mImageinfo at the
         * original pick.
         */
        public PhotoData(File file, ImageInfo info) {
            // 缩放压缩后的图片文件
            uri = Uri.fromFile(file);
            mImageinfo = info;
        }

    }
    /**
     * 用于放入bundle中保存状态
     */
    public static class PhotoDataSerializable implements Serializable {

        /**
         * The Uri is stored as a string because android.net.Uri is Parcelable, not Serializable;
         * the PhotoData constructor parses it back.
         */
        String uriString = "";

        String serviceUri = "";

        ImageInfo mImageInfo;

        public PhotoDataSerializable(PhotoData data) {
            uriString = data.uri.toString();
            serviceUri = data.serviceUri;
            mImageInfo = data.mImageinfo;
        }

    }
    
    /**
     * Attached to both text fields in init, so every edit runs the Next-button checks again.
     */
    TextWatcher textWatcher=new  SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    };
}
