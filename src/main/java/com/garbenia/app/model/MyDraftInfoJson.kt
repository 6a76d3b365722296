/*
 * Holds a paged list of records as immutable data classes. The top-level result pairs a list of
 * Data entries with one Paginator, and each Data entry nests a User. No class adds logic beyond
 * the equality, copy and toString members Kotlin generates for data classes.
 */
package com.garbenia.app.model

import com.pellara.model.BaseResult

/**
 * Extends BaseResult, so it carries whatever that base class declares alongside data and
 * paginator.
 */
data class MyDraftInfoJson(
    val data: List<Data>,
    val paginator: Paginator
): BaseResult() {
    /**
     * Flags are mixed here: checking and is_excellent are Booleans, while transcoding is kept as
     * an Int.
     */
    data class Data(
        val audio: String,
        val checking: Boolean,
        val created_at: String,
        val description: String,
        val detail_thumbnail: String,
        val favorite_num: Int,
        val id: Long,
        val is_excellent: Boolean,
        val list_thumbnail: String,
        val list_thumbnail_height: Int,
        val list_thumbnail_width: Int,
        val location: String,
        val praise_num: Int,
        val transcoding: Int,
        val type: String,
        val updated_at: String,
        val user: User,
        val user_id: Int,
        val wifi_detail_thumbnail: String,
        val wifi_list_thumbnail: String,
        val wifi_list_thumbnail_height: Int,
        val wifi_list_thumbnail_width: Int
    ) {
        /**
         * Here is_authentication and is_follow are Ints rather than Booleans, and fans is
         * List<Any>, so its elements have no typed shape.
         */
        data class User(
            val avatar: String,
            val created_at: String,
            val detail_thumbnail: String,
            val display_name: String,
            val fans: List<Any>,
            val fans_num: Int,
            val follow_num: Int,
            val id: Int,
            val is_authentication: Int,
            val is_follow: Int,
            val list_thumbnail: String,
            val location: String,
            val name: String,
            val profile: String,
            val roles: List<String>,
            val sex: String,
            val updated_at: String
        )
    }

    /**
     * has_more_pages and on_first_page are stored as given and are never derived from current_page
     * or last_page.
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
