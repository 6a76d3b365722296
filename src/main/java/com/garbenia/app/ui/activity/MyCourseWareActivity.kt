/*
 * Lists the user's own courseware notes in a two-column grid with pull-to-refresh, load-more and a
 * per-item menu for editing or deleting. getList always appends the fetched page to mData, so
 * every path that starts over first resets page to 1 and clears the list; refresh and a successful
 * delete both do this. Load-more raises page before the request, and a failed request lowers it
 * again. The menu's delete action calls deleteNote, which reloads from page 1 on success, while
 * edit opens CoursewareEditActivity for the chosen id.
 */
package com.garbenia.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import android.widget.Toast
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.CourseInfo
import com.garbenia.app.model.CourseWareInfoJson
import com.garbenia.app.model.NoteInfoJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.CourseWareEditChooseTypeAdapter
import com.garbenia.app.ui.adapter.MyNoteInfoAdapter
import com.garbenia.app.ui.note.CoursewareEditActivity
import com.garbenia.app.widget.BaseViewDialog
import com.garbenia.app.widget.SpacesItemDecoration
import com.garbenia.onClick
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyCourseWareActivity : BaseActivity() {

    /**
     * Shared with the adapter and mutated in place by refresh, delete and getList.
     */
    var mData = ArrayList<CourseInfo>()
    var adapter: MyNoteInfoAdapter? = null
    /**
     * Last page requested, unlike a next-page counter: load-more raises it before calling getList.
     */
    var page = 1
    /**
     * The list load and the delete are held separately so onDestroy can cancel each one.
     */
    private var listSubscription: Subscription? = null
    private var deleteSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_courseware)
    }

    override fun initData(savedInstanceState: Bundle?) {
        getList()
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "我的课件"
        findViewById<RecyclerView>(R.id.rv_courseware).layoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.rv_courseware).addItemDecoration(SpacesItemDecoration(20))
        adapter = MyNoteInfoAdapter(R.layout.item_course, mData)
        findViewById<RecyclerView>(R.id.rv_courseware).adapter = adapter
        findViewById<TextView>(R.id.tv_back).onClick {
            finish()
        }
        findViewById<SmartRefreshLayout>(R.id.rl).setOnRefreshListener {
            page = 1
            // Cleared here because getList only appends; without this a refresh would show the
            // first page twice.
            mData.clear()
            adapter?.notifyDataSetChanged()
            getList()
        }
        findViewById<SmartRefreshLayout>(R.id.rl).setOnLoadMoreListener {
            page++
            getList()
        }
        adapter?.itemChooseClick = (object : CourseWareEditChooseTypeAdapter.OnItemClickLinstenr {
            override fun click(pos: Int) {
                // The position from the adapter's menu click indexes mData directly; each item
                // needs a non-null id, since !! throws otherwise.
                showChooseDialog(mData[pos].id!!)
            }

        })
    }

    /**
     * Builds a dialog from dialog_choose that back or an outside touch can dismiss; each action
     * also closes it after acting.
     */
    fun showChooseDialog(noteId: Long) {
        val layout = layoutInflater.inflate(R.layout.dialog_choose, null)
        val dialog = BaseViewDialog.Builder(this, layout)
                .create()
        dialog.setCancelable(true)
        dialog.show()
        layout.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            val intent = Intent(this, CoursewareEditActivity::class.java)
            // The id travels as a Long extra under the key noteId.
            intent.putExtra("noteId", noteId)
            startActivity(intent)
            dialog.dismiss()
        }
        layout.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            deleteNote(noteId)
            dialog.dismiss()
        }
        dialog.setCanceledOnTouchOutside(true)
    }

    private fun deleteNote(noteId: Long) {
        deleteSubscription = ServiceGenerator.webApi().deleteNote(noteId)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .compose(this.loadingManager())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<NoteInfoJson>(mContext, false) {
                    override fun onNext(noteJson: NoteInfoJson) {
                        // Success restarts the listing from page 1 so the removed note drops out.
                        // A non-zero code shows the server message and leaves the list as it is.
                        if (noteJson.code == 0) {
                            page = 1
                            this@MyCourseWareActivity.mData.clear()
                            adapter?.notifyDataSetChanged()
                            getList()
                        } else {
                            Toast.makeText(mContext, noteJson.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // Each indicator ends after a 1000 ms delay, matching the list callbacks.
                        findViewById<SmartRefreshLayout>(R.id.rl).finishRefresh(1000)
                        findViewById<SmartRefreshLayout>(R.id.rl).finishLoadMore(1000)
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }

    private fun getList() {
        listSubscription = ServiceGenerator.webApi().myNotes(page)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<CourseWareInfoJson>(mContext, false) {
                    override fun onNext(noteJson: CourseWareInfoJson) {
                        findViewById<SmartRefreshLayout>(R.id.rl).finishLoadMore(1000)
                        findViewById<SmartRefreshLayout>(R.id.rl).finishRefresh(1000)
                        if (noteJson.code == 0) {
                            // Notes are appended even for page 1; every caller that restarts at
                            // page 1 has already cleared mData.
                            if (noteJson.data.notes != null)
                                mData.addAll(noteJson.data.notes!!)
                            adapter?.notifyDataSetChanged()
                        }
                        // Load-more is switched off once the server reports no further pages, and on
                        // again when it reports more.
                        findViewById<SmartRefreshLayout>(R.id.rl).setEnableLoadMore(noteJson.data.has_more_pages)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // Only load-more raises page, so this undoes it: with page 1 shown,
                        // load-more asks for 2, a failure puts page back to 1, and the next
                        // load-more asks for 2 again. A failed page-1 load leaves page at 1.
                        if (page > 1) page--
                        findViewById<SmartRefreshLayout>(R.id.rl).finishRefresh(1000)
                        findViewById<SmartRefreshLayout>(R.id.rl).finishLoadMore(1000)
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }

    override fun onDestroy() {
        // Cancelling both keeps either callback from touching the views after the activity is
        // destroyed.
        listSubscription?.unsubscribe()
        deleteSubscription?.unsubscribe()
        super.onDestroy()
    }

    override fun findViews() {
    }

    companion object {
        /**
         * Opens this screen with no extras.
         */
        fun setUp(context: Context) {
            context.startActivity(Intent(context, MyCourseWareActivity::class.java))
        }
    }
}
