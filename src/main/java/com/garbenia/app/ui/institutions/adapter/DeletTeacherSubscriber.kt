/*
 * Handles the server's answer to a teacher delete request from the adapter. On code 0 it closes
 * the adapter's confirmation dialog and removes the row at the index captured when the request was
 * sent. It then rebinds the list. Any other code, or a thrown error, closes the dialog and shows a
 * failure toast.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context

import com.garbenia.app.model.InstitutionDeletTeacherJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils

class DeletTeacherSubscriber(context: Context, showLoading: Boolean, private val adapter: InstitutionManageRecyclerviewAdapter, private val index: Int): BaseSubscriber<InstitutionDeletTeacherJson>(context, showLoading) {
    override fun onNext(teacherjson: InstitutionDeletTeacherJson) {
        if (teacherjson.code == 0) {
            if (adapter.dialog.isShowing) {
                adapter.dialog.dismiss()
            }
            // The index is the one stored in the adapter's Onclick when the dialog was opened.
            // setlist then redraws every row.
            adapter.list.removeAt(index)
            adapter.setlist(adapter.list)
        }
        else{
            if (adapter.dialog.isShowing) {
                adapter.dialog.dismiss()
            }
            ToastUtils.show("删除失败")
        }


    }

    override fun onError(e: Throwable?) {
        // The base subscriber's error handling runs before the dialog is closed and the toast is
        // shown.
        super.onError(e)
        if (adapter.dialog.isShowing) {
            adapter.dialog.dismiss()
        }
        ToastUtils.show("删除失败")
        LogUtil.e("service", e.toString())
        e?.printStackTrace()
    }
}
