/*
 * BaseResult response listing qualifications the institution has applied for.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

import java.util.ArrayList

/**
 * 机构已申请资质
 */
class InstitutionQualificationJson:BaseResult(){
    /**
     * Entries are InstitutionApplyQualficationMsg; the list starts empty.
     */
    var data:ArrayList<InstitutionApplyQualficationMsg> = ArrayList()
}
