/*
 * Shows note search results in a two-column staggered grid and fetches them page by page from
 * `searchNote`. A keyword arrives in one of two ways: through `notify` as a `SearchUtils`
 * observer, or through `onVisibilityChanged` when the page becomes visible. The filter buttons,
 * shown only for the ALL type, open popups whose callbacks set a selection field, reset `page` to
 * 1 and call `getList`. `getList` reads `keywords`, `page` and the three selection fields at call
 * time, and its reply either replaces or extends `mData`, which is the same list the adapter
 * displays. `initViews` must run after the view exists, because every lookup here goes through
 * `view!!`.
 */
package com.garbenia.app.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.getShowHeightScale
import com.garbenia.getShowUrl
import com.garbenia.hideInput
import com.garbenia.app.R
import com.garbenia.app.base.BaseFragment
import com.garbenia.app.bean.Note
import com.garbenia.app.bean.SearchMediaBean
import com.garbenia.app.extension.hideSoftKeyBoard
import com.garbenia.app.model.CategoryInfoJson
import com.garbenia.app.model.resp.NoteListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.detail.PhotoDetailActivity
import com.garbenia.app.ui.detail.VideoDetailActivity
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.TopRoundedCorners
import com.garbenia.app.utils.ViewUtil
import com.garbenia.app.widget.SpacesItemDecoration
import com.garbenia.app.ui.home.NoteFilterPopupWindow
import com.garbenia.app.ui.home.NoteFilterPopupWindowUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Registers itself as a search observer in `onAttach` and unregisters in `onDetach`, each time
 * through a newly created `SearchUtils` instance.
 */
class SearchCourseFragment : BaseFragment(), SearchUtils.SearchObserver {


    /**
     * Only the visible page reacts at once. Hidden pages pick up the new keyword later in
     * onVisibilityChanged by comparing it with SearchUtils.getKeywords(). Filters and button labels go
     * back to their defaults, and paging restarts at page 1.
     */
    override fun notify(keyword: String) {
        LogUtil.d(TAG, "notify" + keyword + ":" + fragmentType)
        if (isFragmentVisible) {
            keywords = keyword
            page = 1
            normalSelectAge = null
            normalSelectSortBean = null
            normalSelectMediaBean = null
            view!!.findViewById<TextView>(R.id.btn_choice_age).setText("全部学龄")
            view!!.findViewById<TextView>(R.id.btn_choice_type).setText("全部学科")
            view!!.findViewById<TextView>(R.id.btn_normal).setText("默认排序")
            // Clears the highlighted state that the popup callbacks set from `isCanSelected`.
            view!!.findViewById<TextView>(R.id.btn_normal).setSelected(false)
            view!!.findViewById<TextView>(R.id.btn_choice_age).setSelected(false)
            view!!.findViewById<TextView>(R.id.btn_choice_type).setSelected(false)
            getList()
        }
    }

    val TAG = "SearchCourseFragment"


    /**
     * `initData` turns the stored string back into a constant with `valueOf`, so each `value` has
     * to equal its constant's name, as both entries do.
     */
    enum class FragmentType(val value: String) {
        ALL("ALL"),
        EXCELLENT("EXCELLENT");

    }

