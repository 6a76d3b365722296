package com.lorvilia.popup;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * One tappable row per title of a SelectPop; a tap reports the title and its index.
 */
public class PopAdapter extends RecyclerView.Adapter<PopAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onClick(String title, int position);
    }

    private final Context context;
    private final List<String> titles;
    private ItemClickListener itemClickListener;

    public PopAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density)));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(16);
        text.setTextColor(Color.parseColor("#333333"));
        return new ViewHolder(text);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.text.setText(titles.get(position));
        holder.text.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                itemClickListener.onClick(titles.get(index), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
