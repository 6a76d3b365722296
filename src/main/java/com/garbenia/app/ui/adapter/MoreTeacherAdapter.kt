/*
 * Binds Teacher records into list rows showing a circle-cropped avatar, name, note and fan counts,
 * tag text and location, and a row tap opens that user's home page. The follow button is the only
 * stateful part. Convert reads is_follow to pick its label and listener. A successful follow
 * request mutates that same Teacher object and then calls notifyDataSetChanged, so convert runs
 * again and redraws the row as followed. Each successful follow also posts a RefreshFollowFragment
 * event on the default EventBus so listening screens can refresh.
 */
package com.garbenia.app.ui.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.bean.Teacher
import com.garbenia.app.event.RefreshFollowFragment
import com.garbenia.app.model.FollowUserJson
import com.garbenia.app.model.req.FollowUserInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.person.PersonalHomePageActivity
import com.garbenia.getUserTagsStr
import com.garbenia.isLogin
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList

class MoreTeacherAdapter : BaseQuickAdapter<Teacher, BaseViewHolder> {

    constructor(layoutResId: Int) : super(layoutResId)

    constructor(layoutResId: Int, mData: ArrayList<Teacher>?) : this(layoutResId) {
        this.layoutResId = layoutResId
        mData?.let { this.mData = mData }
    }

    private var layoutResId: Int = 0

    /**
     * Every position is its own view type, so RecyclerView only hands a recycled holder back to
     * the position that created it.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: Teacher?) {
        Glide.with(mContext)
            .load(item?.avatar)
            .transform(CircleCrop())
            .into(helper?.getView(R.id.img_avatar)!!)

        helper.getView<TextView>(R.id.tv_name)?.text = item?.name

        // Null counts are rendered as the text null; with note_num 12 and fans_num 5 the row reads
        // 笔记:12 | 粉丝:5.
        helper.getView<TextView>(R.id.tv_content)?.text = "笔记:${item?.note_num} | 粉丝:${item?.fans_num}"

        helper.getView<TextView>(R.id.tv_des)?.text = "擅长：${item?.let { getUserTagsStr(it) }}"

        helper.getView<TextView>(R.id.tv_location)?.text = item?.location

        // user_id is forced non-null, so a Teacher without one throws when its row is tapped.
        helper.itemView.setOnClickListener {
            //跳转至用户主页
            PersonalHomePageActivity.start(mContext, item?.user_id!!)
        }

        val tv_follow = helper.getView<TextView>(R.id.tv_follow)
        // Selected state and label both key on is_follow == 1; any other value, or a null item,
        // shows the follow button.
        tv_follow.isSelected = item?.is_follow == 1
        if (item?.is_follow == 1) {
            tv_follow.text = "已关注"
            // The listener is cleared because this holder may already carry a follow click from an
            // earlier bind in the unfollowed state.
            tv_follow.setOnClickListener(null)
        } else {
            tv_follow.text = "关注"
            tv_follow.setOnClickListener {
                //判断是否登录
                if (isLogin(mContext, true)) {

                    val info = FollowUserInfo()
                    info.userId = item?.user_id!!

                    ServiceGenerator.webApi().followUser(info)
                        .subscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseSubscriber<FollowUserJson>(mContext, false) {

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                // The toast shows the exception's toString, after the base
                                // subscriber's own error handling has run.
                                Toast.makeText(mContext, "$e", Toast.LENGTH_SHORT).show()
                                e?.printStackTrace()
                            }

                            override fun onNext(myFollowInfoJson: FollowUserJson) {
                                if (myFollowInfoJson.code == 0) {
                                    // The item is updated in place rather than refetched, so
                                    // fans_num 5 becomes 6 and the rebind shows the followed label
                                    // with 粉丝:6; any non-zero code leaves the row unchanged.
                                    item.is_follow = 1
                                    item.fans_num = item.fans_num.plus(1)
                                    notifyDataSetChanged()

                                    // 更新数据 发送消息
                                    EventBus.getDefault().post(RefreshFollowFragment())
                                }
                            }

                        })
                }
            }
        }
    }
}
