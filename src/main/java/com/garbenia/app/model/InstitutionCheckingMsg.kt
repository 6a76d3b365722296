package com.garbenia.app.model

import java.util.ArrayList

/**
 * 首部基本信息
 */
data class InstitutionCheckingMsg(
        var id: Int? = 0,
        var name: String? = null,
        var tel: String? = null,
        var profile: String? = null,
        var avatar: String? = null,
        var address: String? = null,
        var service: ArrayList<InstitutionCheckingServiceMsg> = arrayListOf()
)
