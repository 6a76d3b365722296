/*
 * Callback with one no-argument method, onWillPlay, for a video player.
 */
package com.lorvilia.editor.player.video;

public interface VideoPlayerListener {
     void onWillPlay();
}
