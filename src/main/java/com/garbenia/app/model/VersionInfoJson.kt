/*
 * Extends BaseResult with required Data holding version, date and two URLs.
 */
package com.garbenia.app.model

import com.garbenia.app.model.base.BaseResult

data class VersionInfoJson(val data: Data) : BaseResult() {
    data class Data(val android_url: String, val date: String, val ios_url: String, val version: String)
}
