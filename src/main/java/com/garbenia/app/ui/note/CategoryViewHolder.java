/*
 * Holds the two text views of a category row, looked up once per inflated row; the adapter puts
 * the category label in label and its selected label in title.
 */
package com.garbenia.app.ui.note;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garbenia.app.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public TextView title;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.tv_type_title);
        title = itemView.findViewById(R.id.tv_type);
    }
}
