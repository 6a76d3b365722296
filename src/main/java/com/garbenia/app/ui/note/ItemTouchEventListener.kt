package com.garbenia.app.ui.note

import android.support.v7.widget.RecyclerView
import android.view.HapticFeedbackConstants

import com.garbenia.app.widget.HoldTouchHelper

/**
 * Answers a held press on a tile of the note's media grid with a haptic tick; DragRecyclerView
 * itself starts dragging the tile when it may move.
 */
class ItemTouchEventListener : HoldTouchHelper.OnItemTouchEvent {
    override fun onLongPress(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }
}
