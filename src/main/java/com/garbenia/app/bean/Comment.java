/*
 * Public-field record of a comment on a note, with author, target user and a nested Reply list.
 */
package com.garbenia.app.bean;

import java.util.List;

public class Comment{

    public int id;
    public int user_id;
    public int target_user_id;
    public String content;
    public int note_id;
    public String created_at;
    public String updated_at;
    public int replies_num;
    /**
     * reply_page starts at 1, not 0.
     */
    public int reply_page = 1;
    public User user;
    public User target_user;
    public List<Reply> replies;
    public int checking;

    public int is_reply;
}
