package com.garbenia.app.model

/**
 * 服务信息
 */
data class InstitutionServiceMsg (
    var id:                                     Int = 0,
    var name:                                   String? = "",
    var created_at:                             String? = "",
    var updated_at:                             String? = ""
)