    companion object {

        const val FRAGMENT_TYPE_KEY = "FragmentType"

        @JvmStatic
        fun create(type: FragmentType): SearchCourseFragment {
            val bundle = Bundle()
            bundle.putString(FRAGMENT_TYPE_KEY, type.value)
            val fragment = SearchCourseFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    var adapter: MyAdapter? = null
    /**
     * This list object is handed to `MyAdapter` and becomes its data, so every change to it needs
     * a matching adapter notify call.
     */
    var mData = ArrayList<Note>()
    var keywords: String = ""
    /**
     * The next page to request; when it is 1, the next successful reply replaces the list instead
     * of appending to it.
     */
    var page: Int = 1
    var fragmentType: FragmentType = FragmentType.ALL
    /**
     * Null means no filter. `getList` sends an empty media type, the sort "default" and age id 0L
     * in place of missing selections.
     */
    var normalSelectMediaBean: SearchMediaBean? = null
    var normalSelectSortBean: SearchMediaBean? = null
    var normalSelectAge: CategoryInfoJson.CategoryInfo? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }


    fun getList() {
        // For example, with no filters, page 1 and keyword "x", the request is `searchNote(0, "x",
        // 1, 0L, "", "default")`.
        val requestAgeId = normalSelectAge?.let { normalSelectAge!!.id } ?: 0L

        var requestMediaType = ""
        normalSelectMediaBean?.let {
            requestMediaType = "" + normalSelectMediaBean?.value
        }

        var requestSort = "default"
        normalSelectSortBean?.let {
            requestSort = "" + normalSelectSortBean?.value
        }

        // Records the keyword as it was when the request was sent, so the reply can be checked
        // against whatever `keywords` holds when it arrives.
        val requestKeywords = keywords
        ServiceGenerator.webApi().searchNote(0, keywords, page, requestAgeId, requestMediaType,
            requestSort)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<NoteListJson>(mContext, false) {
                override fun onNext(noteJson: NoteListJson) {
                    // The reply can land after the fragment's view is gone, and every line below
                    // dereferences that view.
                    if (this@SearchCourseFragment.view == null) return
                    // Loading is finished before the keyword check, so a stale reply still ends
                    // the load-more spinner.
                    this@SearchCourseFragment.view!!.findViewById<SmartRefreshLayout>(R.id.rl).finishLoadMore()
                    this@SearchCourseFragment.view!!.findViewById<SmartRefreshLayout>(R.id.rl).finishRefresh()
                    // A reply for an earlier keyword is ignored.
                    if (requestKeywords != keywords) {
                        return
                    }
                    if (noteJson.code == 0) {
                        noteJson.data?.let {
                            // Appending example: with 20 items held and 20 returned, `start` is 20
                            // and rows 20 to 39 are announced as inserted.
                            if (page > 1) {
                                val start = mData.size
                                mData.addAll(noteJson.data)
                                adapter?.notifyItemRangeInserted(start, mData.size - start)
                            } else {
                                mData.clear()
                                mData.addAll(noteJson.data)
                                adapter?.notifyDataSetChanged()
                            }

                        }
                        // `page` advances only when `code` is 0, even if `data` is null; after a
                        // failed code the next load-more asks for the same page again.
                        page += 1
                    }
                    // Read whatever `code` was, so load-more stays enabled only while the
                    // paginator reports further pages.
                    if (noteJson.paginator.has_more_pages) {
                        this@SearchCourseFragment.view!!.findViewById<SmartRefreshLayout>(R.id.rl).setEnableLoadMore(true)
                    } else {
                        this@SearchCourseFragment.view!!.findViewById<SmartRefreshLayout>(R.id.rl).setEnableLoadMore(false)
                    }

                }

                // Only load-more is finished here; `page` is left unchanged, so scrolling again
                // retries the same page.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    this@SearchCourseFragment.view?.findViewById<SmartRefreshLayout>(R.id.rl)?.finishLoadMore()
                }
            })
    }

    override fun initData(args: Bundle?) {
        args?.run {

            // Missing arguments or a missing key fall back to ALL.
            val value = args.getString(FRAGMENT_TYPE_KEY, FragmentType.ALL.value)
            fragmentType = FragmentType.valueOf(value)
        }
    }

    override fun findViews() {
    }

    /**
     * Refresh is switched off, so the only paging trigger is load-more, which calls `getList` with
     * the current `page`. The empty layout is shown by the adapter while `mData` is empty.
     */
    override fun initViews() {
        adapter = MyAdapter(R.layout.item_find, mData)
        val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_search_empty, null, false)
        adapter?.emptyView = emptyView
        this.view!!.findViewById<RecyclerView>(R.id.rv_result).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        this.view!!.findViewById<RecyclerView>(R.id.rv_result).addItemDecoration(SpacesItemDecoration(2))
        this.view!!.findViewById<RecyclerView>(R.id.rv_result).adapter = adapter
        this.view!!.findViewById<SmartRefreshLayout>(R.id.rl).setOnLoadMoreListener {
            getList()
        }
        this@SearchCourseFragment.view!!.findViewById<SmartRefreshLayout>(R.id.rl).setEnableRefresh(false)
        // EXCELLENT pages hide the filter bar, so their selection fields stay null and their
        // requests always use the defaults.
        if (fragmentType == FragmentType.ALL) {

            view!!.findViewById<LinearLayout>(R.id.layout_filter).visibility = View.VISIBLE

            view!!.findViewById<TextView>(R.id.btn_normal).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    hideKeyBord()
                    // The popup is posted 100 ms after the keyboard is asked to hide, so the
                    // button positions are measured after that delay.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            NoteFilterPopupWindowUtil.getInstance()
                                .showSelectSortType(activity, view!!.findViewById<TextView>(R.id.btn_normal),
                                    normalSelectSortBean, getLeftMargin(),
                                    object : NoteFilterPopupWindow.OnSelectMeidaListener {
                                        override fun onSelectMedia(bean: SearchMediaBean) {
                                            normalSelectSortBean = bean
                                            view!!.findViewById<TextView>(R.id.btn_normal).setSelected(bean.isCanSelected)
                                            view!!.findViewById<TextView>(R.id.btn_normal).setText(normalSelectSortBean?.name)
                                            // A new sort restarts at page 1, which makes the reply
                                            // replace the list instead of appending to it.
                                            page = 1
                                            getList()
                                        }

                                    })
                        }

                    }, 100L)

                }

            })

            view!!.findViewById<TextView>(R.id.btn_choice_type).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    hideKeyBord()
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            NoteFilterPopupWindowUtil.getInstance()
                                .showSelectNodeType(activity, view!!.findViewById<TextView>(R.id.btn_choice_type),
                                    normalSelectMediaBean, getLeftMargin(),
                                    object : NoteFilterPopupWindow.OnSelectMeidaListener {
                                        override fun onSelectMedia(bean: SearchMediaBean) {
                                            normalSelectMediaBean = bean
                                            view!!.findViewById<TextView>(R.id.btn_choice_type).setSelected(bean.isCanSelected)
                                            view!!.findViewById<TextView>(R.id.btn_choice_type).setText(normalSelectMediaBean?.name)
                                            page = 1
                                            getList()
                                        }

                                    })
                        }

                    }, 100L)

                }

            })

            // Unlike the other two popups, the age popup also gets a second offset from
            // `getChildLeftMargin`, plus a `false` flag.
            view!!.findViewById<TextView>(R.id.btn_choice_age).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    hideKeyBord()
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            NoteFilterPopupWindowUtil.getInstance()
                                .showSelectAge(activity, view!!.findViewById<TextView>(R.id.btn_choice_age), normalSelectAge,
                                    object : NoteFilterPopupWindow.OnSelectCategoryListener {
                                        override fun onSelectCateGory(categoryInfo: CategoryInfoJson.CategoryInfo?) {
                                            normalSelectAge = categoryInfo
                                            page = 1
                                            view!!.findViewById<TextView>(R.id.btn_choice_age).setSelected(normalSelectAge?.isCanSelected!!)
                                            view!!.findViewById<TextView>(R.id.btn_choice_age).setText(normalSelectAge?.name)
                                            getList()
                                        }

                                    }, false, getLeftMargin(),getChildLeftMargin())
                        }

                    }, 100L)

                }

            })

        } else {
            view!!.findViewById<LinearLayout>(R.id.layout_filter).visibility = View.GONE
        }


    }

    /**
     * X coordinate of the sort button in window coordinates; it serves as the left offset for all
     * three popups.
     */
    private fun getLeftMargin():Int{
        var temp = IntArray(2)
        view!!.findViewById<TextView>(R.id.btn_normal).getLocationInWindow(temp)
        return temp[0]
    }

    /**
     * X of the age button minus half the screen width. For example, a button at 700 px on a 1080
     * px screen gives 700 − 540 = 160.
     */
    private fun getChildLeftMargin():Int{
        var temp = IntArray(2)
        view!!.findViewById<TextView>(R.id.btn_choice_age).getLocationInWindow(temp)
        return temp[0]-(ViewUtil.getScreenWidth(context)/2)
    }

    /**
     * Calls both keyboard-hiding helpers: one takes the activity, the other is an extension on the
     * fragment.
     */
    private fun hideKeyBord() {
        activity?.let { hideInput(it) }
        hideSoftKeyBoard()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        LogUtil.d(TAG, "onVisibilityChanged:" + visible + ":" + keywords + ":" + SearchUtils.getKeywords())

        // Unlike `notify`, this path keeps the current filter selections and button labels.
        if (visible && (keywords != SearchUtils.getKeywords())) {
            keywords = SearchUtils.getKeywords()
            // Old results are cleared at once, so they disappear before the new reply arrives.
            mData.clear()
            adapter?.notifyDataSetChanged()
            page = 1
            getList()

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        SearchUtils().registeObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        SearchUtils().unregistObserver(this)
    }


    /**
     * The base class gets `layoutResId` through the primary constructor. The secondary constructor
     * also keeps a copy in the field and replaces the base's data list with the caller's list.
     */
    class MyAdapter(layoutResId: Int) :
        BaseQuickAdapter<Note, BaseViewHolder>(layoutResId) {
        var layoutResId: Int = 0

        constructor(layoutResId: Int, mData: ArrayList<Note>?) : this(layoutResId) {
            this.layoutResId = layoutResId
            mData?.let { this.mData = mData }
        }

        override fun convert(helper: BaseViewHolder?, item: Note?) {
            // Loads the author's avatar cropped to a circle into the header image.
            Glide.with(mContext).load(item?.user?.avatar).transform(CircleCrop()).into(helper?.getView<ImageView>(R.id.iv_header)!!)
            helper?.apply {
                getView<TextView>(R.id.tv_content)?.setText(item?.description)
                getView<TextView>(R.id.tv_teacher_name)?.setText(item?.user?.name)
                // The type badge shows only when the note type equals "video".
                getView<ImageView>(R.id.img_type)?.visibility = if (item?.type.equals("video")) View.VISIBLE else View.GONE
            }
            helper?.getView<ImageView>(R.id.iv_course)!!.apply {
                val params = layoutParams
                params?.apply {
                    // Card width is half the screen minus 25 dp, and height is that width times
                    // the note's scale. For example, a 1080 px screen at density 3 gives 540 − 75
                    // = 465 px; with a scale of 1.5 the height is 697 px, because `toInt`
                    // truncates 697.5.
                    val widthScreen = ViewUtil.getScreenWidth(mContext) / 2 - ViewUtil.dip2px(mContext, 25f)
                    height = (widthScreen * getShowHeightScale(item)).toInt()
                }
                layoutParams = params

            }
            val url = getShowUrl(mContext, item)
            // The cover gets 6 dp rounded top corners and shows a solid colour until it loads.
            Glide.with(mContext).load(url).placeholder(R.color.dracula_album_dropdown_count_text).transform(TopRoundedCorners(DpUtils.dip2px(mContext, 6F))).into(helper?.getView<ImageView>(R.id.iv_course)!!)
            helper?.itemView?.let {
                it.setOnClickListener {
                    // "image" notes open the photo detail screen. Every other type, including
                    // "video" and null, opens the video detail screen, and both pass the note id
                    // under "noteId".
                    if ("image" == item?.type) {
                        val intent = Intent(mContext, PhotoDetailActivity::class.java)
                        intent.putExtra("noteId", item?.id)
                        mContext.startActivity(intent)
                    } else {
                        val intent = Intent(mContext, VideoDetailActivity::class.java)
                        intent.putExtra("noteId", item?.id)
                        mContext.startActivity(intent)
                    }

                }
            }
        }
    }
}
