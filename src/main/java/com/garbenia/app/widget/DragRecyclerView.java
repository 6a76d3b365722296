package com.garbenia.app.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

/**
 * A RecyclerView whose items are reordered by holding and dragging them; the adapter decides
 * which items move and where they may land.
 */
public class DragRecyclerView extends RecyclerView {

    public interface OnItemChangeListener {
        /** Whether the item at position may be picked up. */
        boolean onItemDrag(int position);

        /** Whether a dragged item may be dropped on the position. */
        boolean onItemDrop(int position);

        /** The dragged item passed from fromPosition to toPosition. */
        void onItemMoved(int fromPosition, int toPosition);
    }

    private static final float DRAG_SCALE = 1.1f;

    private boolean dragEnable;
    private boolean showDragAnimation;
    private OnItemChangeListener dragAdapter;
    private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            if (!canDrag(viewHolder)) {
                return 0;
            }
            int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(flags, 0);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, ViewHolder current, ViewHolder target) {
            return dragAdapter.onItemDrop(target.getAdapterPosition());
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            dragAdapter.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start from the held press that bindEvent reports.
            return false;
        }

        @Override
        public void onSelectedChanged(@Nullable ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (showDragAnimation && viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setScaleX(DRAG_SCALE);
                viewHolder.itemView.setScaleY(DRAG_SCALE);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setScaleX(1f);
            viewHolder.itemView.setScaleY(1f);
        }
    });

    public DragRecyclerView(Context context) {
        this(context, null);
    }

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        itemTouchHelper.attachToRecyclerView(this);
    }

    public DragRecyclerView dragEnable(boolean enable) {
        dragEnable = enable;
        return this;
    }

    public DragRecyclerView showDragAnimation(boolean show) {
        showDragAnimation = show;
        return this;
    }

    public DragRecyclerView setDragAdapter(OnItemChangeListener adapter) {
        dragAdapter = adapter;
        return this;
    }

    /**
     * A held press starts dragging the item when it may move, then is passed on to event.
     */
    public DragRecyclerView bindEvent(final HoldTouchHelper.OnItemTouchEvent event) {
        HoldTouchHelper.bind(this, new HoldTouchHelper.OnItemTouchEvent() {
            @Override
            public void onLongPress(RecyclerView recyclerView, ViewHolder viewHolder, int position) {
                if (canDrag(viewHolder)) {
                    itemTouchHelper.startDrag(viewHolder);
                }
                event.onLongPress(recyclerView, viewHolder, position);
            }
        });
        return this;
    }

    private boolean canDrag(ViewHolder viewHolder) {
        return dragEnable && dragAdapter != null && dragAdapter.onItemDrag(viewHolder.getAdapterPosition());
    }
}
