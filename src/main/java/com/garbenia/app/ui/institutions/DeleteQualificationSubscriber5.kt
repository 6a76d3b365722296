/*
 * Handles what comes back from a qualification delete. With code 0 it shows the activity's dialog,
 * removes the returned qualifications from the saved user, empties the adapter's deletlist and the
 * activity's three lists, and uploads the images waiting in the two Ref holders. A null reply,
 * another code or an error empties only the activity's lists.
 */
package com.garbenia.app.ui.institutions

import android.content.Context
import com.garbenia.app.model.InstitutionDeletQualificationJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.ui.institutions.adapter.InstitutionApplyDataRecyclerviewAdapter
import com.garbenia.app.utils.LogUtil
import com.garbenia.getUser
import com.garbenia.saveUser
import kotlin.jvm.internal.Ref

/**
 * Handles the result of deleting qualifications: updates the saved user and uploads pending license and letter images.
 */
class DeleteQualificationSubscriber5(private val maintainActivity: InstitutionMaintainDataActivity, private val licenseToBeUpload: Ref.ObjectRef<*>, private val letterToBeUpload: Ref.ObjectRef<*>, context: Context, showLoading: Boolean) : BaseSubscriber<InstitutionDeletQualificationJson>(context, showLoading) {
    override fun onNext(t: InstitutionDeletQualificationJson?) {
        // Only a non-null reply with code 0 is treated as success.
        if (t != null && t.code == 0) {
            if (maintainActivity.dialog != null && !maintainActivity.dialog!!.isShowing) {
                maintainActivity.dialog!!.show()
            }


            getUser(maintainActivity.mContext)
            var user = getUser(maintainActivity.mContext)
            // Every qualification equal to one in t.data is removed; a missing user, institution
            // or list means nothing is removed or saved.
            user?.institution?.qualifications?.removeAll(t.data)
            if (user != null) {
                saveUser(maintainActivity.mContext, user)
            }
            InstitutionApplyDataRecyclerviewAdapter.deletlist.clear()
            maintainActivity.tobedelet.clear()
            maintainActivity.licensenewpaths.clear()
            maintainActivity.letternewpaths.clear()
            // element must hold an ArrayList; an empty list skips the upload, licenses go as type
            // 1 and letters as type 2.
            if ((licenseToBeUpload.element as ArrayList<*>).size != 0) {
                maintainActivity.uploadImages(1, licenseToBeUpload.element as ArrayList<String>)
            }
            if ((letterToBeUpload.element as ArrayList<*>).size != 0) {
                maintainActivity.uploadImages(2, letterToBeUpload.element as ArrayList<String>)
            }
        } else {
            maintainActivity.tobedelet.clear()
            maintainActivity.licensenewpaths.clear()
            maintainActivity.letternewpaths.clear()
        }
    }

    override fun onError(e: Throwable?) {
        // The base handling runs first, then the three activity lists are cleared.
        super.onError(e)
        maintainActivity.tobedelet.clear()
        maintainActivity.licensenewpaths.clear()
        maintainActivity.letternewpaths.clear()
        LogUtil.e("QUALI", e.toString())
    }
}
