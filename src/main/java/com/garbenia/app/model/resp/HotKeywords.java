/*
 * Response whose data is a list of Keyword entries, without paging metadata.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Keyword;
import com.garbenia.app.model.base.BaseResult;

import java.util.List;

/**
 * 热门关键词列表
 */

public class HotKeywords extends BaseResult {

    public List<Keyword> data;
}
