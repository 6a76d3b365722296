/*
 * Response extending BaseResult whose data field holds a single Tag.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Tag;
import com.garbenia.app.model.base.BaseResult;

public class DeleteTagJson extends BaseResult {
    public Tag data;
}
