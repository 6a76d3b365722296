/*
 * Shows a bottom-anchored dialog where the user drills down through a category tree in
 * side-by-side columns, each a title over a RecyclerView placed in category_layout. The companion
 * setUp opens it, optionally limited to one top-level entry, and initView filters the top-level
 * list, wires confirm and back, then initViews measures the window and adds column 0. Tapping an
 * item stores it in selectedcategorys at that column's depth, removes every column to its right
 * and appends a column for its children when present. Confirm passes selectedcategorys to the host
 * activity, and onDismiss clears the shared mContext.
 */
package com.garbenia.app.ui.note

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import com.garbenia.onClick
import com.garbenia.app.R
import com.garbenia.app.base.BaseApplication
import com.garbenia.app.model.CategorysInfoJson.CategoryInfo
import com.garbenia.app.utils.DpUtils
import com.lorvilia.editor.toArrayList

class CategorySelectFragment : DialogFragment() {
    /**
     * Top-level entries listed in column 0, already filtered by index in initView.
     */
    var categorys = ArrayList<CategoryInfo>()
    /**
     * One entry per depth: element i is the item chosen in column i, so the list is the path from
     * the top level down.
     */
    var selectedcategorys = ArrayList<CategoryInfo>()
    var windowWidth = 0
    var windowHeight = 0
    var listWidth = 0
    /**
     * Pixels taken off the screen height in onStart, leaving a strip of the screen uncovered above
     * the dialog.
     */
    var windowTopOffset = 360
    var category_layout : LinearLayout? = null
    var tv_confirm : TextView? = null
    var tv_back : TextView? = null
    /**
     * Kept parallel to the children of category_layout, so removeTabFromIndex can remove the same
     * position from both.
     */
    var adapterList = ArrayList<RecyclerviewAdapter>()
    val tabTitleSize = 19f
    val tabTitleHeight = 140
    var mainTabItemSelectedColor = R.color.white
    var mainTabItemColor = R.color.category_maintab_item_color
    var subTabItemSelectedColor = R.color.common_blue
    var subTabItemColor = R.color.white

    /**
     * Column of the last tapped item; removeTabFromIndex takes its bound from this field rather
     * than from its parameter.
     */
    var seletedTabIndex = 0
    var index : Int? = -1

    companion object {
        /**
         * Companion state shared by every instance: set by setUp and onCreateView, cleared in
         * onDismiss, and used to build the columns and to reach the listener.
         */
        var mContext : Context? = null
        fun setUp(context : Context){
            mContext = context
            var dialogFragment = CategorySelectFragment()
            dialogFragment.show((context as AppCompatActivity).supportFragmentManager,"dialogFragment")
        }

        /**
         * For example, setUp(ctx, 2) makes column 0 list only the third top-level entry.
         */
        fun setUp(context: Context, index : Int){
            mContext = context
            val dialogFragment = CategorySelectFragment()
            dialogFragment.index = index
            dialogFragment.show((context as AppCompatActivity).supportFragmentManager, "dialogFragment")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)// 去掉dialog的标题，需要再setContentView之前
        dialog.setCanceledOnTouchOutside(true)
        // A colour int of 0x000000 has zero alpha, so the window background is fully transparent.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0x000000))
        val view = inflater.inflate(R.layout.activity_category_select, container, false)
        // Rebinds mContext to the hosting activity before initView builds any column from it.
        mContext = activity
        initView(view)
        return view
    }

    fun initView(view: View) {
        val allCategoryInfo = BaseApplication.getInstance().categoryData
        // Keeps only the top-level entry at position index, so the first column lists one item.
        // Opened without an index (the default -1), the column lists every top-level entry.
        val filtedCategorys = allCategoryInfo.list.filterIndexed { i, categoryInfo ->
            index == -1 || index != null && i == index
        }
        categorys = filtedCategorys.toArrayList()
        category_layout = view.findViewById(R.id.category_layout)
        tv_confirm = view.findViewById(R.id.tv_confirm)
        tv_back = view.findViewById(R.id.tv_back)
        tv_confirm!!.visibility = View.VISIBLE
        // The host activity must implement CategoryListener, since mContext is cast to it here.
        tv_confirm!!.onClick {
            (mContext as CategoryListener).onCategorySelected(selectedcategorys)
            dismiss()
        }
        tv_back!!.onClick {
            dismiss()
        }
        initViews()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        mContext = null

    }

    override fun onActivityCreated(arg0: Bundle?) {
        // The animation style is set on the window attributes before super.onActivityCreated runs.
        dialog.window!!.attributes.windowAnimations = R.style.PhotoDialog
        super.onActivityCreated(arg0)
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)

        dialog.window!!.setLayout(dm.widthPixels,dialog.window!!.attributes.height)
        activity!!.windowManager.defaultDisplay.getMetrics(dm)

        // Full screen width, height reduced by windowTopOffset: on a 1920-pixel-high screen the
        // dialog is 1560 pixels tall, anchored to the bottom.
        val params = dialog.window!!.attributes
        // 用于设置dialog的布局
        params.width = dm.widthPixels
        // 窗口高度
        params.height = dm.heightPixels - windowTopOffset
        params.gravity = Gravity.BOTTOM

