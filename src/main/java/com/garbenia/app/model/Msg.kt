package com.garbenia.app.model

import com.garbenia.app.bean.Profile
import com.garbenia.app.bean.Tag

/**
 * 机构主页信息: the institution's user with its institution.
 */
data class Msg(
        var id: Int? = 0,
        var phone: String? = null,
        var location: String? = null,
        var tags: ArrayList<Tag>? = arrayListOf(),
        var institution: Profile.Institution? = null
)
