/*
 * Supplies a ViewPager with institution-teacher fragments from a list that setList replaces as a
 * whole; setList also notifies the pager and logs the new size.
 */
package com.garbenia.app.ui.institutions.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.garbenia.app.ui.institutions.FragmentInstitutionTeacher
import com.garbenia.app.utils.LogUtil

class InstitutionViewpagerAdapter(private val fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private var list: ArrayList<FragmentInstitutionTeacher> = arrayListOf()
    override fun getItem(p0: Int): Fragment {
        return list[p0]
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Takes the caller's list by reference; until this is called the pager has zero pages.
     */
    fun setList(list: ArrayList<FragmentInstitutionTeacher>) {
        this.list = list
        notifyDataSetChanged()
        LogUtil.e("viwepager", list.size.toString())
    }
}
