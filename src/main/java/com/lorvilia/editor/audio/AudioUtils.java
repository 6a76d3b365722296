/*
 * Records microphone audio into AMR-NB files in a folder and reports loudness and elapsed time to
 * a listener. It supports pausing by closing the current file and later joining the segment files
 * into one. start() builds a MediaRecorder writing to a timestamped file and starts a Timer that
 * samples amplitude every 100 ms. pause() alternates between stopping the current segment and
 * starting a new one: a stopped segment's path goes into list and its duration into recordCT.
 * stopRecord1() either reports the single file or joins the segments through getInputCollection,
 * which reports the joined file and deletes the parts.
 */
package com.lorvilia.editor.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音工具类
 */

public class AudioUtils {
    //返回数据回调接口
    public interface OnAudioStatusUpdateListener {
        //录音中...
        //db为分贝数(不保真)
        //time为录制时间，毫秒
        void onUpdate(double db, long time);

        //停止录音
        //文件的地址
        void onStop(String filePath);

        //目前是不是暂停中
        void onPause(boolean isPause);
    }


    /**
     * Path of the segment being recorded, or of the joined file after getInputCollection;
     * cancelRecord empties it.
     */
    private String filePath;
    /**
     * File names are appended directly to this folder, so it needs a trailing separator, as the
     * default "/record/" has.
     */
    private String FolderPath;
    /**
     * 录制音频的对象
     */
    private MediaRecorder mMediaRecorder;

    /**
     * 是否已停止录制
     */
    private boolean isStopRecord;


    private final String TAG = "woo";

    /**
     * Creates the folder and any missing parents if needed; the result of mkdirs is not checked.
     */
    public AudioUtils(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.FolderPath = filePath;
    }

    public AudioUtils() {
        this(Environment.getExternalStorageDirectory() + "/record/");
    }

    /**
     * 用于定时获取音量的Handler
     */
    private final Handler mHandler = new Handler();
    /**
     * Each run samples once, and updateMicStatus reposts this runnable, forming a loop on
     * mHandler's thread.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * 振幅的基准值
     */
    private int BASE = 1;
    private int SPACE = 100;// 间隔取样时间

