/*
 * Holds an id, name, timestamps and a non-null default Pivot.
 */
package com.garbenia.app.model

data class TeacherTags(
    var id: Int? = 0,
    var name: String? = "",
    var created_at: String? = "",
    var updated_at: String? = "",
    var pivot: Pivot = Pivot()
)
