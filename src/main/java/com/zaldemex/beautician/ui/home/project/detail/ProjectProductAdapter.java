/*
 * Binds a list of project products to RecyclerView rows, each showing the product's first image
 * and its title. onCreateViewHolder inflates a row layout and caches its views in a ViewHolder.
 * onBindViewHolder then fills those views from the list entry at the given position and, if a
 * listener was registered, wires a row click that reports the holder's current layout position.
 * The constructor stores the caller's list reference, so callers change that list and then notify
 * the adapter.
 */
package com.zaldemex.beautician.ui.home.project.detail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ProjectProduct;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProjectProductAdapter extends RecyclerView.Adapter<ProjectProductAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater mInflater;
    private List<ProjectProduct> projectProductList = new ArrayList<>();
    private ArrayList<ViewHolder> holderList = new ArrayList<>();
    private ImageLoadTool imageLoadTool = new ImageLoadTool();
    private ViewHolder viewHolder;


    public ProjectProductAdapter(Activity activity, List<ProjectProduct> projectProductList) {
        this.activity = activity;
        this.projectProductList = projectProductList;
        mInflater = LayoutInflater.from(activity);
    }

    private void imagefromNetwork(ImageView imageView, String url) {
        imageLoadTool.loadImage(imageView,url);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false attaches nothing to viewGroup yet; RecyclerView adds the row itself, while
        // the parent still supplies layout params.
        View view = mInflater.inflate(R.layout.ui_adapter_project_product, viewGroup, false);
        viewHolder = new ViewHolder(view);
        viewHolder.mPhotoLayout = (LinearLayout) view.findViewById(R.id.mPhotoLayout);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.mImg);
        viewHolder.mName = (TextView) view.findViewById(R.id.mName);

        holderList.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // If the product has no image list, or it is empty, get(0) throws; the catch logs and
        // hands null to the loader instead, so the row still gets its title.
        try {
            imagefromNetwork(holder.mImg, projectProductList.get(position).getProduct_img().get(0));
        } catch (Exception e) {
            Logger.e(activity.getString(R.string.line));
            imagefromNetwork(holder.mImg, null);
        }
        holder.mName.setText(projectProductList.get(position).getProduct_title());
        // A listener registered after a row was bound takes effect only on that row's next bind,
        // since the click handler is attached only here.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than captured from position, so the reported index
                    // follows later inserts or moves.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return projectProductList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mPhotoLayout;
        ImageView mImg;
        TextView mName;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
