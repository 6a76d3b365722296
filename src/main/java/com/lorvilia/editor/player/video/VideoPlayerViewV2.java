/*
 * Plays an ordered list of EditableVideo items back to back as one timeline and overlays read-only
 * stickers on it. Video items last their own duration and still images last 3000 ms each.
 * setVideos fills the list, merges the stickers onto that timeline, sizes the seek bar and then
 * calls startPlay. While playing, a Handler ticks every 100 ms to advance currentTime, refresh the
 * seek bar, time text and visible stickers, and step to the next item. currentVideo and
 * currentTime are shared by the handler, the seek bar, the play button and the completion
 * listener.
 */
package com.lorvilia.editor.player.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvilia.R;
import com.lorvilia.editor.GlideRequestListener;
import com.lorvilia.editor.Label;
import com.lorvilia.editor.player.ReadOnlyLabelView;
import com.lorvilia.editor.video.EditableVideo;
import com.lorvilia.editor.video.VideoLabel;
import com.lorvilia.editor.view.CloopVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerViewV2 extends LinearLayout {

	/**
	 * Told true when a tap on this view shows the controller bar and false when it hides it.
	 */
	public interface OnShowControllerListener {
		void isShowController(boolean isShow);
	}


	private View containerView;

	private RelativeLayout container;

	private PlayImageView imageView;
	private CloopVideoView videoView;
	private SeekBar seekBar;

	private ImageView playImage;
	private TextView tvTimeCurrent, tvTimeTotal;

	private LinearLayout controller;

	private MediaPlayer mp;

	/**
	 * Width and height values passed unchanged to GlideRequestListener, together with offset,
	 * whenever an image item is loaded.
	 */
	private int customWidth = -1;
	private int customHeight = -1;
	private int offset = 0;


	private OnShowControllerListener listener;

	/**
	 * Receives onWillPlay each time a new video path is set on videoView.
	 */
	public VideoPlayerListener playerListener;
	/**
	 * 当前时间
	 */
	private long currentTime;
	/**
	 * 视频总时间
	 */
	private long totalVideoTime;

	/**
	 * 当前播放的视频
	 */
	private int currentVideo;
	/**
	 * 是否在播放视频
	 */
	private boolean isPlayVideo;
	/**
	 * 定时器，刷新label和视频
	 */
	private Handler playVideoHandler = new Handler() {
		// For a video item the time is the total of the earlier items plus the player position;
		// for an image it grows by 100 per tick. Ticking continues for video items and for images
		// shown under 3000 ms. The end of a video is handled by the completion listener. Example:
		// a 5000 ms video followed by an image gives previous time 5000; after 30 image ticks
		// currentTime is 8000, so the view advances or stops.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			EditableVideo video = videos.get(currentVideo);
			if (video.isVideo()) {
				videoView.getCurrentPosition();
				currentTime = getPreviousTime() + videoView.getCurrentPosition();
			} else {
				currentTime += 100;
			}
			if (video == null || video.isVideo() || (currentTime - getPreviousTime()) < 3000) {
				playVideoHandler.sendEmptyMessageDelayed(0, 100);

			} else if (currentVideo == videos.size() - 1) {
				currentTime = totalVideoTime;
				isPlayVideo = false;
				playImage.setSelected(false);
			} else {
				// Snaps to the item boundary so that, once currentVideo is incremented, setShow
				// seeks the next item to offset 0.
				currentTime = getPreviousTime() + 3000;
				//切换到下一个视频
				currentVideo++;
				// Clears any pending tick so only the one queued by playVideo runs.
				playVideoHandler.removeMessages(0);
				playVideo();
			}

			// Runs after every branch, so the final clamp to totalVideoTime also reaches the seek
			// bar, the time text and the stickers.
			seekBar.setProgress((int) currentTime);
			setCurrentTime();
			changeCurrentShowLabel();
		}
	};

	/**
	 * 需要播放的视频仓库
	 */
	private List<EditableVideo> videos = new ArrayList<EditableVideo>();

	/**
	 * 原始的所有贴纸
	 */
	private ArrayList<VideoLabel> labels = new ArrayList<>();

	/**
	 * 显示的label
	 */
	private List<VideoLabel> showLabels = new ArrayList<>();


	public VideoPlayerViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public VideoPlayerViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoPlayerViewV2(Context context) {
		super(context);
		init(context);
	}

	public void enableAutoCrop(){
		videoView.enableAutoCrop();
	}

	public void setCustomWidth(int whRadio) {
		customWidth = whRadio;
	}

	public void setCustomHeight(int hwRadio) {
		customHeight = hwRadio;
	}

	public void setListener(OnShowControllerListener listener) {
		this.listener = listener;
	}

	/**
	 * Inflates the layout into this view, binds the child views and wires the tap toggle, the seek
	 * bar and the play button.
	 */
	private void init(Context context) {
		containerView = inflate(context, R.layout.play_video, this);
		videoView = (CloopVideoView) containerView.findViewById(R.id.videoView);

		imageView = (PlayImageView) containerView.findViewById(R.id.imageView);
		container =  (RelativeLayout) containerView.findViewById(R.id.container);
		seekBar = (SeekBar) containerView.findViewById(R.id.seekBar);
		playImage = (ImageView) containerView.findViewById(R.id.play);
		tvTimeCurrent = (TextView) containerView.findViewById(R.id.tv_time_current);
		tvTimeTotal = (TextView) containerView.findViewById(R.id.tv_time_total);
		controller = (LinearLayout) containerView.findViewById(R.id.controller);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controller.getVisibility() == View.GONE) {
					controller.setVisibility(View.VISIBLE);
					if (listener != null) {
						listener.isShowController(true);
					}
				} else {
					controller.setVisibility(View.GONE);
					if (listener != null) {
						listener.isShowController(false);
					}
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Dragging pauses playback so that onProgressChanged repositions to the dragged
				// point.
				if (isPlayVideo) {
					stopVideoPlay();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// While playing, progress changes come from the handler's own setProgress, so only
				// changes made while stopped move the playback position.
				if (!isPlayVideo) {
					currentTime = progress;
					setCurrentTime();
					changeVideoShow();
					changeCurrentShowLabel();
				}
			}
		});
		playImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Does nothing on an empty list.
				if(videos.size() > 0){

					if (isPlayVideo) {
						stopVideoPlay();
					} else {
						System.out.println("点击开始播放");
						// Pressing play at the very end restarts from the first item.
						if(currentVideo == (videos.size() - 1) && currentTime == totalVideoTime){
							currentVideo = 0;
							currentTime = 0;
						}
						playImage.setSelected(true);
						playVideo();
					}
				}
			}
		});
	}

	/**
	 * Pauses and cancels ticks but keeps currentVideo and currentTime, so the next play resumes at
	 * the same point.
	 */
	private void stopVideoPlay() {
		videoView.pause();
		isPlayVideo = false;
		playVideoHandler.removeMessages(0);
		playImage.setSelected(false);
	}

	/**
	 * 设置需要播放的视频
	 *
	 * @param videos
	 */
	public void setVideos(List<EditableVideo> videos) {
		// Appends to any items already held; a null or empty argument adds nothing, but the totals
		// and stickers are still recomputed.
		if (videos != null && videos.size() > 0) {
			this.videos.addAll(videos);
		}
		//过滤贴纸
		sortLabelGetFromVideos();

		totalVideoTime = getTotalTime();
		double dapa = totalVideoTime / 1000.0;
		// Shows seconds with one decimal, for example 7500 ms as 7.5 in the default locale.
		tvTimeTotal.setText(String.format("%.1f", dapa));
		seekBar.setMax((int) totalVideoTime);
		tvTimeCurrent.setText("00:00");
		currentTime = 10;
		changeVideoShow();
		// startPlay clicks the play button, so setup ends with playback running.
		startPlay();                                                // 开始播放
	}

	/**
	 * 修改视屏播放当前时间视频
	 */
	private void changeVideoShow() {
		// Finds the first item whose cumulative end reaches currentTime. Example: with items of
		// 5000 and 3000 ms, 6000 gives index 1 and exactly 5000 gives index 0. Time equal to the
		// total maps straight to the last item.
		if (currentTime != totalVideoTime) {
			int length = videos.size();
			long time = 0;
			for (int i = 0; i < length; i++) {
				long videoTime = getVideoTime(videos.get(i));
				time += videoTime;
				if (time >= currentTime) {
					currentVideo = i;
					break;
				}
			}
		} else {
			currentVideo = videos.size() - 1;
		}
		if (currentTime == 0) {
			currentTime = 10;
		}

		try {
			// Shows the chosen item at the current offset without starting playback.
			setShow(false);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置当前时间
	 */
	private void setCurrentTime() {
		double dapa = currentTime / 1000.0;
		tvTimeCurrent.setText(String.format("%.1f", dapa));
	}

	/**
	 * Leaves playVideoHandler null, so this view must not be played or ticked again afterwards.
	 */
	public void destroy() {
		videoView.pause();
		videoView.onDestroy();
		isPlayVideo = false;
		playVideoHandler.removeMessages(0);
		playImage.setSelected(false);
		playVideoHandler = null;
	}

	/**
	 * A new video source is loaded only when the item's URL differs from the tag on videoView, so
	 * seeking within the same clip reuses it. The prepared and completion listeners are registered
	 * again with each new path. Image items are reloaded through Glide on every call.
	 */
	private void setShow(boolean isplay) {
		EditableVideo video = videos.get(currentVideo);
		if (video.isVideo()) {

			imageView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);

			if (!video.getUrl().equals(videoView.getTag())) {
				Log.d("VideoPlayerViewV2", video.getUrl());

				videoView.setVideoPath(video.getUrl());
				videoView.setTag(video.getUrl());
				videoView
						.setOnPreparedListener(mediaPlayer -> VideoPlayerViewV2.this.onMediaPlayerPrepared(mediaPlayer));
				// Acts only while playing. The last item clamps the time to the end and stops; any
				// other item advances to the next.
				videoView.setOnCompletionListener(mediaPlayer -> {
					if (isPlayVideo) {                                  // 已经播放视频
						playVideoHandler.removeMessages(0);
						isPlayVideo = false;
						if (currentVideo == (videos.size() - 1)) {
							playImage.setSelected(false);
							currentTime = totalVideoTime;
							setCurrentTime();
							changeCurrentShowLabel();
						} else {
							//切换到下一个视频
							currentVideo++;
							playVideo();
						}
					}
				});
				if (playerListener != null) {
					playerListener.onWillPlay();
				}
			}
			// Offset inside the current item; for example, currentTime 6000 after a 5000 ms item
			// seeks to 1000.
			int v = (int) (currentTime - getPreviousTime());           // 切换当前播放时间
			System.out.println("切换到指定时间: " + v);
			videoView.seekTo(v);
			if (isplay) {                                                   // 直接播放
				isPlayVideo = true;
				videoView.start();
				playVideoHandler.sendEmptyMessageDelayed(0, 100);
			}
		} else {
			imageView.setVisibility(View.VISIBLE);
			videoView.setVisibility(View.GONE);
			Glide.with(this).load(video.getUrl())
					.listener(new GlideRequestListener(imageView, customWidth, customHeight, offset)).into(imageView);
			if (isplay) {
				isPlayVideo = true;
				playVideoHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	}

	/**
	 * 需要操作主题的播放操作
	 */
	private void playVideo() {

		// Guards the index, since the completion listener increments currentVideo before calling
		// here.
		if (currentVideo < videos.size()) {                  // 这里做了越界校验

			try {
				setShow(true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断当前时间判断是否显示label，修改展示的label
	 */
	private void changeCurrentShowLabel() {
		// Labels are collected first and removed afterwards, because removing from showLabels
		// inside the for-each loop would break its iteration. A label stays visible while its
		// start time is at or before currentTime and its end time is at or after it.
		List<VideoLabel> needReleaseLabels = new ArrayList<>();
		for (VideoLabel showLabel : showLabels) {
			if ((currentTime < showLabel.getStartTime() || currentTime > showLabel.getEndTime()) && showLabels.contains(showLabel)) {//当前时间不在这个标签的时间段内
				needReleaseLabels.add(showLabel);


			}

		}

		for (VideoLabel videoLabel : needReleaseLabels) {
			showLabels.remove(videoLabel);

			deleteLabelInContainer(videoLabel);
		}

		for (VideoLabel label : labels) {
			// Each newly visible label gets its own ReadOnlyLabelView sized by the label's width
			// and height.
			if ((currentTime >= label.getStartTime() && currentTime <= label.getEndTime()) && !showLabels.contains(label)) {//当前时间在这个贴纸的播放时间段且尚未显示
				showLabels.add(label);

				ReadOnlyLabelView showLabel = new ReadOnlyLabelView(getContext(), label);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(label.getWidth(),
						label.getHeight());
				container.addView(showLabel, layoutParams);
			}

		}
	}

	/**
	 * Matches views by label identity, not equality.
	 */
	private void deleteLabelInContainer(Label label) {
		int count = this.container.getChildCount();

		View v = null;
		for (int i = 0; i < count; i++) {
			v = this.container.getChildAt(i);

			if (v instanceof ReadOnlyLabelView && ((ReadOnlyLabelView) v).getLabel() == label) {
				this.container.removeView(v);
			}
		}
	}

	/**
	 * 根据当前的视频获取上面所有视频的总时间
	 *
	 * @return previous video of currentVideo total time
	 */
	private long getPreviousTime() {

		return getPreviousTime(currentVideo);
	}

	/**
	 * 获取指定Video对象前所有视频的总时长
	 */
	private long getPreviousTime(int videoIndex) {
		long time = 0;
		EditableVideo video;
		if (videos != null) {
			for (int i = 0; i < videoIndex; i++) {
				video = videos.get(i);
				time += video.isVideo() ? video.getDuration() : 3000;
			}
		}
		return time;
	}

	/**
	 * Merges stickers sharing a getUncodId into one clone, kept in first-appearance order by the
	 * LinkedHashMap. The start time is set once, from the first item whose source start lies in
	 * [0, item length), shifted by the earlier items' total. The end time is overwritten by every
	 * item whose source end is at or before its length, so the last such item wins. Example: with
	 * items of 5000 and 3000 ms, start 4000 in the first item and end 2000 in the second give 4000
	 * to 7000.
	 */
	private void sortLabelGetFromVideos() {

		Map<String, VideoLabel> videoLabelMap = new LinkedHashMap<>();
		Map<String, Boolean> startTimeState = new HashMap<>();

		long totalTime = 0;
		long previousTime = 0;
		for (EditableVideo editableVideo : videos) {
			totalTime += getVideoTime(editableVideo);
			List<VideoLabel> sourceLabels = editableVideo.getLabels();
			if (sourceLabels != null && sourceLabels.size() > 0) {
				for (VideoLabel sourceLabel : sourceLabels) {
					VideoLabel label;
					String id = sourceLabel.getUncodId();
					if (videoLabelMap.containsKey(id)) {
						label = videoLabelMap.get(id);
					} else {
						label = sourceLabel.clone();
						videoLabelMap.put(id, label);
					}
					//贴纸首次出现时，开始时间加上前面视频的总时长
					if (sourceLabel.getStartTime() >= 0 && sourceLabel.getStartTime() < getVideoTime(editableVideo)) {
						if (!startTimeState.containsKey(id) || startTimeState.get(id) == false) {
							label.setStartTime(sourceLabel.getStartTime() + previousTime);
							startTimeState.put(id, true);
						}
					}
					if (sourceLabel.getEndTime() <= getVideoTime(editableVideo)) {
						label.setEndTime(sourceLabel.getEndTime() + previousTime);
					}
				}
			}
			previousTime = totalTime;
		}
		// The previous labels are replaced only when at least one sticker was found.
		if (videoLabelMap.size() > 0) {
			labels.clear();
			for (Map.Entry<String, VideoLabel> entry : videoLabelMap.entrySet()) {
				VideoLabel label = videoLabelMap.get(entry.getKey());
				labels.add(label);
			}
		}
	}

	/**
	 * Portrait or square clips turn on auto crop, and wider ones are marked as landscape; the
	 * source size is passed to videoView either way.
	 */
	private void onMediaPlayerPrepared(MediaPlayer mp) {
		this.mp = mp;

		int vWidth = mp.getVideoWidth();
		int vHeight = mp.getVideoHeight();

		Log.d("VideoPlayerViewV2", String.format("on media player prepared, width is %d height is %d", vWidth, vHeight));

		if (vWidth <= vHeight) {
			videoView.enableAutoCrop();
		}
		videoView.isLandscape = (vWidth > vHeight);
		videoView.setOriginalVideoSize(vWidth, vHeight);
	}

	/**
	 * Images count as 3000 ms; videos use their stored duration.
	 */
	private long getVideoTime(EditableVideo video) {
		if (video.isVideo()) {
			return video.getDuration();
		}
		return 3000;
	}

	private long getTotalTime() {
		long totalTime = 0;
		if (videos != null)
			for (EditableVideo video : videos) {
				totalTime += video.isVideo() ? video.getDuration() : 3000;
			}
		return totalTime;
	}

	public void setOffset(int offset) {
		this.offset = offset;
		this.videoView.offset = -( Math.abs(offset) / 2);
	}

	/**
	 * Toggles like a button press, so calling this while playing stops playback.
	 */
	public void startPlay() {
		this.playImage.performClick();
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener){
		videoView.setOnInfoListener(listener);
	}
}
