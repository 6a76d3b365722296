/*
 * Extends BaseResult with a MoreTeachersMsg list and a TeacherPageMsg paginator, both non-null by
 * default.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

class MoreTeachersJson : BaseResult() {
    var data: ArrayList<MoreTeachersMsg> = ArrayList()
    var paginator: TeacherPageMsg = TeacherPageMsg()
}
