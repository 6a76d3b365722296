/*
 * Public-field record of an institution's profile, counts, coordinates, distance, follow flag,
 * roles and tags.
 */
package com.garbenia.app.bean;

import java.util.List;

public class InstitutionsBean {

    /**
     * id and user_id start at -1 rather than 0 when not filled; LocationPeopleBean.getId returns
     * user_id.
     */
    public int id = -1;
    public int user_id = -1;
    public String name;
    public int note_num;
    public String location;
    public String sex;
    public String list_thumbnail;
    public String detail_thumbnail;
    public String avatar;
    public int fans_num;
    public int follow_num;
    public int draft_num;
    public String latitude;
    public String longitude;
    public String distance;
    public int is_follow;
    public int is_authentication;
    public List<String> roles;
    public List<Tag> tags;
}
