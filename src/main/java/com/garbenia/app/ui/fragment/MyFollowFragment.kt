/*
 * Shows a paged, pull-to-refresh list of followed accounts fetched from the web API, and opens a
 * detail or home-page screen when a row is tapped. The follow type and an optional user id come
 * from the fragment arguments, page 1 loads from initData, and load-more requests later pages.
 * Results collect in mData, which the adapter reads by reference, so every change is followed by
 * notifyDataSetChanged. EventBus follow-change events patch matching rows in place, and responses
 * touch the refresh layout rl, so they are cleared along with the view.
 */
package com.garbenia.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.garbenia.getUser
import com.garbenia.app.R
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.config.AppConstant
import com.garbenia.app.event.RefreshUserFollowEvent
import com.garbenia.app.model.MyFollow
import com.garbenia.app.model.MyFollowInfoJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.MyFollowAdapter
import com.garbenia.app.ui.institutions.InstitutionDetailActivity
import com.garbenia.app.ui.person.MyPersonalHomePageActivity
import com.garbenia.app.ui.person.PersonalHomePageActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_my_follow.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

@Suppress("DEPRECATION")
class MyFollowFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener  {
    /**
     * The adapter is built over this same list instance, so edits here appear after
     * notifyDataSetChanged.
     */
    var mData = ArrayList<MyFollow>()
    /**
     * One-based page to request. Load-more increments it before the call and onError steps it
     * back, so a failed page 3 leaves 2 and a retry asks for 3 again.
     */
    private var page = 1
    private var type = 1
    /**
     * Zero means no userId parameter is sent with the request.
     */
    private var userId = 0
    var adapter: MyFollowAdapter? = null
    private val mSubscriptions = CompositeSubscription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_my_follow, container,false)

    override fun findViews() {

    }

    override fun initViews() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        rv_my_follow.layoutManager = LinearLayoutManager(mContext)
        adapter = MyFollowAdapter(R.layout.item_find_friends, mData)
        adapter?.onItemClickListener = this
        rv_my_follow.adapter = adapter
        rl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Reset to the first page; onNext clears the old rows before appending the
                // first page's results to mData.
                page = 1
                getList()
            }
        })
        rl.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // The page advances before the request is made.
                page++
                getList()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            type = it.getInt(AppConstant.BUNDLE_FOLLOW_TYPE)
            userId = it.getInt(AppConstant.BUNDLE_USER_ID)
            // Only the first load passes isFirstLoad as true to BaseSubscriber. Without arguments,
            // nothing is loaded here.
            getList(true)
        }
    }

    /**
     * Only the last entry of roles is checked, so ["user", "institution"] opens the institution
     * detail. Null roles fall through to the person checks.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = mData[position]
         item.roles?.let {
            val type = it.lastOrNull()
            if (type == "institution"){
                val intent = Intent(mContext, InstitutionDetailActivity::class.java)
                intent.putExtra("id",item.id)
                mContext.startActivity(intent)
                return
            }
        }
        // A logged-in user tapping their own entry opens their own home page
        if (getUser(context!!) != null && getUser(context!!)?.id!! == item.id){
            requireActivity().startActivity<MyPersonalHomePageActivity>()
            return
        }
        PersonalHomePageActivity.start(mContext, item.id)
    }

    override fun onDestroyView() {
        // Requests still out are dropped with the views that their answers would fill.
        mSubscriptions.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. Only the first row with a matching id is updated, and then the
     * whole list is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUser(event: RefreshUserFollowEvent){
        for (user in mData) {
            if (user.id == event.id){
                user.is_follow = event.is_follow
                adapter?.notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Builds the query map from page, type and an optional userId.
     */
    private fun getList(isFirstLoad:Boolean = false){
        val map = hashMapOf<String, Any>()
        map["page"] = page
        map["type"] = type
        if (userId != 0)
            map["userId"] = userId
        mSubscriptions.add(ServiceGenerator.webApi().getMyFollowList(map)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<MyFollowInfoJson>(mContext, isFirstLoad) {
                    override fun onNext(myFollowInfoJson: MyFollowInfoJson) {
                        rl.finishLoadMore(1000)
                        rl.finishRefresh(1000)
                        // A nonzero code leaves the list and the adapter untouched.
                        if (myFollowInfoJson.code == 0) {
                            // Page 1 replaces the old rows and later pages append to them.
                            if (page == 1) mData.clear()
                            mData.addAll(myFollowInfoJson.data)
                            adapter?.notifyDataSetChanged()
                        }
                        // When a paginator is present, this runs even when code is not 0, so the
                        // server's has_more_pages alone decides whether load-more stays enabled.
                        myFollowInfoJson.paginator?.let { rl.setEnableLoadMore(it.has_more_pages == true) }
                    }

                    // Both the refresh and load-more indicators are finished, because either one
                    // may have started the request.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        if (page > 1) page--
                        rl.finishRefresh(1000)
                        rl.finishLoadMore(1000)
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                }))
    }

    companion object {
        /**
         * Leaving userId at its default of 0 means no userId is sent with list requests.
         */
        fun newInstance(type: Int, userId:Int = 0): Fragment {
            val fragment = MyFollowFragment()
            val bundle = Bundle()
            bundle.putInt(AppConstant.BUNDLE_FOLLOW_TYPE, type)
            bundle.putInt(AppConstant.BUNDLE_USER_ID, userId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
