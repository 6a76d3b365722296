package com.lorvilia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorvilia.camera.CameraUtils;
import com.lorvilia.config.Constant;
import com.lorvilia.config.MediaPickerEnum;
import com.lorvilia.config.PickerConfig;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片视频选择器：holds the PickerConfig that its builder made. The album is opened with
 * PhotoPickUtils and the camera with CameraUtils; getResultData reads what either returned.
 */
public class SmartMediaPicker {

    private final PickerConfig config;

    private SmartMediaPicker(PickerConfig config) {
        this.config = config;
    }

    public PickerConfig getConfig() {
        return config;
    }

    public static Builder builder(Activity activity) {
        return new Builder();
    }

    /**
     * The file paths that a pick returned: the camera's file for CAMERA_RESULT_CODE and
     * VIDEO_RESULT_CODE, else the album's chosen paths. Empty when the pick was not RESULT_OK.
     */
    public static List<String> getResultData(Context context, int requestCode, int resultCode, Intent data) {
        List<String> paths = new ArrayList<>();
        if (resultCode != Activity.RESULT_OK) {
            return paths;
        }
        if (requestCode == Constant.CAMERA_RESULT_CODE || requestCode == Constant.VIDEO_RESULT_CODE) {
            String path = CameraUtils.getCapturedPath(context);
            if (path != null) {
                paths.add(path);
            }
        } else if (data != null && Matisse.obtainPathResult(data) != null) {
            paths.addAll(Matisse.obtainPathResult(data));
        }
        return paths;
    }

    public static class Builder {

        private final PickerConfig config = new PickerConfig();

        public Builder withMaxImageSelectable(int max) {
            config.setMaxImageSelectable(max);
            return this;
        }

        public Builder withMaxVideoSelectable(int max) {
            config.setMaxVideoSelectable(max);
            return this;
        }

        public Builder withCountable(boolean countable) {
            config.setCountable(countable);
            return this;
        }

        /** 毫秒 */
        public Builder withMaxVideoLength(int length) {
            config.setMaxVideoLength(length);
            return this;
        }

        /** MB */
        public Builder withMaxVideoSize(int size) {
            config.setMaxVideoSize(size);
            return this;
        }

        public Builder withMaxHeight(int height) {
            config.setMaxHeight(height);
            return this;
        }

        public Builder withMaxWidth(int width) {
            config.setMaxWidth(width);
            return this;
        }

        /** MB */
        public Builder withMaxImageSize(int size) {
            config.setMaxImageSize(size);
            return this;
        }

        public Builder withImageEngine(ImageEngine imageEngine) {
            config.setImageEngine(imageEngine);
            return this;
        }

        public Builder withIsMirror(boolean mirror) {
            config.setMirror(mirror);
            return this;
        }

        public Builder withMediaPickerType(MediaPickerEnum type) {
            config.setMediaPickerType(type);
            return this;
        }

        public SmartMediaPicker build() {
            return new SmartMediaPicker(config);
        }
    }
}
