/*
 * Methods a camera screen implements: show a tip, start preview callbacks, focus at a point, show
 * a captured picture or video, and reset or confirm state.
 */
package com.lorvilia.cameralibrary.view;

import android.graphics.Bitmap;

public interface CameraView {

    void setTip(String tip);

    void startPreviewCallback();

    boolean handlerFocus(float x, float y);

    void showPicture(Bitmap bitmap, boolean isVertical);

    void playVideo(Bitmap firstFrame, String url);

    void stopVideo();

    void resetState(int type);

    void confirmState(int type);
}
