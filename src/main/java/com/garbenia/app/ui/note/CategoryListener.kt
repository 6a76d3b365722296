/*
 * Callback that receives the list of categories the user selected.
 */
package com.garbenia.app.ui.note

import com.garbenia.app.model.CategorysInfoJson

interface CategoryListener {
    fun onCategorySelected(list: kotlin.collections.ArrayList<CategorysInfoJson.CategoryInfo>)
}
