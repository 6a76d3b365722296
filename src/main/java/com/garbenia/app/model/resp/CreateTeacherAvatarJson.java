/*
 * Response extending BaseResult whose data holds one Profile.Teacher.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Profile;
import com.garbenia.app.model.base.BaseResult;

public class CreateTeacherAvatarJson extends BaseResult {
    public Profile.Teacher data;
}
