/*
 * Binds each cancelled reservation in the list it shares with BeauticianReservationCancelActivity
 * to a row layout, using a ViewHolder kept in the row's tag so recycled rows skip the view
 * lookups. Each bind loads the avatar through ImageLoadTool, colours the booked item title inside
 * the intro text, formats the reservation time and sets a click handler that opens
 * BaiDuMapActivity_ with that row's location.
 */
package com.zaldemex.beautician.ui.home.reservation_cancel;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianReservation;
import com.zaldemex.beautician.ui.home.reservation_info.BaiDuMapActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 *  美容师预约信息_取消Adapter
 */
public class BeauticianReservationCancelAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list itself, not a copy, so getCount follows
     * whatever the activity adds or clears.
     */
    private List<BeauticianReservation> beauticianReservationList = new ArrayList<>();
    private Activity activity;

    /**
     * One loader per adapter, reused for every row's avatar.
     */
    private ImageLoadTool imageLoadTool = new ImageLoadTool();

    public BeauticianReservationCancelAdapter(Activity activity, List<BeauticianReservation> beauticianReservationList) {
        this.activity = activity;
        this.beauticianReservationList = beauticianReservationList;
    }

    private void imagefromNetwork(ImageView imageview, String imageUrl) {
        imageLoadTool.loadImage(imageview, imageUrl);
    }

    @Override
    public int getCount() {
        // Counts only reservations; the ListView accounts for its own header row around this
        // adapter.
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
        // A row is inflated only when there is no view to reuse; its child views are looked up
        // once and stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.ui_adapter_beautician_reservation_cancel, parent, false);

            viewHolder.mUserImg = (CircleImageView) convertView.findViewById(R.id.mUserImg);//头像

            viewHolder.mUserName = (TextView) convertView.findViewById(R.id.mUserName);//用户昵称

            viewHolder.mReservationUserName = (TextView) convertView.findViewById(R.id.mReservationUserName);//预约人昵称

            viewHolder.mReservationIntro = (TextView) convertView.findViewById(R.id.mReservationIntro);//预约项目简介

            viewHolder.mTime = (TextView) convertView.findViewById(R.id.mTime);//预约时间

            viewHolder.mAddress = (TextView) convertView.findViewById(R.id.mAddress);//预约定位

            viewHolder.mStation = (TextView)convertView.findViewById(R.id.mStation);//订单状态

            viewHolder.mCanCelReason = (TextView) convertView.findViewById(R.id.mCanCelReason);//取消原因

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //地址下划线实现
        viewHolder.mAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.mAddress.getPaint().setAntiAlias(true);
        imagefromNetwork(viewHolder.mUserImg, beauticianReservationList.get(position).getFace());
        viewHolder.mUserName.setText(beauticianReservationList.get(position).getUsername());
        // Both name fields show the same username value.
        viewHolder.mReservationUserName.setText(beauticianReservationList.get(position).getUsername());
        viewHolder.mReservationIntro.setText("预约了" + "\"" + beauticianReservationList.get(position).getItem_title() + "\"");
        SpannableStringBuilder style = new SpannableStringBuilder(viewHolder.mReservationIntro.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ffff5055"));
        // The closing quote gets its own black span: attaching one span object again would move it
        // off the prefix.
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#ff333333"));
        // "预约了" is three characters, so 0 to 4 covers it plus the opening quote in black, the
        // title is red and the last character is black. Example: title 美甲 gives a 7-character
        // string spanned 0–4, 4–6 and 6–7; an empty title gives length 5 and an empty red span.
        style.setSpan(blackSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(redSpan, 4, style.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff333333")), style.length() - 1, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.mReservationIntro.setText(style);
        // reserve_time arrives as a timestamp string and is converted for display by
        // StringUtils.timestamp2Date.
        viewHolder.mTime.setText(StringUtils.timestamp2Date(beauticianReservationList.get(position).getReserve_time()));
        viewHolder.mCanCelReason.setText("取消原因：" + beauticianReservationList.get(position).getReason());
        // The address line shows the beauty value, which is also sent as "name" on click, while
        // beautyAddress goes only to the map screen.
        viewHolder.mAddress.setText(beauticianReservationList.get(position).getBeauty());
        // The listener is replaced on every bind and captures this call's position, so a recycled
        // row opens the reservation it now shows.
        viewHolder.mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(activity, BaiDuMapActivity_.class);
                mIntent.putExtra("name",beauticianReservationList.get(position).getBeauty());
                mIntent.putExtra("address",beauticianReservationList.get(position).getBeautyAddress());
                mIntent.putExtra("longitude",beauticianReservationList.get(position).getLongitude());
                mIntent.putExtra("latitude",beauticianReservationList.get(position).getLatitude());
                activity.startActivity(mIntent);
            }
        });

        return convertView;
    }

    /**
     * Holds one row's child views so getView can rebind without findViewById.
     */
    class ViewHolder {

        CircleImageView mUserImg;//头像

        TextView mUserName;//用户昵称

        TextView mReservationUserName;//预约人昵称

        TextView mReservationIntro;//预约项目简介

        TextView mTime;//预约时间

        TextView mAddress;//预约定位

        TextView mStation;//订单状态

        TextView mCanCelReason;//取消原因

    }
}
