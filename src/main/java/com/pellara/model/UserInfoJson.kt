/*
 * Wraps a UserInfo under data, defaulting to empty tokens and strings.
 */
package com.pellara.model

import com.garbenia.app.model.base.BaseResult

@Deprecated("")
class UserInfoJson : BaseResult() {
    var data: UserInfo = UserInfo("", "", 0, "", "")
}
