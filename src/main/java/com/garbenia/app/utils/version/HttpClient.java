/*
 * Lazily created singleton download client, using double-checked locking, that rejects an empty
 * URL or null target.
 */
package com.garbenia.app.utils.version;

import android.text.TextUtils;

import java.io.File;

public class HttpClient extends AbstractHttpClient {

	public static HttpClient getInstance() {
		if (mInstance == null) {
			synchronized (HttpClient.class) {
				if (mInstance == null) {
					mInstance = new HttpClient();
				}
			}
		}
		return mInstance;
	}

	private HttpClient() {
	}

	@Override
	public void download(String url, File parent, BaseCallBack<File> callback) {
		if (TextUtils.isEmpty(url) || parent == null) {
			// Fails at once through the callback, with no onStarted or onStopped; a null callback
			// here throws.
			callback.onFailed(0, "url and parent can't be null.", null);
		} else {
			super.download(url, parent, callback);
		}
	}

}
