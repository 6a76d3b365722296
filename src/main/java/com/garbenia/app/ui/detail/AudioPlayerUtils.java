/*
 * Plays one audio URL with a play/pause button, a seek bar and two time labels, through one shared
 * instance. Callers chain the setters, then call build, which prepares a player paused at the
 * start and wires up the seek bar and button. The seek bar counts steps of 100 ms, and the labels
 * show seconds with one decimal. While isPlaying is true, a background thread pushes the current
 * position to them every 100 ms on the UI thread. destroy releases the player and drops the
 * instance, so the next getInstance starts fresh.
 */
package com.garbenia.app.ui.detail;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garbenia.app.R;

import java.io.IOException;
import java.text.DecimalFormat;

public class AudioPlayerUtils {

    private static AudioPlayerUtils instance;

    /**
     * Returns the same object until destroy clears the static field.
     */
    public static AudioPlayerUtils getInstance() {
        if (instance == null) {
            instance = new AudioPlayerUtils();
        }
        return instance;
    }

    private String url;
    private TextView tvTime;
    private TextView tvTimePoi;
    private ImageView imgBtn;
    private SeekBar seekBar;
    private MediaPlayer mp;
    private Activity mActivity;
    /**
     * Volatile because the polling thread started by boTime reads it to decide when to stop.
     */
    private volatile boolean isPlaying;
    /**
     * True once playback has completed or loading failed; the next button tap then rebuilds the
     * player from the start.
     */
    private boolean isPlayFinish;


    /**
     * url, seekBar, imgBtn and both time labels must be set first, because initPlayer uses them
     * without null checks.
     */
    public void build(Activity activity) {
        mActivity = activity;
        initPlayer(0, false);

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing and recreating the player on each drag end restarts from the new
                    // point, and playback resumes; progress 35 becomes a seek to 3500 ms.
                    stopPlayer();
                    initPlayer(seekBar.getProgress() * 100, true);
                }
            });
        }
        if (imgBtn != null) {
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playStartOrStop();
                }
            });
        }
    }

    private void stopPlayer() {
        if (mp != null) {
            isPlaying = false;
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    private void initPlayer(int p, boolean isStart) {
        isPlaying = isStart; // 开始
        isPlayFinish = false;
        mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
            mp.setLooping(false);
            // prepare is synchronous, so this call blocks until the source is ready.
            mp.prepare();
            mp.seekTo(p);
            //开始
            if (isPlaying) {
                mp.start();
                imgBtn.setImageResource(R.mipmap.icon_play_stop);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be loaded leaves no player; the next tap tries it again.
            isPlaying = false;
            isPlayFinish = true;
            mp.release();
            mp = null;
            imgBtn.setImageResource(R.mipmap.icon_play_start);
            return;
        }
        DecimalFormat df = new DecimalFormat("#0.0");
        // A start position of 3500 ms shows as progress 35 and the text "3.5".
        seekBar.setProgress(p / 100);
        tvTimePoi.setText(df.format(p / 1000F) + "");

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlaying = false;
                tvTimePoi.setText(df.format(mediaPlayer.getDuration() / 1000F) + "");
                seekBar.setProgress(mediaPlayer.getDuration() / 100);
                isPlayFinish = true;
                isPlaying = false;
                imgBtn.setImageResource(R.mipmap.icon_play_start);
            }
        });
        // The maximum is the duration in 100 ms steps; a duration of 62000 ms gives 620.
        seekBar.setMax(mp.getDuration() / 100);
        tvTime.setText(df.format(mp.getDuration() / 1000F) + "");
        // When isStart is false, the loop in the new thread exits at once because isPlaying is
        // false.
        boTime();
    }

    private void boTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each pass posts one UI update and sleeps 100 ms. The loop ends when
                    // isPlaying turns false, so a pause stops it and a resume starts a new thread.
                    while (isPlaying && tvTimePoi != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int pTime = currentPosition();
                                DecimalFormat df = new DecimalFormat("#0.0");
                                tvTimePoi.setText(df.format(pTime / 1000F) + "");
                                seekBar.setProgress(pTime / 100);
                            }
                        });
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取当前播放进度
     *
     * @return 播放进度
     */
    private int currentPosition() {
        // Returns 0 when no player exists, as after stopPlayer.
        if (mp != null) return mp.getCurrentPosition();
        return 0;
    }

    /**
     * 播放开始/暂停
     */
    private void playStartOrStop() {
        // Finished playback restarts from zero. Otherwise the tap pauses or resumes the existing
        // player, and resuming restarts the polling thread.
        if (isPlayFinish) {
            stopPlayer();
            initPlayer(0, true);
        } else if (isPlaying) {
            imgBtn.setImageResource(R.mipmap.icon_play_start);
            mp.pause();
            isPlaying = false;
        } else {
            imgBtn.setImageResource(R.mipmap.icon_play_stop);
            isPlaying = true;
            mp.start();
            boTime();
        }
    }

    /**
     * 关闭当前页面的音频播放
     */
    public void destroy() {
        // Pausing first clears isPlaying, so the polling thread stops before the player is
        // released.
        if (isPlaying) {
            playStartOrStop();
        }
        if (mp != null) {
            stopPlayer();
        }
        instance = null;
    }


    public AudioPlayerUtils setUrl(String url) {
        this.url = url;
        return this;
    }

    public AudioPlayerUtils setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
        return this;
    }

    public AudioPlayerUtils setImgBtn(ImageView imgBtn) {
        this.imgBtn = imgBtn;
        return this;
    }

    public AudioPlayerUtils setTvTime(TextView tvTime) {
        this.tvTime = tvTime;
        return this;
    }

    public AudioPlayerUtils setTvTimePoi(TextView tvTimePoi) {
        this.tvTimePoi = tvTimePoi;
        return this;
    }
}
