/*
 * Public-field user record whose raw name is private and read through getName.
 */
package com.garbenia.app.bean;

import java.util.List;

public class User {

    public int id;
    private String name;
    public String email;
    public String phone;
    public String profile;
    public String sex;
    public String avatar;
    public Object email_verified_at;
    public String display_name;
    public String list_thumbnail;
    public String detail_thumbnail;
    public String location;
    public String created_at;
    public String updated_at;

    public List<String> roles;

    /**
     * Prefers display_name when it is non-null and non-empty, else the raw name, which may be
     * null; a name set through setName stays hidden while display_name is non-empty.
     */
    public String getName() {
        if (display_name != null && display_name.length() > 0) {
            return display_name;
        }
        return name;
    }

    public void setName(String name) {

        this.name = name;
    }
}
