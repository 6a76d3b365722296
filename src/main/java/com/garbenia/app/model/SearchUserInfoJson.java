package com.garbenia.app.model;

import com.garbenia.app.model.base.BaseResult;

import java.util.List;

/**
 * Users found by a search; has_more_pages stands beside data at the top level.
 */
public class SearchUserInfoJson extends BaseResult {
    private boolean has_more_pages;
    private List<DataBean> data;

    public boolean isHas_more_pages() {
        return has_more_pages;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String avatar;
        private int note_num;
        private int fans_num;
        private String location;
        private List<String> roles;
        private int is_follow;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getNote_num() {
            return note_num;
        }

        public int getFans_num() {
            return fans_num;
        }

        public String getLocation() {
            return location;
        }

        public List<String> getRoles() {
            return roles;
        }

        public int getIs_follow() {
            return is_follow;
        }
    }
}
