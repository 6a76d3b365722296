/*
 * Holds paths for a bitmap, a GIF and a video, plus timing; isVertical starts true.
 */
package com.garbenia.app.model;

public class MediaBitmapBean {
    public String bitmapPath;
    public String gifPath;
    public boolean isVertical=true;
    public boolean isVideo;
    public String videoPath;
    public long time;
    public long duration;
}
