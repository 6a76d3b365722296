/*
 * Binds draft notes into list rows showing description, creation time and a cover image rounded
 * only on its top corners. Tapping the draft body opens the courseware editor for that draft's id.
 * Tapping delete sends a deleteNote request whose result is delivered on the main thread. On a
 * zero response code the draft is dropped from the adapter's data and the list is redrawn; any
 * other code shows the server's message as a toast.
 */
package com.garbenia.app.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.extension.click
import com.garbenia.app.model.MyDraftInfoJson
import com.garbenia.app.model.NoteInfoJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.note.CoursewareEditActivity
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.TopRoundedCorners
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList

class MyDraftAdapter(layoutResId: Int, mData: ArrayList<MyDraftInfoJson.Data>) : BaseQuickAdapter<MyDraftInfoJson.Data, BaseViewHolder>(layoutResId, mData) {

    var mData: ArrayList<MyDraftInfoJson.Data> = mData

    override fun convert(helper: BaseViewHolder?, item: MyDraftInfoJson.Data?) {
        helper?.itemView

        helper?.getView<TextView>(R.id.tv_main_content)?.text = item?.description

        helper?.getView<TextView>(R.id.tv_time)?.text = item?.created_at

        // The corner radius is 6dp converted to pixels by DpUtils.dip2px, so it follows screen
        // density, and the placeholder colour fills the slot until the bitmap loads.
        Glide.with(mContext)
            .asBitmap()
            .load(item?.list_thumbnail)
            .placeholder(R.color.dracula_album_dropdown_count_text)
            .transform(TopRoundedCorners(DpUtils.dip2px(mContext, 6f)))
            .into(helper?.getView(R.id.img_cover)!!)


        // The id is forced non-null, so a draft without one throws on tap, and the delete handler
        // does the same.
        helper.getView<LinearLayout>(R.id.ll_draft)?.click {
            //跳转到 课程编辑页面
            CoursewareEditActivity.setUp(mContext, item?.id!!)
        }

        helper.getView<TextView>(R.id.tv_delete)?.click {
            ServiceGenerator.webApi()
                .deleteNote(item?.id!!)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<NoteInfoJson>(mContext, true) {

                    override fun onNext(noteJson: NoteInfoJson) {
                        if (noteJson.code == 0) {
                            Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show()
                            // remove matches by reference on the adapter's data list; if the item
                            // is already gone nothing is removed, but the full redraw still
                            // happens.
                            data.remove(item)
                            notifyDataSetChanged()
                        } else {
                            Toast.makeText(mContext,noteJson.message,Toast.LENGTH_SHORT).show()
                        }

                    }

                    // Request failures arrive here instead of onNext. The base handling runs
                    // first, then the exception text is shown, and the row stays in the list.
                    override fun onError(e: Throwable?) {
                        super.onError(e)

                        Toast.makeText(mContext,"$e",Toast.LENGTH_SHORT).show()

                        e?.printStackTrace()
                    }
                })
        }
    }
}
