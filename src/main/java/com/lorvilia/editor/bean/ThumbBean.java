/*
 * Pairs an EditableVideo with its list of ThumbBitmapBean thumbnails; either can be set later
 * through setters.
 */
package com.lorvilia.editor.bean;

import com.lorvilia.editor.video.EditableVideo;

import java.util.ArrayList;
import java.util.List;

public class ThumbBean {
    private EditableVideo video;

    private List<ThumbBitmapBean> thumbs;

    public ThumbBean() {
    }

    public ThumbBean(EditableVideo video) {
        this.video = video;
    }

    public EditableVideo getVideo() { return video; }

    public void setVideo(EditableVideo video) { this.video = video; }

    /**
     * Never returns null: an unset or null list is replaced with a new empty ArrayList, which
     * later calls return.
     */
    public List<ThumbBitmapBean> getThumbs() {
        if (thumbs == null) {
            thumbs = new ArrayList<>();
        }
        return thumbs;
    }

    public void setThumbs(List<ThumbBitmapBean> thumbs) { this.thumbs = thumbs; }
}
