/*
 * Backs a color picker that lists every PickColor entry and shows the one equal to the label's
 * current textColor as selected. A tap writes the chosen color straight into the shared Label,
 * reports it through onColorChanged, and then refreshes the whole list so the selection highlight
 * moves. Position maps directly to the enum's declaration order.
 */
package com.lorvilia.editor.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.lorvilia.R
import com.lorvilia.editor.Label

/**
 *
 *
 * 选择字体颜色的适配器
 *
 */
class SelectColorAdapter(private val label: Label, private val onColorChanged: (Label, Int) -> Unit = { _, _ -> }) : BaseAdapter() {

    override fun getCount(): Int =
            PickColor.values().size

    override fun getItem(position: Int): PickColor =
            PickColor.values()[position]

    override fun getItemId(position: Int): Long =
            position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: Holder
        val view: View
        // A row view is inflated only when no recycled view is supplied. Otherwise its Holder is
        // read back from the tag instead of calling findViewById again.
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_editor_color, parent, false)
            holder = Holder(view)
            holder.colorView.tag = holder
        } else {
            holder = convertView.tag as Holder
            view = convertView
        }
        val pickColor = getItem(position)
        // Colors are compared as exact ARGB ints. If the label's color is not one of the palette
        // values, every cell is drawn with its normal background.
        val selected = pickColor.color == label.textColor
        holder.colorView.setBackgroundResource(if (selected) pickColor.selectedRes else pickColor.normalRes)
        // The listener is replaced on every bind so that it captures the color of the position now
        // shown by this reused view.
        holder.colorView.setOnClickListener {
            label.textColor = pickColor.color
            onColorChanged.invoke(label, pickColor.color)
            // The full refresh is needed so that the previously selected cell switches back to its
            // normal drawable.
            notifyDataSetChanged()
        }

        return view
    }


    private class Holder(val colorView: View)

    // Each entry carries its color int plus the normal and selected background drawables.
    // Declaration order sets the on-screen order.
    enum class PickColor(val color: Int, val normalRes: Int, val selectedRes: Int) {
        BLACK(Color.BLACK, R.drawable.label_color_black_normal, R.drawable.label_color_black_selected),
        GREEN(Color.parseColor("#becc6b"), R.drawable.label_color_green_normal, R.drawable.label_color_green_selected),
        BLUE(Color.parseColor("#35abe1"), R.drawable.label_color_blue_normal, R.drawable.label_color_blue_selected),
        ORANGE(Color.parseColor("#fbb03b"), R.drawable.label_color_orange_normal, R.drawable.label_color_orange_selected),
        RED(Color.parseColor("#ff2141"), R.drawable.label_color_red_normal, R.drawable.label_color_red_selected),
        WHITE(Color.WHITE, R.drawable.label_color_white_normal, R.drawable.label_color_white_selected)
    }
}
