/*
 * Holds a tag's int id and name, as listed in NoteInfo.tags.
 */
package com.garbenia.app.model;

public class TagInfo {
    public int id;
    public String name;
}
