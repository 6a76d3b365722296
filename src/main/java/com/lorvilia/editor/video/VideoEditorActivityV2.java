/*
 * Lets the user arrange a sequence of clips (videos and still images) on one timeline, scrub it
 * with a horizontally scrolling thumbnail strip, play it back clip by clip and place timed text
 * labels over it, then returns the edited clip list to the caller. On start, labels stored per
 * clip are merged into one list with times on the shared timeline; on "next" they are split back
 * into per-clip copies. The shared state is currentTime (ms on the whole timeline) and
 * currentVideo (index of the clip holding that time): scrolling, the 100 ms playback ticks and
 * clip completion all update them and then call configVideoForSegment to show the matching clip. A
 * still image always counts as 3000 ms. Thumbnail rows and their frames arrive through the
 * ThumbUtils callbacks, which build the strip the scroll offset is measured against.
 */
package com.lorvilia.editor.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorvilia.R;
import com.lorvilia.album.Album;
import com.lorvilia.album.AlbumCollectionType;
import com.lorvilia.album.AlbumResult;
import com.lorvilia.editor.GlideRequestListener;
import com.lorvilia.editor.InputTextActivity;
import com.lorvilia.editor.Label;
import com.lorvilia.editor.LabelView;
import com.lorvilia.editor.adapter.SelectColorAdapterV21;
import com.lorvilia.editor.adapter.VideoLabelAdapterV21;
import com.lorvilia.editor.bean.ThumbBean;
import com.lorvilia.editor.bean.ThumbBitmapBean;
import com.lorvilia.editor.util.AnimationUtil;
import com.lorvilia.editor.util.StatusBarUtil;
import com.lorvilia.editor.util.ThumbUtils;
import com.lorvilia.editor.util.VideoThumbnailTask;
import com.lorvilia.editor.view.CloopVideoView;
import com.lorvilia.editor.view.CustomHorizontalScrollView;
import com.lorvilia.editor.view.ScrollTextView;
import com.lorvilia.extension.ResourceExtensionKt;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as listener for thumbnail loading, colour picking, label view actions and label text touch,
 * so every callback below runs with this activity's shared timeline state.
 */
