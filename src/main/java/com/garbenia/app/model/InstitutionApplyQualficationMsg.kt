/*
 * Describes one qualification entry of an application, with string fields defaulting to empty text
 * and numbers to zero.
 */
package com.garbenia.app.model

data class InstitutionApplyQualficationMsg(
    var id:Int? = 0,
    var name:String? = "",
    var type:Int? = 0,
    var path:String? = "",
    var user_id:Int? = 0,
    var institution_id:Int? = 0,
    var created_at:String? = "",
    var updated_at:String? = "",
    var size:Int? = 0

)
