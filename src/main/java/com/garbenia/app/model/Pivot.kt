/*
 * Pairs two nullable ids, both defaulting to 0 rather than null.
 */
package com.garbenia.app.model

data class Pivot(
        var user_id: Int? = 0,
        var tag_id: Int? = 0
)
