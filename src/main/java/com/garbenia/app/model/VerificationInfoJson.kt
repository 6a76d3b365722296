/*
 * Extends BaseResult with a nullable VerificationInfo payload, null until assigned.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

class VerificationInfoJson : BaseResult() {
    var data: VerificationInfo? = null
}
