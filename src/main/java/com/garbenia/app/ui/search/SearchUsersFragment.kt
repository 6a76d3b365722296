/*
 * Shows a paged list of users matching the current search keyword, with each row linking to that
 * user's pages. A new keyword arrives two ways: through notify from SearchUtils while the fragment
 * is visible, or in onVisibilityChanged when it differs from the shared keyword. Both reset page
 * to 1 and call getList. getList fetches one page off the main thread, then applies the reply on
 * the main thread. The load-more listener calls getList again for the next page. onAttach and
 * onDetach add and remove the fragment from the observer list that SearchUtils shares.
 */
package com.garbenia.app.ui.search

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.model.SearchUserInfoJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.FollowHelper
import com.garbenia.app.ui.person.PersonalHomePageActivity
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.garbenia.isLogin
import com.garbenia.startPersonDetailActivity
import kotlinx.android.synthetic.main.fragment_search_result.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchUsersFragment : BaseFragment(),SearchUtils.SearchObserver{
    val TAG="SearchUsersFragment"
    var mData = ArrayList<SearchUserInfoJson.DataBean>()
    /**
     * Next page to request. It starts at 1, goes up by one after each successful reply, and goes
     * back to 1 whenever the keyword changes.
     */
    var page = 1
    var keywords :String = ""
    var adapter: MyAdapter? = null
    override fun notify(keyword: String) {
        LogUtil.d(TAG, "notify" + keyword)
        // A hidden fragment ignores the push. onVisibilityChanged picks up the keyword later by
        // comparing it with SearchUtils.getKeywords().
        if (isFragmentVisible()) {
            this.keywords = keyword
            // Old rows are removed at once, so they don't stay on screen while the new request is
            // running.
            mData?.clear()
            adapter?.notifyDataSetChanged()
            page = 1

            getList()
        }
    }

    override fun findViews() {

    }

    override fun initViews() {
        adapter = MyAdapter(R.layout.item_search_user,mData)
        // The adapter shows this view whenever mData is empty, including before the first reply.
        val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_search_empty, null, false)
        adapter?.setEmptyView(emptyView)
        rv_result.adapter = adapter
        rv_result.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_result.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // Each load-more requests the current page, which onNext has already moved past the last
        // page loaded.
        rl.setOnLoadMoreListener {
            getList()
        }
        // Only load-more is used; pull-to-refresh is turned off.
        rl.setEnableRefresh(false)
    }

    private fun getList() {
        // The keyword is captured at request time so onNext can tell a reply for a keyword that
        // has since been replaced.
        val requestKeywords = keywords
        ServiceGenerator.webApi().searchUser(keywords,page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<SearchUserInfoJson>(context, true) {
                    override fun onNext(t: SearchUserInfoJson?) {
                        // The loading indicators are stopped before the stale check, so they also
                        // stop for replies that are thrown away.
                        rl.finishLoadMore()
                        rl.finishRefresh()
                        // A reply for an earlier keyword is ignored.
                        if (requestKeywords != keywords) {
                            return
                        }
                        if (t != null && t.code == 0) {
                            // A page-1 reply replaces the list, and later pages append to it. For
                            // example, onVisibilityChanged resets page without clearing mData, so
                            // the old rows go here.
                            if (page == 1) {
                                mData.clear()
                            }
                            t.data?.let { data ->
                                data.forEach {
                                    if (it != null) {
                                        mData.add(it)
                                    }
                                }
                                adapter?.notifyDataSetChanged()
                            }
                            // The page only advances on code 0, so a failed reply leaves the next
                            // load-more asking for the same page.
                            page++
                        }
                        // Load-more stays enabled unless the server reports there are no further pages
                        rl.setEnableLoadMore(!(t != null && !t.isHas_more_pages))
                    }

                    // The indicators are stopped here too, and page is unchanged, so another
                    // load-more retries that page.
                    override fun onError(e: Throwable?) {
                        rl.finishLoadMore()
                        rl.finishRefresh()
                        super.onError(e)
                    }

                })
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        LogUtil.d(TAG, "onVisibilityChanged:" + visible + ":" + keywords + ":" + SearchUtils.getKeywords())
        // This catches keywords sent while the fragment was hidden. For example, the hidden
        // fragment gets "abc" through notifyKeyword and notify skips it. On becoming visible,
        // keywords "" differs from "abc", so page 1 for "abc" is fetched.
        if (visible && !keywords.equals(SearchUtils.getKeywords())){
            keywords = SearchUtils.getKeywords()
            page = 1
            getList()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Observers live in SearchUtils' companion object, so a fresh instance still registers
        // into the one shared list.
        val searchUtils = SearchUtils()
        searchUtils.registeObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Removing the last observer also clears the shared keyword.
        val searchUtils = SearchUtils()
        searchUtils.unregistObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    inner class MyAdapter(layoutid :Int, data :ArrayList<SearchUserInfoJson.DataBean>) : BaseQuickAdapter<SearchUserInfoJson.DataBean, BaseViewHolder>(layoutid, data){
        override fun convert(helper: BaseViewHolder?, item: SearchUserInfoJson.DataBean?) {
            Glide.with(mContext).load(item?.avatar).transform(CircleCrop()).into(helper?.getView<ImageView>(R.id.iv_user_icon)!!)
            helper?.apply {
                // A null or empty name is shown as an empty string.
                getView<TextView>(R.id.tv_home_name)?.text = if (TextUtils.isEmpty(item?.name)) "" else item?.name
                // The counts are shown after fixed text labels, and a null item or count gives the
                // text "null".
                getView<TextView>(R.id.tv_note)?.text = "笔记·"+item?.note_num.toString()
                getView<TextView>(R.id.tv_fans)?.text = "粉丝·"+item?.fans_num.toString()
                getView<TextView>(R.id.text_view_search_region).text = item?.location
                // The role icon follows only the first role: teacher, parent, or the group icon
                // for any other role or for no roles.
                if ("teacher" == item?.roles?.getOrNull(0)) {
                    getView<ImageView>(R.id.iv_type)?.setImageResource(R.drawable.ic_role_teacher)
                } else if ("parent" == item?.roles?.getOrNull(0)) {
                    getView<ImageView>(R.id.iv_type)?.setImageResource(R.drawable.ic_role_user)
                } else {
                    getView<ImageView>(R.id.iv_type)?.setImageResource(R.drawable.ic_role_group)
                }

                getView<View>(R.id.iv_user_icon).setOnClickListener(
                    object :View.OnClickListener{
                        override fun onClick(v: View) {
                            if (isLogin(mContext, false)){
                                // The detail screen opens only when the user has at least one
                                // role, and the first role is passed along with the id.
                                item?.roles?.getOrNull(0)?.let {
                                    startPersonDetailActivity(mContext, item?.id!!, it)
                                }
                            } else {
                                ToastUtils.show("请登录后查看")
                            }
                        }
                    }
                )

                getView<View>(R.id.tv_home_name).setOnClickListener(
                    object :View.OnClickListener{
                        override fun onClick(v: View) {
                            if (isLogin(mContext, false)){
                                // Tapping the name opens the personal home page by id, whatever
                                // the roles.
                                PersonalHomePageActivity.start(mContext, item?.id!!)
                            } else {
                                ToastUtils.show("请登录后查看")
                            }
                        }
                    }
                )

                val followView = getView<TextView>(R.id.tv_follow)
                // The follow button is set up only for logged-in viewers. The type is 2 when the
                // last role is "institution" and 1 otherwise, and is_follow == 1 gives the current
                // followed state.
                if (isLogin(mContext, false)) {
                    FollowHelper.follow(
                        followView,
                        mContext,
                        item!!.id,
                        if (item.roles?.lastOrNull() == "institution") 2 else 1,
                        item.is_follow ==1
                    )
                }
            }

        }

    }
}
