/*
 * Backs a horizontal color row whose first cell is an add-label button. Positions 1 to n map to
 * PickColor[position - 1]. The selectColor field holds the adapter position of the highlighted
 * color and starts at 1, which is BLACK. Taps report the position and color to
 * onSelectColorItemClick, then move the highlight and redraw. onFocused lets the caller sync the
 * highlight with an existing label's color.
 */
package com.lorvilia.editor.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lorvilia.R

class SelectColorAdapterV2(val context:Context, val onSelectColorItemClick: (position: Int, color: Int) -> Unit = {_, _ -> }) : RecyclerView.Adapter<SelectColorAdapterV2.ColorHolder>() {
    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ColorHolder {
        return ColorHolder(LayoutInflater.from(context).inflate(R.layout.holder_editor_color, p0, false))
    }

    // The count is one more than the palette because of the add cell, so six colors give seven
    // items.
    override fun getItemCount() = PickColor.values().size + 1

    var selectColor = 1
    override fun onBindViewHolder(p0: ColorHolder, position: Int) {
        if (position == 0){
            // Both branches set tvAddLabel's visibility, because holders are recycled between the
            // add cell and the color cells.
            p0.tvAddLabel.visibility = View.VISIBLE
            p0.ivColor.setBackgroundResource(R.drawable.label_add)
        }else {
            p0.ivColor.setBackgroundResource(
                if (selectColor == position) {
                    PickColor.values()[position - 1].selectedRes
                } else {
                    PickColor.values()[position - 1].normalRes
                }
            )
            // INVISIBLE rather than GONE keeps the cell's layout the same size as the add cell.
            p0.tvAddLabel.visibility = View.INVISIBLE
        }
        p0.itemView.setOnClickListener {

            // The add cell reports color 0. The callback runs before selectColor changes, so the
            // listener still sees the old selection.
            onSelectColorItemClick(position, if (position == 0) 0 else PickColor.values()[position - 1].color)

            if (position == 0){
                // Tapping the add cell resets the highlight to position 1, the first palette
                // entry.
                selectColor = 1//默认选中黑色
            }else{
                selectColor = position
            }

            notifyDataSetChanged()
        }
    }

    // This maps a color back to its adapter position, which is the enum index + 1. For example,
    // BLUE at index 2 gives selectColor 3. If no entry matches, the selection and the list are
    // left unchanged.
    fun onFocused(textColor: Int) {
        PickColor.values().forEachIndexed { index, pickColor ->
            if (pickColor.color == textColor){
                selectColor  = index + 1
                notifyDataSetChanged()
            }
        }
    }

    class ColorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvAddLabel: TextView = itemView.findViewById(R.id.tvAddLabel)
        var ivColor: ImageView = itemView.findViewById(R.id.ivColor)
    }

    enum class PickColor(val color: Int, val normalRes: Int, val selectedRes: Int) {
        BLACK(Color.BLACK, R.drawable.label_color_black_normal, R.drawable.label_color_black_selected),
        GREEN(Color.parseColor("#becc6b"), R.drawable.label_color_green_normal, R.drawable.label_color_green_selected),
        BLUE(Color.parseColor("#35abe1"), R.drawable.label_color_blue_normal, R.drawable.label_color_blue_selected),
        ORANGE(Color.parseColor("#fbb03b"), R.drawable.label_color_orange_normal, R.drawable.label_color_orange_selected),
        RED(Color.parseColor("#ff2141"), R.drawable.label_color_red_normal, R.drawable.label_color_red_selected),
        WHITE(Color.WHITE, R.drawable.label_color_white_normal, R.drawable.label_color_white_selected)
    }

}
