package com.garbenia.app.model

/**
 * One entry of a follow list, in the shape of a fan entry: an institution shows the numbers of
 * its institution instead of its own.
 */
data class MyFollow(
        val id: Int = 0,
        val name: String? = null,
        val avatar: String? = null,
        val location: String? = null,
        val note_num: Int = 0,
        val fans_num: Int = 0,
        var is_follow: Int = 0,
        val roles: List<String>? = null,
        val institution: MyFans.InstitutionBean? = null
)
