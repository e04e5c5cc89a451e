/*
 * Handles Getui push broadcasts whose action extra is 10001 and ignores all others. The payload
 * bytes become a JSON string whose mark field picks the screen to open; for reserve_order_scan the
 * order fields are first copied into a ServiceData and saved for the current uid, then the main
 * screen and the BLE connect screen are started together. Parsing and routing share the instance
 * fields data and mark, and any JSON failure clears mark so routing falls to the message center.
 */
package com.zaldemex.beautician.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaldemex.beautician.model.ServiceData;
import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.home.ble.BleConnectActivity_;
import com.zaldemex.beautician.ui.home.message.BeauticianMessageCenterActivity_;
import com.zaldemex.beautician.ui.home.reservation_info.BeauticianReservationInfoActivity_;
import com.zaldemex.beautician.util.Logger;
import com.zaldemex.beautician.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收个推推送消息
 */
public class GeTuiPushReceiver extends BroadcastReceiver {

    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Kept between calls on the same instance; a broadcast without payload leaves the previous
     * string in place, empty on a fresh instance.
     */
    private String data = "";
    /**
     * Routing key read from the payload; empty or unknown values route to the message center.
     */
    private String mark = "";
    private String order_id = "";
    private String itemTitle = "";
    private String Orderno = "";
    private String itemDesc = "";
    private String totalPrice = "";
    private String beautyUid = "";
    private String beautyName = "";
    private String service_duration = "";
    private List<String> itemImg = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // 这里只处理个推相关Action
        Bundle bundle = intent.getExtras();
        Logger.e("个推返回的action:" + bundle.getInt("action"));

        // Only 10001 is handled; any other action value, or a missing one read as 0 by getInt,
        // falls to the empty default.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decodes with the platform default charset, as the String(byte[]) constructor
                    // does.
                    data = new String(payload);
                    Logger.e("个推返回的参数:" + data);
                }
                if (!StringUtils.isEmpty(data)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        // If "mark" or an order field is missing, the JSONException is caught and
                        // mark is cleared, so the message center opens rather than a screen with
                        // missing or previous data.
                        mark = jsonObject.getString("mark");
                        // Only the scan message carries order fields; other marks skip straight to
                        // routing.
                        if (mark.equals("reserve_order_scan")) {
                            order_id = jsonObject.getString("order_id");
                            itemTitle = jsonObject.getString("itemTitle");
                            Orderno = jsonObject.getString("orderno");
                            itemDesc = jsonObject.getString("itemDesc");
                            totalPrice = jsonObject.getString("totalPrice");
                            beautyUid = jsonObject.getString("beautyUid");
                            beautyName = jsonObject.getString("beautyName");
                            service_duration = jsonObject.getString("service_duration");
                            // itemImg arrives as one string and StringUtils.getUrl turns it into
                            // the list stored below.
                            itemImg = StringUtils.getUrl(jsonObject.getString("itemImg"));
                            ServiceData serviceData = new ServiceData();
                            serviceData.setOrder_id(order_id);
                            serviceData.setItemTitle(itemTitle);
                            serviceData.setOrderno(Orderno);
                            serviceData.setItemDesc(itemDesc);
                            serviceData.setTotalPrice(totalPrice);
                            serviceData.setBeautyUid(beautyUid);
                            serviceData.setBeautyName(beautyName);
                            serviceData.setService_duration(service_duration);
                            serviceData.setItemImg(itemImg);
                            // A fresh order starts with stopTime 300000 and serviceTime 0,
                            // whatever was saved before for this user.
                            serviceData.setStopTime(300000l);
                            serviceData.setServiceTime(0l);
                            // Saved before routing, under the key Constants.getServiceData builds
                            // from AppContext.uid, so the data is tied to the current user.
                            AppContext.getInstance().saveObject(serviceData, Constants.getServiceData(AppContext.uid));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mark = "";
                    }
                }
                // Routing runs whether or not parsing happened; a cancellation opens the message
                // center, the same screen as the final fallback.
                if (mark.equals("reserve_cancel_beautician")) {
                    Intent intent1 = new Intent(context, BeauticianMessageCenterActivity_.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);

                } else if (mark.equals("reserve_submit_beautician")) {
                    // Submit and update open the same reservation screen with position 0 and all
                    // three counts passed as the string 0.
                    Intent intent1 = new Intent(context, BeauticianReservationInfoActivity_.class);
                    intent1.putExtra("mPosition", 0);
                    intent1.putExtra("newNum", "0");
                    intent1.putExtra("reserveNum", "0");
                    intent1.putExtra("completeNum", "0");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else if (mark.equals("reserve_update_beautician")) {
                    Intent intent1 = new Intent(context, BeauticianReservationInfoActivity_.class);
                    intent1.putExtra("mPosition", 0);
                    intent1.putExtra("newNum", "0");
                    intent1.putExtra("reserveNum", "0");
                    intent1.putExtra("completeNum", "0");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else if (mark.equals("reserve_order_scan")) {
                    // Only the first intent carries FLAG_ACTIVITY_NEW_TASK, which a receiver
                    // context needs; startActivities stacks the BLE screen on top of the main
                    // screen, so going back leaves BLE for main.
                    Intent intent1 = new Intent(context, MainActivity_.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intent2 = new Intent(context, BleConnectActivity_.class);
                    Intent[] intents = {intent1, intent2};
                    context.startActivities(intents);
                } else {
                    Intent intent1 = new Intent(context, BeauticianMessageCenterActivity_.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
                break;

            default:
                break;
        }
    }

}
