/*
 * Shows nearby institutions and people in a three-column grid once the user is logged in, and a
 * login prompt otherwise. initViews wires the grid, the span lookup and the pull-to-refresh and
 * load-more listeners, while onResume switches between the two layouts and initData loads the
 * first page. Each reply from getList goes through addData, which puts institutions first and then
 * users. The first page replaces mData and later pages append to it. page is shared between the
 * listeners and the reply handler: refresh resets it to 1, and a successful reply advances it.
 */
package com.garbenia.app.ui.home

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garbenia.app.R
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.bean.InstitutionsBean
import com.garbenia.app.bean.LocationPeopleBean
import com.garbenia.app.model.resp.NearListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.LoginActivity
import com.garbenia.isLogin
import kotlinx.android.synthetic.main.fragment_home_location.view.*
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomeLocationFragment : BaseFragment() {

    /**
     * Decides how many grid columns an item takes. View type 0 takes one cell, and every other
     * type, including a null type when the adapter is null, takes the whole row of spanCount
     * cells.
     */
    class SpanSizeLoop(imageAdapter: HomeLocationAdapter?, spanCount: Int) :
            GridLayoutManager.SpanSizeLookup() {
        var imageAdapter: HomeLocationAdapter? = imageAdapter
        var spanCount: Int = spanCount


        override fun getSpanSize(position: Int): Int {
            val viewType = imageAdapter?.getItemViewType(position)
            return if (viewType == 0) {
                1
            } else {
                spanCount
            }
        }
    }

    var adapter: HomeLocationAdapter? = null
    /**
     * Backing list handed to the adapter in initViews, so it must be changed in place and never
     * reassigned.
     */
    var mData: ArrayList<LocationPeopleBean> = arrayListOf()
    /**
     * Next page to request, starting at 1.
     */
    var page = 1

    /**
     * Set only while building page 1: true when at least one institution came back, false when
     * none did.
     */
    var isContainIns = false

    override fun findViews() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_location, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (isLogin(mContext, false)) {
            // layout_main is hidden either by the login prompt or by the initial layout, so seeing
            // it hidden means the list has to be loaded from page 1.
            if (this.view!!.layout_main.visibility == View.GONE) {
                page = 1
                getList()
            }
            showDataView()
        } else {
            setEmptyView()
        }
    }

    private fun showDataView() {
        this.view!!.layout_empty.visibility = View.GONE
        this.view!!.layout_main.visibility = View.VISIBLE
    }

    private fun setEmptyView() {
        this.view!!.layout_empty.visibility = View.VISIBLE
        this.view!!.layout_main.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initData(savedInstanceState: Bundle?) {
        getList()
    }

    override fun initViews() {
        // The lookup below is given the same count of 3, so full-width items fill exactly one row.
        val manager = GridLayoutManager(mContext, 3)
        this.view!!.rv_location.layoutManager = manager
        // Stays null if the fragment has no activity yet, in which case the grid has no adapter.
        adapter = activity?.let { HomeLocationAdapter(it, mData) }
        this.view!!.rv_location.adapter = adapter
        manager.spanSizeLookup = SpanSizeLoop(adapter, 3)
        this.view!!.btn_login.setOnClickListener {
            context?.let { it1 -> LoginActivity.setUp(it1) }
        }

        this.view!!.rl.setOnRefreshListener {
            page = 1
            getList()
        }
        // Load-more keeps the current page, which the previous successful reply already advanced.
        this.view!!.rl.setOnLoadMoreListener {
            getList()
        }
    }

    var mSubscription: Subscription? = null
    override fun onDetach() {
        mSubscription?.unsubscribe()
        super.onDetach()
    }

    /**
     * Requests whichever page is current. The page only advances after a reply with code 0, so a
     * failed request leaves the same page to be asked for again. Each request cancels the one
     * before it, so onDetach's cancel stops every request.
     */
    private fun getList() {
        mSubscription?.unsubscribe()
        mSubscription = ServiceGenerator.webApi().getNearByPeople(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<NearListJson>(mContext, false) {
                    override fun onNext(noteJson: NearListJson) {
                        // view!! throws once the fragment's view is gone, so the catch keeps a
                        // late reply from crashing.
                        try {
                            this@HomeLocationFragment.view!!.rl?.finishLoadMore()
                            this@HomeLocationFragment.view!!.rl?.finishRefresh()
                        } catch (e: Exception) {
                        }
                        if (noteJson.code == 0) {

                            val data = addData(noteJson)
                            // Page 1 replaces the whole list. A later page is appended and only
                            // its range is announced, so 10 existing items plus 5 new ones gives
                            // notifyItemRangeInserted(10, 5).
                            if (page == 1) {
                                mData.clear()
                                mData.addAll(data)
                                adapter?.notifyDataSetChanged()
                            } else {
                                val position = mData.size
                                if (data.size > 0) {
                                    mData.addAll(data)
                                    adapter?.notifyItemRangeInserted(position, data.size)
                                }
                            }
                            page++
                        }
                        // Runs even when code is not 0, so load-more follows the paginator of
                        // every reply.
                        this@HomeLocationFragment.view?.rl?.setEnableLoadMore(noteJson.paginator.has_more_pages)
                    }

                    // page is left unchanged here, so the next refresh or load-more asks for the
                    // same page again.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        try {
                            this@HomeLocationFragment.view!!.rl?.finishRefresh()
                            this@HomeLocationFragment.view!!.rl?.finishLoadMore()
                            if (e != null) {
                                Log.e(javaClass.name, e.message)
                                Log.e(javaClass.name, Log.getStackTraceString(e))
                            }
                        } catch (e: Exception) {
                        }
                    }
                })
    }

    /**
     * Returns institutions followed by users, or an empty list when data is null. It runs before
     * page++ in getList, so page still holds the number of the page being handled.
     */
    private fun addData(noteJson: NearListJson): List<LocationPeopleBean> {
        val result: ArrayList<LocationPeopleBean> = arrayListOf()
        noteJson.data?.let {
            val result1: ArrayList<LocationPeopleBean> = arrayListOf()
            val result2: ArrayList<LocationPeopleBean> = arrayListOf()
            it.institutions?.let { i ->
                for (item in i) {
                    result1.add(LocationPeopleBean(item))
                }
            }

            for (item in it.users) {
                result2.add(LocationPeopleBean(item))
            }
            // On the first page, pad the institutions with blank entries to fill a row of three
            if (page == 1) {
                isContainIns = true
                // Worked cases: 1 institution gets 2 blanks and 2 institutions get 1 blank, so
                // each reaches 3. With 0 institutions nothing is added, and 3 or more are left as
                // they are.
                if (result1.size < 3) {
                    if (result1.size > 0) {
                        if (result1.size == 1) {
                            result1.add(LocationPeopleBean(InstitutionsBean()))
                            result1.add(LocationPeopleBean(InstitutionsBean()))
                        } else {
                            result1.add(LocationPeopleBean(InstitutionsBean()))
                        }
                    } else {
                        isContainIns = false
                    }

                }
            }
            result.addAll(result1)
            result.addAll(result2)
        }
        return result
    }
}
