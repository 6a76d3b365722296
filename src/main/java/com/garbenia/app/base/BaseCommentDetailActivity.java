package com.garbenia.app.base;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.R;
import com.garbenia.app.bean.Comment;
import com.garbenia.app.bean.Note;
import com.garbenia.app.model.req.PostCommentInfo;
import com.garbenia.app.model.resp.CommentJson;
import com.garbenia.app.service.BaseSubscriber;
import com.garbenia.app.service.ServiceGenerator;
import com.garbenia.app.ui.fragment.FavoritesDialogFragment;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * What the photo and video note screens share: the paged comments, sending a comment or a reply,
 * and the note's favourite state with its count.
 */
public abstract class BaseCommentDetailActivity extends BaseActivity {
    protected long noteId;
    /** The next page of comments to load. */
    protected int mPage = 1;
    protected Note note;
    protected List<Comment> commentList = new ArrayList<>();
    /** The comment the next send replies to, 0 for a new comment. */
    protected int commentId;
    /** The user the next reply answers. */
    protected int targetId;
    protected EditText mEtInputBox;

    private TextView mTvFavorite;
    private TextView mTvFavoriteCount;
    private boolean isFavorite;
    private int favoriteCount;

    /**
     * Loads page mPage of the comments into commentList.
     */
    public abstract void getCommentList();

    @Override
    protected void findViews() {
        mTvFavorite = findViewById(R.id.tv_favorite);
        mTvFavoriteCount = findViewById(R.id.tv_favorite_count);
    }

    @Override
    protected void initViews() {
        mTvFavorite.setOnClickListener(v -> onFavoriteClick());
    }

    protected void favoriteChecked(boolean checked) {
        isFavorite = checked;
        mTvFavorite.setSelected(checked);
        mTvFavorite.setText(checked ? "已收藏" : "收藏");
    }

    protected void setFavoriteCount(int count) {
        favoriteCount = count;
        mTvFavoriteCount.setText(String.valueOf(count));
    }

    /**
     * Offers the favourite folders to put the note in; a logged-out user is sent to log in.
     */
    protected void onFavoriteClick() {
        if (note == null || !UtilExtensionKt.isLogin(this, true)) {
            return;
        }
        new FavoritesDialogFragment.Builder(this)
                .setNoteId(note.id)
                .setOnCollectSuccessListener(new FavoritesDialogFragment.OnCollectSuccessListener() {
                    @Override
                    public void onCollectSuccess() {
                        if (!isFavorite) {
                            favoriteChecked(true);
                            setFavoriteCount(favoriteCount + 1);
                        }
                    }
                })
                .show(this);
    }

    /**
     * Only a logged-in user comments; anyone else is sent to log in.
     */
    protected boolean checkUserAllowComment() {
        return UtilExtensionKt.isLogin(this, true);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtInputBox.getWindowToken(), 0);
    }

    /**
     * Sends the content as a reply to commentId and targetId when a reply was chosen, else as a
     * new comment; on success the box is emptied and the comments load again from the first page.
     */
    protected void setCommentReply(long noteId, String content) {
        PostCommentInfo info = new PostCommentInfo();
        info.content = content;
        if (commentId != 0) {
            info.comment_id = (long) commentId;
            info.target_user_id = (long) targetId;
        }
        ServiceGenerator.INSTANCE.webApi().sendComment(noteId, info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CommentJson>(mContext, true) {
                    @Override
                    public void onNext(CommentJson commentJson) {
                        if (commentJson.getCode() != 0) {
                            Toast.makeText(mContext, commentJson.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mEtInputBox.setText("");
                        mEtInputBox.setHint("说点什么");
                        commentId = 0;
                        targetId = 0;
                        hideKeyboard();
                        commentList.clear();
                        mPage = 1;
                        getCommentList();
                    }
                });
    }
}
