/*
 * Carries a list of CategoryInfo nodes inside a com.pellara BaseResult. Each node nests further
 * nodes through its children and list fields, and each is Parcelable, writing both lists
 * recursively with its own CREATOR.
 */
package com.garbenia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellara.model.BaseResult;

import java.util.ArrayList;

public class CategoryInfoJson extends BaseResult {

    public ArrayList<CategoryInfo> data;


    public static class CategoryInfo implements Parcelable{
        public long id;
        public long parent_id;
        /**
         * isSelect and isCanSelected are not parcelled, so an unparcelled copy comes back with
         * isSelect false and isCanSelected true, whatever the source held.
         */
        public boolean isSelect;
        public boolean isCanSelected=true;
        public String name;
        public String created_at;
        public String updated_at;
        public ArrayList<CategoryInfo> children;
        public ArrayList<CategoryInfo> list;

        public CategoryInfo() {
        }

        protected CategoryInfo(Parcel in) {
            id = in.readLong();
            parent_id = in.readLong();
            name = in.readString();
            created_at = in.readString();
            updated_at = in.readString();
            // Reads in the order writeToParcel writes. Each list is rebuilt with this class's
            // CREATOR, recursing through the nested nodes, and a null list written by
            // writeTypedList comes back null.
            children = in.createTypedArrayList(CREATOR);
            list = in.createTypedArrayList(CREATOR);
        }

        public static final Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
            @Override
            public CategoryInfo createFromParcel(Parcel in) {
                return new CategoryInfo(in);
            }

            @Override
            public CategoryInfo[] newArray(int size) {
                return new CategoryInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeLong(parent_id);
            dest.writeString(name);
            dest.writeString(created_at);
            dest.writeString(updated_at);
            dest.writeTypedList(children);
            dest.writeTypedList(list);
        }
    }
}
