/*
 * Describes one service on an application; every field has a default, so no constructor arguments
 * are needed.
 */
package com.garbenia.app.model

data class InstitutionApplyServiceMsg(
    var id:Int? = 0,
    var name:String? = "",
    var created_at:String? = "",
    var updated_at:String? = ""
)
