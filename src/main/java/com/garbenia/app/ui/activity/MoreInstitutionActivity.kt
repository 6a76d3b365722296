/*
 * Shows a paged list of institutions in a RecyclerView backed by mData, with pull-to-refresh and
 * load-more. initData loads the first page, a refresh resets page to 1 and reloads, and load-more
 * requests the current page. getList cancels any request still in flight before starting the next,
 * and onDestroy cancels the last one. page advances only after a response with code 0, so a failed
 * load or a nonzero code repeats the same page number next time.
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
import com.garbenia.app.bean.InstitutionsBean
import com.garbenia.app.model.resp.InstitutionsJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.MoreInstitutionAdapter
import com.garbenia.app.widget.SpacesItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MoreInstitutionActivity : BaseActivity() {
    var mSubscription: Subscription? = null
    var adapter: MoreInstitutionAdapter? = null
    /**
     * Next page to request; it starts at 1 and moves up after each successful response.
     */
    var page = 1
    /**
     * The adapter holds this same list, so it is changed in place and each change is followed by a
     * notify call.
     */
    var mData: ArrayList<InstitutionsBean> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_teacher)
    }

    override fun initData(savedInstanceState: Bundle?) {
        getList()
    }

    override fun initViews() {
        (findViewById(R.id.tv_title) as TextView).text = "更多推荐"
        (findViewById(R.id.iv_back) as ImageView).setOnClickListener { finish() }
        adapter = MoreInstitutionAdapter(R.layout.item_more_institution, mData)
        (findViewById(R.id.rv_more) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewById(R.id.rv_more) as RecyclerView).addItemDecoration(SpacesItemDecoration(6))
        (findViewById(R.id.rv_more) as RecyclerView).adapter = adapter
        (findViewById(R.id.rl) as SmartRefreshLayout).setOnRefreshListener {
            page = 1
            getList()
        }
        (findViewById(R.id.rl) as SmartRefreshLayout).setOnLoadMoreListener {
            getList()
        }
    }

    override fun onDestroy() {
        mSubscription?.unsubscribe()
        super.onDestroy()
    }
    override fun findViews() {
    }
    private fun getList() {
        // Unsubscribing the previous request means a refresh started during a load-more discards
        // the older response, so the two results cannot both reach mData.
        mSubscription?.unsubscribe()
        mSubscription = ServiceGenerator.webApi().getNearByInstitutions(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<InstitutionsJson>(mContext, false) {
                    override fun onNext(noteJson: InstitutionsJson) {
                        (findViewById(R.id.rl) as SmartRefreshLayout).finishLoadMore()
                        (findViewById(R.id.rl) as SmartRefreshLayout).finishRefresh()
                        if (noteJson.code == 0) {
                            // Page 1 replaces the whole list. Later pages append and notify only
                            // the new range: with 20 items and a page of 10, the insert starts at
                            // 20 with a count of 10.
                            if (page == 1) {
                                mData.clear()
                                if (noteJson.data != null) {
                                    mData.addAll(noteJson.data)
                                }
                                adapter?.notifyDataSetChanged()
                            } else {
                                // position where the new page starts
                                val size = mData.size
                                if (noteJson.data != null) {
                                    mData.addAll(noteJson.data)
                                }
                                adapter?.notifyItemRangeInserted(size, mData.size - size)
                            }
                            page++
                        }

                        (findViewById(R.id.rl) as SmartRefreshLayout).setEnableLoadMore(noteJson.paginator.has_more_pages)
                    }

                    // On failure both indicators stop and page stays unchanged, so the next pull
                    // or load-more asks for the same page.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        (findViewById(R.id.rl) as SmartRefreshLayout).finishRefresh()
                        (findViewById(R.id.rl) as SmartRefreshLayout).finishLoadMore()
                        Toast.makeText(mContext, "" + e, Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }
}
