/*
 * Carries one CategoryInfo inside a com.pellara BaseResult, where children is a single nested node
 * rather than a list and list holds further nodes. Parcelling recurses through both: children via
 * writeParcelable and readParcelable, and list via a typed list with CREATOR.
 */
package com.garbenia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellara.model.BaseResult;

import java.util.ArrayList;

public class CategorysInfoJson extends BaseResult {

    public CategoryInfo data;

    public static class CategoryInfo implements Parcelable{
        public long id;
        public long parent_id;
        public String name;
        public String created_at;
        public String updated_at;
        /**
         * Holds one node, not a list, so nesting through children forms a single chain.
         */
        public CategoryInfo children;
        public ArrayList<CategoryInfo> list;

        public CategoryInfo() {
        }

        protected CategoryInfo(Parcel in) {
            id = in.readLong();
            parent_id = in.readLong();
            name = in.readString();
            created_at = in.readString();
            updated_at = in.readString();
            // Must stay in step with writeToParcel. readParcelable with this class loader finds
            // CREATOR from the class name that writeParcelable stored, and a null children comes
            // back null.
            children= in.readParcelable(CategoryInfo.class.getClassLoader());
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
            dest.writeParcelable(children,flags);
            dest.writeTypedList(list);
        }
    }
}
