/*
 * Wraps one Profile in the base-package BaseResult as public data.
 */
package com.garbenia.app.model;

import com.garbenia.app.bean.Profile;
import com.garbenia.app.model.base.BaseResult;

public class ProfileJson extends BaseResult {
    public Profile data;
}
