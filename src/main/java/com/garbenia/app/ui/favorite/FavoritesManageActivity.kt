/*
 * Shows one favorites folder taken from the intent: a header with its name, description and owner,
 * and a two-column staggered grid of its notes loaded page by page from the web API.
 * Pull-to-refresh resets to page 1 and empties the list before calling getList, while load-more
 * calls getList with the current page. getList advances the page only after a successful response.
 * EventBus events, registered in initData and unregistered in onDestroy, close the screen, update
 * the header or reload the list.
 */
package com.garbenia.app.ui.favorite

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.MineFavorite
import com.garbenia.app.bean.Note
import com.garbenia.app.config.AppConstant
import com.garbenia.app.event.RefreshFavoriteDirEvent
import com.garbenia.app.event.RefreshFavoriteListEvent
import com.garbenia.app.extension.click
import com.garbenia.app.extension.gone
import com.garbenia.app.extension.visible
import com.garbenia.app.model.resp.NoteListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.HomeFindAdapter
import com.garbenia.app.widget.SpacesItemDecoration
import kotlinx.android.synthetic.main.activity_favorites_manage.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FavoritesManageActivity : BaseActivity() {
    var adapter: HomeFindAdapter? = null
    private var favorite: MineFavorite? = null
    private var subscriber: Subscription? = null
    var type: Int = 0
    var mData: ArrayList<Note> = ArrayList()
    /**
     * Next page to request: it starts at 1 and rises only after a response with code 0, so a
     * failed request is retried with the same page.
     */
    var page: Int = 1
    /**
     * Stays -1 when the intent brings no folder; initViews then shows the empty view and never
     * requests notes.
     */
    private var favoriteId = -1

    override fun initViews() {
        tv_title.text = "收藏夹"
        tv_right.text = "管理"
        tv_right.visibility = View.VISIBLE
        iv_back.click { finish() }
        // A missing extra gives null, which leaves the header unfilled and favoriteId at -1.
        favorite = intent.getSerializableExtra(AppConstant.BUNDLE_FAVORITE_DIR) as MineFavorite?
        if (favorite != null) {
            // This id is sent with every page request and is matched against incoming folder
            // events.
            favoriteId = favorite!!.id!!
            tv_favorite_dir_name.text = favorite?.name
            tv_description.text = favorite?.description
            tv_name.text = "${favorite?.user?.name}："
            Glide.with(mContext).load(favorite?.user?.avatar).transform(CircleCrop()).into(iv_avatar)
            tv_right.click {
                EditFavoriteDirActivity.start(mContext, favorite!!)
            }
        }
        adapter = HomeFindAdapter(R.layout.item_mine_note, mData)
        val gridLayoutManager = StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL)
        rv_collection_note.layoutManager = gridLayoutManager
        rv_collection_note.addItemDecoration(SpacesItemDecoration(2))
        rv_collection_note.adapter = adapter
        // Clearing and notifying before the request empties the grid while it reloads, so no rows
        // from the old list stay on screen.
        rl.setOnRefreshListener {
            page = 1
            mData.clear()
            adapter?.notifyDataSetChanged()
            getList()
        }
        rl.setEnableRefresh(true)
        rl.setOnLoadMoreListener {
            getList()
        }
        if (favoriteId == -1) {
            ll_empty_data.visible()
        } else {
            ll_empty_data.gone()
            getList()
        }
    }

    override fun findViews() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFavoriteDir(event: RefreshFavoriteDirEvent) {
        // Any delete event closes this screen, whatever folder it names.
        if (event.isDelete) {
            finish()
        } else if (event.favorite?.id == favoriteId) {
            // Only this folder's new data is taken; an event with another folder, or with none
            // (only notes changed), leaves the screen as it is.
            favorite = event.favorite
            favoriteId = favorite!!.id!!
            tv_favorite_dir_name.text = favorite?.name
            tv_description.text = favorite?.description
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFavoriteList(event: RefreshFavoriteListEvent) {
        // Reloads through the refresh layout, so the list goes back to page 1 as it does on a
        // pull.
        rl.autoRefresh()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The layout is set here because the synthetic view properties used in initViews resolve
        // against activity_favorites_manage.
        setContentView(R.layout.activity_favorites_manage)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling stops a pending response from touching this activity's views after it is
        // destroyed.
        subscriber?.unsubscribe()
    }

    private fun getList() {
        // Each call overwrites subscriber, so onDestroy can cancel only the most recent request.
        subscriber = ServiceGenerator.webApi().getFavoriteNote(favoriteId,page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<NoteListJson>(mContext, false) {
                    override fun onNext(t: NoteListJson) {
                        // Both indicators are stopped because the request may have come from
                        // either a refresh or a load-more.
                        rl.finishLoadMore()
                        rl.finishRefresh()
                        // The total is shown even when code is not 0.
                        tv_total_favorites.text = t.paginator.total.toString() //更新总收藏数
                        if (t.code== 0) {
                            if (page == 1) {
                                mData.clear()
                            }
                            // Example: with 20 rows shown and page 2 returning 10 notes, mark is
                            // 20 and rows 20 to 29 are inserted.
                            val mark = mData.size
                            if (t.data != null) {
                                mData.addAll(t.data!!)
                                // The empty view is updated only when data is present in the
                                // response.
                                ll_empty_data.visibility = if (mData.size == 0) View.VISIBLE else View.GONE
                            }
                            // A first page replaced the whole list; a later page only adds rows.
                            if (page == 1) adapter?.notifyDataSetChanged() else adapter?.notifyItemRangeInserted(mark, t.data?.size ?: 0)
                            page++
                        }
                        // Load-more follows has_more_pages from every response, including one
                        // whose code is not 0.
                        rl.setEnableLoadMore(t.paginator.has_more_pages)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        rl.finishRefresh()
                        rl.finishLoadMore()
                        // The exception text is shown to the user; page is unchanged, so the next
                        // load asks for the same page.
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }

    companion object {
        /**
         * Without a folder argument, a default MineFavorite is sent under the key that initViews
         * reads back.
         */
        fun start(context: Context, favorite: MineFavorite = MineFavorite()) {
            context.startActivity<FavoritesManageActivity>(AppConstant.BUNDLE_FAVORITE_DIR to favorite)
        }
    }
}
