/*
 * Nullable id, name and two more strings; defaults are 0 and empty.
 */
package com.garbenia.app.model

data class ServiceMsg(
        var id: Int? = 0,
        var name: String? = "",
        var created_at: String? = "",
        var updated_at: String? = ""
)
