/*
 * Response extending BaseResult whose data field holds a single Comment.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Comment;
import com.garbenia.app.model.base.BaseResult;

public class CommentJson extends BaseResult {
    public Comment data;
}
