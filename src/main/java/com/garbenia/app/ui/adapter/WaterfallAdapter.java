/*
 * Feeds course covers to a RecyclerView as a waterfall grid. Each item gets a random image height,
 * fixed once when the adapter is built, so heights stay stable while scrolling. A listener set
 * through setOnRecyclerViewItemViewListener is attached to item views when their holders are
 * created. Long presses report the bound position back to that listener.
 */
package com.garbenia.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garbenia.app.R;
import com.garbenia.app.model.CourseInfo;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class WaterfallAdapter extends RecyclerView.Adapter<WaterfallAdapter.ViewHolder> {

    private RecyclerViewItemViewListener listener;
    private Context context;
    /**
     * One height in pixels per course, indexed like list; it is filled only in the constructor, so
     * it holds entries only for the courses present at that time.
     */
    private List<Integer> heightList;
    private ArrayList<CourseInfo> list;


    public WaterfallAdapter(Context context, ArrayList<CourseInfo> list) {
        this.context = context;
        this.list = list;
        heightList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Math.random() lies in [0, 1), so the cast yields 400 to 799; for example 0.5 gives
            // 600.
            heightList.add((int) (400 + Math.random() * 400));
        }
    }

    /**
     * Item Click Listener
     *
     * @param listener
     */
    public void setOnRecyclerViewItemViewListener(RecyclerViewItemViewListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_find, parent, false);
        return new ViewHolder(view);
    }

    int index = 0;

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        int height = heightList.get(i);
        ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
        layoutParams.height = height;
        viewHolder.imageView.setLayoutParams(layoutParams);
        // Holders are reused for other rows, so the position is refreshed on every bind for the
        // long-press callback.
        viewHolder.setPosition(i);
        Glide.with(context).load(list.get(i).cover).into(viewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_course);
            // The listener is read when the holder is built, so it must be set before the
            // RecyclerView creates holders, or those items get no click handlers.
            if (listener != null) {
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it.
            listener.onLongClickListener(this, position);
            return true;
        }
    }

    public interface RecyclerViewItemViewListener {
        /**
         * item click
         *
         * @param viewHolder
         */
        void onClickListener(RecyclerView.ViewHolder viewHolder, int position);

        /**
         * item long click
         *
         * @param viewHolder
         */
        void onLongClickListener(RecyclerView.ViewHolder viewHolder, int position);


    }
}
