package com.garbenia.app.model

/**
 * 机构证书信息
 */
data class InstitutionAvatarQualificationMsg(
        var id: Int? = 0,
        var name: String? = null,
        var type: Int? = 0,
        var path: String? = null,
        var user_id: Int? = 0,
        var institution_id: Int? = 0,
        var created_at: String? = null,
        var updated_at: String? = null
)
