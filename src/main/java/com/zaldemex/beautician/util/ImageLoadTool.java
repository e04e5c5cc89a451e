/*
 * Shows network images through Universal Image Loader's shared instance, passing each URL through
 * Global.makeLargeUrl first. The two load methods differ only in the display options they pass.
 */
package com.zaldemex.beautician.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zaldemex.beautician.support.Global;

/**
 * 网络图片加载（Universal Image Loader，AppContext 中已初始化）；服务器给的相对路径会补全为完整地址。
 */
public class ImageLoadTool {

    /**
     * Caches in memory and on disk, and honours the EXIF orientation stored in photos.
     */
    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    // 大图（如首页横幅）按控件尺寸缩放并用 RGB_565 解码，减少内存占用
    private static final DisplayImageOptions midOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * These are instance methods, but they hold no state of their own; the loader and the options
     * are shared.
     */
    public void loadImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(Global.makeLargeUrl(url), imageView, options);
    }

    public void loadMidImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(Global.makeLargeUrl(url), imageView, midOptions);
    }
}
