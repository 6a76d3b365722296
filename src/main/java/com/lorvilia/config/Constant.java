/*
 * Shared constants: string keys, the recording length limit in milliseconds, and integer request
 * and result codes. Interface fields are implicitly public static final, so callers read them
 * directly without an instance.
 */
package com.lorvilia.config;

public interface Constant {

    String authority = "com.garbenia.fileprovider";

    String BUTTON_STATE = "BUTTON_STATE";
    String CAMERA_PATH = "CAMERA_PATH";
    String IS_MIRROR = "IS_MIRROR";
    String DURATION = "DURATION";

    /**
     * 最大录制时长（毫秒）
     */
    Long VIDEO_MAX_LENGTH = 180000L;

    /**
     * 相机录制回调requestCode
     */
    int CAMERA_RESULT_CODE = 101;

    /**
     * 视频编辑返回
     */
    int VIDEO_RESULT_CODE = 102;

    /**
     * 相机 返回打开失败
     */
    int CAMERA_ERROR_CODE = 103;

    //---------------------------------聊天选择器----------------------------------

    /**
     * 图片视频选择回调
     */
    int REQUEST_CODE_CHOOSE = 23;

    int REQUEST_CODE_CHOOSE_COVER = 24;
}
