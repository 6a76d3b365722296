/*
 * Public-field teacher record with counts, follow flag and tags; tags use the nested TagsBean,
 * which holds only id and name, not the Tag bean.
 */
package com.garbenia.app.bean;

import java.util.List;

public class Teacher {

    public int id;
    public int user_id;
    public String profile;
    public int note_num;
    public String avatar;
    public int fans_num;
    public String location;
    public String name;
    public String institution;
    public int is_follow;
    public List<TagsBean> tags;

    public static class TagsBean {

        public int id;
        public String name;
    }
}
