/*
 * Wraps one MediaInfoJson.MediaInfo in the base-package BaseResult, exposed through a plain getter
 * and setter.
 */
package com.garbenia.app.model;

import com.garbenia.app.model.base.BaseResult;

public class CreateMedialResultJson extends BaseResult {

    private MediaInfoJson.MediaInfo data;

    public MediaInfoJson.MediaInfo getData() {
        return data;
    }

    public void setData(MediaInfoJson.MediaInfo data) {
        this.data = data;
    }
}
