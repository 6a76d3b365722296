package com.garbenia.app.ui

import android.content.Context
import android.widget.TextView
import android.widget.Toast

import com.garbenia.app.R
import com.garbenia.app.event.RefreshFollowFragment
import com.garbenia.app.extension.click
import com.garbenia.app.model.FollowUserJson
import com.garbenia.app.model.req.FollowUserInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator

import org.greenrobot.eventbus.EventBus

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object FollowHelper {

    fun follow(textView: TextView, context: Context, userId: Int, type: Int, isFollow: Boolean) {

        if (isFollow) {
            textView.text = "✓ 已关注"
            textView.setTextColor(context.resources.getColor(R.color.color_B3B3B3))
            textView.setBackgroundResource(R.drawable.shape_btn_follow_press)
            textView.tag = true
        } else {
            textView.text = "关注"
            textView.setTextColor(context.resources.getColor(R.color.color_BFCC62))
            textView.setBackgroundResource(R.drawable.shape_btn_follow_normal)
            textView.tag = false
        }

        textView.click {

            if (textView.tag == true) {
                ServiceGenerator.webApi().unFollowUser(userId, type)
                        .subscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseSubscriber<FollowUserJson>(context, false) {
                            override fun onNext(myFollowInfoJson: FollowUserJson) {
                                if (myFollowInfoJson.code == 0) {
                                    textView.tag = false
                                    textView.text = "关注"
                                    textView.setTextColor(context.resources.getColor(R.color.color_BFCC62))
                                    textView.setBackgroundResource(R.drawable.shape_btn_follow_normal)
                                    EventBus.getDefault().post(RefreshFollowFragment())
                                }
                            }

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show()
                                e?.printStackTrace()
                            }
                        })
            } else {
                val followUserInfo = FollowUserInfo()
                followUserInfo.userId = userId
                followUserInfo.type = type
                ServiceGenerator.webApi().followUser(followUserInfo)
                        .subscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseSubscriber<FollowUserJson>(context, false) {
                            override fun onNext(myFollowInfoJson: FollowUserJson) {
                                if (myFollowInfoJson.code == 0) {
                                    textView.tag = true
                                    textView.text = "✓ 已关注"
                                    textView.setTextColor(context.resources.getColor(R.color.color_B3B3B3))
                                    textView.setBackgroundResource(R.drawable.shape_btn_follow_press)
                                    EventBus.getDefault().post(RefreshFollowFragment())

                                }
                            }

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show()
                                e?.printStackTrace()
                            }
                        })

            }

        }
    }

}