public class VideoEditorActivityV2 extends AppCompatActivity implements ThumbUtils.OnLoadThumbsListener,
        SelectColorAdapterV21.OnColorItemClickListener, LabelView.Listener, ScrollTextView.OnTouchScrollTextListener {

    /**
     * Clips in timeline order; the order fixes each clip's start time, as getPreviousTime sums the
     * lengths of the clips before it.
     */
    private ArrayList<EditableVideo> videos = new ArrayList<>();
    /**
     * Index of the thumbnail row picked for deletion, or -1 when none is picked; the delete button
     * checks it against thumbLayout's child count.
     */
    private int selectDelVideoPosition = -1; // 0...length
    private ImageView playButton;
    /**
     * Index into videos of the clip that holds currentTime; configVideoForSegment reads
     * videos.get(currentVideo), so it must stay within range.
     */
    int currentVideo = 0;

    private LinearLayout thumbLayout;
    private LinearLayout thumbIntervalLayout;

    private CloopVideoView videoView;
    private FrameLayout videoContainer;
    private ImageView imageView;
    private VideoEditorActivityV2 activity;

    private void onMediaPlayerVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Log.d("VideoEditor", "on media player video size changed");
    }

    /**
     * Runs each time a clip's source is prepared: keeps the player for later use, turns on auto
     * crop for portrait or square clips (width <= height), hands the real size to the view and
     * registers the seek listener that finishes a pending autoplay.
     */
    private void onMediaPlayerPrepared(MediaPlayer mediaPlayer) {
        Log.d("VideoEditor", "on media player prepared");
        this.mediaPlayer = mediaPlayer;
        if (mediaPlayer.getVideoWidth() <= mediaPlayer.getVideoHeight()) {
            videoView.enableAutoCrop();
        }
        videoView.setOriginalVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        videoView.isLandscape = mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight() ? true : false;
        mediaPlayer.setOnSeekCompleteListener(this::onSeekComplete);
    }
    /**
     * Completes a deferred start: configVideoForSegment(true) sets PLAY before seeking, so
     * playback resumes here once the seek lands, and the flag is reset so later seeks do not start
     * playback.
     */
    private void onSeekComplete(MediaPlayer mediaPlayer) {
        if (playControl == PlayControl.PLAY) {
            videoView.start();
            playControl = PlayControl.NOTHING;
        }
    }

    /**
     * Rewrites each thumbnail row's tag to its current position, so the click handler's parsed tag
     * matches thumbLayout and videos indices again after a row is removed.
     */
    private void forEachThumbLayoutChild() {
        for (int i = 0; i < thumbLayout.getChildCount(); i++) {
            View child = thumbLayout.getChildAt(i);
            child.setTag(String.valueOf(i));
        }
    }

    /**
     * Label base size in pixels, filled in addLabel from the preview height and videoScal only
     * when it equals 0; -1 means not yet set.
     */
    private int baseWidth = -1;
    private int baseHeight = -1;

    private RelativeLayout layoutTop;
    private RecyclerView colorRecycler;
    private RecyclerView labelRecycler;

    private CustomHorizontalScrollView labelHorizontalScrollView;
    private TextView timeCurrentTv;
    private TextView timeTotalTv;
    private long totalVideoTime;

    private LinearLayout btnAddLabel;
    private LinearLayout btnAddVideo;
    private LinearLayout btnDelVideo;

    private RelativeLayout container;
    private VideoLabelAdapterV21 labelAdapter;
    private SelectColorAdapterV21 colorAdapter;

    /**
     * Width-to-height ratio of the preview frame, set to 0.5613 by the layout listener in
     * initView; a frame 1000 px tall becomes 561 px wide.
     */
    private double videoScal;
    private Label currentLabel;
    /**
     * Every label with start and end times on the shared timeline; showLabels holds the ones
     * covering currentTime, each with a LabelView in container.
     */
    private ArrayList<VideoLabel> labels = new ArrayList<>();
    private List<VideoLabel> showLabels = new ArrayList<>();

    private FrameLayout flLayout;
    private LinearLayout flButtonGroup;
    private FrameLayout flHorizontalScroll;
    private View centerLine;

    /**
     * PLAY marks a start still owed after a seek; onSeekComplete consumes it and resets it to
     * NOTHING.
     */
    private enum PlayControl {
        PLAY, NOTHING
    }

    private PlayControl playControl = PlayControl.NOTHING;

    private MediaPlayer mediaPlayer;
    /**
     * Maps a thumbnail task context id to the row layout built for that clip, so frames arriving
     * later find their placeholders; insertion order follows row creation.
     */
    private LinkedHashMap<Integer, View> thumbnailMap = new LinkedHashMap<>();
    /**
     * Builds the clip list with the passed EditableVideo entries first and the newly picked items
     * appended after them, then opens the editor for result; the fragment overload below does the
     * same from a fragment's context.
     */
    public static void startEdit(Activity activity, List<Item> formatItems, List<EditableVideo> originFiles, int index) {
        ArrayList<EditableVideo> editableVideoList = new ArrayList<>();
        ArrayList<EditableVideo> editableArrayList = new ArrayList<>();
        for (Item item : formatItems) {
            editableArrayList.add(EditableVideo.Companion.of(activity, item));
        }
        editableVideoList.addAll(originFiles);
        editableVideoList.addAll(editableArrayList);
        Intent intent = new Intent(activity, VideoEditorActivityV2.class);
        intent.putExtra("extra_file", editableVideoList);
        intent.putExtra("extra_index", index);
        // The result comes back under REQUEST_CODE with the edited list in "extra_file", as set by
        // the next button.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startEdit(Fragment fragment, List<Item> formatItems, List<EditableVideo> originFiles, int index) {
        ArrayList<EditableVideo> editableVideoList = new ArrayList<>();
        ArrayList<EditableVideo> editableArrayList = new ArrayList<>();
        for (Item item : formatItems) {
            editableArrayList.add(EditableVideo.Companion.of(fragment.getContext(), item));
        }
        editableVideoList.addAll(originFiles);
        editableVideoList.addAll(editableArrayList);
        Intent intent = new Intent(fragment.getContext(), VideoEditorActivityV2.class);
        intent.putExtra("extra_file", editableVideoList);
        intent.putExtra("extra_index", index);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Request code used by both startEdit overloads.
     */
    static int REQUEST_CODE = 100;

    /**
     * Reads the clip list, turns per-clip labels into timeline labels before any label view
     * exists, builds the views, totals the duration (which needs labelAdapter from initView) and
     * starts thumbnail loading at 50 dp per frame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorvilia.R.layout.activity_video_editorv2);

        videoContainer = findViewById(com.lorvilia.R.id.flLayout);

        activity = this;
        videos = (ArrayList<EditableVideo>) getIntent().getSerializableExtra("extra_file");
        sortLabelGetFromVideos();
        initView();
        setTotalDuration();
        ThumbUtils.getInstance().getAllThumb(videos, this, ResourceExtensionKt.getDp(50), this);
        // A small non-zero start keeps onResume's currentTime > 0 check true and still falls
        // inside the first clip.
        currentTime = 10;
        this.changeVideoShow();
        flLayout.setVisibility(View.VISIBLE);
        videoView.seekTo(1);
    }


    /**
     * Returns the position of the first entry that is a real video, or -1 when every entry is an
     * image or the list is empty.
     */
    private int getFirstVideoIndex() {
        int videoIndex = -1;
        ArrayList<EditableVideo> videos = this.videos;
        for (int i = 0; i < videos.size(); i++) {

            if (videos.get(i).isVideo()) {
                videoIndex = i;
                break;
            }
        }
        return videoIndex;
    }

    /**
     * Sums clip lengths with images fixed at 3000 ms; a 4000 ms video, an image and a 5500 ms
     * video give 12500 ms, shown as "12.5". The label adapter gets the total even when the text is
     * left unchanged.
     */
    private void setTotalDuration() {
        long time = 0;
        ArrayList<EditableVideo> videos = this.videos;
        if (videos != null) {
            for (EditableVideo videoItem : videos) {
                time = time + (videoItem.isVideo() ? videoItem.getDuration() : 3000L);
            }
        }
        totalVideoTime = time;
        labelAdapter.setTotalDuration(totalVideoTime);
        if (totalVideoTime > 1) {
            timeTotalTv.setText(String.format("%.1f", totalVideoTime / 1000.0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playVideoHandler.removeCallbacksAndMessages(null);
        ThumbUtils.getInstance().destroy();
    }


    /**
     * Wires every view and listener; it runs once from onCreate and ends by showing the first
     * clip, so videos must already hold at least one entry.
     */
    private void initView() {
        StatusBarUtil.setStatusBarColor(this, com.lorvilia.R.color.black);
        thumbLayout = findViewById(com.lorvilia.R.id.thumbLayout);
        container = findViewById(com.lorvilia.R.id.container);
        colorRecycler = findViewById(com.lorvilia.R.id.colorRecycler);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(manager);

        colorAdapter = new SelectColorAdapterV21(this);
        colorRecycler.setAdapter(colorAdapter);

        colorAdapter.setOnColorItemClickListener(this);

        labelRecycler = findViewById(com.lorvilia.R.id.labelRecycler);
        labelRecycler.setLayoutManager(new LinearLayoutManager(this));
        labelAdapter = new VideoLabelAdapterV21(this);
        labelRecycler.setAdapter(labelAdapter);
        labelRecycler.requestDisallowInterceptTouchEvent(true);

        labelHorizontalScrollView = findViewById(com.lorvilia.R.id.labelHorizontalScrollView);

        centerLine = findViewById(com.lorvilia.R.id.centerLineView);
        View view = new View(this);
        view.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);


        int screenWidth = getScreenWidth();
        Space spaceLeft = findViewById(com.lorvilia.R.id.spaceLeft);
        Space spaceRight = findViewById(com.lorvilia.R.id.spaceRight);
        // Half-screen spacers on both sides of the strip let either end of the thumbnails scroll
        // to the horizontal middle of the screen.
        int halfWidth = screenWidth / 2;
        spaceLeft.getLayoutParams().width = halfWidth;
        spaceRight.getLayoutParams().width = halfWidth;

        timeCurrentTv = findViewById(com.lorvilia.R.id.timeCurrentTv);
        timeTotalTv = findViewById(com.lorvilia.R.id.timeTotalTv);


        playButton = findViewById(com.lorvilia.R.id.playTv);
        playButton.setOnClickListener(this::onPlayButtonClick);
        videoView = findViewById(com.lorvilia.R.id.videoView);

        // This prepared listener is set again whenever configVideoForSegment loads a new source.
        videoView.setOnPreparedListener(mediaPlayer -> {
            VideoEditorActivityV2.this.onMediaPlayerPrepared(mediaPlayer);
        });
        imageView = findViewById(com.lorvilia.R.id.imageView);

        // Maps the scroll offset to a time as a share of the strip width: with a 1000 px strip and
        // 20000 ms in total, x = 250 gives 5000 ms. It then shows the matching clip, updates the
        // time text and swaps the visible labels.
        labelHorizontalScrollView.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(CustomHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                currentTime = (long) (x / (thumbLayout.getWidth() * 1.0) * totalVideoTime);

                changeVideoShow();
                setCurrentTime();
                changeCurrentShowLabel();
            }
        });

        flLayout = findViewById(com.lorvilia.R.id.flLayout);
        // Runs on every layout pass and keeps the preview frame at videoScal of its height, with
        // the video view filling that height.
        flLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = flLayout.getHeight();
                videoScal = 0.5613;
                flLayout.getLayoutParams().width = (int) (height * videoScal);
                videoView.getLayoutParams().height = flLayout.getHeight();
            }
        });

        flHorizontalScroll = findViewById(com.lorvilia.R.id.flHorizontalScroll);
        // Keeps the centre marker line as tall as the scroll area after each layout.
        flHorizontalScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = flHorizontalScroll.getHeight();
                centerLine.getLayoutParams().height = height;
            }
        });


        layoutTop = findViewById(com.lorvilia.R.id.layoutTop);
        btnAddLabel = findViewById(com.lorvilia.R.id.btn_add_label);

        btnAddLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLabel();
            }
        });

        btnAddVideo = findViewById(com.lorvilia.R.id.btn_add_video);
        btnAddVideo.setOnClickListener(this::onAddVideoButtonClick);


        btnDelVideo = findViewById(com.lorvilia.R.id.btn_del_video);
        btnDelVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A timeline with one clip cannot lose it; otherwise a row must have been tapped,
                // playback is paused, the clip is removed and the remaining rows are retagged.
                if (videos.size() == 1) {
                    Toast.makeText(VideoEditorActivityV2.this, "当前视频无法删除", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectDelVideoPosition != -1 && selectDelVideoPosition < thumbLayout.getChildCount()) {
                    videoPause();
                    //删除视频轨道
                    deleteVideosByIndex(selectDelVideoPosition);
                    selectDelVideoPosition = -1;
                    forEachThumbLayoutChild();
                } else {
                    Toast.makeText(VideoEditorActivityV2.this, "请点击删除的视频", Toast.LENGTH_SHORT).show();
                }
            }
        });
        thumbIntervalLayout = findViewById(com.lorvilia.R.id.thumbIntervalLayout);
        // Labels must be split back into per-clip copies before the list is returned, since the
        // caller only receives videos.
        findViewById(com.lorvilia.R.id.nextTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortLabelPutInVideos();
                Intent intent = new Intent();
                intent.putExtra("extra_file", videos);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        findViewById(com.lorvilia.R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        flButtonGroup = findViewById(com.lorvilia.R.id.fl_button);

        // With currentVideo and currentTime still 0 this shows the first clip at offset 0.
        configVideoForSegment(false);
        videoView.seekTo(0);

    }


    @Override
    protected void onResume() {
        // Reapplies the current clip and position on return to the activity, but only when a
        // position has been set (currentTime > 0).
        super.onResume();
        if (videos != null && currentTime > 0) {
            configVideoForSegment(false);
        }
    }

    /**
     * Toggles playback; when the last clip sits at the very end, the position goes back to clip 0
     * at time 0 before playing. Exceptions from starting playback are reported instead of thrown.
     */
    private void onPlayButtonClick(View view) {

        if (isPlayVideo) {
            videoPause();
        } else {
            if (isVideoEnded()) {
                resetVideo();
                Log.d("VideoEditor", "is video ended.");
            }
            playButton.setSelected(true);
            try {
                playVideo();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Pauses first, then opens the album picker with the current paths and the total length so far
     * already supplied.
     */
    private void onAddVideoButtonClick(View view) {
        if (isPlayVideo) {
            videoPause();
        }

        Album album = new Album(activity);
        ArrayList<String> pathList = new ArrayList<>();
        for (EditableVideo video : videos) {
            pathList.add(video.getUrl());
        }
        album.setChosenFilePaths(pathList);
        album.setChosenTime(totalVideoTime);
        album.setCollectionType(AlbumCollectionType.MIXED);
        album.start();
    }

    /**
     * Only a playing view is paused, but the flag, the queued ticks and the button state are
     * always reset, so it is harmless to call when already paused.
     */
    private void videoPause() {
        try {
            if (isPlayVideo) {
                videoView.pause();
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        isPlayVideo = false;
        playVideoHandler.removeMessages(0);
        playButton.setSelected(false);
    }

    /**
     * Appends the picked items to the end of the timeline, recomputes the total and loads
     * thumbnails for the new items only, so rows are added after the existing ones; a null result
     * or an empty pick changes nothing.
     */
    private void onVideoChoice(Intent intent) {
        AlbumResult result = AlbumResult.fromIntentData(intent, AlbumCollectionType.MIXED);
        if (result == null) {
            return;
        }
        ArrayList<Item> chosenItems = result.getChosenItems();
        ArrayList<EditableVideo> arrayList = new ArrayList<>();
        for (Item item : chosenItems) {
            arrayList.add(EditableVideo.Companion.of(this, item));
        }
        if (arrayList.size() > 0) {
            videos.addAll(arrayList);
            setTotalDuration();
            isLoadAllThumb = false;
            ThumbUtils.getInstance().getAllThumb(arrayList, this, ResourceExtensionKt.getDp(50), this);
        }
    }

    /**
     * True only when the last clip is current and currentTime equals the full length exactly.
     */
    private boolean isVideoEnded() {
        return currentVideo == videos.size() - 1 && currentTime == totalVideoTime;
    }

    private void resetVideo() {
        currentVideo = 0;
        currentTime = 0;
    }

    /**
     * Finds the first clip whose running end is at or past currentTime. With clips of 4000, 3000
     * and 5000 ms and currentTime 5000, the sums are 4000 then 7000, so clip 1 is chosen; a time
     * equal to a boundary such as 4000 selects the earlier clip. currentTime equal to the total
     * goes straight to the last clip.
     */
    private void changeVideoShow() {

        if (currentTime != totalVideoTime) {
            long allTime = 0;
            for (int i = 0, length = videos.size(); i < length; i++) {

                EditableVideo video = videos.get(i);
                allTime = allTime + getVideoTime(video);

                if (allTime >= currentTime) {
                    currentVideo = i;
                    break;
                }
            }
        } else {
            currentVideo = videos.size() - 1;
        }

        // Zero is lifted to 10 ms after the clip was picked; clip 0 is already chosen for 0, so
        // only the later seek offset changes.
        if (currentTime == 0) {
            currentTime = 10;
        }
        configVideoForSegment(false);
    }

    private long getVideoTime(EditableVideo video) {
        if (video.isVideo()) {
            return video.getDuration();
        }
        // images are shown for a fixed 3 seconds
        return 3000L;
    }

    private void setCurrentTime() {
        timeCurrentTv.setText(String.format("%.1f", currentTime / 1000.0) + "s");
    }

    /**
     * Shows the current clip with autoplay and queues the first tick 100 ms later; does nothing
     * when currentVideo is past the end.
     */
    private void playVideo() {
        if (currentVideo < videos.size()) {
            configVideoForSegment(true);
            playVideoHandler.sendEmptyMessageDelayed(0, 100);
        }

    }

    /**
     * Shows videos.get(currentVideo) at currentTime. For a video it loads the source only when the
     * path differs from the one cached in the view tag, then seeks to the offset inside the clip;
     * for an image it hides the video view and loads the picture with Glide. autoPlay marks the
     * timeline as playing.
     */
    private void configVideoForSegment(boolean autoPlay) {
        Log.d("VideoEditor", "config video for segment");
        EditableVideo videoSegment = videos.get(currentVideo);
        playControl = PlayControl.NOTHING;
        if (videoSegment.isVideo()) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            // The view tag holds the path last loaded, so scrubbing within one clip only seeks and
            // does not reload the file.
            if (!videoSegment.getUrl().equals(videoView.getTag())) {

                long videoSourceStart = System.currentTimeMillis();
                File file = new File(videoSegment.getUrl());
                Log.d("VideoEditor", file.getAbsolutePath());
                videoView.setVideoPath("file://" + file.getAbsolutePath());
                Log.d("VideoEditor", "结束设置视频源 " + (System.currentTimeMillis() - videoSourceStart));

                videoView.setTag(videoSegment.getUrl());
                videoView.setOnPreparedListener(mediaPlayer -> onMediaPlayerPrepared(mediaPlayer));
                videoView.setOnCompletionListener(mp -> onVideoViewPlayComplete(mp));
            }
            Log.d("VideoEditor", String.format("current time is %d", currentTime));
            Log.d("VideoEditor", String.format("previous time is %d", getPreviousTime()));
            // Offset inside the clip: with clips of 4000, 3000 and 5000 ms, currentTime 8000 in
            // clip 2 gives 8000 - 7000 = 1000 ms.
            int seekToTime = (int) (currentTime - getPreviousTime());
            try {
                Log.d("VideoEditor", String.format("seek to %d", seekToTime));
                videoView.seekTo(seekToTime);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Starting right away and also setting PLAY means onSeekComplete starts the view again
            // once the seek lands.
            if (autoPlay) {
                isPlayVideo = true;
                playControl = PlayControl.PLAY;
                videoView.start();
            }
        } else {
            // Images have no player; the tick handler advances their time, so only the flags are
            // set here.
            if (autoPlay) {
                isPlayVideo = true;
                playControl = PlayControl.PLAY;
            }
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            Glide.with(this)
                    .load(videoSegment.getUrl())
                    .listener(new GlideRequestListener(imageView, videoContainer.getWidth(), videoContainer.getHeight(), 0))
                    .into(imageView);
        }
    }

    /**
     * When the last clip ends the timeline rewinds to clip 0 at 1 ms and stops; otherwise
     * currentTime jumps to the next clip's start and playback goes on there.
     */
    private void onVideoViewPlayComplete(MediaPlayer mediaPlayer) {
        Log.d("VideoEditor", "on video view play completed");
        playVideoHandler.removeMessages(0);
        isPlayVideo = false;
        if (currentVideo == videos.size() - 1) {
            playButton.setSelected(false);
            currentTime = totalVideoTime;
            currentTime = 1;
            currentVideo = 0;
            setsTimeWidthScroll();
            playControl = PlayControl.NOTHING;
            configVideoForSegment(false);
            playVideoHandler.removeMessages(0);
        } else {
            currentVideo += 1;
            currentTime = getPreviousTime();
            playVideo();
        }
    }

    /**
     * Updates the time text, scrolls the strip to currentTime's share of the strip width and
     * refreshes the visible labels; 6000 of 12000 ms moves to the middle.
     */
    private void setsTimeWidthScroll() {
        setCurrentTime();
        labelHorizontalScrollView.scrollTox(currentTime / (totalVideoTime * 1.0), (int) thumbLayout.getWidth());
        changeCurrentShowLabel();
    }

    private long getPreviousTime() {
        return getPreviousTime(currentVideo);
    }

    /**
     * Start time of clip index on the timeline, found by summing the clips before it (images 3000
     * ms): for clips of 4000, 3000 and 5000 ms, index 2 gives 7000. Index 0 gives 0.
     */
    private long getPreviousTime(int index) {
        long allTime = 0;
        ArrayList<EditableVideo> videos = this.videos;
        if (videos != null) {
            for (int i = 0; i < index; i++) {
                EditableVideo videoItem = videos.get(i);
                allTime = allTime + (videoItem.isVideo() ? videoItem.getDuration() : 3000L);
            }
        }
        return allTime;
    }

    /**
     * True between a started playback and a pause or end; it decides what the play button does.
     */
    private boolean isPlayVideo = false;

    /**
     * Position on the whole timeline in ms.
     */
    private long currentTime; //当前播放的时间

    private long freeDuration = 0;
    private boolean isLoadAllThumb;

    /**
     * Playback clock, running every 100 ms while playing: for a video it reads the player position
     * plus the clip's start, for an image it adds 100 ms. Then it ends the image, moves to the
     * next clip or queues the next tick, and each tick scrolls the strip and refreshes the labels.
     */
    private Handler playVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditableVideo videoSegment = videos.get(currentVideo);
            if (videoSegment.isVideo()) {
                long videoTime = getPreviousTime() + videoView.getCurrentPosition();
                // A reported time of 0 leaves the last known position in place.
                if (videoTime != 0) {
                    currentTime = videoTime;
                }
            } else {
                currentTime += 100;
            }

            // An image has played once 3000 ms have passed since its start; on the last clip the
            // timeline rewinds to clip 0 and stops.
            if (!videoSegment.isVideo() && currentTime - getPreviousTime() >= 3000L) {

                if (currentVideo == videos.size() - 1) {
                    currentTime = totalVideoTime;
                    playButton.setSelected(false);
                    playVideoHandler.removeMessages(0);
                    isPlayVideo = false;
                    currentTime = 1;
                    currentVideo = 0;
                    setsTimeWidthScroll();
                    playControl = PlayControl.NOTHING;
                    configVideoForSegment(false);
                } else {
                    // Snaps to the image's exact end so the next clip starts at its own start
                    // time, not 100 ms into it.
                    currentTime = getPreviousTime() + 3000L;
                    currentVideo += 1;
                    playVideoHandler.removeMessages(0);
                    playVideo();
                }

            } else {
                playVideoHandler.sendEmptyMessageDelayed(0, 100);
            }
            setsTimeWidthScroll();
        }
    };

    /**
     * Display width in pixels, used to size the half-screen spacers around the strip.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    private int getScreenHeight() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    /**
     * Trims the last frame of the newest row to the fractional second: a 4300 ms clip leaves 300
     * ms, so the last frame is 0.3 of the 50 dp frame width. A whole-second length leaves every
     * frame at full width.
     */
    @Override
    public void onVideoThumbnailProcessFinish(ThumbBean thumbBean, VideoThumbnailTask.VideoThumbnailTaskContext context) {
        long ms = thumbBean.getVideo().getDuration() % 1000;
        if (ms > 0) {
            ViewGroup layout_thumb = (ViewGroup) thumbLayout.getChildAt(thumbLayout.getChildCount() - 1);
            if (layout_thumb != null) {
                View image = layout_thumb.getChildAt(layout_thumb.getChildCount() - 1);
                double width = ((ms / 1000.0) * ResourceExtensionKt.getDp(50));
                image.getLayoutParams().width = (int) width;
            }
        }
    }

    @Override
    public void onVideoThumbnailAllProcessFinish() {
        isLoadAllThumb = true;
        labelScaleMax();
    }

    @Override
    public void onVideoThumbnailProcessVideoBegin(EditableVideo videoItem, int index, int frameTotal, ArrayList<VideoThumbnailTask.VideoThumbnailTaskContext> contexts) {
        if (index <= -1) {
            return;
        }
        if (contexts.size() < 1) {
            return;
        }
        VideoThumbnailTask.VideoThumbnailTaskContext context = contexts.get(0);
        LinearLayout layout_thumb = (LinearLayout) View.inflate(this, com.lorvilia.R.layout.layout_thumb, null);
        thumbnailMap.put(context.id, layout_thumb);
        // The tag is the row's position in the strip, parsed back by the click handler and
        // rewritten by forEachThumbLayoutChild after a deletion.
        layout_thumb.setTag(String.valueOf(thumbLayout.getChildCount()));
        layout_thumb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap moves the selection: the earlier row is deselected and the tapped one is
                // marked for the delete button.
                int position = Integer.parseInt((String) v.getTag());
                if (selectDelVideoPosition != -1) {
                    System.out.println("要删除的视频" + selectDelVideoPosition);
                    View view = thumbLayout.getChildAt(selectDelVideoPosition);
                    view.setSelected(false);
                }
                v.setSelected(true);
                selectDelVideoPosition = position;
            }
        });
        thumbLayout.addView(layout_thumb);
        if (index > 0) {
            addVideoIntervalIcon(index - 1);
        }
        for (int i = 0; i < frameTotal; i++) {
            View view = View.inflate(activity, com.lorvilia.R.layout.image_thumb, null);
            layout_thumb.addView(view);
        }
        labelScaleMax();
    }

    /**
     * Places one loaded frame into its holder, using the decoded bitmap for video frames and the
     * file path for images.
     */
    @Override
    public boolean onVideoThumbnailProcessFrame(ThumbBitmapBean thumbBitmapBean, int videoIndex, int frameIndex, VideoThumbnailTask.VideoThumbnailTaskContext context) {
        // After destruction, or before any row exists, the frame is accepted and ignored; false is
        // returned only when the row or holder for this context is missing.
        if (isDestroyed() || thumbLayout.getChildCount() <= 0) {
            Log.e("VideoEditor", "on load video frame not working");
            return true;
        }
        ViewGroup thumbnailsLayout = (ViewGroup) thumbnailMap.get(context.id);
        if (thumbnailsLayout == null) {
            Log.e("VideoEditor", "thumbnail layout missing");
            return false;
        }

        View view = thumbnailsLayout.getChildAt(frameIndex);
        if (view == null) {
            Log.e("VideoEditor", "thumbnail holder view missing");
            return false;
        }

        Log.d("VideoEditor", String.format("%d %d into image", videoIndex, frameIndex));
        ImageView image = view.findViewById(com.lorvilia.R.id.image);

        if (thumbBitmapBean.isVideo()) {
            Glide.with(this).load(thumbBitmapBean.getBitmap()).into(image);
        } else {
            Glide.with(this).load(thumbBitmapBean.getUrl()).into(image);
        }
        return true;
    }


    /**
     * Adds a divider to the strip whose left margin spans the clip's seconds at 50 dp each, less
     * 10 dp, or less 5 dp for the first divider. At 3 px per dp, a 4000 ms clip gives 600 - 15 =
     * 585 px for the first divider and 600 - 30 = 570 px for a later one. An index past the list
     * adds nothing.
     */
    private void addVideoIntervalIcon(int index) {
        Log.d("VideoEditor", String.format("add video interval icon at %d", index));
        if (index >= videos.size()) {
            Log.d("VideoEditor", "add video interval icon: out of index");
            return;
        }
        EditableVideo video = videos.get(index);
        long duration = video.getDuration();
        View videoImageIcon = View.inflate(activity, com.lorvilia.R.layout.image_thumb_interval, null);
        thumbIntervalLayout.addView(videoImageIcon);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoImageIcon.getLayoutParams();

        double labelWidth = 0;
        if (thumbIntervalLayout.getChildCount() > 1) {
            labelWidth = ResourceExtensionKt.getDp(50) * (duration / 1000.0) - ResourceExtensionKt.getDp(10);
        } else {
            labelWidth = (ResourceExtensionKt.getDp(50) * (duration / 1000.0) - ResourceExtensionKt.getDp(10) / 2.0);
        }
        layoutParams.leftMargin = (int) labelWidth;
    }

    /**
     * Makes the label track exactly as wide as the thumbnail strip so label times and strip
     * positions share one scale.
     */
    private void labelScaleMax() {
        if (labelAdapter != null) {
            // measure(0, 0) measures with unspecified limits, giving the strip's full natural
            // width rather than the on-screen width.
            thumbLayout.measure(0, 0);
            int width = thumbLayout.getMeasuredWidth();
            labelRecycler.getLayoutParams().width = width;
            labelAdapter.setWidth(width);
            labelAdapter.setTotalDuration(totalVideoTime);
            labelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes clip index with its row, its thumbnail map entry and the labels inside it, and
     * shifts later labels back by its length. Every label computation uses getPreviousTime before
     * videos.remove, so the clip's old bounds are used.
     */
    private void deleteVideosByIndex(int index) {
        if (index > -1) {
            EditableVideo video = videos.get(index);
            if (video == null) {
                return;
            }

            {
                // The map entry is found by the row view, since the map key is the task id, not
                // the clip position.
                View thumbnailView = thumbLayout.getChildAt(index);
                Integer select = -1;
                for (Map.Entry<Integer, View> entry : thumbnailMap.entrySet()) {
                    if (thumbnailView.equals(entry.getValue())) {
                        select = entry.getKey();
                        break;
                    }
                }
                thumbnailMap.remove(select);
            }
            thumbLayout.removeViewAt(index);
            ArrayList<VideoLabel> residueLabelList = new ArrayList<>();
            // For clips of 4000, 3000 and 5000 ms, deleting index 1 cuts [4000, 7000]: 8000–9000
            // moves to 5000–6000, 3000–7500 spans the cut and becomes 3000–4500, and 5000–6000
            // lies inside and is dropped.
            for (int i = 0; i < labels.size(); i++) {
                VideoLabel labelInfo = labels.get(i);
                // keep labels that neither start nor end inside the removed segment, or that span it
                if ((labelInfo.getStartTime() <= getPreviousTime(index) || labelInfo.getStartTime() >= getPreviousTime(index + 1)) &&
                        (labelInfo.getEndTime() <= getPreviousTime(index) || labelInfo.getEndTime() >= getPreviousTime(index + 1)) ||
                        ((labelInfo.getStartTime() <= getPreviousTime(index) && labelInfo.getEndTime() >= getPreviousTime(index + 1)))
                ) {
                    // A label after the cut shifts entirely; one spanning the cut only loses the
                    // clip's length from its end.
                    if (labelInfo.getStartTime() >= getPreviousTime(index + 1)) {
                        labelInfo.setStartTime(labelInfo.getStartTime() - getVideoTime(video));
                        labelInfo.setEndTime(labelInfo.getEndTime() - getVideoTime(video));
                    } else if (labelInfo.getEndTime() >= getPreviousTime(index + 1)) {
                        labelInfo.setEndTime(labelInfo.getEndTime() - getVideoTime(video));
                    }
                    residueLabelList.add(labelInfo);
                }
            }
            labels.clear();
            labels.addAll(residueLabelList);
            if (labels.size() == 0) {
                hintColorSwitch();
            }
            showLabels.clear();
            container.removeAllViews();
            // The position jumps to the removed clip's start, which after removal is where the
            // following clip begins.
            currentTime = getPreviousTime(index);
            changeCurrentShowLabel();
            videos.remove(index);
            // Deleting the last clip while it was current moves the index onto the new last clip.
            if (currentVideo >= videos.size()) {
                currentVideo = videos.size() - 1;
            }
            setTotalDuration();
            // Dividers are rebuilt from scratch, one after each clip except the last, so their
            // margins follow the new order.
            if (thumbIntervalLayout.getChildCount() > 0) {
                thumbIntervalLayout.removeAllViews();
                int length = videos.size();
                if (length > 1) {
                    for (int i = 0; i < length; i++) {
                        if (i == length - 1) {
                            continue;
                        }
                        addVideoIntervalIcon(i);
                    }
                }
            }
            labelScaleMax();
        }
    }

    @Override
    public void onColorItemClick(int type, int color) {
        if (type == 0) {
            hintColorSwitch();
        } else if (type == 1) {
            addLabel();
        } else {
            LabelView view = findLabelViewByLabel(currentLabel);
            if (view != null) {
                view.changeColor(color);
            }
        }
    }

    /**
     * Adds a 1000 ms label at currentTime centred in the preview and focuses it. It is refused at
     * the very end of the timeline and when four label views are already on screen; in that case a
     * hidden panel is opened instead of showing the limit message.
     */
    private void addLabel() {
        if (currentTime == totalVideoTime) {
            Toast.makeText(this.activity, "请勿在结束时添加字幕", Toast.LENGTH_SHORT).show();
            return;
        }

        if (container.getChildCount() > 3) {
            if (labelRecycler.getVisibility() == View.GONE) {
                showColorSwith();
            } else {
                Toast.makeText(this.activity, "当前节点最多允许四条字幕", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        showColorSwith();
        if (baseWidth == 0) {
            int height = flLayout.getHeight() + layoutTop.getHeight();
            height = height - ResourceExtensionKt.getDp(120);

            baseWidth = (int) (height * videoScal);
            baseHeight = (int) height;
        }
        VideoLabel label = VideoLabel.Companion.invoke(this.activity);
        // Centres the new label in the preview frame using the label's own size.
        label.setY((flLayout.getHeight() - label.getHeight()) / 2);
        label.setX((flLayout.getWidth() - label.getWidth()) / 2);
        label.setBaseWidth(baseWidth);
        label.setBaseHeight(baseHeight);

        label.setStartTime(currentTime);
        label.setEndTime(currentTime + 1000);
        labels.add(label);
        showLabels.add(label);
        LabelView labelView = new LabelView(this.activity, label, this.activity);
        container.addView(labelView, new RelativeLayout.LayoutParams(label.getWidth(), label.getHeight()));

        setCurrentLabel(label);
        labelAdapter.setCurrentLabel(label);
    }

    /**
     * Opens the label editing panel and hides the button group and top bar; the equal and opposite
     * scrollBy calls leave the scroll offset unchanged.
     */
    private void showColorSwith() {
        if (labelRecycler.getVisibility() == View.GONE) {
            labelRecycler.setVisibility(View.VISIBLE);
            flButtonGroup.setVisibility(View.GONE);
            colorRecycler.setVisibility(View.VISIBLE);
            layoutTop.setVisibility(View.GONE);
            labelRecycler.setAnimation(AnimationUtil.moveToViewLocation());
            labelHorizontalScrollView.scrollBy(10, 0);
            labelHorizontalScrollView.scrollBy(-10, 0);
        }
    }

    /**
     * Brings the on-screen labels in line with currentTime. Labels whose start..end range (both
     * ends inclusive) no longer covers it are collected first and removed afterwards, so
     * showLabels is not changed while being iterated.
     */
    private void changeCurrentShowLabel() {
        //从当前显示的label数据中，获取到当前不应该显示的label
        ArrayList<VideoLabel> currentDelLabelInfos = new ArrayList<>();
        for (VideoLabel label : showLabels) {
            if ((currentTime >= label.getStartTime() && currentTime <= label.getEndTime())) {
                continue;
            }
            if (showLabels.contains(label)) {
                currentDelLabelInfos.add(label);
            }
        }
        for (VideoLabel labelInfo : currentDelLabelInfos) {
            showLabels.remove(labelInfo);//显示的label数据移除
            deleteLabelInContainer(labelInfo);
        }
        if (currentDelLabelInfos.size() > 0) {
            // Focus is cleared when any label went off screen, since the focused one may be gone.
            setCurrentLabel((Label) null);
        }
        //从所有标签中找到，当前时间下应该显示的标签
        for (VideoLabel label : labels) {
            // Every newly covering label gets a view and takes focus in turn, so the last one
            // added ends up focused.
            if ((currentTime >= label.getStartTime() && currentTime <= label.getEndTime()) && !showLabels.contains(label)) {
                showLabels.add(label);
                LabelView labelView = new LabelView(this, label, this);
                container.addView(labelView, new RelativeLayout.LayoutParams(label.getWidth(), label.getHeight()));
                setCurrentLabel(label);
            }
        }
    }

    /**
     * Returns the live list, so changes by callers affect this activity's labels.
     */
    public ArrayList<VideoLabel> getLabels() {
        return labels;
    }


    @Override
    public void onClickLabel(Label label) {
        setCurrentLabel(label);
    }

    @Override
    public void onDeleteLabel(Label label) {
        setCurrentLabel((Label) null);
        labels.remove(label);
        showLabels.remove(label);
        deleteLabelInContainer(label);
        if (labels.size() == 0) {
            hintColorSwitch();
        }
        labelAdapter.refresh();
    }

    @Override
    public void onEditLabel(Label label) {
        // The edited text is read back in onActivityResult under request code 234 and applied to
        // the focused label.
        InputTextActivity.Companion.start(this, label.getTextContent());
    }

    /**
     * Closes the label panel and restores the buttons; the 100 ms delayed back-and-forth scroll
     * leaves the offset where it was.
     */
    private void hintColorSwitch() {
        labelRecycler.setAnimation(AnimationUtil.moveToViewBottom());
        labelRecycler.setVisibility(View.GONE);
        centerLine.getLayoutParams().height = thumbLayout.getHeight();
        flButtonGroup.setVisibility(View.VISIBLE);
        colorRecycler.setVisibility(View.GONE);
        layoutTop.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                labelHorizontalScrollView.scrollBy(10, 0);
                labelHorizontalScrollView.scrollBy(-10, 0);
            }
        }, 100);
    }

    /**
     * Matches by identity, so only the view built for this exact label object is removed.
     */
    private void deleteLabelInContainer(Label Label) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if ((view instanceof LabelView) && ((LabelView) view).getLabel() == Label) {
                container.removeView(view);
            }
        }
    }

    /**
     * Focuses the label only while it is on screen.
     */
    public void setFocusLabel(Label Label) {
        if (showLabels.contains(Label)) {
            setCurrentLabel(Label);
        }
    }

    /**
     * Unfocuses the old label's view, stores the new label, moves the colour picker to its text
     * colour and focuses its view; passing null just clears the focus.
     */
    public void setCurrentLabel(Label Label) {
        LabelView labelViewByLabel = findLabelViewByLabel(currentLabel);
        if (labelViewByLabel != null) {
            labelViewByLabel.onFocused(false);
        }
        currentLabel = Label;
        if (Label != null) {
            colorAdapter.onSlectColor(Label.getTextColor());
            LabelView view = findLabelViewByLabel(Label);
            if (view != null) {
                view.onFocused(true);
            }
        }
        labelAdapter.refresh();
    }

    /**
     * Looks up the on-screen view showing this label by identity; it returns null whenever no
     * label is focused, whatever label is passed.
     */
    private LabelView findLabelViewByLabel(Label Label) {
        if (currentLabel == null) {
            return null;
        }
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view instanceof LabelView) {
                if (((LabelView) view).getLabel() == Label) {
                    return (LabelView) view;
                }
            }
        }
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234) {
            String text = InputTextActivity.Companion.getResultFromIntenet(data);
            LabelView labelView = findLabelViewByLabel(currentLabel);

            if (labelView != null && text != null) {
                labelView.changeText(text);
            }


            labelAdapter.refresh();
            return;
        } else if (requestCode == 23) {
            onVideoChoice(data);
            return;
        }
    }

    @Override
    public void onTouchScrollText(boolean isTouch) {
        labelHorizontalScrollView.requestDisallowInterceptTouchEvent(isTouch);
    }

    /**
     * Splits each timeline label into per-clip copies with clip-local times, keeping its id so
     * they can be joined again. With clips of 4000 and 3000 ms, a 3000–5000 label becomes
     * 3000–4000 in clip 0 and 0–1000 in clip 1.
     */
    private void sortLabelPutInVideos() {
        testLabels("\n\r存入videos");
        long lastDuration = 0;
        ArrayList<VideoLabel> videoLabels = labels;
        for (EditableVideo video : videos) {
            video.getLabels().clear();
            long videoTime = getVideoTime(video);
            long max = lastDuration + videoTime;
            for (VideoLabel label : videoLabels) {
                // A label begun in an earlier clip continues here from local time 0 up to its end
                // or the clip's full length.
                if (label.getStartTime() < lastDuration && label.getEndTime() >= lastDuration) {
                    long maxEnd = videoTime;
                    VideoLabel e = label.clone();
                    e.setUncodId(label.getUncodId());
                    if (label.getEndTime() < max) {
                        e.setStartTime(0);
                        e.setEndTime(label.getEndTime() - lastDuration);
                    } else {
                        e.setStartTime(0);
                        e.setEndTime(maxEnd);
                    }
                    video.getLabels().add(e);
                } else if (label.getStartTime() < max && label.getEndTime() > lastDuration) {
                    VideoLabel e = label.clone();
                    e.setUncodId(label.getUncodId());
                    if (e != null) {
                        if (label.getEndTime() < max) {
                            e.setStartTime(label.getStartTime() - lastDuration);
                            e.setEndTime(label.getEndTime() - lastDuration);
                        } else {
                            e.setStartTime(label.getStartTime() - lastDuration);
                            e.setEndTime(videoTime);
                        }
                        video.getLabels().add(e);
                    }
                }
            }
            // The next clip's start is this clip's end.
            lastDuration = max;
        }
    }

    /**
     * Joins per-clip label copies with the same id into one timeline label, a clone of the first
     * copy seen. The start comes from the first clip whose copy begins inside it, and the end from
     * the last clip whose copy ends within its length. Clip 0 with 3000–4000 and clip 1 (offset
     * 4000) with 0–1000 give 3000–5000.
     */
    private void sortLabelGetFromVideos() {
        LinkedHashMap<String, VideoLabel> sortLabels = new LinkedHashMap<>();
        HashMap<String, Boolean> startTimeSetMap = new HashMap<>();
        long startIntervalTime = 0;
        long allDuration = 0;
        for (EditableVideo video : videos) {
            long videoDuration = getVideoTime(video);
            allDuration = allDuration + videoDuration;
            // This local list shadows the labels field inside the loop; after the loop the field
            // is meant.
            List<VideoLabel> labels = video.getLabels();
            if (labels != null && labels.size() > 0) {
                for (VideoLabel label : labels) {
                    String uncodId = label.getUncodId();
                    VideoLabel sortLabel = null;
                    if (sortLabels.containsKey(uncodId)) {
                        sortLabel = sortLabels.get(uncodId);
                    } else {
                        sortLabel = label.clone();
                        sortLabels.put(uncodId, sortLabel);
                    }
                    if (label.getStartTime() >= 0 && label.getStartTime() < videoDuration) {
                        // Only the first clip where a copy starts inside it sets the start; later
                        // copies beginning at 0 leave it alone.
                        if (!startTimeSetMap.containsKey(uncodId) || !startTimeSetMap.get(uncodId)) {
                            sortLabel.setStartTime(label.getStartTime() + startIntervalTime);
                            startTimeSetMap.put(uncodId, true);
                        }
                    }
                    // Each later piece that ends within its clip overwrites the end, so the last
                    // such piece wins.
                    if (label.getEndTime() <= videoDuration) {
                        sortLabel.setEndTime(label.getEndTime() + startIntervalTime);
                    }
                }
            }
            // The offset for the next clip is the summed length so far.
            startIntervalTime = allDuration;
        }
        // The field lists are replaced only when some clip held labels, so an empty set keeps
        // whatever labels already exist.
        if (sortLabels.size() > 0) {
            labels.clear();
            showLabels.clear();
            for (Map.Entry<String, VideoLabel> entry : sortLabels.entrySet()) {
                VideoLabel labelS = sortLabels.get(entry.getKey());
                labels.add(labelS);
            }
        }
        testLabels("\n\r取出videos");
    }

    /**
     * Prints every timeline label with the given tag to standard output.
     */
    private void testLabels(String tag) {
        for (VideoLabel label : labels) {
            System.out.println(tag + ":   " + label.toString());
        }
    }
}
