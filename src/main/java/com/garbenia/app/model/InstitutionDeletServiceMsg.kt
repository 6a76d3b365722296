/*
 * Holds one service record: id, name, and creation and update timestamps.
 */
package com.garbenia.app.model

data class InstitutionDeletServiceMsg (
        var id: Int? = 0,
        var name: String? = null,
        var created_at: String? = null,
        var updated_at: String? = null
) {

}
