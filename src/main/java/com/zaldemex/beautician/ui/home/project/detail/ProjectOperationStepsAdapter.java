/*
 * Adapter that renders the project's operation steps, one row per ProjectOpear with its step text
 * and time. It reads from the list that the detail activity owns and refills, and only the last
 * row shows its mLastLine view.
 */
package com.zaldemex.beautician.ui.home.project.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.ProjectOpear;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作步骤
 */

public class ProjectOperationStepsAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The constructor replaces this empty initial list with the caller's list, so changes the
     * caller makes appear after notifyDataSetChanged.
     */
    private List<ProjectOpear> projectOpearList = new ArrayList<ProjectOpear>();

    public ProjectOperationStepsAdapter(Activity activity,List<ProjectOpear> projectOpearList){
        this.activity = activity;
        this.projectOpearList = projectOpearList;
    }
    @Override
    public int getCount() {
        return projectOpearList.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Rows are inflated once, and recycled views reuse the holder stored in their tag.
        if(view == null){
            view = activity.getLayoutInflater().inflate(R.layout.ui_adapter_project_operation_step,viewGroup,false);
            viewHolder = new ViewHolder();
            viewHolder.mTitle = (TextView)view.findViewById(R.id.mTitle);
            viewHolder.mTime = (TextView)view.findViewById(R.id.mTime);
            viewHolder.mLastLine = view.findViewById(R.id.mLastLine);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Visibility is set in both branches because a recycled view that was last may now sit in
        // the middle. For example, with 3 steps only position 2 shows mLastLine.
        if(position == projectOpearList.size()-1){
            viewHolder.mLastLine.setVisibility(View.VISIBLE);
        }else
            viewHolder.mLastLine.setVisibility(View.GONE);
        viewHolder.mTitle.setText(projectOpearList.get(position).getStep());
        viewHolder.mTime.setText(projectOpearList.get(position).getTimes());
        return view;
    }
    class ViewHolder{
        TextView mTitle;
        TextView mTime;
        View mLastLine;
    }
}
