/*
 * Handles the reply to a teacher invite sent from InstitutionMoreTeacherAdapter: on code 0 the row
 * at the stored index is replaced with the first item of the reply's data and the adapter is
 * refreshed, while other codes and request errors show a failure toast.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context

import com.garbenia.app.model.InstitutionInviteTeacherJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils

class InviteTeacherSubscriber(context: Context, showProgress: Boolean, private val adapter: InstitutionMoreTeacherAdapter, private val index: Int) : BaseSubscriber<InstitutionInviteTeacherJson>(context, showProgress) {

    /**
     * super.onError runs first so the base subscriber's handling happens before the toast and the
     * log.
     */
    override fun onError(e: Throwable?) {
        super.onError(e)
        ToastUtils.show("邀请失败")
        LogUtil.e("service", e.toString())
        e?.printStackTrace()
    }

    override fun onNext(teacherjson: InstitutionInviteTeacherJson) {
        if (teacherjson.code == 0) {
            // replace the row with the updated teacher returned by the server
            adapter.list.removeAt(index)
            adapter.list.add(index, teacherjson.data[0])
            adapter.setlist(adapter.list)
        } else {
            ToastUtils.show("邀请失败")
        }

    }
}
