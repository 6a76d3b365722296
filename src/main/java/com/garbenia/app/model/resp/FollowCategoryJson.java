/*
 * Response listing FollowResult entries in data, with no paging information.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.FollowResult;
import com.garbenia.app.model.base.BaseResult;

import java.util.List;

public class FollowCategoryJson extends BaseResult {

    public List<FollowResult> data;
}
