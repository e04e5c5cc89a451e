/*
 * Binds a list of image URLs to a RecyclerView, one image per row loaded through ImageLoadTool,
 * and reports taps through an optional OnItemClickListener. The adapter works on the caller's list
 * itself rather than a copy, so its item count follows that list.
 */
package com.zaldemex.beautician.ui.home.examine_ing;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetGalleryAdapter extends RecyclerView.Adapter<NetGalleryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<String> mImg = new ArrayList<>();
    private Activity activity;
    private ViewHolder viewHolder;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * The list must be non-null, since getItemCount calls size on it.
     */
    public NetGalleryAdapter(Activity activity, List<String> mImg) {
        this.activity = activity;
        this.mImg = mImg;
        mInflater = LayoutInflater.from(activity);
    }

    private ArrayList<ViewHolder> holderList = new ArrayList<>();

    private ImageLoadTool imageLoadTool = new ImageLoadTool();

    private void imagefromNetwork(ImageView headImg, String url) {
        imageLoadTool.loadImage(headImg, url);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with attachToRoot false because RecyclerView adds the row view itself.
        final View view = mInflater.inflate(R.layout.ui_adapter_net_photo_gallery, viewGroup, false);
        viewHolder = new ViewHolder(view);
        viewHolder.mPhotoLayout = (RelativeLayout) view.findViewById(R.id.mPhotoLayout);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.mImg);
        holderList.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // Any exception while loading, such as an index past the end of the list, is logged
            // and the row is left without a new image.
            imagefromNetwork(holder.mImg, mImg.get(position));
        } catch (Exception exception) {
            Logger.e(activity.getString(R.string.line));
        }

        // A click listener is attached only if one was set before this row was bound; rows bound
        // earlier get none.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported index matches the
                    // row's current place rather than its position when it was bound.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mImg.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mPhotoLayout;
        ImageView mImg;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
