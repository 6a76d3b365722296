/*
 * Public-field record of a follow link between a user and a category.
 */
package com.garbenia.app.bean;

public class FollowResult{

    public int id;
    public int user_id;
    public int category_id;
    public String created_at;
    public String updated_at;
}
