/*
 * Holds a response's status code and message, which Gson maps from respCode and respMsg, plus an
 * optional body string. A code of "0" counts as success.
 */
package com.garbenia.app.service;

import com.google.gson.annotations.SerializedName;

/**
 * Description：类似BaseBean的类
 */
public class HttpStatus {

    @SerializedName("respCode")
    private String mCode;
    @SerializedName("respMsg")
    private String mMessage;
    private String body= "";

    /**
     * 返回数据中含有body这一个key值，在api调用的时候可以直接使用此字段
     */

    public String getBody() {
        if (body == null){
            return "";

        }else{
            return body;
        }

    }


    public void setBody(String body) {
        this.body = body;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * True for every code other than "0", including a missing (null) code. For example, "0" gives
     * false and "1001" gives true.
     */
    public boolean isCodeInvalid() {
        return !"0".equals(mCode);
    }

}
