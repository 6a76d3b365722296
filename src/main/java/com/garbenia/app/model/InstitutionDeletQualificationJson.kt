/*
 * Pairs BaseResult's fields with a list of InstitutionApplyQualficationMsg records, initially
 * empty.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

import java.util.ArrayList

class InstitutionDeletQualificationJson: BaseResult() {
    var data: ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
}
