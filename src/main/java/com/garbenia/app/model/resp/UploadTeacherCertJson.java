/*
 * Response carrying an ArrayList of Profile.Qualification entries in its data field.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Profile;
import com.garbenia.app.model.base.BaseResult;

import java.util.ArrayList;

public class UploadTeacherCertJson extends BaseResult {
    public ArrayList<Profile.Qualification> data;
}
