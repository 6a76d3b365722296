/*
 * Keeps on-screen text labels in step with the video being edited: each label in the video's list
 * is drawn as a LabelView inside a container layout, and one label at a time is tracked as
 * focused. Two RecyclerView adapters, one for colors and one for labels, are built at construction
 * time. The label views report clicks, deletions and edits back through LabelView.Listener. The
 * show and hide methods swap the label panel with the action and grid panels. addLabel stores a
 * new label in a video only after loadVideo has set one.
 */
package com.lorvilia.editor.video

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lorvilia.R
import com.lorvilia.editor.Label
import com.lorvilia.editor.LabelView
import com.lorvilia.editor.adapter.SelectColorAdapterV2
import com.lorvilia.editor.adapter.VideoLabelAdapter

class VideoLabelManagerV2(
        private val view: View,
        val context: Context) : LabelView.Listener {

    /**
     * Assigned only through loadVideo, because the setter is private.
     */
    var currentVideo: EditableVideo? = null
        private set
    /**
     * The focused label, or null while the panel is closed or after a deletion; setCurrentLabel
     * keeps this in step with the focus drawn on its view.
     */
    private var currentLabel: VideoLabel? = null

    var colorAdapter: SelectColorAdapterV2? = null
    var labelAdapter: VideoLabelAdapter? = null

    /**
     * Defaults to a no-op, so edit events that arrive before a listener is assigned are dropped.
     */
    var editListener: (Label) -> Unit = {}

    init {
        view.findViewById<TextView>(R.id.labelActiveTv).setOnClickListener { show() }
        view.findViewById<TextView>(R.id.closeTv).setOnClickListener { hide() }
        initGrid()
    }

    /**
     * Rebuilds every label view from scratch: the container is emptied, then one LabelView is
     * added per label, sized by that label's width and height. Returns Unit when a label adapter
     * exists and null otherwise.
     */
    fun loadVideo(video: EditableVideo): Unit? {
        this.currentVideo = video
        labelAdapter?.notifyDataSetChanged()
        view.findViewById<RelativeLayout>(R.id.container).removeAllViews()

        video.labels.map { LabelView(view.context, it, this) }
                .forEach {
                    view.findViewById<RelativeLayout>(R.id.container)
                            .addView(it, RelativeLayout.LayoutParams(it.label.width, it.label.height))
                }

        video.labels.forEach { println(it) }

        return labelAdapter?.notifyDataSetChanged()
    }

    fun changeText(text: String) {
        if (currentLabel != null) {
            currentLabel!!.textContent = text
            findLabelViewByLabel(currentLabel)?.changeText(text)
        }
    }

    override fun onClickLabel(label: Label) {
        show(label as? VideoLabel)
    }

    override fun onDeleteLabel(label: Label) {
        // Focus is cleared before the label is removed, so setCurrentLabel can still find the old
        // view and unfocus it; loadVideo then redraws the container without that label.
        setCurrentLabel(null)
        currentVideo?.let {
            it.labels.remove(label as? VideoLabel)
            loadVideo(it)
        }
    }

    override fun onEditLabel(label: Label) {
        editListener(label)
    }

    private fun show(label: VideoLabel? = null) {
        view.findViewById<View>(R.id.labelGroup).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.actionGroup).visibility = View.GONE
        view.findViewById<GridView>(R.id.videoGv).visibility = View.GONE
        setCurrentLabel(label)
    }

    private fun hide() {
        view.findViewById<View>(R.id.labelGroup).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.actionGroup).visibility = View.VISIBLE
        view.findViewById<GridView>(R.id.videoGv).visibility = View.VISIBLE
        setCurrentLabel(null)
    }

    private fun addLabel() {
        val label = VideoLabel(view.context)
        currentVideo?.let { it.labels.add(label) }
        // This local shadows the view property, which is why the container lookup below uses
        // this.view.
        val view = LabelView(view.context,
                label,
                this)
        (this.view.findViewById<RelativeLayout>(R.id.container))
                .addView(view, RelativeLayout.LayoutParams(label.width, label.height))
        setCurrentLabel(label)
    }

    private fun setCurrentLabel(label: VideoLabel?) {
        // The previous view is unfocused before currentLabel changes, because it could not be
        // found again afterwards.
        findLabelViewByLabel(currentLabel)?.onFocused(false)
        currentLabel = label
        label?.let {
            colorAdapter?.onFocused(it.textColor)
            findLabelViewByLabel(it)?.onFocused(true)
        }
        labelAdapter?.notifyDataSetChanged()
    }

    /**
     * Scans the container's children in order and matches by equality; it returns null for a null
     * label or when no view is drawn for it.
     */
    private fun findLabelViewByLabel(label: Label?): LabelView? {
        if (label == null) return null
        val container = view.findViewById<RelativeLayout>(R.id.container)
        return (0 until container.childCount)
                .map { container.getChildAt(it) }
                .filterIsInstance<LabelView>()
                .firstOrNull { it.label == label }
    }

    private fun initGrid() {
        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view.findViewById<RecyclerView>(R.id.colorRecycler).layoutManager = layoutManager

        colorAdapter = SelectColorAdapterV2(view.context, ::changeColor)
        view.findViewById<RecyclerView>(R.id.colorRecycler).adapter = colorAdapter

        view.findViewById<RecyclerView>(R.id.labelRecycler).layoutManager = LinearLayoutManager(view.context)
        labelAdapter = VideoLabelAdapter(view.context, this)
        view.findViewById<RecyclerView>(R.id.labelRecycler).adapter = labelAdapter
    }

    // The first entry of the color list adds a new label instead of recoloring.
    private fun changeColor(position: Int, color: Int) {
        if (position == 0) {
            // The color value is ignored here; addLabel focuses the new label, which updates the
            // color adapter's selection.
            addLabel()
        } else {
            findLabelViewByLabel(currentLabel)?.changeColor(color)
        }
    }
}
