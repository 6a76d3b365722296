package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

class Institutionresult : BaseResult() {
    var data: Msg? = null
}
