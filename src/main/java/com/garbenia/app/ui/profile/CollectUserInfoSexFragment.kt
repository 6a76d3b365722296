/*
 * Shows a two-option sex picker inside CollectUserInfoActivity. A tap on either option reports its
 * code to the host's selectSex. When views are set up, the option matching the host's current
 * intSex is marked selected.
 */
package com.garbenia.app.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.garbenia.app.R
import com.garbenia.app.base.BaseFragment

class CollectUserInfoSexFragment : BaseFragment() {

    override fun initViews() {
        // The values 1 and 2 passed to choice() are the same codes intSex holds, so they
        // must stay in step with the child order of R.id.layout.
        view!!.findViewById<LinearLayout>(R.id.btn_choice_man).setOnClickListener {
            choice(1)
        }
        view!!.findViewById<LinearLayout>(R.id.btn_choice_woman).setOnClickListener {
            choice(2)
        }
        // The host activity must be a CollectUserInfoActivity, because both this read and choice()
        // cast to it.
        val intSex = (activity as CollectUserInfoActivity).intSex
        val layout = view!!.findViewById<LinearLayout>(R.id.layout)
        // The child index is intSex minus one, so intSex must be 1 or 2. For example, 2 selects
        // the second child, the woman option.
        val childAt = layout.getChildAt(intSex - 1)
        (childAt as ViewGroup).getChildAt(0).setSelected(true)
    }

    private fun choice(position: Int) {
        (activity as CollectUserInfoActivity).selectSex(position)
    }


    override fun findViews() {}

    override fun initData(savedInstanceState: Bundle?) {}

    /**
     * initViews reads its views through view!!, so it relies on the view inflated here already
     * being attached to the fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collect_user_sex, container, false)
    }
}
