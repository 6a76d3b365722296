/*
 * BaseResult response listing teachers an institution invited.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

import java.util.ArrayList

/**
 * 机构邀请老师
 */
class InstitutionInviteTeacherJson: BaseResult() {
    /**
     * Entries are MoreTeachersMsg; the list starts empty.
     */
    var data:ArrayList<MoreTeachersMsg> = ArrayList()//机构邀请老师
}
