/*
 * Full-screen pager over a list of image URLs that opens on a given index. When deletion is
 * enabled, it can remove the current image. It works on its own copy of the list and returns the
 * accumulated deleted URLs as the result. The title shows the 1-based page number and the current
 * count, and it is refreshed after every page change and every deletion.
 */
package com.zaldemex.beautician.ui.photopick;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.base.activity.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

/**
 * 查看大图：imageUrls 从第 position 张开始翻页；isDelete 为true时可以删除，
 * 删除过图片时返回RESULT_OK，mDelUrls 为删除的地址
 */
@EActivity(R.layout.ui_image_pager)
public class ImagePagerActivity extends BaseActivity {
    @ViewById
    ImageView mBack;
    @ViewById
    TextView mTitle;
    @ViewById
    TextView mDelete;
    @ViewById
    ViewPager mViewPager;

    /**
     * This list is required: the copy constructor in onCreate throws if the "imageUrls" extra is
     * absent.
     */
    private ArrayList<String> imageUrls;
    /**
     * Deleted URLs accumulate here, and the whole list is sent back after every deletion.
     */
    private ArrayList<String> mDelUrls = new ArrayList<String>();
    private int position;
    private boolean isDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 复制一份，删除时不改动调用方的列表
        imageUrls = new ArrayList<String>(getIntent().getStringArrayListExtra("imageUrls"));
        position = getIntent().getIntExtra("position", 0);
        isDelete = getIntent().getBooleanExtra("isDelete", false);
    }

    @AfterViews
    protected void init() {
        mBack.setOnClickListener(onClickBack);
        // INVISIBLE rather than GONE keeps the header layout unchanged when deletion is off.
        mDelete.setVisibility(isDelete ? View.VISIBLE : View.INVISIBLE);
        mDelete.setOnClickListener(onClickDelete);

        mViewPager.setAdapter(adapter);
        // This runs after onCreate has read position, so the pager opens on the requested page.
        mViewPager.setCurrentItem(position);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        updateTitle();
    }

    private void updateTitle() {
        // For example, the first of five images reads "1/5".
        mTitle.setText((mViewPager.getCurrentItem() + 1) + "/" + imageUrls.size());
    }

    // 删除当前图片，全部删完后关闭
    protected View.OnClickListener onClickDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removing at the current index shifts the later images left. For example, with three
            // images, deleting the second leaves two, the former third is shown, and the title
            // reads "2/2".
            mDelUrls.add(imageUrls.remove(mViewPager.getCurrentItem()));
            Intent intent = new Intent();
            intent.putStringArrayListExtra("mDelUrls", mDelUrls);
            // The result is set on each deletion, so leaving at any point still reports everything
            // deleted so far.
            setResult(RESULT_OK, intent);
            if (imageUrls.isEmpty()) {
                finish();
            } else {
                adapter.notifyDataSetChanged();
                updateTitle();
            }
        }
    };

    PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The view and its URL are handed to the base activity's iconfromNetwork for loading.
            iconfromNetwork(imageView, imageUrls.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 删除后重新创建页面
            return POSITION_NONE;
        }
    };
}
