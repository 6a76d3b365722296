package com.garbenia.app.utils.version;

import android.content.Context;

import java.io.File;

/**
 * Folders for downloads.
 */
public class FileUtil {

    /**
     * The folder name in the app's external cache, made when missing; null without external
     * storage.
     */
    public static File getCacheDir(Context context, String name) {
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            return null;
        }
        File dir = new File(cache, name);
        mkdirs(dir);
        return dir;
    }

    public static void mkdirs(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
