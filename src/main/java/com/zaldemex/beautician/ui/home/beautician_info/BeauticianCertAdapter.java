/*
 * Shows certificate images in a RecyclerView, one item per BeauticianInfoCert, each showing only
 * the first image of that certificate through ImageLoadTool. The caller may register an
 * OnItemClickListener, which receives the tapped row's view and its position.
 */
package com.zaldemex.beautician.ui.home.beautician_info;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianInfoCert;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class BeauticianCertAdapter extends RecyclerView.Adapter<BeauticianCertAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<BeauticianInfoCert> certList = new ArrayList<BeauticianInfoCert>();
    private Activity activity;
    /**
     * Gathers every holder made by onCreateViewHolder, while viewHolder keeps only the most recent
     * one.
     */
    private ArrayList<ViewHolder> holderList = new ArrayList<>();
    private ViewHolder viewHolder;
    private ImageLoadTool imageLoadTool = new ImageLoadTool();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public BeauticianCertAdapter(Activity activity, List<BeauticianInfoCert> certList) {
        this.activity = activity;
        this.certList = certList;
        mInflater = LayoutInflater.from(activity);
    }

    private void imagefromNetwork(ImageView view, String path){
        imageLoadTool.loadImage(view, path);
    }

    @Override
    public BeauticianCertAdapter.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // while leaving RecyclerView to add it.
        View view = mInflater.inflate(R.layout.ui_adapter_net_photo_gallery,
                viewGroup, false);
        viewHolder = new ViewHolder(view);
        viewHolder.mPhotoLayout = (RelativeLayout) view.findViewById(R.id.mPhotoLayout);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.mImg);
        holderList.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A certificate with no images, or a null image list, throws here; the row's image is
        // then cleared (an empty address), so a recycled row shows no earlier certificate.
        try {
            imagefromNetwork(holder.mImg, certList.get(position).getCert_img().get(0));
        } catch (Exception e) {
            Logger.e(activity.getString(R.string.line));
            imagefromNetwork(holder.mImg, null);
        }

        // A click handler is set only while a listener is registered, so rows bound before
        // setOnItemClickListener get none until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than taken from the bind call, so it
                    // stays right if items moved after this row was bound.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list passed in, which is held by reference, so changes to it show only after
        // the caller notifies the adapter.
        return certList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mPhotoLayout;
        ImageView mImg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
