/*
 * Handles the pin-to-top answer. On code 0 it takes out the row at the captured index and inserts
 * the first returned teacher at position 0. Any other code, or an error, shows a failure toast.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context

import com.garbenia.app.model.InstitutionTopTeacherJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils

class UpTeacherSubscriber(context: Context, showLoading: Boolean, private val adapter: InstitutionManageRecyclerviewAdapter, private val index: Int): BaseSubscriber<InstitutionTopTeacherJson>(context, showLoading) {
    override fun onNext(teacherjson: InstitutionTopTeacherJson) {
        if (teacherjson.code == 0) {


            adapter.list.removeAt(index)

            var list = adapter.list
            // For example, pinning row 3 of five leaves four rows, and the returned teacher
            // becomes row 0, giving five again.
            list.add(0, teacherjson.data[0])
            adapter.setlist(adapter.list)
        }
        else{
            ToastUtils.show("置顶失败")
        }


    }

    override fun onError(e: Throwable?) {
        super.onError(e)
        ToastUtils.show("置顶失败")
        LogUtil.e("service", e.toString())
        e?.printStackTrace()
    }
}
