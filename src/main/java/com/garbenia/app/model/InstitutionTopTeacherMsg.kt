/*
 * Holds user, institution and teacher ids, an is_top value, a non-null status, and created/updated
 * strings.
 */
package com.garbenia.app.model

data class InstitutionTopTeacherMsg(
    var id: Int? = 0,
    var user_id: Int? = 0,
    var institution_id: Int? = 0,
    var teacher_id: Int? = 0,
    var is_top: Int? = 0,
    var status: Int = 0,
    var created_at: String? = "",
    var updated_at: String? = ""
)
