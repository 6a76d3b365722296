/*
 * Wraps a list of NoteInfo records in a com.pellara BaseResult.
 */
package com.garbenia.app.model;

import com.pellara.model.BaseResult;

import java.util.ArrayList;

public class MyNoteInfoListJson extends BaseResult {

    public  ArrayList<NoteInfoJson.NoteInfo>  data;
}
