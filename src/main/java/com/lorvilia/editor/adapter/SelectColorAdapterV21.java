/*
 * RecyclerView adapter for a color picker row. Position 0 shows a back layout, position 1 an
 * add-text button, and each later position one PickColor swatch. selectColor holds the adapter
 * position of the highlighted swatch, so the color index is that position minus 2. A tap reports
 * the position and color to an optional listener and moves the highlight, and onSlectColor moves
 * it from a color value. Every change rebinds the whole list with notifyDataSetChanged.
 */
package com.lorvilia.editor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilia.R;

public class SelectColorAdapterV21 extends RecyclerView.Adapter<SelectColorAdapterV21.ColorHolder> {

    /**
     * An adapter position, not a color index; the starting value 2 highlights the first color,
     * BLACK.
     */
    int selectColor = 2;

    private Activity activity;
    OnColorItemClickListener listener;

    public SelectColorAdapterV21(Activity activity) {
        this.activity = activity;
    }


    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.holder_editor_color, parent, false);
        return new ColorHolder(view);
    }

    /**
     * 根据颜色值设置选中项
     *
     * @param color 颜色值
     */
    public void onSlectColor(int color) {
        // Linear search over every color. With duplicate color values the last match wins. An
        // unknown color leaves the selection unchanged and triggers no refresh.
        PickColor[] pickColors = PickColor.values();
        for (int i = 0; i < pickColors.length; i++) {
            if (pickColors[i].color == color) {
                // Example: RED has index 4, so selectColor becomes 6.
                selectColor = i + 2;
                notifyDataSetChanged();
            }
        }
    }

    public void setOnColorItemClickListener(OnColorItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        // Each branch sets the visibility of all three child views, because recycled holders keep
        // whatever state the last binding left.
        if (position == 0) {
            holder.layoutBack.setVisibility(View.VISIBLE);
            holder.tvAddLabel.setVisibility(View.INVISIBLE);
            holder.ivColor.setVisibility(View.GONE);
        } else if (position == 1) {// 添加
            holder.layoutBack.setVisibility(View.GONE);
            holder.ivColor.setVisibility(View.VISIBLE);
            holder.tvAddLabel.setVisibility(View.VISIBLE);
            holder.ivColor.setBackgroundResource(R.drawable.ic_add_text);
        } else {
            holder.layoutBack.setVisibility(View.GONE);
            holder.ivColor.setVisibility(View.VISIBLE);
            holder.tvAddLabel.setVisibility(View.INVISIBLE);
            // position - 2 maps to the enum index; the highlighted swatch uses selectRes and the
            // others use normalRes. Example: position 3 draws GREEN.
            holder.ivColor.setBackgroundResource(selectColor == position ? PickColor.values()[position - 2].selectRes : PickColor.values()[position - 2].normalRes);
            holder.tvAddLabel.setVisibility(View.INVISIBLE);
        }
        // The captured position stays valid because items never move or change count; any
        // selection change rebinds every row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectColorAdapterV21.this.listener != null) {
                    // Positions 0 and 1 report color 0 rather than a swatch color, so the listener
                    // has to tell them apart by position.
                    SelectColorAdapterV21.this.listener.onColorItemClick(position, position <= 1 ? 0 : PickColor.values()[position - 2].color);
                }
                // Tapping back or add resets the highlight to the first color at position 2.
                if (position <= 1) {
                    selectColor = 2;
                } else {
                    selectColor = position;
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The two fixed items come before the six colors, giving 8 items.
        return PickColor.values().length + 2;
    }


    public class ColorHolder extends RecyclerView.ViewHolder {

        private final TextView tvAddLabel;
        private final ImageView ivColor;
        private final LinearLayout layoutBack;

        public ColorHolder(View itemView) {
            super(itemView);
            tvAddLabel = (TextView) itemView.findViewById(R.id.tvAddLabel);
            ivColor = (ImageView) itemView.findViewById(R.id.ivColor);
            layoutBack = (LinearLayout) itemView.findViewById(R.id.layoutBack);
        }
    }


    /**
     * Declaration order matters, because ordinal + 2 is the adapter position. Each constant holds
     * a color value plus normal and selected drawables.
     */
    enum PickColor {
        BLACK(Color.parseColor("#ff000000"), R.drawable.ic_black_normal, R.drawable.label_color_black_selected),
        GREEN(Color.parseColor("#becc6b"), R.drawable.label_color_green_normal, R.drawable.label_color_green_selected),
        BLUE(Color.parseColor("#35abe1"), R.drawable.label_color_blue_normal, R.drawable.label_color_blue_selected),
        ORANGE(Color.parseColor("#fbb03b"), R.drawable.label_color_orange_normal, R.drawable.label_color_orange_selected),
        RED(Color.parseColor("#ff2141"), R.drawable.label_color_red_normal, R.drawable.label_color_red_selected),
        WHITE(Color.parseColor("#ffffffff"), R.drawable.label_color_white_normal, R.drawable.label_color_white_selected);


        /**
         * The outer adapter reads these private fields directly, which Java allows for nested
         * types.
         */
        private PickColor(int color, int normalRes, int selectRes) {
            this.color = color;
            this.normalRes = normalRes;
            this.selectRes = selectRes;
        }

        private int color;
        private int normalRes;
        private int selectRes;
    }

    /**
     * position is the adapter position; color is 0 for the back and add items.
     */
    public interface OnColorItemClickListener {
        public void onColorItemClick(int position, int color);
    }
}
