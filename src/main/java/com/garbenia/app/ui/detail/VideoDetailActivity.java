/*
 * Shows one note's video detail screen. It loads the note by id from the web API, fills in the
 * title, content, category, tags and author, hands the note's video media to the player, and pages
 * in comments and nested replies. Every network call runs on the io scheduler and delivers on the
 * main thread, where it updates views and the inherited comment list. After the note details and
 * after each comment page, updateVideoOffset re-measures the surrounding panels and shifts the
 * player by their total height. A global layout listener detects the soft keyboard to lift the
 * input box, and a report popup is built lazily from reasons the server returns.
 */
package com.garbenia.app.ui.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garbenia.app.R;
import com.garbenia.app.base.BaseCommentDetailActivity;
import com.garbenia.app.bean.Comment;
import com.garbenia.app.bean.Note;
import com.garbenia.app.bean.User;
import com.garbenia.app.extension.ModelExtensionKt;
import com.garbenia.app.model.CategoryAssembler;
import com.garbenia.app.model.MediaInfoJson;
import com.garbenia.app.model.resp.CommentListJson;
import com.garbenia.app.model.resp.NoteJson;
import com.garbenia.app.model.resp.ReasonsJson;
import com.garbenia.app.model.resp.ReplyListJson;
import com.garbenia.app.service.BaseSubscriber;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.utils.ViewUtil;
import com.garbenia.app.widget.MaxHeightScrollView;
import com.garbenia.app.widget.MyProgressDialog;
import com.lorvilia.editor.player.video.VideoPlayerViewV2;
import com.lorvilia.editor.video.EditableVideo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoDetailActivity extends BaseCommentDetailActivity {

    private RelativeLayout mRlInputBar;
    private RelativeLayout titleContainer;
    private RelativeLayout mRvContent;
    private ImageView mIvHead;
    private TextView mName;
    private TextView mSend;
    private FrameLayout mFlback;
    private TextView mTitle;
    private TextView mContent;
    private TextView mCategory;
    private TagGroup mTagGroup;
    private TextView mTvTagLabel;
    private FrameLayout mFlContainer;
    private MaxHeightScrollView mScrollContainer;
    private TextView mTvMore;
    private ImageView imgShare;
    private RecyclerView mRvComments;
    private FrameLayout mFlCommentConatiner;
    private LinearLayout mLlComment;
    private TextView mTvCommentCount;
    private TextView mTvPopComment;
    private VideoPlayerViewV2 mVideoView;
    private SmartRefreshLayout mSmartRefreshLayout;
    private LinearLayout detailContainer;
    private RelativeLayout mLlInputBox;

    /**
     * Loading dialog shown from findViews; it is dismissed by the player's first render or
     * buffering-end event, by a note without video, or in onDestroy.
     */
    private Dialog progressDialog;
    /**
     * Kept only for the note-detail request so onDestroy can cancel it before its callback touches
     * views; the other requests are not stored.
     */
    private Subscription noteDetailSubscription;
    private PhotoCommentAdapter mCommentAdapter;

    /**
     * Whether the content scroll area is in its taller state; starts collapsed and is flipped by
     * the expand label.
     */
    private boolean isExpand = false;
    private boolean isShowCover = false;

    private CategoryAssembler categoryAssembler = new CategoryAssembler();
    /**
     * Created on the first successful report-reasons response and reused afterwards.
     */
    InformPop informPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        noteId = getIntent().getLongExtra("noteId", 0L);
        getData(noteId);
        mPage = 1;
    }

    @Override
    protected void findViews() {
        super.findViews();
        mRlInputBar = findViewById(R.id.rl_comment_container);
        titleContainer = findViewById(R.id.rl_title);
        mRvContent = findViewById(R.id.rl_content);
        mIvHead = findViewById(R.id.iv_head);
        mName = findViewById(R.id.tv_name);
        mFlback = findViewById(R.id.fl_titlebar_back);
        mTitle = findViewById(R.id.tv_detail_title);
        mContent = findViewById(R.id.tv_detail_content);
        mCategory = findViewById(R.id.tv_detail_category);
        mTagGroup = findViewById(R.id.tag_group);
        mTvTagLabel = findViewById(R.id.tv_tag_label);
        mFlContainer = findViewById(R.id.fl_container);
        mScrollContainer = findViewById(R.id.sc_container);
        mTvMore = findViewById(R.id.tv_content_expand);
        imgShare = findViewById(R.id.img_share);
        mRvComments = findViewById(R.id.rv_comment_list);
        mFlCommentConatiner = findViewById(R.id.fl_comment_list);
        mLlComment = findViewById(R.id.ll_comment);
        mTvCommentCount = findViewById(R.id.tv_comment_count);
        mTvPopComment = findViewById(R.id.tv_comment_pop_count);
        mVideoView = findViewById(R.id.vv_video);
        // MediaPlayer info events close the loading dialog once frames start rendering or
        // buffering ends; returning false reports the event as not handled.
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || i == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                return false;
            }
        });
        // While the player shows its controller cover, the author/content overlay is hidden so the
        // two do not stack.
        mVideoView.setListener(new VideoPlayerViewV2.OnShowControllerListener() {
            @Override
            public void isShowController(boolean isShowCover) {
                mRvContent.setVisibility(isShowCover ? View.GONE : View.VISIBLE);
            }
        });
        mVideoView.playerListener = () -> {};
        mSmartRefreshLayout = findViewById(R.id.refreshLayout);
        mSend = findViewById(R.id.tv_send);
        // The loading dialog is created only once and stays up until the video reports rendering
        // or buffering end, the note turns out to have no video, or the screen is destroyed.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.showDialogReturn(this, "加载中");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The adapter shares the inherited commentList, so getCommentList only has to append to
        // that list and notify.
        mCommentAdapter = new PhotoCommentAdapter(R.layout.item_comments, commentList);
        mLlInputBox = findViewById(R.id.rl_inputbox);
        mEtInputBox = findViewById(R.id.et_input_box);
        // This full-screen container is visible only while the keyboard is up; tapping it hides
        // the keyboard, and the layout listener then hides the container again.
        mFlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtInputBox.getWindowToken(), 0);
            }
        });
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored. Otherwise the text is passed with the note id, and any
                // reply target already stored by onReplyClick stays in the inherited fields.
                String reply = mEtInputBox.getEditableText().toString();
                if (!TextUtils.isEmpty(reply)) {
                    setCommentReply(noteId, reply);
                }
            }
        });
        mTvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the scroll area between a 250 and a 600 max height and swaps the label
                // text. Starting collapsed, the first tap grows it to 600.
                if (isExpand) {
                    mScrollContainer.setMaxHeight(250);
                    mTvMore.setText("展开");
                } else {
                    mScrollContainer.setMaxHeight(600);
                    mTvMore.setText("收起");
                }
                isExpand = !isExpand;
            }
        });
        mLlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFlCommentConatiner.setVisibility(View.VISIBLE);
            }
        });
        mFlCommentConatiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFlCommentConatiner.setVisibility(View.GONE);
            }
        });
        // Opening the input requires checkUserAllowComment to pass; if it fails, the keyboard is
        // never shown.
        mRlInputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkUserAllowComment()) return;
                showInputManager(mEtInputBox);
            }
        });
        mFlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mCommentAdapter.setOnReplyListener(new PhotoCommentAdapter.OnReplyListener() {
            @Override
            public void onReplyClick(int commentId, User user) {
                // A reply stores the target comment id and the user id in inherited fields and
                // puts the user's name in the hint before opening the keyboard, so a later send
                // carries that target.
                if (!checkUserAllowComment()) return;
                mEtInputBox.setHint("回复：" + user.getName());
                VideoDetailActivity.this.commentId = commentId;
                targetId = user.id;
                showInputManager(mEtInputBox);
            }

            @Override
            public void onLoadMoreReply(int page, int index, Comment data) {
                // The adapter passes the page to load, the row position and the comment itself, so
                // the response can update that single row.
                getMoreReply(page, index, data);
            }
        });
        // Pull-to-refresh is turned off; the layout is used only for load-more paging of comments.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getCommentList();
            }
        });
        mRvComments.setLayoutManager(new LinearLayoutManager(mContext));
        mRvComments.setAdapter(mCommentAdapter);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getReasonsData();
            }
        });
        detailContainer = findViewById(R.id.detail_container);
    }

    private void getMoreReply(final int page, int index, Comment data) {
        // Fetches one page of replies for a single comment. Page 1 replaces the replies already
        // held, and later pages append. reply_page is then set to the next page, so loading page 2
        // leaves it at 3. Only the row at index is rebound, and responses with a non-zero code
        // change nothing.
        ServiceGenerator.INSTANCE.webApi().getCommentReply(noteId, data.id, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ReplyListJson>(mContext, false) {
                    @Override
                    public void onNext(ReplyListJson replyListJson) {
                        if (replyListJson.getCode() == 0) {
                            if (page == 1) {
                                data.replies.clear();
                            }
                            data.replies.addAll(replyListJson.data);
                            data.reply_page = page + 1;
                            mCommentAdapter.notifyItemChanged(index);
                        }
                    }
                });
    }

    @Override
    public void getCommentList() {
        // Loads page mPage of the note's comments and appends them to commentList, which is never
        // cleared here. mPage advances only while the paginator reports more pages; on the last
        // page load-more is disabled, so no further requests are made.
        ServiceGenerator.INSTANCE.webApi().getComments(noteId, mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CommentListJson>(mContext, false) {
                    @Override
                    public void onNext(CommentListJson commentListJson) {
                        // Both loading indicators are stopped first, so the spinner ends whatever
                        // code the response carries.
                        mSmartRefreshLayout.finishLoadMore();
                        mSmartRefreshLayout.finishRefresh();
                        if (commentListJson.getCode() == 0) {
                            commentList.addAll(commentListJson.data);
                            mCommentAdapter.notifyDataSetChanged();
                        }
                        if (commentListJson.paginator.has_more_pages) {
                            mPage++;
                        } else {
                            mSmartRefreshLayout.setEnableLoadMore(false);
                        }
                        // Both the count badge and the popup header show the paginator total, not
                        // the size of the loaded list.
                        mTvCommentCount.setText("" + commentListJson.paginator.total);
                        mTvPopComment.setText("共" + commentListJson.paginator.total + "条评论");

                        // Comment totals can change the height of the surrounding panels, so the
                        // player offset is recomputed.
                        updateVideoOffset();
                    }
                });
    }

    /**
     * Measures the detail panel, the comment input bar and the title bar with a zero MeasureSpec,
     * which is UNSPECIFIED mode, so each reports its unconstrained natural height. The sum is
     * passed negated to the player: heights of 400, 120 and 150 give setOffset(-670).
     */
    private void updateVideoOffset() {
        View childView = detailContainer;
        childView.measure(0, 0);
        int height = childView.getMeasuredHeight();

        View footerView = mRlInputBar;
        footerView.measure(0, 0);
        int footerHeight = footerView.getMeasuredHeight();

        View headerView = titleContainer;
        headerView.measure(0, 0);
        int headerHeight = headerView.getMeasuredHeight();

        int offset = height + footerHeight + headerHeight;
        Log.d("VideoDetailActivity", String.format("update video offset height %d", offset));
        mVideoView.setOffset(-offset);
    }

    private void getData(long noteId) {
        // Requests the note detail. Its callback fills the header and media, and only this
        // subscription is kept for cancellation in onDestroy.
        noteDetailSubscription = ServiceGenerator.INSTANCE.webApi().getNoteDetail(noteId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<NoteJson>(mContext, false) {
                    @Override
                    public void onNext(NoteJson noteJson) {
                        // Stored in the inherited note field before the category text is built
                        // from it.
                        note = noteJson.data;
                        VideoDetailActivity.super.favoriteChecked(noteJson.data.is_favorite == 1);
                        setFavoriteCount(noteJson.data.favorite_num);
                        mTitle.setText(noteJson.data.description);
                        mContent.setText(noteJson.data.content);

                        mCategory.setText(categoryAssembler.categoryLines(categoryAssembler.fromNoteDTO(note)));

                        List<String> tags = new ArrayList<>();
                        for (Note.Tag tag : noteJson.data.tags) {
                            tags.add(tag.name);
                        }
                        // With no tags, both the tag group and its label are hidden instead of
                        // showing an empty group.
                        if (tags.size() > 0) {
                            mTagGroup.setTags(tags);
                        } else {
                            mTagGroup.setVisibility(View.GONE);
                            mTvTagLabel.setVisibility(View.GONE);
                        }

                        // Media counts as video only when the first item's type is "video"; every
                        // media item is then converted and handed to the player. Otherwise no
                        // render event will come, so the loading dialog is closed here.
                        if (noteJson.data.media.size() > 0 && noteJson.data.media.get(0).getType().equals("video")) {
                            List<EditableVideo> videos = new ArrayList<>();
                            for (MediaInfoJson.MediaInfo info : noteJson.data.media) {
                                EditableVideo editableVideo = ModelExtensionKt.toEditableVideo(info);
                                videos.add(editableVideo);
                            }
                            mVideoView.setVideos(videos);
                        } else if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        mName.setText(noteJson.data.user.getName());
                        // The avatar is loaded with a circle crop only when the URL is non-empty;
                        // otherwise the image view keeps its layout default.
                        if (!TextUtils.isEmpty(noteJson.data.user.avatar)) {
                            Glide.with((Activity) mContext)
                                    .load(noteJson.data.user.avatar)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(mIvHead);
                        }

                        // The header text and tags just set change the detail panel's height, so
                        // the player offset is recomputed.
                        updateVideoOffset();
                    }
                });

        // The first comments page is requested right after the detail request is subscribed,
        // without waiting for its result, so both run in parallel.
        getCommentList();
    }

    /**
     * Makes the field focusable, focuses it, registers the keyboard layout listener on the root
     * view and then asks the input method to show.
     */
    private void showInputManager(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        findViewById(android.R.id.content).getRootView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Decides whether the keyboard is visible by comparing the full activity height with the
     * bottom of the visible window frame. With a 2000 px screen and a frame bottom of 1200, the
     * 800 px gap exceeds 2000/4 = 500, so the input box is raised by 800 px and the tap-catcher is
     * shown. A bottom of 1900 gives 100, which counts as hidden and resets the box.
     */
    ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            //这个判断是否显示键盘是监听该界面最顶层布局的变化
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = ViewUtil.getFullActivityHeight(mContext);
            int heightDifference = screenHeight - r.bottom;
            boolean isSoftKeyboardShowing = heightDifference > screenHeight / 4;
            //一般高度差比屏幕高度的1/4要大
            if (isSoftKeyboardShowing) {    //显示键盘
                mFlContainer.setVisibility(View.VISIBLE);
                mLlInputBox.animate().translationY(-heightDifference).setDuration(100).start();
            } else {   //隐藏键盘
                mLlInputBox.animate().translationY(0).start();
                mFlContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The content's line count is only known after layout, so the expand label is decided here.
     * Content of five or more lines gets the label, and four or fewer hide it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mContent.getLineCount() > 4) {
            mTvMore.setVisibility(View.VISIBLE);
        } else {
            mTvMore.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancelling the detail request keeps its callback from writing to views of a destroyed
        // activity.
        if (noteDetailSubscription != null) {
            noteDetailSubscription.unsubscribe();
        }
        // Dismissed here so the dialog window is not left attached after the activity is gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The player is destroyed before the base class tears down the activity.
        mVideoView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // If the comment panel is open, back only closes it. Otherwise all GSY players are
        // released before the normal back handling.
        if (mFlCommentConatiner.getVisibility() == View.VISIBLE) {
            mFlCommentConatiner.setVisibility(View.GONE);
            return;
        }
        GSYVideoManager.releaseAllVideos();
        super.onBackPressed();
    }

    public void getReasonsData() {
        // Requests report reasons on every share tap. The popup is built and given the reasons and
        // note id only on the first successful response; later responses just show the same popup
        // again without using their data.
        ServiceGenerator.INSTANCE.webApi().getReportReasons()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ReasonsJson>(mContext,false) {
                    @Override
                    public void onNext(ReasonsJson reasonsJson) {
                        if(null == informPop){
                            informPop = new InformPop(VideoDetailActivity.this);
                            informPop.setData(reasonsJson.data);
                            informPop.setNoteId(noteId);
                        }
                        informPop.show();
                    }
                });
    }
}
