/*
 * Response holding InstitutionsBean entries in data and a Paginator describing the page position
 * and totals.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.InstitutionsBean;
import com.garbenia.app.model.base.BaseResult;
import com.garbenia.app.model.base.Paginator;

import java.util.List;

/**
 * Description：机构列表json
 */

public class InstitutionsJson extends BaseResult {

    public List<InstitutionsBean> data;

    public Paginator paginator;


}
