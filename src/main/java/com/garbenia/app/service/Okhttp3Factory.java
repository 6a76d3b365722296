/*
 * Builds and hands out one shared OkHttp client whose interceptors add a bearer token from the
 * stored user profile and log request lines. sharedClient() caches the client only through a weak
 * reference. Once no caller holds the client, the garbage collector may reclaim it, and the next
 * call builds a fresh one. SaveCookiesInterceptor, when placed in a chain, stores the first
 * Set-Cookie header of a response in shared preferences under sessionId.
 */
package com.garbenia.app.service;

import android.text.TextUtils;
import android.util.Log;

import com.garbenia.UtilExtensionKt;
import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.bean.Profile;
import com.landetix.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class Okhttp3Factory {

    /**
     * Starts empty, so the first sharedClient() call builds a client; it is replaced with a new
     * reference each time a client is built.
     */
    private static WeakReference<OkHttpClient> sRefSharedClient = new WeakReference<>(null);

    private static HttpLoggingInterceptor getHttpLoggingInterceptor(){
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC level logs only request and response lines, without headers or bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    /**
     * Synchronized on the class so two threads can't both see a cleared reference and build
     * separate clients at once.
     */
    public synchronized static OkHttpClient sharedClient() {
        OkHttpClient client = sRefSharedClient.get();
        if (client == null) {
            // ReadCookiesInterceptor is added first, so the logger after it sees the rewritten
            // request, though its headers are not logged. Writes get 600 s, ten times the 60 s for
            // connect and read.
            client = new OkHttpClient.Builder()
                .addInterceptor(new ReadCookiesInterceptor())
                .addInterceptor(getHttpLoggingInterceptor())
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(600, TimeUnit.SECONDS)
                    .build();
            sRefSharedClient = new WeakReference<>(client);
        }
        return client;
    }

    /**
     * Adds an Authorization: Bearer header when a profile with a non-empty access_token exists and
     * the host does not contain aliyuncs. Otherwise the request passes on unchanged in method,
     * body and URL.
     */
    static class ReadCookiesInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request authorised = originalRequest;

            HttpUrl originalHttpUrl = originalRequest.url();
            // Rebuilds the URL from itself with the same scheme and host, so the outgoing URL
            // equals the original.
            HttpUrl.Builder builder = originalHttpUrl.newBuilder()
                .scheme(originalHttpUrl.scheme())
                .host(originalHttpUrl.host());

            // OSS requests go out without the bearer token
            Profile profile = UtilExtensionKt.getUser(BaseApplication.getInstance().getApplicationContext());
            String authHeaderValue = "";
            // A null profile, an empty token or a host containing aliyuncs each leave
            // authHeaderValue empty, so no header is added below.
            if (profile != null && !originalRequest.url().host().contains("aliyuncs")&& !TextUtils.isEmpty(profile.access_token)){
                authHeaderValue = "Bearer " + profile.access_token;
            }

            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.method(originalRequest.method(), originalRequest.body())
                .url(builder.build());

            Log.v("OkHttp", "Url: "+ originalRequest.url().toString());
			// addHeader appends, so any Authorization header already on the request stays
			// alongside this one. Only the header name is logged, never the token.
			if (!TextUtils.isEmpty(authHeaderValue)){
			    requestBuilder.addHeader("Authorization", authHeaderValue);
                Log.v("OkHttp", "Adding Header: Authorization");
            }

            authorised = requestBuilder.build();
            return chain.proceed(authorised);
        }

    }

    static class SaveCookiesInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Proceeds first so the response headers exist before anything is saved.
            Response originalResponse = chain.proceed(chain.request());
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                HashSet<String> cookies = new HashSet<>();
                for (String header : originalResponse.headers("Set-Cookie")) {
                cookies.add(header);
                }
                // Only the first Set-Cookie value is persisted as sessionId; later values in the
                // same response are not stored, and each new response overwrites the stored one.
                SharedPreferencesUtil.Companion.getInstance(BaseApplication.getInstance().getApplicationContext()).putSP("sessionId", originalResponse.headers("Set-Cookie").get(0));
            }
            return originalResponse;
        }
    }

}
