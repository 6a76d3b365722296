/*
 * Holds five strings (key, policy, signature, endpoint and aliyun_access_key) with getters and
 * setters, and moves them across a Parcel. writeToParcel and the Parcel constructor must list the
 * fields in the same order, since Parcel strings carry no names and a mismatch silently swaps
 * values.
 */
package com.garbenia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OSSInfoJson implements Parcelable {
    private String key;
    private String policy;
    private String signature;
    private String endpoint;
    private String aliyun_access_key;

    /**
     * The only constructor takes a Parcel, so code outside the package and subclasses builds
     * instances through CREATOR, not with new.
     */
    protected OSSInfoJson(Parcel in) {
        key = in.readString();
        policy = in.readString();
        signature = in.readString();
        endpoint = in.readString();
        aliyun_access_key = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances.
     */
    public static final Creator<OSSInfoJson> CREATOR = new Creator<OSSInfoJson>() {
        @Override
        public OSSInfoJson createFromParcel(Parcel in) {
            return new OSSInfoJson(in);
        }

        @Override
        public OSSInfoJson[] newArray(int size) {
            return new OSSInfoJson[size];
        }
    };

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAliyun_access_key() {
        return aliyun_access_key;
    }

    public void setAliyun_access_key(String aliyun_access_key) {
        this.aliyun_access_key = aliyun_access_key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(policy);
        dest.writeString(signature);
        dest.writeString(endpoint);
        dest.writeString(aliyun_access_key);
    }
}
