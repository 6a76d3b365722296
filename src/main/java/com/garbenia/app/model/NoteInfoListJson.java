/*
 * Holds the same list of NoteInfo records as MyNoteInfoListJson, under a com.pellara BaseResult.
 */
package com.garbenia.app.model;

import com.pellara.model.BaseResult;

import java.util.ArrayList;

public class NoteInfoListJson extends BaseResult {

    public  ArrayList<NoteInfoJson.NoteInfo>  data;
}
