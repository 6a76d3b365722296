/*
 * Response holding Reply entries in data, with a Paginator for page position and totals.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Reply;
import com.garbenia.app.model.base.BaseResult;
import com.garbenia.app.model.base.Paginator;

import java.util.List;

public class ReplyListJson extends BaseResult {
    public List<Reply> data;
    public Paginator paginator;
}
