/*
 * Shows a paged list of suggested users with pull-to-refresh and load-more, and keeps their follow
 * state in step with follow changes made elsewhere. Pages come from the web API and are appended
 * to mData, which the adapter shows directly; page tracks the last page requested. An EventBus
 * subscription, registered during view setup and dropped in onDestroy, patches a user's follow
 * flag when a RefreshUserFollowEvent arrives.
 */
package com.garbenia.app.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.event.RefreshUserFollowEvent
import com.garbenia.app.extension.click
import com.garbenia.app.model.FindFriends
import com.garbenia.app.model.FindFriendsInfoJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.FindFriendsAdapter
import kotlinx.android.synthetic.main.activity_find_friends.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FindFriendsActivity : BaseActivity() {
    override fun findViews() {
    }

    private lateinit var adapter: FindFriendsAdapter
    /**
     * Shared with the adapter by reference, so changes made here appear after
     * notifyDataSetChanged.
     */
    private var mData: ArrayList<FindFriends> = ArrayList()
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_friends)
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        tv_title.text = "发现好友"
        rv_find_friends.layoutManager = LinearLayoutManager(mContext)
        adapter =
            FindFriendsAdapter(
                R.layout.item_find_friends,
                mData
            )
        rv_find_friends.adapter = adapter
        iv_back.click {
            finish()
        }
        // Refresh starts over from page 1 and clears the list before fetching, so the new first
        // page is not appended to old rows.
        rl.setOnRefreshListener {
            page = 1
            mData.clear()
            adapter.notifyDataSetChanged()
            getList()
        }
        // Load more asks for the next page; onError undoes the increment, so a retry requests the
        // same page.
        rl.setOnLoadMoreListener {
            page++
            getList()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUser(event: RefreshUserFollowEvent) {
        // Updates only the first user whose id matches; if none matches, the list is left
        // unchanged.
        for (user in mData) {
            if (user.id == event.id) {
                user.is_follow = event.is_follow
                adapter.notifyDataSetChanged()
                break
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The initial load passes true to BaseSubscriber; refreshes and load-more use the default
        // false.
        getList(true)
    }

    private fun getList(isFirstLoad: Boolean = false) {
        ServiceGenerator.webApi()
            .findFriends(page)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<FindFriendsInfoJson>(mContext, isFirstLoad) {
                override fun onNext(findFriendsInfoJson: FindFriendsInfoJson) {
                    rl.finishLoadMore(1000)
                    rl.finishRefresh(1000)
                    // Rows are appended only when code is 0; other codes still end the refresh and
                    // load-more indicators above.
                    if (findFriendsInfoJson.code == 0) {
                        val data = findFriendsInfoJson.data
                        mData.addAll(data)
                        adapter.notifyDataSetChanged()
                    }
                    // Load more stays enabled only while the server reports more pages.
                    rl.setEnableLoadMore(findFriendsInfoJson.paginator?.has_more_pages!!)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Rolls the counter back only above page 1, since a failed refresh has already
                    // reset it to 1.
                    if (page > 1) page--
                    rl.finishRefresh(1000)
                    rl.finishLoadMore(1000)
                    Toast.makeText(mContext, "$e", Toast.LENGTH_SHORT).show()
                    e?.printStackTrace()
                }
            })
    }

}
