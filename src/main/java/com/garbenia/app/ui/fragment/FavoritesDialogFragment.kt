/*
 * Shows a full-screen dialog listing the user's favorite folders, loaded page by page, where
 * tapping a folder files the chosen note into it. The Builder does the work: create() builds the
 * dialog, binds the adapter to the shared mData list, sends pull-to-refresh and load-more to
 * getList, loads the first page and passes the dialog to a new fragment through setDialog. getList
 * and the refresh handler share page and mData: a refresh resets page to 1, and each successful
 * response adds rows and moves page on. A successful collect notifies the listener, posts two
 * refresh events on EventBus and closes the dialog.
 */
package com.garbenia.app.ui.fragment

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.garbenia.app.R
import com.garbenia.app.base.BaseDialog
import com.garbenia.app.base.BaseDialogFragment
import com.garbenia.app.bean.MineFavorite
import com.garbenia.app.extension.click
import com.garbenia.app.event.RefreshFavoriteDirEvent
import com.garbenia.app.event.RefreshFavoriteListEvent
import com.garbenia.app.model.req.FavoriteNoteInfo
import com.garbenia.app.model.resp.CreateFavoritesNoteJson
import com.garbenia.app.model.resp.MineFavoriteJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.adapter.FavoritesDialogAdapter
import com.garbenia.app.ui.favorite.EditFavoriteDirActivity
import com.garbenia.app.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FavoritesDialogFragment : BaseDialogFragment(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Called after the server confirms the note was filed; an exception thrown by the
     * implementation is logged, and the events and dismiss still run.
     */
    interface OnCollectSuccessListener {
        fun onCollectSuccess()

    }

    /**
     * Holds the list, the paging state and the callbacks for the dialog that create() builds, so
     * these live in the builder rather than in the fragment.
     */
    class Builder(context: Context) {
        val bContext = context
        var noteId: Long? = null
        private var adapter: FavoritesDialogAdapter? = null
        /**
         * Shared by the adapter and getList; rows are changed in place, so the adapter must be
         * notified after each change.
         */
        var mData = arrayListOf<MineFavorite>()
        /**
         * Next page to request, starting at 1; getList moves it on after each successful response.
         */
        private var page = 1
        private var srlRefresh: SmartRefreshLayout? = null
        private var subscriber: Subscription? = null
        private var onCollectSuccessListener: OnCollectSuccessListener? = null

        fun setNoteId(noteId: Long): Builder {
            this.noteId = noteId
            return this
        }

        fun setOnCollectSuccessListener(listener: OnCollectSuccessListener): Builder {
            this.onCollectSuccessListener = listener
            return this
        }

        /**
         * Each call builds a new dialog and starts a new first-page request.
         */
        fun create(): FavoritesDialogFragment {
            val fragment = FavoritesDialogFragment()

            val dialog = BaseDialog(bContext, R.style.DialogFragmentStyle)

            dialog.setContentView(R.layout.dialog_favorites)

            // Kept so that getList can stop the refresh and load-more spinners and turn load-more
            // on or off.
            srlRefresh = dialog.findViewById<SmartRefreshLayout>(R.id.rl)
            // Tapping the root layout dismisses the dialog.
            dialog.findViewById<LinearLayout>(R.id.rootView).click {
                dialog.dismiss()
            }

            adapter = FavoritesDialogAdapter(R.layout.item_favorites_dialog, mData)

            adapter?.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    val data =FavoriteNoteInfo()
                    data.favoviteId =mData.get(position).id
                    // setNoteId must be called before a row is tapped, or this !! throws.
                    data.noteId = noteId!!
                    // The folder id comes from the tapped row in mData, so the position is only
                    // valid while mData matches what the adapter shows.
                    ServiceGenerator.webApi().favoriteNote(mData.get(position).id,noteId!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : BaseSubscriber<CreateFavoritesNoteJson?>(bContext, true) {
                                override fun onNext(data: CreateFavoritesNoteJson?) {
                                    if (data != null) {
                                        // A code of 0 means success; any other code shows the
                                        // server's message and leaves the dialog open so the user
                                        // can pick another folder.
                                        if (data.code == 0) {
                                            ToastUtils.show("笔记收藏成功")
                                            try {
                                                onCollectSuccessListener?.onCollectSuccess()
                                            } catch (e: Exception) {
                                                Log.e("FavoriteDialogFragment", e.message)
                                            }
                                            // These events are posted after the listener has been
                                            // called.
                                            EventBus.getDefault().post(RefreshFavoriteDirEvent())
                                            EventBus.getDefault().post(RefreshFavoriteListEvent())
                                            dialog.dismiss()
                                        } else {
                                            ToastUtils.show(data.message)
                                        }
                                    }
                                }
                            })
                }

            })



            dialog.findViewById<RecyclerView>(R.id.rv_favorites).layoutManager = LinearLayoutManager(bContext, RecyclerView.VERTICAL, false)

            dialog.findViewById<RecyclerView>(R.id.rv_favorites).adapter = adapter

            dialog.findViewById<SmartRefreshLayout>(R.id.rl)
                    .setOnRefreshListener(object : OnRefreshListener {
                        override fun onRefresh(refreshlayout: RefreshLayout) {
                            // With page set to 1, getList clears mData on success and redraws the
                            // whole list.
                            page = 1
                            getList(bContext)
                        }
                    })
            dialog.findViewById<SmartRefreshLayout>(R.id.rl).setEnableRefresh(true)//启用下拉刷新功能

            dialog.findViewById<SmartRefreshLayout>(R.id.rl)
                    .setOnLoadMoreListener(
                            object : OnLoadMoreListener {
                                override fun onLoadMore(refreshlayout: RefreshLayout) {
                                    // Requests the current value of page, which the last
                                    // successful load has already moved forward.
                                    getList(bContext)
                                }
                            }
                    )






            // The dialog is closed before the folder-creation screen opens.
            dialog.findViewById<TextView>(R.id.tv_create_collection).click {
                dialog.dismiss()
                EditFavoriteDirActivity.start(bContext)
            }

            // This first load runs before the dialog is shown; page is 1 at this point, so the
            // result replaces mData.
            getList(bContext)

            // The fragment shows this dialog, which was built here, with the list, listeners and
            // load already set up.
            fragment.setDialog(dialog)

            return fragment
        }


        /**
         * Builds a new dialog and shows it from the given fragment; the overload below does the
         * same from an activity.
         */
        fun show(fragment: Fragment): FavoritesDialogFragment {
            val dialogFragment = create()
            dialogFragment.show(fragment)
            return dialogFragment
        }

        fun show(activity: FragmentActivity): FavoritesDialogFragment {
            val fragment = create()
            fragment.show(activity)
            return fragment
        }

         /**
          * Loads the folder list at the current page; page 1 replaces mData, and any later page is
          * added to the end.
          */
         private fun getList(context: Context){
            val dataSource = ServiceGenerator.webApi().getMineFavorites(page)
            subscriber = dataSource.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<MineFavoriteJson>(context, false) {
                        override fun onNext(data: MineFavoriteJson) {
                            // Both spinners are stopped, because either pull-to-refresh or
                            // load-more may have started this request.
                            srlRefresh?.finishLoadMore()
                            srlRefresh?.finishRefresh()
                            if (data.code == 0) {
                                if (page == 1) mData.clear()
                                // insertion starts after the items already in the list
                                val last = mData.size
                                data.data?.let { mData.addAll(it) }
                                // Example: 10 rows held and 10 returned notifies positions 10 to
                                // 19; after a clear the whole list is redrawn.
                                if (page == 1) adapter?.notifyDataSetChanged()
                                else adapter?.notifyItemRangeInserted(last, mData.size - last)
                                // page only moves on after a success, so after a failure the next
                                // request asks for the same page again.
                                page++
                            }
                            // This runs whatever the code is; when the server reports no more
                            // pages, load-more is turned off and onLoadMore stops firing.
                            srlRefresh?.setEnableLoadMore(data.paginator.has_more_pages)
                        }

                        // Stops both spinners and shows the error text in a toast; page and mData
                        // stay as they were.
                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            srlRefresh?.finishRefresh()
                            srlRefresh?.finishLoadMore()
                            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show()
                            Log.e("FavoritesDialogFragment", e?.let { Log.getStackTraceString(it) })
                        }

                    })
        }
    }

    /**
     * Makes the window background transparent and stretches the window to fill the screen, so the
     * dialog layout covers the whole screen.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // 使背景变透明
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
        // 设置 dialog 的大小
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Builds a dialog with the same style and layout, but without the list, listeners or data load
     * that create() sets up.
     */
    override fun onCreateBaseDialog(savedInstanceState: Bundle?): BaseDialog {
        val dialog = BaseDialog(currentActivity, R.style.DialogFragmentStyle)
        dialog.setContentView(R.layout.dialog_favorites)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }
}
