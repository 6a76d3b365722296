/*
 * Hosts a three-page ViewPager of home feeds tied to a tab strip, along with a search entry and a
 * one-time prompt dialog. initData fills mFragments with the follow, find and location fragments,
 * and initViews hands that same list to MyAdapter, so the list must already hold its pages when
 * the pager asks for items. Tab clicks move the pager and page changes move the tab, so both stay
 * on the same index, and both start at index 1. The fragment registers with the default EventBus
 * in onCreate and unregisters in onDestroy, so ReleaseImageEvent can switch pages only in between.
 */
package com.garbenia.app.ui.home

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.garbenia.isFirst
import com.garbenia.saveIsFirst
import com.garbenia.app.R
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.event.ReleaseImageEvent
import com.garbenia.app.model.TabEntity
import com.garbenia.app.ui.search.SearchActivity
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {
    /**
     * Pages for the pager in tab order; entry i here must line up with tab title i built in
     * initViews.
     */
    var mFragments = ArrayList<BaseFragment>()
    override fun findViews() {


    }


    override fun initViews() {
        // These entries feed both the tab strip and the adapter's page titles, so their order must
        // match mFragments.
        val mTabEntities = ArrayList<CustomTabEntity>()
        mTabEntities.add(TabEntity("关注"))
        mTabEntities.add(TabEntity("发现"))
        mTabEntities.add(TabEntity("附近"))

        tab.setTabData(mTabEntities)
        tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Drives the pager from the tab strip; the page listener below drives the strip
                // back from the pager.
                pager.setCurrentItem(position, true)
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Tab and pager are both set to 1 so the middle page opens first; setting only one would
        // leave the strip and pager on different indexes until the first swipe.
        tab.currentTab = 1
        pager.adapter = MyAdapter(
            fragmentManager!!,
            mTabEntities, mFragments
        )
        pager.currentItem = 1
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tab.currentTab = position
            }

        })
        tv_search.setOnClickListener {
            startActivity(Intent(context, SearchActivity::class.java))
        }

        // The dialog is built only when isFirst returns false for this context; accepting calls
        // saveIsFirst, while declining finishes the host activity.
        context?.apply {
            if (!isFirst(this)) {
                val builder = AlertDialog.Builder(this)
                    val inflater = View.inflate(context, R.layout.dialog_first_hint, null)
                val tv = inflater.findViewById<TextView>(R.id.user_protocol_1)
                tv.movementMethod = LinkMovementMethod.getInstance()
                inflater.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
                    firstDialog?.dismiss()
                    saveIsFirst(context!!)
                }
                inflater.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                    firstDialog?.dismiss()
                    activity?.finish()
                }
                builder.setView(inflater)
                // Back presses and outside taps cannot close it, so the two buttons are the only
                // ways out.
                builder.setCancelable(false)
                firstDialog = builder.create()
                // A color of 0 is fully transparent, so the inflated layout's own background shows
                // instead of the default dialog frame.
                firstDialog?.window!!.setBackgroundDrawable(ColorDrawable(0))
                firstDialog?.show()
            }
        }

    }

    /**
     * Kept as a field because the button listeners are created before the dialog exists and
     * dismiss it later through this reference.
     */
    var firstDialog: AlertDialog? = null

    override fun initData(savedInstanceState: Bundle?) {
        mFragments.add(HomeFollowFragment())
        mFragments.add(HomeFindFragment())
        mFragments.add(HomeLocationFragment())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * getItem returns the instances from the shared list as they are rather than creating new
     * ones; getCount follows fragmentList, and titles are read from titleList at the same index.
     */
    inner class MyAdapter(
        fm: FragmentManager,
        private val titleList: ArrayList<CustomTabEntity>,
        private val fragmentList: List<BaseFragment>
    ) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position].tabTitle

        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

    }

    /**
     * Delivered on the main thread because it changes the pager; the ?. call skips the switch
     * while pager is null. tabIndex is used unchecked, so it must fall within 0 to 2, and the page
     * listener then moves the tab to match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTab(event: ReleaseImageEvent) {
        pager?.apply {
            currentItem = event.tabIndex

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
