/*
 * Handles the reply to an image upload on the maintain-data screen, where type picks the tip to
 * hide: 1 the license tip, 2 the letter tip, anything else none. On code 0 it hides that tip,
 * shows the activity's dialog if one exists and is not already showing, and saves the user with
 * the returned qualifications. Any other reply, null included, toasts its message.
 */
package com.garbenia.app.ui.institutions

import android.content.Context
import android.view.View
import com.garbenia.getUser
import com.garbenia.saveUser
import com.garbenia.app.model.InstitutionQualificationJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils

class InstitutionMaintainDataUploadSubscriber(private val activity: InstitutionMaintainDataActivity,
                                              private val type: Int, context: Context,
                                              show: Boolean)
    : BaseSubscriber<InstitutionQualificationJson>(context, show)
{
    /**
     * Failures are logged, then passed to the base handling.
     */
    override fun onError(e: Throwable?)
    {
        LogUtil.e("QUALI", e.toString())
        super.onError(e)
    }

    override fun onNext(t: InstitutionQualificationJson?)
    {
        if (t != null && t.code == 0)
        {
            when (type)
            {
                1 -> activity.licensetiptext.visibility = View.GONE
                2 -> activity.lettertiptext.visibility = View.GONE
            }
            if (activity.dialog != null && !activity.dialog!!.isShowing)
                activity.dialog?.show()
            val user = getUser(activity.mContext!!)
            user?.institution?.qualifications?.clear()
            // Clearing first means the returned data replaces the saved list rather than adding to
            // it; data must be non-null whenever the stored list exists.
            user?.institution?.qualifications?.addAll(t.data!!)
            if (user != null)
                saveUser(activity.mContext!!, user)
        }
        else
            ToastUtils.show(t?.message)
    }
}
