package com.zaldemex.beautician.ui.home.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.model.BeauticianCustomer;
import com.zaldemex.beautician.model.BeauticianCustomerList;
import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.ui.home.customer.chart.BeauticianChartActivity_;
import com.zaldemex.beautician.util.ImageLoadTool;
import com.zaldemex.beautician.util.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows the list held by the object passed to the constructor. Rows are read through
 * getBeauticianCustomerList() on every call.
 */
public class BeauticianCustomerAdapter extends BaseAdapter {

	private Activity activity;
	private BeauticianCustomerList beauticianCustomerList = new BeauticianCustomerList();
	private ImageLoadTool imageLoadTool = new ImageLoadTool();

	

	private void imagefromNetwork(ImageView imageView, String url) {
		imageLoadTool.loadImage(imageView, url);
	}

	public BeauticianCustomerAdapter(Activity activity,
			BeauticianCustomerList beauticianCustomerList) {
		this.activity = activity;
		this.beauticianCustomerList = beauticianCustomerList;
	}

	@Override
	public int getCount() {
		// The row count follows the current size of the wrapped list, so notifyDataSetChanged
		// picks up appended pages.
		return beauticianCustomerList.getBeauticianCustomerList().size();
	}

	@Override
	public Object getItem(int i) {
		// Rows are bound and clicked by position, so no item or id is returned.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		final ViewHolder viewHolder;
		// Child views are looked up only once per inflated row and reused through the tag on
		// recycling.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.ui_adapter_beautician_customer, viewGroup, false);
			viewHolder.mLayout = (LinearLayout) convertView
					.findViewById(R.id.mLayout);
			viewHolder.mUserImg = (CircleImageView) convertView
					.findViewById(R.id.mUserImg);
			viewHolder.mUserName = (TextView) convertView
					.findViewById(R.id.mUserName);
			viewHolder.mUserMessage = (TextView) convertView
					.findViewById(R.id.mUserMessage);
			viewHolder.mTime = (TextView) convertView.findViewById(R.id.mTime);
			viewHolder.mMessageNum = (TextView) convertView
					.findViewById(R.id.mMessageNum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 加载图片
		imagefromNetwork(viewHolder.mUserImg, beauticianCustomerList
				.getBeauticianCustomerList().get(position).getFace());
		// 设置姓名
		viewHolder.mUserName.setText(beauticianCustomerList
				.getBeauticianCustomerList().get(position).getUsername());
		// 处理时间格式
		String m_time_string = StringUtils.timestamp2DateChart((beauticianCustomerList
				.getBeauticianCustomerList().get(position).getTime()));
		// 设置最后聊天记录时间
		viewHolder.mTime.setText(m_time_string);
		// 聊天详情
		viewHolder.mUserMessage.setText(beauticianCustomerList
				.getBeauticianCustomerList().get(position).getContent());
		// 私聊未读消息数量，无法解析时按0处理
		int unRead = 0;
		try {
			// unReader arrives as a string. Null, empty or non-numeric values fall back to 0,
			// which hides the badge.
			unRead = Integer.parseInt(beauticianCustomerList
					.getBeauticianCustomerList().get(position).getUnReader());
		} catch (Exception e) {
		}
		// 0 or negative hides the badge. 1–9 uses the small circle, 10–99 the wider one, and 100
		// or more shows "99+" on the wider one.
		if (unRead <= 0) {
			// INVISIBLE keeps the badge's space, so row layout does not shift between rows with
			// and without a count.
			viewHolder.mMessageNum.setVisibility(View.INVISIBLE);
		}else if(unRead < 10){
			viewHolder.mMessageNum.setVisibility(View.VISIBLE);
			viewHolder.mMessageNum.setBackgroundResource(R.drawable.icon_home_circle_bg);
			viewHolder.mMessageNum.setText(unRead + "");
		} else if (unRead < 100) {
			viewHolder.mMessageNum.setVisibility(View.VISIBLE);
			viewHolder.mMessageNum.setBackgroundResource(R.drawable.icon_customer_circle_bg);
			viewHolder.mMessageNum.setText(unRead+ "");
		} else {
			viewHolder.mMessageNum.setVisibility(View.VISIBLE);
			viewHolder.mMessageNum.setBackgroundResource(R.drawable.icon_customer_circle_bg);
			viewHolder.mMessageNum.setText("99+");
		}

		// 进入聊天界面
		viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(activity,
						BeauticianChartActivity_.class);
				mIntent.putExtra("title", beauticianCustomerList
						.getBeauticianCustomerList().get(position)
						.getUsername());
				// The chat screen reads the title and target_uid extras under these exact key
				// names.
				mIntent.putExtra("target_uid", beauticianCustomerList
						.getBeauticianCustomerList().get(position).getUid());
				// 启动新一个的界面
				Global.startNewActivity(activity, mIntent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout mLayout;// 点击事件
		CircleImageView mUserImg; // 头像
		TextView mUserName; // 名字
		TextView mUserMessage;// 内容
		TextView mTime;// 时间
		TextView mMessageNum;// 数量
	}

}
