package com.lorvilia.editor.util;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * Local path of the image at url in Glide's download cache, fetching it first if needed.
     * Blocks, so it must run off the main thread; returns null when the image cannot be had.
     */
    public static String getGlideImagePath(Context context, String url) {
        try {
            File file = Glide.with(context).downloadOnly().load(url).submit().get();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
