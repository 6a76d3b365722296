/*
 * Response extending BaseResult whose data field holds the updated User.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.User;
import com.garbenia.app.model.base.BaseResult;

public class PutUserProfileJson extends BaseResult {
    public User data;
}
