/*
 * Turns a Note's flat category list into a tree of Category objects and renders that tree as text,
 * one line per root.
 */
package com.garbenia.app.model;

import com.garbenia.app.Helpers;
import com.garbenia.app.bean.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAssembler {
    /**
     * Indexes every category by id before linking, so a child may come before its parent in the
     * list. A parent_id of 0 or below marks a root; a child whose parent id is not in the list is
     * dropped.
     */
    public List<Category> fromNoteDTO(Note note) {

        Map<Integer, Category> index = new HashMap<Integer, Category>();

        for(Note.Category category : note.categories) {
            index.put(category.id, new Category(category.id, category.parent_id, category.name));
        }

        ArrayList<Category> categories = new ArrayList<Category>();

        for(Note.Category category : note.categories) {
            Category cat = index.get(category.id);
            if(category.parent_id > 0) {
                Category parent = index.get(category.parent_id);
                if (parent != null) {
                    parent.getChildren().add(cat);
                }
            } else {
                categories.add(cat);
            }
        }

        return categories;
    }

    /**
     * Each root yields one line of its first-child chain under a header line; for example, root A
     * over B over C gives "A - B - C".
     */
    public String categoryLines(List<Category> categories) {
        List<String> lines = new ArrayList<String>();
        for(Category category : categories) {
            List<Category> cats = category.getChildren();
            List<String> _lines = new ArrayList<String>();
            _lines.add(category.getName());
            // follow the first child down each level
            while(cats!=null && cats.size() > 0) {
                _lines.add(cats.get(0).getName());
                cats = cats.get(0).getChildren();
            }
            lines.add(Helpers.join(" - ", _lines));
        }
        return "分类：\n"+Helpers.join("\n", lines);
    }
}
