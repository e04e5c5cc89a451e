/*
 * Adapter for a list of product image URLs. Each row loads its URL through ImageLoadTool. Tapping
 * a row opens the image pager at the tapped position with the whole list. The list is held by
 * reference, so the caller sees the same data the adapter shows.
 */
package com.zaldemex.beautician.ui.home.project.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProductImgAdapter extends BaseAdapter {
    private Activity activity;
    private List<String> product_img = new ArrayList<String>();
    /**
     * A single loader instance serves every row of this adapter.
     */
    private ImageLoadTool imageLoadTool = new ImageLoadTool();
    public ProductImgAdapter(Activity activity,List<String> product_img){
        this.activity = activity;
        this.product_img = product_img;
    }
    /**
     * 从Internet 加载图片
     * @param mImg 图片视图
     * @param image_url 图片网址
     */
    private void imagefromNetwork(ImageView mImg, String image_url) {
        imageLoadTool.loadImage(mImg, image_url);
    }
    @Override
    public int getCount() {
        return product_img.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and every id is 0, so rows are identified only by their position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // Rows are inflated once, and recycled views reuse the holder stored in their tag.
        if(view == null){
            view = activity.getLayoutInflater().inflate(R.layout.ui_adapter_product_img,viewGroup,false);
            viewHolder = new ViewHolder();
            viewHolder.mPhotoLayout = (LinearLayout)view.findViewById(R.id.mPhotoLayout);
            viewHolder.mImg = (ImageView)view.findViewById(R.id.mImg);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Logger.e("product_img==>"+position);
        imagefromNetwork(viewHolder.mImg,product_img.get(position));
        // The click listener is replaced on every bind, so a recycled row opens its current
        // position rather than the one it was first created for.
        viewHolder.mPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ImagePagerActivity_.class);
                // The cast requires the list given to the constructor to be an ArrayList; any
                // other List type throws ClassCastException when a row is tapped.
                intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) product_img);
                intent.putExtra("position", position);
                intent.putExtra("isDelete", false);
                Global.startNewActivity(activity, intent);
            }
        });
        return view;
    }
    class ViewHolder{
        LinearLayout mPhotoLayout;
        ImageView mImg;
    }
}
