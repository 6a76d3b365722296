package com.lorvilia.album

import android.content.Intent

import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.ui.MatisseActivity

/**
 * 相册选择结果
 */
class AlbumResult(val chosenItems: ArrayList<Item>) {

    companion object {
        /**
         * The items that the album returned in data, or null when it holds none. For IMAGE only
         * the images are kept.
         */
        @JvmStatic
        fun fromIntentData(data: Intent?, collectionType: AlbumCollectionType): AlbumResult? {
            val items = data?.getParcelableArrayListExtra<Item>(MatisseActivity.EXTRA_RESULT_SELECTION_ITEM) ?: return null
            return AlbumResult(if (collectionType == AlbumCollectionType.IMAGE) items.filterTo(ArrayList()) { it.isImage } else items)
        }
    }
}
