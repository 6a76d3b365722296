/*
 * Binds one MyFans row: avatar, name and location come from the item first, then a role badge
 * picked from the last entry of roles decides which counts, name, avatar and follow state are
 * shown and redrawn. For an institution those values are taken from item.institution. The follow
 * button is hidden only when the logged-in user's id equals the row id. FollowHelper then gets the
 * button, the row id, a follow type and the current follow state.
 */
package com.garbenia.app.ui.my.fans

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.garbenia.app.R
import com.garbenia.app.extension.gone
import com.garbenia.app.extension.visible
import com.garbenia.app.model.MyFans
import com.garbenia.app.ui.FollowHelper
import com.garbenia.getUser

class MyFansAdapter(layoutResId: Int, var mData: ArrayList<MyFans>) : BaseQuickAdapter<MyFans, BaseViewHolder>(layoutResId, mData){

    override fun convert(helper: BaseViewHolder?, item: MyFans?) {
        helper?.apply {
            val tvFollow = getView<TextView>(R.id.tv_follow)
            Glide.with(mContext)
                .load(item?.avatar)
                .transform(CircleCrop())
                .into(getView<ImageView>(R.id.iv_head))

            getView<TextView>(R.id.tv_name).text = item?.name

            getView<TextView>(R.id.tv_location).text = item?.location

            // Hide the follow button on the current user's own entry
            getUser(mContext)?.apply {
                if (id == item?.id){
                    tvFollow.gone()
                }else{
                    tvFollow.visible()
                }
            } ?: tvFollow.visible()

            val tvRole = getView<SuperTextView>(R.id.tv_role)
            // These locals start from the item's own fields and are overwritten only in the
            // institution branch. The lines after the badge block therefore show institution
            // values for institution rows and the person's values for all other rows.
            var note_num = item?.note_num
            var fans_num = item?.fans_num
            var name = item?.name
            var avatar = item?.avatar
            var is_follow = item?.is_follow
            var userId = item?.id
            // The badge is hidden first because row views are reused, so a row with no matching
            // role would otherwise keep a badge left over from an earlier item.
            tvRole.gone()
            // Only the last entry of roles decides the badge, and no roles at all, or
            // any role other than these three leaves the badge hidden.
            item?.roles?.lastOrNull()?.apply {
                if (this == "user"){
                    tvRole.setSolid(mContext.resources.getColor(R.color.color_B3B3B3))
                    tvRole.text = "个人"
                    tvRole.visible()
                }else if (this == "teacher"){
                    tvRole.setSolid(mContext.resources.getColor(R.color.color_BFCC62))
                    tvRole.text = "老师"
                    tvRole.visible()
                }else if (this == "institution"){
                    tvRole.setSolid(mContext.resources.getColor(R.color.color_FBB03B))
                    tvRole.text = "机构"
                    tvRole.visible()
                    // Only the displayed values switch to the institution. userId stays item.id,
                    // so FollowHelper and the own-entry check still use the row id.
                    note_num = item.institution.note_numX
                    fans_num = item.institution.fans_numX
                    name = item.institution.nameX
                    avatar = item.institution.avatarX
                    is_follow = item.institution.is_followX
                }
            }

            // For example, note_num 12 and fans_num 3 give 笔记·12｜粉丝·3. A null count is printed as
            // the text null by the string template.
            getView<TextView>(R.id.tv_note_fans_num).text = "笔记·$note_num｜粉丝·$fans_num"
            // The name and avatar are set a second time so institution rows show the replaced
            // values. For other rows this repeats what was set above.
            getView<TextView>(R.id.tv_name).text = name
            Glide.with(mContext)
                .load(avatar)
                .transform(CircleCrop())
                .into(getView<ImageView>(R.id.iv_head))

            // Follow type: 2 for institutions, 1 otherwise
            FollowHelper.follow(tvFollow,mContext,userId!!,if (item?.roles?.lastOrNull() == "institution") {
                2
            } else 1,is_follow == 1)
        }
    }
}
