/*
 * Response holding a list of MineFavorite entries alongside a Paginator with the page position and
 * totals.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.MineFavorite;
import com.garbenia.app.model.base.BaseResult;
import com.garbenia.app.model.base.Paginator;

import java.util.List;

public class MineFavoriteJson extends BaseResult {

    public List<MineFavorite> data;

    public Paginator paginator;



}
