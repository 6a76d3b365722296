/*
 * Builds the plain text of a request signature from a JSON object, and separately hashes text.
 * Keys are sorted in natural String order, so uppercase sorts before lowercase. Keys with null or
 * empty values are skipped, as is the sign key, and the rest are joined as key=value pairs
 * separated by &.
 */
package com.garbenia.app.utils;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

import sun.misc.BASE64Encoder;

public class SignUtil {
    private final static String SIGN = "sign";

    public static String generateSignPlain(String json) {


        JSONObject jsonObject = JSONObject.parseObject(json);
        ArrayList<String> keyList = new ArrayList<String>(jsonObject.keySet());
        Collections.sort(keyList);

        StringBuilder signBuilder = new StringBuilder();
        boolean firstItem = true;
        for (String key : keyList) {
            String value = jsonObject.getString(key);
            // {"b":"2","a":"1","c":"","sign":"x"} gives a=1&b=2.
            if (value == null || value.length() <= 0 || isIgnoreKey(key)) {
                continue;
            }

            if (firstItem) {
                signBuilder.append(key);
                signBuilder.append("=");
                signBuilder.append(value);
                firstItem = false;
            } else {
                signBuilder.append("&");
                signBuilder.append(key);
                signBuilder.append("=");
                signBuilder.append(value);
            }
        }
        return signBuilder.toString();
    }

    /**
     * 判断是否是忽略的关健词
     *
     * @param key
     * @return
     */
    private static boolean isIgnoreKey(String key) {
        return SIGN.equals(key);
    }

    public static String md5(String plain) throws Exception {
        MessageDigest md5Instance = MessageDigest.getInstance("MD5");
        // The 16-byte MD5 digest of the UTF-8 bytes is returned as 24 characters of Base64 text,
        // not hex.
        byte[] hashContent = md5Instance.digest((plain).getBytes("UTF-8"));
        BASE64Encoder encoder = new BASE64Encoder();
        String postSign = encoder.encode(hashContent);
        return postSign;
    }
}
