/*
 * Prepares a picked photo for use by returning either the original file or a downscaled JPEG copy
 * in the app's cache directory. A bounds-only decode reads the dimensions first, so large images
 * are never fully loaded just to be measured. The original is kept only when its longest side and
 * its byte size are both within the limits.
 */
package com.zaldemex.beautician.ui.photopick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放：大图缩小后压缩保存到缓存目录，小图直接使用原文件
 */
public class PhotoOperate {
    private static final int MAX_SIDE = 1280;
    /**
     * 200 * 1024 = 204800 bytes.
     */
    private static final long MAX_SIZE = 200 * 1024;

    private Context context;

    public PhotoOperate(Context context) {
        this.context = context;
    }

    /**
     * fileUri must carry a plain filesystem path, since only getPath() is used. Non-image input
     * throws IOException.
     */
    public File scal(Uri fileUri) throws IOException {
        String path = fileUri.getPath();
        File inputFile = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only decode that fails leaves the dimensions at zero or below, which marks a
        // file that is not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("不是图片文件：" + path);
        }
        int side = Math.max(options.outWidth, options.outHeight);
        // Both limits must hold. A 1000-pixel photo of 300 KB is still re-encoded, with
        // inSampleSize staying at 1.
        if (side <= MAX_SIDE && inputFile.length() <= MAX_SIZE) {
            return inputFile;
        }
        // 按2的倍数缩小到最长边不超过MAX_SIDE
        options.inSampleSize = 1;
        // For example, at 4000x3000 the sample size goes from 1 (4000) to 2 (2000) to 4 (1000 ≤
        // 1280), giving about 1000x750.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("图片读取失败：" + path);
        }
        // The timestamp prefix keeps repeated calls on the same source from overwriting each
        // other.
        File outputFile = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + "_" + inputFile.getName() + ".jpg");
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return outputFile;
    }
}
