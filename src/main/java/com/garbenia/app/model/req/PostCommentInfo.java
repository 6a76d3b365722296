/*
 * Request body with the comment text and two boxed ids that may be null.
 */
package com.garbenia.app.model.req;

public class PostCommentInfo {
    public String content;
    public Long target_user_id;
    public Long comment_id;
}
