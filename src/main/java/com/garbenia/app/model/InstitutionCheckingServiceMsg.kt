package com.garbenia.app.model

/**
 * 机构核实服务
 */
data class InstitutionCheckingServiceMsg (
        var id: Int? = 0,
        var name: String? = null,
        var created_at: String? = null,
        var updated_at: String? = null
) {

}
