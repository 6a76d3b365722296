/*
 * Pairs a mutable list of MyFollow entries with optional paging data, on top of BaseResult.
 */
package com.garbenia.app.model

import com.pellara.model.BaseResult

data class MyFollowInfoJson(
        var data: ArrayList<MyFollow> = ArrayList(),
        val paginator: Paginator? = null
): BaseResult() {

    /**
     * Every paging field is required and non-null; none has a default.
     */
    data class Paginator(
            val count: Int,
            val current_page: Int,
            val has_more_pages: Boolean,
            val last_page: Int,
            val on_first_page: Boolean,
            val per_page: Int,
            val total: Int
    )
}
