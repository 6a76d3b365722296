/*
 * Holds one institution application as a mutable data class, with a default for every field so it
 * can be built without arguments.
 */
package com.garbenia.app.model

import java.util.ArrayList

/**
 * The two list fields start as empty ArrayLists rather than null, so callers can iterate or add
 * entries without null checks.
 */
data class InstitutionApplyMsg(
    var id:Int? = 0,
    var user_id:Int? = 0,
    var name:String? = null,
    var tel:String? = null,
    var profile:String? = null,
    var avatar:String? = null,
    var address:String? = null,
    var fans_num:Int? = 0,
    var praise_num:Int? = 0,
    var checking:Int? = 0,
    var error_message:String? = null,
    var qualifications:ArrayList<InstitutionApplyQualficationMsg> = arrayListOf(),
    var service:ArrayList<InstitutionApplyServiceMsg> = arrayListOf()
)
