/*
 * Response extending BaseResult whose data field holds a single Note.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.Note;
import com.garbenia.app.model.base.BaseResult;

public class NoteJson extends BaseResult {
    public Note data;
}
