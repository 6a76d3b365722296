/*
 * Shows one row per Category, binding its label and selected label into a holder, and passes each
 * row click to one listener along with the row's root view. getCategories hands out the live
 * backing list, so callers can fill it in place or replace it with setCategories. Neither accessor
 * notifies the adapter, so callers must do that themselves.
 */
package com.garbenia.app.ui.note;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garbenia.app.R;

import java.util.ArrayList;

public class CategoryViewAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private ArrayList<Category> categories = new ArrayList<>();

    private OnViewItemSelectListener listener;

    public interface OnViewItemSelectListener {
        void onSelect(View view);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_note_category, parent, false);
        RelativeLayout holder = (RelativeLayout) itemView;
        // The listener is read when the click happens, not when the row is inflated, so one set
        // after rows exist still gets clicks; with none set, clicks are ignored.
        holder.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelect(v);
            }
        });
        return new CategoryViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        // A null entry leaves the recycled holder showing whatever text it last had.
        if (category == null) {
            return;
        }
        holder.label.setText(category.getLabel());
        holder.title.setText(category.getSelectedLabel());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public OnViewItemSelectListener getListener() {
        return listener;
    }

    public void setListener(OnViewItemSelectListener listener) {
        this.listener = listener;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }
}
