package com.lorvilia.editor.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * Deletes everything inside the folder at filePath, or the file at that path. The folder
     * itself is deleted too only when deleteThisPath is true.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }
}
