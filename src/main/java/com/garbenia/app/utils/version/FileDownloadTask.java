/*
 * Downloads one URL to a target file as an AsyncTask using the shared OkHttp client. Start and end
 * callbacks run on the main thread; the body streams to disk in the background with throttled
 * progress updates. Success requires the written size to equal the Content-Length. The static map
 * of in-flight URL hashes is shared with AbstractHttpClient, which adds an entry before execution;
 * this task removes it when its background work ends.
 */
package com.garbenia.app.utils.version;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloadTask extends AsyncTask<Void, Integer, Boolean> {
    OkHttpClient okHttp;
    String url;
    BaseCallBack<File> callback;
    /**
     * Keyed by the URL's MD5; concurrent because entries are removed on the worker thread and
     * added on the calling thread.
     */
    static ConcurrentHashMap<String, String> urls = new ConcurrentHashMap<>();
    private File target;

    FileDownloadTask(String url, File target, BaseCallBack<File> callback) {
        this.url = url;
        this.okHttp = HttpClient.getInstance().mOkHttpClient;
        this.callback = callback;
        this.target = target;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onStarted();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Values arrive as (percent, total bytes), the order saveFile publishes them in.
        if (callback != null && values != null && values.length >= 2) {
            callback.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            if (result) {
                callback.onSuccess(target);
            } else {
                callback.onFailed(0, "下载失败", null);
            }
            // Runs after either outcome, so it suits hiding a progress dialog.
            callback.onStopped();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = okHttp.newCall(request).execute();
            if (!response.isSuccessful()) {
                // A non-2xx response closes the body and reports failure.
                response.body().close();
                return false;
            }
            FileUtil.mkdirs(target.getParentFile());
            // Any old file at the path is deleted so the download starts from empty.
            if (target.exists()) {
                //删除
                target.delete();
            }

            return saveFile(response);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including exceptions, so the same URL can be requested
            // again.
            urls.remove(MD5Coder.md5(url));
        }
        return false;
    }

    private boolean saveFile(Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        long total = 0;
        int limit;
        FileOutputStream fos = null;
        long cur = System.currentTimeMillis();
        try {
            is = response.body().byteStream();
            // Content-Length as an int; when the server omits it the value is -1 and the final
            // size check returns false.
            limit = (int) response.body().contentLength();
            FileUtil.mkdirs(target.getParentFile());
            target.createNewFile();
            fos = new FileOutputStream(target);
            while ((len = is.read(buf)) != -1) {
                total += len;
                fos.write(buf, 0, len);
                // Publishes at most about every 400 ms; e.g. 51200 of 204800 bytes gives percent
                // 25.
                if (callback != null && (System.currentTimeMillis() - cur) > 400) {
                    publishProgress((int) (total * 100f / limit), limit);
                    cur = System.currentTimeMillis();
                }
            }
            fos.flush();
            // A final update after the loop, 100 for a complete download.
            publishProgress((int) (total * 100f / limit), limit);
            long size = target.length();
            // Success means the file on disk matches the declared length exactly.
            return size == limit;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }
}
