/*
 * Extends BaseResult with one service record that starts empty, not null.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

class InstitutionDeletServiceJson: BaseResult() {
    var data: InstitutionDeletServiceMsg = InstitutionDeletServiceMsg()
}
