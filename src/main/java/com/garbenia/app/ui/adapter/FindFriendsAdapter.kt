/*
 * Renders a list of users with avatar, name, location, note and fan counts, a role label and a
 * follow button, and sends follow or unfollow requests from that button. The button's tag holds a
 * Boolean that mirrors the follow state. The convert method sets it from is_follow. When the
 * server answers with code 0, the request callbacks update the tag, the item's is_follow and the
 * button's look together. Tapping a row opens the institution detail screen or the personal home
 * page, chosen by the last role. Only a successful follow posts RefreshFollowFragment on the
 * default EventBus.
 */
package com.garbenia.app.ui.adapter

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.garbenia.app.R
import com.garbenia.app.event.RefreshFollowFragment
import com.garbenia.app.extension.click
import com.garbenia.app.model.FindFriends
import com.garbenia.app.model.FollowUserJson
import com.garbenia.app.model.req.FollowUserInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.InstitutionDetailActivity
import com.garbenia.app.ui.person.PersonalHomePageActivity
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FindFriendsAdapter(layoutResId: Int, var mData: ArrayList<FindFriends>) :
    BaseQuickAdapter<FindFriends, BaseViewHolder>(layoutResId, mData) {
    override fun convert(helper: BaseViewHolder?, item: FindFriends?) {
        // With no holder there are no views to bind, so the row is left untouched.
        if (helper == null) return
        val ivHead = helper.getView<ImageView>(R.id.iv_head)
        val tvFollow = helper.getView<TextView>(R.id.tv_follow)
        Glide.with(mContext).load(item?.avatar).transform(CircleCrop()).into(ivHead!!)
        helper.getView<TextView>(R.id.tv_name).text = item?.name
        helper.getView<TextView>(R.id.tv_location).text = item?.location
        // If a count or the item is null, Kotlin string concatenation writes the text null into
        // the label.
        helper.getView<TextView>(R.id.tv_note_fans_num).text =
            "笔记·" + item?.note_num + "｜粉丝·" + item?.fans_num

        //        根据最后一个角色显示角色标签
        val tvRole = helper.getView<SuperTextView>(R.id.tv_role)
        // The role label follows the last entry in roles. Any value other than the three below,
        // or no roles, shows an empty label with no colour.
        val roles = item?.roles
        // Only the last role counts. For example, roles ["user", "institution"] gives the orange
        // 机构 label, and an empty or null list gives null, which falls to the last branch.
        val role = roles?.lastOrNull()
        if (role == "user") {
            tvRole.solid = mContext.resources.getColor(R.color.color_B3B3B3)
            tvRole.text = "个人"
        } else if (role == "teacher") {
            tvRole.solid = mContext.resources.getColor(R.color.color_BFCC62)
            tvRole.text = "老师"
        } else if (role == "institution") {
            tvRole.solid = mContext.resources.getColor(R.color.color_FBB03B)
            tvRole.text = "机构"

        } else {
            // Resetting both colour and text keeps a reused row from showing the previous user's
            // label.
            tvRole.solid = android.graphics.Color.TRANSPARENT
            tvRole.text = ""
        }
        // Only the value 1 counts as followed. Zero, null or any other value shows the unfollowed
        // button.
        if (item?.is_follow == 1) {
            tvFollow.text = "✓ 已关注"
            tvFollow.setTextColor(mContext.resources.getColor(R.color.color_B3B3B3))
            tvFollow.setBackgroundResource(R.drawable.shape_btn_follow_press)
            // The click handler below reads this tag to choose between unfollow and follow, so it
            // must always be set alongside the button's look.
            tvFollow.tag = true
        } else {
            tvFollow.text = "关注"
            tvFollow.setTextColor(mContext.resources.getColor(R.color.color_BFCC62))
            tvFollow.setBackgroundResource(R.drawable.shape_btn_follow_normal)
            tvFollow.tag = false
        }

        // The row tap uses the same last-role rule as the label. An institution opens
        // InstitutionDetailActivity with the user id under the extra key "id".
        helper.itemView.click {
//            如果是机构角色 点击进入机构主页
            if (item?.roles?.lastOrNull() == "institution") {
                val intent = Intent(mContext, InstitutionDetailActivity::class.java)
                intent.putExtra("id", item!!.id)
                mContext.startActivity(intent)
            } else {
                PersonalHomePageActivity.start(mContext, item?.id!!)
            }

        }

        // A tag of true means currently followed, so the tap sends an unfollow request. Anything
        // else sends a follow request.
        tvFollow.click {
            if (tvFollow.tag == true) {
                // The second argument is 2 for an institution and 1 for anyone else, the same rule
                // the follow request uses.
                ServiceGenerator.webApi()
                    .unFollowUser(
                        item?.id!!,
                        if (item.roles?.lastOrNull() == "institution") 2 else 1
                    )
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<FollowUserJson>(mContext, false) {
                        override fun onNext(myFollowInfoJson: FollowUserJson) {
                            // Only code 0 changes the button. Any other code leaves the state as
                            // it was and shows no message.
                            if (myFollowInfoJson.code == 0) {
                                tvFollow.tag = false
                                // Writing back to the item keeps the state right when this row is
                                // bound again after scrolling.
                                item?.is_follow = 0
                                tvFollow.text = "关注"
                                tvFollow.setTextColor(mContext.resources.getColor(R.color.color_BFCC62))
                                tvFollow.setBackgroundResource(R.drawable.shape_btn_follow_normal)
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            // After the base subscriber's own error handling, the exception's text
                            // is shown in a short toast.
                            Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                            e?.printStackTrace()
                        }
                    })
            } else {
                val followUserInfo = FollowUserInfo()
                followUserInfo.userId = item?.id!!
                // The type follows the unfollow call: 2 for an institution, 1 otherwise.
                followUserInfo.type =
                    if (item.roles?.lastOrNull() == "institution") 2 else 1
                ServiceGenerator.webApi()
                    .followUser(followUserInfo)
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<FollowUserJson>(mContext, false) {
                        override fun onNext(myFollowInfoJson: FollowUserJson) {
                            if (myFollowInfoJson.code == 0) {
                                tvFollow.tag = true
                                item?.is_follow = 1
                                tvFollow.text = "✓ 已关注"
                                tvFollow.setTextColor(mContext.resources.getColor(R.color.color_B3B3B3))
                                tvFollow.setBackgroundResource(R.drawable.shape_btn_follow_press)
                                // Other screens can listen for this event to reload their follow
                                // lists. The unfollow path does not post it.
                                EventBus.getDefault().post(RefreshFollowFragment())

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
    }

}
