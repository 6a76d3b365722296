/*
 * Shows one photo note in detail. The note id comes from the launching intent; the note is fetched
 * and its images, text, category, tags, author and optional audio are put into a header view that
 * scrolls at the top of the comment list. Comments arrive page by page through load-more, and
 * replies to a comment are fetched into that comment and redrawn in place. Comment and reply input
 * relies on a global layout listener that measures the soft keyboard, lifts the input bar above it
 * and shows a tap-to-close overlay. The fields noteId, mPage, commentList, note, commentId,
 * targetId and mEtInputBox are inherited and shared with the base activity.
 */
package com.garbenia.app.ui.detail;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garbenia.app.R;
import com.garbenia.app.base.BaseCommentDetailActivity;
import com.garbenia.app.bean.Comment;
import com.garbenia.app.bean.Note;
import com.garbenia.app.bean.User;
import com.garbenia.app.extension.ModelExtensionKt;
import com.garbenia.app.model.Category;
import com.garbenia.app.model.CategoryAssembler;
import com.garbenia.app.model.MediaInfoJson;
import com.garbenia.app.model.resp.CommentListJson;
import com.garbenia.app.model.resp.NoteJson;
import com.garbenia.app.model.resp.ReasonsJson;
import com.garbenia.app.model.resp.ReplyListJson;
import com.garbenia.app.service.BaseSubscriber;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.utils.ViewUtil;
import com.lorvilia.editor.image.RatioImageView;
import com.lorvilia.editor.player.image.ImageLabelContainer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fills the hooks of the comment detail base class (initData, findViews, initViews,
 * getCommentList) with the photo-note layout and requests.
 */
public class PhotoDetailActivity extends BaseCommentDetailActivity {

    //评论列表
    private RecyclerView mRvComments;
    //点击评论框
    private RelativeLayout mRlComment;
    //标题栏头像
    private ImageView mIvHead;
    /**
     * Author name and location shown in the title bar once the note loads.
     */
    private TextView mName;
    private TextView mArea;
    //返回键
    private FrameLayout mFlback;
    /**
     * Full-screen overlay shown only while the keyboard is judged open; tapping it closes the
     * keyboard.
     */
    private FrameLayout mFlContainer;
    //发送建
    private TextView mSend;
    //评论总数
    private TextView mTvCommentCount;
    /**
     * Used only for load-more; pull-to-refresh is switched off in initViews.
     */
    private SmartRefreshLayout mSmartRefreshLayout;

    /**
     * Wraps the inherited commentList directly, so appending to that list and notifying the
     * adapter is enough to show new comments.
     */
    private PhotoCommentAdapter mCommentAdapter;
    private LinearLayout mLlFavorite;
    private ImageView imgShare;
    /**
     * Audio player block inside the header; made visible only when the note has an audio URL.
     */
    private View includeAudio;

    /**
     * Only the note's image-type media, in server order. The banner and the page listener both
     * index into this one list instance, so banner positions match list indexes.
     */
    private List<MediaInfoJson.MediaInfo> images = new ArrayList<>();
    /**
     * One-shot flag: only the first image that reports its scaled size resizes the banner, and the
     * flag is never reset.
     */
    private boolean setBannerScale = false;

