/*
 * Rebuilds the saved user profile from JSON stored under the "userinfo" preference key, using
 * Gson.
 */
package com.garbenia.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garbenia.app.bean.Profile;
import com.landetix.utils.SharedPreferencesUtil;

public class UserUtil {


    public static Profile getUser(Context context){
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context);
        String userJson = spUtil.getSP("userinfo", null);
        // 用户不存在，返回null
        if (TextUtils.isEmpty(userJson)) {
            // Callers must handle null when no profile has been stored.
            return null;
        }
        Gson gson = new Gson();
        Profile user =gson.fromJson(userJson, Profile.class);
        return user;
    }
}
