package com.lorvilia.config;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * 选择器配置：what SmartMediaPicker's builder set. PhotoPickUtils and CameraUtils read it; the
 * caller may change the limits before each use.
 */
public class PickerConfig {

    /** 可选图片数，0 表示不选图片 */
    private int maxImageSelectable;
    /** 可选视频数，0 表示不选视频 */
    private int maxVideoSelectable;
    private boolean countable;
    /** 视频最长时长（毫秒） */
    private int maxVideoLength;
    /** 视频最大体积（MB） */
    private int maxVideoSize;
    /** 图片最大宽高（像素） */
    private int maxHeight;
    private int maxWidth;
    /** 图片最大体积（MB） */
    private int maxImageSize;
    private ImageEngine imageEngine;
    /** 是否镜像 */
    private boolean isMirror;
    private MediaPickerEnum mediaPickerType = MediaPickerEnum.BOTH;

    public int getMaxImageSelectable() { return maxImageSelectable; }

    public void setMaxImageSelectable(int maxImageSelectable) { this.maxImageSelectable = maxImageSelectable; }

    public int getMaxVideoSelectable() { return maxVideoSelectable; }

    public void setMaxVideoSelectable(int maxVideoSelectable) { this.maxVideoSelectable = maxVideoSelectable; }

    public boolean isCountable() { return countable; }

    public void setCountable(boolean countable) { this.countable = countable; }

    public int getMaxVideoLength() { return maxVideoLength; }

    public void setMaxVideoLength(int maxVideoLength) { this.maxVideoLength = maxVideoLength; }

    public int getMaxVideoSize() { return maxVideoSize; }

    public void setMaxVideoSize(int maxVideoSize) { this.maxVideoSize = maxVideoSize; }

    public void setMaxHeight(int maxHeight) { this.maxHeight = maxHeight; }

    public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; }

    public void setMaxImageSize(int maxImageSize) { this.maxImageSize = maxImageSize; }

    public ImageEngine getImageEngine() { return imageEngine; }

    public void setImageEngine(ImageEngine imageEngine) { this.imageEngine = imageEngine; }

    public void setMirror(boolean mirror) { isMirror = mirror; }

    public void setMediaPickerType(MediaPickerEnum mediaPickerType) { this.mediaPickerType = mediaPickerType; }
}
