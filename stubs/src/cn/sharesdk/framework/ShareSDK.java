// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): holds the sharing platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        // Ignores the context, which ShareSDK itself needs, and registers three fixed platforms.
        platforms.put(QQ.NAME, new QQ());
        platforms.put(Wechat.NAME, new Wechat());
        platforms.put(WechatMoments.NAME, new WechatMoments());
    }

    public static Platform getPlatform(String name) {
        return platforms.get(name);
    }
}
