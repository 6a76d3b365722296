/*
 * Adapter with empty bodies for each callback, so a caller overrides only the events it needs.
 */
package com.garbenia.app.utils.version;

public abstract class HttpCallBack<T> implements BaseCallBack<T> {

    @Override
    public void onStarted() {
    }

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onFailed(int code, String reason, Throwable throwable) {
    }

    @Override
    public void onProgress(int current, int total) {
    }

    @Override
    public void onStopped() {
    }
}
