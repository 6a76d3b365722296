package com.garbenia.app.base

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

/**
 * A DialogFragment that shows a BaseDialog: the one built beforehand and handed in with
 * setDialog, else the one onCreateBaseDialog builds (e.g. when the fragment is made anew).
 */
abstract class BaseDialogFragment : DialogFragment() {
    private var baseDialog: BaseDialog? = null

    /** The activity the dialog is shown in. */
    protected val currentActivity: FragmentActivity
        get() = requireActivity()

    fun setDialog(dialog: BaseDialog) {
        baseDialog = dialog
    }

    abstract fun onCreateBaseDialog(savedInstanceState: Bundle?): BaseDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        baseDialog ?: onCreateBaseDialog(savedInstanceState)

    fun show(fragment: Fragment) = show(fragment.childFragmentManager, javaClass.simpleName)

    fun show(activity: FragmentActivity) = show(activity.supportFragmentManager, javaClass.simpleName)
}
