/*
 * Shows the discovery feed of notes in a two-column staggered grid, loaded page by page and
 * filtered by an age and a grade category picked from popups. Every load goes through getList,
 * which builds the filter ids from the two selections and requests the current page. noteLoaded
 * then either replaces or appends to mData based on that page and advances it. The page counter,
 * the held subscription and mData are shared by the refresh, load-more and filter handlers. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy, so a
 * CreateNoteSuccessEvent reloads the feed from the first page.
 */
package com.garbenia.app.ui.home

import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.garbenia.app.R
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.bean.Note
import com.garbenia.app.event.CreateNoteSuccessEvent
import com.garbenia.app.model.CategoryInfoJson
import com.garbenia.app.model.resp.NoteListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.HomeFindAdapter
import com.garbenia.app.utils.ToastUtils
import com.garbenia.app.utils.ViewUtil
import com.garbenia.app.widget.SpacesItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_home_find.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HomeFindFragment : BaseFragment() {

    var mSubscription: Subscription? = null

    /**
     * Current filter choices; only an id above zero is sent to the server.
     */
    var normalSelectAge: CategoryInfoJson.CategoryInfo? = null
    var normalSelectGrade: CategoryInfoJson.CategoryInfo? = null

    var adapter: HomeFindAdapter? = null

    /**
     * Backing list for the adapter; it is changed in place and the adapter is then notified.
     */
    var mData = arrayListOf<Note>()

    /**
     * Next page to request; it starts at 1 and moves forward only after a response with code 0.
     */
    var page = 1

    override fun findViews() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_home_find, container, false)

    override fun initData(savedInstanceState: Bundle?) {
    }

    val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: CreateNoteSuccessEvent) {
        rl?.autoRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initViews() {
        adapter = HomeFindAdapter(R.layout.item_find, mData)
        rv_find.layoutManager = layoutManager
        rv_find.addItemDecoration(SpacesItemDecoration(2))
        rv_find.adapter = adapter
        rl.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Going back to page 1 makes noteLoaded replace the list instead of appending to
                // it.
                page = 1
                getList()
            }
        })
        rl.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page is left as is here because noteLoaded has already moved it to the next
                // unread page.
                getList()
            }
        })
        btn_choice_age.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                NoteFilterPopupWindowUtil.getInstance().showSelectAge(activity, btn_choice_age, normalSelectAge, object : NoteFilterPopupWindow.OnSelectCategoryListener {
                    override fun onSelectCateGory(category: CategoryInfoJson.CategoryInfo?) {
                        normalSelectAge = category
                        btn_choice_age.text = category!!.name
                        btn_choice_age.isSelected = category.isCanSelected
                        page = 1
                        // autoRefresh reaches the OnRefreshListener above, which calls getList,
                        // and that reads normalSelectAge.
                        rl.autoRefresh()
                    }

                }, false, leftMargin, childLeftMargin)
            }

        })
        btn_choice_class.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                NoteFilterPopupWindowUtil.getInstance().showSelectClasses(activity, btn_choice_class, normalSelectGrade, object : NoteFilterPopupWindow.OnSelectCategoryListener {
                    override fun onSelectCateGory(category: CategoryInfoJson.CategoryInfo?) {
                        rl.autoRefresh()
                        normalSelectGrade = category
                        btn_choice_class.text = category!!.name
                        btn_choice_class.isSelected = category.isCanSelected
                        page = 1
                    }

                }, true, leftMargin, childLeftMargin)
            }

        })
        rl?.autoRefresh()
    }

    /**
     * Window x of btn_choice_class, measured again on each read, so it is only meaningful once the
     * view is laid out.
     */
    internal val leftMargin: Int
        get() {
            val loc = IntArray(2)
            btn_choice_class.getLocationInWindow(loc)
            return loc[0]
        }

    /**
     * For example, a button at x=100 on a screen 1080 wide gives 100 - 540 = -440, so the value is
     * negative left of the centre line.
     */
    internal val childLeftMargin: Int
        get() {
            val loc = IntArray(2)
            btn_choice_age.getLocationInWindow(loc)

            //btn_choice_age 相对屏幕水平中线的偏移
            val x = loc[0] - ViewUtil.getScreenWidth(context) / 2

            return x
        }

    override fun onDetach() {
        // Each new request cancels the one before it, so stopping the held one keeps callbacks
        // from reaching views after detach.
        mSubscription?.unsubscribe()
        super.onDetach()
    }

    internal fun
            getList() {
        // Example: age id 3 and grade id 0 give [3], and with no selection an empty list is sent.
        val categoryIds = arrayListOf<Long>()

        val addIds: ((Long) -> Unit) = { id ->
            if (id > 0)
                categoryIds.add(id)
        }
        normalSelectAge?.let {
            addIds(it.id)
        }
        normalSelectGrade?.let {
            addIds(it.id)
        }

        // Dropping the earlier request means only the latest page's response can touch mData and
        // page.
        mSubscription?.unsubscribe()
        // The request runs on the IO scheduler and its callbacks run on the main thread, where the
        // views are touched.
        mSubscription = ServiceGenerator.webApi().discovery(page, categoryIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<NoteListJson>(mContext, false) {
                    override fun onNext(noteJson: NoteListJson) {
                        noteLoaded(noteJson)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        noteLoadError(e)
                    }

                    // This stops the refresh spinner once the stream ends, even though noteLoaded
                    // has already done so.
                    override fun onCompleted() {
                        super.onCompleted()
                        rl?.finishRefresh()
                    }
                })
    }

    fun noteLoaded(noteJson: NoteListJson) {
        rl?.finishLoadMore()
        rl?.finishRefresh()
        // Any other code leaves the list and page unchanged, but the load-more flag below is still
        // updated.
        if (noteJson.getCode() == 0) {
            if (page == 1) {
                if (noteJson.data == null || noteJson.data.size == 0) {
                    ToastUtils.show("没有发布好的笔记")
                }
                mData.clear()
                noteJson.data?.let {
                    mData.addAll(it)
                }
                adapter?.notifyDataSetChanged()
            } else {
                // Example: 20 items held and 10 received notifies an insert of 10 starting at
                // position 20.
                val size = mData.size
                noteJson.data?.let {
                    mData.addAll(it)
                }
                adapter?.notifyItemRangeInserted(size, noteJson.data?.size ?: 0)
            }
            page++

        }

        // The paginator decides whether load-more stays enabled for the next swipe.
        rl?.setEnableLoadMore(noteJson.paginator.has_more_pages)
    }

    fun noteLoadError(e: Throwable?) {
        // The hint appears only when the first page fails. The raw error text below is shown on
        // every failure.
        if (page == 1) {
            ToastUtils.show("未加载到数据，请刷新")
        }
        rl?.finishRefresh()
        rl?.finishLoadMore()
        Toast.makeText(mContext, "" + e, Toast.LENGTH_SHORT).show()
        if (e != null) {
            e.printStackTrace()
        }
    }
}
