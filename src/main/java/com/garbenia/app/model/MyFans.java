/*
 * Holds one user record as read from JSON, with private fields behind plain getters and setters
 * and a nested InstitutionBean for the related institution object. Counts and flags are ints, so a
 * missing key leaves them at 0 rather than null. Strings, the roles list and the institution stay
 * null when absent. Getters return the stored references directly and setters store them as given,
 * so a caller holding a returned list shares it with this object.
 */
package com.garbenia.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyFans {

    /**
     * The id is an int here, while CourseInfo and MyDraft use long ids.
     */
    private int id;
    private String name;
    private String avatar;
    /**
     * Timestamps are kept as the raw JSON strings; nothing here parses them.
     */
    private String created_at;
    private String updated_at;
    private String location;
    private String sex;
    /**
     * Stored as the raw JSON int, not mapped to a boolean.
     */
    private int is_authentication;
    /**
     * Counts default to 0 when the key is missing, which cannot be told apart from a real 0.
     */
    private int fans_num;
    private int follow_num;
    private String display_name;
    private String list_thumbnail;
    private String detail_thumbnail;
    private int is_follow;
    private int note_num;
    /**
     * A nested object; the outer and inner classes keep separate copies of shared keys such as
     * fans_num and is_follow.
     */
    private InstitutionBean institution;
    /**
     * Gson fills a List<String> from a JSON string array; an absent key leaves it null.
     */
    private List<String> roles;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getIs_authentication() {
        return is_authentication;
    }

    public void setIs_authentication(int is_authentication) {
        this.is_authentication = is_authentication;
    }

    public int getFans_num() {
        return fans_num;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(int follow_num) {
        this.follow_num = follow_num;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getList_thumbnail() {
        return list_thumbnail;
    }

    public void setList_thumbnail(String list_thumbnail) {
        this.list_thumbnail = list_thumbnail;
    }

    public String getDetail_thumbnail() {
        return detail_thumbnail;
    }

    public void setDetail_thumbnail(String detail_thumbnail) {
        this.detail_thumbnail = detail_thumbnail;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getNote_num() {
        return note_num;
    }

    public void setNote_num(int note_num) {
        this.note_num = note_num;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getRoles() {
        return roles;
    }

    /**
     * Stores the list reference itself, so later changes by the caller show through getRoles.
     */
    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public InstitutionBean getInstitution() {
        return institution;
    }

    /**
     * Stores the reference as given; passing null clears the institution.
     */
    public void setInstitution(InstitutionBean institution) {
        this.institution = institution;
    }

    /**
     * Fields whose JSON key also appears in MyFans end in X in Java, and SerializedName binds each
     * one to the plain key. Renaming such a Java field therefore does not change which JSON key
     * fills it, while the un-annotated fields here are bound by their field names.
     */
    public static class InstitutionBean {
        /**
         * The JSON key "id" fills idX; getIdX and setIdX are its accessors.
         */
        @SerializedName("id")
        private int idX;
        private int user_id;
        @SerializedName("name")
        private String nameX;
        private String tel;
        private String profile;
        @SerializedName("avatar")
        private String avatarX;
        private String address;
        @SerializedName("fans_num")
        private int fans_numX;
        private int praise_num;
        /**
         * checking is an int here, while CourseInfo and MyDraft hold a boolean of the same name.
         */
        private int checking;
        /**
         * Typed Object, so Gson stores whatever JSON arrives: null, a String, a Double for a
         * number, a List for an array or a map for an object.
         */
        private Object error_message;
        @SerializedName("created_at")
        private String created_atX;
        @SerializedName("updated_at")
        private String updated_atX;
        @SerializedName("list_thumbnail")
        private String list_thumbnailX;
        @SerializedName("detail_thumbnail")
        private String detail_thumbnailX;
        /**
         * is_followX takes the JSON key "is_follow", the same key that MyFans.is_follow reads at
         * the outer level.
         */
        @SerializedName("is_follow")
        private int is_followX;
        /**
         * is_praise and praise_num appear only here and are bound by their field names.
         */
        private int is_praise;
        @SerializedName("note_num")
        private int note_numX;

        public int getIdX() {
            return idX;
        }

        public void setIdX(int idX) {
            this.idX = idX;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getNameX() {
            return nameX;
        }

        public void setNameX(String nameX) {
            this.nameX = nameX;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getProfile() {
            return profile;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public String getAvatarX() {
            return avatarX;
        }

        public void setAvatarX(String avatarX) {
            this.avatarX = avatarX;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getFans_numX() {
            return fans_numX;
        }

        public void setFans_numX(int fans_numX) {
            this.fans_numX = fans_numX;
        }

        public int getPraise_num() {
            return praise_num;
        }

        public void setPraise_num(int praise_num) {
            this.praise_num = praise_num;
        }

        public int getChecking() {
            return checking;
        }

        public void setChecking(int checking) {
            this.checking = checking;
        }

        /**
         * Callers must check the runtime type before casting the returned value.
         */
        public Object getError_message() {
            return error_message;
        }

        public void setError_message(Object error_message) {
            this.error_message = error_message;
        }

        public String getCreated_atX() {
            return created_atX;
        }

        public void setCreated_atX(String created_atX) {
            this.created_atX = created_atX;
        }

        public String getUpdated_atX() {
            return updated_atX;
        }

        public void setUpdated_atX(String updated_atX) {
            this.updated_atX = updated_atX;
        }

        public String getList_thumbnailX() {
            return list_thumbnailX;
        }

        public void setList_thumbnailX(String list_thumbnailX) {
            this.list_thumbnailX = list_thumbnailX;
        }

        public String getDetail_thumbnailX() {
            return detail_thumbnailX;
        }

        public void setDetail_thumbnailX(String detail_thumbnailX) {
            this.detail_thumbnailX = detail_thumbnailX;
        }

        public int getIs_followX() {
            return is_followX;
        }

        public void setIs_followX(int is_followX) {
            this.is_followX = is_followX;
        }

        public int getIs_praise() {
            return is_praise;
        }

        public void setIs_praise(int is_praise) {
            this.is_praise = is_praise;
        }

        public int getNote_numX() {
            return note_numX;
        }

        public void setNote_numX(int note_numX) {
            this.note_numX = note_numX;
        }
    }
}
