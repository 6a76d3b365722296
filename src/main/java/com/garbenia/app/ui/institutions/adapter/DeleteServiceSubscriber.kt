/*
 * Handles the server reply to a special-service delete request: on code 0 it shows a success toast
 * and drops the deleted entry from the adapter, any other code shows the server's message, and a
 * null reply does nothing.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context

import com.garbenia.app.model.InstitutionDeletServiceJson
import com.garbenia.app.model.InstitutionServiceMsg
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.utils.ToastUtils

class DeleteServiceSubscriber(private val adapter: InstitutionSpecialServiceRecyclerviewAdapter, private val msg: InstitutionServiceMsg, context: Context, showProgress: Boolean) : BaseSubscriber<InstitutionDeletServiceJson>(context, showProgress) {



    override fun onNext(t: InstitutionDeletServiceJson?) {
        if (t!=null){
            if (t.code==0){
                ToastUtils.show("删除成功")
                // remove matches by equals against the msg captured when the delete was started,
                // and setlist then reassigns the same list and redraws every row.
                adapter.list.remove(msg)
                adapter.setlist(adapter.list)
            }else{
                ToastUtils.show(t.message)
            }
        }

    }
}
