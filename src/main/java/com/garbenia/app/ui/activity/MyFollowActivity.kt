/*
 * Hosts a two-tab follow screen: a MagicIndicator tab bar linked to a ViewPager holding two
 * MyFollowFragment pages, for types 1 and 2. initData reads userId from the intent, using 0 when
 * the extra is absent. initMyFollowTab, called from initViews, builds the fragments with whatever
 * userId holds at that moment. So initData must run before initViews for the extra to reach them.
 */
package com.garbenia.app.ui.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.config.AppConstant
import com.garbenia.app.extension.bind
import com.garbenia.app.extension.click
import com.garbenia.app.extension.color
import com.garbenia.app.ui.fragment.MyFollowFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MyFollowActivity : BaseActivity() {
    /**
     * Passed to both fragments. It is 0 when the intent carries no extra, and also when the extra
     * itself is 0.
     */
    private var userId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_follow)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "我的关注"
        initMyFollowTab()
        findViewById<ImageView>(R.id.iv_back).click {
            finish()
        }

    }

    override fun findViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        userId = if (intent.hasExtra(AppConstant.BUNDLE_USER_ID)) {
            intent.getIntExtra(AppConstant.BUNDLE_USER_ID, 0)
        } else {
            0
        }
    }

    private fun initMyFollowTab() {
        // Title order matches page order: index 0 is type 1 and index 1 is type 2.
        val typeList = arrayListOf("用户", "机构")
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the two titles evenly across the full width of the bar.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return typeList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                // Normal and selected colors are the same, so the titles never change color and
                // only the indicator line marks the selected tab.
                titleView.normalColor = color(R.color.black)
                titleView.selectedColor = color(R.color.black)
                titleView.text = typeList[index]
                // A click updates the navigator at once and switches the pager page. Swipes reach
                // the navigator through ViewPagerHelper.bind instead.
                titleView.setOnClickListener {
                    commonNavigator.onPageSelected(index)
                    commonNavigator.notifyDataSetChanged()
                    findViewById<ViewPager>(R.id.vp_my_follow).currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {

                val indicator = LinePagerIndicator(context)

                // The line is as wide as the title text rather than the whole tab.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setColors(color(R.color.color_BFCC62))
                return indicator
            }
        }
        findViewById<ViewPager>(R.id.vp_my_follow).apply {
            // A limit of 2 keeps both pages alive, so switching tabs does not rebuild a fragment's
            // view.
            offscreenPageLimit = 2
            bind(
                supportFragmentManager,
                *arrayOf(
                    "1" to MyFollowFragment.newInstance(1,userId),
                    "2" to MyFollowFragment.newInstance(2,userId)
                )
            )
        }
        findViewById<MagicIndicator>(R.id.magic_my_follow).navigator = commonNavigator
        // Links pager scrolling and page selection to the indicator, so swiping moves the line
        // under the matching title.
        ViewPagerHelper.bind(
            findViewById(R.id.magic_my_follow),
            findViewById(R.id.vp_my_follow)
        )
    }

}
