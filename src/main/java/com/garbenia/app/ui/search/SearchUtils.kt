/*
 * Holds one search keyword and one observer list in a companion object, so every SearchUtils
 * instance shares them. notifyKeyword stores each non-empty keyword and passes it at once to every
 * registered observer.
 */
package com.garbenia.app.ui.search

import android.text.TextUtils

class SearchUtils {
    fun registeObserver(observer :SearchObserver?) {
        if (observer != null) {
            mObservers.add(observer)
        }
    }

    fun unregistObserver(observer: SearchObserver?) {
        if (observer != null && mObservers.contains(observer)) {
            mObservers.remove(observer)
        }
        if (mObservers.size == 0) {
            // When the last observer leaves, the keyword is cleared, so the next screen to
            // register starts with none.
            mKeyword = ""
        }
    }

    interface SearchObserver {
        fun notify(keyword :String)
    }

    companion object {

        private val mObservers = ArrayList<SearchObserver>()
        private var mKeyword :String = ""
        private var mKeywordChanged : Boolean = false

        @JvmStatic
        fun getKeywords() = mKeyword

        @JvmStatic
        fun notifyKeyword(keyword :String) {
            // An empty keyword is neither stored nor sent.
            if (TextUtils.isEmpty(keyword)){
                return
            }
            // This records whether the keyword differs from the previous one, but observers are
            // notified either way.
            mKeywordChanged = mKeyword != keyword
            mKeyword = keyword
            mObservers.forEach {
                it.notify(keyword)
            }
        }
    }
}
