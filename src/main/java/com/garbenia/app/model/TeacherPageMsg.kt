/*
 * Holds nullable page counters and flags, defaulting to zero, or true for flags.
 */
package com.garbenia.app.model

data class TeacherPageMsg(
    var count: Int? = 0,
    var current_page: Int? = 0,
    var has_more_pages: Boolean? = true,
    var last_page: Int? = 0,
    var on_first_page: Boolean? = true,
    var per_page: Int? = 0,
    var total: Int? = 0
)
