/*
 * Picker button modes, each carrying a fixed int code from 0 to 2 that getType returns.
 */
package com.lorvilia.config;

/**
 * 图片选择器按钮状态
 */
public enum MediaPickerEnum {

    /**
     * 0拍照或录像
     */
    BOTH(0),
    /**
     * 1手机图库
     */
    PHOTO_PICKER(1),
    /**
     * 2拍照或录像
     */
    CAMERA(2);

    private final int type;

    public int getType() {
        return this.type;
    }

    /**
     * Takes an Integer that is auto-unboxed, so a null argument would throw, but every constant
     * passes a literal.
     */
    MediaPickerEnum(Integer type) {
        this.type = type;
    }
}
