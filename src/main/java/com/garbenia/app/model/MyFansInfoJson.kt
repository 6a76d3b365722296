/*
 * Carries a MyFans list and optional paging data, extending BaseResult.
 */
package com.garbenia.app.model

import com.pellara.model.BaseResult
import java.util.ArrayList

data class MyFansInfoJson(
    var data: ArrayList<MyFans> = ArrayList(),
    val paginator: Paginator? = null
) : BaseResult() {
    /**
     * All paging fields are non-null and have no defaults, so each must be supplied.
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
