/*
 * Public-field record of a note with its author, categories, tags, media list, cover, audio and
 * thumbnail variants.
 */
package com.garbenia.app.bean;

import com.garbenia.app.model.MediaInfoJson;

import java.util.List;

/**
 * Inside Note, Tag resolves to the nested Note.Tag, not com.garbenia.app.bean.Tag. So tags holds
 * only id and name.
 */
public class Note {


    /**
     * checking here is a boolean, while Comment and Reply store checking as an int.
     */
    public boolean checking;
    public long id;
    public String content;
    public String created_at;
    public String updated_at;
    public String cover;
    public String type;
    public int user_id;
    public User user;
    public String location;
    public List<Category> categories;
    public List<Tag> tags;
    public int favorite_num;
    public boolean published;
    public String audio;
    /**
     * media uses MediaInfoJson.MediaInfo, not the Media bean.
     */
    public List<MediaInfoJson.MediaInfo> media;
    /**
     * The wifi_ thumbnails carry their own width and height, separate from the list_thumbnail pair
     * below.
     */
    public int wifi_list_thumbnail_width;
    public int wifi_list_thumbnail_height;
    public String wifi_list_thumbnail;
    public String wifi_detail_thumbnail;
    public int list_thumbnail_width;
    public int list_thumbnail_height;
    public String list_thumbnail;
    public String detail_thumbnail;
    public int is_favorite;
    public boolean is_excellent;
    public String description;

    public static class Tag {

        public int id;
        public String name;
    }

    public static class Category {

        public int id;
        public int parent_id;
        public String name;
        public String created_at;
        public String updated_at;
    }
}
