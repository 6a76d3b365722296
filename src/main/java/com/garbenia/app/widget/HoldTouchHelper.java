package com.garbenia.app.widget;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells when a press is held on an item of a RecyclerView.
 */
public class HoldTouchHelper {

    public interface OnItemTouchEvent {
        /**
         * A press was held on the item at position.
         */
        void onLongPress(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int position);
    }

    public static void bind(final RecyclerView recyclerView, final OnItemTouchEvent event) {
        final GestureDetector detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null) {
                    return;
                }
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    event.onLongPress(recyclerView, viewHolder, position);
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }
}
