/*
 * Pairs a user id with a tag id; Tag.pivot holds one.
 */
package com.garbenia.app.bean;

public class PivotBean{

    public int user_id;
    public int tag_id;
}
