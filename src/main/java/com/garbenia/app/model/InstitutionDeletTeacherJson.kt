/*
 * Extends BaseResult with a teacher list, initially empty rather than null.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

import java.util.ArrayList

class InstitutionDeletTeacherJson: BaseResult() {
    var data:ArrayList<InstitutionDeletTeacherMsg> = ArrayList()
}
