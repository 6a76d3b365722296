/*
 * Public-field record of an uploaded file: owner, note, path, size, type and an untyped
 * annotations list.
 */
package com.garbenia.app.bean;

import java.util.List;

public class Media {

    public int id;
    public int user_id;
    public String name;
    public String path;
    public int size;
    public String type;
    public List<?> annotations;
    public int note_id;
    public String created_at;
    public String updated_at;
}
