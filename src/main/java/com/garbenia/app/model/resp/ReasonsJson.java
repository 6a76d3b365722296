/*
 * Response whose data is a list of id and name entries. ReasonsData is a non-static inner class,
 * so each entry is tied to an enclosing ReasonsJson.
 */
package com.garbenia.app.model.resp;

import com.garbenia.app.model.base.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class ReasonsJson extends BaseResult {
    public class ReasonsData implements Serializable {
        public int id;
        public String name;
    }
    public ArrayList<ReasonsData> data;

}
