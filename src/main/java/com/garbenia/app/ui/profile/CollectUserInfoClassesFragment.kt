/*
 * Shows the subject step as a four-column grid over the singleton's collectSubjects, reusing the
 * grade step's adapter class and item layout. A tap flips the item's isSelect flag in the shared
 * list, which the activity requires to have at least one true value before submitting.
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

//学科
class CollectUserInfoClassesFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collect_user_classes,container, false)
    }

    override fun findViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
                GridLayoutManager(context, 4)

        val collectAdapter = CollectInfoAgeAdapter(R.layout.item_collect_age,
                NoteFIlterDataUtil.getInstance().collectSubjects)
        // Toggles the tapped subject in the singleton list and redraws all items; the flag
        // persists when back replaces this fragment.
        collectAdapter.setOnItemClickListener { adapter, view, position ->
            val isCollect = NoteFIlterDataUtil.getInstance().collectSubjects[position].isSelect
            NoteFIlterDataUtil.getInstance().collectSubjects[position].isSelect = !isCollect
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = collectAdapter
    }
}
