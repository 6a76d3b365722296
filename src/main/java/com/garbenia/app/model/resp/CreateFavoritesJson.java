/*
 * Response whose single MineFavorite sits in a private data field, reached through getData and
 * setData.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.MineFavorite;
import com.garbenia.app.model.base.BaseResult;

public class CreateFavoritesJson extends BaseResult {

    private MineFavorite data;

    public MineFavorite getData() {
        return data;
    }

    public void setData(MineFavorite data) {
        this.data = data;
    }
}
