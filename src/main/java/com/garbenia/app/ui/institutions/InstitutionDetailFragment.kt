/*
 * Shows one user's notes in a two-column staggered grid, loaded page by page from getMineNote.
 * Pull-to-refresh sets page back to 1, and load-more asks for the page already stored. The age and
 * subject popups each clear the other filter and reload from page 1, so at most one category goes
 * into the query. getList builds the query and keeps one Subscription, replacing any earlier one.
 * A CreateNoteSuccessEvent arrives through EventBus, which is registered in onCreate and
 * unregistered in onDestroy, and starts a refresh.
 */
package com.garbenia.app.ui.institutions

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.bean.Note
import com.garbenia.app.event.CreateNoteSuccessEvent
import com.garbenia.app.model.CategoryInfoJson
import com.garbenia.app.model.resp.NoteListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.HomeFindAdapter
import com.garbenia.app.ui.home.NoteFilterPopupWindow
import com.garbenia.app.ui.home.NoteFilterPopupWindowUtil
import com.garbenia.app.utils.ToastUtils
import com.garbenia.app.utils.ViewUtil
import com.garbenia.app.widget.SpacesItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_institution_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionDetailFragment : BaseFragment() {

    var adapter: HomeFindAdapter? = null
    var layoutManager: StaggeredGridLayoutManager? = null
    var mSubscription: Subscription? = null
    var normalSelectAge: CategoryInfoJson.CategoryInfo? = null
    var normalSelectGrade: CategoryInfoJson.CategoryInfo? = null
    var refreshLayout: SmartRefreshLayout? = null

    /**
     * The adapter holds this same list, so getList changes it in place and then sends the matching
     * notify call.
     */
    var mData: ArrayList<Note> = ArrayList()
    /**
     * The page to request next. It goes up only after a response with code 0, so a failed
     * load-more asks for the same page again.
     */
    var page = 1
    /**
     * While this is -1, the "type" key is left out of the query.
     */
    var type = -1
    private var mediaType = ""
    /**
     * Set from the "id" argument in onCreate. getInt gives 0 when the key is absent, and 0 is
     * still sent because getList skips only -1.
     */
    private var userId: Int = 0


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: CreateNoteSuccessEvent) {
        // autoRefresh runs the OnRefreshListener, which resets page to 1 and reloads. The safe
        // call covers the case where there is no view.
        rl?.autoRefresh()
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_institution_detail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.userId = arguments?.getInt("id")!!
        // Registration lasts from onCreate to onDestroy, so events can arrive while the view is
        // gone.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun findViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initViews() {
        adapter = HomeFindAdapter(R.layout.item_find, mData)
        // Two columns, scrolling vertically.
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_find.setLayoutManager(layoutManager)
        rv_find.addItemDecoration(SpacesItemDecoration(2))
        rv_find.setAdapter(adapter)

        rl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                getList()
            }
        })
        // No reset here: page was already moved past the last loaded page when that page arrived.
        rl.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                getList()
            }
        })
        btn_choice_age.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Picking an age clears the subject and resets its button, so the next request
                // filters by age alone.
                NoteFilterPopupWindowUtil.getInstance().showSelectAge(activity, btn_choice_age, normalSelectGrade, object : NoteFilterPopupWindow.OnSelectCategoryListener {
                    override fun onSelectCateGory(categoryInfo: CategoryInfoJson.CategoryInfo?) {
                        normalSelectAge = categoryInfo
                        btn_choice_age.text = categoryInfo!!.name
                        btn_choice_age.isSelected = categoryInfo.isCanSelected
                        btn_choice_class.text = "全部学科"
                        btn_choice_class.isSelected = false
                        normalSelectGrade = null
                        page = 1
                        getList()
                    }

                }, true, getLeftMargin(), getChildLeftMargin())
            }

        })
        btn_choice_class.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This mirrors the age picker: choosing a subject clears the age before reloading
                // from page 1.
                NoteFilterPopupWindowUtil.getInstance().showSelectClasses(activity, btn_choice_class, normalSelectAge, object : NoteFilterPopupWindow.OnSelectCategoryListener {
                    override fun onSelectCateGory(categoryInfo: CategoryInfoJson.CategoryInfo?) {
                        normalSelectGrade = categoryInfo
                        btn_choice_class.text = categoryInfo!!.name
                        btn_choice_class.isSelected = categoryInfo.isCanSelected
                        btn_choice_age.text = "全部学龄"
                        btn_choice_age.isSelected = false
                        normalSelectAge = null
                        page = 1
                        getList()
                    }

                }, true, getLeftMargin(), getChildLeftMargin())
            }

        })
        // The first load also goes through the refresh path, so page is 1 and the refresh spinner
        // shows.
        rl?.autoRefresh()
    }

    /**
     * Window x of the subject button, which the popups use for placement.
     */
    internal fun getLeftMargin(): Int {
        val location = IntArray(2)
        btn_choice_class.getLocationInWindow(location)
        return location[0]
    }

    internal fun getChildLeftMargin(): Int {
        val location = IntArray(2)
        btn_choice_age.getLocationInWindow(location)
        // The age button's window x, shifted by half the screen width. For example, a button at
        // 600 on a 1080-wide screen gives 600 - 540 = 60. A button left of centre gives a negative
        // value.
        return location[0] - ViewUtil.getScreenWidth(context) / 2
    }

    /**
     * Cancelling here stops callbacks from touching rl after the view is destroyed.
     */
    override fun onDestroyView() {
        mSubscription?.unsubscribe()
        super.onDestroyView()
    }

    override fun onDetach() {
        if (mSubscription != null) {
            mSubscription!!.unsubscribe()
        }
        super.onDetach()
    }

    /**
     * Only keys with a set value are sent; page is always included.
     */
    internal fun getList() {
        val map = HashMap<String, Any>()
        map.put("page", page)
        if (type != -1) {
            map.put("type", type)
        }
        if (userId != -1) {
            map.put("userId", userId)
        }
        if (!TextUtils.isEmpty(mediaType)) {
            map.put("mediaType", mediaType)
        }
        // The picked age or subject, whichever is set. The "all" entries have id 0 and filter
        // nothing.
        (normalSelectAge ?: normalSelectGrade)?.let {
            if (it.id > 0) map.put("categoryId[]", it.id)
        }
        // Only the latest request is held, and it is cancelled in onDestroyView and onDetach.
        mSubscription?.unsubscribe()
        mSubscription = ServiceGenerator.webApi().getMineNote(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<NoteListJson>(mContext, false) {
                    override fun onNext(noteJson: NoteListJson) {
                        rl.finishLoadMore()
                        rl.finishRefresh()
                        if (noteJson.code == 0) {
                            // On page 1 the list is replaced and fully redrawn. Later pages are
                            // appended.
                            if (page == 1) {
                                mData.clear()
                                noteJson.data?.let {
                                    mData.addAll(it)
                                }
                                adapter?.notifyDataSetChanged()
                            } else {
                                // The size before appending is where the insert starts. With 20
                                // items and 10 new ones, items 20 to 29 are inserted.
                                val positionStart = mData.size
                                noteJson.data?.let {
                                    mData.addAll(it)
                                }
                                adapter?.notifyItemRangeInserted(positionStart, noteJson.data?.size ?: 0)
                            }
                            page++
                        }
                        // This runs even when code is not 0, so the server's paginator alone
                        // decides whether load-more stays on.
                        rl.setEnableLoadMore(noteJson.paginator.has_more_pages)
                    }

                    // Both spinners are stopped, because the failing request could have come from
                    // either a refresh or a load-more.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        rl.finishRefresh()
                        rl.finishLoadMore()
                        ToastUtils.show(e.toString())
                        e?.printStackTrace()
                    }

                    // Only the refresh state is finished here; onNext has already finished both.
                    override fun onCompleted() {
                        super.onCompleted()
                        rl.finishRefresh()

                    }
                })
    }

}
