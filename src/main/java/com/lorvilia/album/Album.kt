/*
 * Holds media-selection state and opens CustomMatisseActivity from the activity or fragment it was
 * built with, passing the remaining item slots, the remaining time budget and the collection type.
 * Callers set chosenItems, chosenFilePaths, chosenTime and the limits before calling start.
 */
package com.lorvilia.album

import android.app.Activity
import android.support.v4.app.Fragment

import com.zhihu.matisse.internal.entity.Item

class Album {

    companion object {
        private const val COLLECTION_MAX_SIZE = 9
    }

    var chosenItems = ArrayList<Item>()
    var chosenFilePaths = ArrayList<String>()
    private var activity: Activity? = null
    private var fragment: Fragment? = null

    constructor(activity: Activity) {
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    /** 时间上限 */
    var maxSelectableTime: Long = CustomSelectedItemCollection.COLLECTION_MAX_DURATION

    /** 已选时长 */
    var chosenTime: Long = 0

    /// 相册分类类型，默认不设置
    var collectionType = AlbumCollectionType.UNDEFINED

    /**
     * Remaining slots are 9 minus chosenFilePaths.size, so 3 chosen paths leave 6. Remaining time
     * is maxSelectableTime minus chosenTime.
     */
    fun start() {
        if (activity == null && fragment == null) return
        activity?.run {
            CustomMatisseActivity.startToChoose(
                this,
                23,
                chosenItems,
                (COLLECTION_MAX_SIZE - chosenFilePaths.size),
                maxSelectableTime - chosenTime,
                collectionType
            )

        } ?: fragment?.run {
            // Reached only when no activity was given, so the fragment launches the picker with
            // the same arguments.
            CustomMatisseActivity.startToChoose(
                this,
                23,
                chosenItems,
                (COLLECTION_MAX_SIZE - chosenFilePaths.size),
                maxSelectableTime - chosenTime,
                collectionType
            )
        }
    }
}
