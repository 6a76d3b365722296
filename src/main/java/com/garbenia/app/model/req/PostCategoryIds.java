/*
 * Request body carrying a list of category ids. The constructor stores the given list reference,
 * not a copy.
 */
package com.garbenia.app.model.req;

import java.util.List;

public class PostCategoryIds {

    public List<Long> categoryIds;

    public PostCategoryIds(List<Long> chosenIdList) {
        this.categoryIds = chosenIdList;
    }
}
