// Stands in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache): no caching proxy, the
// URL is passed through to the player unchanged.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
