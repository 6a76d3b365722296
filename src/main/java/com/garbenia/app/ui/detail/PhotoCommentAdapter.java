/*
 * Binds comments and their replies into list rows, and reports user actions through an
 * OnReplyListener. Each row shows the author, then the text followed by a relative time in a
 * smaller absolute size. Below that come one inflated view per loaded reply and a link to load the
 * remaining replies. Tapping the comment or a reply asks the listener to reply, under the
 * comment's id, to the tapped author. Tapping the link swaps it for a spinner and passes the
 * comment's reply page, the row position and the item to the listener.
 */
package com.garbenia.app.ui.detail;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.garbenia.app.R;
import com.garbenia.app.bean.Comment;
import com.garbenia.app.bean.Reply;
import com.garbenia.app.bean.User;
import com.garbenia.app.utils.TimeUtils;

import java.util.List;

/**
 * 获取评论的适配器
 */
public class PhotoCommentAdapter extends BaseQuickAdapter<Comment, PhotoCommentAdapter.PhotoCommentHolder> {


    public interface OnReplyListener {
        /**
         * page is the comment's reply_page, and position is the row's current layout position.
         */
        void onLoadMoreReply(int page, int position, Comment item);

        /**
         * pid is always the top-level comment's id, even when a reply is tapped.
         */
        void onReplyClick(int pid, User user);
    }

    private OnReplyListener onReplyListener;

    public void setOnReplyListener(OnReplyListener onReplyListener) {
        this.onReplyListener = onReplyListener;
    }

    public PhotoCommentAdapter(int layoutResId, List<Comment> data) {
        super(layoutResId, data);
    }

    public PhotoCommentAdapter(List<Comment> data) {
        super(data);
    }

    public PhotoCommentAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(final PhotoCommentHolder helper, final Comment item) {
        helper.mTvName.setText(item.user.getName());
        String commentContent = item.content + "   " + TimeUtils.computePastTime(item.created_at);
        SpannableString spannableString = new SpannableString(commentContent);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(26);
        // The span starts at the end of the content, so only the three spaces and the time are
        // drawn at 26 px. For content "Nice" and a two-character time, the text has nine
        // characters and the span covers indices 4 to 9.
        spannableString.setSpan(sizeSpan, item.content.length(), commentContent.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        helper.mContent.setText(spannableString);
        Glide.with(mContext).load(item.user.avatar).transform(new CircleCrop()).into(helper.mIvHead);
        // Rows are recycled, so reply views left from an earlier comment must be removed before
        // this comment's replies are added.
        helper.mLlReply.removeAllViews();
        for (final Reply reply : item.replies) {
            View replyView = LayoutInflater.from(mContext).inflate(R.layout.item_comments_reply, null);
            ImageView userIcon = replyView.findViewById(R.id.iv_head_icon);
            TextView userName = replyView.findViewById(R.id.tv_name);
            TextView replyContent = replyView.findViewById(R.id.tv_comment_content);
            userName.setText(reply.user.getName() + "");
            //判断是否是回复
            if (reply.is_reply != 0) {
                replyContent.setText("回复 @" + reply.target_user.getName() + "：" + reply.content + "   " + TimeUtils
                        .computePastTime(reply.created_at));
            } else {
                replyContent.setText(reply.content + "   " + TimeUtils.computePastTime(reply.created_at));
            }
            Glide.with(mContext).load(reply.user.avatar).transform(new CircleCrop()).into(userIcon);
            helper.mLlReply.addView(replyView);
            //点击回复评论弹出输入框
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onReplyListener != null) {
                        onReplyListener.onReplyClick(item.id, reply.user);
                    }
                }
            });
        }
        // Each bind hides the spinner, so binding the row again after more replies load ends the
        // loading state.
        helper.mLoading.setVisibility(View.GONE);
        // With replies_num 5 and 2 replies loaded, the link offers 3 more; when replies_num is 2
        // or fewer, the link never shows.
        if (item.replies_num > 2 && item.replies.size() != item.replies_num) {
            helper.mTvLoadMore.setText("展开" + (item.replies_num - item.replies.size()) + "条评论");
            helper.mTvLoadMore.setVisibility(View.VISIBLE);
        } else {
            helper.mTvLoadMore.setVisibility(View.GONE);
        }
        helper.mTvLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the link and shows the spinner until the row is bound again.
                helper.mTvLoadMore.setVisibility(View.GONE);
                helper.mLoading.setVisibility(View.VISIBLE);
                if (onReplyListener != null) {
                    onReplyListener.onLoadMoreReply(item.reply_page, helper.getLayoutPosition(), item);
                }
            }
        });
        //点击主评论可称为回复
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplyListener != null) {
                    onReplyListener.onReplyClick(item.id, item.user);

                }
            }
        });
    }

    /**
     * Views are looked up once per holder and reused on each convert.
     */
    class PhotoCommentHolder extends BaseViewHolder {
        public TextView mTvName, mContent;
        public ImageView mIvHead;
        public LinearLayout mLlReply;

        public TextView mTvLoadMore;
        public ProgressBar mLoading;


        public PhotoCommentHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mIvHead = itemView.findViewById(R.id.iv_head_icon);
            mContent = itemView.findViewById(R.id.tv_comment_content);
            mLlReply = itemView.findViewById(R.id.ll_reply);
            mTvLoadMore = itemView.findViewById(R.id.tv_more_reply);
            mLoading = itemView.findViewById(R.id.pb_more_reply_loading);
        }
    }
}