    private BGABanner mContentBanner;
    private TextView mTitle;
    private TextView mContent;
    private TextView mCategory;
    private TagGroup mTagGroup;
    private TextView mDate;
    private TextView mTotalCount;
    private TextView mTvTagLabel;
    private View headerView;
    /**
     * Turns the loaded note into category entries and the text lines shown under the content.
     */
    private CategoryAssembler categoryAssembler = new CategoryAssembler();
    /**
     * Shows the labels of the banner image that is currently selected.
     */
    private ImageLabelContainer mImageLabelContainer;
    /**
     * Input bar that the keyboard listener moves up by the keyboard's height.
     */
    private RelativeLayout mLlInputBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        setStateBar(R.color.home_top_bg_color);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //获取笔记详情
        noteId = getIntent().getLongExtra("noteId", 0);
        // getData also starts the first comment request, so note detail and comments load at the
        // same time.
        getData(noteId);
        // The first comment request is built inside getData before this line runs, so it uses
        // mPage's earlier value; later load-more calls use the page kept here and advanced by
        // getCommentList.
        mPage = 1;
    }


    @Override
    protected void findViews() {
        super.findViews();
        mRvComments = findViewById(R.id.rv_photo_detail_comments);
        mRlComment = findViewById(R.id.rl_comment_container);
        mIvHead = findViewById(R.id.iv_titlebar_head);
        mName = findViewById(R.id.tv_titlebar_name);
        mArea = findViewById(R.id.iv_position);
        mFlback = findViewById(R.id.fl_titlebar_back);
        mFlContainer = findViewById(R.id.fl_container);
        mSend = findViewById(R.id.tv_send);
        mTvCommentCount = findViewById(R.id.tv_comment_count);
        mSmartRefreshLayout = findViewById(R.id.smartrefreshlayout);
        mLlFavorite = findViewById(R.id.ll_favorite);
        imgShare = findViewById(R.id.img_share);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // commentList is the inherited list, shared with getCommentList, which appends to it.
        mCommentAdapter = new PhotoCommentAdapter(R.layout.item_comments, commentList);
        mRvComments.setLayoutManager(new LinearLayoutManager(mContext));

        mFlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The overlay is only visible while the layout listener sees the keyboard, so this tap
        // acts as "dismiss keyboard".
        mFlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEtInputBox is assigned further down in this method, before any click can
                // happen. Empty text is ignored so blank comments are never sent.
                String content = mEtInputBox.getEditableText().toString();
                if (!TextUtils.isEmpty(content)) {
                    setCommentReply(noteId, content);
                }
            }
        });


        // Inflated without a parent because the adapter attaches it as its header view.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_detail_header, null);
        mContentBanner = headerView.findViewById(R.id.vp_photo_pics);
        mImageLabelContainer = headerView.findViewById(R.id.imageLabelContainer);
        mTitle = headerView.findViewById(R.id.tv_detail_title);
        mContent = headerView.findViewById(R.id.tv_detail_content);
        mCategory = headerView.findViewById(R.id.tv_detail_category);
        mTagGroup = headerView.findViewById(R.id.tag_group);
        mTvTagLabel = headerView.findViewById(R.id.tv_tag_label);
        mDate = headerView.findViewById(R.id.tv_detail_date);
        mTotalCount = headerView.findViewById(R.id.tv_detail_count);
        includeAudio = headerView.findViewById(R.id.include_audio);

        // The input bar and edit text belong to the activity layout, not to the header.
        mLlInputBox = findViewById(R.id.rl_inputbox);
        mEtInputBox = findViewById(R.id.et_input_box);

        mContentBanner.setAdapter(new BGABanner.Adapter<FrameLayout, MediaInfoJson.MediaInfo>() {
            @Override
            public void fillBannerItem(BGABanner banner, FrameLayout itemView, MediaInfoJson.MediaInfo model, int position) {
                RatioImageView ratioImageView = itemView.findViewById(R.id.item_photo);
                // Ratio and URL come from each media entry, so the images keep their own
                // proportions.
                ratioImageView.setRatio(model.getRatio());
                ratioImageView.setUrl(model.getPath());
                ratioImageView.setOnImageScale(new RatioImageView.OnImageScale() {
                    @Override
                    public void imageScale(int width, int height) {
                        if (!setBannerScale) {
                            // Example: if the first image scales to 1080 by 810, the banner
                            // becomes 1080 by 860, because 50 is added to the height.
                            setBannerScale = true;
                            ViewGroup.LayoutParams layoutParams = mContentBanner.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = height + 50;
                            mContentBanner.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
        });

        //adapter设置头布局，将header布局添加进adapter，header布局部分优先划入了recycleview
        mCommentAdapter.addHeaderView(headerView);
        //轮播图设置数据
        //禁用banner自动滚动
        mContentBanner.setAutoPlayAble(false);
        // Starts with an empty list; the banner is given data again after the note loads.
        mContentBanner.setData(R.layout.item_photo_detail_pics, images, null);
        mContentBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // position indexes images directly because the banner was given that same list.
                MediaInfoJson.MediaInfo model = images.get(position);
                // Reloads the label overlay for each newly selected page.
                mImageLabelContainer.loadImage(ModelExtensionKt.toEditableImage(model));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        mCommentAdapter.setOnReplyListener(new PhotoCommentAdapter.OnReplyListener() {
            @Override
            public void onReplyClick(int commentId, User replyUser) {
                // Users who fail the comment check get no input box at all.
                if (!checkUserAllowComment())return;
                // Stores the target comment and user in inherited fields and sets the hint to the
                // user's name, so the next send is treated as a reply.
                mEtInputBox.setHint("回复：" + replyUser.getName());
                PhotoDetailActivity.this.commentId = commentId;
                targetId = replyUser.id;
                showInputManager(mEtInputBox);
            }

            @Override
            public void onLoadMoreReply(int page, int position, Comment comment) {
                // page comes from the adapter; getMoreReply updates the comment and redraws only
                // that row.
                getMoreReply(page, position, comment);
            }
        });


        // Set after the header is added, so the header is the list's first item.
        mRvComments.setAdapter(mCommentAdapter);
        mRlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkUserAllowComment())return;
                showInputManager(mEtInputBox);
            }
        });

        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The only path that requests later comment pages.
                getCommentList();
            }
        });

        mLlFavorite.setOnClickListener(v -> onFavoriteClick());
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap requests the report reasons, then shows the report popup.
                getReasonsData();
            }
        });
    }


    /**
     * 获取更多回复
     *
     * @param page
     * @param position
     * @param comment
     */
    private void getMoreReply(int page, int position, Comment comment) {
        // Replies load on an IO thread and are handled on the main thread.
        ServiceGenerator.INSTANCE.webApi().getCommentReply(noteId, comment.id, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ReplyListJson>(mContext, false) {
                    @Override
                    public void onNext(ReplyListJson replyListJson) {
                        // A non-zero code leaves the comment's replies and page unchanged.
                        if (replyListJson.getCode() == 0) {
                            // Page 1 replaces any replies already held by the comment, and later
                            // pages append. Example: page 2 appends its replies and sets
                            // reply_page to 3, so the next request asks for page 3.
                            if (page == 1) {
                                comment.replies.clear();
                            }
                            comment.replies.addAll(replyListJson.data);
                            comment.reply_page = page + 1;
                            mCommentAdapter.notifyItemChanged(position);
                        }
                    }
                });
    }

    /**
     * 获取笔记数据
     *
     * @param id
     */
    private void getData(long id) {
        ServiceGenerator.INSTANCE.webApi().getNoteDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<NoteJson>(mContext, false) {
                    @Override
                    public void onNext(NoteJson noteDTO) {
                        // Stored in the inherited note field before the view updates; the category
                        // assembler below reads it from there.
                        note = noteDTO.data;
                        // The server sends favorite state as an int, and only 1 counts as
                        // favorited.
                        favoriteChecked(noteDTO.data.is_favorite == 1);
                        setFavoriteCount(noteDTO.data.favorite_num);
                        mTitle.setText(noteDTO.data.description);
                        mContent.setText(noteDTO.data.content);
                        List<Category> categories = categoryAssembler.fromNoteDTO(note);
                        mCategory.setText(categoryAssembler.categoryLines(categories));
                        List<String> labels = new ArrayList<>();
                        for (Note.Tag s : noteDTO.data.tags) labels.add(s.name);
                        // With no tags, both the tag group and its label are hidden rather than
                        // shown empty.
                        if (labels.size() > 0) {
                            mTagGroup.setTags(labels);
                        } else {
                            mTagGroup.setVisibility(View.GONE);
                            mTvTagLabel.setVisibility(View.GONE);
                        }

                        //note 的媒体数据转换为轮播的数据
                        images.clear();
                        for (MediaInfoJson.MediaInfo info : noteDTO.data.media) {
                            if (info.getType().equals("image")) {
                                images.add(info);
                            }
                        }

                        // Passes the same list instance again so the banner redraws with the
                        // loaded images.
                        mContentBanner.setData(R.layout.item_photo_detail_pics, images, null);
                        //display image-label
                        if (!images.isEmpty()) {
                            // Loads labels for the first image here, while the page listener
                            // handles later pages. When the note has no images the label container
                            // is left as it was.
                            mImageLabelContainer.loadImage(ModelExtensionKt.toEditableImage(images.get(0)));
                        }

                        if (noteDTO.data.media.size() > 0) {
                            noteDTO.data.media.get(0).getRatio();
                        }

                        mDate.setText(noteDTO.data.created_at);
                        mArea.setText(noteDTO.data.user.location);
                        mName.setText(noteDTO.data.user.getName());
                        mArea.setText(noteDTO.data.user.location);

                        // The avatar loads, circle-cropped, only when a URL is present; otherwise
                        // the title bar keeps its layout image.
                        if (!TextUtils.isEmpty(noteDTO.data.user.avatar))
                            Glide.with(((Activity) mContext)).load(noteDTO.data.user.avatar).apply(RequestOptions.circleCropTransform()).into(mIvHead);
                        if (!TextUtils.isEmpty(noteDTO.data.audio)) {
                            // The audio controls all sit inside the header. The player is a shared
                            // singleton, bound to this activity by build and released in
                            // onDestroy.
                            includeAudio.setVisibility(View.VISIBLE);
                            AudioPlayerUtils.getInstance()
                                    .setUrl(noteDTO.data.audio)
                                    .setImgBtn(headerView.findViewById(R.id.img_rePlay))
                                    .setSeekBar(headerView.findViewById(R.id.seekBar))
                                    .setTvTime(headerView.findViewById(R.id.tv_duration_time))
                                    .setTvTimePoi(headerView.findViewById(R.id.tv_progress_time))
                                    .build(PhotoDetailActivity.this);
                        }
                    }
                });
        // Runs right after the detail request is subscribed, not after it returns.
        getCommentList();
    }

    /**
     * 获取评论列表数据
     */
    @Override
    public void getCommentList() {

        // Requests the page held in mPage; each successful call appends to the list rather than
        // replacing it.
        ServiceGenerator.INSTANCE.webApi()
                .getComments(noteId, mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CommentListJson>(mContext, false) {
                    @Override
                    public void onNext(CommentListJson commentListJson) {
                        // Both spinners stop before the code check, so a failed page still ends
                        // the loading state.
                        mSmartRefreshLayout.finishLoadMore();
                        mSmartRefreshLayout.finishRefresh();
                        if (commentListJson.getCode() == 0) {
                            commentList.addAll(commentListJson.data);
                            mCommentAdapter.notifyDataSetChanged();
                        }
                        // Example: page 1 with has_more_pages true sets mPage to 2 for the next
                        // load-more. When no pages remain, load-more is turned off for the rest of
                        // this screen.
                        if (commentListJson.paginator.has_more_pages) mPage++;
                        else mSmartRefreshLayout.setEnableLoadMore(false);

                        // The total is shown twice, as the bar count and in the header's "N
                        // comments" text.
                        mTvCommentCount.setText("" + commentListJson.paginator.total);
                        mTotalCount.setText("共" + commentListJson.paginator.total + "条评论");
                    }
                });
    }

    private void showInputManager(EditText editText) {
        // Focus is requested first so the input method has a target view to show on.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Adds the keyboard listener on each call before asking for the keyboard, so the
        // keyboard's layout change is observed.
        findViewById(android.R.id.content).getRootView().getViewTreeObserver()
                .addOnGlobalLayoutListener(mLayoutChangeListener);

        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }


    ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = ViewUtil.getFullActivityHeight(mContext);
            // The keyboard height is taken as the gap between the screen bottom and the visible
            // frame's bottom. Example: screen 2000, visible bottom 1200, gives 800 > 500, so it
            // counts as open and the bar moves up 800 pixels over 100 ms.
            int keyboardHeight = screenHeight - (r.bottom);
            // The quarter-screen threshold keeps small gaps, such as a 50 pixel difference, from
            // being read as an open keyboard.
            boolean visible = keyboardHeight > screenHeight / 4;
            if (visible) {
                mFlContainer.setVisibility(View.VISIBLE);
                mLlInputBox.animate().translationY(-keyboardHeight).setDuration(100).start();
            } else {
                // Returns the bar to its resting place and hides the dismiss overlay.
                mLlInputBox.animate().translationY(0).start();
                mFlContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Built on the first reasons response and reused after that.
     */
    InformPop informPop;

    public void getReasonsData() {
        ServiceGenerator.INSTANCE.webApi()
                .getReportReasons()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ReasonsJson>(mContext, false) {

                    @Override
                    public void onNext(ReasonsJson response) {
                        // Only the first response sets the reasons and note id; later responses
                        // just show the existing popup again.
                        if (informPop == null) {
                            informPop = new InformPop(PhotoDetailActivity.this);
                            informPop.setData(response.data);
                            informPop.setNoteId(noteId);
                        }
                        informPop.show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared audio player, which build bound to this activity, after the base
        // class teardown.
        AudioPlayerUtils.getInstance().destroy();
    }
}
