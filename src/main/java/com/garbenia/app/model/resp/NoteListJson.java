/*
 * Response holding Note entries in data, with a Paginator reporting the current page, last page
 * and totals.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Note;
import com.garbenia.app.model.base.BaseResult;
import com.garbenia.app.model.base.Paginator;

import java.util.List;

/**
 * 获取病历列表
 *
 */

public class NoteListJson extends BaseResult {

    public List<Note> data;
    public Paginator paginator;

}
