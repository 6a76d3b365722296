/*
 * Drives a list of category rows for a note, one row per top-level category, each showing its name
 * and the chain of subcategories chosen under it. categoryListLoaded fills an empty list from the
 * top-level categories, and noteLoaded rebuilds rows and selections from a note's own categories.
 * A row click records its position and opens CategorySelectFragment, and onCategorySelected then
 * stores the chosen chain for that row. setRecyclerView has to run first, because the other calls
 * read the adapter back from the RecyclerView.
 */
package com.garbenia.app.ui.note;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garbenia.app.Helpers;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.model.CategoryInfoJson;
import com.garbenia.app.model.CategorysInfoJson;
import com.garbenia.app.model.NoteInfoJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NoteCategoryAction implements CategoryListener, CategoryViewAdapter.OnViewItemSelectListener {
    /**
     * Maps a top-level category id to the ids of its chosen chain, top level first, e.g. 1 -> [1,
     * 5, 9]; getSelectedCategoryList flattens it.
     */
    private Map<Long, List<Long>> selectedCategoryList = new HashMap<>();
    private RecyclerView recyclerView;
    private Activity activity;
    private List<CategorysInfoJson.CategoryInfo> categoryDTOList;
    /**
     * Position of the last clicked row; stays -1 until onSelect runs.
     */
    private int categoryIndex = -1;

    public NoteCategoryAction() {
    }

    public NoteCategoryAction(RecyclerView recyclerView, Activity activity) {
        this.recyclerView = recyclerView;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // A fresh adapter replaces any earlier one, so rows and listener start over on each call.
        CategoryViewAdapter adapter = new CategoryViewAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    void categoryListLoaded(List<CategorysInfoJson.CategoryInfo> categoryDTOList) {
        this.categoryDTOList = categoryDTOList;

        // Rows already present, for example from noteLoaded, are kept; only the stored list is
        // updated.
        if (getCategoryViewAdapter().getCategories().size() > 0) return;

        List<Category> viewList = ((CategoryViewAdapter) Objects.requireNonNull(recyclerView.getAdapter())).getCategories();

        viewList.clear();

        for (int i = 0, length = categoryDTOList.size(); i < length; i++) {
            CategorysInfoJson.CategoryInfo categoryDTO = categoryDTOList.get(i);
            // Row i mirrors categoryDTOList.get(i), an order that onCategorySelected relies on.
            viewList.add(new Category(categoryDTO.name, ""));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    void noteLoaded(NoteInfoJson.NoteInfo note) {

        Map<Long, CategoryInfoJson.CategoryInfo> dtoMap = new HashMap<>();
        for (CategoryInfoJson.CategoryInfo dto : note.categories) {
            dtoMap.put(dto.id, dto);
        }
        Map<Long, CategoryInfoJson.CategoryInfo> topLevel = new HashMap<>();

        // Link each child category to its parent; parent_id 0 marks a top-level category
        for (CategoryInfoJson.CategoryInfo dto : note.categories) {
            if (0L == dto.parent_id) {
                topLevel.put(dto.id, dto);
            } else {
                CategoryInfoJson.CategoryInfo parent = dtoMap.get(dto.parent_id);
                // A child whose parent is not among the note's categories is dropped.
                if (parent == null) continue;
                if (parent.children == null) {
                    parent.children = new ArrayList<>();
                }
                // This appends to the DTO's own children list, so the note's objects are changed
                // in place.
                parent.children.add(dto);
            }
        }

        ArrayList<Category> viewList = new ArrayList<>();

        Map<Long, Category> viewDataMap = new HashMap<>();

        for (Long categoryId : topLevel.keySet()) {
            CategoryInfoJson.CategoryInfo dto = topLevel.get(categoryId);
            ArrayList<String> path = new ArrayList<>();
            ArrayList<Long> selected = new ArrayList<>();
            selected.add(dto.id);
            // Follows only the first child at each level: A(1) > B(5) > C(9) gives ids [1, 5, 9]
            // and the label "B - C", since the top-level name is left out of the path.
            while (dto.children != null && dto.children.size() > 0) {
                dto = dto.children.get(0);
                path.add(dto.name);
                selected.add(dto.id);
            }
            selectedCategoryList.put(categoryId, selected);
            viewDataMap.put(categoryId, new Category(topLevel.get(categoryId).name, Helpers.join(" - ", path)));
        }

        // Rows follow the order of the application's category list, not the note's; categories the
        // note lacks get an empty selected label, and a top-level category of the note missing
        // from that list gets no row but keeps its selection.
        for (CategorysInfoJson.CategoryInfo categoryInfo :
                BaseApplication.getInstance().categoryData.list) {
            Category category = viewDataMap.get(categoryInfo.id);
            if (category == null) {
                category = new Category(categoryInfo.name, "");
            }
            viewList.add(category);
        }

        // The whole list is replaced, so rows set by categoryListLoaded are discarded.
        getCategoryViewAdapter().setCategories(viewList);
        getCategoryViewAdapter().notifyDataSetChanged();
    }

    private CategoryViewAdapter getCategoryViewAdapter() {
        return (CategoryViewAdapter) recyclerView.getAdapter();
    }

    private String categoryListToLabel(List<CategorysInfoJson.CategoryInfo> categoryDTOList) {
        ArrayList<String> label = new ArrayList<>();
        for (int i = 0, length = categoryDTOList.size(); i < length; i++) {
            // Skips the first entry, the top level, so [A, B, C] gives "B - C" and a one-entry
            // list gives an empty label.
            if (i == 0) continue;
            CategorysInfoJson.CategoryInfo item = categoryDTOList.get(i);
            label.add(item.name);
        }
        return Helpers.join(" - ", label);
    }

    private List<Long> toCategoryIdList(List<CategorysInfoJson.CategoryInfo> categoryDTOList) {
        ArrayList<Long> categoryIdList = new ArrayList<>();
        for (int i = 0, length = categoryDTOList.size(); i < length; i++) {
            CategorysInfoJson.CategoryInfo item = categoryDTOList.get(i);
            categoryIdList.add(item.id);
        }
        return categoryIdList;
    }

    public List<Long> getSelectedCategoryList() {
        ArrayList<Long> categories = new ArrayList<>();
        // Ids come out grouped by top-level category in HashMap order, which need not match row
        // order.
        for (Long categoryId : selectedCategoryList.keySet()) {
            categories.addAll(Objects.requireNonNull(selectedCategoryList.get(categoryId)));
        }
        return categories;
    }

    @Override
    public void onCategorySelected(ArrayList<CategorysInfoJson.CategoryInfo> categoryDTOList) {
        List<Category> viewList = ((CategoryViewAdapter) Objects.requireNonNull(recyclerView.getAdapter())).getCategories();

        // Keys the selection by the entry at the clicked position in the list from
        // categoryListLoaded, so rows must be in that list's order; with no row clicked,
        // categoryIndex is -1 and get throws.
        selectedCategoryList.put(this.categoryDTOList.get(categoryIndex).id, toCategoryIdList(categoryDTOList));

        Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();

        Category category = viewList.get(categoryIndex);
        // Only the clicked row's label changes, and notifyItemChanged redraws that one row.
        category.setSelectedLabel(categoryListToLabel(categoryDTOList));

        recyclerView.getAdapter().notifyItemChanged(categoryIndex);
    }


    @Override
    public void onSelect(View holder) {
        // Turns the clicked row view back into its adapter position, kept for onCategorySelected.
        categoryIndex = recyclerView.getChildLayoutPosition(holder);

        CategorySelectFragment.Companion.setUp(activity, categoryIndex);
    }
}
