/*
 * Holds string keys for note, favorite, user, follow, fans, head and tab values. Each key's text
 * equals its property name, and since each is var, reassigning one changes it for every reader.
 */
package com.garbenia.app.config

object AppConstant {

    // 笔记id
    var BUNDLE_NOTE_ID = "BUNDLE_NOTE_ID"
    //入口类型
    var BUNDLE_FOLLOW_TYPE = "BUNDLE_FOLLOW_TYPE"
    //入口类型
    var BUNDLE_FANS_TYPE = "BUNDLE_FANS_TYPE"
    //收藏id
    var BUNDLE_FAVORITE_ID = "BUNDLE_FAVORITE_ID"

    //收藏目录
    var BUNDLE_FAVORITE_DIR = "BUNDLE_FAVORITE_DIR"
    //用户id
    var BUNDLE_USER_ID = "BUNDLE_USER_ID"

    //是否显示自己的头像
    var BUNDLE_IS_SHOW_SELF_HEAD = "BUNDLE_IS_SHOW_SELF_HEAD"
    //头像url
    var BUNDLE_HEAD_URL = "BUNDLE_HEAD_URL"
    //是否显示tab
    var BUNDLE_IS_TAB = "BUNDLE_IS_TAB"
}
