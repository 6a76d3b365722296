/*
 * Extracts frames from videos with FFmpegMediaMetadataRetriever and turns them into PNG files, a
 * looping preview GIF, or thumbnail strips sent through listener callbacks. getAllThumb queues
 * videos and starts a background thread that runs loadThumbs2 for one video at a time, in index
 * order. For each video, loadThumbs2 computes one thumbnail time per started second, passes the
 * contexts to a single VideoThumbnailTask worker, waits for it, and then calls itself for the next
 * index. Results reach the listener only through activity.runOnUiThread. The volatile isDestroy
 * flag, set false by getAllThumb and true by destroy, gates those callbacks and the recursion.
 */
package com.lorvilia.editor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorvilia.cameralibrary.util.ScreenUtils;
import com.lorvilia.editor.bean.GifPathBean;
import com.lorvilia.editor.bean.ThumbBean;
import com.lorvilia.editor.bean.ThumbBitmapBean;
import com.lorvilia.editor.video.EditableVideo;
import com.shuyu.gsyvideoplayer.utils.AnimatedGifEncoder;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ThumbUtils {

    /**
     * Half of the width passed to getAllThumb; the worker scales each frame to this value on both
     * sides.
     */
    private int width = 0;
    /**
     * Videos queued by getAllThumb; calls append, so repeated calls accumulate, and destroy clears
     * it and sets it to null.
     */
    private List<EditableVideo> videos;
    private List<VideoThumbnailTask> threads;
    /**
     * Index of the video loadThumbs2 is working on; -1 at first, so the first run starts at 0 and
     * a later getAllThumb call resumes after the last processed video.
     */
    private int mVideoIndex = -1;
    /**
     * Starts true so no callback fires before getAllThumb; volatile because the loader thread, the
     * worker and the UI thread all read it.
     */
    private volatile boolean isDestroy = true;
    private static ThumbUtils instance;

    public ThumbUtils() {
        currentPosition = 0;
        videos = new ArrayList<>();
    }

    /**
     * 读取所有有效视频的略缩图
     *
     * @param videos
     * @param activity
     * @param width    宽度
     */
    public void getAllThumb(List<EditableVideo> videos, final Activity
            activity, int width, OnLoadThumbsListener listener) {
        // Stored halved: a width of 1080 gives thumbnails scaled to 540.
        int finalWidth = width / 2;
        this.width = finalWidth;
        if (videos == null || videos.size() == 0) {
            return;
        }
        this.videos.addAll(videos);
        // Cleared before the thread starts, because loadThumbs2 posts callbacks and recurses only
        // while it is false.
        isDestroy = false;
        new Thread(() -> loadThumbs2(mVideoIndex + 1, activity, listener))
                .start();
    }

    /**
     * 获取预览略缩图Gif路径
     *
     * @param time     当前进度
     * @param videoUrl 视频url
     * @param duration 视频时长
     * @param filePath 文件存储文件夹
     * @param context  上下文
     * @return
     */
    public GifPathBean loadThumbGiftAtTime(long time, String videoUrl, long duration, String filePath, Context context) {
        // Each path out, including exceptions from setDataSource or frame grabs, releases the
        // retriever in the finally block.
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        try {
        mmr.setDataSource(videoUrl);
        int width;
        int height;
        try {
            width = Integer.parseInt(mmr.extractMetadata("video_width"));
            // Height is the source aspect ratio applied to the screen width: a 1920x1080 source on
            // a 1080-pixel screen gives 1080 / 1920 = 0.5625, and 0.5625 * 1080 = 607. Metadata
            // that is missing or cannot be parsed throws, and the code falls back to 500x666.
            double scale = Integer.parseInt(mmr.extractMetadata("video_height")) * 1.0 / (width * 1.0);
            height = (int) (scale * ScreenUtils.getScreenWidth(context));
            // A computed height of zero or less falls back to the same fixed 500x666 size.
            if (height > 0) {
                width = ScreenUtils.getScreenWidth(context);
            } else {
                width = 500;
                height = 666;
            }
        } catch (Exception e) {
            e.printStackTrace();
            width = 500;
            height = 666;
        }
        System.out.println("视频宽高" + width + "------" + height);

        ArrayList<String> imgPaths = new ArrayList<>();
        long i = 1;

        /* 前3帧 */
        while (i < 4) {
            // Up to three earlier frames at 400 ms steps, added nearest first. Once a step would
            // land at or below 10 ms, one frame at 10 ms is taken instead and the loop stops. With
            // time 1000 this captures 600, then 200, then 10.
            long picTime = time - (400 * i);
            if (picTime > 10) {
                // A null frame makes saveBitmap return an empty string, so the length check drops
                // it; saveBitmap also recycles the bitmap.
                Bitmap bitmap = mmr.getScaledFrameAtTime(picTime * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, width, height);
                String imgPath = saveBitmap(bitmap, filePath + File.separator + System.currentTimeMillis() + ".png");
                if (imgPath.length() > 0) {
                    imgPaths.add(imgPath);
                }
                i++;
            } else {
                Bitmap bitmap = mmr.getScaledFrameAtTime(10000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, width, height);
                String imgPath = saveBitmap(bitmap, filePath + File.separator + System.currentTimeMillis() + ".png");
                if (imgPath.length() > 0) {
                    imgPaths.add(imgPath);
                }
                break;
            }
        }

        /* 当前帧 */
        {
            // The frame at the current position comes after the earlier frames in the list.
            Bitmap bitmap = mmr.getScaledFrameAtTime(time * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, width, height);
            String imgPath = saveBitmap(bitmap, filePath + File.separator + System.currentTimeMillis() + ".png");
            if (imgPath.length() > 0) {
                imgPaths.add(imgPath);
            }
        }

        /* 后几帧 */
        int count = 7 - imgPaths.size();
        // Later frames fill the list up to seven. With time 1000 and every save succeeding, four
        // frames are already in the list, so three more follow at 1400, 1800 and 2200.
        if (count > 0) {
            for (i = 1; i < count + 1; i++) {
                long picTime = time + (400 * i);
                // Past the end of the video, one frame 10 ms before duration is taken and the loop
                // stops, so near the end the GIF has fewer than seven frames.
                if (picTime > duration) {
                    Bitmap bitmap = mmr.getScaledFrameAtTime((duration - 10) * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, width, height);
                    String imgPath = saveBitmap(bitmap, filePath + File.separator + System.currentTimeMillis() + ".png");
                    if (imgPath.length() > 0) {
                        imgPaths.add(imgPath);
                    }
                    break;
                } else {
                    Bitmap bitmap = mmr.getScaledFrameAtTime(picTime * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, width, height);
                    String imgPath = saveBitmap(bitmap, filePath + File.separator + System.currentTimeMillis() + ".png");
                    if (imgPath.length() > 0) {
                        imgPaths.add(imgPath);
                    }
                }
            }
        }
        // The 400 ms frame delay matches the 400 ms spacing of the captured times; createGif
        // empties imgPaths but leaves the PNG files on disk.
        String gifPath = createGif(filePath, 400, imgPaths);
        // True when the computed height is greater than the width, that is, for a portrait source.
        return new GifPathBean(gifPath, height > width ? true : false);
        } finally {
            mmr.release();
        }
    }

    /**
     * 获取视频指定帧bitmap
     *
     * @param time     截取时间（毫秒）
     * @param videoUrl 视频url
     * @param duration 视频时长
     * @param filePath 保存文件夹
     */
    public void loadThumbAtTime(long time, String videoUrl, long duration,
                                String filePath, BitmapCallBack callBack) {
        // Runs synchronously on the caller's thread and reports through callBack; the path is
        // "error" when no frame was decoded or the PNG could not be written.
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        mmr.setDataSource(videoUrl);
        Bitmap bitmap = mmr.getFrameAtTime(time * 1000,
                FFmpegMediaMetadataRetriever.OPTION_CLOSEST); // 时间单位是us
        String imgPath = filePath + "/" + System.currentTimeMillis() + ".png";

        if (bitmap != null) {
            if (saveBitmap(bitmap, imgPath).length() == 0) {
                imgPath = "error";
            }
            // saveBitmap has already recycled it, so recycleBitmap's isRecycled check makes this a
            // no-op.
            recycleBitmap(bitmap);
            System.gc();
        } else {
            imgPath = "error";
        }
        mmr.release();
        // The second argument is an empty string in every case here.
        callBack.onComplete(imgPath, "");
    }

    /**
     * 获取视频指定帧bitmap
     *
     * @param time     截取时间（毫秒）
     * @param videoUrl 视频url
     * @param duration 视频时长
     * @param filePath 保存文件夹
     * @return
     */
    public String loadThumbAtTime(long time, String videoUrl, long duration, String filePath) {
        // The same frame capture as the callback overload, but the path is returned directly, and
        // "error" is returned when the retriever gives no frame.
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        mmr.setDataSource(videoUrl);
        Bitmap bitmap = mmr.getFrameAtTime(time * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST); // 时间单位是us
        String imgPath = filePath + "/" + System.currentTimeMillis() + ".png";
        System.out.println(time + "_---" + duration);

        if (bitmap != null) {
            saveBitmap(bitmap, imgPath);
            recycleBitmap(bitmap);
            System.gc();
        } else {
            imgPath = "error";
        }

        mmr.release();
        return imgPath;
    }

    /**
     * 保存bitmap
     *
     * @param b        bitmap
     * @param filePath 文件保存地址
     * @return
     */
    public static String saveBitmap(Bitmap b, String filePath) {
        // Returns filePath on success and an empty string on any exception, including a null
        // bitmap. The finally block recycles b in both cases, so callers must not draw or reuse it
        // afterwards.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // getParentFile returns null for a bare file name; the resulting exception is
                // caught and reported as a failure.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e("tag", "saveBitmap: " + e.getMessage());
            return "";
        } finally {
            recycleBitmap(b);
        }
        return filePath;
    }

    /**
     * 生产gif
     *
     * @param path      保存路径
     * @param delay     每一帧延时时间
     * @param imagePath 图片路径列表
     * @return
     */
    public static String createGif(String path, int delay, List<String> imagePath) {
        // Encodes each listed PNG into one GIF in memory, then writes it to path/<millis>.gif and
        // returns that path. An IOException leaves the result as an empty string.
        String pathGif = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        try {
            encoder.start(bos);
            // A repeat count of 0 makes the GIF loop indefinitely.
            encoder.setRepeat(0);
            encoder.setDelay(delay);
            if (imagePath.size() > 0) {
                for (int i = 0; i < imagePath.size(); i++) {
                    String resPath = imagePath.get(i);
                    Bitmap bitmap;
                    try (FileInputStream fis = new FileInputStream(resPath)) {
                        bitmap = BitmapFactory.decodeStream(fis);
                    }
                    encoder.addFrame(bitmap);
                    recycleBitmap(bitmap);
                }
            }
            // finish writes the GIF trailer into bos, so it must come before the bytes are copied
            // to the file.
            encoder.finish();
            //输出
            File file = new File(path);
            if (!file.exists()) {
                // mkdir creates only the last folder, so the parent of path must already exist.
                file.mkdir();
            }
            pathGif = path + "/" + System.currentTimeMillis() + ".gif";
            FileOutputStream fos = new FileOutputStream(pathGif);
            bos.writeTo(fos);
            bos.flush();
            fos.flush();

            bos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the caller's list is emptied either way.
            imagePath.clear();
            System.gc();
        }

        return pathGif;
    }

    /**
     * 释放BitMap
     *
     * @param bitmap
     */
    private static void recycleBitmap(Bitmap bitmap) {
        // Skips null bitmaps and bitmaps that are already recycled, so a second call on the same
        // bitmap does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 获取视频略缩图以及起始截图时长
     *
     * @param videoIndex 视频索引
     * @param activity   活动
     */
    private void loadThumbs2(int videoIndex, final Activity activity, OnLoadThumbsListener listener) {
        // Runs on the loader thread and calls itself for the next index. videos is set to null
        // only by destroy.
        if (videos == null) {
            if (!isDestroy) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoThumbnailAllProcessFinish();
                    }
                });
            }
            return;
        }
        // Past the last queued video, the listener is told once that all videos are done, unless
        // destroy has run.
        if (videoIndex >= videos.size()) {
            if (!isDestroy) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoThumbnailAllProcessFinish();
                    }
                });
            }
            return;
        }
        mVideoIndex = videoIndex;
        EditableVideo video = videos.get(videoIndex);
        int width = this.width;
        // Items that are not videos get three placeholder thumbnails.
        int count = 3;
        if (video.isVideo()) {
            /* 略缩图数量 */
            long duration2 = video.getDuration();
            // One thumbnail per started second: 4500 ms gives 4 + 1 = 5, while 4000 ms gives
            // exactly 4.
            long yushu = duration2 % 1000;
            count = (int) (yushu != 0 ? (duration2 / 1000) + 1 : duration2 / 1000);
        }

        final int finalCount = count;
        // One random id in 0..999999 is stamped on every context of this video.
        int id = (int) (Math.random() * 1000000);
        final ArrayList<VideoThumbnailTask.VideoThumbnailTaskContext> taskContexts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            VideoThumbnailTask.VideoThumbnailTaskContext task = new VideoThumbnailTask.VideoThumbnailTaskContext(videoIndex, i, 0);
            task.id = id;
            // Each context keeps a reference to the whole list, which the worker later drains.
            task.tasks = taskContexts;
            taskContexts.add(task);
        }
        // A copy: the worker below takes the contexts off taskContexts, maybe before the UI thread runs this.
        final ArrayList<VideoThumbnailTask.VideoThumbnailTaskContext> begunContexts = new ArrayList<>(taskContexts);
        // Posted and not awaited: this thread goes on to extraction while the UI thread delivers
        // the begin callback.
        activity.runOnUiThread(() -> {
            if (listener != null) {
                listener.onVideoThumbnailProcessVideoBegin(video, videoIndex, finalCount, begunContexts);
            }
        });
        if (video.isVideo()) {
            long duration = video.getDuration();
            FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(video.getUrl());
            /* 开始时长与结尾时长为30毫秒 则需要抽出的视频距离 */
            duration = duration - 30;
            // Thumbnails are spread over the duration minus 30 ms, in count - 1 equal gaps.
            int indexFram = count - 1;

            int timeSplit = 0;
            // With a single thumbnail, indexFram is 0 and the long division throws
            // ArithmeticException. The exception is reported through CrashReport, and timeSplit
            // stays 0.
            try {
                /* 时间间隔 */
                timeSplit = (int) (duration / indexFram);
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            // For 4500 ms: 4470 / 4 gives 1117, so the times are 10, 1127, 2244 and 3361, and the
            // last is 4 * 1117 - 200 = 4268. The values are milliseconds; the worker converts them
            // to microseconds.
            for (int i = 0; i < count; i++) {

                /* 第XX毫秒的帧数字 */
                long frame = 10L + (i * timeSplit);

                // 最后一帧减200毫秒
                if (i == indexFram) {
                    frame = (i * timeSplit) - 200;
                }
                // After the loop, curTime holds the time of the last thumbnail.
                curTime = frame;
                VideoThumbnailTask.VideoThumbnailTaskContext videoThumbnailTaskContext = taskContexts.get(i);
                videoThumbnailTaskContext.setSecond(frame);
            }

            // threads is replaced for each video, so destroy reaches only the current worker.
            threads = new LinkedList<>();
            final int threadCount = 1;
            for (int i = 0; i < threadCount; i++) {
                // The worker calls this lambda on its own thread once per context. isDestroy is
                // checked there and again on the UI thread, because destroy may run between
                // posting and execution.
                VideoThumbnailTask thread = new VideoThumbnailTask(mmr, width,
                        (context, task) -> {
                            if (isDestroy) {
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                if (isDestroy) {
                                    return;
                                }
                                // A false return stops the worker after its current frame, and the
                                // remaining contexts stay in taskContexts.
                                if (!listener.onVideoThumbnailProcessFrame(new ThumbBitmapBean(videos.get(context.getVideoIndex()).getUrl(), context.getBitmap(), video), context.getVideoIndex(), context.getThumbnailIndex(), context)) {
                                    task.destroy();
                                }
                            });
                        }, taskContexts);
                threads.add(thread);
                thread.start();
            }

            // Blocks the loader thread until the worker has drained the list or been stopped.
            // Because of this, the finish callback is posted after every frame callback, and the
            // retriever is released only after the worker stops using it.
            for (int i = 0; i < threadCount; i++) {
                VideoThumbnailTask videoThumbnailTask = threads.get(i);
                try {
                    videoThumbnailTask.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // For videos, the finish callback carries a null context.
            activity.runOnUiThread(() -> listener.onVideoThumbnailProcessFinish(new ThumbBean(video), null));
            mmr.release();
        } else {
            // Images skip extraction. On the UI thread, the listener gets three frame callbacks
            // with a null bitmap, each context stamped with the id, then the finish callback with
            // the last context.
            if (!isDestroy) {
                final VideoThumbnailTask.VideoThumbnailTaskContext[] task = {null};
                activity.runOnUiThread(() -> {
                    for (int i = 0; i < 3; i++) {
                        task[0] = taskContexts.get(i);
                        task[0].id = id;
                        listener.onVideoThumbnailProcessFrame(new ThumbBitmapBean(video.getUrl(), null, video), videoIndex, i, task[0]);
                    }
                    listener.onVideoThumbnailProcessFinish(new ThumbBean(video), task[0]);
                });
            }
        }
        // The chain continues only while not destroyed, and each video adds a stack frame on the
        // loader thread.
        if (!isDestroy)
            loadThumbs2(mVideoIndex + 1, activity, listener);
    }

    /**
     * Receives the saved PNG path, or "error", from the callback overload of loadThumbAtTime.
     */
    public interface BitmapCallBack {
        void onComplete(String bitmapPath, String bitmapUrl);
    }

    /**
     * Callbacks of a getAllThumb run, all delivered on the UI thread. onVideoThumbnailProcessFrame
     * returning false stops that video's worker; the image branch ignores its return value.
     */
    public interface OnLoadThumbsListener {
        void onVideoThumbnailProcessVideoBegin(EditableVideo video, int index, int count, ArrayList<VideoThumbnailTask.VideoThumbnailTaskContext> contexts);


        boolean onVideoThumbnailProcessFrame(ThumbBitmapBean thumb, int videoIndex, int imageIndex, VideoThumbnailTask.VideoThumbnailTaskContext context);

        void onVideoThumbnailProcessFinish(ThumbBean bean, VideoThumbnailTask.VideoThumbnailTaskContext context);

        void onVideoThumbnailAllProcessFinish();
    }

    /**
     * Time in milliseconds of the last thumbnail computed by loadThumbs2.
     */
    private long curTime;

    private int currentPosition;

    /**
     * Clears the queue, blocks further callbacks and recursion, drops the singleton, and stops and
     * interrupts each worker. Exceptions are swallowed; for example, threads is null if no video
     * reached extraction, which ends the method after the earlier steps.
     */
    public void destroy() {
        try {
            videos.clear();
            videos = null;
            isDestroy = true;
            instance = null;
            for (int i = 0; i < threads.size(); i++) {
                threads.get(i).destroy();
                threads.get(i).interrupt();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Creates the shared instance lazily under a lock; after destroy, the next call builds a new
     * one with an empty queue and mVideoIndex at -1.
     */
    public static ThumbUtils getInstance() {
        if (instance == null) {
            synchronized (ThumbUtils.class) {
                if (instance == null) {
                    instance = new ThumbUtils();
                }
            }
        }
        return instance;
    }
}
