/*
 * Binds a list of CategoryInfo entries to rows by writing each entry's name into the tv_category
 * text view. The BaseQuickAdapter superclass holds the list and supplies the holders.
 */
package com.garbenia.app.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.model.CategoryInfoJson

class CategoryAdapter(layoutResId: Int, var mData: ArrayList<CategoryInfoJson.CategoryInfo>) :
    BaseQuickAdapter<CategoryInfoJson.CategoryInfo, BaseViewHolder>(layoutResId, mData) {
    override fun convert(helper: BaseViewHolder?, item: CategoryInfoJson.CategoryInfo?) {
        val tv = helper?.getView<TextView>(R.id.tv_category) as TextView
        tv.text = item!!.name
    }
}
