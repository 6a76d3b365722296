/*
 * Holds list-paging values: item counts, current and last page, page size, and first-page and
 * more-pages flags.
 */
package com.garbenia.app.model

data class InstitutionTeacherPageMsg(
    var count: Int? = 0,
    var current_page: Int? = 0,
    var has_more_pages: Boolean? = true,
    var last_page: Int? = 0,
    var on_first_page: Boolean? = true,
    var per_page: Int? = 0,
    var total: Int? = 0
)
