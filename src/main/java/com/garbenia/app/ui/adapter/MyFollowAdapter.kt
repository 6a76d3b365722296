/*
 * Binds each followed account to its row: location, role badge, counts, name, circular avatar and
 * a follow button that toggles in place. convert takes display values from the item, or from its
 * nested institution object for institution entries, then draws the button from the follow flag.
 * The button's view tag holds the follow state between binding and clicks. A click sends follow or
 * unfollow through the web API on an IO thread, and only a response with code 0 flips the tag and
 * styling on the main thread and posts RefreshFollowFragment on EventBus.
 */
package com.garbenia.app.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.garbenia.getUser
import com.garbenia.app.R
import com.garbenia.app.event.RefreshFollowFragment
import com.garbenia.app.extension.click
import com.garbenia.app.extension.gone
import com.garbenia.app.extension.visible
import com.garbenia.app.model.FollowUserJson
import com.garbenia.app.model.MyFollow
import com.garbenia.app.model.req.FollowUserInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyFollowAdapter(layoutResId: Int, var mData: ArrayList<MyFollow>) :
    BaseQuickAdapter<MyFollow, BaseViewHolder>(layoutResId, mData) {
    override fun convert(helper: BaseViewHolder?, item: MyFollow?) {
        if (helper != null) {
            val tv_follow = helper.getView<TextView>(R.id.tv_follow)
            helper.getView<TextView>(R.id.tv_location).text = item?.location
            // Hide the follow button on the current user's own entry
            if (getUser(mContext) != null) {
                if (getUser(mContext)?.id == item?.id) {
                    tv_follow.gone()
                } else {
                    tv_follow.visible()
                }
            } else {
                // With no signed-in user there is no own entry to hide, so the button shows on
                // every row.
                tv_follow.visible()
            }


            val tv_role = helper.getView<SuperTextView>(R.id.tv_role)
            // These locals start from the item's own fields and may be replaced below for
            // institution entries, so the texts set after the role branch use whichever source
            // applies.
            var note_num: Int? = item?.note_num
            var fans_num: Int? = item?.fans_num
            var name: String? = item?.name
            var avatar: String? = item?.avatar
            var is_follow: Int? = item?.is_follow
            // The last entry of roles decides the badge and the request type. Any role other than
            // the three listed, or no roles, shows an empty badge with no colour.
            if (item?.roles?.lastOrNull() == "user") {
                tv_role.setSolid(mContext.resources.getColor(R.color.color_B3B3B3))
                tv_role.text = "个人"
            } else if (item?.roles?.lastOrNull() == "teacher") {
                tv_role.setSolid(mContext.resources.getColor(R.color.color_BFCC62))
                tv_role.text = "老师"
            } else if (item?.roles?.lastOrNull() == "institution") {
                tv_role.setSolid(mContext.resources.getColor(R.color.color_FBB03B))
                tv_role.text = "机构"
                // An institution entry takes its counts, name, avatar and follow flag from its
                // nested institution object, while the item itself still supplies id, location and
                // roles.
                note_num = item.institution!!.note_numX
                fans_num = item.institution!!.fans_numX
                name = item.institution!!.nameX
                avatar = item.institution!!.avatarX
                is_follow = item.institution!!.is_followX
            } else {
                tv_role.setSolid(android.graphics.Color.TRANSPARENT)
                tv_role.text = ""
            }

            // For example, note_num 3 and fans_num 12 give 笔记·3｜粉丝·12, and a null count is printed
            // as null.
            helper.getView<TextView>(R.id.tv_note_fans_num).text = "笔记·$note_num｜粉丝·$fans_num"
            helper.getView<TextView>(R.id.tv_name).text = name
            Glide.with(mContext).load(avatar)
                .transform(CircleCrop()).into(helper.getView<ImageView>(R.id.iv_head))


            // Only a flag of exactly 1 counts as followed; null, 0 or any other value draws the
            // unfollowed style.
            if (is_follow == null || is_follow != 1) {
                tv_follow.text = "关注"
                tv_follow.setTextColor(mContext.resources.getColor(R.color.color_BFCC62))
                tv_follow.setBackgroundResource(R.drawable.shape_btn_follow_normal)
                // The tag tells the click handler below which request to send. It is set again on
                // every bind, so a recycled row never keeps another item's state.
                tv_follow.tag = false
            } else {
                tv_follow.text = "✓ 已关注"
                tv_follow.setTextColor(mContext.resources.getColor(R.color.color_B3B3B3))
                tv_follow.setBackgroundResource(R.drawable.shape_btn_follow_press)
                tv_follow.tag = true
            }

            // The handler reads the tag at click time, so after a successful toggle the next tap
            // sends the opposite request without a rebind.
            tv_follow.click {
                if (tv_follow.tag == true) {
                    with(ServiceGenerator.webApi()) {
                        // The second argument is 2 for an institution and 1 for anything else, the
                        // same choice as the type sent when following.
                        unFollowUser(
                            item?.id!!,
                            if (item?.roles?.lastOrNull() == "institution") 2 else 1
                        ).subscribeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :
                                BaseSubscriber<FollowUserJson>(mContext, false) {
                                override fun onNext(myFollowInfoJson: FollowUserJson) {
                                    // A nonzero code leaves the button unchanged, so the tag and
                                    // label stay with the last confirmed state. The posted event
                                    // lets listeners reload the follow list.
                                    if (myFollowInfoJson.code == 0) {
                                        tv_follow.tag = false
                                        tv_follow.text = "关注"
                                        tv_follow.setTextColor(mContext.resources.getColor(R.color.color_BFCC62))
                                        tv_follow.setBackgroundResource(R.drawable.shape_btn_follow_normal)
                                        EventBus.getDefault().post(RefreshFollowFragment())
                                    }
                                }

                                // An error leaves the tag untouched, so another tap retries the
                                // same unfollow.
                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT)
                                        .show()
                                    e?.printStackTrace()
                                }
                            })
                    }
                } else {
                    // The follow request sends the id and type in a FollowUserInfo body instead of
                    // as separate arguments.
                    var info = FollowUserInfo()
                    info.userId = item?.id!!
                    info.type = if (item?.roles?.lastOrNull() == "institution") 2 else 1
                    with(ServiceGenerator.webApi()) {
                        followUser(
                            info
                        )
                            .subscribeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object :
                                BaseSubscriber<FollowUserJson>(mContext, false) {
                                override fun onNext(myFollowInfoJson: FollowUserJson) {
                                    // Only code 0 switches the button to the followed style and
                                    // posts the refresh event.
                                    if (myFollowInfoJson.code == 0) {
                                        tv_follow.tag = true
                                        tv_follow.text = "✓ 已关注"
                                        tv_follow.setTextColor(mContext.resources.getColor(R.color.color_B3B3B3))
                                        tv_follow.setBackgroundResource(R.drawable.shape_btn_follow_press)
                                        EventBus.getDefault().post(RefreshFollowFragment())
                                    }
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT)
                                        .show()
                                    e?.printStackTrace()
                                }
                            })
                    }

                }
            }
        }
    }

}
