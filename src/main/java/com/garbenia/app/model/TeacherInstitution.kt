/*
 * Mutable record of five Int and two String fields, all nullable, defaulting to 0 or empty.
 */
package com.garbenia.app.model

data class TeacherInstitution(
        var id: Int? = 0,
        var institution_id: Int? = 0,
        var teacher_id: Int? = 0,
        var is_top: Int? = 0,
        var status: Int? = 0,
        var created_at: String? = "",
        var updated_at: String? = ""
)
