/*
 * Wraps one NoteInfo in the base-package BaseResult; NoteInfo gathers a note's text, media,
 * categories, tags, timestamps and publish flags.
 */
package com.garbenia.app.model;

import com.garbenia.app.model.base.BaseResult;

import java.util.ArrayList;

public class NoteInfoJson extends BaseResult {

    public  NoteInfo  data;

    /**
     * Not Parcelable, though its CategoryInfo entries are.
     */
    public static class NoteInfo{
        public int id;
        public String description;
        public String content;
        public ArrayList<MediaInfoJson.MediaInfo> media;
        public ArrayList<CategoryInfoJson.CategoryInfo> categories;
        public  ArrayList<TagInfo> tags;
        public String created_at;
        public String updated_at;
        public boolean published;
        public boolean checking;
    }
}
