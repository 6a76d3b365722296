package com.lorvilia.editor.bean;

import android.graphics.Bitmap;

import com.lorvilia.editor.video.EditableVideo;

/**
 * One thumbnail of a strip: a frame of a video, or for an image no bitmap (the url is shown).
 */
public class ThumbBitmapBean {
    private final String url;
    private final Bitmap bitmap;
    private final EditableVideo video;

    public ThumbBitmapBean(String url, Bitmap bitmap, EditableVideo video) {
        this.url = url;
        this.bitmap = bitmap;
        this.video = video;
    }

    public String getUrl() { return url; }

    public Bitmap getBitmap() { return bitmap; }

    /**
     * Whether the item it belongs to is a video, so the bitmap holds the frame.
     */
    public boolean isVideo() { return video.isVideo(); }
}
