/*
 * Response extending BaseResult whose data field holds a single Profile.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Profile;
import com.garbenia.app.model.base.BaseResult;

public class CreateAvatarJson extends BaseResult {
    public Profile data;
}
