/*
 * Response extending BaseResult whose data holds one Profile.Qualification.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Profile;
import com.garbenia.app.model.base.BaseResult;

public class DelTeacherCertJson extends BaseResult {
    public Profile.Qualification data;
}
