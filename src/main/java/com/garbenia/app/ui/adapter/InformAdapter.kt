/*
 * Lists report reasons by name in a plain text row. A divider line is drawn above every row except
 * the first.
 */
package com.garbenia.app.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.model.resp.ReasonsJson

class InformAdapter(layoutResId: Int, mData: List<ReasonsJson.ReasonsData>) :
    BaseQuickAdapter<ReasonsJson.ReasonsData, BaseViewHolder>(layoutResId, mData) {
    var mData = mData

    override fun convert(helper: BaseViewHolder?, item: ReasonsJson.ReasonsData?) {
        helper ?: return
        val textView = helper.getView<TextView>(R.id.tv_0)
        val line = helper.getView<View>(R.id.line)
        // The first row hides its divider so the list does not start with a line. Every later row
        // shows one to separate it from the row above.
        if (helper.layoutPosition == 0){
            line.visibility = View.GONE
        }else{
            line.visibility = View.VISIBLE
        }
        textView?.text = item?.name
    }
}
