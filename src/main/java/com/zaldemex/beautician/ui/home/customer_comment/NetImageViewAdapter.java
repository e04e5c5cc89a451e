/*
 * Adapter that shows a list of image URLs, one image per row, loading each image through
 * ImageLoadTool. Tapping an image opens the pager activity with the full URL list and the tapped
 * position, so the viewer can page through every image starting from that one.
 */
package com.zaldemex.beautician.ui.home.customer_comment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价图片，点击查看大图
 */
public class NetImageViewAdapter extends BaseAdapter {
    private Activity activity;
    private List<String> imgList;
    private ImageLoadTool imageLoadTool = new ImageLoadTool();

    public NetImageViewAdapter(Activity activity, List<String> imgList) {
        this.activity = activity;
        this.imgList = imgList;
    }

    @Override
    public int getCount() {
        // The list is shared with the caller and must not be null; its size is the row count.
        return imgList.size();
    }

    @Override
    public Object getItem(int i) {
        // Items and ids are not exposed; getView reads imgList by position directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ImageView mImg;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.ui_adapter_net_image, viewGroup, false);
        }
        // Looked up on every bind because no holder is kept; the click listener is also replaced
        // each time so it captures the current position.
        mImg = (ImageView) view.findViewById(R.id.mImg);
        imageLoadTool.loadImage(mImg, imgList.get(position));
        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImagePagerActivity_.class);
                // Copied into an ArrayList because putStringArrayListExtra accepts only that type.
                intent.putStringArrayListExtra("imageUrls", new ArrayList<String>(imgList));
                intent.putExtra("position", position);
                intent.putExtra("isDelete", false);
                Global.startNewActivity(activity, intent);
            }
        });
        return view;
    }
}
