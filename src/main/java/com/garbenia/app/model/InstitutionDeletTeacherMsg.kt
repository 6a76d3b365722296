package com.garbenia.app.model

/**
 * Every parameter has a default, so a no-argument constructor exists, yet fields stay nullable.
 */
data class InstitutionDeletTeacherMsg(
    var id: Int? = 0,//id
    var user_id: Int? = 0,//user_id
    var teacher_id: Int? = 0,//teacher_id
    var is_top: Int? = 0,//is_top
    var status: Int? = 0,//status
    var created_at: String? = "",//created_at
    var updated_at: String? = ""//updated_at
)
