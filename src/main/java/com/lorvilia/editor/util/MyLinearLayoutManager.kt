/*
 * Linear layout manager whose horizontal scrolling can be switched off through a flag.
 */
package com.lorvilia.editor.util

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * 可关闭横向滚动的LinearLayoutManager
 */
class MyLinearLayoutManager(mContext: Context) : LinearLayoutManager(mContext) {

    var scrollHorizontally = true

    override fun canScrollHorizontally(): Boolean {
        // When enabled, defers to the base class's orientation check.
        return if (scrollHorizontally) super.canScrollHorizontally() else false
    }

}
