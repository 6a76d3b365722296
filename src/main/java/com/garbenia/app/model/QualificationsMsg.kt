/*
 * Nullable record whose ids and type default to 0 and strings to empty, so a no-argument instance
 * holds no nulls.
 */
package com.garbenia.app.model

data class QualificationsMsg(
        var id: Int? = 0,
        var name: String? = "",
        var type: Int? = 0,
        var path: String? = "",
        var user_id: Int? = 0,
        var institution_id: Int? = 0,
        var created_at: String? = "",
        var updated_at: String? = ""
)
