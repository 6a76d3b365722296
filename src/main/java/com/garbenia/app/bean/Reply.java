/*
 * Public-field record of one reply in Comment.replies, with author, target user and int flags.
 */
package com.garbenia.app.bean;

public class Reply{

    public int id;
    public int user_id;
    public String content;
    public int note_id;
    public int checking;
    public int target_user_id;
    public int is_reply;
    public String created_at;
    public String updated_at;
    public User user;
    public User target_user;
}
