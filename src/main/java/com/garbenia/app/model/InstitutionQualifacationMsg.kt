package com.garbenia.app.model

/**
 * 机构资质
 */
data class InstitutionQualifacationMsg(
    var id: Int? = 0,//id
    var name: String? = "",//name
    var type: Int? = 0,//type
    var path: String? = "",//path
    var user_id: Int? = 0,//user_id
    var institution_id: Int? = 0,//institution_id
    var created_at: String? = "",//created_at
    var updated_at: String? = ""//updated_at
)
