/*
 * Public-field record of a key, policy, signature, endpoint and access key.
 */
package com.garbenia.app.bean;

public class OSS {

    public String key;
    public String policy;
    public String signature;
    public String endpoint;
    public String aliyun_access_key;
}
