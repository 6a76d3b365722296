/*
 * A worker thread that takes thumbnail contexts off the front of a shared list, decodes one scaled
 * frame for each, and reports each context through a listener. ThumbUtils fills the list, starts
 * the thread and joins it. destroy() clears the volatile running flag, so the loop ends after the
 * frame being decoded.
 */
package com.lorvilia.editor.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoThumbnailTask extends Thread {

    /**
     * One thumbnail request; ThumbUtils sets the shared id and the tasks back-reference after
     * construction.
     */
    public static class VideoThumbnailTaskContext {
        private int videoIndex;
        private int thumbnailIndex;
        /**
         * Holds milliseconds; run multiplies the value by 1000 to get the microseconds the
         * retriever takes.
         */
        private long second;
        private Bitmap bitmap;
        public ArrayList<VideoThumbnailTaskContext> tasks;
        public int id;
        /**
         * When set, run skips decoding but still reports the context, with its bitmap left unset.
         */
        public boolean destroy = false;

        public VideoThumbnailTaskContext(int videoIndex, int thumbIndex, long second) {
            this.videoIndex = videoIndex;
            this.thumbnailIndex = thumbIndex;
            this.second = second;
        }

        public int getVideoIndex() {
            return videoIndex;
        }

        public int getThumbnailIndex() {
            return thumbnailIndex;
        }

        public long getSecond() {
            return second;
        }

        public void setSecond(long second) {
            this.second = second;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public interface ProcessFinishListener {
        public void onProcessFinish(VideoThumbnailTaskContext context,
                VideoThumbnailTask task);
    }

    private FFmpegMediaMetadataRetriever mmr;
    private List<VideoThumbnailTaskContext> tasks;
    /**
     * volatile so the loop sees a destroy() call made from another thread.
     */
    private volatile boolean running = true;
    private ProcessFinishListener listener;
    private int width = 0;

    public VideoThumbnailTask(FFmpegMediaMetadataRetriever mmr, int width,
                              ProcessFinishListener listener, List<VideoThumbnailTaskContext> tasks) {
        super();
        this.mmr = mmr;
        this.width = width;
        this.listener = listener;
        this.tasks = tasks;
    }

    @Override
    public void run() {
        super.run();
        Log.d("VideoThumbnail", "threading ...");
        while (tasks.size() > 0 && running) {
            // Contexts leave the list as they are taken, so its size is the number still pending.
            VideoThumbnailTaskContext context = tasks.remove(0);
            if (context != null && !context.destroy) {
                long time = context.getSecond() * 1000L;
                Log.d("VideoThumbnail", String.format("Time %d", time));
                // OPTION_PREVIOUS_SYNC takes the sync frame at or before the time; width is passed
                // for both sides of the scaled size.
                Bitmap bitmap = mmr.getScaledFrameAtTime(time,
                        FFmpegMediaMetadataRetriever.OPTION_PREVIOUS_SYNC, width, width);
                Log.d("VideoThumbnail", String.format("Ending %d, %d process ...",
                        context.getVideoIndex(), context.getThumbnailIndex()));
                Log.d("VideoThumbnail", String.format("%d", tasks.size()));

                context.setBitmap(bitmap);
            }
            // The listener hears about every non-null context, including skipped ones.
            if (context != null && listener != null) {
                listener.onProcessFinish(context, this);
            }
        }
    }

    /**
     * Overrides Thread.destroy to request a stop; the frame being decoded finishes first.
     */
    public void destroy() {
        this.running = false;
    }
}
