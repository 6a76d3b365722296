// Stands in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer). The player surface is a
// renderer whose stand-in plays nothing, so there is nothing to release.
package com.shuyu.gsyvideoplayer;

public final class GSYVideoManager {

    private GSYVideoManager() {
    }

    public static void releaseAllVideos() {
    }
}
