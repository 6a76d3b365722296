/*
 * Holds one teacher entry, with nullable scalar fields that default to zero or empty strings, and
 * tag and institution lists that start empty.
 */
package com.garbenia.app.model

import java.util.ArrayList

/**
 * All properties are mutable vars, so equality and hash codes follow their current values.
 */
data class MoreTeachersMsg(
    var id: Int? = 0,
    var user_id: Int? = 0,
    var name: String? = "",
    var institution: String? = "",
    var profile: String? = "",
    var avatar: String? = "",
    var checking: Int? = 0,
    var error_message: String? = "",
    var note_num: Int? = 0,
    var fans_num: Int? = 0,
    var location: String? = "",
    var is_follow: Int? = 0,
    var is_invited: Int? = 0,
    var list_thumbnail: String? = "",//老师的列表缩略图
    var detail_thumbnail: String? = "",//老师的详情大图
    var is_top: Int? = 0,//此老师是否置顶
    var created_at: String? = "",
    var updated_at: String? = "",
    var tags: ArrayList<TeacherTags> = ArrayList(),
    var institutions: ArrayList<TeacherInstitution> = ArrayList()
)
