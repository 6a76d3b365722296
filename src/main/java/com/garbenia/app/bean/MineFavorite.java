package com.garbenia.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A favourite folder: is_visible is 1 when others may see it; notes holds the first notes for
 * their thumbnails.
 */
public class MineFavorite implements Serializable {
    public int id;
    public String name;
    public String description;
    public String cover;
    public int note_num;
    public int is_visible;
    public UserBean user;
    public List<NotesBean> notes;

    public static class UserBean implements Serializable {
        public String name;
        public String avatar;
    }

    public static class NotesBean implements Serializable {
        public String list_thumbnail;
    }
}
