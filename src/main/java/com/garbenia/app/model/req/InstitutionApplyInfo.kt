package com.garbenia.app.model.req

/**
 * 机构申请资料: the institution's name, phone and address sent for checking.
 */
class InstitutionApplyInfo {
    var name: String = ""
    var tel: String = ""
    var address: String = ""
}
