package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

/**
 * Answer of the institution's application calls: data is the institution as the server now holds
 * it.
 */
class InstitutionApplyFileJson : BaseResult() {
    var data: InstitutionApplyMsg = InstitutionApplyMsg()
}
