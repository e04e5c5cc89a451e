/*
 * Binds the notices in a shared NoticeList to list rows, showing each notice's title, formatted
 * add time and content, with a background chosen by its read state. The activity passes in its own
 * NoticeList, so getCount and getView read whatever list is currently set on it.
 */
package com.zaldemex.beautician.ui.home.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.NoticeList;
import com.zaldemex.beautician.util.StringUtils;

public class BeauticianMessageCenterAdapter extends BaseAdapter {

    private Activity activity;

    class ViewHolder {
        TextView mTitle;
        TextView mTime;
        TextView mMessageContent;
        LinearLayout mLayout;
    }

    /**
     * The field initializer below runs before this constructor body, so the NoticeList it creates
     * is immediately replaced by the caller's.
     */
    public BeauticianMessageCenterAdapter(Activity activity, NoticeList noticeList) {
        super();
        this.activity = activity;
        this.noticeList = noticeList;
    }

    private NoticeList noticeList = new NoticeList();

    @Override
    public int getCount() {
        // Counts the shared list's current contents, so the row count changes once the activity
        // replaces the inner list and notifies.
        return noticeList.getNoticeList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Each inflated row keeps its views in a ViewHolder tag, so a recycled row skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_message_center, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.mLayout);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.mTitle);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.mTime);
            viewHolder.mMessageContent = (TextView) convertView.findViewById(R.id.mMessageContent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTitle.setText(noticeList.getNoticeList().get(position).getTitle());
        // addTime is stored as a timestamp string and formatted by StringUtils.timestamp2Date.
        viewHolder.mTime.setText(StringUtils.timestamp2Date(noticeList.getNoticeList().get(position).getAddTime()));
        viewHolder.mMessageContent.setText(noticeList.getNoticeList().get(position).getContent());
        // Only the exact string 1 counts as read; any other value gets the unread background.
        if (noticeList.getNoticeList().get(position).getIsReader().equals("1")) {
            viewHolder.mLayout.setBackgroundResource(R.mipmap.icon_message_read);
        } else {
            viewHolder.mLayout.setBackgroundResource(R.mipmap.icon_message_unread);
        }
        return convertView;
    }

}
