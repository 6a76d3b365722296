/*
 * Holds one user record, with fan and follow counts, on top of BaseResult.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

/**
 * Equality, hashCode and copy use only these constructor properties, nothing inherited from
 * BaseResult.
 */
data class FollowUserJson(
    val avatar: String,
    val created_at: String,
    val detail_thumbnail: String,
    val display_name: String,
    val fans_num: Int,
    val follow_num: Int,
    val id: Int,
    val is_authentication: Int,
    val list_thumbnail: String,
    val location: String,
    val name: String,
    val roles: List<String>,
    val sex: String,
    val updated_at: String
) : BaseResult()
