/*
 * Shows the user's drafts as a paged, pull-to-refresh list. getList fetches four items per page on
 * the IO scheduler and appends the results, on the main thread, to mData, which is the same list
 * the adapter displays. Pull-to-refresh resets page to 1 and clears the list, load-more advances
 * page, and a failed request steps page back. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, so while it exists a CreateNoteSuccessEvent triggers an automatic
 * refresh.
 */
package com.garbenia.app.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.event.CreateNoteSuccessEvent
import com.garbenia.app.extension.click
import com.garbenia.app.extension.gone
import com.garbenia.app.model.MyDraftInfoJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.MyDraftAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyDraftActivity : BaseActivity() {
    /**
     * The adapter holds this same list object, so each change here must be followed by
     * notifyDataSetChanged to keep the RecyclerView in step.
     */
    var mData = ArrayList<MyDraftInfoJson.Data>()
    lateinit var adapter: MyDraftAdapter
    /**
     * One-based page index sent to myDraft. The refresh listener resets it, load-more advances it,
     * and onError steps it back.
     */
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_draft)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "我的草稿"
        findViewById<TextView>(R.id.tv_right).gone()
        findViewById<TextView>(R.id.tv_right).text = "继续"
        findViewById<RecyclerView>(R.id.rv_draft).layoutManager = LinearLayoutManager(mContext)
        adapter = MyDraftAdapter(R.layout.item_my_draft, mData)
        findViewById<RecyclerView>(R.id.rv_draft).adapter = adapter
        findViewById<ImageView>(R.id.iv_back).click {
            finish()
        }


        findViewById<SmartRefreshLayout>(R.id.rl).setOnRefreshListener {
            page = 1
            // The list is emptied before the request, so it stays empty until the first page
            // arrives. Notifying right away keeps the adapter from showing rows that are no longer
            // in mData.
            mData.clear()
            adapter.notifyDataSetChanged()
            getList()
        }
        findViewById<SmartRefreshLayout>(R.id.rl).setOnLoadMoreListener {
            // For example, a load-more from page 2 requests page 3. If that fails, onError returns
            // page to 2, so the next attempt asks for page 3 again.
            page += 1
            getList()
        }

    }

    /**
     * Runs on the main thread. autoRefresh starts the refresh set up in initViews, so the list is
     * reloaded from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: CreateNoteSuccessEvent) {
        findViewById<SmartRefreshLayout>(R.id.rl).autoRefresh()
    }

    override fun initData(savedInstanceState: Bundle?) {
        getList(true)

    }

    override fun findViews() {

    }

    private fun getList(isFirstLoad: Boolean = false) {
        // Asks for page `page` with a page size of 4. isFirstLoad is false for refresh and
        // load-more and true only from initData.
        ServiceGenerator.webApi().myDraft(page, 4)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<MyDraftInfoJson>(mContext, isFirstLoad) {
                override fun onNext(draftListJson: MyDraftInfoJson) {
                    findViewById<SmartRefreshLayout>(R.id.rl).finishLoadMore(1000)
                    findViewById<SmartRefreshLayout>(R.id.rl).finishRefresh(1000)
                    // Only code 0 appends data. Any other code leaves the list unchanged, but
                    // load-more is still updated from the paginator.
                    if (draftListJson.code == 0) {
                        mData.addAll(draftListJson.data)
                        adapter.notifyDataSetChanged()
                    }
                    findViewById<SmartRefreshLayout>(R.id.rl).setEnableLoadMore(draftListJson.paginator.has_more_pages)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    findViewById<SmartRefreshLayout>(R.id.rl).finishRefresh(1000)
                    findViewById<SmartRefreshLayout>(R.id.rl).finishLoadMore(1000)
                    // Undoes the increment from load-more. The guard keeps page from dropping
                    // below 1 when a refresh fails.
                    if (page > 1) page -= 1
                    Toast.makeText(mContext, "$e", Toast.LENGTH_SHORT).show()
                    e?.printStackTrace()
                }
            })
    }
}
