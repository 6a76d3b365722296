/*
 * Shows a list of recommended teachers in a vertical RecyclerView that pages through the server
 * with pull-to-refresh and load-more. Both gestures go through getList, which cancels any request
 * in flight and asks for the page held in page. On a success code it either replaces the list
 * (page 1) or appends to it, then advances page. The list, adapter and page counter are shared
 * between the gesture listeners and the response callback, which runs on the main thread.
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
import com.garbenia.app.bean.Teacher
import com.garbenia.app.model.resp.TeacherListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.MoreTeacherAdapter
import com.garbenia.app.widget.SpacesItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MoreTeacherActivity : BaseActivity() {

    var mSubscription: Subscription? = null
    /**
     * Backing list handed to the adapter in initViews; getList clears and fills this same instance
     * in place and never reassigns it.
     */
    var mData = ArrayList<Teacher>()
    var adapter: MoreTeacherAdapter? = null
    /**
     * Next page to request, starting at 1; it advances only after a successful response, so a
     * failed load-more asks for the same page again.
     */
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_teacher)
    }

    override fun initData(savedInstanceState: Bundle?) {
        getList()
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "更多推荐"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        adapter = MoreTeacherAdapter(R.layout.item_more_teacher_normal, mData)
        findViewById<RecyclerView>(R.id.rv_more).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_more).addItemDecoration(SpacesItemDecoration(6))
        findViewById<RecyclerView>(R.id.rv_more).adapter = adapter
        // Refresh resets page so the response replaces the list instead of appending; any
        // load-more still in flight is cancelled inside getList.
        findViewById<SmartRefreshLayout>(R.id.rl).setOnRefreshListener {
            page = 1
            getList()
        }
        findViewById<SmartRefreshLayout>(R.id.rl).setOnLoadMoreListener {
            getList()
        }
    }

    override fun onDestroy() {
        // Each new request cancels the one before it, so cancelling the held one stops every
        // request before the views go away.
        mSubscription?.unsubscribe()
        super.onDestroy()
    }

    private fun getList() {
        // Only the latest response is kept; without this a slower earlier page could arrive after
        // a refresh and be appended, or push page out of step.
        mSubscription?.unsubscribe()
        mSubscription = ServiceGenerator.webApi().getRecommendTeachers(1, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<TeacherListJson>(mContext,false) {
                    override fun onNext(noteJson: TeacherListJson) {

                        // Both indicators are finished because the same callback serves refresh
                        // and load-more and does not track which one started the request.
                        findViewById<SmartRefreshLayout>(R.id.rl).finishLoadMore()
                        findViewById<SmartRefreshLayout>(R.id.rl).finishRefresh()
                        if (noteJson.code == 0) {
                            if (page == 1) {
                                mData.clear()
                                if (noteJson.data != null)
                                    mData.addAll(noteJson.data!!)
                                adapter?.notifyDataSetChanged()
                            } else {
                                // Appends notify only the new range, starting at the old size:
                                // with 10 items held and 10 received, this becomes
                                // notifyItemRangeInserted(10, 10).
                                val ss = mData.size
                                if (noteJson.data != null)
                                    mData.addAll(noteJson.data!!)
                                adapter?.notifyItemRangeInserted(ss, mData.size - ss)
                            }
                            page++
                        }
                        // This runs even when code is not 0, so the paginator flag of any
                        // delivered response decides whether load-more stays available.
                        findViewById<SmartRefreshLayout>(R.id.rl).setEnableLoadMore(noteJson.paginator.has_more_pages)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        findViewById<SmartRefreshLayout>(R.id.rl).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.rl).finishLoadMore()
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }

    override fun findViews() {
    }
}
