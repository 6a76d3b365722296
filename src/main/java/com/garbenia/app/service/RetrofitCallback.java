/*
 * Abstract callback that receives a total size and a current size.
 */
package com.garbenia.app.service;

public abstract class RetrofitCallback {

    public abstract void onLoading(long totalSize, long currentSize);
}
