/*
 * Holds one teacher record with profile text, counters, numeric flags and timestamps, and every
 * field except tags is nullable with a default.
 */
package com.garbenia.app.model

import java.util.ArrayList

data class InstitutionTeacherMsg(
    var id:Int?=0,
    var user_id:Int?=0,
    var name:String?="",
    var institution:String?="",
    var institution_name:String?="",
    var profile:String?="",
    var avatar:String?="",
    var checking:Int?=0,
    var error_message:String?="",
    var note_num:Int?=0,
    var fans_num:Int?=0,
    var location:String?="",
    var is_follow:Int?=0,
    var is_invited:Int?=0,
    var list_thumbnail:String?="",
    var detail_thumbnail:String?="",
    var is_top:Int?=0,
    var created_at:String?="",
    var updated_at:String?="",
    var tags:ArrayList<TeacherTags> = arrayListOf()
)
