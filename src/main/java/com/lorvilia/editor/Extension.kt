/*
 * Editor helpers that copy a collection into an ArrayList, give non-video items a fixed 3000
 * duration, resolve an item's content URI to a file path, and load a URL into an ImageView with
 * Glide.
 */
package com.lorvilia.editor

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.utils.PathUtils

fun <T> Collection<T>.toArrayList(): ArrayList<T> {
    var arrayList: ArrayList<T> = ArrayList<T>()
    for (item in this) {
        arrayList.add(item)
    }

    return arrayList
}

fun Item.getWrappedDuration() = if (this.isVideo) this.duration else 3000L

fun Item.getUrl(context: Context): String = PathUtils.getPath(context, contentUri)

fun ImageView.loadUrl(url: String?) {
    Glide.with(this.context).load(url).into(this)
}