    /**
     * 录音状态回调
     */
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * 记录音量大小和时间
     */
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // getMaxAmplitude gives the peak since the previous call; with BASE 1, a peak of 1000
            // gives 20 * log10(1000) = 60 dB.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            // A ratio of 1 or less, such as silence, sends no update for this sample.
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                //如果声音回调接口不为空，就回调当前分贝和时长
                if (audioStatusUpdateListener != null && !isStopRecord) {
                    long nowTime = System.currentTimeMillis();
                    // Time so far is this segment's elapsed time plus recordCT from earlier
                    // segments, capped at MAX_LENGTH.
                    long t = (nowTime - startTime) + recordCT;
                    t = t > MAX_LENGTH ? MAX_LENGTH : t;
                    //回调分贝数和时间
                    audioStatusUpdateListener.onUpdate(db, t);
                }
            }
            //延迟SPACE毫秒后再调用自身
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    /**
     * 取消
     */
    public void cancelRecord(String filePath) {
        this.filePath = filePath;
        cancelRecord();
    }

    /**
     * 取消
     */
    public void cancelRecord() {
        if (timer != null) {
            timer.cancel();
        }
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (RuntimeException e) {
            // stop() throws a RuntimeException when the recorder got no valid audio; the recorder
            // is still released here.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        filePath = "";
    }

    /**
     * A cancelled Timer cannot be rescheduled, so start() creates a new one each time.
     */
    Timer timer;

    Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Runs on the Timer's thread; the field is copied to a local so a concurrent null-out cannot
     * change the recorder between the check and the read.
     */
    private void updateMicStatus1() {
        MediaRecorder recorder = mMediaRecorder;
        if (recorder != null) {
            double ratio;
            try {
                ratio = (double) recorder.getMaxAmplitude() / BASE;
            } catch (IllegalStateException e) {
                // A recorder already stopped or released throws here, and that sample is skipped.
                return;
            }
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                if (!isStopRecord) {
                    long nowTime = System.currentTimeMillis();
                    // Subtracts 300 ms and clamps to 0..MAX_LENGTH; 1000 ms into a segment with
                    // recordCT 5000 gives 5700.
                    long t = (nowTime - startTime) + recordCT - 300;
                    t = t < 0 ? 0 : t;
                    t = t > MAX_LENGTH ? MAX_LENGTH : t;
                    //回调分贝数和时间
                    audioStatusUpdateListener.onUpdate(db, t);
                }
            }
        }
    }

    /**
     * Limit for the whole recording, shared by all paused segments.
     */
    public static final int MAX_LENGTH = 60000;// 最大录音时长，毫秒

    /**
     * Start of the current segment, set in start().
     */
    private long startTime;
    /**
     * Summed duration in ms of finished segments; reset to 0 by stopRecord1.
     */
    private int recordCT;

    /**
     * 开始录音
     */
    public void start() {
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                updateMicStatus1();

            }
        };

        // Each call builds a fresh recorder whose max duration is MAX_LENGTH minus recordCT, so
        // after 20000 ms of earlier segments this one may run 40000 ms.
        try {
            // 重置录音对象
            mMediaRecorder = new MediaRecorder();
            //从麦克风源进行录音
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置录音的输出格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            //设置音频编码器
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            //设置最长录音时长，毫秒
            mMediaRecorder.setMaxDuration(MAX_LENGTH - recordCT);
            //设置录音保存的文件
            filePath = FolderPath + System.currentTimeMillis() + ".amr";
            // A new timestamped file per call keeps each segment separate.
            mMediaRecorder.setOutputFile(filePath);
            //开始录音

            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Any info event, such as reaching the max duration, ends the whole recording through
            // stopRecord1.
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    mr.getMaxAmplitude();
                    mHandler.removeCallbacks(mUpdateMicStatusTimer);
                    stopRecord1();
                    System.out.println("录制结束------");
                }
            });
            mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    System.out.println("录制结束------onError");
                }
            });
            // 记录开始录音时间
            isStopRecord = false;
            startTime = System.currentTimeMillis();
            // First sample after 100 ms, then every 100 ms.
            timer = new Timer();
            timer.schedule(timerTask, 100, 100);

        } catch (IOException e) {
            // If prepare fails, the recorder is released and no Timer is started.
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

    }

    private boolean isPause;//是否使用过暂停
    private boolean inThePause;//是否在暂停中
    private ArrayList<String> list = new ArrayList<>();//存放录制组合的地址

    /**
     * 暂停录音
     */
    public void pause() {
        // Set once any pause happens, so stopRecord1 knows to join segments.
        isPause = true;
        if (inThePause) {//当前录制暂停状态
            //继续录制
            start();
            inThePause = false;
        } else {
            // The path is saved before stopping so the segment can be joined later.
            list.add(filePath);
            // Must be true before recodeStop, since getRecordTime adds the duration only while
            // paused.
            inThePause = true;
            recodeStop();
            timer.cancel();

        }
        audioStatusUpdateListener.onPause(inThePause);
    }

    /**
     * 在暂停的状态下，录制结束
     */

    protected void recodeStop() {
        // Skipped once the recording has ended (isStopRecord) or no recorder exists.
        if (timer != null) {
            timer.cancel();
        }
        if (mMediaRecorder == null || isStopRecord)
            return;
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mMediaRecorder = null;
        // The file must be closed by stop() before its duration can be read.
        getRecordTime();
    }

    /**
     * 获取暂停的录制的总时长
     */

    private void getRecordTime() {
        if (!inThePause) {
            return;
        }
        // A MediaPlayer reads the finished segment's duration: a 12000 ms segment after 5000 ms
        // earlier makes recordCT 17000 and sends onUpdate(0, 17000).
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
            recordCT += player.getDuration();
            audioStatusUpdateListener.onUpdate(0, recordCT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
    }

    /**
     * 录制结束
     */

    public void stopRecord1() {
        // While paused, every segment is already in list; while recording after a resume, the live
        // segment is added and stopped first.
        timer.cancel();
        if (isPause) {
            if (inThePause) {
                //录制的状态就是暂停的状态
                getInputCollection(list, false);
            } else {
                list.add(filePath);
                recodeStop();
                getInputCollection(list, true);
            }
            isPause = false;
            inThePause = false;
        } else if (filePath != null && mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            //回调录制结束
            audioStatusUpdateListener.onStop(filePath);
        }
        // Blocks further sample updates and clears recordCT and list for the next recording.
        isStopRecord = true;
        recordCT = 0;
        list.clear();
    }

    /**
     * 合成录制的各段文件
     */
    public void getInputCollection(List list, boolean flag) {
        // The joined output gets its own timestamped name in the same folder.
        String newPath = FolderPath + System.currentTimeMillis() + ".amr";
        File videoFile = new File(newPath);
        if (!videoFile.exists()) {
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(videoFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        //后续文件跳过6字节的AMR文件头
        for (int i = 0; i < list.size(); i++) {
            //输入流
            File amrFile = new File((String) list.get(i));
            Log.d("list的长度", "" + list.size());
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(amrFile);
                // Each file is read into a buffer sized by available(); the first keeps its
                // header, so segments of 1000 and 800 bytes give 1000 + 794 = 1794 bytes.
                byte[] buffer = new byte[fileInputStream.available()];
                int len = buffer.length;
                if (i == 0) {
                    while ((fileInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } else {
                    while ((fileInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 6, len - 6);
                    }
                }
                outputStream.flush();
                System.out.println("合成文件长度：" + videoFile.length());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The listener is told the joined path before the output stream is closed.
        audioStatusUpdateListener.onStop(newPath);
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Deletes each path in the field list; when flag is true it also deletes filePath, then
        // filePath is set to the joined file.
        deleteListRecord(flag);
        filePath = newPath;
    }

    private void deleteListRecord(boolean flag) {
        for (int i = 0; i < list.size(); i++) {
            File amrFile = new File((String) list.get(i));
            if (amrFile.exists()) {
                amrFile.delete();
            }
        }
        if (flag) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
