/*
 * Download lifecycle events: start, progress, success or failure, then stop.
 */
package com.garbenia.app.utils.version;

public interface BaseCallBack<T> {
    void onStarted();

    void onSuccess(T result);

    void onFailed(int code, String reason, Throwable throwable);

    void onProgress(int current, int total);

    void onStopped();
}
