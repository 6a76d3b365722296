/*
 * Response holding Teacher entries in data, with a Paginator for page position and totals.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Teacher;
import com.garbenia.app.model.base.BaseResult;
import com.garbenia.app.model.base.Paginator;

import java.util.List;

public class TeacherListJson extends BaseResult {

    public List<Teacher> data;
    public Paginator paginator;

}
