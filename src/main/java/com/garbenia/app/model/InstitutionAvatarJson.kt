/*
 * Extends BaseResult with avatar data, a checking number, error text and a qualification list,
 * each with a default value.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

import java.util.ArrayList

class InstitutionAvatarJson: BaseResult() {
    var data: InstitutionAvatarMsg = InstitutionAvatarMsg()
    var checking:Int? = 0
    var error_message:String? = null
    var qualifications:ArrayList<InstitutionAvatarQualificationMsg> = arrayListOf()

}
