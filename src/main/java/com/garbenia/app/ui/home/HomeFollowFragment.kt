/*
 * Shows the logged-in user's followed-notes feed in a two-column staggered grid, with
 * pull-to-refresh and load-more driven by a page counter. getFollowList replaces the list on page
 * 1 and appends on later pages. When page 1 comes back empty, it fetches at most four recommended
 * teachers instead. An EventBus RefreshFollowFragment event, registered in onCreate and released
 * in onDestroy, cancels the current request and reloads from page 1. Logged-out users see the
 * empty layout instead of the grid.
 */
package com.garbenia.app.ui.home

import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import com.garbenia.app.R
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.bean.Note
import com.garbenia.app.bean.Teacher
import com.garbenia.app.event.RefreshFollowFragment
import com.garbenia.app.model.resp.NoteListJson
import com.garbenia.app.model.resp.TeacherListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.LoginActivity
import com.garbenia.getUser
import com.garbenia.isLogin

import kotlinx.android.synthetic.main.fragment_home_follow.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomeFollowFragment: BaseFragment() {
    /**
     * Both getFollowList and getRecommendTeacher assign this field, so it holds whichever request
     * started last; refreshData and onDetach cancel it.
     */
    var mSubscription: Subscription? = null
    var adapter: HomeFollowAdapter? = null
    var mData = ArrayList<Note>()
    var teacherData = ArrayList<Teacher>()
    /**
     * This is the next page to request; it starts at 1, goes back to 1 on refresh or reset, and
     * only moves forward after a load succeeds.
     */
    var page = 1

    private fun getList() {
        getFollowList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * The handler runs on the main thread because it touches views; onFolloTeacher posts this
     * event, which is one of its triggers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: RefreshFollowFragment) {
        // With no request yet started, mSubscription is null and the !! throws
        // NullPointerException, so a request must already have been made.
        if (!mSubscription?.isUnsubscribed!!) {
            mSubscription?.unsubscribe()
        }
        resetDataView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_home_follow, container, false)
    }

    override fun findViews() {

    }

    override fun onResume() {
        super.onResume()
        if (isLogin(mContext, false)) {
            // A hidden main layout means the empty view was showing, for example before login, so
            // the feed loads only then; otherwise the current data stays.
            if (layout_main.visibility == View.GONE) {
                resetDataView()
            }
        } else {
            setEmptyView()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * The lists are cleared and the adapter notified before fetching, so stale rows are never
     * shown beside the new page 1; showDataView swaps the layouts right away.
     */
    private fun resetDataView() {
        page = 1
        mData.clear()
        teacherData.clear()
        adapter?.notifyDataSetChanged()
        getList()
        showDataView()
    }

    private fun showDataView(){
        // Each layout is looked up first, so the synthetic property is read only when the view
        // exists and holds that id.
        if (this.view?.findViewById<LinearLayout>(R.id.layout_empty) != null) {
            layout_empty.visibility = View.GONE
        }
        if (this.view?.findViewById<LinearLayout>(R.id.layout_main) != null) {
            layout_main.visibility = View.VISIBLE
        }
    }

    override fun initViews() {
        btn_login.setOnClickListener {
            context?.let { it1 -> LoginActivity.setUp(it1) }
        }

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_follow.layoutManager = layoutManager
        adapter = HomeFollowAdapter(this, mData)
        rv_follow.adapter = adapter

        // A refresh resets the page and the teachers, but leaves mData alone, because the page-1
        // response replaces it.
        rl.setOnRefreshListener {
            page = 1
            teacherData.clear()
            adapter?.notifyDataSetChanged()
            getList()
        }
        // Load-more asks for the current value of page, which the last successful response already
        // advanced.
        rl.setOnLoadMoreListener {
            getList()
        }

        // autoRefresh fires the refresh listener, so the first load takes the same path as a
        // pull-to-refresh.
        if (isLogin(mContext, false)) {
            rl?.autoRefresh()
        }
    }

    override fun onDetach() {
        mSubscription?.unsubscribe()
        super.onDetach()
    }

    private fun getFollowList() {
        // The user id comes from getUser on the host activity; with no activity or no user, the !!
        // throws before any request is sent.
        mSubscription = ServiceGenerator.webApi().getFollow(activity?.let { getUser(it)?.id }!!, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<NoteListJson>(mContext, false) {
                    override fun onNext(noteJson: NoteListJson) {
                        // Both indicators are stopped whichever one started the load, and also on
                        // a nonzero code.
                        rl?.finishLoadMore()
                        rl?.finishRefresh()
                        if (noteJson.code == 0) {
                            var successful = false
                            if (page == 1) {
                                mData.clear()
                                if (noteJson.data != null)
                                    mData.addAll(noteJson.data!!)

                                // Example: if page 1 returns no notes, page stays 1 and teachers
                                // are fetched. If page 1 returns 10 notes, teacherData is cleared
                                // and page becomes 2, and the next load-more appends page 2
                                // starting at position 10.
                                if (mData.size == 0) {
                                    adapter?.notifyDataSetChanged()
                                    successful = false
                                    page = 1
                                    getRecommendTeacher()
                                } else {
                                    teacherData.clear()
                                    adapter?.notifyDataSetChanged()
                                    successful = true
                                }
                            } else {
                                val currentPos = mData.size
                                if (noteJson.data != null)
                                    mData.addAll(noteJson.data!!)
                                // The count is the number of notes just added, which is zero when
                                // data is null.
                                adapter?.notifyItemRangeInserted(currentPos, mData.size - currentPos)
                                successful = true
                            }
                            if (successful) {
                                page++
                            }
                        }
                        // This runs even when code is nonzero; load-more stays enabled only while
                        // the paginator reports more pages.
                        rl?.setEnableLoadMore(noteJson.paginator.has_more_pages)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        rl?.finishRefresh()
                        rl?.finishLoadMore()
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }

    private fun getRecommendTeacher() {
        // Teachers already fetched are reused without a new request, until a refresh or reset
        // clears teacherData.
        if (teacherData.size > 0) {
            adapter?.notifyDataSetChanged()
            return
        }
        mSubscription = ServiceGenerator.webApi().getRecommendTeachers(1, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<TeacherListJson>(mContext, false) {
                    override fun onNext(noteJson: TeacherListJson) {
                        if (noteJson.data != null && noteJson.data.size > 0) {
                            teacherData.clear()
                            noteJson.data.run {
                                // At most the first four are kept: a list of 6 keeps indices 0 to
                                // 3, and a list of 3 is kept whole.
                                if (this.size > 4) {
                                    for (i in 0..3) {
                                        teacherData.add(this[i])
                                    }
                                } else {
                                    teacherData.addAll(this)
                                }
                            }
                            if (teacherData.size > 0)
                                adapter?.notifyDataSetChanged()
                        }
                    }
                    // Failures go only to BaseSubscriber and show no toast here, so the empty note
                    // list stays as it is.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                    }
                })
    }

    /**
     * onResume calls this for logged-out users; it assumes the fragment's view exists.
     */
    private fun setEmptyView() {
        layout_empty.visibility = View.VISIBLE
        layout_main.visibility = View.GONE
    }

    /**
     * HomeFollowEmptyAdapter calls this after a follow succeeds; the event comes back through
     * EventBus to refreshData on this registered instance, which resets and reloads the feed.
     */
    fun onFolloTeacher() {
        EventBus.getDefault().post(RefreshFollowFragment())
    }

}
