/*
 * Lists the user's MineFavorite items from getMineFavorites, one page at a time, in a vertical
 * list. mData is the one list shared with the adapter, so it is cleared and filled in place, and
 * each change is followed by notifyDataSetChanged. page holds the next page to request and only
 * advances after a response with code 0. initData registers for RefreshFavoriteListEvent and loads
 * the first page; refreshData and the refresh listener reset to page 1, while load-more requests
 * the current page. The create button opens EditFavoriteDirActivity.
 */
package com.garbenia.app.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.garbenia.app.R
import com.garbenia.app.bean.MineFavorite
import com.garbenia.app.event.RefreshFavoriteListEvent
import com.garbenia.app.extension.click
import com.garbenia.app.model.resp.MineFavoriteJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.MineFavoritesAdapter
import com.garbenia.app.ui.favorite.EditFavoriteDirActivity

import kotlinx.android.synthetic.main.fragment_mine_favorites.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MineFavoritesFragment : MineBaseFragment(){
    override fun findViews() {

    }

    companion object {
        fun create(): MineFavoritesFragment {
            val fragment = MineFavoritesFragment()
            return fragment
        }
    }


    /**
     * Holds the running request; refreshData and onDetach unsubscribe it, so a response for a
     * discarded page is dropped.
     */
    private var subscriber: Subscription? = null
    var adapter: MineFavoritesAdapter? = null
    /**
     * The adapter keeps this exact instance, so it must never be reassigned, only cleared and
     * refilled.
     */
    var mData = ArrayList<MineFavorite>()
    /**
     * 1-based; once page 1 succeeds it becomes 2, and the next load-more asks for page 2.
     */
    var page = 1


    override fun onDetach() {
        super.onDetach()
        subscriber?.unsubscribe()
    }

    override fun refreshData() {
        subscriber?.unsubscribe()
        page = 1
        mData.clear()
        adapter?.notifyDataSetChanged()
        getList()
    }

    override fun initViews() {


        adapter = MineFavoritesAdapter(R.layout.item_mine_favorites, mData)
        val layoutManager = LinearLayoutManager(mContext)

        recyclerView = rv_mine_collection
        rv_mine_collection.layoutManager = layoutManager
        rv_mine_collection.adapter = adapter

        rl.setOnRefreshListener {
            page = 1
            mData.clear()
            getList()
        }
        // Pull-to-refresh is turned off here, so only load-more is active at first.
        rl.setEnableRefresh(false)
        rl.setOnLoadMoreListener {
            getList()
        }

        tv_create_collection.click {
            EditFavoriteDirActivity.start(mContext)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        getList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFavoriteDir(event: RefreshFavoriteListEvent){

        // Reloads one second after the event; the view check skips the reload if the fragment's
        // view is gone by then.
        Handler().postDelayed({
            if (view != null) refreshData()

        }, 1000)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine_favorites, container, false)
    }

    private fun getList() {
        subscriber = ServiceGenerator.webApi().getMineFavorites(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<MineFavoriteJson>(mContext, false) {
                    override fun onNext(mineFavoriteJson: MineFavoriteJson) {
                        // Both indicators are stopped before the code check, so a response with a
                        // non-zero code still ends the spinner.
                        rl.finishLoadMore()
                        rl.finishRefresh()
                        if (mineFavoriteJson.code == 0) {
                            // Page 1 replaces the list and later pages append to it.
                            if (page == 1) {
                                mData.clear()
                            }
                            // a successful response is expected to carry a list
                            mineFavoriteJson.data?.size!!
                            mineFavoriteJson.data?.let {
                                mData.addAll(it)
                            }
                            adapter?.notifyDataSetChanged()
                            page++
                        }
                        // Load-more follows the paginator even when code is not 0.
                        rl.setEnableLoadMore(mineFavoriteJson.paginator.has_more_pages)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        rl.finishRefresh()
                        rl.finishLoadMore()

                        // Shows the throwable's toString, which is its class name and message.
                        Toast.makeText(mContext,"$e",Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }


}
