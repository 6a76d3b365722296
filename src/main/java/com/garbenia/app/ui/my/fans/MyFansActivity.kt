/*
 * Shows a user's fans in a two-page ViewPager under a MagicIndicator tab bar titled 用户 and 机构. The
 * user id and the is_institution flag come from the launch intent and are passed to both
 * MyFansFragment pages. The back arrow finishes the activity. Tab taps and page swipes are kept in
 * step by each title's click listener and by ViewPagerHelper.
 */
package com.garbenia.app.ui.my.fans

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.widget.TextView
import android.widget.ImageView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.config.AppConstant
import com.garbenia.app.extension.click
import com.garbenia.app.extension.bind
import com.garbenia.app.extension.color

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MyFansActivity : BaseActivity() {
    /**
     * Stays 0 when the intent has no user id extra.
     */
    private var userId: Int = 0
    private var is_institution: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_fans)
    }

    override fun findViews() {
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "我的粉丝"
        // initMyFollowTab builds the fragments from userId and is_institution, so both must
        // already be read from the intent when this runs.
        initMyFollowTab()
        findViewById<ImageView>(R.id.iv_back).click {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        userId = if (intent.hasExtra(AppConstant.BUNDLE_USER_ID)) {
            intent.getIntExtra(AppConstant.BUNDLE_USER_ID, 0)
        } else 0
        is_institution = intent.getBooleanExtra("is_institution", false)
    }

    private fun initMyFollowTab() {
        val tabList = arrayListOf("用户", "机构")
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the two titles across the full width of the bar.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = ColorTransitionPagerTitleView(context)
                // The normal and selected colors are the same, so the title text never changes
                // color and only the line marks the current tab.
                commonPagerTitleView.normalColor = color(R.color.black)
                commonPagerTitleView.selectedColor = color(R.color.black)
                commonPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                commonPagerTitleView.text = tabList[index]
                commonPagerTitleView.setOnClickListener {
                    // The navigator is moved to the tapped index directly, and then the pager is
                    // switched so that both show the same page.
                    commonNavigator.onPageSelected(index)
                    commonNavigator.notifyDataSetChanged()
                    findViewById<ViewPager>(R.id.vp_my_fans).currentItem = index
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 38dp width set below rather than at the
                // title's width, and the 3dp radius rounds the ends of the 3dp-tall line.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setColors(color(R.color.color_BFCC62))
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 38.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                return indicator
            }
        }

        // Tab index 0 gets a fragment created with 1 and index 1 one created with 2, both for the
        // same user id and institution flag.
        val fragments = arrayOf(
                "1" to MyFansFragment.newInstance(1, userId, is_institution),
                "2" to MyFansFragment.newInstance(2, userId, is_institution))

        //viewpager
        findViewById<ViewPager>(R.id.vp_my_fans).offscreenPageLimit = 2
        findViewById<ViewPager>(R.id.vp_my_fans).bind(supportFragmentManager,
                *fragments)
        findViewById<MagicIndicator>(R.id.magic_my_fans).navigator = commonNavigator
        // Binding the indicator to the pager makes swipes move the indicator, while the title
        // click listeners handle taps.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_my_fans),
                findViewById<ViewPager>(R.id.vp_my_fans))
    }
}
