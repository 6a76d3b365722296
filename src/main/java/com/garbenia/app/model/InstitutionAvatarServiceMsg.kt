package com.garbenia.app.model

/**
 * 机构服务信息
 */
data class InstitutionAvatarServiceMsg(
        var id: Int? = 0,
        var name: String? = null,
        var created_at: String? = null,
        var updated_at: String? = null
)
