/*
 * Lets the user drill down a category tree in side-by-side columns and hand the chosen path back
 * to the caller. Each column is a vertical layout holding a header and a RecyclerView, appended to
 * category_layout. Its adapter sits at the same position in adapterList, and its chosen item at
 * the same position in selectedcategorys. Tapping a row records it for that column, drops every
 * deeper column and its selection, then opens a new column for the row's children if it has any.
 * The confirm button returns the whole selection list to the starting activity.
 */
package com.garbenia.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.base.BaseApplication
import com.garbenia.app.model.CategorysInfoJson
import com.garbenia.app.ui.note.CoursewareEditActivity
import com.garbenia.app.utils.DpUtils
import kotlinx.android.synthetic.main.activity_category_select.*

class CategorySelectActivity : BaseActivity() {

    override fun findViews() {

    }

    // Window size in pixels, read in initViews; addCategoryList sizes every view from these, so
    // they must be set before any column is built.
    var windowWidth = 0
    // A quarter of the window width, so four columns span the screen; a 1080-pixel-wide window
    // gives 270-pixel columns.
    var listWidth = 0
    var windowHeight = 0
    // Top-level categories, filled in initData from the application's shared category data and
    // shown by column 0.
    var categorys = arrayListOf<CategorysInfoJson.CategoryInfo>()
    // One chosen category per column, indexed by column: entry 0 is the top-level pick, entry 1
    // the pick among its children, and so on.
    var selectedcategorys = arrayListOf<CategorysInfoJson.CategoryInfo>()
    // Adapters kept in the same order as the column views, so removing column i also removes
    // adapter i.
    var adapterList = arrayListOf<RecyclerviewAdapter>()
    // Column of the most recent tap; removeTabFromIndex keeps this column and everything to its
    // left.
    var seletedTabIndex = 0

    // These hold color resource ids, not color values; they are resolved through
    // resources.getColor when applied.
    var mainTabItemSelectedColor = R.color.white

    var mainTabItemColor = R.color.tab_grey
    var subTabItemSelectedColor = R.color.common_blue

    var subTabItemColor = R.color.white


    companion object {
        fun setUp(context: Context) {
            // The context is cast to AppCompatActivity so a result can come back; any other
            // context type throws ClassCastException. The request code is the one
            // CoursewareEditActivity defines.
            val intent = Intent(context, CategorySelectActivity::class.java)
            (context as AppCompatActivity).startActivityForResult(intent, CoursewareEditActivity.TYPE_REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_select)
    }

    override fun initData(savedInstanceState: Bundle?) {
        categorys = BaseApplication.getInstance().categoryData.list
    }

    // Removes every column to the right of the currently selected one
    fun removeTabFromIndex(index: Int) {
        // Walks from the last column down so each removeViewAt leaves lower indices valid.
        // Example: four columns, three selections, tap in column 1: i=3 removes the view and
        // adapter only, i=2 also removes selection 2, leaving two selections.
        for (i in category_layout.childCount - 1 downTo seletedTabIndex + 1) {
            category_layout.removeViewAt(i)
            adapterList.removeAt(i)
            if (selectedcategorys.size > i) {
                selectedcategorys.removeAt(i)
            }

        }

    }

    fun addMainCategoryList() {
        addCategoryList(0, null)
    }

    fun addCategoryList(index: Int, data: CategorysInfoJson.CategoryInfo?) {

        val listlayout = LinearLayout(this)
        // Column height is the list height plus 160 pixels for the 140-pixel header; a 1920-pixel
        // window gives a 1152-pixel list in a 1312-pixel column.
        listlayout.layoutParams = ViewGroup.LayoutParams(listWidth, 160 + (windowHeight * 0.6).toInt())
        listlayout.orientation = LinearLayout.VERTICAL
        listlayout.setBackgroundResource(R.drawable.right_border)

        val tabTexView = TextView(this)
        tabTexView.textSize = 20F
        tabTexView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        tabTexView.setTextColor(Color.GRAY)
        tabTexView.gravity = Gravity.CENTER_VERTICAL
        tabTexView.layoutParams = ViewGroup.LayoutParams(listWidth, 140)
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val params = RecyclerView.LayoutParams(listWidth, (windowHeight * 0.6).toInt())
        val adapter: RecyclerviewAdapter
        // Column 0 lists the top-level categories under a fixed header in the main tab color.
        // Deeper columns take their header from data's name and their rows from data's list, so a
        // null data here throws.
        if (index == 0) {
            tabTexView.text = "大类"
            tabTexView.setBackgroundColor(resources.getColor(mainTabItemColor))
            adapter = RecyclerviewAdapter(this, categorys, index)

        } else {
            tabTexView.text = data!!.name
            adapter = RecyclerviewAdapter(this, data!!.list, index)

        }
        // Added in the same call as the column view, so adapterList and the views stay
        // index-aligned.
        adapterList.add(adapter)
        recyclerView.adapter = adapter
        recyclerView.layoutParams = params
        listlayout.addView(tabTexView)
        listlayout.addView(recyclerView)
        category_layout.addView(listlayout)
    }

    override fun initViews() {
        windowWidth = DpUtils.getWindowSize(this).x
        listWidth = windowWidth / 4
        windowHeight = DpUtils.getWindowSize(this).y
        // 显示第一级标签
        addMainCategoryList()
        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Result code 1, with the per-column selections under "result" in column order;
                // the list is empty if nothing was tapped.
                setResult(1, Intent().putParcelableArrayListExtra("result", selectedcategorys))
                finish()
            }

        })

    }

    inner class RecyclerviewAdapter(private val context: Context, private val data: List<CategorysInfoJson.CategoryInfo>, private val index: Int) : RecyclerView.Adapter<RecyclerviewAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.name.text = data[position].name
            // Backgrounds are set only once this column has a selection; until then each row keeps
            // whatever background its view already has.
            if (selectedcategorys.size > index) {
                if (selectedcategorys[index].id == data[position].id) {

                    if (index == 0) {
                        holder!!.name.setBackgroundColor(resources.getColor(mainTabItemSelectedColor))
                    } else {
                        holder!!.name.setBackgroundColor(resources.getColor(subTabItemSelectedColor))
                    }
                } else {
                    if (index == 0) {
                        holder!!.name.setBackgroundColor(resources.getColor(mainTabItemColor))
                    } else {
                        holder!!.name.setBackgroundColor(resources.getColor(subTabItemColor))
                    }

                }
            }
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // removeTabFromIndex trims from seletedTabIndex, so it must be set before that
                    // call.
                    seletedTabIndex = index
                    // Appends when this column has no selection yet, otherwise replaces it; deeper
                    // selections are dropped by the removal that follows.
                    if (selectedcategorys.size < index + 1) {
                        selectedcategorys.add(data[position])
                    } else {
                        selectedcategorys.set(index, data[position])
                    }
                    removeTabFromIndex(index)
                    // A child column opens only when the row has children; it takes its header
                    // from children.name and its rows from children.list.
                    if (data[position].children != null) {
                        addCategoryList(index + 1, data[position].children)
                    }
                    // Only this column's adapter is refreshed, to move the highlight to the tapped
                    // row; deeper columns were removed or rebuilt above.
                    notifyDataSetChanged()


                }

            })

        }

        override fun getItemCount(): Int {
            return data.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById<View>(R.id.tv_category) as TextView

        }
    }


}
