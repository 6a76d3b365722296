/*
 * Shows Note items from getMineNote in a two-column staggered grid, one page at a time. create
 * stores note type, media type and user id in the arguments. onCreate reads them back, and getList
 * adds each one to the query map only when it differs from its unset value (-1 or empty). mData is
 * shared with HomeFindAdapter and changed in place before each notifyDataSetChanged. A
 * CreateNoteSuccessEvent reloads from page 1. A ModifyUserEvent rewrites the author name on the
 * current user's notes without any network call.
 */
package com.garbenia.app.ui.fragment

import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.garbenia.getUser
import com.garbenia.app.R
import com.garbenia.app.bean.Note
import com.garbenia.app.event.CreateNoteSuccessEvent
import com.garbenia.app.event.ModifyUserEvent
import com.garbenia.app.model.resp.NoteListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.HomeFindAdapter
import com.garbenia.app.widget.SpacesItemDecoration

import kotlinx.android.synthetic.main.fragment_profile_note.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MineNoteFragment : MineBaseFragment() {

    override fun findViews() {

    }

    companion object {
        private const val ARGMENT_KEY = "NOTE_TYPE"
        private const val USER_ID_TYPE_KEY = "USER_ID_TYPE"
        private const val MEDIA_TYPE_KEY = "MEDIA_TYPE"
        /**
         * Defaults mean "no filter": create() with no arguments sends only page.
         */
        fun create(noteType: Int = -1, mediaType: String = "", userId: Int = -1): MineNoteFragment {
            val args = Bundle()
            args.putInt(ARGMENT_KEY, noteType)
            args.putString(MEDIA_TYPE_KEY, mediaType)
            args.putInt(USER_ID_TYPE_KEY, userId)
            val mineNoteFragment = MineNoteFragment()

            mineNoteFragment.arguments = args
            return mineNoteFragment
        }
    }

    /**
     * Holds the running request; getList and onDetach unsubscribe it, so only the latest request
     * can touch mData.
     */
    private var subscriber: Subscription? = null

    var mData = ArrayList<Note>()
    var adapter: HomeFindAdapter? = null
    var layoutManager: StaggeredGridLayoutManager? = null

    /**
     * Next page to fetch; after pages 1 and 2 succeed it is 3.
     */
    var page: Int = 1
    var type: Int = -1
    /**
     * Stays 0 if arguments is null, and 0 is not -1, so getList then sends userId=0.
     */
    private var userId: Int = 0
    private var mediaType = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(modifyUserEvent: ModifyUserEvent) {
        // The loop variable shadows the mData field. Only the current user's notes get the new
        // name.
        mData.let {
            for (mData in it) {
                // getUser is called once per note, and only notes whose user_id equals that id are
                // renamed.
                if (mData.user_id == getUser(context!!)?.id) mData.user.name = modifyUserEvent.getName()
            }
        }
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: CreateNoteSuccessEvent) {
        refreshData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_note, container, false)
    }

    override fun refreshData() {
        page = 1
        mData.clear()
        adapter?.notifyDataSetChanged()
        getList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, longer than the view, so events can
        // arrive while no view exists.
        EventBus.getDefault().register(this)
        arguments?.let {
            type = it.getInt(ARGMENT_KEY, -1)
            userId = it.getInt(USER_ID_TYPE_KEY, -1)
            // The default "" applies when the key is missing, which leaves mediaType out of the
            // query.
            mediaType = it.getString(MEDIA_TYPE_KEY, "")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDetach() {
        super.onDetach()
        subscriber?.unsubscribe()
    }

    override fun initData(savedInstanceState: Bundle?) {
        getList()
    }

    override fun initViews() {
        adapter = HomeFindAdapter(R.layout.item_mine_note, mData)
        // Two vertical columns whose items can have different heights.
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView = rv_find
        rv_find.layoutManager = layoutManager
        rv_find.addItemDecoration(SpacesItemDecoration(2))
        rv_find.adapter = adapter
        rl.setOnRefreshListener {
            page = 1
            mData.clear()
            getList()
        }
        rl.setEnableRefresh(false)
        rl.setOnLoadMoreListener {
            getList()
        }
    }

    private fun getList() {
        // Cancels the earlier request first. For example, a pull-to-refresh during a load-more
        // drops the older page's response.
        subscriber?.unsubscribe()
        val map = HashMap<String, Any>()
        map["page"] = page
        // Example: create(3, "", 7) gives the map page=1, type=3, userId=7 and no mediaType.
        if (type != -1) {
            map["type"] = type
        }
        if (userId != -1) {
            map["userId"] = userId
        }
        if (!TextUtils.isEmpty(mediaType)) {
            map["mediaType"] = mediaType
        }
        subscriber = ServiceGenerator.webApi().getMineNote(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<NoteListJson>(mContext, false) {
                    override fun onNext(noteJson: NoteListJson) {
                        // The ?. calls let a late response pass safely when the view is gone and
                        // rl resolves to null.
                        rl?.finishLoadMore()
                        rl?.finishRefresh()
                        if (noteJson.code == 0) {
                            // Page 1 replaces the list and later pages append to it.
                            if (page == 1) {
                                mData.clear()
                            }
                            // a successful response is expected to carry a list
                            noteJson.data?.size!!
                            noteJson.data?.let {
                                mData.addAll(it)
                            }
                            adapter?.notifyDataSetChanged()
                            page++
                        }
                        // Load-more is turned on or off from the paginator even when code is not
                        // 0.
                        rl?.setEnableLoadMore(noteJson.paginator.has_more_pages)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        rl?.finishRefresh()
                        rl?.finishLoadMore()
                        // Shows the throwable's toString, which is its class name and message.
                        Toast.makeText(mContext,"$e",Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }


}
