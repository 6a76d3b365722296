/*
 * Base for the download client: builds one OkHttp client with 8-second connect, write and read
 * timeouts, and starts a background download task per URL.
 */
package com.garbenia.app.utils.version;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

abstract class AbstractHttpClient {
    OkHttpClient mOkHttpClient;
    /**
     * Filled lazily by HttpClient.getInstance.
     */
    static HttpClient mInstance;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    AbstractHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(8, TimeUnit.SECONDS);
        builder.writeTimeout(8, TimeUnit.SECONDS);
        builder.readTimeout(8, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }

    protected void download(String url, final File dest, final BaseCallBack<File> callback) {
        String key = MD5Coder.md5(url);
        // The URL's MD5 keys the shared in-flight map, which the task clears when it ends; a
        // repeat request meanwhile is dropped and gets no callback.
        if (url != null && !FileDownloadTask.urls.containsKey(key)) {
            FileDownloadTask.urls.put(key, url);
            FileDownloadTask task = new FileDownloadTask(url, dest, callback);
            task.execute();
        }
    }

}
