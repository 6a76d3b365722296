/*
 * Shows a paged list of fans in a RecyclerView, with pull-to-refresh and load-more on rl.
 * newInstance stores type, userId and is_institution in the arguments, and initData reads them and
 * starts the first load. getList uses is_institution to choose between two endpoints and appends
 * each page to mData, the same list the adapter holds. The page counter resets on refresh,
 * advances on load-more and rolls back when a request fails. The fragment registers with EventBus
 * in initViews and unregisters in onDestroy, and follow changes made elsewhere update rows in
 * place.
 */
package com.garbenia.app.ui.my.fans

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
import com.garbenia.app.model.MyFans
import com.garbenia.app.model.MyFansInfoJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.InstitutionDetailActivity
import com.garbenia.app.ui.person.MyPersonalHomePageActivity
import com.garbenia.app.ui.person.PersonalHomePageActivity
import kotlinx.android.synthetic.main.fragment_my_fans.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyFansFragment : BaseFragment(),BaseQuickAdapter.OnItemClickListener{

    /**
     * This is the same list instance the adapter was built with, so clear and addAll here change
     * what it shows. Each change must be followed by notifyDataSetChanged.
     */
    var mData = ArrayList<MyFans>()
    var adapter : MyFansAdapter? = null

    /**
     * page is 1-based and is the page the next request asks for.
     */
    private var page = 1
    private var type = 1
    private var userId = 0
    private var is_institution = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_fans, container, false)
    }

    override fun findViews() {
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        rv_my_fans.layoutManager = LinearLayoutManager(mContext)
        // Rows use the item_find_friends layout together with MyFansAdapter's binding.
        adapter = MyFansAdapter(R.layout.item_find_friends,mData)
        adapter!!.onItemClickListener = this
        rv_my_fans.adapter = adapter

        // 下拉刷新
        rl.setOnRefreshListener {
            // The list is cleared before the request because onNext only appends. Without the
            // clear, a refreshed page 1 would duplicate the rows already shown.
            page = 1
            mData.clear()
            adapter?.notifyDataSetChanged()
            getList()
        }
        // 上拉加载
        rl.setOnLoadMoreListener {
            // page is raised before the request. If page 3 fails, onError drops it back to 2, so
            // the next load-more asks for 3 again.
            page++
            getList()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A load starts only when arguments exist. Missing keys read as 0 or false.
        arguments?.apply {
            type = getInt(AppConstant.BUNDLE_FANS_TYPE)
            userId = getInt(AppConstant.BUNDLE_USER_ID)
            is_institution = getBoolean("is_institution")
            getList(true)
        }
    }

    companion object {
        /**
         * is_institution has no default, so a caller that skips userId must pass is_institution by
         * name.
         */
        fun newInstance(type: Int, userId: Int = 0,is_institution : Boolean): Fragment {
            val fragment = MyFansFragment()
            val bundle = Bundle()
            bundle.putInt(AppConstant.BUNDLE_FANS_TYPE, type)
            bundle.putInt(AppConstant.BUNDLE_USER_ID,userId)
            bundle.putBoolean("is_institution",is_institution)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val data = mData[position]
        // Routing matches the adapter's badge rule. A last role of institution opens the
        // institution page, the user's own entry opens their own home page, and every other row
        // opens a personal home page.
        if (data.roles?.lastOrNull() == "institution"){
            val intent = Intent(mContext,InstitutionDetailActivity::class.java)
            intent.putExtra("id",data.id)
            mContext.startActivity(intent)
        }else{
            getUser(context!!)?.apply {
                if (id == data.id) {requireActivity().startActivity<MyPersonalHomePageActivity>()
                    // apply is inline, so this return leaves onItemClick and
                    // PersonalHomePageActivity.start below is skipped.
                    return
                }
            }
            PersonalHomePageActivity.start(mContext,data.id)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUser(event:RefreshUserFollowEvent):Unit{
        // Only the top-level is_follow of the first row whose id matches is changed, and the loop
        // then stops.
        for (data in mData){
            if (data.id == event.id){
                data.is_follow = event.is_follow
                adapter?.notifyDataSetChanged()
                break
            }
        }
    }

    private fun getList(isFirstLoad:Boolean=false){
        // The institution endpoint takes userId, page and type as arguments. The other branch
        // sends them in a map.
        if (is_institution){
            ServiceGenerator.webApi().getinstitutionfans(userId,page,type)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<MyFansInfoJson>(mContext,isFirstLoad){
                    override fun onNext(data: MyFansInfoJson) {
                        // Both indicators are finished with a 1000 ms delay, whichever gesture
                        // started the request.
                        rl.finishLoadMore(1000)
                        rl.finishRefresh(1000)
                        // A code other than 0 adds no rows, but the load-more switch below is
                        // still updated.
                        if (data.code == 0) {
                            mData.addAll(data.data)
                            adapter?.notifyDataSetChanged()
                        }
                        // Load-more follows paginator.has_more_pages, so the last page turns
                        // further load-more off.
                        rl.setEnableLoadMore(data.paginator?.has_more_pages!!)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // On failure both indicators stop and no rows are added. A failed load-more
                        // steps the page counter back so the same page is requested again.
                        if (page > 1) page--
                        rl.finishRefresh(1000)
                        rl.finishLoadMore(1000)
                        Toast.makeText(mContext,e.toString(),Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
        }else{
            val map :MutableMap<String, Any> = HashMap()
            map.put("page", page)
            map.put("type", type)
            // When userId is 0, no userId key is sent.
            if (userId!=0) {
                map.put("userId", userId)
            }
            ServiceGenerator.webApi().getMyFansList(map)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<MyFansInfoJson>(mContext,isFirstLoad){
                    override fun onNext(data: MyFansInfoJson) {
                        rl.finishLoadMore(1000)
                        rl.finishRefresh(1000)
                        if (data.code == 0) {
                            mData.addAll(data.data)
                            adapter?.notifyDataSetChanged()
                        }
                        rl.setEnableLoadMore(data.paginator?.has_more_pages!!)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // This is the same page rollback as in the institution branch, so a failed
                        // load-more is retried at the same page.
                        if (page > 1) page--
                        rl.finishRefresh(1000)
                        rl.finishLoadMore(1000)
                        Toast.makeText(mContext,e.toString(),Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
        }
    }

}
