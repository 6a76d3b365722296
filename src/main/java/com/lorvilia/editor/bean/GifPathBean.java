/*
 * Mutable holder pairing a GIF file path with a vertical-orientation flag; both are given to the
 * constructor and can be changed through setters.
 */
package com.lorvilia.editor.bean;

public class GifPathBean {

    private String giftPath;

    private boolean isVertical;

    public GifPathBean(String giftPath, boolean isVertical) {
        this.giftPath = giftPath;
        this.isVertical = isVertical;
    }

    public String getGiftPath() {
        return giftPath;
    }

    public void setGiftPath(String giftPath) {
        this.giftPath = giftPath;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public void setVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }
}
