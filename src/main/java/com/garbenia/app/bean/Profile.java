/*
 * Serializable user profile with tokens, counters, tags, roles and optional institution and
 * teacher details, plus nested types for those details. Institution keeps private fields behind
 * getters and setters and uses @SerializedName to map the keys id, name, profile and avatar onto
 * X-suffixed fields. Qualification and Institutions can also travel in a Parcel, writing and
 * reading their fields in one fixed order, and compare equal by id alone. Teacher groups
 * qualifications and the institutions a teacher belongs to and can be shallow-copied through
 * clone.
 */
package com.garbenia.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garbenia.app.model.InstitutionApplyMsg;
import com.garbenia.app.model.InstitutionApplyQualficationMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializing a Profile writes its nested objects too; Tag and Profile.Teacher both implement
 * Serializable.
 */
public class Profile implements Serializable {

    public String name;
    public String display_name;
    public String avatar;
    public int is_authentication;
    public int follow_num;
    public int fans_num;
    public int note_num;
    public int draft_num;
    public int is_collect;//是否收藏
    public int is_follow;//是否关注
    public String list_thumbnail;
    public String detail_thumbnail;
    public String location;
    /**
     * Both tokens are plain fields, so anything that serializes a Profile also writes them.
     */
    public String access_token; //令牌
    public String refresh_token; //刷新令牌
    public List<Tag> tags;
    public List<String> roles;
    public String sex;
    public String profile;
    public int id;

    /**
     * This field is InstitutionApplyMsg, not the nested Institution class declared below.
     */
    public InstitutionApplyMsg institution;
    /**
     * Resolves to the nested Profile.Teacher, not com.garbenia.app.bean.Teacher.
     */
    public Teacher teacher;


    public static class Institution {

        private int fans_num;
        private int praise_num;
        private int is_follow;
        @SerializedName("id")
        private int idX;
        private int user_id;
        @SerializedName("name")
        private String nameX;
        private String tel;
        @SerializedName("profile")
        private String profileX;
        @SerializedName("avatar")
        private String avatarX;
        private String address;
        private int checking;

        /**
         * qualifications uses InstitutionApplyQualficationMsg, while service reuses
         * Profile.Qualification.
         */
        private ArrayList<InstitutionApplyQualficationMsg> qualifications;

        private List<Qualification> service;

        /**
         * The getters and setters only read and write the private fields; they add no checks.
         */
        public ArrayList<InstitutionApplyQualficationMsg> getQualifications() {
            return qualifications;
        }

        public void setQualifications(ArrayList<InstitutionApplyQualficationMsg> qualifications) {
            this.qualifications = qualifications;
        }

        public int getFans_num() {
            return fans_num;
        }

        public void setFans_num(int fans_num) {
            this.fans_num = fans_num;
        }

        public int getPraise_num() {
            return praise_num;
        }

        public void setPraise_num(int praise_num) {
            this.praise_num = praise_num;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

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

        public String getProfileX() {
            return profileX;
        }

        public void setProfileX(String profileX) {
            this.profileX = profileX;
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

        public int getChecking() {
            return checking;
        }

        public void setChecking(int checking) {
            this.checking = checking;
        }

        public List<Qualification> getService() {
            return service;
        }

        public void setService(List<Qualification> service) {
            this.service = service;
        }
    }

    /**
     * The Parcel constructor is protected, so outside code gets parcelled instances through
     * CREATOR.
     */
    public static class Qualification implements Serializable,Parcelable{

        public int id;
        public int user_id;
        public String name;
        public String path;
        public int teacher_id;
        public int size;
        public int type;
        public String created_at;
        public String updated_at;

        /**
         * Equality uses id alone; the argument must be a non-null Qualification, or the cast or
         * field access throws. Two entries with id 5 are equal even if their names differ, which
         * affects List.contains and remove.
         */
        @Override
        public boolean equals(Object obj) {
            return this.id == ((Qualification) obj).id;
        }

        /**
         * Reads in exactly the order writeToParcel writes: type comes last, after the timestamps,
         * not in declaration order. Changing one side alone shifts every later value.
         */
        protected Qualification(Parcel in) {
            id = in.readInt();
            user_id = in.readInt();
            name = in.readString();
            path = in.readString();
            teacher_id = in.readInt();
            size = in.readInt();
            created_at = in.readString();
            updated_at = in.readString();
            type = in.readInt();
        }

        @Override
        public int describeContents() {
            // 0 means no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(user_id);
            dest.writeString(name);
            dest.writeString(path);
            dest.writeInt(teacher_id);
            dest.writeInt(size);
            dest.writeString(created_at);
            dest.writeString(updated_at);
            dest.writeInt(type);
        }

        /**
         * The framework uses CREATOR to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<Qualification> CREATOR = new Creator<Qualification>() {
            @Override
            public Qualification createFromParcel(Parcel in) {
                return new Qualification(in);
            }

            @Override
            public Qualification[] newArray(int size) {
                return new Qualification[size];
            }
        };
    }


    /**
     * Same Parcelable pattern as Qualification; here the order is id, name, avatar, user_id,
     * institution_id, teacher_id, is_top, status, created_at, updated_at.
     */
    public static class Institutions implements Serializable,Parcelable{

        public int id;
        public String name;
        public String avatar;
        public int user_id;
        public int institution_id;
        public int teacher_id;
        public int is_top;
        public int status;
        public String created_at;
        public String updated_at;

        protected Institutions(Parcel in) {
            id = in.readInt();
            name = in.readString();
            avatar = in.readString();
            user_id = in.readInt();
            institution_id = in.readInt();
            teacher_id = in.readInt();
            is_top = in.readInt();
            status = in.readInt();
            created_at = in.readString();
            updated_at = in.readString();
        }

        /**
         * Same id-only equality and non-null, same-type requirement as Qualification.equals.
         */
        @Override
        public boolean equals(Object obj) {
            return this.id == ((Institutions) obj).id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(avatar);
            dest.writeInt(user_id);
            dest.writeInt(institution_id);
            dest.writeInt(teacher_id);
            dest.writeInt(is_top);
            dest.writeInt(status);
            dest.writeString(created_at);
            dest.writeString(updated_at);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Institutions> CREATOR = new Creator<Institutions>() {
            @Override
            public Institutions createFromParcel(Parcel in) {
                return new Institutions(in);
            }

            @Override
            public Institutions[] newArray(int size) {
                return new Institutions[size];
            }
        };
    }


    public static class Teacher implements Serializable, Cloneable {

        public int id;
        public int user_id;
        public String profile;
        public String avatar;
        public String list_thumbnail;
        public String detail_thumbnail;
        public int checking;
        public int certificate_checking;
        public String error_message;
        public String created_at;
        public String updated_at;
        public String name;
        public String institution;

        public List<Qualification> qualifications;
        //老师角色包含的机构
        public List<Institutions> institutions;

        /**
         * Object.clone makes a shallow copy, so a clone shares the qualifications and institutions
         * lists with the original; changing a list through one shows in the other.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
