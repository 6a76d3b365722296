/*
 * Carries a list of AnnotaionsInfo entries inside a com.pellara BaseResult. Each entry holds text,
 * size, color, a start and end time and a nested PositionBean. Both nested classes are Parcelable
 * and write and read their fields in one fixed order, and AnnotaionsInfo hands its position field
 * to PositionBean's own parcel code.
 */
package com.garbenia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellara.model.BaseResult;

import java.util.ArrayList;

public class AnnotaionsInfoJson extends BaseResult{

    public  ArrayList<AnnotaionsInfo>  data;

    /**
     * Each entry can be built empty and filled field by field, or rebuilt from a Parcel through
     * CREATOR.
     */
    public static class AnnotaionsInfo implements Parcelable{
        public int baseWidth;
        public int baseHeight;
        public String uncodId;
        public String text;
        public int width;
        public int height;
        public float textSize;
        public int textColor;
        public long startTime;
        public long endTime;
        public PositionBean position;

        public AnnotaionsInfo() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: two ints, two strings, two ints, a
         * float, an int, two longs, then the position. Adding or moving a field in one method but
         * not the other shifts every later read.
         */
        public AnnotaionsInfo(Parcel in) {
            baseWidth=in.readInt();
            baseHeight=in.readInt();
            uncodId=in.readString();
            text=in.readString();
            width=in.readInt();
            height=in.readInt();
            textSize=in.readFloat();
            textColor=in.readInt();
            startTime=in.readLong();
            endTime=in.readLong();
            // Uses PositionBean's class loader so the nested CREATOR can be found; a null position
            // written by writeParcelable comes back as null.
            position=in.readParcelable(PositionBean.class.getClassLoader());
        }

        public static final Creator<AnnotaionsInfo> CREATOR = new Creator<AnnotaionsInfo>() {
            @Override
            public AnnotaionsInfo createFromParcel(Parcel in) {
                return new AnnotaionsInfo(in);
            }

            @Override
            public AnnotaionsInfo[] newArray(int size) {
                return new AnnotaionsInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(baseWidth);
            dest.writeInt(baseHeight);
            dest.writeString(uncodId);
            dest.writeString(text);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeFloat(textSize);
            dest.writeInt(textColor);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            // Writes the PositionBean's class name before its fields, which readParcelable needs
            // in order to pick its CREATOR.
            dest.writeParcelable(position,flags);
        }

        public static class PositionBean implements Parcelable{
            public int x;
            public int y;

            public PositionBean() {
            }

            /**
             * Reads x then y, matching writeToParcel.
             */
            protected PositionBean(Parcel in) {
                x=in.readInt();
                y=in.readInt();
            }

            public static final Creator<PositionBean> CREATOR = new Creator<PositionBean>() {
                @Override
                public PositionBean createFromParcel(Parcel in) {
                    return new PositionBean(in);
                }

                @Override
                public PositionBean[] newArray(int size) {
                    return new PositionBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(x);
                dest.writeInt(y);
            }
        }
    }
}
