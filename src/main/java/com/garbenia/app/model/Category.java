package com.garbenia.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A note's category as a tree node; CategoryAssembler links the children.
 */
public class Category {
    private int id;
    private int parentId;
    private String name;
    private List<Category> children = new ArrayList<Category>();

    public Category(int id, int parentId, String name) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Category> getChildren() {
        return children;
    }
}
