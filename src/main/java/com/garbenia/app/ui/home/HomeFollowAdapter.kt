/*
 * Adapter for the follow feed that shows one row per note. When the fragment's teacherData is not
 * empty, it adds one trailing footer holding a grid of teachers and a button leading to the full
 * list. The item count and view types read teacherData from the fragment on every call, so a
 * change there shows after the next notify.
 */
package com.garbenia.app.ui.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.garbenia.app.R
import com.garbenia.app.bean.Note
import com.garbenia.app.ui.activity.MoreTeacherActivity
import com.garbenia.app.widget.NoScrollGridLayoutManager

class HomeFollowAdapter(val fragment: HomeFollowFragment,
                        var data: List<Note>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var type_item = 0
    var type_bottom = 1
    override fun getItemCount(): Int {
        // Example: 5 notes and 3 teachers give 6 items, and position 5 is the footer.
        return if (fragment.teacherData.size > 0) {
            data.size + 1
        } else {
            data.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer can only be the last position, one past the final note.
        return if (fragment.teacherData.size > 0 && position == data.size) {
            type_bottom
        } else {
            type_item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == type_bottom) {
            val emptyView = LayoutInflater.from(fragment.context).inflate(R.layout.item_follow_bottom, parent, false)

            return BottomHolder(emptyView)
        } else {
            val contentView = LayoutInflater.from(fragment.context).inflate(R.layout.item_follow, parent, false)

            return ItemHolder(contentView)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == type_bottom) {
            val holder = viewHolder as BottomHolder
            holder.setView(fragment)
        } else {
            val holder = viewHolder as ItemHolder
            // context!! needs the fragment to be attached when the row is bound.
            holder.setView(fragment.context!!, data[position])
        }

    }

    /**
     * Footer row that spans both grid columns and nests a non-scrolling two-column grid of
     * teachers.
     */
    class BottomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setView(fragment: HomeFollowFragment) {
            val layoutParams = itemView.findViewById<LinearLayout>(R.id.ll_parent).layoutParams as StaggeredGridLayoutManager.LayoutParams
            // Without full span the footer would take one column of the parent staggered grid.
            layoutParams.isFullSpan = true

            // A new layout manager and adapter are built on each bind, so the teacher grid shows
            // teacherData as it is at bind time.
            val layoutManager = NoScrollGridLayoutManager(fragment.context, 2)
            layoutManager.setScrollEnabled(false)
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.empty_recycler)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = HomeFollowEmptyAdapter(R.layout.item_follow_teacher, fragment.teacherData, fragment)
            val btnSeeMore = itemView.findViewById<Button>(R.id.btn_see_more_follow)
            btnSeeMore.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens MoreTeacherActivity from the fragment.
                    fragment.startActivity(Intent(fragment.context, MoreTeacherActivity::class.java))
                }
            })
        }
    }
}
