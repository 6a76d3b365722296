/*
 * Response carrying Comment items in data, with paging metadata in paginator.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Comment;
import com.garbenia.app.model.base.BaseResult;
import com.garbenia.app.model.base.Paginator;

import java.util.List;

public class CommentListJson extends BaseResult {

    public List<Comment> data;
    public Paginator paginator;

}
