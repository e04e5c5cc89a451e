/*
 * Wraps one file path, Serializable so that lists of picks can pass through Intent extras.
 */
package com.zaldemex.beautician.ui.photopick;

import java.io.Serializable;

/**
 * 选中的图片，path为图片文件的绝对路径
 */
public class ImageInfo implements Serializable {
    public String path;

    public ImageInfo(String path) {
        this.path = path;
    }
}
