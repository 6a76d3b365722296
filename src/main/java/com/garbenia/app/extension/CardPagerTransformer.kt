package com.garbenia.app.extension

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.view.View

/**
 * Shows a ViewPager's pages as cards: the centred page full size and raised, its neighbours
 * smaller and flat.
 */
class CardPagerTransformer(context: Context) : ViewPager.PageTransformer {
    private val maxElevation = 8 * context.resources.displayMetrics.density

    override fun transformPage(page: View, position: Float) {
        val offset = Math.min(Math.abs(position), 1f)
        val scale = 1 - 0.15f * offset
        page.scaleX = scale
        page.scaleY = scale
        ViewCompat.setElevation(page, maxElevation * (1 - offset))
    }
}
