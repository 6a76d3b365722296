package com.garbenia.app.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * Pages of fragments under a tab bar; type tells which set of tabs the pages belong to, so a
 * screen rebuilds the pager only when that set changes.
 */
class TabPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>, val type: Int) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
