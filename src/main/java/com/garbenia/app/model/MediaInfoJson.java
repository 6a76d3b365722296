package com.garbenia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MediaInfoJson {

    /**
     * One medium of a note (image, video or audio) as the server stores it. An id of 0 marks a
     * local file not yet uploaded, -1 the editor's add tile.
     */
    public static class MediaInfo implements Parcelable {
        private long id;
        private String name;
        private String path;
        private String type;
        private int size;
        private long duration;
        private float ratio;
        private ArrayList<AnnotaionsInfoJson.AnnotaionsInfo> annotations = new ArrayList<>();

        public MediaInfo() {
        }

        public MediaInfo(long id) {
            this.id = id;
        }

        /**
         * Reads in the order writeToParcel writes.
         */
        protected MediaInfo(Parcel in) {
            id = in.readLong();
            name = in.readString();
            path = in.readString();
            type = in.readString();
            size = in.readInt();
            duration = in.readLong();
            ratio = in.readFloat();
            annotations = in.createTypedArrayList(AnnotaionsInfoJson.AnnotaionsInfo.CREATOR);
        }

        public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
            @Override
            public MediaInfo createFromParcel(Parcel in) {
                return new MediaInfo(in);
            }

            @Override
            public MediaInfo[] newArray(int size) {
                return new MediaInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(path);
            dest.writeString(type);
            dest.writeInt(size);
            dest.writeLong(duration);
            dest.writeFloat(ratio);
            dest.writeTypedList(annotations);
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public ArrayList<AnnotaionsInfoJson.AnnotaionsInfo> getAnnotations() {
            return annotations;
        }

        public void setAnnotations(ArrayList<AnnotaionsInfoJson.AnnotaionsInfo> annotations) {
            this.annotations = annotations;
        }
    }
}
