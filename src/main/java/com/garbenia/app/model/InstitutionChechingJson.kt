package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

import java.util.ArrayList

/**
 * 进行机构入驻资质检测返回的json
 */
class InstitutionChechingJson: BaseResult() {
    /**
     * 错误信息
     */
    var error_message: String? = null
    /**
     * 首部基本信息
     */
    var data: InstitutionCheckingMsg = InstitutionCheckingMsg()
    /**
     * 检测完成之后的状态
     */
    var checking:Int? = 0
    /**
     * 认证信息
     */
    var qualifications: ArrayList<InstitutionCheckingQualficationMsg> = arrayListOf()
}
