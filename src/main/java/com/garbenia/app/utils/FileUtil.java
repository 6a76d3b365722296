/*
 * Static file helpers that pull a name out of a path, test for a video extension, read an asset
 * file as text, read a video's duration and delete a directory tree. The first four report failure
 * through a fallback value such as null, false, partial text or 0 instead of throwing.
 */
package com.garbenia.app.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {
    public static String getFileName(String pathandname) {
        // "a/b.mp4" gives "b.mp4", "dir/" gives an empty name, and a bare "b.mp4" with no slash
        // gives null.
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();
        if (start != -1) {
            LogUtil.e("Qul", pathandname.substring(start + 1, end));
            return pathandname.substring(start + 1, end);
        } else {
            return null;
        }
    }

    public static boolean isMedia(String path) {
        if (path == null || path.length() <= 0) {
            return false;
        } else {
            int dot = path.lastIndexOf('.');
            // The dot needs at least one character after it, and the match is case-sensitive, so
            // "clip." and "clip.MP4" are both false.
            if ((dot > -1) && (dot < (path.length() - 1))) {
                boolean isValid = false;
                String type = path.substring(dot + 1);
                if (type.equals("mp4") || type.equals("3gp") || type.equals("webm") || type.equals("mkv")) {
                    isValid = true;
                }
                return isValid;
            }
        }
        return false;
    }

    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    // readLine drops line breaks, so the lines are joined with nothing between
                    // them; on an IOException the text read so far is returned.
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static long getViedoTime(String path) {
        long time = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration is in milliseconds; a null or non-numeric value makes parseInt throw,
            // which leaves 0.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            time = Integer.parseInt(duration);
        } catch (Exception e) {
        } finally {
            // release() declares IOException on newer SDKs.
            try { retriever.release(); } catch (Exception e) { }
        }
        return time;
    }

    //删除缓存文件夹下的所有文件
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Children go first because a directory can only be deleted once it is empty.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

}
