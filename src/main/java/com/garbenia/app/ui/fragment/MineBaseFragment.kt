/*
 * Base for fragments that expose an optional list and must provide a data refresh.
 */
package com.garbenia.app.ui.fragment

import android.support.v7.widget.RecyclerView

import com.garbenia.app.base.BaseFragment

abstract class MineBaseFragment : BaseFragment() {
    var recyclerView: RecyclerView? = null



    abstract fun refreshData()



}
