/*
 * Binds each Teacher into a recommendation row showing a circle-cropped avatar, the name, a tag
 * string, a delete button, a follow button and a row tap that opens that user's personal home
 * page. Delete and follow only change the adapter's own list in place and then redraw it. A follow
 * tap runs followUser on the io scheduler and handles the result on the main thread. On success it
 * marks the item followed and calls back into HomeFollowFragment, which posts a refresh event so
 * the followed-notes list reloads.
 */
package com.garbenia.app.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.bean.Teacher
import com.garbenia.app.model.FollowUserJson
import com.garbenia.app.model.req.FollowUserInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.person.PersonalHomePageActivity
import com.garbenia.getUserTagsStr
import com.garbenia.isLogin
import com.garbenia.onClick

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * mData is the list handed to BaseQuickAdapter, so removing from data edits this same list;
 * fragment is kept only to report a successful follow.
 */
class HomeFollowEmptyAdapter(layoutResId: Int, var mData: ArrayList<Teacher>, val fragment: HomeFollowFragment): BaseQuickAdapter<Teacher, BaseViewHolder>(layoutResId, mData) {

    override fun convert(helper: BaseViewHolder?, item: Teacher?) {
        // The !! throws if the holder is null, so binding requires a non-null helper.
        Glide.with(mContext).load(item?.avatar).transform(CircleCrop()).into(helper?.getView<ImageView>(R.id.img_avatar)!!)
        helper?.getView<TextView>(R.id.tv_name)?.text = item?.name
        helper?.getView<TextView>(R.id.tv_des)?.text = item?.let { getUserTagsStr(it) }
        // Removal is local only, with no server call, and notifyDataSetChanged redraws every
        // remaining row.
        helper?.getView<ImageView>(R.id.btn_delete)?.onClick {
            data.remove(item)
            notifyDataSetChanged()
        }
        helper?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PersonalHomePageActivity.start(mContext, item?.user_id!!)
            }
        })
        val btn = helper?.getView<TextView>(R.id.btn_follow)
        // Only an exact 0 gets a follow action; any other value, or a null item, shows the
        // followed label.
        if (item?.is_follow == 0) {
            btn?.text = "关注"
            btn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // If isLogin returns false, the tap sends nothing.
                    if (isLogin(mContext, true)) {
                        val info = FollowUserInfo().apply {
                            userId = item?.user_id!!
                        }
                        ServiceGenerator.webApi().followUser(info)
                            .subscribeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : BaseSubscriber<FollowUserJson>(mContext, false) {
                                override fun onNext(myFollowInfoJson: FollowUserJson) {
                                    // A nonzero code leaves the row unchanged and shows nothing.
                                    if (myFollowInfoJson.code == 0) {
                                        item.is_follow = 1
                                        notifyDataSetChanged()
                                        // This posts RefreshFollowFragment, which makes the
                                        // fragment reset and reload its note list.
                                        fragment.onFolloTeacher()
                                    }
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                                    e?.printStackTrace()
                                }
                            })
                    }
                }
            })
        } else {
            btn?.text = "已关注"
            // Rows are recycled, so clearing the listener stops a reused view from keeping the
            // follow action of an earlier item.
            btn?.setOnClickListener(null)
        }
    }

}
