package com.garbenia.app.model.req

class InstitutionProfileInfo {
    var profile: String = ""// 个性签名
}
