/*
 * Supplies a list view with one cell per video plus one trailing add cell, and tracks which video
 * is selected. Tapping a video cell assigns selectedPosition, whose setter redraws every cell and
 * passes the selected file to selectedChangeListener. Tapping the add cell only calls addListener.
 * deleteCurrentVideo removes the selected file from the same list the caller passed in and moves
 * the selection back to the first file.
 */
package com.lorvilia.editor.video

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.lorvilia.R
import kotlinx.android.synthetic.main.item_editor_video.view.*

class VideoAdapter(
    val context: Context,
    val files: MutableList<EditableVideo>,
    val addListener: () -> Unit,
    val selectedChangeListener: (EditableVideo) -> Unit
) : BaseAdapter() {

    // Indexes files, never the add cell, because the setter reads getItem and must stay below
    // files.size.
    var selectedPosition = 0
        set(value) {
            field = value
            notifyDataSetChanged()
            // Fires on every assignment, including a tap on the cell that is already selected.
            selectedChangeListener(getItem(selectedPosition))
        }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // view持有器模式，使我们的listView更流畅
        val holder: Holder
        if (convertView == null) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_editor_video, parent, false)
            holder = Holder(view)
            holder.view.tag = holder
        } else {
            holder = convertView.tag as Holder
        }
        // The last position is the add cell; with 3 files, positions 0 to 2 are videos and 3 is
        // the add cell.
        if (position == files.size) {
            // Recycled views can move between add and video cells, so each branch sets all three
            // visibilities and the background.
            holder.view.thumbIv.visibility = View.GONE
            holder.view.timeTv.visibility = View.GONE
            holder.view.addIv.visibility = View.VISIBLE
            holder.view.addIv.setOnClickListener {
                this.addListener.invoke()
            }
            holder.view.setBackgroundColor(Color.TRANSPARENT)
        } else {
            val selected = position == selectedPosition
            val file = getItem(position)
            holder.view.thumbIv.visibility = View.VISIBLE
            holder.view.timeTv.visibility = View.VISIBLE
            holder.view.addIv.visibility = View.GONE
            loadUrl(holder.view.thumbIv, file.url)
            // Shows the stored duration as it is, with a millisecond suffix.
            holder.view.timeTv.text = "${file.duration} ms"
            holder.view.setBackgroundColor(
                if (selected) Color.parseColor("#dddddd") else Color.TRANSPARENT
            )
            holder.view.setOnClickListener {
                selectedPosition = position
            }
        }
        return holder.view
    }

    // Valid only below files.size; the add cell has no item.
    override fun getItem(position: Int): EditableVideo {
        return files[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // One extra cell for the add button.
        return files.size + 1
    }

    fun deleteCurrentVideo() {
        // At least one file always remains; with a single file this shows a toast and returns.
        if (files.size <= 1) {
            Toast.makeText(context, "不能删除最后一个文件", Toast.LENGTH_SHORT).show()
            return
        }
        if (files.size - selectedPosition < 1) return
        files.removeAt(selectedPosition)
        // Assigning through the setter redraws the list and already notifies the listener with the
        // first file.
        selectedPosition = 0
        if (files.isNotEmpty()) {
            selectedChangeListener(files.first())
        }
    }

    // Glide binds the load to this ImageView, so a new request for a recycled view replaces its
    // earlier one.
    private fun loadUrl(imageView: ImageView, url: String) {
        Glide.with(imageView.context)
            .load(url)
            .into(imageView)
    }

    // Stored as the view's tag so that a reused convertView returns the same holder.
    private class Holder(val view: View)
}
