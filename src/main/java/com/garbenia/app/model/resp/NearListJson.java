/*
 * Response pairing one NearDataBean, not a list, with a Paginator for paging metadata.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.bean.NearDataBean;
import com.garbenia.app.model.base.BaseResult;
import com.garbenia.app.model.base.Paginator;

/**
 * 获取服务人员列表的返回格式
 */

public class NearListJson extends BaseResult {

    public NearDataBean data;

    public Paginator paginator;


}
