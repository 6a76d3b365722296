/*
 * Response model for a list of FindFriends entries with optional paging details; data defaults to
 * an empty list and the paginator to null when absent.
 */
package com.garbenia.app.model

import com.pellara.model.BaseResult

data class FindFriendsInfoJson(

        var data: ArrayList<FindFriends> = arrayListOf(),
        val paginator: Paginator? = null

) : BaseResult()
{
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
