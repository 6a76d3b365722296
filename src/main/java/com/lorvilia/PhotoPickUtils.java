package com.lorvilia;

import android.app.Activity;

import com.lorvilia.config.Constant;
import com.lorvilia.config.PickerConfig;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.EnumSet;

/**
 * 相册选择
 */
public class PhotoPickUtils {

    /**
     * Opens the album with every image and video type, images or videos in one pick, up to the
     * larger of the two limits. The chosen items come back to REQUEST_CODE_CHOOSE (23).
     */
    public static void getAllSelector(Activity activity, PickerConfig config) {
        Matisse.from(activity)
                .choose(EnumSet.allOf(MimeType.class), true)
                .countable(config.isCountable())
                .maxSelectable(Math.max(config.getMaxImageSelectable(), config.getMaxVideoSelectable()))
                .imageEngine(config.getImageEngine())
                .forResult(Constant.REQUEST_CODE_CHOOSE);
    }
}
