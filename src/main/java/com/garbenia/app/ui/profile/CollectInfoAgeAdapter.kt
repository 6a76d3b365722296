/*
 * Binds age categories to rows, setting each row's text from name and its selected state from
 * isSelect. Besides the list passed to the base adapter, it keeps its own mData reference.
 * setMData replaces that reference without notifying the adapter.
 */
package com.garbenia.app.ui.profile

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.model.CategoryInfoJson

class CollectInfoAgeAdapter(layoutResId: Int, mData: List<CategoryInfoJson.CategoryInfo>) :
    BaseQuickAdapter<CategoryInfoJson.CategoryInfo, BaseViewHolder>(layoutResId, mData) {
    private var mData: List<CategoryInfoJson.CategoryInfo> = mData

    fun getMData(): List<CategoryInfoJson.CategoryInfo> {
        return mData
    }

    fun setMData(mData: List<CategoryInfoJson.CategoryInfo>) {
        this.mData = mData
    }

    override fun convert(helper: BaseViewHolder?, item: CategoryInfoJson.CategoryInfo?) {
        // A null holder skips binding entirely.
        if (helper == null) return
        val text = helper.getView<TextView>(R.id.text)
        text?.text = item?.name
        // Throws NullPointerException when the item or its isSelect is null, so every bound
        // category must carry a selection flag.
        text?.isSelected = item?.isSelect ?: throw NullPointerException()
    }

    init {
        this.mData = mData
    }
}
