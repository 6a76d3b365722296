/*
 * Shows the grade step as a four-column grid over the singleton's collectGrades. Tapping an item
 * flips its isSelect flag in that shared list, which the activity checks before advancing and
 * reads when building the ids to follow.
 */
package com.garbenia.app.ui.profile

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garbenia.app.R
import com.lorvilia.editor.audio.requireView
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.utils.NoteFIlterDataUtil

class CollectUserInfoAgeFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collect_user_age,container, false)
    }

    override fun findViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
                GridLayoutManager(context, 4)

        val collectAdapter = CollectInfoAgeAdapter(R.layout.item_collect_age,
                NoteFIlterDataUtil.getInstance().collectGrades)
        // The flag is toggled on the singleton's item, so it outlives this fragment being
        // replaced. notifyDataSetChanged then redraws every item, not just the tapped one.
        collectAdapter.setOnItemClickListener { adapter, view, position ->
            val isCollect = NoteFIlterDataUtil.getInstance().collectGrades[position].isSelect
            NoteFIlterDataUtil.getInstance().collectGrades[position].isSelect = !isCollect
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = collectAdapter
    }

}
