/*
 * Shows the role step, where three buttons pass indexes 0, 1 and 2 to the host activity's
 * selectRole, which stores the role and moves to the sex step. On creation it also marks the
 * previously stored role, so returning with back shows the earlier choice highlighted.
 */
package com.garbenia.app.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.garbenia.app.R
import com.lorvilia.editor.audio.requireView
import com.garbenia.app.base.BaseFragment

class CollectUserInfoRoleFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collect_user_role,container, false)
    }

    override fun findViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
        requireView().findViewById<LinearLayout>(R.id.btn_choice_student).setOnClickListener {
            choice(0)
        }
        requireView().findViewById<LinearLayout>(R.id.btn_choice_parent).setOnClickListener {
            choice(1)
        }
        requireView().findViewById<LinearLayout>(R.id.btn_choice_teacher).setOnClickListener {
            choice(2)
        }

        // The stored role index is used as a child position inside R.id.layout, and that child's
        // first view is set selected.
        val act = activity as CollectUserInfoActivity
        val lastPosition = act.intRole
        // intRole starts at 0 and is only set from 0, 1 or 2 here, so this check passes and one
        // entry is always marked.
        if (lastPosition > -1) {
            val layout = requireView().findViewById<LinearLayout>(R.id.layout).getChildAt(lastPosition)
            (layout as ViewGroup).getChildAt(0).isSelected = true
        }
    }

    private fun choice(position: Int) {
        // The cast requires the host to be CollectUserInfoActivity; any other host throws
        // ClassCastException on tap.
        val act = activity as CollectUserInfoActivity
        act.selectRole(position)
    }
}
