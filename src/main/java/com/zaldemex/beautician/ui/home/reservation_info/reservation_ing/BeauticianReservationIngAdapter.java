/*
 * Adapter for the in-progress reservations list. Each row shows the customer's avatar and name,
 * the reserved item title in red, the reservation time, a fixed status label and the salon name
 * underlined as a link. Tapping the salon name opens the map activity with that salon's name,
 * address and coordinates. Rows reuse views through a ViewHolder kept in the view tag.
 */
package com.zaldemex.beautician.ui.home.reservation_info.reservation_ing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianReservation;
import com.zaldemex.beautician.ui.home.reservation_info.BaiDuMapActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/***
 * [预约中]
 */
public class BeauticianReservationIngAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The fragment's list instance; the fragment fills it and calls notifyDataSetChanged.
     */
    private List<BeauticianReservation> beauticianReservationList;
    private ImageLoadTool imageLoadTool = new ImageLoadTool();

    public BeauticianReservationIngAdapter(Activity activity, List<BeauticianReservation> beauticianReservationList) {
        this.activity = activity;
        this.beauticianReservationList = beauticianReservationList;
    }

    @Override
    public int getCount() {
        // The shared list must not be null; its size is the row count.
        return beauticianReservationList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once when a row is inflated and are then reused from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.ui_adapter_beautician_reservation_ing, parent, false);
            viewHolder.mUserImg = (CircleImageView) convertView.findViewById(R.id.mUserImg);
            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.mUserName);
            viewHolder.mReservationIntro = (TextView) convertView.findViewById(R.id.mReservationIntro);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.mTime);
            viewHolder.mAddress = (TextView) convertView.findViewById(R.id.mAddress);
            viewHolder.mStation = (TextView) convertView.findViewById(R.id.mStation);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so that the click listener below keeps this row's reservation, not whatever the
        // recycled view shows later.
        final BeauticianReservation item = beauticianReservationList.get(position);

        // setFlags replaces every paint flag, which drops anti-aliasing, so the next line turns it
        // back on; both lines run on each bind.
        viewHolder.mAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        viewHolder.mAddress.getPaint().setAntiAlias(true);//抗锯齿

        imageLoadTool.loadImage(viewHolder.mUserImg, item.getFace());
        viewHolder.mUserName.setText(item.getUsername());

        // 预约了"项目名"，项目名为红色
        SpannableStringBuilder builder = new SpannableStringBuilder("预约了\"" + item.getItem_title() + "\"");
        // The prefix plus the opening quote is 4 characters, so the span runs from 4 to just
        // before the closing quote. A 4-character title gives a length of 9 and colors [4, 8). An
        // empty title gives an empty span, and a null title is colored as the text "null".
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff5055")), 4, builder.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.mReservationIntro.setText(builder);

        viewHolder.mTime.setText(StringUtils.timestamp2Date(item.getReserve_time()));
        // Set as the same constant for every row, whatever the reservation's data.
        viewHolder.mStation.setText("预约中");

        viewHolder.mAddress.setText(item.getBeauty());
        // A new listener is set on each bind, replacing the one left from the view's previous row.
        viewHolder.mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(activity, BaiDuMapActivity_.class);
                mIntent.putExtra("name", item.getBeauty());
                mIntent.putExtra("address", item.getBeautyAddress());
                mIntent.putExtra("longitude", item.getLongitude());
                mIntent.putExtra("latitude", item.getLatitude());
                activity.startActivity(mIntent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        CircleImageView mUserImg;
        TextView mUserName, mReservationIntro, mTime, mAddress, mStation;
    }
}