        // 设置窗口
        dialog.window!!.attributes = params
    }

    inner class RecyclerviewAdapter(private val context: Context, val data: List<CategoryInfo>, val index: Int) : RecyclerView.Adapter<RecyclerviewAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.name.text = data[position].name
            // Uses the selection stored at this column's depth, or -1 when nothing is chosen at
            // that depth yet.
            var selectedId = if(selectedcategorys.size > index) selectedcategorys[index].id  else  -1L;
            if(selectedId == data[position].id){
                // Only column 0 distinguishes rows by background and border; deeper columns stay
                // white and differ only in text colour.
                if(index == 0){
                    holder.name.setBackgroundColor(resources.getColor(mainTabItemSelectedColor))
                    holder.border.visibility = View.GONE
                }else{
                    holder.name.setBackgroundColor(resources.getColor(R.color.white))
                    holder.border.visibility = View.GONE
                }
                holder.name.setTextColor(resources.getColor(R.color.black))
            }else{
                if(index == 0){
                    holder.name.setBackgroundColor(resources.getColor(mainTabItemColor))
                    holder.border.visibility = View.VISIBLE
                }else{
                    holder.name.setBackgroundColor(resources.getColor(R.color.white))
                    holder.border.visibility = View.GONE
                }
                holder.name.setTextColor(resources.getColor(R.color.category_tab_text_color))
            }
            // Example: with three columns open, tapping in column 0 replaces selectedcategorys[0],
            // removes columns 2 and 1 and their selections, then adds a new column 1 for the
            // tapped item's children.
            holder.itemView.setOnClickListener {
                seletedTabIndex = index
                // A size below index + 1 means this depth has no selection yet, so the item is
                // appended; otherwise the earlier choice is overwritten.
                if(selectedcategorys.size < index + 1){
                    selectedcategorys.add(data[position])
                }else{
                    selectedcategorys[index] = data[position]
                }
                removeTabFromIndex(index)
                if (data[position].children != null) {
                    addCategoryList(index + 1, data[position].children)
                }
                // Refreshes only this column so its highlight moves to the tapped row.
                notifyDataSetChanged()
            }

        }

        override fun getItemCount(): Int = data.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.tv_category)
            val border: View = itemView.findViewById(R.id.v_border)

        }
    }

    fun removeTabFromIndex(index: Int) {
        // Walks from the last column down so that each removal does not shift positions still to
        // be visited; selections beyond the kept columns are dropped too.
        for (i in category_layout!!.childCount - 1 downTo seletedTabIndex + 1) {
            category_layout!!.removeViewAt(i)
            adapterList.removeAt(i)
            if (selectedcategorys.size > i) {
                selectedcategorys.removeAt(i)
            }
        }
    }

    fun addMainCategoryList() {
        addCategoryList(0, null)
    }

    /**
     * data is read only when index is above 0; column 0 takes its rows from categorys and its
     * title from the application's category data.
     */
    fun addCategoryList(index: Int, data: CategoryInfo?) {
        val linearLayout = LinearLayout(mContext)

        // Column height is 60% of the window height plus 160 pixels, for example 1920 × 0.6 + 160
        // = 1312.
        linearLayout.layoutParams = ViewGroup.LayoutParams(listWidth, (windowHeight * 0.6).toInt() + 160)

        linearLayout.orientation = LinearLayout.VERTICAL
        val tabTitle = TextView(mContext)
        tabTitle.textSize = tabTitleSize
        tabTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
        tabTitle.setTextColor(resources.getColor(R.color.black))
        tabTitle.gravity = Gravity.CENTER_VERTICAL
        tabTitle.layoutParams = ViewGroup.LayoutParams(listWidth, tabTitleHeight)
        val recyclerView = RecyclerView(mContext!!)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // Only the width of these params is used, to size the RecyclerView one pixel narrower than
        // its column.
        val params = android.support.v7.widget.RecyclerView.LayoutParams(listWidth, (windowHeight * 0.6).toInt())

        val adapter : RecyclerviewAdapter
        if (index == 0) {
            tabTitle.text = BaseApplication.getInstance().categoryData.name
            tabTitle.setBackgroundColor(resources.getColor(mainTabItemColor))
            adapter = RecyclerviewAdapter(mContext!!, categorys,index)
        } else {
            // Columns after the first get the right_border background; column 0 instead uses
            // mainTabItemColor on its title.
            linearLayout.setBackgroundResource(R.drawable.right_border)
            tabTitle.text = data!!.name
            adapter = RecyclerviewAdapter(mContext!!, data!!.list, index)
        }
        adapterList.add(adapter)
        recyclerView.adapter = adapter

        recyclerView.layoutParams = ViewGroup.LayoutParams(params.width - 1, ViewGroup.LayoutParams.MATCH_PARENT)

        linearLayout.addView(tabTitle)
        linearLayout.addView(recyclerView)
        category_layout!!.addView(linearLayout)


    }

    fun initViews() {
        windowWidth = DpUtils.getWindowSize(mContext!!).x
        // Each column is a quarter of the window width, for example 270 pixels on a
        // 1080-pixel-wide window.
        listWidth = windowWidth / 4
        windowHeight = DpUtils.getWindowSize(mContext!!).y
        addMainCategoryList()
    }
}
