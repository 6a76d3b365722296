/*
 * Holds app-wide constants: the server base URL, the response code that marks success (0), a
 * folder under external storage, and keys for passing paths, URIs and results between screens.
 */
package com.garbenia.app.utils;

import android.os.Environment;

public class Constants {


    public static final String OLINE_URL = "http://203.0.113.10";
    public static final int SUCCESS_CODE = 0;

    /**
     * Not final: computed once when the class loads, from the external storage directory at that
     * moment.
     */
    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pellara";

    public static final String KEY_GIF_PATH = "gif_path";
    public static final String KEY_IMAGE_PATH = "img_path";
    public static final String KEY_IMAGE_URI = "key_image_uri";

    public static final String RESULT = "result";
    public static final String RESULT_KEY_NAME = "RESULT_NAME";
    public static final String RESULT_KEY_PROFILE = "RESULT_PROFILE";

    public static final String RESULT_KEY_TEACHER_NAME_AREA = "RESULT_TEACHER_NAME_AREA";
    public static final String RESULT_KEY_TEACHER_PROFILE = "RESULT_TEACHER_";


    public static final String KEY_PROVE_CERT_IMAGES = "key_prove_cert_images";

}
