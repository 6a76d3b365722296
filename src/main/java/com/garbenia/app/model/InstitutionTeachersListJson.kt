/*
 * Extends BaseResult with a list of InstitutionTeacherMsg entries that starts empty.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

class InstitutionTeachersListJson : BaseResult() {
    var data: ArrayList<InstitutionTeacherMsg> = ArrayList()
}
