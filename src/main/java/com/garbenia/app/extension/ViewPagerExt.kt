/*
 * Extension functions that give a ViewPager its adapter, built either from a view-building
 * callback or from a fixed array of titled fragments, and that give it a card-like layout. Each
 * returns the same pager, so calls can be chained.
 */
package com.garbenia.app.extension

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import org.jetbrains.anko.dip

fun ViewPager.bind(count: Int, bindView: (container: ViewGroup, position: Int) -> View) = this.apply {
    adapter = object : PagerAdapter() {
        override fun isViewFromObject(view: View, any: Any) = view == any

        override fun getCount(): Int = count

        // The built view is added to the container and also serves as the page key, so
        // isViewFromObject compares it directly and destroyItem casts it back to View.
        override fun instantiateItem(container: ViewGroup, position: Int): Any = bindView(container, position).apply { container.addView(this) }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }
}

fun ViewPager.bind(fm: FragmentManager,
                   vararg fragments: Pair<String, Fragment>) = apply {
    adapter = object : FragmentPagerAdapter(fm) {
        // Each pair holds the page title first and the fragment second.
        override fun getItem(position: Int): Fragment = fragments[position].second

        override fun getCount(): Int = fragments.size

        override fun getPageTitle(position: Int): String = fragments[position].first
    }
}

fun ViewPager.asCard(pageMargin: Int = 30, padding: Int = 45): ViewPager {

    setPageTransformer(false, CardPagerTransformer(this@asCard.context))

    this.pageMargin = context.dip(pageMargin)

    clipToPadding = false
    // Padding is equal on all four sides, and with clipToPadding off, neighbouring pages show
    // inside that padding.
    context.dip(padding).let { setPadding(it, it, it, it) }

    return this
}
