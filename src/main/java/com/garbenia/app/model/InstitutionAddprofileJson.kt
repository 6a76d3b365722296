/*
 * Carries an institution application result in a BaseResult, along with its qualifications list, a
 * checking value and an error message.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

class InstitutionAddprofileJson : BaseResult() {
    var data: InstitutionApplyMsg = InstitutionApplyMsg()
    /**
     * checking starts at 0 and error_message starts as an empty string, not null.
     */
    var checking: Int ? =0
    var error_message: String? = ""
    var qualifications: ArrayList<InstitutionApplyQualficationMsg> = arrayListOf()
}
