/*
 * A page of notes plus a more-pages flag; the defaults allow an empty instance.
 */
package com.garbenia.app.model

data class CourseWareInfo(
        val has_more_pages: Boolean = false,
        val notes: ArrayList<CourseInfo>? = null
)
