/*
 * Wraps one service record in a BaseResult; data starts as an empty message and is never null.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

class InstitutionAddServiceJson : BaseResult() {
    var data: InstitutionAddServiceMsg = InstitutionAddServiceMsg()
}
