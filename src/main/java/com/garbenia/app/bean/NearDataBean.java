/*
 * Holds two lists, users and institutions, with plain getters and setters; LocationPeopleBean
 * wraps single entries from either list. UsersBean carries one user's profile, counts,
 * coordinates, distance, follow flag, roles and tags.
 */
package com.garbenia.app.bean;

import java.util.List;

public class NearDataBean {




    public List<UsersBean> users;

    public List<InstitutionsBean> institutions;

    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    public List<InstitutionsBean> getInstitutions() {
        return institutions;
    }

    public void setInstitutions(List<InstitutionsBean> institutions) {
        this.institutions = institutions;
    }


    public static class UsersBean {

        public int id;
        public String name;
        public String email;
        public String phone;
        public String profile;
        public String sex;
        public int is_authentication;
        public String avatar;
        public String display_name;
        public String list_thumbnail;
        public String detail_thumbnail;
        public String location;
        public String created_at;
        public String updated_at;
        public int follow_num;
        public int draft_num;
        public int fans_num;
        public int note_num;
        public String latitude;
        public String longitude;
        /**
         * distance is a string; LocationPeopleBean substitutes a placeholder when it is null or
         * empty.
         */
        public String distance;
        public int is_follow;
        public List<String> roles;
        public List<Tag> tags;

        /**
         * Returns display_name when it is non-null and non-empty, otherwise name, which may be
         * null. Example: display_name "" and name "x" gives "x".
         */
        public String getName() {
            if (display_name != null && display_name.length() > 0) {
                return display_name;
            }
            return name;
        }
    }
}
