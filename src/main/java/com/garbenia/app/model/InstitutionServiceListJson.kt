/*
 * BaseResult response carrying one page of service types plus paging details.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

import java.util.ArrayList

/**
 * 服务类型
 */
class InstitutionServiceListJson:BaseResult() {
    /**
     * The list starts empty.
     */
    var data:ArrayList<InstitutionServiceMsg> = ArrayList()
    /**
     * Defaults to a fresh InstitutionServicePageMsg.
     */
    var paginator:InstitutionServicePageMsg = InstitutionServicePageMsg()
}
