/*
 * Public-field record of a search keyword with a type code and hot value.
 */
package com.garbenia.app.bean;

public class Keyword {

    public int id;
    public String created_at;
    public String updated_at;
    public String keyword;
    public int type;
    public int hot;
}
