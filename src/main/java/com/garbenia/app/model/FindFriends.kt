package com.garbenia.app.model

/**
 * A recommended user; is_follow is 1 while the caller follows them, and the last of roles decides
 * whether it is an institution.
 */
data class FindFriends(
        val id: Int = 0,
        val name: String? = null,
        val avatar: String? = null,
        val location: String? = null,
        val note_num: Int = 0,
        val fans_num: Int = 0,
        var is_follow: Int = 0,
        val roles: List<String>? = null
)
