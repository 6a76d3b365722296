/*
 * Shows category names as selectable type rows and reports each tap through the itemClick
 * listener. The owner must assign that listener, and while it is null, taps do nothing.
 */
package com.garbenia.app.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.model.CategoryInfoJson

class CourseWareEditChooseTypeAdapter(layoutResId: Int, mData: ArrayList<CategoryInfoJson.CategoryInfo>) :
    BaseQuickAdapter<CategoryInfoJson.CategoryInfo, BaseViewHolder>(layoutResId, mData) {

    var itemClick: OnItemClickLinstenr? = null // 声明一个接口变量 并初始化为null

    interface OnItemClickLinstenr { // 定义一个接口类 参数为int  函数为click 返回值为Unit()
        fun click(pos: Int) // int为条目位置
    }

    override fun convert(helper: BaseViewHolder?, item: CategoryInfoJson.CategoryInfo?) {
        helper?.getView<TextView>(R.id.tv_type)?.text = item?.name
        helper?.itemView?.setOnClickListener {
            if (itemClick != null)
                // The position is read when the tap happens, not at bind time, so it matches where
                // the row sits in the latest layout.
                itemClick!!.click(helper.layoutPosition)
        }
    }

}
